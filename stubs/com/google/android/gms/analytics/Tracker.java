/*
 * Plain stand-in of com.google.android.gms.analytics.Tracker (Play Services analytics, retired and
 * not served): it accepts hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}

}
