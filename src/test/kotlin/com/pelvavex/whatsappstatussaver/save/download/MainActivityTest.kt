/*
 * Robolectric tests drive MainActivity through its storage permission answer, its two status
 * pages, the drawer and options menu, the back-press exit flow and its ad views. Small extension
 * helpers look up the pager and drawer, and turn a drawer tap into the Intent it started.
 * Robolectric's queue of started activities loses each entry when it is read, so every tap or
 * click is checked before the next one. Ad content is set through AdStandIn before startMain,
 * because the screen loads its ads while it starts.
 */
package com.pelvavex.whatsappstatussaver.save.download

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.AdStandIn
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pelvavex.whatsappstatussaver.save.download.Utills.ActionDialog
import com.pelvavex.whatsappstatussaver.save.download.Utills.ExitBottomSheetFragment
import com.pelvavex.whatsappstatussaver.save.download.helper.AppHelper
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.MainPagerAdapter
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.BackgroundsListActivity
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.HowToUseActivity
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.viewPagerMain)

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)

    /** Draws frames, as the screen would, until the drawer's slide has ended. */
    private fun MainActivity.settleDrawer() = repeat(60) {
        // Sixty 16 ms steps give the closing slide about 960 ms. On a device, drawing calls
        // computeScroll to advance the drawer's settling; here it is called by hand, or the drawer
        // would stay part-open.
        idle(16)
        drawer().computeScroll()
    }

    /** Taps a drawer item on the open drawer; returns what it started. */
    private fun MainActivity.tapDrawerItem(id: Int): Intent? {
        // Opening without animation opens the drawer at once. The item's action then closes it
        // with a slide, and settleDrawer finishes that slide before the closed check.
        drawer().openDrawer(GravityCompat.START, false)
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        settleDrawer()
        assertFalse(drawer().isDrawerOpen(GravityCompat.START))
        // This is null when the item started nothing, as for items that only move the pager;
        // reading it also removes that Intent from the queue.
        return shadowOf(this).nextStartedActivity
    }

    private fun answerPermission(main: MainActivity, result: Int) {
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // Feeds the request's own code back with a single result, as the system dialog would, then
        // idles so that work posted by the answer runs.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
    }

    @Test
    fun storagePermissionGrantedShowsTheStatusPagesAndTheDrawerWorksMeanwhile() {
        val main = startMain(granted = false)
        // Until the permission is answered no pages are attached, yet the drawer already opens the
        // wallpapers screen.
        assertNull(main.pager().adapter)
        assertEquals(BackgroundsListActivity::class.java.name, main.tapDrawerItem(R.id.nav_wallpapers)!!.component!!.className)

        answerPermission(main, PackageManager.PERMISSION_GRANTED)
        assertEquals(2, main.pager().adapter!!.count)
    }

    @Test
    fun storagePermissionRefusedClosesTheScreen() {
        val main = startMain(granted = false)
        answerPermission(main, PackageManager.PERMISSION_DENIED)
        assertTrue(main.isFinishing)
        // A refusal finishes the screen before any page has been attached.
        assertNull(main.pager().adapter)
    }

    @Test
    fun pagesStartOnBusinessWithoutWhatsAppAndEachHoldsThreeTabs() {
        val main = startMain()
        // With no com.whatsapp package installed, the pager starts on page 1, the Business page.
        assertEquals(1, main.pager().currentItem)
        for (page in 0..1) {
            val tabs = (main.pager().adapter as MainPagerAdapter).getItem(page).view!!
                .findViewById<TabLayout>(R.id.statusTabs)
            assertEquals(listOf("Pictures", "Videos", "Saved"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        }

        // Once that package is installed, a newly started screen opens on page 0 instead.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        assertTrue(AppHelper.isAppInstalled("com.whatsapp", app))
        assertEquals(0, startMain().pager().currentItem)
    }

    @Test
    fun drawerItemsSwitchPagesOrOpenTheirTargets() {
        val main = startMain()
        // These two items only move the pager and start nothing, so the tap returns null.
        assertNull(main.tapDrawerItem(R.id.nav_simple))
        assertEquals(0, main.pager().currentItem)
        assertNull(main.tapDrawerItem(R.id.nav_business))
        assertEquals(1, main.pager().currentItem)
        assertEquals(HowToUseActivity::class.java.name, main.tapDrawerItem(R.id.nav_send)!!.component!!.className)
        // The share item wraps its Intent in a chooser, so only the chooser action can be read
        // from the tap.
        assertEquals(Intent.ACTION_CHOOSER, main.tapDrawerItem(R.id.nav_share)!!.action)
        // Each of these items opens its page with ACTION_VIEW; the store links are built from the
        // package name and from AppHelper.getDeveloperId().
        val pages = mapOf(
            R.id.nav_rate to "https://play.google.com/store/apps/details?id=${main.packageName}",
            R.id.nav_privacy_policy to "https://status-app-studio.example/2020/06/privacy-policy.html",
            R.id.action_moreapps to "https://play.google.com/store/apps/dev?id=${AppHelper.getDeveloperId()}"
        )
        for ((id, url) in pages) {
            val browse = main.tapDrawerItem(id)!!
            assertEquals(Intent.ACTION_VIEW, browse.action)
            assertEquals(url, browse.dataString)
        }
    }

    @Test
    fun menuSharesTheAppWithItsTextAndOpensTheWallpapers() {
        val main = startMain()
        // The item with id action_settings is the one that shares the app; its chooser carries the
        // send Intent in EXTRA_INTENT.
        shadowOf(main).clickMenuItem(R.id.action_settings)
        val chooser = shadowOf(main).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The text is the share message, then two spaces, then the package name: with the message
        // Try it and the package com.x, it reads Try it  com.x.
        assertEquals(main.getString(R.string.id_share_app_msg) + "  " + main.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT))

        shadowOf(main).clickMenuItem(R.id.action_wallpapers)
        assertEquals(BackgroundsListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun howToUseExplainsTheApp() {
        val howTo = start(Intent(app, HowToUseActivity::class.java))
        assertTrue(texts(howTo.window.decorView).any { it.contains("Tap Save") })
    }

    @Test
    fun backClosesTheDrawerThenAsksInTheExitDialog() {
        val main = startMain()
        main.drawer().openDrawer(GravityCompat.START, false)
        // While the drawer is open, back only closes it and the screen stays.
        main.onBackPressed()
        main.settleDrawer()
        assertFalse(main.drawer().isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // With no ad filled, the second back shows the ActionDialog; Cancel dismisses it and keeps
        // the screen open.
        val dialog = ShadowDialog.getLatestDialog() as ActionDialog
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(main.isFinishing)

        main.onBackPressed()
        // The third back shows the dialog again, here reached through ActionDialog.getInstance,
        // and its Exit button finishes the screen.
        ActionDialog.getInstance(main).findViewById<Button>(R.id.btnExit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun filledAdsShowInTheDrawerTheBannerAndTheExitSheet() {
        AdStandIn.fill("Title", "Body", "Install")
        val main = startMain()
        // A filled ad shows in the drawer header in place of the drawer icon, and in the banner
        // with its body and call-to-action texts.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.nativeFbAdview).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlDrawerIcon).visibility)
        assertEquals("Title", main.findViewById<TextView>(R.id.tvDrawerAdTitle).text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fbNativeAdview).visibility)
        assertEquals("Body", main.findViewById<TextView>(R.id.tvFbAdBody).text)
        assertEquals("Install", main.findViewById<Button>(R.id.btnFbAdCallToAction).text)

        // With an ad filled, back opens the exit bottom sheet tagged bottom_sheet. The idle lets
        // its fragment transaction commit before the lookup.
        main.onBackPressed()
        idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("bottom_sheet") as ExitBottomSheetFragment
        assertEquals("Title", sheet.view!!.findViewById<TextView>(R.id.tvAdRowTitle).text)
        sheet.view!!.findViewById<Button>(R.id.btnExit).performClick()
        assertTrue(main.isFinishing)
    }
}
