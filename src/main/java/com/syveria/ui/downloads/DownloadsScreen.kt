/*
 * Lists the downloads kept on the device and lets the user play or delete them. Everything shown
 * comes from a DownloadsViewModel built over the repository. Its items, loaded flag and free space
 * decide between the header, a loading box, the empty message and the list. It refreshes once on
 * entry and again every three seconds while any record is still downloading. A long press stores
 * the row in pendingDelete, which opens a confirmation dialog whose Delete button asks the view
 * model to remove that key.
 */
package com.syveria.ui.downloads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.AsyncImage
import com.syveria.data.repo.SignalRepository
import com.syveria.di.DownloadUi
import com.syveria.ui.components.FocusCard
import com.syveria.ui.components.LoadingBox
import com.syveria.ui.components.MessageBox
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.theme.danger
import com.syveria.ui.theme.line
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary
import kotlinx.coroutines.delay
import java.util.Locale

/** Offline titles: OK plays a finished one, a long press offers to delete it. */
@Composable
fun DownloadsScreen(repo: SignalRepository, onPlay: (PlayRequest) -> Unit) {
    // The factory runs only when no DownloadsViewModel exists yet in the nearest
    // ViewModelStoreOwner; later calls get the stored one, still holding the repo it was first
    // built with.
    val vm: DownloadsViewModel = viewModel(factory = viewModelFactory { initializer { DownloadsViewModel(repo) } })
    var pendingDelete by remember { mutableStateOf<DownloadUi?>(null) }
    // Recomputed from the current items on each recomposition, and used as the polling effect's
    // key below.
    val downloading = vm.items.any { it.record.status == "downloading" }
    LaunchedEffect(Unit) { vm.refresh() }
    // Polls only while something is still downloading.
    LaunchedEffect(downloading) {
        // The loop tests the value captured at launch, so it never turns false inside a run. When
        // the last download leaves the "downloading" status the key changes, this coroutine is
        // cancelled, and the relaunch with false exits at once.
        while (downloading) { delay(3_000); vm.refresh() }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 18.dp)) {
        Text("Downloads", color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        Text("${formatBytes(vm.freeSpace)} free on this device", color = textMuted, fontSize = 13.sp)
        Spacer(Modifier.height(16.dp))
        when {
            !vm.loaded -> LoadingBox()
            vm.items.isEmpty() -> MessageBox("No downloads yet.\nLong-press a movie or an episode to save it for offline viewing.")
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keying rows by record.key keeps each row's identity across refreshes that
                // reorder or replace the list.
                items(vm.items, key = { it.record.key }) { ui ->
                    DownloadRow(ui, onClick = { vm.play(ui, onPlay) }, onLongClick = { pendingDelete = ui })
                }
            }
        }
    }

    // Non-null only after a long press. Dismissing, Cancel and Delete all set it back to null, and
    // Delete first asks the view model to remove that record's key.
    pendingDelete?.let { ui ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("Delete download", color = textPrimary) },
            text = { Text("Remove \"${ui.record.title}\" from this device?", color = textMuted) },
            confirmButton = { TextButton(onClick = { vm.delete(ui.record.key); pendingDelete = null }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("Cancel") } },
            containerColor = surface,
        )
    }
}

@Composable
private fun DownloadRow(ui: DownloadUi, onClick: () -> Unit, onLongClick: () -> Unit) {
    val r = ui.record
    FocusCard(onClick = onClick, onLongClick = onLongClick, shape = RoundedCornerShape(10.dp), focusedScale = 1.02f) { focused ->
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(if (focused) surface2 else surface).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(width = 48.dp, height = 70.dp).clip(RoundedCornerShape(6.dp)).background(surface2), contentAlignment = Alignment.Center) {
                // Without a poster the box shows the title's first two letters, upper-cased:
                // "matrix" shows "MA".
                if (r.poster.isBlank()) Text(r.title.take(2).uppercase(), color = textFaint, fontSize = 13.sp)
                else AsyncImage(model = r.poster, contentDescription = r.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(r.title, color = textPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (r.subtitle.isNotBlank()) Text(r.subtitle, color = textMuted, fontSize = 12.sp, maxLines = 1)
                Spacer(Modifier.height(6.dp))
                // Only "complete" and "failed" get their own text; any other status, not just
                // "downloading", falls to the progress branch.
                when (r.status) {
                    "complete" -> Text("Downloaded · ${formatBytes(r.totalBytes)}", color = signal, fontSize = 12.sp)
                    "failed" -> Text("Failed", color = danger, fontSize = 12.sp)
                    else -> {
                        // Progress is read as a fraction and truncated: 0.457 shows 45%.
                        Text("Downloading ${(ui.progress * 100).toInt()}%", color = textMuted, fontSize = 12.sp)
                        LinearProgressIndicator(progress = { ui.progress }, color = signal, trackColor = line, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
                    }
                }
            }
        }
    }
}

/**
 * Uses binary units and one decimal place in the US locale, so the decimal mark is a dot. For
 * example, 1,610,612,736 bytes is 1.5 GB and 5,242,880 is 5.0 MB. Below 1 MiB the value is whole
 * kilobytes by integer division, so 2,047 shows 1 KB.
 */
private fun formatBytes(bytes: Long): String = when {
    bytes >= 1L shl 30 -> String.format(Locale.US, "%.1f GB", bytes / (1L shl 30).toDouble())
    bytes >= 1L shl 20 -> String.format(Locale.US, "%.1f MB", bytes / (1L shl 20).toDouble())
    else -> "${bytes / 1024} KB"
}
