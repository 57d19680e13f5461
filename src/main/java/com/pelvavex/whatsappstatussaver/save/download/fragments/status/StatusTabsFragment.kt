/*
 * Reads the isBusiness flag from its arguments and builds a pager of three StatusListFragment
 * pages for that flag, keyed "Pictures", "Videos" and "saved_statuses". setupWithViewPager makes
 * one tab per page and takes each tab's title from the adapter's page titles.
 */
package com.pelvavex.whatsappstatussaver.save.download.fragments.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelvavex.whatsappstatussaver.save.download.R
import com.pelvavex.whatsappstatussaver.save.download.ui.adapters.MainPagerAdapter

/**
 * One page of the main screen, for WhatsApp or WhatsApp Business: tabs with the pictures, the
 * videos and the saved statuses of that app.
 */
class StatusTabsFragment : Fragment() {

    /**
     * This is an instance method, so callers write StatusTabsFragment().newInstance(flag). The
     * receiver is discarded, and the returned fragment carries the flag in arguments, which
     * survive recreation.
     */
    fun newInstance(isBusiness: Boolean): StatusTabsFragment {
        val args = Bundle()
        args.putBoolean("isBusiness", isBusiness)
        val fragment = StatusTabsFragment()
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_status_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the fragment was created without newInstance.
        val isBusiness = requireArguments().getBoolean("isBusiness")
        // The pages are nested, so they use the child manager and live and die with this fragment.
        val adapter = MainPagerAdapter(childFragmentManager)
        adapter.addFragment(StatusListFragment().newInstance("Pictures", isBusiness), getString(R.string.tab_pictures))
        adapter.addFragment(StatusListFragment().newInstance("Videos", isBusiness), getString(R.string.tab_videos))
        adapter.addFragment(StatusListFragment().newInstance("saved_statuses", isBusiness), getString(R.string.tab_saved))
        val pager = view.findViewById<ViewPager>(R.id.statusPager)
        pager.adapter = adapter
        view.findViewById<TabLayout>(R.id.statusTabs).setupWithViewPager(pager)
    }
}
