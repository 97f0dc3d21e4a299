/*
 * Walks the Downloads screen through a full cycle on a Robolectric DownloadManager: a movie and an
 * episode are queued from their screens, the test reports one as finished and one as failed, the
 * finished one plays from its local file, the failed one is queued again under a new id, and
 * deleting removes the record. Status changes are set on the shadow download requests, found
 * through the download ids kept in DownloadStore.
 */
package com.syveria.ui.downloads

import android.app.DownloadManager
import android.content.Context
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import com.syveria.AppTest
import com.syveria.data.prefs.DownloadStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadsScreenTest : AppTest() {
    private val store = DownloadStore(context)
    private val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private fun longPress(text: String) {
        await(text)
        // A long press, not a tap, opens the dialog offering the download or delete.
        rule.onAllNodesWithText(text).onFirst().performTouchInput { longClick() }
        rule.waitForIdle()
    }

    /**
     * The dialog's confirm button: the last node with its word, after the dialog's title. Its
     * click action is run directly, as a tap can land while the dialog window still settles.
     */
    private fun confirm(word: String) {
        await(word)
        rule.onAllNodesWithText(word).onLast().performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    // Read only once the screen shows the change: the store's edits run on the main thread.
    private fun record(key: String) = runBlocking { store.get(key) }

    /**
     * Finds the record's request in the shadow DownloadManager by its downloadId and sets that
     * request's status, as if the system reported it.
     */
    private fun report(key: String, status: Int) = shadowOf(shadowOf(dm).getRequest(record(key)!!.downloadId)).setStatus(status)

    private fun downloadEpisode() {
        click("Series")
        click("Quiet Harbour")
        // The episode is queued from the series detail screen, then back leaves that screen.
        longPress("Arrival")
        confirm("Download")
        back()
    }

    /** Downloads reads the store when it opens, and the queueing may land just after: open it again. */
    private fun openDownloadsShowing(text: String) {
        // Up to ten tries: between them Settings is opened so Downloads is opened fresh and reads
        // the store again.
        repeat(10) {
            click("Downloads")
            if (runCatching { rule.waitUntil(2_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() } }.isSuccess) return
            click("Settings")
        }
        throw AssertionError("\"$text\" never showed in Downloads")
    }

    @Test fun queuedTitlesShowTheirStateFinishedOnesPlayFailedOnesRequeueAndDeleteRemoves() {
        // Any records left for these two keys are removed so both downloads start new.
        runBlocking { listOf("movie:501", "episode:7011").forEach { store.remove(it) } }
        launch(signedIn = true)
        dismissUpdate()
        click("Movies")
        longPress("The Long Night")
        confirm("Download")
        downloadEpisode()
        // Episodes are listed as the series name and episode title joined by a middle dot.
        openDownloadsShowing("Quiet Harbour · Arrival")
        await("The Long Night")
        await("Downloading 0%")

        report("movie:501", DownloadManager.STATUS_SUCCESSFUL)
        report("episode:7011", DownloadManager.STATUS_FAILED)
        await("Downloaded", substring = true)
        await("Failed")
        val local = record("movie:501")!!.localPath
        assertEquals("complete", record("movie:501")!!.status)
        assertEquals("failed", record("episode:7011")!!.status)

        click("The Long Night")
        // Tapping a finished download must start the player on the local path saved in its record.
        rule.waitUntil(10_000) { onPlayer { it?.currentMediaItem?.localConfiguration?.uri.toString() } == local }
        back()

        val failedId = record("episode:7011")!!.downloadId
        downloadEpisode()
        openDownloadsShowing("Downloading 0%")
        // Queueing the failed episode again must replace its download id with a new one.
        assertNotEquals(failedId, record("episode:7011")!!.downloadId)

        longPress("The Long Night")
        confirm("Delete")
        gone("The Long Night")
        assertNull(record("movie:501"))
    }
}
