/*
 * Removes the given observer from the owner's lifecycle when a Compose disposable effect leaves,
 * undoing its earlier registration.
 */
package com.syveria.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleDisposable(private val lifecycleOwner: LifecycleOwner, private val observer: LifecycleEventObserver): DisposableEffectResult {

    override fun dispose(): Unit {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
