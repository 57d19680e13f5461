/*
 * Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members that the app
 * calls. By default no ad fills; AdStandIn lets a test make the next loads succeed.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stays empty; the SDK's view shows ad media.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
