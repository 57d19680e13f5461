/*
 * Robolectric tests run BackgroundsListActivity against a local image API that serves 25 small PNG
 * files from a temporary folder. Each test starts the list and waits until the adapter reaches a
 * row count. It then taps rows to open the full-screen wallpaper dialog, or scrolls to fetch the
 * next page. The network state is switched through Robolectric's ConnectivityManager shadow, and
 * storage access through the permission answer or an app-wide grant.
 */
package com.pelvavex.whatsappstatussaver.save.download

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdStandIn
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.BackgroundsListActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import imageapi.ImageApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

class WallpapersTest : AppTest() {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: com.sun.net.httpserver.HttpServer

    /** 25 images behind the stand-in image API, at the address of the app's setting. */
    @Before
    fun startImageApi() {
        // Android creates the manifest's providers at start; Robolectric only when first asked.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The files are named w00.png to w24.png. Each image is 4 by 4 pixels, which the wallpaper
        // width check relies on.
        repeat(25) { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("w%02d.png".format(it))) }
        // The server is stopped after each test, so the next test can bind port 8089 again.
        server = ImageApiServer.start(folder.root, 8089)
    }

    @After
    fun stopImageApi() = server.stop(0)

    private fun startList() = start(Intent(app, BackgroundsListActivity::class.java)) as BackgroundsListActivity

    private fun BackgroundsListActivity.list() = findViewById<RecyclerView>(R.id.rvWallpapers)

    private fun BackgroundsListActivity.waitForRows(rows: Int) {
        waitFor { list().adapter!!.itemCount == rows }
        // The idle lets the new rows be laid out, so that their view holders can be found.
        idle()
    }

    /** Taps the wallpaper at the list position and returns the full-screen dialog. */
    private fun BackgroundsListActivity.tap(position: Int): Dialog {
        list().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Setting the active network info to null makes the app see no connection.
     */
    private fun network() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    @Test
    fun listShowsPageOneThenPageTwoWhenScrolledToTheEnd() {
        val list = startList()
        // The first page holds 20 rows. Scrolling past the end fetches the remaining 25 - 20 = 5,
        // and the bottom progress bar is hidden once they arrive.
        list.waitForRows(20)
        assertEquals(View.VISIBLE, list.list().visibility)
        list.list().scrollBy(0, 100_000)
        list.waitForRows(25)
        assertEquals(View.GONE, list.findViewById<View>(R.id.progressbarBottom).visibility)
    }

    @Test
    fun offlineShowsThePanelRefreshRetriesAndScrollingAsksForAConnection() {
        // Kept so the connection can be restored later in the test.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network().setActiveNetworkInfo(null)
        val list = startList()
        // Starting offline shows a toast and the no-internet panel. Pressing Refresh after the
        // connection is back hides the panel and loads page one.
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.noInternetContainer).visibility)

        network().setActiveNetworkInfo(online)
        list.findViewById<View>(R.id.btnRefresh).performClick()
        assertEquals(View.GONE, list.findViewById<View>(R.id.noInternetContainer).visibility)
        list.waitForRows(20)

        network().setActiveNetworkInfo(null)
        // Reaching the end of the list while offline shows a dialog with the no_internet text.
        list.list().scrollBy(0, 100_000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).contains(list.getString(R.string.no_internet)))
    }

    @Test
    fun downloadEnqueuesTheImageIntoDownloadOnceStorageIsAllowed() {
        val list = startList()
        list.waitForRows(20)
        val refused = list.tap(1)
        refused.findViewById<View>(R.id.btnDownload).performClick()
        idle()
        val request = shadowOf(list).lastRequestedPermission
        // Refusing the permission closes the dialog and queues no download.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(refused.isShowing)
        val downloads = shadowOf(list.getSystemService(DownloadManager::class.java))
        assertEquals(0, downloads.requestCount)

        // With the permission granted, Download closes the dialog and queues the tapped image into
        // the Download folder; position 1 is w01.png.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dialog = list.tap(1)
        dialog.findViewById<View>(R.id.btnDownload).performClick()
        assertFalse(dialog.isShowing)
        val download = shadowOf(downloads.getRequest(0))
        assertEquals("http://localhost:8089/images/w01.png", download.uri.toString())
        assertTrue(download.destination.path!!.contains("/Download/"))
    }

    @Test
    fun previewShowsTheImageAndSetWallpaperSetsItEvenWhenMemoryIsCollected() {
        val list = startList()
        list.waitForRows(20)
        // Memory runs short while each image loads: the cached image goes and garbage is collected.
        val image = "http://localhost:8089/images/w01.png"
        // Evicting the URL from Picasso's memory cache forces a real load, and System.gc runs
        // while that load is pending. The test passes only if the image still reaches the view.
        Picasso.get().invalidate(image)
        val dialog = list.tap(1)
        System.gc()
        waitFor { dialog.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertNotNull(dialog.findViewById<ImageView>(R.id.myZoomageView).drawable)

        // The same check for Set wallpaper: the image loads again with a collection in between.
        // The progress dialog closes once the 4 pixel wide bitmap is set.
        Picasso.get().invalidate(image)
        dialog.findViewById<View>(R.id.btnSetWallpaper).performClick()
        val progress = ShadowDialog.getLatestDialog()
        System.gc()
        val wallpapers = shadowOf(WallpaperManager.getInstance(list))
        waitFor { wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        assertEquals(4, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!.width)
        assertFalse(progress.isShowing)
    }

    @Test
    fun filledAdsShowAmongWallpapersInThePreviewAndAsInterstitials() {
        AdStandIn.fill("Title", "Body", "Install")
        val list = startList()
        list.waitForRows(25)
        list.list().scrollToPosition(4)
        idle()
        // With ads filled, position 4 of the list is an ad row that carries the ad's title, and
        // the banner shows the ad's body.
        val adRow = list.list().findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals("Title", adRow.findViewById<TextView>(R.id.tvAdRowTitle).text)
        assertEquals("Body", list.findViewById<TextView>(R.id.tvAdBody).text)

        list.list().scrollToPosition(0)
        idle()
        val dialog = list.tap(0)
        // Opening a wallpaper shows one interstitial, and leaving the list with back shows
        // another.
        assertEquals(1, AdStandIn.interstitialsShown())
        idle() // the stand-in's interstitial closes, and the screen loads the next one
        idle()
        // The full-screen dialog shows its own ad with the call-to-action text.
        assertEquals("Install", dialog.findViewById<TextView>(R.id.btnAdCallToActionFS).text)
        list.onBackPressed()
        assertEquals(2, AdStandIn.interstitialsShown())
    }
}
