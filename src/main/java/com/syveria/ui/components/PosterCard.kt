/*
 * Renders a poster tile for a focus-driven grid: artwork at a 0.68 width-to-height ratio with the
 * title beneath it. Focus and key handling go on a modifier passed into FocusCard, whose content
 * lambda receives the focused flag that drives the border, the title color and the onFocused
 * callback. When there is no image URL it shows initials instead, and it can show a tap badge that
 * reuses onLongClick.
 */
package com.syveria.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.syveria.ui.theme.Signal
import com.syveria.ui.theme.Surface2
import com.syveria.ui.theme.TextFaint
import com.syveria.ui.theme.TextMuted
import com.syveria.ui.theme.TextPrimary

@Composable
fun PosterCard(
    title: String, imageUrl: String?, onClick: () -> Unit,
    onFocused: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    showRemoveBadge: Boolean = false,
    requester: FocusRequester? = null,
    onExitLeft: (() -> Unit)? = null,
    fillWidth: Boolean = false,
    width: Int = 130
) {
    // Each modifier is added only when its requester or callback is given, so a card without them
    // keeps default focus and key behavior. A left-arrow KeyDown is consumed by returning true and
    // handed to onExitLeft, so focus does not move left on its own; other keys pass through.
    val m = Modifier
        .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
        .then(if (onExitLeft != null) Modifier.onPreviewKeyEvent { e ->
            if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft) { onExitLeft(); true } else false
        } else Modifier)
    FocusCard(onClick, m, RoundedCornerShape(10.dp), 1.04f, onLongClick, false) { focused ->
        if (focused && onFocused != null) {
            // Keyed on Unit, the effect runs once each time the focused branch enters composition,
            // not on every recomposition while the card stays focused.
            LaunchedEffect(Unit) { onFocused() }
        }
        // The width is in dp; the default 130 gives a 130dp column with an image about 130 / 0.68
        // ≈ 191dp tall.
        Column(modifier = if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(width.dp)) {
            Box(Modifier.fillMaxWidth().aspectRatio(0.68f).clip(RoundedCornerShape(10.dp)).background(Surface2), contentAlignment = Alignment.Center) {
                if (imageUrl.isNullOrBlank()) {
                    // Null or blank URLs both take this path; a title of "matrix" shows "MA".
                    Text(title.take(2).uppercase(), color = TextFaint, fontSize = 22.sp)
                } else {
                    AsyncImage(model = imageUrl, contentDescription = title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                // The badge calls onLongClick on a single tap, so it is shown only when that
                // callback exists.
                if (showRemoveBadge && onLongClick != null) {
                    Box(Modifier.align(Alignment.TopEnd).padding(6.dp).size(26.dp).clip(RoundedCornerShape(13.dp)).background(Color(0xCC000000))
                        .pointerInput(Unit) { detectTapGestures(onTap = { onLongClick() }) },
                        contentAlignment = Alignment.Center) { Text("✕", color = TextPrimary, fontSize = 14.sp) }
                }
                // This box is drawn after the image and badge so the border sits on top, and
                // matchParentSize keeps it from changing the box's size.
                if (focused) Box(Modifier.matchParentSize().border(2.dp, Signal, RoundedCornerShape(10.dp)))
            }
            Spacer(Modifier.height(7.dp))
            Text(title, color = if (focused) TextPrimary else TextMuted, fontSize = 12.sp, textAlign = TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 2)
        }
    }
}
