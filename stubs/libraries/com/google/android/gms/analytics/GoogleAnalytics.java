/*
 * Stand-in for Google's hosted Google Analytics (not served here): it hands out trackers that
 * send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource (R.xml.global_tracker) is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
