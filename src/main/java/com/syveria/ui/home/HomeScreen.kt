/*
 * Hosts the signed-in app: a scrollable tab bar, the chosen tab's screen below it, the full-screen
 * player and an update dialog. Some state lives here so it outlasts any single tab: the playing
 * request, the value the Live tab hands back, and a series that Search asks the Series tab to
 * open. When a request is set, the composable shows PlayerScreen and returns early; clearing the
 * request brings the tabs back. Cache warming runs once on entry, and an update check runs on
 * every resume.
 */
package com.syveria.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.syveria.data.model.SeriesStream
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.FocusCard
import com.syveria.ui.downloads.DownloadsScreen
import com.syveria.ui.isTvDevice
import com.syveria.ui.live.LiveTvScreen
import com.syveria.ui.movies.MoviesScreen
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.player.PlayerScreen
import com.syveria.ui.search.SearchScreen
import com.syveria.ui.series.SeriesScreen
import com.syveria.ui.settings.SettingsScreen
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.onSignal
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary
import com.syveria.update.UpdateManager
import com.syveria.update.VersionInfo
import kotlinx.coroutines.launch

/** The signed-in app: a tab bar over the selected tab's screen, the player over both. */
@Composable
fun HomeScreen(repo: SignalRepository, onLoggedOut: () -> Unit) {
    val context = LocalContext.current
    // Checked once and remembered; it picks the TV layouts passed to the Live, Movies and Series
    // screens.
    val isTv = remember { isTvDevice(context) }
    // Kept in saved state, so the chosen tab survives activity recreation.
    var tab by rememberSaveable { mutableStateOf(Tab.Live) }
    var playing by remember { mutableStateOf<PlayRequest?>(null) }
    // The value LiveTvScreen reports through onCategoryChange is kept here and passed back as
    // returnToChannelId, so it survives leaving the Live tab or playing; onClose clears it.
    var lastChannel by remember { mutableStateOf<Int?>(null) }
    // Set by Search together with a switch to the Series tab. SeriesScreen gets it as openRequest
    // and clears it through onOpened, so each request is delivered once.
    var openSeries by remember { mutableStateOf<SeriesStream?>(null) }
    // A plain state object rather than a delegate, so it can be handed to checkForUpdate and read
    // by the dialog at the end.
    val update = remember { mutableStateOf<VersionInfo?>(null) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    LaunchedEffect(Unit) { repo.warmCaches() }
    // Added while the activity is resumed, the observer is caught up at once: that is the check
    // at start; every later resume checks again.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch { checkForUpdate(update) }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned result is what runs when this effect leaves composition or the lifecycle
        // owner changes.
        ObserverDisposable(lifecycleOwner, observer)
    }

    val request = playing
    // The effects above stay active while the player shows, but nothing below is composed,
    // including the update dialog. A pending update stays in update and appears once playback
    // closes.
    if (request != null) {
        PlayerScreen(request, repo) { playing = null }
        return
    }
    val onPlay: (PlayRequest) -> Unit = { playing = it }

    Column(Modifier.fillMaxSize().background(bg)) {
        Row(
            Modifier.fillMaxWidth().background(surface).horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The selected tab is always drawn in the signal color; focus only changes the look of
            // the other tabs.
            Tab.entries.forEach { t ->
                FocusCard(onClick = { tab = t }, shape = RoundedCornerShape(8.dp), focusedScale = 1.04f) { focused ->
                    Text(
                        t.label,
                        color = if (t == tab) onSignal else if (focused) textPrimary else textMuted,
                        fontSize = 14.sp,
                        modifier = Modifier.background(if (t == tab) signal else if (focused) surface2 else surface, RoundedCornerShape(8.dp))
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    )
                }
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab) {
                Tab.Live -> LiveTvScreen(
                    repo, onPlay, fullscreen = isTv, returnToChannelId = lastChannel,
                    onClose = { lastChannel = null }, onCategoryChange = { lastChannel = it },
                )
                Tab.Movies -> MoviesScreen(repo, onPlay, wideLayout = isTv)
                Tab.Series -> SeriesScreen(repo, onPlay, openRequest = openSeries, onOpened = { openSeries = null }, compact = isTv)
                Tab.Search -> SearchScreen(repo, onPlay) { openSeries = it; tab = Tab.Series }
                Tab.Downloads -> DownloadsScreen(repo, onPlay)
                Tab.Settings -> SettingsScreen(repo, onLoggedOut)
            }
        }
    }

    // trim drops the trailing line break when notes is empty. Update starts the download and
    // install and hides the dialog; Later or dismissing only hides it until the next resume check.
    update.value?.let { info ->
        AlertDialog(
            onDismissRequest = { update.value = null },
            title = { Text("Update available") },
            text = { Text("SGNL ${info.versionName} is ready to install.\n${info.notes}".trim()) },
            confirmButton = {
                TextButton(onClick = { UpdateManager.downloadAndInstall(context, info.apkUrl); update.value = null }) { Text("Update") }
            },
            dismissButton = { TextButton(onClick = { update.value = null }) { Text("Later") } },
            containerColor = surface,
        )
    }
}
