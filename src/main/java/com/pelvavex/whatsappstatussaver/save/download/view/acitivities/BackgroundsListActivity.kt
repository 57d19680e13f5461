/*
 * Shows a paged list of wallpaper images and lets the user preview one full screen, download it or
 * set it as the device wallpaper, with ads placed around these actions. onCreate wires the view
 * model's LiveData, the list adapter and the scroll listener, then calls loadWallpapers, whose
 * observer hands each delivered list to the adapter. Scrolling to the end raises page and asks the
 * view model for the next page. A tapped item opens a dialog whose buttons go through
 * onDownloadRequested and onSetWallpaperRequested to DownloadManager and WallpaperManager. The
 * interstitialAd field is shared by item taps, the back key and the view model's reload requests,
 * which may replace it with a new instance.
 */
package com.pelvavex.whatsappstatussaver.save.download.view.acitivities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.Models.Hit
import com.pelvavex.whatsappstatussaver.save.download.Utills.NetworkUtils
import com.pelvavex.whatsappstatussaver.save.download.Utills.PaginationListener
import com.pelvavex.whatsappstatussaver.save.download.Utills.PermissionChecker
import com.pelvavex.whatsappstatussaver.save.download.Utills.PermissionRequester
import com.pelvavex.whatsappstatussaver.save.download.listeners.HitClickListener
import com.pelvavex.whatsappstatussaver.save.download.listeners.MediaClickListener
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.WallpaperAdapter
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.BackgroundsActivityViewModel

import kotlinx.android.synthetic.main.fragment_wallpaper_list.*
import kotlinx.android.synthetic.main.full_screen_image_dialog.view.*

import org.koin.android.ext.android.inject

import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * Serves as the adapter's item click listener and the dialog's media click listener, so list taps
 * and dialog button presses both come back to this activity.
 */
class BackgroundsListActivity : AppCompatActivity(), HitClickListener, MediaClickListener {
    var wallpaperAdapter: WallpaperAdapter? = null
    /**
     * Created in onCreate and replaced by a new instance whenever the view model asks for a fresh
     * interstitial; item taps and the back key show whichever instance is current, and only once
     * it reports isAdLoaded.
     */
    var interstitialAd: InterstitialAd? = null
    // Picasso holds a Target only weakly, so the screen keeps the ones whose images it waits for.
    private var previewTarget: Target? = null
    private var wallpaperTarget: Target? = null

    val wallpaperActivityViewModel: BackgroundsActivityViewModel by inject()

    /**
     * One-based number of the last page asked for. Only the scroll listener raises it, and
     * loadWallpapers asks for its current value, so a refresh after scrolling asks for the latest
     * page, not page 1.
     */
    var page = 1
    private val scrollListener = object : PaginationListener() {
        override fun onLoadMore() {
            if (NetworkUtils.isOnline(this@BackgroundsListActivity)) {
                progressbarBottom.visibility = View.VISIBLE
                // Raised before the fetch, so the first load-more after the initial list asks for
                // page 2. The fetch's return value is discarded here; the bottom spinner shown
                // above is hidden by the observer set up in loadWallpapers.
                page++
                wallpaperActivityViewModel.fetchWallpapers(page)
            } else {
                // Offline, page is left unchanged, so the next attempt asks for the same page
                // again.
                NetworkUtils.showConnectionDialog(this@BackgroundsListActivity)
            }
        }
    }

    private fun loadWallpapers() {
        if (NetworkUtils.isOnline(this)) {
            progressbarCenter.visibility = View.VISIBLE
            updateConnectionState(true)
            // Every list delivered to this observer hides both spinners, shows the list and goes
            // to the adapter; the observer is tied to this activity's lifecycle. A null adapter
            // silently drops the list, which is why onCreate creates the adapter first.
            wallpaperActivityViewModel.fetchWallpapers(page).observe(this, Observer {
                progressbarCenter.visibility = View.GONE
                progressbarBottom.visibility = View.GONE
                rvWallpapers.visibility = View.VISIBLE
                wallpaperAdapter?.update(it)
            })
        } else {
            // Offline, no fetch is made; the no-internet container and its refresh button are
            // shown instead.
            updateConnectionState(false)
        }
    }

