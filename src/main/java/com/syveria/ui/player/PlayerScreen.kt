/*
 * Plays a request full screen with an ExoPlayer built once for the screen and shown through a
 * PlayerView whose own controls are off. State for the status text, playing flag, current URL, zap
 * index, hint and menu is shared between the effects, the key handler and the overlay. Keys go
 * through PlayerKeyHandler, and a zap or any other change to currentUrl reloads the same player.
 * Further effects hide the system bars, pause on stop and resume on start, and time out the
 * overlay and the hint.
 */
package com.syveria.ui.player

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary
import kotlinx.coroutines.delay

/** Plays one [PlayRequest] full screen; Back closes the track menu first, then leaves. */
@Composable
fun PlayerScreen(request: PlayRequest, repo: SignalRepository, onBack: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val player = remember { ExoPlayer.Builder(context).build() }
    // With the built-in controller off, all on-screen info comes from the overlay drawn below and
    // all control from the key handler.
    val view = remember { PlayerView(context).apply { useController = false } }
    val status = remember { mutableStateOf<String?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val currentUrl = remember { mutableStateOf<String?>(request.url) }
    val zapIndex = remember { mutableStateOf(request.playlistIndex) }
    val hint = remember { mutableStateOf(false) }
    val menuOpen = remember { mutableStateOf(false) }
    var overlay by remember { mutableStateOf(true) }
    val focus = remember { FocusRequester() }

    // Keyed on Unit, so it runs once for the screen. It receives the player, the view and the
    // shared status, isPlaying and currentUrl states.
    DisposableEffect(Unit, effect = PlayerEffectLambda(player, request, status, isPlaying, scope, repo, currentUrl, view))
    // A zap, or a host swap after an error, loads the new URL into the same player.
    var loadedUrl by remember { mutableStateOf(request.url) }
    LaunchedEffect(currentUrl.value) {
        val url = currentUrl.value ?: return@LaunchedEffect
        if (url == loadedUrl) return@LaunchedEffect
        loadedUrl = url
        // Live streams start at the default position. Anything else keeps the current position, so
        // a swap at 95,000 ms resumes at 95,000 ms.
        player.setMediaItem(MediaItem.fromUri(url), if (request.isLive) C.TIME_UNSET else player.currentPosition)
        player.prepare()
        player.play()
    }
    DisposableEffect(Unit) {
        // If the context is not an Activity, window and controller stay null and the system bars
        // are left as they are.
        val window = (context as? Activity)?.window
        val controller = window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        if (window != null && controller != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
        WindowDisposable(window, controller)
    }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) player.pause()
            if (event == Lifecycle.Event.ON_START) player.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleDisposable(lifecycleOwner, observer)
    }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    // Restarts whenever overlay or the playing flag changes. So while playing, the overlay hides 4
    // s after it was shown, and while paused it stays up.
    LaunchedEffect(overlay, isPlaying.value) { if (overlay && isPlaying.value) { delay(4_000); overlay = false } }
    // zapIndex is a key, so each further zap restarts the 2.5 s timer and the hint stays up until
    // zapping stops.
    LaunchedEffect(hint.value, zapIndex.value) { if (hint.value) { delay(2_500); hint.value = false } }
    BackHandler { if (menuOpen.value) menuOpen.value = false else onBack() }

    // Every action but openMenu sets overlay so the change is visible. seekBack clamps at zero, so
    // from 6,000 ms it lands at 0, while seekFwd adds 10 s without a clamp.
    val keys = PlayerKeyHandler(
        togglePlay = { if (player.isPlaying) player.pause() else player.play(); overlay = true },
        seekBack = { player.seekTo((player.currentPosition - 10_000).coerceAtLeast(0)); overlay = true },
        request = request,
        goLive = { player.seekToDefaultPosition(); overlay = true },
        seekFwd = { player.seekTo(player.currentPosition + 10_000); overlay = true },
        zap = PlayerZapLambda(request, zapIndex, status, currentUrl, hint),
        openMenu = { menuOpen.value = true },
        bump = { overlay = true },
        menuOpen = menuOpen,
    )
    // The focus requester comes before focusable, so the requested focus lands on this box, where
    // onPreviewKeyEvent sees keys before the video view does.
    Box(Modifier.fillMaxSize().background(Color.Black).focusRequester(focus).onPreviewKeyEvent(keys).focusable()) {
        AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
        val line = status.value
        if (overlay || line != null || hint.value) {
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0xB3000000)).padding(24.dp),
            ) {
                Text(request.title, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                // During a hint, the second line shows the playlist title at zapIndex. getOrNull
                // yields null for an index past the end, and then no line is drawn.
                val second = if (hint.value) request.playlist.getOrNull(zapIndex.value)?.title else request.subtitle
                if (!second.isNullOrBlank()) Text(second, color = textMuted, fontSize = 14.sp)
                if (line != null) Text(line, color = textMuted, fontSize = 13.sp)
            }
        }
        if (menuOpen.value) TrackMenu(player) { menuOpen.value = false }
    }
}
