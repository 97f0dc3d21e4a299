/*
 * Maps remote and keyboard key-down events to player actions for a Compose key callback, returning
 * true when the event is consumed. While the menu is open, and for any event that is not a
 * key-down, nothing is handled. Right jumps to live on live streams and seeks forward otherwise.
 * Up and down depend on whether a live playlist exists.
 */
package com.syveria.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class PlayerKeyHandler(private val togglePlay: () -> Unit, private val seekBack: () -> Unit, private val request: PlayRequest, private val goLive: () -> Unit, private val seekFwd: () -> Unit, private val zap: (Int) -> Unit, private val openMenu: () -> Unit, private val bump: () -> Unit, private val menuOpen: MutableState<Boolean>): Function1<KeyEvent, Boolean> {

    override fun invoke(it: KeyEvent): Boolean {
        // Returning false here lets the open menu receive the keys instead.
        if (menuOpen.value) return false
        if (it.type != KeyEventType.KeyDown) return false
        return when (it.key) {
            // Center, Enter, Space and the media play/pause key all toggle playback the same way.
            Key.DirectionCenter, Key.Enter, Key.Spacebar, Key.MediaPlayPause -> {
                togglePlay()
                true
            }
            Key.DirectionLeft, Key.MediaRewind -> {
                seekBack()
                true
            }
            Key.DirectionRight, Key.MediaFastForward -> {
                if (request.isLive) goLive() else seekFwd()
                true
            }
            // Up/down flip channels on live streams with a playlist; otherwise open the menu / bump the controls.
            Key.DirectionDown -> {
                if (request.isLive && request.playlist.isNotEmpty()) zap(1) else openMenu()
                true
            }
            Key.DirectionUp -> {
                if (request.isLive && request.playlist.isNotEmpty()) zap(-1) else bump()
                true
            }
            else -> false
        }
    }
}