    private fun showFullScreenDialog(activity: Activity, url: String) {
        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.full_screen_image_dialog, null)
        // Uses the full-screen style and stretches the window to match parent on both axes so the
        // preview covers the whole screen.
        val dialog = Dialog(
            activity,
            R.style.full_screen_dialog
        ).apply {
            setContentView(layout)
            window?.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            val btnDownload = layout.btnDownload
            val btnSetWallpaper = layout.btnSetWallpaper

            // The dialog loads its own native banner ad, separate from the one in the activity
            // layout, and binds it into the dialog's FS views only after it has loaded.
            val nativeBannerAd = NativeBannerAd(this@BackgroundsListActivity, getString(R.string.fb_native_banner_ad))
            nativeBannerAd.loadAd(
                nativeBannerAd.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onAdClicked(ad: Ad?) {

                        }

                        override fun onMediaDownloaded(ad: Ad?) {

                        }

                        override fun onError(ad: Ad?, adError: AdError?) {

                        }

                        override fun onAdLoaded(ad: Ad?) {
                            if (ad != null) {
                                bindFullScreenNativeAd(nativeBannerAd, layout)
                            }
                        }

                        override fun onLoggingImpression(ad: Ad?) {

                        }
                    }).build()
            )



            btnDownload.isSelected = true
            val progressBar = layout.progressBar
            // The spinner stays visible until the preview image either loads or fails.
            progressBar.visibility = View.VISIBLE
            val ivBackgroundImage = layout.myZoomageView
            btnDownload.setOnClickListener {
                // With write permission already granted the download starts at once. Otherwise the
                // grant callback downloads and dismisses, and the denial callback only dismisses,
                // so the dialog closes either way.
                if (PermissionChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    onDownloadRequested(url)
                    dismiss()
                } else {
                    PermissionRequester.requestPermissions(
                        this@BackgroundsListActivity,
                        this@BackgroundsListActivity,
                        {
                            onDownloadRequested(url)
                            dismiss()
                        },
                        {
                            dismiss()
                        },
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            }
            // Setting the wallpaper asks for no permission and closes the dialog right away; the
            // work goes on in setAsWallpaper.
            btnSetWallpaper.setOnClickListener {
                onSetWallpaperRequested(url)
                dismiss()
            }
            val picasso = Picasso.get()
            val loading = picasso.load(url)
            loading.placeholder(R.drawable.ic_wallpaper_placeholder)
            loading.error(R.drawable.ic_wallpaper_placeholder)
            // The target is kept in previewTarget. Opening another dialog replaces it, so only the
            // latest preview keeps a strong reference.
            loading.into(object : Target {
                override fun onPrepareLoad(drawable: Drawable?) {

                }

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    ivBackgroundImage.setImageBitmap(bitmap)
                    progressBar.visibility = View.GONE
                }

                override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
                    progressBar.visibility = View.GONE
                }
            }.also { previewTarget = it })
            show()
        }

    }

    private fun bindNativeAd(ad: NativeBannerAd?) {
        // Does nothing for a null ad.
        ad?.let {
            // Clears views registered for an earlier ad before this one registers the same views.
            ad.unregisterView()

            val adChoicesView = AdOptionsView(this, ad, nativeAdview)
            // Emptying the container first means repeated binds leave exactly one ad-choices view
            // at index 0.
            llAdChoiceContainer.removeAllViews()
            llAdChoiceContainer.addView(adChoicesView, 0)

            tvAdTitle.text = ad.advertiserName
            tvAdBody.text = ad.adBodyText

            if (ad.hasCallToAction()) {
                btnAdCallToAction.visibility = View.VISIBLE
            } else {
                btnAdCallToAction.visibility = View.GONE
            }
            // The call-to-action text is set even when the button is hidden.
            btnAdCallToAction.text = ad.adCallToAction

            // Only the title and the call-to-action button are registered as clickable; the icon
            // is passed separately as the icon view.
            val clickables = mutableListOf<View>()
            clickables.add(tvAdTitle)
            clickables.add(btnAdCallToAction)

            ad.registerViewForInteraction(nativeAdview, ivAdIcon, clickables)

            nativeAdview.setVisibility(View.VISIBLE)

        }
    }

    /**
     * Same binding as bindNativeAd, but on the FS-suffixed views inside the dialog layout passed
     * in; skipped when either argument is null.
     */
    private fun bindFullScreenNativeAd(ad: NativeBannerAd?, adContainer: View?) {
        if (ad != null && adContainer != null) {
            ad.unregisterView()

            val adChoicesView = AdOptionsView(this, ad, adContainer.nativeAdviewFS)
            adContainer.llAdChoiceContainerFS.removeAllViews()
            adContainer.llAdChoiceContainerFS.addView(adChoicesView, 0)

            adContainer.tvAdTitleFS.text = ad.advertiserName
            adContainer.tvAdBodyFS.text = ad.adBodyText

            if (ad.hasCallToAction()) {
                adContainer.btnAdCallToActionFS.visibility = View.VISIBLE
            } else {
                adContainer.btnAdCallToActionFS.visibility = View.GONE
            }
            adContainer.btnAdCallToActionFS.text = ad.adCallToAction

            val clickables = mutableListOf<View>()
            clickables.add(adContainer.tvAdTitleFS)
            clickables.add(adContainer.btnAdCallToActionFS)

            ad.registerViewForInteraction(
                adContainer.nativeAdviewFS,
                adContainer.ivAdIconFS,
                clickables
            )

            adContainer.nativeAdviewFS.visibility = View.VISIBLE
        }
    }

    /**
     * Connected only hides the no-internet container and leaves the spinners to the caller.
     * Disconnected also shows a toast and hides the center spinner.
     */
    private fun updateConnectionState(connected: Boolean) {
        if (connected) {
            noInternetContainer.visibility = View.GONE
            return
        }
        Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show()
        noInternetContainer.visibility = View.VISIBLE
        progressbarCenter.visibility = View.GONE
    }

    /**
     * The progress dialog is cancelable, but cancelling only hides it: no cancel listener stops
     * the load, so the wallpaper is still set when the bitmap arrives.
     */
    private fun setAsWallpaper(url: String) {
        val loadingDialog = ProgressDialog(this)
        loadingDialog.setMessage("Wallpaper is setting please wait...")
        loadingDialog.setCancelable(true)
        loadingDialog.show()
        val picasso = Picasso.get()
        val loading = picasso.load(url)
        loading.placeholder(R.drawable.ic_wallpaper_placeholder)
        loading.error(R.drawable.ic_wallpaper_placeholder)
        loading.into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable) {

            }

            @SuppressLint("MissingPermission")
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                // The whole downloaded bitmap is handed to WallpaperManager unchanged.
                val manager = WallpaperManager.getInstance(this@BackgroundsListActivity)
                try {
                    // A failure to set the wallpaper is logged and told in a toast. The dialog is
                    // dismissed in every case.
                    manager.setBitmap(bitmap)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this@BackgroundsListActivity, "Wallpaper could not be set", Toast.LENGTH_SHORT).show()
                }
                loadingDialog.dismiss()
            }

            // A failed load only closes the dialog, with no message.
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable) {
                loadingDialog.dismiss()
            }
        }.also { wallpaperTarget = it })
    }

    /**
     * Even positions (0, 2, 4, ...) open the dialog and then show the interstitial over it when
     * one is loaded; odd positions only open the dialog. hit must be a Hit, or the cast throws
     * ClassCastException. Both preview and later download or wallpaper use its previewURL.
     */
    override fun onHitClick(hit: Any?, position: Int) {
        if (position % 2 == 0 && interstitialAd != null && interstitialAd?.isAdLoaded!!) {
            val url = (hit as Hit).previewURL
            showFullScreenDialog(this, url)
            interstitialAd?.show()
        } else {
            val url = (hit as Hit).previewURL
            showFullScreenDialog(this, url)
        }
    }


    fun downloadWallpaper(url: String) {
        // Creates the public Download folder if missing; the mkdirs result is not checked.
        val downloadFolder = File(Environment.getExternalStorageDirectory().toString() + "/Download")
        if (!downloadFolder.exists()) {
            downloadFolder.mkdirs()
        }

        val mgr = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(
            downloadUri
        )

        // Allows Wi-Fi or mobile data but not roaming. The file is named from the current time's
        // Date.toString() text plus .jpg, so its name changes from one second to the next.
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE
        )
            .setAllowedOverRoaming(false)
            .setTitle("Wallpaper")
            .setDescription("Wallpaper is downloading please wait..")
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, Calendar.getInstance().time.toString() + ".jpg"
            )

        // Enqueuing hands the download to the system service; the returned id is not kept, so this
        // screen neither tracks progress nor reports completion.
        mgr.enqueue(request)

    }

    override fun onDownloadRequested(url: String) {
        downloadWallpaper(url)
    }

    override fun onSetWallpaperRequested(url: String) {
        setAsWallpaper(url)
    }

    /**
     * Shows the interstitial when it is loaded, then calls super in every case, so the activity
     * still goes back behind the ad.
     */
    override fun onBackPressed() {
        if (interstitialAd != null) {
            if (interstitialAd?.isAdLoaded!!) {
                interstitialAd?.show()
            }
        }
        super.onBackPressed()
    }

    /**
     * setContentView must come before any synthetic view access below. The adapter is attached
     * before loadWallpapers, so the first delivered list has somewhere to go.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_wallpaper_list)
        val interstitialAdId = getString(R.string.fb_interstitial_ad)
        interstitialAd = InterstitialAd(this, interstitialAdId)
        // This first instance loads without a listener, so nothing reloads it after it is shown;
        // only the view model's requests install the reloading listener.
        interstitialAd?.loadAd()

        //setting network state
        wallpaperActivityViewModel.networkState().observe(this, Observer<Boolean> {
            // Null network states are skipped; others go to the adapter.
            it?.let {
                wallpaperAdapter?.setNetworkState(it)
            }
        })

        //load a new interstitial on request
        wallpaperActivityViewModel.interstitialRequests().observe(this, Observer<Boolean> {
            // Only true requests create and load a new interstitial; false is ignored.
            if (it) {
                interstitialAd = InterstitialAd(this, getString(R.string.fb_interstitial_ad))
                interstitialAd?.let { ad ->
                    val loadAdConfig = interstitialAd?.buildLoadAdConfig()?.withAdListener(object : InterstitialAdListener {
                        override fun onAdClicked(ad: Ad) {

                        }

                        override fun onLoggingImpression(ad: Ad) {

                        }

                        override fun onInterstitialDisplayed(ad: Ad) {

                        }

                        override fun onAdLoaded(ad: Ad) {

                        }

                        // Reloads after an error or a dismissal, so the next tap or back press can
                        // find an ad ready.
                        override fun onError(ad: Ad, adError: AdError) {
                            interstitialAd?.loadAd()
                        }

                        override fun onInterstitialDismissed(ad: Ad) {
                            interstitialAd?.loadAd()
                        }
                    })?.build()

                    ad.loadAd(loadAdConfig)
                }
            }

        })


        val nativeBannerAdPlacementId = getString(R.string.fb_native_banner_ad)
        val nativeBannerAd = NativeBannerAd(this, nativeBannerAdPlacementId)
        nativeBannerAd.loadAd(
            nativeBannerAd.buildLoadAdConfig()
                .withAdListener(object : NativeAdListener {
                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onMediaDownloaded(ad: Ad?) {

                    }

                    override fun onError(ad: Ad?, adError: AdError?) {

                    }

                    override fun onAdLoaded(ad: Ad?) {
                        // Binds the activity-level banner into the nativeAdview views, which
                        // become visible only then.
                        bindNativeAd(nativeBannerAd)
                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }
                }).build()
        )

        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.backgrounds)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        // Vertical list; the scroll listener added below calls onLoadMore when the end is reached.
        rvWallpapers?.layoutManager = LinearLayoutManager(this)
        rvWallpapers?.itemAnimator = DefaultItemAnimator()
        val id = getString(R.string.fb_native_ad)
        wallpaperAdapter = WallpaperAdapter(id, this)
        rvWallpapers?.adapter = wallpaperAdapter
        rvWallpapers?.addOnScrollListener(scrollListener)
        loadWallpapers()

        // Refresh fetches the current page again and shows the connection state again.
        btnRefresh.setOnClickListener {
            loadWallpapers()
        }
    }

    /**
     * Returns true for every item, so no item falls through to the default handling; home goes
     * through onBackPressed and may show the interstitial.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            this@BackgroundsListActivity.onBackPressed()
        }
        return true
    }

}
