/*
 * StatusAdapter and WallpaperAdapter share this to mix one com.facebook.ads native ad into a list.
 * load fetches the ad and notifies the adapter. count, isAd and itemIndex convert between adapter
 * positions and item indexes, and bind fills each ad row from the same NativeAd.
 */
package com.pelvavex.whatsappstatussaver.save.download.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.pelvavex.whatsappstatussaver.save.download.R

/**
 * Native ad rows among a list's items: one ad, loaded with the list's ad id, placed after every
 * [interval] items once it has loaded. Until then the positions are the items' own.
 */
class NativeAdRows(private val adId: String, private val interval: Int) {
    /**
     * onError does nothing, so after a failed load this stays null and the list shows no ads until
     * load runs again.
     */
    private var ad: NativeAd? = null

    fun load(context: Context, adapter: RecyclerView.Adapter<*>) {
        val nativeAd = NativeAd(context, adId)
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(object : NativeAdListener {
            override fun onAdLoaded(loaded: Ad?) {
                // The ad is set before the notify, so the rebuilt list already counts the ad rows.
                ad = nativeAd
                adapter.notifyDataSetChanged()
            }

            override fun onError(failed: Ad?, error: AdError?) {}
            override fun onAdClicked(clicked: Ad?) {}
            override fun onLoggingImpression(shown: Ad?) {}
            override fun onMediaDownloaded(downloaded: Ad?) {}
        }).build())
    }

    /**
     * An ad follows each full group only: interval 4 with 10 items gives 10 + 2 = 12 rows and no
     * ad after the last two items.
     */
    fun count(items: Int) = if (ad == null) items else items + items / interval

    /**
     * Every (interval + 1)th row is an ad: with interval 4, these are positions 4, 9 and 14.
     */
    fun isAd(position: Int) = ad != null && (position + 1) % (interval + 1) == 0

    /** The index in the item list of a position that is not an ad. */
    fun itemIndex(position: Int) = if (ad == null) position else position - (position + 1) / (interval + 1)

    /** A holder of a row made from the given layout: native_ad_row for ads, or an item's layout. */
    fun createHolder(parent: ViewGroup, layout: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    fun bindHolder(holder: RecyclerView.ViewHolder) {
        ad?.let { bind(it, holder.itemView) }
    }

    companion object {
        /** Shows a loaded ad in a view made from native_ad_row. */
        fun bind(ad: NativeAd, row: View) {
            // A NativeAd is registered with one view at a time, so binding moves it here. The row
            // bound last is the one that takes clicks.
            ad.unregisterView()
            val adLayout = row.findViewById<NativeAdLayout>(R.id.adRowView)
            val choices = row.findViewById<LinearLayout>(R.id.llAdRowChoices)
            // The container is cleared first, or a recycled row would gain one more AdOptionsView
            // on each bind.
            choices.removeAllViews()
            choices.addView(AdOptionsView(row.context, ad, adLayout), 0)
            val title = row.findViewById<TextView>(R.id.tvAdRowTitle)
            title.text = ad.advertiserName
            row.findViewById<TextView>(R.id.tvAdRowBody).text = ad.adBodyText
            val callToAction = row.findViewById<Button>(R.id.btnAdRowCallToAction)
            callToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.GONE
            callToAction.text = ad.adCallToAction
            // Only the title and the call-to-action button take clicks. The media view and the
            // icon are passed so the library fills them.
            ad.registerViewForInteraction(
                adLayout,
                row.findViewById<MediaView>(R.id.adRowMedia),
                row.findViewById<ImageView>(R.id.ivAdRowIcon),
                listOf(title, callToAction)
            )
            adLayout.visibility = View.VISIBLE
        }
    }
}
