/*
 * Lists status media files in a grid, read from one fixed folder chosen by the list type and by
 * the WhatsApp or WhatsApp Business variant. The arguments are read in setArguments. The folder is
 * scanned on a background thread, and the result is published on the UI thread to mediaList, the
 * empty-state views and the adapter. A scan runs from onViewCreated, on every onStart and on each
 * swipe-to-refresh. Tapping an item opens PreviewSliderActivity with the whole list. The shared
 * view model pushes the preview flag and the grid column count, and each change updates the
 * adapter or the layout.
 */
package com.pelvavex.whatsappstatussaver.save.download.fragments.status

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.ViewIds
import com.pelvavex.whatsappstatussaver.save.download.fragments.adapters.StatusAdapter
import com.pelvavex.whatsappstatussaver.save.download.listeners.MediaClickListener
import com.pelvavex.whatsappstatussaver.save.download.Models.MediaItem
import com.pelvavex.whatsappstatussaver.save.download.view.acitivities.PreviewSliderActivity
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.MainActivityViewModel
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.koin.androidx.viewmodel.ext.android.viewModel

import java.io.File
import java.util.ArrayList

class StatusListFragment : Fragment(), MediaClickListener {

    /**
     * Passed to the adapter with every data update. The view model's previewEnabled LiveData
     * overwrites it.
     */
    var previewEnabled = true;
    private var adapter: StatusAdapter? = null
    private var isWhatsappBussiness: Boolean = false
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Set in setArguments. It is compared with "saved_statuses", "Pictures" and "Videos" to pick
     * both the folder and the file types.
     */
    private var itemType: String? = null
    val mainActivityViewModel: MainActivityViewModel by viewModel()
    /**
     * Holds the last finished scan result. It is null until the first scan completes, and it is
     * the list openPreview sends to the preview screen.
     */
    private var mediaList: ArrayList<MediaItem>? = null

    override fun onItemClick(model: Any?, position: Int) {
        if (model is MediaItem) {
            openPreview(model)
        }
    }

    private fun openPreview(item: MediaItem) {
        activity?.let {
            val previewIntent = Intent(it, PreviewSliderActivity::class.java)
            // The whole list goes along with item.position, which is the item's index in that
            // list, so the preview can open on the tapped file. itemType travels under the
            // isFromSavedScreen key.
            previewIntent.putExtra("mediaList", mediaList)
            previewIntent.putExtra("isFromSavedScreen", itemType)
            previewIntent.putExtra("position", item.position)
            it.startActivity(previewIntent)
        }
    }

    /**
     * True hides the loader and the no-data text. False hides the loader and shows the no-status
     * message. The view? lookups make this a no-op once the view is gone.
     */
    private fun updateEmptyState(isSuccess: Boolean) {
        if (isSuccess) {
            view?.findViewById<AVLoadingIndicatorView>(ViewIds.aviLoader)?.visibility = View.GONE
            view?.findViewById<TextView>(ViewIds.tvNoDataFound)?.visibility = View.GONE

        } else {
            view?.findViewById<AVLoadingIndicatorView>(ViewIds.aviLoader)?.visibility = View.GONE
            view?.findViewById<TextView>(ViewIds.tvNoDataFound)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(ViewIds.tvNoDataFound)?.text =
                resources.getString(R.string.id_no_status_awailable_text)
        }
    }

    override fun onStart() {
        super.onStart()
        // Scans again each time the fragment is started. On first display this is in addition to
        // the scan onViewCreated already began.
        loadStatuses()
    }

