/*
 * Holds the movie screen's state in Compose-observable properties, filled from the repository when
 * the ViewModel is created and again on retry. The initial load reads continue-watching records
 * and then the VOD categories. It puts a synthetic Continue category in front, selects the first
 * real category and fetches that category's streams. Category switches, playback, resume, removal
 * and download each run on viewModelScope. Play and download use the same container-extension
 * lookup before building a URL or queuing a download.
 */
package com.syveria.ui.movies

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syveria.data.model.Category
import com.syveria.data.model.VodStream
import com.syveria.data.prefs.WatchRecord
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.player.ResumeInfo
import kotlinx.coroutines.launch

class MoviesViewModel(private val repo: SignalRepository) : ViewModel() {

    var categories by mutableStateOf<List<Category>>(emptyList()); private set
    var movies by mutableStateOf<List<VodStream>>(emptyList()); private set
    var continueItems by mutableStateOf<List<WatchRecord>>(emptyList()); private set
    var selectedCategoryId by mutableStateOf<String?>(null); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    init { load() }

    private fun load() {
        viewModelScope.launch {
            loading = true; error = null
            try {
                continueItems = repo.watch.records("movie")
                val cats = repo.vodCategories()
                // Continue sits at index 0, but selection starts on the first real category. An
                // empty category list therefore leaves selectedCategoryId null and movies empty.
                categories = listOf(Category(CONTINUE_ID, "\u25b6 Continue")) + cats
                val first = cats.firstOrNull()?.categoryId
                selectedCategoryId = first
                movies = if (first != null) repo.vodStreams(first) else emptyList()
            } catch (e: Exception) { error = "Couldn't load movies." }
            // loading is cleared whether the fetches succeed or throw.
            loading = false
        }
    }

    fun selectCategory(id: String) {
        // Reselecting the current category is ignored, so nothing is reloaded.
        if (id == selectedCategoryId) return
        // The selection is set before launching so the checks below compare against the latest
        // choice. For example, if A and then B are picked quickly, A's late reply changes nothing.
        selectedCategoryId = id
        viewModelScope.launch {
            loading = true; error = null
            try {
                // Continue only refreshes watch records; movies keeps the previous category's
                // list.
                // A reply for a category no longer selected is dropped.
                if (id == CONTINUE_ID) continueItems = repo.watch.records("movie") else repo.vodStreams(id).let { if (id == selectedCategoryId) movies = it }
            } catch (e: Exception) { if (id == selectedCategoryId) error = "Couldn't load movies." }
            // Only the request for the category still selected clears loading. A superseded
            // request leaves that to the newer one.
            if (id == selectedCategoryId) loading = false
        }
    }

    fun play(movie: VodStream, onPlay: (PlayRequest) -> Unit) {
        viewModelScope.launch {
            // Fall back to the VOD info when the listing has no container extension.
            val ext = movie.containerExtension?.takeIf { it.isNotBlank() }
                ?: try { repo.vodInfo(movie.streamId).movieData?.containerExtension } catch (e: Exception) { null }
            // ext is null when neither the listing nor the info has an extension, or when vodInfo
            // throws. That null is passed on to vodUrl and ResumeInfo unchanged.
            onPlay(
                PlayRequest(
                    movie.name, repo.vodUrl(movie.streamId, ext), isLive = false,
                    resume = ResumeInfo("movie:${movie.streamId}", "movie", movie.streamId.toString(), ext, movie.streamIcon)
                )
            )
        }
    }

    fun resume(record: WatchRecord, onPlay: (PlayRequest) -> Unit) {
        // If refId doesn't parse as an integer, resume returns without calling onPlay.
        val id = record.refId.toIntOrNull() ?: return
        onPlay(PlayRequest(record.title, repo.vodUrl(id, record.ext), isLive = false, resume = ResumeInfo(record.key, "movie", record.refId, record.ext, record.poster)))
    }

    fun removeFromContinue(key: String) {
        viewModelScope.launch {
            repo.watch.remove(key)
            // The records are reread after removal so continueItems matches what is stored.
            continueItems = repo.watch.records("movie")
        }
    }

    fun download(movie: VodStream) {
        viewModelScope.launch {
            val ext = movie.containerExtension?.takeIf { it.isNotBlank() }
                ?: try { repo.vodInfo(movie.streamId).movieData?.containerExtension } catch (e: Exception) { null }
            // This uses the same extension fallback as play, so a failing vodInfo call queues the
            // download with a null extension.
            repo.downloads.enqueueMovie(movie.streamId, movie.name, movie.streamIcon, ext)
        }
    }

    /** The count shown beside a category: Continue's records, or the selected category's list; 0 when not loaded. */
    fun countFor(id: String): Int = when (id) {
        CONTINUE_ID -> continueItems.size
        // When Continue itself is selected, the first branch matches and the stale movies list
        // isn't counted.
        selectedCategoryId -> movies.size
        else -> 0
    }

    fun retry() = load()

    /**
     * This id marks the synthetic category and is checked in load, selectCategory and countFor.
     */
    companion object { const val CONTINUE_ID = "__continue__" }
}
