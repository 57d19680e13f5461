/*
 * Asks whether to leave the app and shows the native ad that the shared main view model already
 * holds, rather than loading a new one. Exit closes both the sheet and the activity; cancel closes
 * only the sheet.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.NativeAdRows
import com.pelvavex.whatsappstatussaver.save.download.viewmodels.MainActivityViewModel
import org.koin.android.ext.android.inject

/**
 * Shown on back when the main screen holds a loaded native ad: the ad, and buttons to leave the
 * app or stay.
 */
class ExitBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * This is the same instance the main screen uses, because the module registers it as single.
     */
    private val mainActivityViewModel: MainActivityViewModel by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.exit_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // NativeAdRows.bind looks up the native_ad_row ids, so exit_bottom_sheet must contain
        // those views. With no held ad they stay as inflated.
        mainActivityViewModel.nativeAd?.let { NativeAdRows.bind(it, view) }
        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnExit).setOnClickListener {
            // The sheet is dismissed first, then the host is finished. activity is null once the
            // sheet is detached, and then nothing is finished.
            dismiss()
            activity?.finish()
        }
    }

    companion object {
        fun newInstance() = ExitBottomSheetFragment()
    }
}
