/*
 * Shows a side menu of the player's audio and subtitle tracks and switches playback to the one
 * picked. tracksOf turns each audio or text group in currentTracks into one row per track, keeping
 * the group and index that applyTo turns into a TrackSelectionOverride. TrackMenu rebuilds the
 * rows when currentTracks changes, focuses the first row on entry, and on click applies the track,
 * then calls onClose.
 */
package com.syveria.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.Surface
import com.syveria.ui.theme.Surface2
import com.syveria.ui.theme.TextMuted
import com.syveria.ui.theme.TextPrimary

/**
 * index is the track's position inside group; selected is read when the list is built, so the dot
 * only moves once currentTracks changes and the list is rebuilt.
 */
private data class TrackInfo(val label: String, val group: TrackGroup, val index: Int, val selected: Boolean)

/** The audio and subtitle tracks of what is playing now, labelled for the menu. */
private fun tracksOf(player: Player): List<TrackInfo> =
    player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO || it.type == C.TRACK_TYPE_TEXT }.flatMap { g ->
        (0 until g.length).map { i ->
            val f = g.getTrackFormat(i)
            val kind = if (g.type == C.TRACK_TYPE_AUDIO) "Audio" else "Subtitles"
            // The label falls back from the format label to its language to a 1-based number, so
            // the third track of a subtitle group with neither reads "Subtitles · Track 3".
            TrackInfo("$kind · ${f.label ?: f.language ?: "Track ${i + 1}"}", g.mediaTrackGroup, i, g.isTrackSelected(i))
        }
    }

/** Makes the player use this track from now on. */
private fun TrackInfo.applyTo(player: Player) {
    // setOverrideForType replaces any override of the same track type, so a new audio pick drops
    // the earlier audio pick but keeps a subtitle pick.
    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
        .setOverrideForType(TrackSelectionOverride(group, index)).build()
}

/** The track menu: picking a track applies it and closes the menu. */
@Composable
internal fun TrackMenu(player: Player, onClose: () -> Unit) {
    val tracks = remember(player.currentTracks) { tracksOf(player) }
    val first = remember { FocusRequester() }
    // When tracks is empty no row holds the requester, and requestFocus would throw; runCatching
    // swallows that.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
    Column(Modifier.fillMaxHeight().width(320.dp).background(Surface).padding(16.dp)) {
        Text("Audio and subtitles", color = TextPrimary, fontSize = 16.sp)
        if (tracks.isEmpty()) Text("No other tracks in this stream.", color = TextMuted, fontSize = 13.sp)
        tracks.forEachIndexed { i, t ->
            FocusCard(
                onClick = { t.applyTo(player); onClose() },
                modifier = if (i == 0) Modifier.focusRequester(first) else Modifier,
                focusedScale = 1.02f,
            ) { focused ->
                Text(
                    (if (t.selected) "● " else "   ") + t.label,
                    color = if (focused) TextPrimary else TextMuted, fontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth().background(if (focused) Surface2 else Surface).padding(12.dp),
                )
            }
        }
    }
}
