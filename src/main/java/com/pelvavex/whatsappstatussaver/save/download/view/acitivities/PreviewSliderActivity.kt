/*
 * Shows a swipeable full-screen preview of the media items passed in by intent, with share, save
 * and delete actions that work on whichever page is showing, plus a Facebook interstitial and
 * native banner ad. onCreate starts both ad loads, reads the "mediaList" and "position" extras,
 * builds one MediaPreviewFragment per item and gives them to a SliderPagerAdapter on the
 * ViewPager. All view lookups go through findCachedView, which keeps findViewById results by id.
 * onClick maps ViewPager.currentItem back to the MediaItem at the same index. bindNativeAd fills
 * the ad layout once the banner loads, and a back press shows the interstitial if it is ready.
 */
package com.pelvavex.whatsappstatussaver.save.download.view.acitivities

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.ViewIds
import com.pelvavex.whatsappstatussaver.save.download.Utills.ActionDialog
import com.pelvavex.whatsappstatussaver.save.download.Utills.transformers.SliderPageTransformer
import com.pelvavex.whatsappstatussaver.save.download.Models.MediaItem
import com.pelvavex.whatsappstatussaver.save.download.helper.AppHelper
import com.pelvavex.whatsappstatussaver.save.download.fragments.status.MediaPreviewFragment
import java.io.File

class PreviewSliderActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Created and loaded in onCreate; only read on back press.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Starts null and is created on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Index i matches ViewPager page i, because buildFragments creates fragments in list order.
     */
    private var mediaList: ArrayList<MediaItem>? = null
    /**
     * From the "position" extra, default 0. It selects the first page and is also passed to every
     * fragment.
     */
    private var startPosition: Int = 0
    private var adapter: SliderPagerAdapter? = null
    /**
     * The adapter holds this same list instance, so the page count is its size. buildFragments
     * appends to it without clearing it first.
     */
    private val fragments = arrayListOf<Fragment>()

    /**
     * Runs from the banner's onAdLoaded callback. A null ad returns before any view is touched.
     */
    private fun bindNativeAd(ad: NativeBannerAd?) {
        if (ad == null) {
            return
        }

        // Drops any earlier registration before the views are registered again below.
        ad.unregisterView()

        // Add the Ad view into the ad container.
        val adChoicesView = AdOptionsView(this, ad, findCachedView(ViewIds.nativeAdview) as NativeAdLayout)
        val adChoicesContainer = findCachedView(ViewIds.llAdChoiceContainer) as LinearLayout
        // Clears the container so a second bind does not stack a second options view.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adChoicesView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle = findCachedView(ViewIds.tvAdTitle) as TextView
        nativeAdTitle.text = ad.advertiserName
        val nativeAdBody = findCachedView(ViewIds.tvAdBody) as TextView
        nativeAdBody.text = ad.getAdBodyText()

        // The call-to-action text is set after this check either way; only its visibility depends
        // on hasCallToAction.
        if (ad.hasCallToAction()) {
            (findCachedView(ViewIds.btnAdCallToAction) as Button).visibility = View.VISIBLE
        } else {
            (findCachedView(ViewIds.btnAdCallToAction) as Button).visibility = View.GONE
        }
        val nativeAdCallToAction = findCachedView(ViewIds.btnAdCallToAction) as Button
        nativeAdCallToAction.text = ad.getAdCallToAction()


        // Only the title and call-to-action button respond to clicks. The icon is passed
        // separately as the ad's icon view.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(findCachedView(ViewIds.tvAdTitle) as TextView)
        clickableViews.add(findCachedView(ViewIds.btnAdCallToAction) as Button)


        // Register the Title and CTA button to allow them to be clicked.
        ad.registerViewForInteraction(
            findCachedView(ViewIds.nativeAdview) as NativeAdLayout,
            findCachedView(ViewIds.ivAdIcon) as ImageView,
            clickableViews
        )
        var adView = findCachedView(ViewIds.nativeAdview) as NativeAdLayout
        // The ad layout is made visible only after all its fields are filled.
        adView.visibility = View.VISIBLE
    }


    /**
     * Makes one fragment per media item from its path and !isVideo, so the flag is true for
     * images. It passes startPosition to each. mediaList must already be set. With 3 items, pages
     * 0 to 2 show items 0 to 2.
     */
    private fun buildFragments(): ArrayList<Fragment> {
        for (i in 0 until mediaList!!.size) {
            fragments.add(
                MediaPreviewFragment.Factory.newInstance(
                    mediaList!![i].path,
                    !mediaList!![i].isVideo, startPosition
                )
            )
        }
        return fragments
    }

    /**
     * On the first call for an id it runs findViewById and stores the result, and later calls
     * return the stored view. An id missing from the layout stores null, and v!! then throws on
     * every call.
     */
    fun findCachedView(i: Int): View {
        if(viewCache == null){
            viewCache = HashMap()
        }
        var v = viewCache!![i]
        if(v == null) {
            v = findViewById<View>(i)
            viewCache?.put(i, v)
        }
        return v!!
    }

    /**
     * Shows the interstitial only if it has finished loading. Back navigation goes ahead in every
     * case.
     */
    override fun onBackPressed() {
        if (interstitialAd != null) {
            if (interstitialAd!!.isAdLoaded) {
                interstitialAd?.show()
            }
        }
        super.onBackPressed()
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnShare -> {
                mediaList!!.let {
                    // The current page index also indexes mediaList, because pages were built in
                    // list order.
                    val item = it[(findCachedView(ViewIds.viewpager) as ViewPager).currentItem]
                    val file = File(item.path)
                    AppHelper.share(file, this)
                }

            }
            R.id.btnSave -> {

                val list = mediaList

                if (list != null) {
                    val currentItem = list[(findCachedView(ViewIds.viewpager) as ViewPager).currentItem]

                    // The target folder depends only on the item's isBusiness flag. Both folders
                    // are fixed absolute paths.
                    val destn = if (currentItem.isBusiness) {
                        "/storage/emulated/0/StatusDownloader/Media/WhatsAppBusiness/"
                    } else {
                        "/storage/emulated/0/StatusDownloader/Media/WhatsApp/"
                    }

                    AppHelper.save(
                        currentItem.path,
                        destn,
                        currentItem.isVideo,
                        this
                    )
                }

            }
            R.id.btnDelete -> {
                // Inflates the confirmation view. Both of its buttons close the ActionDialog
                // instance returned by getInstance.
                val content = layoutInflater.inflate(R.layout.delete_conformation_view, null)
                content.findViewById<View>(R.id.btnCancel).setOnClickListener(object: View.OnClickListener {
                     override fun onClick(v: View?) {
                         val dialog = ActionDialog.getInstance(this@PreviewSliderActivity)
                         if(dialog != null){
                             dialog.dismiss()
                         }

                     }
                 })

                content.findViewById<View>(R.id.btnDelete).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Deletes the file shown on the current page and closes the activity
                        // without updating the pager. Any exception is only logged. In both cases
                        // the dialog is dismissed afterwards.
                        try {
                            val list = mediaList
                            val item =
                                list!![(findCachedView(ViewIds.viewpager) as ViewPager).currentItem]
                            File(item.path).delete()
                            finish()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val dialog = ActionDialog.getInstance(this@PreviewSliderActivity)
                        if(dialog != null)
                            dialog.dismiss()
                    }
                })

                // Shows the dialog only if getInstance and withView both return non-null.
                val dialog = ActionDialog.getInstance(this@PreviewSliderActivity)
                if(dialog != null){
                    val dialogWithView = dialog.withView(content, true)
                    if(dialogWithView != null) {
                        dialogWithView.show()
                    }
                }

            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // statusBarColor exists only from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        }

        setContentView(R.layout.activity_image_slider)
        // Loading starts here so the ad may be ready by the time the user presses back.
        interstitialAd = InterstitialAd(this, getString(R.string.fb_interstitial_ad))
        interstitialAd?.loadAd()

        val nativeBannerAd = NativeBannerAd(this, getString(R.string.fb_native_banner_ad))
        val nativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {}
            // Binds the nativeBannerAd captured above rather than the listener's ad parameter.
            // Errors are ignored, so on failure the ad layout keeps the visibility it has in the
            // layout file.
            override fun onAdLoaded(ad: Ad) {
                bindNativeAd(nativeBannerAd)
            }
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }

        val loadAdConfig = nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
        nativeBannerAd.loadAd(loadAdConfig)
        setSupportActionBar(findCachedView(ViewIds.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        // The extra must be present, because casting null to this non-null type throws.
        this.mediaList = intent.getSerializableExtra("mediaList") as ArrayList<MediaItem>
        this.startPosition = intent.getIntExtra("position", 0)
        // mediaList and startPosition must be assigned before this call, because buildFragments
        // reads both.
        this.adapter = SliderPagerAdapter(this.supportFragmentManager, this.buildFragments())
        (this.findCachedView(ViewIds.viewpager) as ViewPager?)?.adapter = adapter
        (this.findCachedView(ViewIds.viewpager) as ViewPager?)?.currentItem = startPosition
        (this.findCachedView(ViewIds.viewpager) as ViewPager?)?.setPageTransformer(true, SliderPageTransformer())
        (this.findCachedView(ViewIds.btnDelete) as ImageView).setOnClickListener(this@PreviewSliderActivity)
        (this.findCachedView(ViewIds.btnSave) as ImageView).setOnClickListener(this@PreviewSliderActivity)
        (this.findCachedView(ViewIds.btnShare) as ImageView).setOnClickListener(this@PreviewSliderActivity)
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it gets the same interstitial handling.
     * The method returns true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            onBackPressed()
        }
        return true
    }



    /**
     * getItem returns the prebuilt fragment instances by index instead of creating new ones.
     */
    private class SliderPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount() = fragments.size

        /**
         * A fragment still in the list keeps its index. One not found gets POSITION_NONE, which
         * makes the pager drop that page when it refreshes.
         */
        override fun getItemPosition(`object`: Any): Int {
            val index = fragments.indexOf(`object`)
            return if (index == -1) POSITION_NONE else index
        }
    }




}
