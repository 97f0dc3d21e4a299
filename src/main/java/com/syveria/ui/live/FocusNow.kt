/*
 * Hands the current programme, which may be null, unchanged to a focus callback.
 */
package com.syveria.ui.live

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.focusNow(onFocusNow: (EpgProgramme?) -> Unit, nowProg: EpgProgramme?) {
    onFocusNow(nowProg)
}
