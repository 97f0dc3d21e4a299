/*
 * Draws a TV guide pane with three parts: a header for the focused channel's current programme, a
 * sticky row of half-hour time labels, and a lazy list of channel rows, each pairing a channel
 * card with a timeline of programme blocks. One ScrollState is shared by the time-label row and
 * every row's timeline, so they scroll sideways together. The window start is rounded down to a
 * half-hour once, and a clock state is refreshed each minute; both set programme widths and the
 * red "now" line. The header states and the clock state are passed whole to
 * EpgGuideLazyListLambda, which supplies the list content. On TV, each channel card times its own
 * OK presses: a short press plays, and a press held for HOLD_MS toggles the favourite and shows a
 * brief toast.
 */
package com.syveria.ui.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syveria.data.model.LiveStream
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.components.FocusCard
import com.syveria.ui.player.PlayRequest
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.danger
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Guide layout constants. */
private const val CHANNEL_COL = 216          // fixed channel column
private const val ROW_HEIGHT = 60             // fixed row height
private const val WINDOW_SLOTS = 16           // 8h of 30-min slots, horizontally scrolled
private const val DP_PER_MIN = 4.0f           // width of one minute in the timeline
/**
 * 16 slots × 1,800 s gives 28,800 s, which is eight hours.
 */
private const val WINDOW_SECONDS = WINDOW_SLOTS * 1800L

/**
 * The whole window is 28,800 s = 480 min, which at 4 dp per minute is 1,920 dp. That equals the 16
 * header labels at 120 dp each, so row timelines and labels have the same scroll extent.
 */
private fun totalGuideWidth(): Dp = mins(WINDOW_SECONDS)

/**
 * Float division keeps part-minutes, so 90 s becomes 1.5 min and then 6 dp, and one 30-minute slot
 * is 120 dp.
 */
private fun mins(seconds: Long): Dp = (seconds / 60f * DP_PER_MIN).dp

// Holding OK this long toggles the favourite; a short tap plays.
private const val HOLD_MS = 500L

/**
 * Guide pane: channels stack as fixed-height rows beside a horizontally
 * scrolled timeline covering eight hours from the current half-hour. A thin
 * red line marks "now".
 *
 * OK plays, hold OK favourites, ◀ jumps back to the categories, and focusing a
 * channel shows its current programme in the header above.
 */
