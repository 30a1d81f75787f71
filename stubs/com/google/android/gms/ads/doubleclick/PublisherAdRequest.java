/*
 * Plain stand-in of com.google.android.gms.ads.doubleclick.PublisherAdRequest (Play Services ads,
 * not served): the builder accepts the request settings.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}

	}

}
