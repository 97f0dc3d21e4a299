/*
 * Restores the normal window layout when a Compose effect ends: content fits the system windows
 * again and the system bars are shown.
 */
package com.syveria.ui.player

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class WindowDisposable(private val window: Window?, private val controller: WindowInsetsControllerCompat?): DisposableEffectResult {

    override fun dispose(): Unit {
        val win = window
        val insets = controller
        // Nothing is restored unless both the window and the insets controller are present.
        if (win != null) {
            if (insets != null) {
                WindowCompat.setDecorFitsSystemWindows(win, true)
                insets.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
}
