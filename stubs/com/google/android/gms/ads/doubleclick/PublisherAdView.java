/*
 * Plain stand-in of com.google.android.gms.ads.doubleclick.PublisherAdView (Play Services ads, not
 * served): an empty banner view; loadAd loads nothing and calls no listener.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class PublisherAdView extends FrameLayout {

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(PublisherAdRequest publisherAdRequest) {
	}

}
