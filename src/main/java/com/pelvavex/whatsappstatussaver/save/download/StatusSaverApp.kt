/*
 * Starts Koin when the app process starts and registers how each view model is built, so screens
 * get them by injection instead of making them.
 */
package com.pelvavex.whatsappstatussaver.save.download

import android.app.Application
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.BackgroundsActivityViewModel
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.MainActivityViewModel
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.SplashActivityViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/** One MainActivityViewModel serves the main screen and all its status grids. */
val appModule = module {
    // With single, every injection gets the same instance while Koin runs.
    single { MainActivityViewModel() }
    // With factory, each injection builds a new one on the application context given to startKoin.
    factory { SplashActivityViewModel(androidContext()) }
    factory { BackgroundsActivityViewModel(androidContext()) }
}

class StatusSaverApp : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@StatusSaverApp)
            modules(appModule)
        }
    }
}
