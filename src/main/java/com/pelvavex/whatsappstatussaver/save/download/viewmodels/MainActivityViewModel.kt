/*
 * The one Koin instance lets the screen and its grids observe the same switches. No code here
 * changes the three switches from true.
 */
package com.pelvavex.whatsappstatussaver.save.download.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.facebook.ads.NativeAd

/**
 * State that the main screen shares with its status grids: the ad switches, the loaded native ad
 * that back looks at, and the grids' column count.
 */
class MainActivityViewModel : ViewModel() {
    val showDrawerAd: LiveData<Boolean> = MutableLiveData(true)
    val showBannerAd: LiveData<Boolean> = MutableLiveData(true)
    val previewEnabled: LiveData<Boolean> = MutableLiveData(true)
    val gridSpanCount = MutableLiveData<Int>()
    var nativeAd: NativeAd? = null

    /** Three, as the grids start, until set; each set reaches every grid through gridSpanCount. */
    var columnCount: Int? = 3
        set(value) {
            field = value
            // gridSpanCount starts empty while columnCount starts at three, so observers hear
            // nothing before the first set.
            gridSpanCount.value = value
        }
}
