/*
 * ViewPager calls this for each visible page while it scrolls. Position 0 is the centred page and
 * -1 is one page to the left.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills.transformers

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The page leaving to the left stays in place, shrinks and fades, while the next page slides over
 * it. Other pages are drawn as they are.
 */
class SliderPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        if (position > -1f && position < 0f) {
            // At position -0.5 the scale is 0.875 and alpha is 0.5. A translationX of half the
            // width cancels the scroll, so the page stays in place.
            val scale = 0.75f + 0.25f * (1f + position)
            page.alpha = 1f + position
            page.translationX = -page.width * position
            page.scaleX = scale
            page.scaleY = scale
        } else {
            // Every property is reset, so a page that moves out of that range does not keep the
            // values set above.
            page.alpha = 1f
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
        }
    }
}
