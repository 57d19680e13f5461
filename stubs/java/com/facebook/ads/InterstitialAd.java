/*
 * Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members that the app
 * calls. By default no ad fills; AdStandIn lets a test make the next loads succeed.
 */
package com.facebook.ads;

import android.content.Context;

/** Loads only when the stand-in fills; otherwise it stays unloaded and reports nothing. */
public class InterstitialAd implements Ad {
    private boolean loaded;
    private InterstitialAdListener listener;

    /**
     * Both arguments are ignored; the real SDK requests ads for the placement id.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd() {
        // No fill fires no callback here, unlike the SDK, which calls onError.
        if (AdStandIn.fills()) {
            AdStandIn.post(() -> {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            });
        }
    }

    public void loadAd(LoadConfig config) {
        listener = config == null ? null : config.listener;
        loadAd();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which is then used up; the stand-in's ad is closed at once. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdStandIn.recordShow();
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            AdStandIn.post(() -> listener.onInterstitialDismissed(this));
        }
        return true;
    }

    public static class LoadConfig {
        InterstitialAdListener listener;

        public LoadConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
