/*
 * Keeps booleans in the app_preferences file. A missing key reads as false, so a first launch
 * finds the terms flag unset.
 */
package com.pelvavex.whatsappstatussaver.save.download.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The splash screen's stored flags and its ad switches. */
class SplashActivityViewModel(context: Context) : ViewModel() {
    private val preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    private val adsEnabled = MutableLiveData(true)

    fun getBoolean(key: String) = preferences.getBoolean(key, false)

    /**
     * apply writes to disk in the background, but the new value can be read at once.
     */
    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun nativeAdEnabled(): LiveData<Boolean> = adsEnabled

    /**
     * Both getters return one LiveData, so native and interstitial ads switch together.
     */
    fun interstitialAdEnabled(): LiveData<Boolean> = adsEnabled
}
