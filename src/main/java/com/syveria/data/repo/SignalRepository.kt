package com.syveria.data.repo

import android.util.Base64
import com.syveria.data.model.Category
import com.syveria.data.model.LiveStream
import com.syveria.data.model.ResolveRequest
import com.syveria.data.model.SeriesInfoResponse
import com.syveria.data.model.SeriesStream
import com.syveria.data.model.ShortEpgResponse
import com.syveria.data.model.UserInfo
import com.syveria.data.model.VodInfoResponse
import com.syveria.data.model.VodStream
import com.syveria.data.prefs.Session
import com.syveria.data.prefs.SessionStore
import com.syveria.data.prefs.WatchStore
import com.syveria.data.remote.Network
import com.syveria.data.remote.ResolveApi
import com.syveria.data.remote.XtreamApi
import com.syveria.di.Downloads
import java.io.IOException
import java.net.URLEncoder

/**
 * The app's data layer:
 *   1. Resolve the access code -> primary DNS (+ fallback DNS list)
 *   2. GET  {dns}/player_api.php?username=&password=        -> auth check
 *   3. GET  {dns}/player_api.php?...&action=get_live_categories
 *   4. GET  {dns}/player_api.php?...&action=get_live_streams[&category_id=x]
 *   5. Stream URL: {dns}/live/{user}/{pass}/{id}.ts
 *
 * DNS is never exposed to the UI layer beyond being internal state here.
 * If the primary DNS doesn't respond, we automatically probe the fallback list
 * and switch to whichever one answers.
 */
