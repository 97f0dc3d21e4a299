/*
 * Draws the two series card types: a Continue card for a watch record, with a progress bar, and a
 * poster tile for a series. Both wrap their content in FocusCard and share the private Artwork and
 * Title helpers. Those helpers fall back to initials when there is no image and dim the titles of
 * cards that are not focused.
 */
package com.syveria.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syveria.data.model.SeriesStream
import com.syveria.data.prefs.WatchRecord
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.Signal
import com.syveria.ui.theme.Surface2
import com.syveria.ui.theme.TextFaint
import com.syveria.ui.theme.TextMuted
import com.syveria.ui.theme.TextPrimary

/** An in-progress episode on the Continue shelf, with how far it was watched. */
@Composable
fun ContinueCard(
    r: WatchRecord,
    imageHeight: Dp,
    compact: Boolean,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onClick: (WatchRecord) -> Unit,
) {
    // The click hands back the whole record, not just an id.
    FocusCard(onClick = { onClick(r) }, modifier = modifier, focusedScale = 1.04f, onLongClick = onLongClick) { focused ->
        Column(Modifier.fillMaxWidth()) {
            // Height comes from imageHeight rather than an aspect ratio, so the caller sets the
            // card size on the shelf.
            Box(Modifier.fillMaxWidth().height(imageHeight).clip(RoundedCornerShape(10.dp)).background(Surface2), contentAlignment = Alignment.Center) {
                Artwork(r.poster, r.title)
                // The bar is always drawn, with r.progress as its width fraction: 0 gives an empty
                // bar and 0.6 covers three fifths.
                Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(r.progress).height(4.dp).background(Signal))
            }
            Spacer(Modifier.height(7.dp))
            Title(r.title, focused, compact)
        }
    }
}

/** A series poster in the grid. */
@Composable
fun SeriesTile(series: SeriesStream, modifier: Modifier = Modifier, onClick: (SeriesStream) -> Unit) {
    FocusCard(onClick = { onClick(series) }, modifier = modifier, focusedScale = 1.04f) { focused ->
        Column(Modifier.fillMaxWidth()) {
            Box(Modifier.fillMaxWidth().aspectRatio(0.68f).clip(RoundedCornerShape(10.dp)).background(Surface2), contentAlignment = Alignment.Center) {
                Artwork(series.cover, series.name)
            }
            Spacer(Modifier.height(7.dp))
            // Grid tiles always use the larger title size.
            Title(series.name, focused, false)
        }
    }
}

@Composable
private fun Artwork(url: String?, title: String) {
    // A null or blank URL shows the title's first two letters, upper-cased: "Lost" shows "LO".
    if (url.isNullOrBlank()) Text(title.take(2).uppercase(), color = TextFaint, fontSize = 22.sp)
    else AsyncImage(model = url, contentDescription = title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
}

/**
 * Compact cards use 11 sp titles and others 12 sp; either way titles stop at two lines with an
 * ellipsis.
 */
@Composable
private fun Title(text: String, focused: Boolean, compact: Boolean) =
    Text(text, color = if (focused) TextPrimary else TextMuted, fontSize = if (compact) 11.sp else 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
