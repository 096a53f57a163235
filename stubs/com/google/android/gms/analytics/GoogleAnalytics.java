/*
 * Stand-in for Google Analytics, which is not served here: no analytics server can be had, so a
 * tracker writes each hit to the log (see Tracker). Only the members that the app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics(context);
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker configured by an XML resource that holds a string named ga_trackingId. */
    public Tracker newTracker(int configResId) {
        String trackingId = "";
        // Only ga_trackingId is read here. Unlike Google Analytics, other settings in the file,
        // such as ga_autoActivityTracking, are ignored.
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable tracker configuration " + configResId, e);
        }
        return new Tracker(trackingId);
    }
}
