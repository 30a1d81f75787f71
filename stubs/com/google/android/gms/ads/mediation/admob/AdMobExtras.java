/*
 * Plain stand-in of com.google.android.gms.ads.mediation.admob.AdMobExtras (Play Services ads, not
 * served): extra request parameters for the ad network.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	public AdMobExtras(Bundle extras) {
	}

}
