/*
 * Stand-in for Google Analytics' Tracker (not served here). The app only holds one; it sends
 * nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
