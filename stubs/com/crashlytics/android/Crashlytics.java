/*
 * Stand-in for the crash-reporting kit, a remote service that can't be had here: reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
