/*
 * Shows a splash screen that either asks the user to accept the terms or, once they are accepted,
 * waits a fixed delay and then opens the main activity, sometimes followed by a loaded
 * interstitial. Two view-model LiveData flags decide whether a native ad and an interstitial ad
 * are requested. A native ad that finishes loading is drawn into the layout with an animated
 * reveal and restarts the wait. The pending navigation is held in waitJob: onPause cancels it and
 * onResume starts a new one, and isPaused stops a wait that ends while the screen is paused from
 * navigating.
 */
package com.pelvavex.whatsappstatussaver.save.download.view.acitivities

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.Utills.LoaderAnimator
import com.pelvavex.whatsappstatussaver.save.download.helper.AppHelper
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.SplashActivityViewModel
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

class SplashActivity : AppCompatActivity() {

    /**
     * Resolved from Koin on first access, without locking.
     */
    val splashViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<SplashActivityViewModel>()
    }

    var interstitialAd: InterstitialAd? = null
    var isPaused = false
        private set
    /**
     * Each wait starts this full 7000 ms again, so a restart from onResume or from a loaded native
     * ad pushes navigation back by the whole delay.
     */
    val waitDelayMillis = 7000L
    var waitJob: Job? = null
        private set

    private fun navigateToMain() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
        finish()
    }

    private fun startWaitAWhile() {
        if (splashViewModel.getBoolean(AppHelper.termsAcceptedKey())) {
            // onCreate and onResume both start a wait: only the latest may open the main screen.
            waitJob?.cancel()
            waitJob = lifecycleScope.launch {
                delay(waitDelayMillis)
                // This is a second guard alongside the cancellation in onPause, so a wait whose
                // delay ends while paused does not navigate.
                if (!isPaused) {
                    if (interstitialAd != null) {
                        if (interstitialAd!!.isAdLoaded) {
                            // The main screen is started before the ad is shown, and an
                            // interstitial that has not finished loading is skipped rather than
                            // waited for.
                            navigateToMain()
                            interstitialAd?.show()
                        } else {
                            navigateToMain()
                        }
                    } else {
                        navigateToMain()
                    }
                }
            }
        }
    }

    private fun populateNativeAd(nativeAd: NativeAd) {
        // Clears any earlier binding so the same NativeAd can be bound to the views again.
        nativeAd.unregisterView()
        val adOptionsView = AdOptionsView(this, nativeAd, fbNativeAdview)

        llAdChoiceContainer.removeAllViews()
        llAdChoiceContainer.addView(adOptionsView, 0)

        tvAdTitle.text = nativeAd.advertiserName
        tvAdBody.text = nativeAd.adBodyText

        if (nativeAd.hasCallToAction()) {
            btnAdCallToAction.visibility = View.VISIBLE
        } else {
            btnAdCallToAction.visibility = View.GONE
        }
        // The text is set even when the button is hidden.
        btnAdCallToAction.text = nativeAd.adCallToAction

        val clickableViews = ArrayList<View>().apply {
            add(tvAdTitle)
            add(btnAdCallToAction)
        }

        // Only the title and the call-to-action button are registered as clickable, and the media
        // and icon views fill the ad's media and icon slots.
        nativeAd.registerViewForInteraction(
                fbNativeAdview,
                ad_media,
                ivAdIcon,
                clickableViews
        )

        val transitionSet = TransitionSet()
        transitionSet.addTransition(Fade())
        transitionSet.addTransition(Slide(Gravity.END))
        transitionSet.addTarget(fbNativeAdview)
        // The delayed transition records the layout before the visibility change below, so the ad
        // view fades and slides in from the end edge.
        TransitionManager.beginDelayedTransition(rootSplash, transitionSet)
        fbNativeAdview.visibility = View.VISIBLE
    }

    /**
     * The loader and the terms controls never show together: true shows only the loader, and false
     * shows only the accept button and the terms text.
     */
    private fun setLoaderVisible(visible: Boolean) {
        if (visible) {
            tvLoader.visibility = View.VISIBLE
            btnAccept.visibility = View.GONE
            tvTermsAndConditions.visibility = View.GONE
        } else {
            tvLoader.visibility = View.GONE
            btnAccept.visibility = View.VISIBLE
            tvTermsAndConditions.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        splashViewModel.nativeAdEnabled().observe(this) {
            if (it) {
                val nativeAd = NativeAd(
                        this@SplashActivity,
                        getString(R.string.fb_native_ad)
                )

                nativeAd.loadAd(
                        nativeAd.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                            // Load errors are ignored, and any wait already running carries on.
                            override fun onError(ad: Ad?, error: AdError?) {

                            }

                            override fun onAdLoaded(ad: Ad?) {
                                // Restarts the full delay once the ad appears so it stays on
                                // screen for 7000 ms, but this has no effect if the terms have not
                                // been accepted.
                                waitJob?.cancel()
                                startWaitAWhile()
                                populateNativeAd(nativeAd)
                            }

                            override fun onAdClicked(ad: Ad?) {

                            }

                            override fun onLoggingImpression(ad: Ad?) {

                            }

                            override fun onMediaDownloaded(ad: Ad?) {

                            }

                        }).build()
                )
            }
        }

        splashViewModel.interstitialAdEnabled().observe(this@SplashActivity) {
            if (it) {
                // The ad is only loaded here, and it is shown later by the wait or by the accept
                // button if it has loaded by then.
                interstitialAd = InterstitialAd(
                        this@SplashActivity,
                        getString(R.string.fb_interstitial_ad)
                )
                interstitialAd?.loadAd()
            }
        }

        if (splashViewModel.getBoolean(AppHelper.termsAcceptedKey())) {
            // The loader animation runs for 9000 ms, longer than one 7000 ms wait.
            LoaderAnimator().animate(tvLoader, 9000L)

            setLoaderVisible(true)

            startWaitAWhile()
        } else {
            setLoaderVisible(false)
            tvTermsAndConditions.movementMethod = LinkMovementMethod.getInstance()
            // Accepting saves the flag and navigates at once with no delay, and the interstitial
            // is shown only if it has already loaded.
            btnAccept.setOnClickListener {
                splashViewModel.putBoolean(AppHelper.termsAcceptedKey(), true)
                navigateToMain()

                interstitialAd?.let {
                    if (it.isAdLoaded) {
                        interstitialAd?.show()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here means no navigation happens in the background, and onResume later starts
        // a fresh full wait.
        waitJob?.cancel()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        startWaitAWhile()
    }
}
