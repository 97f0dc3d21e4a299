package com.syveria.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syveria.data.model.Category
import com.syveria.data.model.LiveStream
import com.syveria.data.repo.SignalRepository

import kotlinx.coroutines.launch

/** Live TV: categories + channels for the selected category, with now/next EPG on focus. */
class LiveViewModel(private val repo: SignalRepository) : ViewModel() {

    companion object {
        /**
         * Sentinel id for the Favourites pseudo-category. It must not match a real category id.
         */
        const val FAV_ID = "__fav__"
    }

    var categories by mutableStateOf<List<Category>>(emptyList())
        private set
    var channels by mutableStateOf<List<LiveStream>>(emptyList())
        private set
    var selectedCategoryId by mutableStateOf<String?>(null)
        private set
    var loading by mutableStateOf(true)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var focusedEpg by mutableStateOf<NowNext?>(null)
        private set

    // Streams the user has starred; FAV_ID filters the channel list to these.
    var favourites by mutableStateOf<Set<Int>>(emptySet())
        private set

    // last channel launched into the player.
    var lastPlayedId by mutableStateOf<Int?>(null)
        private set

    /** Call when a channel is launched into the player, so the guide can mark it. */
    fun markPlayed(streamId: Int) { lastPlayedId = streamId }

    // ── program guide ──
    /** streamId → programmes sorted by start; an empty list means no data or a failed load. */
    val guideEpg = mutableStateMapOf<Int, List<EpgProgramme>>()
    private val guideLoading = mutableSetOf<Int>()

    /** Lazily load this channel's EPG for the guide. Deduped. */
    fun loadGuideEpg(streamId: Int) {
        // Skips streams already loaded, including failed ones stored as empty, and streams with a
        // request still running.
        if (streamId in guideEpg || streamId in guideLoading) return
        guideLoading += streamId
        viewModelScope.launch {
            try {
                val rows = repo.shortEpg(streamId, limit = 12).listings
                val progs = rows.mapNotNull { row ->
                    val start = row.startTimestamp?.toLongOrNull() ?: return@mapNotNull null
                    val stop = row.stopTimestamp?.toLongOrNull() ?: return@mapNotNull null
                    // Drops rows whose timestamps are missing or not numeric, and programmes that
                    // end at or before their start.
                    if (stop <= start) return@mapNotNull null
                    EpgProgramme(
                        startSec = start, stopSec = stop,
                        title = SignalRepository.decodeEpg(row.title).ifBlank { "—" },
                        desc = SignalRepository.decodeEpg(row.description),
                    )
                }.sortedBy { it.startSec }
                guideEpg[streamId] = progs
            } catch (_: Exception) {
                guideEpg[streamId] = emptyList() // mark loaded (empty) so we don't retry
            } finally {
                guideLoading -= streamId
            }
        }
    }
    private var lastEpgStreamId = -1

    init { load() }

    private fun load() {
        viewModelScope.launch {
            loading = true; error = null
            try {
                favourites = repo.watch.favourites()
                val cats = repo.liveCategories()
                // A "★ Favourites" pseudo-category sits first.
                categories = listOf(Category(FAV_ID, "★ Favourites")) + cats
                // The first real category is selected, not Favourites, even though Favourites is
                // listed first. If there are no categories, nothing is selected and the list stays
                // empty.
                selectedCategoryId = cats.firstOrNull()?.categoryId
                channels = selectedCategoryId?.let { repo.liveStreams(it) } ?: emptyList()
                // Prefetch all channels in the background so favourites can be resolved across
                // every category. Best-effort.
                viewModelScope.launch { runCatching { repo.liveStreams(null) } }
            } catch (_: Exception) {
                error = "Couldn't load channels. DNS may have changed — try again."
            }
            // Reached on both success and failure, so the spinner always stops.
            loading = false
        }
    }

    fun selectCategory(id: String?) {
        // Picking the category already selected keeps the current list without reloading.
        if (id == selectedCategoryId) return
        selectedCategoryId = id
        viewModelScope.launch {
            loading = true; error = null
            try {
                // A reply for a category no longer selected is dropped.
                (if (id == FAV_ID) favouriteChannels() else repo.liveStreams(id)).let { if (id == selectedCategoryId) channels = it }
            } catch (_: Exception) { if (id == selectedCategoryId) error = "Couldn't load channels." }
            if (id == selectedCategoryId) loading = false
        }
    }

    /** Favourites across all categories: every live stream filtered to starred ids. */
    private suspend fun favouriteChannels(): List<LiveStream> =
        repo.liveStreams(null).filter { it.streamId in favourites }

    /** Star/unstar a channel, then refresh the visible list if viewing Favourites. */
    fun toggleFavourite(streamId: Int) {
        viewModelScope.launch {
            repo.watch.toggleFavourite(streamId)
            // Read the set back from the store instead of flipping it locally.
            favourites = repo.watch.favourites()
            if (selectedCategoryId == FAV_ID) channels = favouriteChannels()
        }
    }

    /** Called when a channel row gains focus — fetch a now/next hint. */
    fun onChannelFocused(streamId: Int) {
        // Re-focusing the row that was last focused does nothing, so moving within one row never
        // refetches.
        if (streamId == lastEpgStreamId) return
        lastEpgStreamId = streamId
        // Clear the old hint at once so the previous channel's now/next never shows against the
        // new row.
        focusedEpg = null
        viewModelScope.launch {
            try {
                val epg = repo.shortEpg(streamId, limit = 2)
                // A missing first or second listing shows as an empty string.
                val now = epg.listings.getOrNull(0)?.let { ep -> SignalRepository.decodeEpg(ep.title) }.orEmpty()
                val next = epg.listings.getOrNull(1)?.let { ep -> SignalRepository.decodeEpg(ep.title) }.orEmpty()
                // only apply if focus hasn't moved on
                if (streamId == lastEpgStreamId) focusedEpg = NowNext(now, next)
            } catch (_: Exception) { /* quiet — EPG is a nicety */ }
        }
    }

    fun retry() = load()
}
