/*
 * Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members that the app
 * calls. By default no ad fills; AdStandIn lets a test make the next loads succeed.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The marker beside an ad that says it is one. */
public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
        // Fixed text; the SDK shows an AdChoices icon.
        setText("Ad");
    }
}
