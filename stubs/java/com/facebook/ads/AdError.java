/*
 * Stand-in for the ad SDK (com.facebook.ads), not the real library: only the members that the app
 * calls. By default no ad fills; AdStandIn lets a test make the next loads succeed.
 */
package com.facebook.ads;

public class AdError {
    /**
     * No error code, unlike the SDK's AdError.
     */
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
