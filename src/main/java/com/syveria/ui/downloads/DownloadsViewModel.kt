/*
 * Holds Compose state for a downloads screen, loaded from the repository's downloads store.
 * refresh fetches the list and free space in viewModelScope, delete removes a record before
 * refreshing, and play passes completed local downloads to the caller as play requests.
 */
package com.syveria.ui.downloads

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syveria.data.repo.SignalRepository
import com.syveria.di.DownloadUi
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.player.ResumeInfo
import kotlinx.coroutines.launch

class DownloadsViewModel(private val repo: SignalRepository) : ViewModel() {

    var items by mutableStateOf<List<DownloadUi>>(emptyList())
        private set
    var freeSpace by mutableStateOf(0L)
        private set
    /** true once the first refresh has completed. */
    var loaded by mutableStateOf(false)
        private set

    fun refresh() {
        viewModelScope.launch {
            items = repo.downloads.refresh()
            freeSpace = repo.downloads.freeSpaceBytes()
            // Set after both loads, so the screen sees data before this flag flips.
            loaded = true
        }
    }

    /** Open a completed download. It plays straight from its local
     *  file and carries resume info for the record. */
    fun play(ui: DownloadUi, onPlay: (PlayRequest) -> Unit) {
        val r = ui.record
        // Records not marked complete, or without a local path, are ignored.
        if (r.status != "complete" || r.localPath.isBlank()) return
        onPlay(PlayRequest(
            title = r.title, url = r.localPath, isLive = false, subtitle = r.subtitle,
            resume = ResumeInfo(r.key, r.kind, r.refId, r.ext, r.poster),
        ))
    }

    fun delete(key: String) {
        viewModelScope.launch {
            repo.downloads.remove(key)
            // Runs only after remove returns, so the reload reflects the deletion.
            refresh()
        }
    }
}
