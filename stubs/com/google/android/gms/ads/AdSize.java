/*
 * Plain stand-in of com.google.android.gms.ads.AdSize (Play Services ads, not served): a banner
 * size.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public AdSize(int width, int height) {
	}

}
