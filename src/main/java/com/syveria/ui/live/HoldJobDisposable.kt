package com.syveria.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * onDispose result that cancels the pending hold job, if any.
 */
class HoldJobDisposable(
    private val holdJobDelegate: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // When no hold job is pending, disposal does nothing.
        holdJobDelegate.value?.cancel()
    }
}
