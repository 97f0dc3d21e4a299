/*
 * Publishes UpdateManager.check()'s result into update; a null result leaves the previous value
 * untouched.
 */
package com.syveria.ui.home

import androidx.compose.runtime.MutableState
import com.syveria.update.UpdateManager
import com.syveria.update.VersionInfo

suspend fun checkForUpdate(update: MutableState<VersionInfo?>) {
    UpdateManager.check()?.let { update.value = it }
}
