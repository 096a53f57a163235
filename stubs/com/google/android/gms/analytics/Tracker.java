/*
 * Stand-in for Google Analytics' tracker: no analytics server can be had, so send builds the hit
 * from what it was given and writes it to the log under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(params);
        hit.put("trackingId", mTrackingId);
        if (mScreenName != null) hit.put("screenName", mScreenName);
        hit.put("advertisingIdCollection", Boolean.toString(mAdvertisingIdCollection));
        // Nothing is queued or sent, unlike the real tracker, which dispatches hits to the
        // Analytics servers.
        Log.i("Analytics", hit.toString());
    }
}
