/*
 * Fills a RecyclerView from a MediaItem list that updateData replaces whole. NativeAdRows maps
 * adapter positions to list indexes, and once its ad loads, every tenth cell is an ad.
 */
package com.pelvavex.whatsappstatussaver.save.download.fragments.adapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelvavex.whatsappstatussaver.save.download.Models.MediaItem
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.listeners.MediaClickListener
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.NativeAdRows
import java.io.File

/**
 * Thumbnails of a status grid, with native ad cells among them. A tap hands the item to the
 * listener while previews are enabled.
 */
class StatusAdapter(adId: String, private val listener: MediaClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * With interval 9, a loaded ad and 20 items, the count is 20 + 2 = 22 and positions 9 and 19
     * are ads. Position 21 maps to item 19.
     */
    private val adRows = NativeAdRows(adId, 9)
    private var items: List<MediaItem> = emptyList()
    private var previewEnabled = true

    fun updateData(previewEnabled: Boolean, list: ArrayList<MediaItem>?) {
        this.previewEnabled = previewEnabled
        // A null list shows an empty grid. previewEnabled is read when a cell is tapped, so a
        // change applies even to cells bound earlier.
        items = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Every attach starts a new ad load. When the ad arrives the adapter is notified, and the
        // rows are counted again.
        adRows.load(recyclerView.context, this)
    }

    override fun getItemCount() = adRows.count(items.size)

    override fun getItemViewType(position: Int) =
        if (adRows.isAd(position)) R.layout.native_ad_row else R.layout.item_status

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = adRows.createHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == R.layout.native_ad_row) {
            adRows.bindHolder(holder)
            return
        }
        // The listener gets the list index, not the adapter position, so ad cells never shift it.
        val index = adRows.itemIndex(position)
        val item = items[index]
        // The holder's itemView is cast to ImageView, so item_status must have an ImageView as its
        // root.
        val thumbnail = holder.itemView as ImageView
        Glide.with(thumbnail).load(File(item.path)).centerCrop().into(thumbnail)
        thumbnail.setOnClickListener {
            if (previewEnabled) {
                listener.onItemClick(item, index)
            }
        }
    }
}
