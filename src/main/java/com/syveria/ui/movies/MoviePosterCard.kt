/*
 * Draws one poster for the movie grid: artwork or initials in a fixed-ratio box, with an optional
 * progress bar along its bottom edge. Below the box sit a title and an optional subtitle. Clicking
 * calls onPlay, and a long press goes to whichever long-press action the caller supplies.
 */
package com.syveria.ui.movies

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

/** A movie or Continue poster in the grid; a long press downloads or opens the Continue choice. */
@Composable
fun MoviePosterCard(
    title: String,
    subtitle: String?,
    logo: String?,
    initials: String,
    progress: Float?,
    modifier: Modifier = Modifier,
    onPlay: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onDownload: (() -> Unit)? = null,
) {
    // An explicit onLongClick wins over onDownload; with both null, FocusCard receives null.
    FocusCard(onClick = onPlay, modifier = modifier, focusedScale = 1.04f, onLongClick = onLongClick ?: onDownload) { focused ->
        Column(Modifier.fillMaxWidth()) {
            // aspectRatio is width over height, so a 150 dp wide card gets a box about 220.6 dp
            // tall.
            Box(
                Modifier.fillMaxWidth().aspectRatio(0.68f).clip(RoundedCornerShape(10.dp)).background(surface2),
                contentAlignment = Alignment.Center,
            ) {
                // Without a logo the box shows up to two letters of initials, upper-cased.
                if (logo.isNullOrBlank()) Text(initials.take(2).uppercase(), color = textFaint, fontSize = 22.sp)
                else AsyncImage(model = logo, contentDescription = title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                if (progress != null) {
                    // progress is a width fraction: 0.25 draws the bar across a quarter of the
                    // poster.
                    Box(Modifier.align(Alignment.BottomStart).fillMaxWidth(progress).height(4.dp).background(signal))
                }
            }
            Spacer(Modifier.height(7.dp))
            // Titles wrap to two lines before ellipsizing, and only the focused card shows them in
            // the primary text color.
            Text(title, color = if (focused) textPrimary else textMuted, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) Text(subtitle, color = textFaint, fontSize = 11.sp, maxLines = 1)
        }
    }
}
