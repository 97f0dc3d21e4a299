/*
 * Checks a remote version.json for a newer build and, when one exists, downloads its APK and opens
 * the system installer. check runs on the IO dispatcher and returns a VersionInfo only when its
 * versionCode is above the built-in one and its apkUrl is not blank. The caller then passes that
 * URL to downloadAndInstall. That method enqueues a DownloadManager job and registers a receiver
 * that hands the file to install once that job finishes. install checks the archive's package name
 * before it launches an ACTION_VIEW intent through the FileProvider authority.
 */
package com.syveria.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.syveria.BuildConfig
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Self-update: checks version.json on the update server and installs the APK itself.
 * Downloads go through DownloadManager and install via a FileProvider intent.
 */
object UpdateManager {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * check compares the server's versionCode against this value, so a server value of 19 gives an
     * update and 18 or lower gives null.
     */
    fun getCurrentVersionCode(): Int = 18
    fun getCurrentVersionName(): String = "2.0.3"

    suspend fun check(): VersionInfo? = withContext(Dispatchers.IO) {
        // trimEnd stops a base URL that ends in a slash from producing a double slash before
        // version.json.
        val url = "${BuildConfig.UPDATE_BASE_URL.trimEnd('/')}/version.json"
        try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5000; readTimeout = 5000
            }
            // disconnect runs in finally, so the connection is released even when reading throws.
            val text = try { conn.inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
            val info = json.decodeFromString<VersionInfo>(text)
            if (info.versionCode > getCurrentVersionCode() && info.apkUrl.isNotBlank()) info else null
        } catch (_: Exception) { null } // offline / no version.json → no update
    }

    fun downloadAndInstall(context: Context, apkUrl: String) {
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The file name is fixed, so any earlier download is deleted first and does not stay at
        // the destination.
        val apk = File(context.getExternalFilesDir(null), "sgnl-update.apk")
        if (apk.exists()) apk.delete()
        val id = dm.enqueue(
            DownloadManager.Request(Uri.parse(apkUrl))
                .setTitle("SGNL update")
                .setDestinationUri(Uri.fromFile(apk))
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        )
        ContextCompat.registerReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, intent: Intent) {
                    // This broadcast arrives for every finished download, so the id check limits
                    // the install to this job.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == id) {
                        // The receiver runs once, and the try ignores the case where it was
                        // already unregistered.
                        try { ctx.unregisterReceiver(this) } catch (_: Exception) {}
                        install(ctx, apk)
                    }
                }
            },
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED,
        )
    }

    private fun isUpdateFor(context: Context, apk: File): Boolean {
        // A null result, such as for a file that cannot be parsed, means nothing is installed.
        val info = context.packageManager.getPackageArchiveInfo(apk.path, 0) ?: return false
        return info.packageName == context.packageName
    }

    private fun install(context: Context, apk: File) {
        try {
            // Only hand over an APK for this same package; the platform installer then
            // requires it to be signed with the same key as the installed app.
            if (!isUpdateFor(context, apk)) return
            val uri = FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI, and NEW_TASK is needed
                // because the context may not be an Activity.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        } catch (_: Exception) {}
    }
}
