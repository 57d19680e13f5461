/*
 * Robolectric tests cover SplashActivity's two paths. On a first launch the screen shows the terms
 * and opens MainActivity when Accept is pressed. On a later launch, once the accepted flag is
 * stored, it shows a loader and an ad and opens MainActivity by itself after a timed wait. The
 * flag lives in SplashActivityViewModel under AppHelper.termsAcceptedKey(), the same place the
 * Accept button writes it.
 */
package com.pelvavex.whatsappstatussaver.save.download

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.facebook.ads.AdStandIn
import com.pelvavex.whatsappstatussaver.save.download.helper.AppHelper
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.MainActivity
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.SplashActivity
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.SplashActivityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    /**
     * Must run before launch, since the screen reads the flag when it starts.
     */
    private fun acceptTermsBefore() = SplashActivityViewModel(app).putBoolean(AppHelper.termsAcceptedKey(), true)

    @Test
    fun firstLaunchShowsTheTermsAndAcceptOpensTheMainScreen() {
        AdStandIn.fill("Title", "Body", "Install")
        val splash = launch() as SplashActivity
        val terms = splash.findViewById<TextView>(R.id.tvTermsAndConditions)
        assertEquals(View.VISIBLE, terms.visibility)
        assertTrue(terms.movementMethod is LinkMovementMethod)
        // The terms text holds exactly one link, which LinkMovementMethod makes clickable.
        assertEquals(1, (terms.text as Spanned).getSpans(0, terms.text.length, URLSpan::class.java).size)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.tvLoader).visibility)

        splash.findViewById<Button>(R.id.btnAccept).performClick()

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertTrue(SplashActivityViewModel(app).getBoolean(AppHelper.termsAcceptedKey()))
        assertEquals(1, AdStandIn.interstitialsShown())
    }

    @Test
    fun laterLaunchShowsTheAdAndTheLoaderThenOpensTheMainScreenOnceAfterTheWait() {
        acceptTermsBefore()
        AdStandIn.fill("Title", "Body", "Install")
        val splash = launch() as SplashActivity
        val loader = splash.findViewById<TextView>(R.id.tvLoader)
        assertEquals(View.VISIBLE, loader.visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.btnAccept).visibility)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.fbNativeAdview).visibility)
        assertEquals("Title", splash.findViewById<TextView>(R.id.tvAdTitle).text)
        assertEquals("Body", splash.findViewById<TextView>(R.id.tvAdBody).text)
        assertEquals("Install", splash.findViewById<Button>(R.id.btnAdCallToAction).text)

        // After 3000 ms the loader reads like Loading 42 % and nothing has started. After 4100 ms
        // more, 7100 ms in all, MainActivity has started.
        idle(3000)
        assertTrue(loader.text.toString(), loader.text.matches(Regex("Loading \\d+ %")))
        assertNull(shadowOf(splash).nextStartedActivity)

        idle(4100)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(1, AdStandIn.interstitialsShown())
        // Ten more seconds start nothing else, so the timed opening fires only once.
        idle(10000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun pausedSplashOpensNothingAndWaitsAgainOnResume() {
        acceptTermsBefore()
        // setup brings the screen up to resumed and pause then stops it; 8000 ms, more than the
        // whole wait, pass while it is paused and start nothing.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup().pause()
        idle(8000)
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        controller.resume()
        // After resume, MainActivity opens within 7100 ms, the same wait as on a fresh launch.
        idle(7100)
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }
}