@Composable
fun EpgGuidePane(
    vm: LiveViewModel,
    repo: SignalRepository,
    onPlay: (PlayRequest) -> Unit,
    entryFocus: FocusRequester,
    onEnterGuide: () -> Unit,
    onExitToCategories: () -> Unit,
    isTv: Boolean = false,
    entryChannelId: Int? = null,
    onEntryConsumed: () -> Unit = {},
    onChannelFocused: (Int) -> Unit = {},
) {
    // The same state is given to the time-label row and to every GuideRow timeline, so a
    // horizontal scroll in any of them moves all of them.
    val hScroll = rememberScrollState()
    val listState = rememberLazyListState()
    // Channel that receives the entry focus requester.
    val focusTargetId = entryChannelId ?: vm.channels.firstOrNull()?.streamId
    // The effect is keyed on the target and the channel count, so a target requested before the
    // list filled is retried once channels arrive. runCatching keeps a failed scroll or focus
    // request from ending the effect before onEntryConsumed runs.
    LaunchedEffect(entryChannelId, vm.channels.size) {
        // A null target means there is nothing to do, and focusTargetId falls back to the first
        // channel.
        val targetId = entryChannelId ?: return@LaunchedEffect
        if (vm.channels.isEmpty()) return@LaunchedEffect
        val index = vm.channels.indexOfFirst { it.streamId == targetId }
        // A target that is not in this list sends focus back to the categories and still clears
        // the pending entry.
        if (index < 0) { onExitToCategories(); onEntryConsumed(); return@LaunchedEffect }
        runCatching { listState.scrollToItem(index) }
        // The short pause gives the scrolled-to row time to compose and attach entryFocus before
        // focus is requested.
        delay(80)
        runCatching { entryFocus.requestFocus() }
        delay(150)
        onEntryConsumed()
    }

    // The current epoch seconds are floored to a multiple of 1,800, so 10:47:12 becomes 10:30:00.
    // Because it is remembered, the window stays fixed while the pane stays composed.
    val windowStart = remember { System.currentTimeMillis() / 1_000 / 1_800 * 1_800 }
    // The State object itself is kept so it can be passed to the list lambda, and every row then
    // reads the same ticking clock.
    val nowSecState = remember { mutableStateOf(System.currentTimeMillis() / 1_000) }
    var nowSec by nowSecState
    // The loop ends only when the pane leaves composition and the effect is cancelled. With minute
    // steps, the red line moves 4 dp at a time.
    LaunchedEffect(Unit) {
        // Refresh the clock once a minute.
        while (true) {
            nowSec = System.currentTimeMillis() / 1_000
            delay(60_000)
        }
    }

    // Header state: the focused channel's current programme and its label.
    val focusedState = remember { mutableStateOf<EpgProgramme?>(null) }
    // This state and flashState are passed whole to the list lambda below, so rows can change what
    // the header shows.
    var focusedNow by focusedState
    val flashState = remember { mutableStateOf("") }
    var flash by flashState
    // Both formatters are remembered so they are built once per pane and use the default locale;
    // "h:mm a" gives labels such as 9:30 PM.
    val timeFormatter = remember { SimpleDateFormat("h:mm a", Locale.getDefault()) }
    val dayFormatter = remember { SimpleDateFormat("EEE d MMM", Locale.getDefault()) }

    Column(
        modifier = Modifier.fillMaxSize().background(bg),
    ) {
        // Header
        Box(
            modifier = Modifier.fillMaxWidth().height(112.dp).background(surface).padding(18.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The header has three layouts: the current programme once one is known, otherwise the
            // flash label with a no-data notice, otherwise general help.
            when {
                focusedNow != null -> {
                    val now = focusedNow!!
                    Column {
                        Text(
                            flash.uppercase(),
                            color = signal, fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp,
                        )
                        Spacer(Modifier.height(3.dp))
                        Text(
                            now.title,
                            color = textPrimary, fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis, maxLines = 1,
                        )
                        Spacer(Modifier.height(3.dp))
                        // Duration is (stop − start) / 60 in whole minutes, clamped at zero. A
                        // 21:00–21:45 programme is 2,700 s, which shows as 45 min.
                        Text(
                            "${timeFormatter.format(Date(now.startSec * 1_000))}"
                                + " – ${timeFormatter.format(Date(now.stopSec * 1_000))}"
                                + "   ·   ${((now.stopSec - now.startSec) / 60).coerceAtLeast(0)} min",
                            color = textMuted, fontSize = 12.sp,
                        )
                        // The description line appears only when the text is not blank, and it is
                        // capped at two lines.
                        if (now.desc.isNotBlank()) {
                            Spacer(Modifier.height(5.dp))
                            Text(
                                now.desc, color = textMuted, fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis, maxLines = 2,
                            )
                        }
                    }
                }
                // This case applies when a flash label is set but no programme is airing now for
                // the focused channel.
                flash.isNotBlank() -> {
                    Column {
                        Text(
                            flash.uppercase(), color = signal, fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp,
                        )
                        Spacer(Modifier.height(3.dp))
                        Text(
                            "No guide information",
                            color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(3.dp))
                        Text(
                            "Press OK to watch · hold OK to favourite.",
                            color = textMuted, fontSize = 12.sp,
                        )
                    }
                }
                else -> {
                    Column {
                        Text(
                            "TV Guide",
                            color = textPrimary, fontSize = 19.sp, fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Press OK to watch · hold OK to favourite · ◀ for categories.",
                            color = textMuted, fontSize = 13.sp,
                        )
                    }
                }
            }
        }

        // Column / timeline header row (sticky above the rows)
        Row(
            modifier = Modifier.fillMaxWidth().background(surface2),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier.width(CHANNEL_COL.dp).padding(start = 14.dp, top = 8.dp, bottom = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The date comes from the ticking nowSec, so it changes at midnight, while the
                // slot labels stay tied to the fixed windowStart.
                Text(
                    dayFormatter.format(Date(nowSec * 1_000)),
                    color = textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            // weight(1f) gives this row everything after the CHANNEL_COL date cell, so its labels
            // line up with each row's timeline cell.
            Row(modifier = Modifier.weight(1f).horizontalScroll(hScroll)) {
                // Label i reads windowStart + i × 1,800 for i from 0 to 15. A 10:30 window runs
                // 10:30, 11:00, … up to 6:00 PM.
                repeat(WINDOW_SLOTS) { i ->
                    val time = windowStart + i * 1_800
                    Box(
                        modifier = Modifier.width(mins(1_800)).padding(horizontal = 8.dp, vertical = 8.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            timeFormatter.format(Date(time * 1_000)),
                            color = textMuted, fontSize = 12.sp, maxLines = 1,
                        )
                    }
                }
            }
        }

        // An empty list shows a message instead of rows, and the entry effect also returns early
        // in this case.
        if (vm.channels.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No channels in this category.", color = textMuted)
            }
        } else {
            LazyColumn(
                state = listState, modifier = Modifier.fillMaxSize(),
                content = EpgGuideLazyListLambda(vm, windowStart, hScroll, focusTargetId, entryFocus, onEnterGuide, onExitToCategories, isTv, onChannelFocused, repo, onPlay, nowSecState, focusedState, flashState),
            )
        }
    }
}

/**
 * Renders one channel row. It loads the channel's guide once per stream, picks the programme
 * airing now, handles OK and ◀ on the channel card, and lays the programmes out left to right on
 * the shared timeline.
 */
@Composable
internal fun GuideRow(
    stream: LiveStream,
    programmes: List<EpgProgramme>?,
    windowStart: Long,
    nowSec: Long,
    hScroll: ScrollState,
    isFavourite: Boolean,
    managedFocus: FocusRequester?,
    load: () -> Unit,
    onFocusNow: (EpgProgramme?) -> Unit,
    onToggleFavourite: () -> Unit,
    onExitToCategories: () -> Unit,
    isTv: Boolean,
    onPlay: () -> Unit,
) {
    // Keyed on streamId, load runs when the row enters composition or is given another stream, not
    // on every recomposition. A null programmes list means the guide has not arrived yet.
    LaunchedEffect(stream.streamId) { load() }
    val windowEnd = windowStart + WINDOW_SECONDS
    // A programme is current when start ≤ nowSec < stop. The bound is half-open, so a show ending
    // at 21:00 is no longer current at 21:00:00.
    val now = programmes?.firstOrNull { nowSec < it.stopSec && it.startSec <= nowSec }
    // Hold-OK timing is handled inline on the channel cell; short tap = play,
    // long held = favourite toggle.
    val scope = rememberCoroutineScope()
    // holdJob is non-null only while an OK press is being timed. This lets repeated KeyDown events
    // from a held key pass without starting a second timer.
    var holdJob by remember { mutableStateOf<Job?>(null) }
    // longFired records whether the timer completed, so the matching KeyUp skips playing.
    var longFired by remember { mutableStateOf(false) }
    var flash by remember { mutableStateOf<String?>(null) }
    // Each new message is cleared after 1.2 s. Because the effect is keyed on flash, a different
    // message restarts the countdown.
    LaunchedEffect(flash) { if (flash != null) { delay(1_200); flash = null } }
    // A pending hold timer is cancelled when the row leaves composition, such as when the lazy
    // list scrolls it away.
    DisposableEffect(Unit) { onDispose { holdJob?.cancel() } }

    Row(
        modifier = Modifier.fillMaxWidth().height(ROW_HEIGHT.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Channel cell
        run {
            // The focus requester is attached only when managedFocus is non-null, which is the row
            // chosen to receive entry focus.
            val cardModifier = Modifier.width(CHANNEL_COL.dp).fillMaxHeight().let {
                    m -> managedFocus?.let { m.focusRequester(it) } ?: m
                }
            // onClick and onLongClick serve non-TV input. On TV, returning true from the preview
            // handler below stops OK events before the card's own handling sees them.
            FocusCard(
                onClick = onPlay,
                modifier = cardModifier
                    .onPreviewKeyEvent { ev ->
                        val okKey = ev.key == Key.DirectionCenter || ev.key == Key.Enter || ev.key == Key.NumPadEnter
                        // Only ◀ and, on TV, the OK keys are consumed; every other key returns
                        // false, so normal focus movement still works.
                        when {
                            // ◀ from the guide: back to the categories rail.
                            ev.type == KeyEventType.KeyDown && ev.key == Key.DirectionLeft -> { onExitToCategories(); true }
                            // OK press — start hold timer.
                            isTv && okKey && ev.type == KeyEventType.KeyDown -> {
                                // Only the first KeyDown starts the timer; repeated KeyDowns while
                                // the key is held are consumed and ignored.
                                if (holdJob == null) {
                                    longFired = false
                                    holdJob = scope.launch {
                                        delay(HOLD_MS)
                                        longFired = true
                                        // The favourite flag is read before toggling, so the
                                        // message describes the change: a channel that was a
                                        // favourite gets "Removed from favourites".
                                        val nowFav = isFavourite
                                        onToggleFavourite()
                                        flash = if (nowFav) "Removed from favourites" else "★ Added to favourites"
                                    }
                                }
                                true
                            }
                            // OK released — short tap plays.
                            isTv && okKey && ev.type == KeyEventType.KeyUp -> {
                                // Releasing OK cancels any pending timer. A release within 500 ms
                                // plays, and a release after the timer fired does nothing more.
                                holdJob?.cancel(); holdJob = null
                                if (!longFired) { onPlay() }
                                true
                            }
                            else -> false
                        }
                    },
                shape = RoundedCornerShape(8.dp),
                1f,
                onLongClick = onToggleFavourite,
            ) { selected ->
                if (selected) {
                    // Only the selected card reports to the header. Keying on now updates the
                    // header when the clock or a load changes the current programme, and null is
                    // sent when nothing is airing.
                    LaunchedEffect(now) { onFocusNow(now) }
                }
                Box(modifier = Modifier.fillMaxSize()) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (selected) surface2 else surface)
                            .padding(horizontal = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stream.num.toString(), modifier = Modifier.width(30.dp),
                            color = textFaint, fontSize = 12.sp,
                        )
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(surface2),
                            contentAlignment = Alignment.Center,
                        ) {
                            val logo = stream.streamIcon
                            // Without a logo, the first two letters of the name are shown in upper
                            // case, so "news one" becomes "NE".
                            if (!logo.isNullOrBlank()) {
                                AsyncImage(
                                    model = logo, contentDescription = stream.name,
                                    modifier = Modifier.fillMaxSize().padding(3.dp),
                                )
                            } else {
                                Text(stream.name.take(2).uppercase(), color = textFaint, fontSize = 11.sp)
                            }
                        }
                        Spacer(Modifier.width(8.dp))
                        Text(
                            stream.name,
                            modifier = Modifier.weight(1f),
                            color = if (selected) signal else textPrimary,
                            fontSize = 13.sp, fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis, maxLines = 2,
                        )
                        if (isFavourite) {
                            Spacer(Modifier.width(4.dp))
                            Text("★", color = signal, fontSize = 13.sp)
                        }
                    }
                    // Short-lived favourite toast over the channel cell
                    val message = flash
                    // The message is copied to a local value so it can be used as a non-null
                    // String below.
                    if (message != null) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(bg.copy(alpha = 0.9f))
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                            ) {
                                Text(
                                    message,
                                    color = if (message.startsWith("★")) signal else danger,
                                    fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }
        }

        // Timeline cell
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .horizontalScroll(hScroll),
        ) {
            // Each row's content is the full 1,920 dp window wide, matching the header labels so
            // the shared scroll stays aligned.
            Box(modifier = Modifier.width(totalGuideWidth()).fillMaxHeight().padding(vertical = 2.dp)) {
                Row(
                    modifier = Modifier.fillMaxHeight(),
                    verticalAlignment = Alignment.Top,
                ) {
                    when {
                        // A null list shows Loading…, while a loaded list with nothing in the
                        // window shows No guide information.
                        programmes == null -> InfoBlock("Loading…", width = 360.dp, highlighted = false)
                        else -> {
                            // Programmes are kept when they overlap the window (stop > windowStart
                            // and start < windowEnd). With a 10:30–18:30 window, a 10:00–11:00
                            // show is kept, and one ending at 10:30 is dropped.
                            val visible = programmes.filter { it.stopSec > windowStart && it.startSec < windowEnd }
                            if (visible.isEmpty()) {
                                InfoBlock("No guide information", width = 360.dp, highlighted = false)
                            } else {
                                // Only the first block gets a leading spacer; each later block is
                                // placed straight after the previous one, so its position follows
                                // from the widths before it.
                                visible.forEachIndexed { idx, p ->
                                    if (idx == 0 && p.startSec > windowStart) {
                                        // Offset the first programme into the row
                                        val offsetMins = mins(p.startSec - windowStart)
                                        // If the first programme starts at 11:15 in a 10:30
                                        // window, the gap is 2,700 s = 45 min, giving a 180 dp
                                        // spacer.
                                        Spacer(Modifier.width(offsetMins))
                                    }
                                    val pStart = p.startSec.coerceAtLeast(windowStart)
                                    val pStop = p.stopSec.coerceAtMost(windowEnd)
                                    // Widths use the part inside the window: a 10:00–11:00 show in
                                    // a 10:30 window spans 30 min, which is 120 dp.
                                    val widthDp = mins(pStop - pStart)
                                    // The highlight uses the same half-open test as now, so it
                                    // marks the programme airing at the current clock minute.
                                    InfoBlock(
                                        text = p.title,
                                        width = widthDp,
                                        highlighted = nowSec in p.startSec until p.stopSec,
                                    )
                                }
                            }
                        }
                    }
                }
                // "Now" red line — overlaid on top of the row
                if (nowSec in windowStart until windowEnd) {
                    // The line is drawn after the Row inside the Box, so it sits on top. At 11:02
                    // in a 10:30 window it is offset 32 min × 4 dp = 128 dp.
                    Box(
                        modifier = Modifier
                            .offset(x = mins(nowSec - windowStart))
                            .width(2.dp)
                            .fillMaxHeight()
                            .background(Color(0xFFFF5A5A)),
                    )
                }
            }
        }
    }
}

/**
 * Draws one rounded programme or status block. Its width is at least 56 dp, so a 5-minute show (20
 * dp) still shows text, though it pushes later blocks right. The 3 dp end padding leaves a gap
 * inside the block's own width.
 */
@Composable
private fun InfoBlock(text: String, width: Dp, highlighted: Boolean) {
    Box(
        modifier = Modifier
            .width(width.coerceAtLeast(56.dp))
            .fillMaxHeight()
            .padding(end = 3.dp),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(6.dp))
                .background(if (highlighted) surface2 else surface)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The highlighted block, the one airing now, gets brighter semibold text, and its
            // title is cut to two lines with an ellipsis.
            Text(
                text,
                color = if (highlighted) textPrimary else textMuted,
                fontSize = 12.sp,
                fontWeight = if (highlighted) FontWeight.SemiBold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
    }
}
