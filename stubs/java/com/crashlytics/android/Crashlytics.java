package com.crashlytics.android;

/** Stand-in for the Crashlytics kit (crash reporting is an outside service): does nothing. */
public class Crashlytics {
}
