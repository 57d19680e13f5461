/*
 * A ValueAnimator runs from 0 to 100 and rewrites the view's text on every frame.
 */
package com.pelvavex.whatsappstatussaver.save.download.Utills

import android.animation.ValueAnimator
import android.widget.TextView

/** Counts a loader text up from 0 % to 100 % over the given time, after the text it holds. */
class LoaderAnimator {
    fun animate(textView: TextView, durationMillis: Long) {
        // The text is read once, so each frame adds to the first text: "Loading" becomes "Loading
        // 42 %".
        val text = textView.text
        ValueAnimator.ofInt(0, 100).apply {
            duration = durationMillis
            addUpdateListener { textView.text = "$text ${it.animatedValue} %" }
            start()
        }
    }
}
