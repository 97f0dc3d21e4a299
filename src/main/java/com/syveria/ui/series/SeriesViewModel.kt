/*
 * Holds Compose-observable state for the series screen and updates it from the repository inside
 * viewModelScope coroutines. Loading starts in init: watch records fill the Continue shelf, and
 * the fetched categories get a synthetic Continue entry prepended. Opening a series fetches its
 * info, derives sorted season keys and selects the first, and episode queries then read from that
 * detail by the selected season. Play, resume and download calls build a "show · episode" title
 * and pick a poster, and playback is handed to the caller's onPlay callback.
 */
package com.syveria.ui.series

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syveria.data.model.Category
import com.syveria.data.model.Episode
import com.syveria.data.model.SeriesInfoResponse
import com.syveria.data.model.SeriesStream
import com.syveria.data.prefs.WatchRecord
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.player.ResumeInfo

import kotlinx.coroutines.launch

/** State holder for the Series screen — browse, open a series, play or download episodes. */
class SeriesViewModel(private val repo: SignalRepository) : ViewModel() {

    var categories by mutableStateOf<List<Category>>(emptyList()); private set
    var series by mutableStateOf<List<SeriesStream>>(emptyList()); private set
    /** In-progress episodes for the "Continue" shelf. */
    var continueItems by mutableStateOf<List<WatchRecord>>(emptyList()); private set
    var selectedCategoryId by mutableStateOf<String?>(null); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set

    // Detail (opened series) state.
    var openSeries by mutableStateOf<SeriesStream?>(null); private set
    var detail by mutableStateOf<SeriesInfoResponse?>(null); private set
    var detailLoading by mutableStateOf(false); private set
    var seasons by mutableStateOf<List<String>>(emptyList()); private set
    var selectedSeason by mutableStateOf<String?>(null); private set

    init { load() }

    private fun load() {
        viewModelScope.launch {
            loading = true; error = null
            try {
                continueItems = repo.watch.records("episode")
                val cats = repo.seriesCategories()
                categories = listOf(Category(CONTINUE_ID, "▶ Continue")) + cats
                // The first provider category is selected, not Continue. For example, fetched [A,
                // B] gives categories [Continue, A, B] with A selected, while no categories leave
                // series empty.
                selectedCategoryId = cats.firstOrNull()?.categoryId
                series = selectedCategoryId?.let { repo.seriesList(it) } ?: emptyList()
            } catch (_: Exception) { error = "Couldn't load series." }
            loading = false
        }
    }

    fun selectCategory(id: String) {
        // Reselecting the current category does nothing and triggers no refetch.
        if (id == selectedCategoryId) return
        // This is set before launching so the coroutine's checks compare against the newest
        // selection.
        selectedCategoryId = id
        viewModelScope.launch {
            loading = true; error = null
            try {
                // The Continue category rereads watch records instead of fetching a series list,
                // so the last loaded list is kept.
                // A reply for a category no longer selected is dropped.
                if (id == CONTINUE_ID) continueItems = repo.watch.records("episode")
                else repo.seriesList(id).let { if (id == selectedCategoryId) series = it }
            } catch (_: Exception) { if (id == selectedCategoryId) error = "Couldn't load series." }
            // Only the coroutine of the current selection clears loading, so a stale reply that
            // finishes late cannot hide the spinner of a newer request.
            if (id == selectedCategoryId) loading = false
        }
    }

    /** Open a series to view its seasons/episodes. */
    fun open(s: SeriesStream) {
        openSeries = s
        // Detail is cleared first so the screen never shows the previous series' episodes while
        // the new one loads.
        detail = null; detailLoading = true
        viewModelScope.launch {
            try {
                val d = repo.seriesInfo(s.seriesId)
                detail = d
                // Keys are ordered numerically, with non-numeric keys counted as 0. For example,
                // "10", "2", "1" become "1", "2", "10" instead of the string order "1", "10", "2".
                seasons = d.episodes.keys.sortedBy { it.toIntOrNull() ?: 0 }
                selectedSeason = seasons.firstOrNull()
            } catch (_: Exception) { error = "Couldn't load this series." }
            detailLoading = false
        }
    }

    fun selectSeason(season: String) { selectedSeason = season }

    /** Episodes of the currently selected season. */
    fun episodesForSelectedSeason(): List<Episode> =
        detail?.episodes?.get(selectedSeason) ?: emptyList()

    /**
     * Returns 0 when no detail is loaded or the season key is absent.
     */
    fun episodeCount(season: String): Int = detail?.episodes?.get(season)?.size ?: 0

    /** Queue every episode of [season] for download. */
    fun downloadSeason(season: String) {
        // The episode list and show name are captured when the call is made, before the coroutine
        // runs.
        val eps = detail?.episodes?.get(season) ?: emptyList()
        val showName = openSeries?.name.orEmpty()
        viewModelScope.launch {
            eps.forEach { ep ->
                val epName = ep.title.ifBlank { "Episode ${ep.episodeNum}" }
                // Per-episode still art when the provider has it; else the show art.
                val poster = ep.info?.movieImage ?: openSeries?.cover
                // Episodes are enqueued one after another in the order the season's list holds
                // them.
                repo.downloads.enqueueEpisode(ep.id, "$showName · $epName", showName, poster, ep.containerExtension)
            }
        }
    }

    fun closeDetail() { openSeries = null; detail = null; seasons = emptyList(); selectedSeason = null }

    fun playEpisode(ep: Episode, onPlay: (PlayRequest) -> Unit) {
        val show = openSeries?.name.orEmpty()
        // A blank title falls back to the number, e.g. show "Dark" with episode 3 gives "Dark ·
        // Episode 3".
        val epName = ep.title.ifBlank { "Episode ${ep.episodeNum}" }
        // Poster for the resume row: the episode's still if present, else the show art.
        val poster = ep.info?.movieImage ?: openSeries?.cover
        // The resume key is "episode:" followed by the episode id.
        onPlay(PlayRequest("$show · $epName", repo.seriesEpisodeUrl(ep.id, ep.containerExtension),
            false, resume =
            ResumeInfo("episode:${ep.id}", "episode", ep.id, ep.containerExtension, poster)))
    }

    fun downloadEpisode(ep: Episode) {
        val show = openSeries?.name.orEmpty()
        val epName = ep.title.ifBlank { "Episode ${ep.episodeNum}" }
        val poster = ep.info?.movieImage ?: openSeries?.cover
        viewModelScope.launch { repo.downloads.enqueueEpisode(ep.id, "$show · $epName", show, poster, ep.containerExtension) }
    }

    /** Resume an in-progress episode from a "Continue" row. */
    fun resume(record: WatchRecord, onPlay: (PlayRequest) -> Unit) {
        // Resuming uses only fields stored in the record, so no series needs to be open.
        onPlay(PlayRequest(record.title, repo.seriesEpisodeUrl(record.refId, record.ext),
            false, resume =
            ResumeInfo(record.key, "episode", record.refId, record.ext, record.poster)))
    }

    fun removeFromContinue(key: String) {
        viewModelScope.launch {
            repo.watch.remove(key)
            // The shelf is reread after removal so it matches the stored records.
            continueItems = repo.watch.records("episode")
        }
    }

    /**
     * Retry reruns the full load, which also resets the selection to the first provider category.
     */
    fun retry() = load()

    /**
     * This sentinel id lets selectCategory tell the synthetic Continue entry apart from provider
     * categories.
     */
    companion object { const val CONTINUE_ID = "__continue__" }
}
