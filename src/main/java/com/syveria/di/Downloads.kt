/*
 * Queues movie and episode files with the system DownloadManager, records each one in a
 * DownloadStore under a key such as "movie:<id>" or "episode:<id>", and later reconciles those
 * records with DownloadManager's own status. enqueueMovie and enqueueEpisode build the key and
 * stream URL. enqueue then skips keys that are already complete or downloading, and otherwise
 * records a "downloading" entry with the id DownloadManager returns. refresh must run to move
 * records to "complete" or "failed". remove cancels the system download and deletes any local file
 * before dropping the record.
 */
package com.syveria.di

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.StatFs
import com.syveria.data.prefs.DownloadRecord
import com.syveria.data.prefs.DownloadStore
import com.syveria.data.repo.SignalRepository
import java.io.File

/**
 * Offline downloads. Queues provider URLs with Android's DownloadManager, tracks progress in
 * [DownloadStore], and handles removal.
 */
class Downloads(
    private val context: Context,
    private val store: DownloadStore,
    private val repo: SignalRepository,
) {
    private val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    suspend fun enqueueMovie(streamId: Int, title: String, poster: String?, ext: String?) {
        // A null or blank extension falls back to "mp4", and that value is used for both the
        // stream URL and the saved file name.
        val e = ext?.takeIf { it.isNotBlank() } ?: "mp4"
        enqueue(
            key = "movie:$streamId", kind = "movie", refId = streamId.toString(),
            title = title, subtitle = "", poster = poster, ext = e, url = repo.vodUrl(streamId, e),
        )
    }

    suspend fun enqueueEpisode(episodeId: String, title: String, subtitle: String, poster: String?, ext: String?) {
        val e = ext?.takeIf { it.isNotBlank() } ?: "mp4"
        enqueue(
            key = "episode:$episodeId", kind = "episode", refId = episodeId,
            title = title, subtitle = subtitle, poster = poster, ext = e,
            url = repo.seriesEpisodeUrl(episodeId, e),
        )
    }

    suspend fun isSavedOrDownloading(key: String): Boolean {
        val rec = store.get(key) ?: return false
        return rec.status == "complete" || rec.status == "downloading"
    }

    private suspend fun enqueue(
        key: String,
        kind: String,
        refId: String,
        title: String,
        subtitle: String,
        poster: String?,
        ext: String,
        url: String,
    ) {
        val existing = store.get(key)
        // Records in any other status, such as "failed", are not skipped, so calling this again
        // starts a fresh download for the same key.
        if (existing != null && (existing.status == "complete" || existing.status == "downloading")) return

        // Colons are replaced in the file name. For example, key "movie:42" with ext "mp4" gives
        // "movie_42.mp4" in the app's external files directory.
        val fileName = "${key.replace(':', '_')}.$ext"
        val req = DownloadManager.Request(Uri.parse(url))
            .setTitle(title)
            .setDescription("SGNL offline download")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, null, fileName)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val id = dm.enqueue(req)
        // localPath stays empty and totalBytes stays 0 until probe sees the download succeed.
        store.put(
            DownloadRecord(
                key = key, kind = kind, refId = refId, title = title, subtitle = subtitle,
                poster = poster.orEmpty(), ext = ext, localPath = "", downloadId = id,
                status = "downloading", totalBytes = 0, createdAt = System.currentTimeMillis(),
            ),
        )
    }

    /** Sync progress from DownloadManager into the store. Returns the latest list for display. */
    suspend fun refresh(): List<DownloadUi> {
        val records = store.all()
        // Only records still in progress trigger a DownloadManager query. Records already complete
        // or failed are reported from their stored values.
        return records.map { rec ->
            when (rec.status) {
                "complete" -> DownloadUi(rec, 1f, rec.totalBytes)
                "failed" -> DownloadUi(rec, 0f, 0)
                else -> probe(rec)
            }
        }
    }

    /**
     * Reads the single DownloadManager row for this record's id. It persists a status change only
     * when the download has finished, either successfully or not; in-progress rows are returned
     * without touching the store.
     */
    private suspend fun probe(rec: DownloadRecord): DownloadUi {
        val cursor: Cursor? = dm.query(DownloadManager.Query().setFilterById(rec.downloadId))
        cursor?.use {
            if (it.moveToFirst()) {
                val statusCol = it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                val soFar = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                when (statusCol) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        val uri = it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
                        val updated = rec.copy(status = "complete", localPath = uri.orEmpty(), totalBytes = total)
                        store.put(updated)
                        return DownloadUi(updated, 1f, total)
                    }
                    DownloadManager.STATUS_FAILED -> {
                        val updated = rec.copy(status = "failed")
                        store.put(updated)
                        return DownloadUi(updated, 0f, soFar)
                    }
                    else -> {
                        // For example, 25 of 100 bytes gives 0.25. A total that is 0 or negative
                        // (not yet known) gives 0.
                        val pct = if (total > 0) (soFar.toFloat() / total).coerceIn(0f, 1f) else 0f
                        return DownloadUi(rec, pct, soFar)
                    }
                }
            }
        }
        // Missing from DownloadManager — mark failed
        val updated = rec.copy(status = "failed")
        // A null cursor or an empty row is stored as failed, so refresh stops querying this
        // record.
        store.put(updated)
        return DownloadUi(updated, 0f, 0)
    }

    suspend fun remove(key: String) {
        val rec = store.get(key) ?: return
        // Each cleanup step swallows its own errors, so the record is still removed from the
        // store.
        runCatching { if (rec.downloadId >= 0) dm.remove(rec.downloadId) }
        if (rec.localPath.isNotBlank()) runCatching {
            // localPath holds the COLUMN_LOCAL_URI string, so its path component is used as the
            // file path.
            Uri.parse(rec.localPath).path?.let { File(it).delete() }
        }
        store.remove(key)
    }

    fun freeSpaceBytes(): Long = try {
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        val stat = StatFs(dir.path)
        // Free space is available blocks times block size. Any exception makes the function return
        // 0.
        stat.availableBlocksLong * stat.blockSizeLong
    } catch (e: Exception) {
        0L
    }
}
