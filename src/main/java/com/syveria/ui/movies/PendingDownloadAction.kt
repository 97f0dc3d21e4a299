/*
 * Stores this movie in the shared pending-download state when invoked, replacing any movie already
 * held there.
 */
package com.syveria.ui.movies

import androidx.compose.runtime.MutableState
import com.syveria.data.model.VodStream

internal class PendingDownloadAction(

    private val movie: VodStream,

    private val pendingDownload: MutableState<VodStream?>,
) : () -> Unit {
    override fun invoke() { pendingDownload.value = movie }

}
