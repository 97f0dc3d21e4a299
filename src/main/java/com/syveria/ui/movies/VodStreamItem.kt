package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

import com.syveria.data.model.VodStream
import com.syveria.ui.components.PosterCard

import kotlin.jvm.internal.Lambda

/**
 * Grid item that renders one movie stream; a download action is offered only
 * when [allowDownload] is set.
 */
internal class VodStreamItem(
    private val items: List<VodStream>,
    private val allowDownload: Boolean,
    private val gridFocus: FocusRequester,
    private val cols: Int,
    private val vm: MoviesViewModel,
    private val onPlay: (VodStream) -> Unit,
    private val pendingDownloadState: MutableState<Boolean>,
    private val categoryFocus: FocusRequester,
    private val focusInGridState: MutableState<Boolean>
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C498@21519L26:LazyGridDsl.kt#7791vq")
        val item = itemScope
        val index2 = index
        var dirty = changed
        // Bits 6 of dirty track the item scope and bits 48 the index; they are worked out here
        // only when the caller left them unset.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(item)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index2)) 32 else 16)
        }
        if ((dirty and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1229287273, dirty, -1, "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:498)")
            }
            val stream = items.get(index2)
            composer.startReplaceGroup(-1329414402)
            val name = stream.name
            val streamIcon = stream.streamIcon
            composer.startReplaceGroup(649858956)
            val left: (() -> Unit)?
            if (allowDownload) {
                composer.startReplaceGroup(649859565)
                // Rebuilt when the stream changes, so a confirmed download always refers to the
                // stream now shown.
                val streamChanged = composer.changed(stream)
                var obj = composer.rememberedValue()
                if (streamChanged || obj === Composer.Empty) {
                    obj = ConfirmDownloadAction(stream, pendingDownloadState)
                    composer.updateRememberedValue(obj)
                }
                composer.endReplaceGroup()
                left = obj as () -> Unit
            } else {
                left = null
            }
            composer.endReplaceGroup()
            // Only the first stream takes gridFocus, so requesting grid focus always lands on
            // index 0.
            val req = if (index2 == 0) gridFocus else null
            composer.startReplaceGroup(649868357)
            val left2: (() -> Unit)?
            if (index2 % cols == 0) {
                composer.startReplaceGroup(649869090)
                // The focus action is re-created when the item scope changed
                val scopeChanged = (((dirty and 14) xor 6) > 4 && composer.changed(item)) || (dirty and 6) == 4
                var obj = composer.rememberedValue()
                if (scopeChanged || obj === Composer.Empty) {
                    obj = RequestCategoryFocusForStream(item, categoryFocus)
                    composer.updateRememberedValue(obj)
                }
                composer.endReplaceGroup()
                left2 = obj as () -> Unit
            } else {
                left2 = null
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(649856684)
            // Rebuilt when vm, the stream or onPlay changes, so a click always plays the stream
            // now shown.
            val playChanged = composer.changedInstance(vm) or composer.changed(stream) or composer.changed(onPlay)
            var playAction = composer.rememberedValue()
            if (playChanged || playAction === Composer.Empty) {
                playAction = PlayStreamAction(vm, stream, onPlay)
                composer.updateRememberedValue(playAction)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(649862120)
            var focusAction = composer.rememberedValue()
            // Created on first composition only and reused by every later composition of this
            // slot.
            if (focusAction === Composer.Empty) {
                focusAction = MarkVodFocusInGrid(focusInGridState)
                composer.updateRememberedValue(focusAction)
            }
            composer.endReplaceGroup()
            // The download action, or null, takes the slot where the continue-watching card passes
            // its remove action.
            PosterCard(name, streamIcon, playAction as () -> Unit, focusAction as () -> Unit, left, false, req, left2, true, 0, composer, 100666368, 544)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
