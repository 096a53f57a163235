/*
 * Builds Google Analytics trackers on first use and keeps them, so every caller of getTracker with
 * the same TrackerName gets one shared Tracker rather than a new one per call.
 */
package com.jalrotix.shakelottery;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application that keeps one Google Analytics tracker per TrackerName.
 */

public class MyApp extends Application {

    public static int GENERAL_TRACKER = 0;

    static final String PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled by getTracker, with at most one entry per key; nothing in this class removes entries.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public MyApp() {
        super();
    }

    /**
     * Synchronized so two threads asking for a missing key cannot both create and store a tracker.
     * APP_TRACKER is built from PROPERTY_ID, GLOBAL_TRACKER from its XML config, and any other key
     * falls through to the ecommerce XML config.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

}
