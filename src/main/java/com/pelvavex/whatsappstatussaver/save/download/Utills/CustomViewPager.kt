package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The main screen's pager of status pages. */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
