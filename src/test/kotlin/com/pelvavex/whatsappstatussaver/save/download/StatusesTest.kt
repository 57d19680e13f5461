/*
 * Robolectric tests cover the status lists and the preview slider, working on real files written
 * under STORAGE. The list helper picks a page of the main pager and a tab of that page's inner
 * pager. It then waits until the tab's scan has put the expected count into its adapter.
 * openPreview taps a grid cell and returns the PreviewSliderActivity that the tap started. Tests
 * then save, share or delete from the slider and check the files, the Saved tab and the dialogs.
 */
package com.pelvavex.whatsappstatussaver.save.download

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.Button
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.AdStandIn
import com.pelvavex.whatsappstatussaver.save.download.Utills.ActionDialog
import com.pelvavex.whatsappstatussaver.save.download.fragments.status.MediaPreviewFragment
import com.pelvavex.whatsappstatussaver.save.download.fragments.status.StatusListFragment
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.MainPagerAdapter
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.MainActivity
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.PreviewSliderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class StatusesTest : AppTest() {
    /**
     * Both folders are read by page 1, the Business page: the first feeds the Pictures and Videos
     * tabs, the second feeds the Saved tab.
     */
    private val statuses = "WhatsApp Business/Media/.Statuses"
    private val saved = "StatusDownloader/Media/WhatsAppBusiness"

    /** Shows the tab of the page (0 WhatsApp, 1 Business) and waits for its scan. */
    private fun MainActivity.list(page: Int, tab: Int, size: Int): StatusListFragment {
        // Each outer page is a fragment that holds its own statusPager, whose adapter is also a
        // MainPagerAdapter.
        val tabs = (findViewById<ViewPager>(R.id.viewPagerMain).adapter as MainPagerAdapter).getItem(page)
        val pager = tabs.view!!.findViewById<ViewPager>(R.id.statusPager)
        pager.currentItem = tab
        idle()
        val list = (pager.adapter as MainPagerAdapter).getItem(tab) as StatusListFragment
        // size must be the exact count the scan ends at, since the wait checks for equality. The
        // second idle lets the grid lay out its rows, so their view holders exist.
        waitFor { list.getAdapter()!!.itemCount == size }
        idle()
        return list
    }

    private fun StatusListFragment.grid() = view!!.findViewById<RecyclerView>(R.id.rv_status)

    private fun StatusListFragment.noStatusText() = view!!.findViewById<TextView>(R.id.tvNoDataFound)

    /** Taps the grid item and opens the slider that it starts. */
    private fun MainActivity.openPreview(list: StatusListFragment, position: Int): PreviewSliderActivity {
        list.grid().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return next(this) as PreviewSliderActivity
    }

    /**
     * The slider's ViewPager keeps neighbour pages alive. The page on screen is the only fragment
     * whose userVisibleHint is true, and single throws if there are none or several.
     */
    private fun PreviewSliderActivity.page() =
        supportFragmentManager.fragments.single { it.userVisibleHint }.view!!

    @Test
    fun tabsListTheirFilesAndPullToRefreshReloads() {
        // a.jpg and b.gif give Pictures 2, c.mp4 gives Videos 1, and notes.txt is in neither tab.
        // The Saved tab lists d.jpg and e.mp4 together, so it shows 2.
        listOf("a.jpg", "b.gif", "c.mp4", "notes.txt").forEach { statusFile(statuses, it) }
        listOf("d.jpg", "e.mp4").forEach { statusFile(saved, it) }
        val main = startMain()
        assertEquals(2, main.list(1, 0, 2).getAdapter()!!.itemCount)
        val videos = main.list(1, 1, 1)
        assertEquals(View.GONE, videos.noStatusText().visibility)
        assertEquals(2, main.list(1, 2, 2).getAdapter()!!.itemCount)

        statusFile(statuses, "f.mp4")
        // SwipeRefreshLayout has no public way to fire its refresh listener. Reflection reads the
        // private mListener field and onRefresh is called directly, and the new f.mp4 then raises
        // Videos to 2.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(videos.view!!.findViewById(R.id.contentView)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { videos.getAdapter()!!.itemCount == 2 }
    }

    @Test
    fun emptyOrUnlistableFolderSaysNoStatusAndMissingFolderSaysNotInstalled() {
        // An existing but empty folder gives a count of 0 and the no-status text.
        File(STORAGE, statuses).mkdirs()
        // A file where the folder should be: it exists, but lists nothing.
        File(STORAGE, saved).apply { parentFile!!.mkdirs() }.writeText("")
        val main = startMain()
        val empty = main.list(1, 0, 0)
        assertEquals(View.VISIBLE, empty.noStatusText().visibility)
        assertEquals(main.getString(R.string.id_no_status_awailable_text), empty.noStatusText().text)
        // File.listFiles returns null for a plain file, and the Saved tab still ends with the
        // no-status text and its loader hidden.
        val unlistable = main.list(1, 2, 0)
        waitFor { unlistable.noStatusText().visibility == View.VISIBLE }
        assertEquals(View.GONE, unlistable.view!!.findViewById<View>(R.id.aviLoader).visibility)

        // Page 0's folder was never made, so besides the no-status text the screen shows the
        // not-installed text.
        val missing = main.list(0, 0, 0)
        assertEquals(View.VISIBLE, missing.noStatusText().visibility)
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.id_whatsapp_not_installed)))
    }

    @Test
    fun columnsItemSwitchesEveryGridBetweenThreeAndTwo() {
        val main = startMain()
        // Grids on both pages change together: one click sets every grid to 2 columns with a
        // layout animation, and a second click sets them back to 3.
        val grids = listOf(main.list(0, 0, 0), main.list(1, 0, 0), main.list(1, 1, 0)).map { it.grid() }
        shadowOf(main).clickMenuItem(R.id.action_list_type)
        idle()
        grids.forEach {
            assertEquals(2, (it.layoutManager as GridLayoutManager).spanCount)
            assertTrue(it.layoutAnimation != null)
        }
        shadowOf(main).clickMenuItem(R.id.action_list_type)
        idle()
        grids.forEach { assertEquals(3, (it.layoutManager as GridLayoutManager).spanCount) }
    }

    @Test
    fun sliderOpensAtTheTappedItemAndShowsImagesAndPlaysVideos() {
        listOf("a.jpg", "b.jpg", "c.mp4").forEach { statusFile(statuses, it) }
        val main = startMain()
        val pictures = main.list(1, 0, 2)
        // Tapping position 1 of two pictures opens the slider on index 1. Its mediaList holds only
        // those two pictures and leaves c.mp4 out.
        val image = main.openPreview(pictures, 1)
        val items = image.intent.getSerializableExtra("mediaList") as ArrayList<*>
        assertEquals(2, items.size)
        assertEquals(1, image.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(View.VISIBLE, image.page().findViewById<View>(R.id.detail_imageViews).visibility)

        val video = main.openPreview(main.list(1, 1, 1), 0)
        val videoView = video.page().findViewById<VideoView>(R.id.videoView)
        assertEquals(View.VISIBLE, videoView.visibility)
        // A video page starts playing as soon as the slider opens on it.
        assertTrue(videoView.isPlaying)
    }

    @Test
    fun swipingAwayFromAVideoAndBackPlaysItAgainWithItsControls() {
        listOf("a.mp4", "b.mp4").forEach { statusFile(statuses, it) }
        val main = startMain()
        val slider = main.openPreview(main.list(1, 1, 2), 0)
        val first = slider.supportFragmentManager.fragments.single { it.userVisibleHint } as MediaPreviewFragment
        val videoView = first.view!!.findViewById<VideoView>(R.id.videoView)
        val pager = slider.findViewById<ViewPager>(R.id.viewpager)
        // Moving to page 1 stops the first video, and coming back starts it again.
        pager.currentItem = 1
        idle()
        assertFalse(videoView.isPlaying)

        pager.currentItem = 0
        idle()
        assertTrue(videoView.isPlaying)
        // videoController is private in MediaPreviewFragment, so reflection reads it; a child
        // count above 0 shows that its control views were built.
        val controller = MediaPreviewFragment::class.java.getDeclaredField("videoController").apply { isAccessible = true }
        assertTrue((controller.get(first) as MediaController).childCount > 0)
    }

    @Test
    fun saveCopiesIntoTheSavedTabAndShareSendsAReadableUri() {
        statusFile(statuses, "a.jpg")
        val main = startMain()
        val slider = main.openPreview(main.list(1, 0, 1), 0)

        slider.findViewById<View>(R.id.btnSave).performClick()
        // Save copies a.jpg into the saved folder, and the toast names that folder under
        // /storage/emulated/0. The Saved tab then rescans to 1 item.
        assertTrue(File(STORAGE, "$saved/a.jpg").exists())
        assertEquals("Saved to /storage/emulated/0/$saved/", ShadowToast.getTextOfLatestToast())
        main.list(1, 2, 1)

        slider.findViewById<View>(R.id.btnShare).performClick()
        // Share starts a chooser whose inner send Intent carries a content Uri with a read grant.
        // A query on that Uri reports size 3, the length of the file that statusFile wrote.
        val send = shadowOf(slider).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        slider.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(3, it.getLong(0))
        }
    }

    @Test
    fun deleteAsksFirstThenRemovesTheFileAndCloses() {
        val file = statusFile(statuses, "a.jpg")
        val main = startMain()
        val slider = main.openPreview(main.list(1, 0, 1), 0)

        // The first Delete press only asks: Cancel closes the dialog and keeps the file. The
        // second press is confirmed with the dialog's Delete button, which removes the file and
        // finishes the slider.
        slider.findViewById<View>(R.id.btnDelete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ActionDialog
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(file.exists())

        slider.findViewById<View>(R.id.btnDelete).performClick()
        ActionDialog.getInstance(slider).findViewById<Button>(R.id.btnDelete).performClick()
        assertFalse(file.exists())
        assertTrue(slider.isFinishing)
    }

    @Test
    fun filledAdsShowTheSliderBannerAndTheInterstitialOnBack() {
        statusFile(statuses, "a.jpg")
        // Ads must be filled before the screens start, since they load while starting. Back from
        // the slider then shows one interstitial and finishes it.
        AdStandIn.fill("Title", "Body", "Install")
        val main = startMain()
        val slider = main.openPreview(main.list(1, 0, 1), 0)
        assertEquals(View.VISIBLE, slider.findViewById<View>(R.id.nativeAdview).visibility)
        assertEquals("Title", slider.findViewById<TextView>(R.id.tvAdTitle).text)
        slider.onBackPressed()
        assertEquals(1, AdStandIn.interstitialsShown())
        assertTrue(slider.isFinishing)
    }
}
