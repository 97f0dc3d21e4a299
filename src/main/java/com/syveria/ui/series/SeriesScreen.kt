/*
 * Shows the series section as one of two views chosen by the view model's open series: a category
 * sidebar beside a poster grid, or a detail view with an info pane, season chips and episode rows.
 * SeriesViewModel holds the categories, series, Continue Watching records, the open series and its
 * seasons, and each click calls back into it. The screen itself keeps only focus requesters, the
 * sidebar's collapsed flag and the items waiting on a confirmation dialog. Long presses raise
 * dialogs to resume or remove a Continue item, download one episode or download a whole season.
 * Playback leaves through onPlay, with the view model building the PlayRequest in resume and
 * playEpisode.
 */
package com.syveria.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.AsyncImage
import com.syveria.data.model.Episode
import com.syveria.data.model.SeriesStream
import com.syveria.data.prefs.WatchRecord
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.FocusCard
import com.syveria.ui.components.LoadingBox
import com.syveria.ui.components.MessageBox
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.theme.Bg
import com.syveria.ui.theme.OnSignal
import com.syveria.ui.theme.Signal
import com.syveria.ui.theme.Surface
import com.syveria.ui.theme.Surface2
import com.syveria.ui.theme.TextFaint
import com.syveria.ui.theme.TextMuted
import com.syveria.ui.theme.TextPrimary
import kotlinx.coroutines.delay

/**
 * Series browser: category sidebar + poster grid, then a per-series episode panel
 * when a show is picked.
 */
