/*
 * Stand-in for Google's hosted Firebase Crash Reporting (not served here): it logs locally and
 * sends nothing.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
