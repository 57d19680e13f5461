/*
 * Fetches wallpaper pages on the IO dispatcher inside viewModelScope, so a fetch is cancelled when
 * the view model is cleared. networkState is true from the start of each fetch until it ends, and
 * the screen uses it to show a loading row.
 */
package com.pelvavex.whatsappstatussaver.save.download.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvavex.whatsappstatussaver.save.download.Models.Hit
import com.pelvavex.whatsappstatussaver.save.download.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL

/**
 * Pages of wallpapers from the image API at the image_api_url setting. Every page arrives through
 * the one LiveData that fetchWallpapers returns; a page that can't be read arrives empty.
 */
class BackgroundsActivityViewModel(context: Context) : ViewModel() {
    private val apiUrl = context.getString(R.string.image_api_url)
    private val wallpapers = MutableLiveData<List<Hit>>()
    private val loading = MutableLiveData<Boolean>()

    /** Asks the screen once for an interstitial that loads itself again after each use. */
    private val interstitialRequests = MutableLiveData(true)

    fun networkState(): LiveData<Boolean> = loading

    fun interstitialRequests(): LiveData<Boolean> = interstitialRequests

    /**
     * Sets loading.value directly, so it must be called on the main thread.
     */
    fun fetchWallpapers(page: Int): LiveData<List<Hit>> {
        loading.value = true
        viewModelScope.launch {
            // withContext resumes on the main thread, so the value is set, not posted. Any
            // exception, including a malformed answer, becomes an empty page.
            wallpapers.value = withContext(Dispatchers.IO) {
                try {
                    readPage(page)
                } catch (e: Exception) {
                    e.printStackTrace()
                    emptyList<Hit>()
                }
            }
            loading.value = false
        }
        return wallpapers
    }

    private fun readPage(page: Int): List<Hit> {
        // The answer must hold a hits array whose objects have previewURL. Page 2 reads
        // "$apiUrl&page=2", so the setting must already contain a query string.
        val hits = JSONObject(URL("$apiUrl&page=$page").readText()).getJSONArray("hits")
        return (0 until hits.length()).map { Hit(hits.getJSONObject(it).getString("previewURL")) }
    }
}