    private fun loadStatuses() {
        // A fresh list for each load. The background loop below fills it, and mediaList and the
        // adapter only receive it on the UI thread once it is full. The scan fills its own list: a
        // reload that starts while an earlier scan runs must not get that scan's files too.
        val items = ArrayList<MediaItem>()

        // There are four fixed folders. "saved_statuses" reads this app's download folder, and any
        // other type, null included, reads WhatsApp's .Statuses folder. The variant flag picks the
        // Business folder in both cases. For example, "Videos" with the flag true gives
        // "/storage/emulated/0/WhatsApp Business/Media/.Statuses/".
        val path: String = if (itemType == "saved_statuses") {
            if (!isWhatsappBussiness) "/storage/emulated/0/StatusDownloader/Media/WhatsApp/"
            else "/storage/emulated/0/StatusDownloader/Media/WhatsAppBusiness/"
        } else if (!isWhatsappBussiness) {
            "/storage/emulated/0/WhatsApp/Media/.Statuses/"
        } else {
            "/storage/emulated/0/WhatsApp Business/Media/.Statuses/"
        }
        val targetedFolder = File(path)
        if (targetedFolder.exists()) {
            // listFiles gives null for a folder that can't be listed, which then shows as empty.
            val allFiles = targetedFolder.listFiles() ?: emptyArray()
            var fileName = ""

            doAsync {
                // "saved_statuses" passes both checks, so it collects images and videos.
                // "Pictures" takes only names ending in ".jpg" or "gif", and "Videos" only ".mp4".
                // Any other type ends with an empty list.
                for (i in allFiles.indices) {
                    if (itemType == "Pictures" || itemType == "saved_statuses") {
                        if (allFiles[i].name.endsWith(".jpg") || allFiles[i].name.endsWith("gif")) {
                            fileName = path + allFiles[i].name
                            // The position is the list size before adding, which makes it the
                            // item's index. For example, the third match gets 2.
                            items.add(
                                MediaItem(
                                    items.size,
                                    fileName, isWhatsappBussiness, true
                                )
                            )
                        }
                    }
                    if (itemType == "Videos" || itemType == "saved_statuses") {
                        if (allFiles[i].name.endsWith(".mp4")) {
                            fileName = path + allFiles[i].name
                            items.add(
                                MediaItem(
                                    items.size,
                                    fileName, isWhatsappBussiness, false
                                )
                            )
                        }
                    }
                }
                // mediaList, the empty state and the adapter change together on the UI thread, so
                // the adapter never sees a half-filled list.
                uiThread {
                    mediaList = items
                    updateEmptyState(items.size > 0)
                    adapter?.updateData(previewEnabled, items)
                }
            }
        } else {
            // A missing folder is treated as the app not being installed. The empty state shows,
            // along with a short snackbar naming the variant.
            updateEmptyState(false)
            val noAppsMessage =
                if (isWhatsappBussiness) resources.getString(R.string.id_whatsappbussines_not_installed) else
                    resources.getString(R.string.id_whatsapp_not_installed)
            Snackbar.make(
                activity!!.findViewById(android.R.id.content),
                noAppsMessage, Snackbar.LENGTH_SHORT
            ).show()
        }

        // This runs right after the scan is started, not when it finishes, so the refresh spinner
        // stops before the background scan ends.
        hideRefreshIndicator()
    }

    private fun hideRefreshIndicator() {
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_whats_app_status, container, false);
    }

    /**
     * This is an instance method, so a caller needs an existing StatusListFragment to build
     * another. Its keys must match those read in setArguments.
     */
    fun newInstance(itemType: String, isTypeWhatsappBussiness: Boolean): StatusListFragment {
        val args = Bundle()
        args.putString("itemType", itemType)
        args.putBoolean("isWhatsappTypeBussiness", isTypeWhatsappBussiness)
        val fragment = StatusListFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rv_status)
        swipeRefreshLayout = view.findViewById(R.id.contentView)
        swipeRefreshLayout?.setOnRefreshListener {
            loadStatuses()
        }

        recyclerView?.setHasFixedSize(true)
        // The adapter exists before the first load, so the UI-thread callback in loadStatuses has
        // something to update.
        adapter = StatusAdapter(getString(R.string.fb_native_ad),this)
        recyclerView?.adapter = adapter
        // Starts with three columns until gridSpanCount delivers a value.
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        loadStatuses()

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. Each new flag
        // re-sends the current list, which is still null if no scan has finished.
        mainActivityViewModel.previewEnabled.observe(viewLifecycleOwner, Observer { isEnabled ->
            previewEnabled = isEnabled
            adapter?.updateData(previewEnabled, mediaList)
        })

        // Each non-null span count installs a new GridLayoutManager and replays the fall-down
        // layout animation over the items already shown. A null value is ignored.
        mainActivityViewModel.gridSpanCount.observe(viewLifecycleOwner, Observer { spanCount ->
            spanCount?.let {
                recyclerView?.layoutManager = GridLayoutManager(context, it)
                val controller =
                    AnimationUtils.loadLayoutAnimation(
                        context,
                        R.anim.layout_animation_fall_down
                    )
                recyclerView?.layoutAnimation = controller
                adapter?.notifyDataSetChanged()
                recyclerView?.scheduleLayoutAnimation()
            }
        })
    }

    fun getAdapter() : StatusAdapter? {
        return adapter
    }

    // Reads the list type and WhatsApp variant as soon as arguments are attached.
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // Without arguments, itemType stays null and the variant stays false. loadStatuses then
        // reads WhatsApp's .Statuses folder, but no file type matches, so the list comes back
        // empty.
        if (args != null) {
            itemType = args.getString("itemType")
            isWhatsappBussiness = args.getBoolean("isWhatsappTypeBussiness", false)
        }
    }
}
