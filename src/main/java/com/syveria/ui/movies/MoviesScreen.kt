/*
 * Shows a movie browser with a category sidebar on the left and a poster grid on the right, all
 * fed by MoviesViewModel. The view model supplies categories, counts, movies, Continue Watching
 * records and the loading and error flags. Focusing or pressing a sidebar row selects a category,
 * and cards hand playback back to the caller through onPlay. Two FocusRequesters link the selected
 * sidebar row and the grid, and the sidebarHidden flag collapses the sidebar while focus is inside
 * the grid. Long-press and download actions store their target in local state, which opens a
 * confirmation dialog.
 */
package com.syveria.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.syveria.data.model.VodStream
import com.syveria.data.prefs.WatchRecord
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.LoadingBox
import com.syveria.ui.components.MessageBox
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

import kotlinx.coroutines.delay

/**
 * The caller's onPlay receives every PlayRequest built by the view model. focusFirst and
 * wideLayout only change focus wiring and the column count, not which data is shown.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MoviesScreen(
    repo: SignalRepository,
    onPlay: (PlayRequest) -> Unit,
    focusFirst: Boolean = true,
    wideLayout: Boolean = false,
) {
    // viewModel returns the instance already stored for this owner, so the factory, and the repo
    // it captures, is used only when no MoviesViewModel exists there yet.
    val model: MoviesViewModel = viewModel(factory = viewModelFactory { initializer { MoviesViewModel(repo) } })
    // A non-null value shows the download dialog. Confirm, Cancel and outside dismissal all reset
    // it to null.
    var pendingDownload by remember { mutableStateOf<VodStream?>(null) }
    // Set by a long press on a Continue Watching card. A non-null value shows the Resume / Start
    // over dialog.
    var continueChoice by remember { mutableStateOf<WatchRecord?>(null) }
    var sidebarHidden by remember { mutableStateOf(false) }
    // The sidebar is never removed, only animated between 240 dp and 0 dp. Its rows stay in the
    // composition, so the Back handler can still reach categoryFocus.
    val sidebarWidth by animateDpAsState(if (sidebarHidden) 0.dp else 240.dp, label = "moviesSidebar")
    val categoryFocus = remember { FocusRequester() }
    val contentFocus = remember { FocusRequester() }
    // Wide layouts show 5 posters in a row.
    val columns = if (wideLayout) 5 else 3
    // Keyed on the count, not the list, so replacing categories with the same number of entries
    // does not re-run this effect.
    LaunchedEffect(model.categories.size) {
        if (model.categories.isEmpty()) return@LaunchedEffect
        // This reruns whenever the category count changes and skips an empty list. Only the
        // selected row carries categoryFocus, so the request fails while that row isn't composed,
        // and runCatching swallows the failure.
        delay(120)
        runCatching { categoryFocus.requestFocus() }
    }
    // Back is taken only while the sidebar is hidden. Focusing the selected row fires its
    // onFocused, which shows the sidebar again.
    BackHandler(enabled = sidebarHidden) {
        runCatching { categoryFocus.requestFocus() }
    }
    Row(Modifier.fillMaxSize()) {
        // clipToBounds keeps rows from drawing outside the box while its width shrinks toward
        // zero.
        Box(Modifier.width(sidebarWidth).fillMaxHeight().clipToBounds().background(surface)) {
            LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
                // A count of zero or less is passed as null.
                items(model.categories) { category ->
                    CategoryItem(
                        name = category.categoryName,
                        count = model.countFor(category.categoryId).takeIf { it > 0 },
                        isContinue = category.categoryId == MoviesViewModel.CONTINUE_ID,
                        selected = category.categoryId == model.selectedCategoryId,
                        focusRequester = if (category.categoryId == model.selectedCategoryId) categoryFocus else null,
                        onFocused = {
                            sidebarHidden = false
                            model.selectCategory(category.categoryId)
                        },
                        onSelected = {
                            if (category.categoryId == model.selectedCategoryId) {
                                // A second press on the selected category hides the sidebar and
                                // jumps into the grid. contentFocus may not be attached, for
                                // example when focusFirst is false, and then the sidebar stays.
                                sidebarHidden = contentFocus.runCatching { requestFocus() }.isSuccess
                            } else {
                                // Pressing a different category only selects it. The sidebar stays
                                // visible and focus does not move.
                                model.selectCategory(category.categoryId)
                            }
                        },
                    )
                }
            }
        }
        // Takes all width left beside the sidebar, so the grid widens as the sidebar animates to 0
        // dp.
        Box(Modifier.weight(1f).fillMaxHeight()) {
            // The order of checks decides what is shown: a spinner while loading, then any error,
            // then the Continue list, then the movie grid. The Continue category therefore shows
            // its records even when model.movies is not empty.
            when {
                model.loading -> LoadingBox()
                model.error != null -> MessageBox(model.error!!)
                model.selectedCategoryId == MoviesViewModel.CONTINUE_ID -> {
                    // The Continue category has its own empty message, separate from the generic
                    // one at the end.
                    if (model.continueItems.isEmpty()) {
                        MessageBox(
                            "Nothing to continue yet.\nMovies you start will appear here so you can pick up where you left off."
                        )
                    } else {
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(columns),
                            contentPadding = PaddingValues(20.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            // In wide layout no card gets contentFocus or focus rules. A second
                            // press on the selected Continue row then fails to request focus and
                            // leaves the sidebar shown.
                            itemsIndexed(model.continueItems) { index, record ->
                                MoviePosterCard(
                                    title = record.title,
                                    subtitle = "Tap to resume",
                                    logo = record.poster,
                                    initials = record.title,
                                    progress = record.progress,
                                    modifier = Modifier
                                        .then(if (!wideLayout && index == 0) Modifier.focusRequester(contentFocus) else Modifier)
                                        .focusProperties {
                                            // index % columns == 0 marks the first column. With 3
                                            // columns, cards 0, 3 and 6 send Left to the selected
                                            // sidebar row, and card 4 moves left to card 3.
                                            if (!wideLayout && index % columns == 0) left = categoryFocus
                                            if (!wideLayout) {
                                                // Returning FocusRequester.Default keeps the normal
                                                // focus search. The lambdas are used only to toggle
                                                // the sidebar when focus enters or leaves this card.
                                                // Moving from one card to the next runs exit and
                                                // then enter, so the sidebar stays hidden.
                                                enter = { sidebarHidden = true; FocusRequester.Default }
                                                exit = { sidebarHidden = false; FocusRequester.Default }
                                            }
                                        },
                                    onPlay = { model.resume(record, onPlay) },
                                    onLongClick = { continueChoice = record },
                                )
                            }
                        }
                    }
                }
                // Unlike the Continue grid, these focus rules apply in both layouts. Only the
                // first card's contentFocus depends on focusFirst rather than on wideLayout.
                model.movies.isNotEmpty() -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        contentPadding = PaddingValues(20.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Cards come in model.movies order, and the index drives both the
                        // first-card requester and the first-column Left rule.
                        itemsIndexed(model.movies) { index, movie ->
                            MoviePosterCard(
                                title = movie.name,
                                subtitle = null,
                                logo = movie.streamIcon,
                                initials = movie.name,
                                progress = null,
                                modifier = Modifier
                                    .then(if (focusFirst && index == 0) Modifier.focusRequester(contentFocus) else Modifier)
                                    .focusProperties {
                                        // Same first-column rule as above. With 5 columns, cards
                                        // 0, 5 and 10 move Left to the sidebar.
                                        if (index % columns == 0) left = categoryFocus
                                        enter = { sidebarHidden = true; FocusRequester.Default }
                                        exit = { sidebarHidden = false; FocusRequester.Default }
                                    },
                                onPlay = { model.play(movie, onPlay) },
                                onDownload = { pendingDownload = movie },
                            )
                        }
                    }
                }
                else -> MessageBox("No movies in this category.")
            }
        }
    }
    // Resume plays through the view model. "Start over" only removes the record by its key and
    // closes the dialog. In this code no playback starts from that button.
    continueChoice?.let { record ->
        AlertDialog(
            onDismissRequest = { continueChoice = null },
            confirmButton = {
                TextButton(onClick = {
                    model.resume(record, onPlay)
                    continueChoice = null
                }) { Text("Resume") }
            },
            dismissButton = {
                TextButton(onClick = {
                    model.removeFromContinue(record.key)
                    continueChoice = null
                }) { Text("Start over") }
            },
            title = { Text(record.title, color = textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            text = { Text("Resume this movie, or remove it from Continue Watching and start over?") },
            containerColor = surface,
        )
    }
    // Confirming calls model.download with the stored movie and then closes the dialog. Cancel or
    // dismissal closes it without calling download.
    pendingDownload?.let { movie ->
        AlertDialog(
            onDismissRequest = { pendingDownload = null },
            confirmButton = {
                TextButton(onClick = {
                    model.download(movie)
                    pendingDownload = null
                }) { Text("Download") }
            },
            dismissButton = { TextButton(onClick = { pendingDownload = null }) { Text("Cancel") } },
            title = { Text("Download") },
            text = { Text("Save \"${movie.name}\" to this device for offline viewing?", color = textMuted) },
            containerColor = surface,
        )
    }
}
