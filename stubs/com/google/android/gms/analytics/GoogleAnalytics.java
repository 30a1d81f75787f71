/*
 * Plain stand-in of com.google.android.gms.analytics.GoogleAnalytics (Play Services analytics,
 * Google Analytics v4, retired and not served): it makes trackers and accepts the settings.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void setDryRun(boolean dryRun) {
	}

	public void setAppOptOut(boolean optOut) {
	}

}
