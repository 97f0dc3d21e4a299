package com.syveria.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/** True when the app is running on a TV device: the UI mode is TV,
 *  or the device reports the leanback or Fire TV feature.
 */
fun isTvDevice(context: Context): Boolean {
    val uiModeMgr = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    // A missing UiModeManager makes this comparison false, so detection falls through to the
    // feature checks.
    if (uiModeMgr?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
    return context.packageManager.run {
        hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            hasSystemFeature("amazon.hardware.fire_tv")
    }
}
