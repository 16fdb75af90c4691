/*
 * Stand-in for Crashlytics' crash reporting kit (not served here): it records and sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
