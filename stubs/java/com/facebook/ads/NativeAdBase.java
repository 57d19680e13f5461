/*
 * Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members that the app
 * calls. By default no ad fills; AdStandIn lets a test make the next loads succeed.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {
    private String advertiserName;
    private String adBodyText;
    private String adCallToAction;
    private List<View> clickableViews;
    private NativeAdListener listener;

    /**
     * Arguments unused; the SDK loads ads for this placement id.
     */
    public NativeAdBase(Context context, String placementId) {
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        if (!AdStandIn.fills()) {
            AdStandIn.post(() -> listener.onError(this, new AdError("No fill")));
            return;
        }
        advertiserName = AdStandIn.title;
        adBodyText = AdStandIn.body;
        adCallToAction = AdStandIn.callToAction;
        // Only onAdLoaded fires; the SDK later calls onMediaDownloaded too.
        AdStandIn.post(() -> listener.onAdLoaded(this));
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public boolean hasCallToAction() {
        return adCallToAction != null && !adCallToAction.isEmpty();
    }

    /** Clicks on the given views reach the listener as ad clicks. */
    void register(List<View> views) {
        unregisterView();
        clickableViews = views;
        for (View view : views) {
            // Clicks only notify the listener; the SDK also opens the ad's destination.
            view.setOnClickListener(v -> listener.onAdClicked(this));
        }
    }

    public void unregisterView() {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(null);
            }
            clickableViews = null;
        }
    }

    public static class LoadConfig {
        NativeAdListener listener;

        public LoadConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}
