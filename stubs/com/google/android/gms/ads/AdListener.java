/*
 * Plain stand-in of com.google.android.gms.ads.AdListener (Play Services ads, not served): the ad
 * service delivers nothing, so none of these is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

}
