/*
 * Small replacement for the AVLoadingIndicatorView library's view, not the real library: a view
 * inflatable from XML that shows an indeterminate spinner.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    /**
     * Ignores the library's indicatorName and indicatorColor attributes.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
