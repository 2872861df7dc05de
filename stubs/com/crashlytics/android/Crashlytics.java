/*
 * Stand-in for the Crashlytics kit, which is not served here: a kit for Fabric.with that reports
 * nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
