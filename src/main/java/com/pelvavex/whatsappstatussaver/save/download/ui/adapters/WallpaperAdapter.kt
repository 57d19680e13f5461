/*
 * Each page passed to update is appended to one growing list of Hit. The rows are the wallpapers,
 * an ad after every four once the ad loads, and then one loading row while setNetworkState(true)
 * holds.
 */
package com.pelvavex.whatsappstatussaver.save.download.ui.adapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvavex.whatsappstatussaver.save.download.Models.Hit
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.listeners.HitClickListener
import com.squareup.picasso.Picasso

/**
 * The wallpapers loaded so far, with native ad rows among them and a loading row at the end while
 * a page loads.
 */
class WallpaperAdapter(adId: String, private val listener: HitClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With interval 4, a loaded ad, 8 hits and loading on, there are 8 + 2 + 1 = 11 rows:
     * positions 4 and 9 are ads and position 10 is the loading row.
     */
    private val adRows = NativeAdRows(adId, 4)
    private val hits = ArrayList<Hit>()
    private var loading = false

    fun update(page: List<Hit>) {
        // Pages are appended, never replaced or deduplicated, so fetching the same page twice
        // shows its wallpapers twice.
        hits.addAll(page)
        notifyDataSetChanged()
    }

    fun setNetworkState(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        adRows.load(recyclerView.context, this)
    }

    override fun getItemCount() = adRows.count(hits.size) + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = when {
        // The loading row is checked first, so it always takes the last position.
        loading && position == itemCount - 1 -> R.layout.item_loading
        adRows.isAd(position) -> R.layout.native_ad_row
        else -> R.layout.item_wallpaper
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = adRows.createHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // item_loading rows are not bound; they show their layout as inflated.
            R.layout.native_ad_row -> adRows.bindHolder(holder)
            R.layout.item_wallpaper -> {
                val index = adRows.itemIndex(position)
                val image = holder.itemView as ImageView
                // The placeholder shows until the preview loads. The cast above requires
                // item_wallpaper's root to be an ImageView.
                Picasso.get().load(hits[index].previewURL)
                    .placeholder(R.drawable.ic_wallpaper_placeholder)
                    .into(image)
                image.setOnClickListener { listener.onHitClick(hits[index], index) }
            }
        }
    }
}
