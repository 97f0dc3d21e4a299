/*
 * Loads every movie, series and live stream from the repository once and keeps the full lists in
 * memory, then narrows them by case-insensitive name match each time the query changes. Loading
 * and filtering write Compose state that the UI reads. The play methods turn a chosen item into a
 * PlayRequest handed to the caller's callback.
 */
package com.syveria.ui.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syveria.data.model.LiveStream
import com.syveria.data.model.SeriesStream
import com.syveria.data.model.VodStream
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.player.PlayItem
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.player.ResumeInfo
import kotlinx.coroutines.launch

/**
 * Global search across your whole library (movies, series, live) by name. It
 * loads the full catalogue once, then filters locally so typing is instant.
 */
class SearchViewModel(private val repo: SignalRepository) : ViewModel() {
    var query by mutableStateOf("")
        private set
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var movieResults by mutableStateOf<List<VodStream>>(emptyList())
        private set
    var seriesResults by mutableStateOf<List<SeriesStream>>(emptyList())
        private set
    var liveResults by mutableStateOf<List<LiveStream>>(emptyList())
        private set

    /**
     * Full unfiltered catalogue that filter reads; these stay empty until loadCatalog finishes, so
     * queries typed earlier match nothing.
     */
    private var allMovies: List<VodStream> = emptyList()
    private var allSeries: List<SeriesStream> = emptyList()
    private var allLive: List<LiveStream> = emptyList()

    init {
        loadCatalog()
    }

    val hasAnyResults: Boolean
        get() = movieResults.isNotEmpty() || seriesResults.isNotEmpty() || liveResults.isNotEmpty()

    private fun loadCatalog() {
        viewModelScope.launch {
            loading = true
            error = null
            try {
                // Each category fails on its own: a thrown call becomes an empty list, so one
                // broken category still leaves the others searchable.
                allMovies = runCatching { repo.vodStreams(null) }.getOrElse { emptyList() }
                allSeries = runCatching { repo.seriesList(null) }.getOrElse { emptyList() }
                allLive = runCatching { repo.liveStreams(null) }.getOrElse { emptyList() }
                // The error is set only when all three lists are empty, whether from failures or
                // an empty library.
                if (allMovies.isEmpty() && allSeries.isEmpty() && allLive.isEmpty()) {
                    error = "Couldn't load the catalogue to search. Check your connection and try again."
                }
            } catch (e: Exception) {
                error = "Couldn't load the catalogue to search."
            }
            loading = false
            // Re-applies whatever query was typed while loading.
            filter()
        }
    }

    fun onQueryChange(q: String) {
        query = q
        filter()
    }

    private fun filter() {
        val q = query.trim().lowercase()
        // Queries under two characters after trimming clear all results; for example " a " becomes
        // "a" and shows nothing, while "Ab " becomes "ab" and searches.
        if (q.length < 2) {
            movieResults = emptyList(); seriesResults = emptyList(); liveResults = emptyList()
            return
        }
        // Each category is capped at its first 50 matches in catalogue order.
        movieResults = allMovies.filter { it.name.lowercase().contains(q) }.take(50)
        seriesResults = allSeries.filter { it.name.lowercase().contains(q) }.take(50)
        liveResults = allLive.filter { it.name.lowercase().contains(q) }.take(50)
    }

    /** Open a movie from search with Continue Watching support. */
    fun playMovie(movie: VodStream, onPlay: (PlayRequest) -> Unit) {
        viewModelScope.launch {
            // A missing or blank extension falls back to the detail lookup; if that throws, ext
            // stays null and is passed on as null.
            val ext = movie.containerExtension?.takeIf { it.isNotBlank() }
                ?: runCatching { repo.vodInfo(movie.streamId).movieData?.containerExtension }.getOrNull()
            onPlay(
                PlayRequest(
                    title = movie.name,
                    url = repo.vodUrl(movie.streamId, ext),
                    isLive = false,
                    resume = ResumeInfo(
                        key = "movie:${movie.streamId}",
                        kind = "movie",
                        refId = movie.streamId.toString(),
                        ext = ext,
                        poster = movie.streamIcon,
                    ),
                )
            )
        }
    }

    /** Live results are channels, so they open routed through the (filtered) result set. */
    fun playLive(ch: LiveStream, onPlay: (PlayRequest) -> Unit) {
        // The playlist is the current live results, so moving between channels stays within those
        // matching the query.
        val items = liveResults.map { PlayItem(it.name, repo.liveUrl(it.streamId)) }
        // A channel missing from the results gives -1, which is clamped to index 0.
        val idx = liveResults.indexOfFirst { it.streamId == ch.streamId }.coerceAtLeast(0)
        onPlay(
            PlayRequest(
                title = ch.name,
                url = repo.liveUrl(ch.streamId),
                isLive = true,
                playlist = items,
                playlistIndex = idx,
            )
        )
    }

    /**
     * Reloads from scratch, resetting loading and error before fetching.
     */
    fun retry() = loadCatalog()
}
