package com.syveria.di

import android.content.Context
import com.syveria.BuildConfig
import com.syveria.data.prefs.DownloadStore
import com.syveria.data.prefs.SessionStore
import com.syveria.data.prefs.WatchStore
import com.syveria.data.repo.SignalRepository

/**
 * Hand-rolled dependency container (no DI framework).
 */
class AppContainer(context: Context) {

    /**
     * Stores hold the application context so that no Activity is retained.
     */
    private val appContext = context.applicationContext

    private val sessionStore = SessionStore(appContext)
    private val watchStore = WatchStore(appContext)
    private val downloadStore = DownloadStore(appContext)

    /**
     * The downloads property is still unset while the SignalRepository constructor runs, until the
     * also block assigns it.
     */
    val repository: SignalRepository = SignalRepository(
        panelBaseUrl = BuildConfig.PANEL_BASE_URL,
        appApiKey = BuildConfig.APP_API_KEY,
        store = sessionStore,
        watch = watchStore
    ).also { repo ->
        // Downloads takes the repository, so it can only be attached once the repository exists.
        repo.downloads = Downloads(appContext, downloadStore, repo)
    }
}
