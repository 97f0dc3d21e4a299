/*
 * Wraps content in a card that reacts to focus, and provides full-screen loading and message
 * placeholders. FocusCard keeps its own focused flag, set from focus events. That flag drives the
 * animated scale, the border and the value passed to content. Gaining focus also launches a
 * request to scroll the card into view. LoadingBox and MessageBox fill the available space and
 * centre a spinner or muted text.
 */
package com.syveria.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.textMuted
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun FocusCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(10.dp),
    focusedScale: Float = 1.06f,
    onLongClick: (() -> Unit)? = null,
    showBorder: Boolean = true,
    content: @Composable (focused: Boolean) -> Unit,
) {
    // The requester and scope are remembered so the same instances survive recomposition;
    // bringIntoView suspends, so it needs a coroutine scope.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    var focused by remember { mutableStateOf(false) }
    // Animates between 1f and focusedScale, so the default 1.06f grows a focused card by 6%.
    val scale by animateFloatAsState(targetValue = if (focused) focusedScale else 1f, label = "scale")
    // Together with indication = null this suppresses the press indication, leaving scale and
    // border as the only visual feedback.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .bringIntoViewRequester(bringIntoViewRequester)
            .onFocusChanged {
                // combinedClickable sits later in the chain, so this observes the focus of that
                // clickable node; scale comes before border, so the border grows with the card.
                focused = it.isFocused
                if (it.isFocused) {
                    // Failures while scrolling into view are ignored
                    scope.launch { runCatching { bringIntoViewRequester.bringIntoView() } }
                }
            }
            .scale(scale)
            .border(width = if (focused && showBorder) 2.dp else 0.dp, color = if (focused && showBorder) signal else Color.Transparent, shape = shape)
            .combinedClickable(interactionSource = interaction, indication = null, onLongClick = onLongClick, onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) { content(focused) }
}

/**
 * Takes all the space the caller allows and centres a progress spinner in the signal colour.
 */
@Composable
fun LoadingBox(modifier: Modifier = Modifier) =
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = signal)
    }

/**
 * Insets the text 32.dp from every edge so long messages wrap away from the borders.
 */
@Composable
fun MessageBox(text: String, modifier: Modifier = Modifier) =
    Box(modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = textMuted, textAlign = TextAlign.Center)
    }
