/*
 * Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members that the app
 * calls. By default no ad fills; AdStandIn lets a test make the next loads succeed.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What the stand-in fills ads with, set by a test, and the interstitials shown. */
public final class AdStandIn {
    static String title;
    static String body;
    static String callToAction;
    private static int interstitialsShown;

    private AdStandIn() {
    }

    /** Makes the next loads succeed with this content. */
    public static void fill(String title, String body, String callToAction) {
        AdStandIn.title = title;
        AdStandIn.body = body;
        AdStandIn.callToAction = callToAction;
    }

    /** Back to the default: no ad fills, and no interstitial has been shown. */
    public static void reset() {
        fill(null, null, null);
        interstitialsShown = 0;
    }

    public static int interstitialsShown() {
        return interstitialsShown;
    }

    static boolean fills() {
        return title != null;
    }

    static void recordShow() {
        interstitialsShown++;
    }

    /** Ad callbacks arrive on the main thread a moment after the load, as over the network. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, 100);
    }
}
