package com.syveria

import android.app.Application
import com.syveria.di.AppContainer

/** Holds the one [AppContainer] for the process. */
class SignalApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}