class SignalRepository(
    private val panelBaseUrl: String,
    private val appApiKey: String,
    private val store: SessionStore,
    /** Local watch history. */
    val watch: WatchStore,
) {
    /** Offline movie store, assigned after construction. */
    lateinit var downloads: Downloads
    private val resolveApi: ResolveApi = Network.resolveApi(panelBaseUrl)
    private val xtreamApi: XtreamApi = Network.xtreamApi(panelBaseUrl)

    /**
     * This is volatile so a session swapped by a refresh on one coroutine is seen by requests
     * running on other threads.
     */
    @Volatile var session: Session? = null
        private set

    val isLoggedIn: Boolean get() = session != null

    /** Loads a persisted session (if any) at app start. */
    suspend fun restore(): Session? {
        val s = store.load()
        // A stored session without a DNS is ignored.
        if (s != null && s.dns.isNotBlank()) session = s
        return session
    }

    // -------------------------------------------------------------- Login

    sealed class LoginResult {
        object Success : LoginResult()
        data class Error(val message: String) : LoginResult()
    }

    /**
     * Resolves the access code to panel info via the backend, then verifies
     * the credentials against the resolved panel and persists the session.
     */
    suspend fun login(code: String, username: String, password: String): LoginResult {
        // 1. Resolve access code -> panel info.
        val resolved = try {
            // The code and username are trimmed before sending; the password goes as entered.
            resolveApi.resolve(appApiKey, ResolveRequest(code.trim(), username.trim()))
        } catch (_: IOException) {
            // The IOException catch must stay before the general one, or network failures would
            // get the service-error message.
            return LoginResult.Error("Couldn't reach the service. Check your internet and try again.")
        } catch (_: Exception) {
            return LoginResult.Error("Service error. Please try again later.")
        }

        // A non-"ok" status or a missing DNS means the resolve was refused.
        val dns = resolved.dns
        // Any status other than exactly "ok" is a refusal, even if a DNS came back.
        if (resolved.status != "ok" || dns.isNullOrBlank()) {
            // A message from the backend takes priority over the built-in text for the status.
            return LoginResult.Error(resolved.message ?: friendlyStatus(resolved.status))
        }

        // The primary and fallback hosts are normalised the same way, so the URLs built later
        // never contain a double slash.
        val primary = normalizeDns(dns)
        val fallbacks = resolved.fallback.map { normalizeDns(it) }
        val newSession = Session(
            code = code.trim(),
            username = username.trim(),
            password = password,
            dns = primary,
            fallbacks = fallbacks,
        )

        // 2. Verify credentials against the panel. A network failure here
        // gets a user-facing message instead of the raw error.
        val auth = try {
            xtreamApi.auth(playerApi(primary, newSession.username, password))
        } catch (_: Exception) {
            return LoginResult.Error("Server found, but we couldn't connect to it. Try again shortly.")
        }
        // The panel must report auth exactly 1; a missing userInfo counts as a failed login.
        if (auth.userInfo?.auth != 1) {
            return LoginResult.Error("Wrong username or password for this service.")
        }

        // The session is replaced only after the panel accepts the credentials, so a failed login
        // leaves any earlier session in place.
        session = newSession
        store.save(newSession)
        return LoginResult.Success
    }

    /**
     * Only the in-memory session is dropped. The stored copy survives, so restore() brings it back
     * on the next start.
     */
    fun logout() { session = null }

    /** Wipes the in-memory session and its stored copy. */
    suspend fun clearSession() {
        session = null
        store.clear()
    }

    // ---------------------------------------------------------- DNS failover

    /**
     * Re-resolves the live primary DNS from the backend and returns true if a
     * working host was found. Tries the fresh primary and its fallbacks first,
     * then the stored fallbacks, so a temporarily-dead server can be replaced
     * without the user needing to re-enter their access code.
     */
    suspend fun refreshDns(): Boolean {
        val current = session ?: return false
        try {
            val r = resolveApi.resolve(appApiKey, ResolveRequest(current.code, current.username))
            val dns = r.dns
            if (r.status == "ok" && !dns.isNullOrBlank()) {
                val primary = normalizeDns(dns)
                val fallbacks = r.fallback.map { normalizeDns(it) }
                if (probe(primary, current.username, current.password)) {
                    adopt(current, primary, fallbacks)
                    return true
                }
                for (d in fallbacks) {
                    if (probe(d, current.username, current.password)) {
                        // The fresh fallback list is kept as it is, including the host now used as
                        // primary.
                        adopt(current, d, fallbacks)
                        return true
                    }
                }
            }
        } catch (_: Exception) { /* resolve unreachable — try stored hosts */ }

        // Reached when the resolve threw, was refused, or none of its hosts answered. Hosts
        // already probed above may be probed again here.
        for (d in current.fallbacks) {
            if (probe(d, current.username, current.password)) {
                adopt(current, d, current.fallbacks)
                return true
            }
        }
        return false
    }

    /** True if the Xtream panel at [dns] authenticates these credentials. */
    private suspend fun probe(dns: String, user: String, pass: String): Boolean = try {
        xtreamApi.auth(playerApi(dns, user, pass)).userInfo?.auth == 1
    } catch (_: Exception) { false }

    /** Switches the live session onto [dns] and persists it. */
    private suspend fun adopt(current: Session, dns: String, fallbacks: List<String>) {
        // The copy keeps the code and credentials; only the host and fallback list change.
        session = current.copy(dns = dns, fallbacks = fallbacks)
        store.updateDns(dns, fallbacks)
    }

    /**
     * Runs [block] against the current DNS, and on a connection failure tries
     * to re-resolve a working host (see [refreshDns]) and retries once. Keeps
     * the DNS hidden from the UI for the whole operation.
     */
    private suspend fun <T> withXtream(block: suspend (dns: String) -> T): T {
        val current = session ?: error("Not logged in")
        // Only an IOException triggers re-resolving, and the block runs at most twice. Any other
        // exception, or a second failure on the new host, goes straight to the caller.
        return try {
            block(current.dns)
        } catch (e: IOException) {
            // Server unreachable — re-resolve and retry on the new host.
            if (refreshDns()) block(session!!.dns) else throw e
        }
    }

    // ----------------------------------------------------------- Xtream API

    // Simple in-memory caches so navigation back/forth is instant.
    private var liveCatsCache: List<Category>? = null
    private var vodCatsCache: List<Category>? = null
    private var seriesCatsCache: List<Category>? = null
    private val liveCache = HashMap<String, List<LiveStream>>()
    private val vodCache = HashMap<String, List<VodStream>>()
    private val seriesCache = HashMap<String, List<SeriesStream>>()
    /**
     * A null category means the unfiltered list. A blank id sends the same request but is cached
     * under its own key.
     */
    private fun catKey(id: String?) = id ?: "__all__"

    fun clearContentCache() {
        liveCache.clear(); vodCache.clear(); seriesCache.clear()
        liveCatsCache = null; vodCatsCache = null; seriesCatsCache = null
    }

    /** Warms all content lists in the background so tab navigation is instant. */
    suspend fun warmCaches() {
        // Failures are swallowed, so one dead list doesn't stop the others. Only the unfiltered
        // lists are warmed; categories are not.
        runCatching { liveStreams(null) }
        runCatching { vodStreams(null) }
        runCatching { seriesList(null) }
    }

    /**
     * Only a successful result is cached. A failure throws past the elvis and is fetched again
     * next time. An empty list is cached like any other.
     */
    suspend fun liveCategories(): List<Category> = liveCatsCache ?: withXtream {
        xtreamApi.liveCategories(action(it, "get_live_categories"))
    }.also { liveCatsCache = it }

    suspend fun liveStreams(categoryId: String?): List<LiveStream> = liveCache[catKey(categoryId)] ?: withXtream {
        xtreamApi.liveStreams(action(it, "get_live_streams", categoryId))
    }.also { liveCache[catKey(categoryId)] = it }

    suspend fun vodCategories(): List<Category> = vodCatsCache ?: withXtream {
        xtreamApi.vodCategories(action(it, "get_vod_categories"))
    }.also { vodCatsCache = it }

    suspend fun vodStreams(categoryId: String?): List<VodStream> = vodCache[catKey(categoryId)] ?: withXtream {
        xtreamApi.vodStreams(action(it, "get_vod_streams", categoryId))
    }.also { vodCache[catKey(categoryId)] = it }

    /**
     * Detail responses are not cached and always hit the panel.
     */
    suspend fun vodInfo(vodId: Int): VodInfoResponse = withXtream {
        xtreamApi.vodInfo(action(it, "get_vod_info") + "&vod_id=$vodId")
    }

    suspend fun seriesCategories(): List<Category> = seriesCatsCache ?: withXtream {
        xtreamApi.seriesCategories(action(it, "get_series_categories"))
    }.also { seriesCatsCache = it }

    suspend fun seriesList(categoryId: String?): List<SeriesStream> = seriesCache[catKey(categoryId)] ?: withXtream {
        xtreamApi.seriesList(action(it, "get_series", categoryId))
    }.also { seriesCache[catKey(categoryId)] = it }

    suspend fun seriesInfo(seriesId: Int): SeriesInfoResponse = withXtream {
        xtreamApi.seriesInfo(action(it, "get_series_info") + "&series_id=$seriesId")
    }

    suspend fun shortEpg(streamId: Int, limit: Int = 2): ShortEpgResponse = withXtream {
        xtreamApi.shortEpg(action(it, "get_short_epg") + "&stream_id=$streamId&limit=$limit")
    }

    /**
     * Lightweight account info. Never throws —
     * returns null if the panel is unreachable so the UI can degrade gracefully.
     */
    suspend fun accountInfo(): UserInfo? = try {
        // A missing session returns null from the whole function, before any request is made.
        val s = session ?: return null
        withXtream { d -> xtreamApi.auth(playerApi(d, s.username, s.password)).userInfo }
    } catch (_: Exception) { null }

    // ---------------------------------------------------------- Playback URL

    fun liveUrl(streamId: Int): String {
        // This throws if nobody is logged in. Example: dns "{dns}", user "u", pass "p", id 42
        // gives "{dns}/live/u/p/42.ts".
        val s = session!!
        return "${s.dns}/live/${s.username}/${s.password}/$streamId.ts"
    }

    fun vodUrl(streamId: Int, ext: String?): String {
        val s = session!!
        // A null extension defaults to mp4, for example "{dns}/movie/u/p/7.mp4".
        return "${s.dns}/movie/${s.username}/${s.password}/$streamId.${ext ?: "mp4"}"
    }

    fun seriesEpisodeUrl(episodeId: String, ext: String?): String {
        val s = session!!
        return "${s.dns}/series/${s.username}/${s.password}/$episodeId.${ext ?: "mp4"}"
    }

    // --------------------------------------------------------------- Helpers

    private fun playerApi(dns: String, user: String, pass: String): String =
        "$dns/player_api.php?username=${URLEncoder.encode(user, "UTF-8")}&password=${URLEncoder.encode(pass, "UTF-8")}"

    private fun action(dns: String, action: String, categoryId: String? = null): String {
        val s = session!!
        var url = "$dns/player_api.php?username=${URLEncoder.encode(s.username, "UTF-8")}&password=${URLEncoder.encode(s.password, "UTF-8")}&action=$action"
        // A null or blank category leaves out category_id, which returns every stream.
        if (!categoryId.isNullOrBlank()) url += "&category_id=$categoryId"
        return url
    }

    private fun normalizeDns(raw: String): String {
        var d = raw.trim()
        // All trailing slashes are removed; for example "host//" becomes "host". Inner slashes
        // stay as they are.
        while (d.endsWith("/")) d = d.dropLast(1)
        return d
    }

    private fun friendlyStatus(status: String): String = when (status) {
        "not_found" -> "That access code wasn't recognised. Check it and try again."
        "user_disabled" -> "Your account has been disabled. Contact your provider."
        "user_expired" -> "Your subscription has expired. Contact your provider."
        "reseller_disabled" -> "This service is temporarily unavailable. Contact your provider."
        "not_configured" -> "This service isn't set up yet. Contact your provider."
        else -> "Couldn't sign in. Contact your provider."
    }

    companion object {
        /** base64 -> readable text; falls back to the raw value if it isn't base64. */
        fun decodeEpg(s: String): String {
            return try {
                // Input that isn't valid base64 makes decode throw, and the raw string is returned
                // untrimmed.
                String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8).trim()
            } catch (_: Exception) {
                s
            }
        }
    }
}