@Composable
fun SeriesScreen(
    repo: SignalRepository,
    onPlay: (PlayRequest) -> Unit,
    // Open this series' detail automatically, then report back via [onOpened].
    openRequest: SeriesStream? = null,
    onOpened: () -> Unit = {},
    trackPosition: Boolean = true,
    compact: Boolean = false,
) {
    // viewModel() runs this factory only when no SeriesViewModel exists yet for the current
    // ViewModelStoreOwner. Later recompositions get the existing instance back, so a different
    // repo passed in afterwards is not used.
    val vm: SeriesViewModel = viewModel(factory = viewModelFactory { initializer { SeriesViewModel(repo) } })
    // Continue record picked by a long press. While it is non-null, the resume/remove dialog at
    // the end of this function is shown.
    var pendingContinue by remember { mutableStateOf<WatchRecord?>(null) }

    // Open the requested series' detail panel once.
    LaunchedEffect(openRequest) {
        // The effect is keyed on openRequest, so it runs again only when a request that is not
        // equal to the previous one arrives. onOpened follows vm.open so the caller can reset the
        // request once it has been handled.
        openRequest?.let {
            vm.open(it)
            onOpened()
        }
    }

    // When a series is open the grid is replaced completely. The early return also skips the
    // sidebar BackHandler and the Continue dialog below, so a pending Continue choice stays hidden
    // until the detail view closes.
    val open = vm.openSeries
    if (open != null) {
        // This handler is composed only in the detail branch, so here Back closes the detail view
        // instead of falling through to outer handlers.
        BackHandler { vm.closeDetail() }
        SeriesDetail(vm, onPlay, trackPosition)
        return
    }

    // Compact mode fits 5 columns, otherwise 3. The same count drives every i % gridCols
    // first-column check below: with 3 columns, indices 0, 3 and 6 sit on the left edge.
    val gridCols = if (compact) 5 else 3

    // Focusable + collapsible category sidebar (D-pad/mouse left-right).
    var sidebarCollapsed by remember { mutableStateOf(false) }
    // Animates between 240 dp and 0 dp. At 0 the clipToBounds box hides the list, but the rows
    // stay composed, so catRequester still has a node to focus.
    val sidebarWidth by animateDpAsState(if (sidebarCollapsed) 0.dp else 240.dp, label = "seriesSidebar")
    val catRequester = remember { FocusRequester() }
    val gridRequester = remember { FocusRequester() }

    // Steer initial focus to the category list so arrows work right away; Back while the
    // sidebar is collapsed returns focus to the category list.
    LaunchedEffect(vm.categories.size) {
        // The effect is keyed on the category count, so it pulls focus when categories first
        // arrive and again whenever the count changes. An empty list would leave catRequester
        // unattached.
        if (vm.categories.isEmpty()) return@LaunchedEffect
        // Gives the LazyColumn time to lay out the first row and attach catRequester. requestFocus
        // throws if that row isn't attached yet, and runCatching swallows that.
        delay(120)
        runCatching { catRequester.requestFocus() }
    }
    // Enabled only while the sidebar is collapsed. Focusing a category fires the sidebar's
    // onFocusChanged, which clears sidebarCollapsed and disables this handler, so the next Back
    // goes to outer handlers.
    BackHandler(enabled = sidebarCollapsed) {
        runCatching { catRequester.requestFocus() }
    }

    Row(Modifier.fillMaxSize()) {
        // ── category sidebar ──
        Box(
            Modifier
                .width(sidebarWidth)
                .fillMaxHeight()
                .clipToBounds()
                // Focus coming back to the categories, by Back or LEFT, expands the sidebar again.
                .onFocusChanged { if (it.hasFocus) sidebarCollapsed = false }
                .background(Surface),
        ) {
                // The sidebar's onFocusChanged reads hasFocus, which holds for any row in this
                // list, so focus landing on any category expands the sidebar.
                LazyColumn(
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // Only the row equal to the first category gets catRequester, which makes it
                    // the target of initial focus, of Back and of LEFT from the grid's first
                    // column. While expanded, RIGHT from any row goes to gridRequester on tile 0;
                    // while collapsed it uses the default directional search.
                    items(vm.categories) { c ->
                        val selected = vm.selectedCategoryId == c.categoryId
                        // Used only for colouring. Selection comes from vm.selectedCategoryId, so
                        // the selected row keeps Surface2 even when another row has focus.
                        var focused by remember { mutableStateOf(false) }
                        // Selection wins over focus: a row that is both selected and focused gets
                        // the solid Surface2, not the 60% alpha tint.
                        val bg = when {
                            selected -> Surface2
                            focused -> Surface2.copy(alpha = .6f)
                            else -> Surface
                        }
                        Box(
                            Modifier.fillMaxWidth()
                                .then(if (c == vm.categories.firstOrNull()) Modifier.focusRequester(catRequester) else Modifier)
                                // D-pad RIGHT out of the category list lands on the first grid tile.
                                .focusProperties { right = if (sidebarCollapsed) FocusRequester.Default else gridRequester }
                                .background(bg)
                                .clickable { vm.selectCategory(c.categoryId) }
                                .onFocusChanged { focused = it.isFocused }
                                .focusable(),
                        ) {
                            // Selected and focused rows both use TextPrimary. Only rows that are
                            // neither fall back to TextMuted.
                            Text(
                                c.categoryName,
                                color = if (selected) TextPrimary else if (focused) TextPrimary else TextMuted,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis, maxLines = 1,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
                            )
                        }
                    }
                }
            }

        // ── series grid ──
        Box(Modifier.weight(1f).fillMaxHeight()) {
            // The branches are checked in order. Loading and error hide everything else, including
            // the Continue shelf, and the empty-series message comes after the Continue case
            // because that category is filled from continueItems, not from series.
            when {
                vm.loading -> LoadingBox()
                vm.error != null -> MessageBox(vm.error!!)
                // CONTINUE_ID is a pseudo-category whose cards come from the view model's watch
                // records instead of a category listing.
                vm.selectedCategoryId == SeriesViewModel.CONTINUE_ID -> {
                    // An empty shelf shows this text, so gridRequester is not attached and RIGHT
                    // from the sidebar has no grid tile to land on.
                    if (vm.continueItems.isEmpty()) MessageBox("Nothing to continue yet.\nEpisodes you start will appear here so you can pick up where you left off.")
                    else LazyVerticalGrid(
                        columns = GridCells.Fixed(gridCols),
                        contentPadding = PaddingValues(20.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Card 0 carries gridRequester. On a first-column card with the sidebar
                        // expanded, a KeyDown of LEFT, center or Enter collapses the sidebar and
                        // returns true, marking the key handled. With 3 columns, that applies to
                        // cards 0, 3 and 6. Once the sidebar is collapsed, LEFT from those cards
                        // goes to catRequester. A tap resumes the record directly, while a long
                        // press only stores it for the dialog.
                        itemsIndexed(vm.continueItems) { i, r ->
                            ContinueCard(
                                r = r,
                                imageHeight = 140.dp,
                                compact = compact,
                                modifier = Modifier
                                    .focusProperties { left = if (sidebarCollapsed && i % gridCols == 0) catRequester else FocusRequester.Default }
                                    .then(if (i == 0) Modifier.focusRequester(gridRequester) else Modifier)
                                    .onKeyEvent { if (it.type == KeyEventType.KeyDown && !sidebarCollapsed && (it.key == Key.DirectionLeft || it.key == Key.DirectionCenter || it.key == Key.Enter) && i % gridCols == 0) { sidebarCollapsed = true; true } else false },
                                onLongClick = { pendingContinue = r },
                            ) { record -> vm.resume(record, onPlay) }
                        }
                    }
                }
                // Reached only for real categories whose series list loaded empty.
                vm.series.isEmpty() -> MessageBox("No series in this category.")
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(gridCols),
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Same focus wiring as the Continue grid: tile 0 receives RIGHT from the
                    // sidebar, and first-column tiles collapse the sidebar or return to the
                    // categories. A click hands the series to vm.open, and the next composition
                    // switches to the detail view.
                    itemsIndexed(vm.series) { i, series ->
                        SeriesTile(
                            series,
                            // First-column tiles lead back to the category list when the sidebar is collapsed.
                            Modifier.focusProperties { left = if (sidebarCollapsed && i % gridCols == 0) catRequester else FocusRequester.Default }
                                .then(if (i == 0) Modifier.focusRequester(gridRequester) else Modifier)
                                .onKeyEvent { if (it.type == KeyEventType.KeyDown && !sidebarCollapsed && (it.key == Key.DirectionLeft || it.key == Key.DirectionCenter || it.key == Key.Enter) && i % gridCols == 0) { sidebarCollapsed = true; true } else false },
                        ) { vm.open(it) }
                    }
                }
            }
        }
    }

    // Up-next choice: resume, or remove from the shelf.
    pendingContinue?.let { r ->
        AlertDialog(
            onDismissRequest = { pendingContinue = null },
            title = { Text(r.title, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            text = { Text("Resume where you left off, or remove it from Continue Watching?", color = TextMuted) },
            confirmButton = {
                TextButton(onClick = { vm.resume(r, onPlay); pendingContinue = null }) { Text("▶  Resume") }
            },
            dismissButton = {
                TextButton(onClick = { vm.removeFromContinue(r.key); pendingContinue = null }) { Text("Remove") }
            },
            containerColor = Surface,
        )
    }
}

/**
 * combinedClickable on the season chips still requires this opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SeriesDetail(vm: SeriesViewModel, onPlay: (PlayRequest) -> Unit, trackPosition: Boolean = true) {
    // Draws nothing if the series was closed before this composition. vm.detail stays null while
    // loading or after a failure, so info may be null and the info pane falls back to fields of
    // the list entry.
    val s = vm.openSeries ?: return
    val info = vm.detail?.info
    // Episode awaiting a download confirmation; season awaiting a batch-download confirmation.
    var pendingDownload by remember { mutableStateOf<Episode?>(null) }
    var pendingSeason by remember { mutableStateOf<String?>(null) }

    Row(Modifier.fillMaxSize().background(Bg)) {
        // ── info pane ──
        Column(
            Modifier.width(320.dp).fillMaxHeight().background(Surface).padding(20.dp).verticalScroll(rememberScrollState()),
        ) {
            // Back to the series grid.
            FocusCard(
                onClick = { vm.closeDetail() },
                shape = RoundedCornerShape(8.dp),
                focusedScale = 1.03f,
            ) { focused ->
                Text(
                    "←  Back",
                    color = if (focused) TextPrimary else TextMuted,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier.fillMaxWidth().aspectRatio(0.68f).clip(RoundedCornerShape(10.dp)).background(Surface2),
                contentAlignment = Alignment.Center,
            ) {
                // The list entry's cover is tried first, then the detail cover. If both are null
                // or blank, the first two letters of the name are shown instead, e.g. "Lost" gives
                // "LO".
                val img = s.cover ?: info?.cover
                if (!img.isNullOrBlank()) AsyncImage(
                    model = img,
                    contentDescription = s.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                else Text(s.name.take(2).uppercase(), color = TextFaint, fontSize = 26.sp)
            }
            Spacer(Modifier.height(14.dp))
            Text(s.name, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // Plot uses the opposite order to the cover: the detail text wins and the list entry's
            // plot is the fallback.
            val plot = info?.plot ?: s.plot
            if (!plot.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(plot, color = TextMuted, fontSize = 13.sp, lineHeight = 19.sp)
            }
            // Genre exists only on the loaded detail, so it appears once loading is done.
            info?.genre?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(10.dp))
                Text(it, color = TextFaint, fontSize = 12.sp)
            }
        }

        // ── seasons + episodes ──
        Column(Modifier.weight(1f).fillMaxHeight()) {
            // Loading is checked first, so a null detail after loading has finished is treated as
            // a failed load.
            when {
                vm.detailLoading -> LoadingBox()
                vm.detail == null -> MessageBox("Couldn't load this series.")
                else -> {
                    // Chips appear only when there is more than one season. With a single season
                    // the row is hidden, which also removes the long press that starts a season
                    // download.
                    if (vm.seasons.size > 1) {
                        LazyRow(
                            Modifier.fillMaxWidth().background(Surface).padding(vertical = 8.dp),
                            contentPadding = PaddingValues(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // focusable comes before combinedClickable so D-pad focus can reach
                            // each chip. A click switches the listed season, and a long press only
                            // stores it for the batch-download dialog.
                            items(vm.seasons) { sn ->
                                val sel = vm.selectedSeason == sn
                                Box(
                                    Modifier.clip(RoundedCornerShape(8.dp))
                                        .background(if (sel) Signal else Surface2)
                                        .focusable()
                                        .combinedClickable(
                                            onClick = { vm.selectSeason(sn) },
                                            onLongClick = { pendingSeason = sn },
                                        )
                                        .padding(horizontal = 14.dp, vertical = 10.dp),
                                ) {
                                    Text(
                                        "Season $sn", color = if (sel) Bg else TextMuted,
                                        fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                        }
                    }

                    // Recomputed on each composition from the view model's selected season. An
                    // empty result shows the message instead of the list.
                    val episodes = vm.episodesForSelectedSeason()
                    if (episodes.isEmpty()) MessageBox("No episodes found for this season.")
                    else LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A click plays the episode through the view model, which builds the
                        // request passed to onPlay. A long press stores the episode for the
                        // download dialog below.
                        items(episodes) { ep ->
                            EpisodeRow(
                                ep,
                                onClick = { vm.playEpisode(ep, onPlay) },
                                onLongClick = { pendingDownload = ep },
                            )
                        }
                    }
                }
            }
        }
    }

    // Confirm before saving an episode offline.
    pendingDownload?.let { ep ->
        AlertDialog(
            onDismissRequest = { pendingDownload = null },
            title = { Text("Download episode", color = TextPrimary) },
            text = {
                Text(
                    "Save \"${ep.title.ifBlank { "Episode ${ep.episodeNum}" }}\" to this device for offline viewing?",
                    color = TextMuted,
                )
            },
            confirmButton = {
                TextButton(onClick = { vm.downloadEpisode(ep); pendingDownload = null }) { Text("Download") }
            },
            dismissButton = { TextButton(onClick = { pendingDownload = null }) { Text("Cancel") } },
            containerColor = Surface,
        )
    }

    // Season batch download: warn about size before queuing the whole season.
    pendingSeason?.let { sn ->
        val count = vm.episodeCount(sn)
        // The count is read from vm.episodeCount when the dialog is composed. Only a count of
        // exactly 1 drops the plural "s": 1 gives "1 episode", while 0 and 3 give "episodes".
        // Confirming passes the season to vm.downloadSeason.
        AlertDialog(
            onDismissRequest = { pendingSeason = null },
            title = { Text("Download season", color = TextPrimary) },
            text = {
                Text(
                    "Save all $count episode${if (count == 1) "" else "s"} of Season $sn for offline viewing? " +
                        "A full season can use several GB of storage. Episodes you've already saved are skipped.",
                    color = TextMuted,
                )
            },
            confirmButton = {
                TextButton(onClick = { vm.downloadSeason(sn); pendingSeason = null }) { Text("Download") }
            },
            dismissButton = { TextButton(onClick = { pendingSeason = null }) { Text("Cancel") } },
            containerColor = Surface,
        )
    }
}

/** One episode row: number badge, title, an optional plot line and the duration. */
@Composable
fun EpisodeRow(
    ep: Episode,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
) {
    // FocusCard supplies the focused flag that drives every colour in the row: background, badge
    // fill and text.
    FocusCard(
        onClick = onClick,
        onLongClick = onLongClick,
        shape = RoundedCornerShape(10.dp),
        focusedScale = 1.02f,
    ) { focused ->
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (focused) Surface2 else Surface)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 34 dp badge keeps titles aligned, but a number with many digits has to fit
            // inside it.
            Box(
                Modifier.size(34.dp).clip(RoundedCornerShape(8.dp))
                    .background(if (focused) Signal else Surface2),
                contentAlignment = Alignment.Center,
            ) {
                // The badge flips to Signal with OnSignal text while focused so the number stays
                // readable on the accent colour.
                Text(
                    "${ep.episodeNum}",
                    color = if (focused) OnSignal else TextMuted,
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) lets the title column take all the width left after the badge and the
            // optional duration. Its single-line ellipsis keeps long titles from pushing the
            // duration off the row.
            Column(Modifier.weight(1f)) {
                // A blank title falls back to the episode number, e.g. an untitled episode 3 shows
                // "Episode 3". The download dialog uses the same fallback.
                Text(
                    ep.title.ifBlank { "Episode ${ep.episodeNum}" },
                    color = if (focused) TextPrimary else TextMuted,
                    fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                // Absent and blank plots are treated alike, so no empty line or extra spacer is
                // drawn.
                val plot = ep.info?.plot?.takeIf { it.isNotBlank() }
                if (plot != null) {
                    Spacer(Modifier.height(3.dp))
                    Text(plot, color = TextFaint, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
            // The duration string is shown exactly as provided, without parsing. When it is
            // absent, its spacer is skipped as well, so the title column reaches the row's edge.
            val duration = ep.info?.duration?.takeIf { it.isNotBlank() }
            if (duration != null) {
                Spacer(Modifier.width(12.dp))
                Text(duration, color = TextFaint, fontSize = 12.sp)
            }
        }
    }
}
