package com.library.managers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Each loadAd call builds a new PublisherAdView and hands it to the listener only once an ad has
 * loaded. The view is not attached to any layout here.
 */
public class AdManager {

	private Boolean isNativeAdd=false;

	AdManagerListener mAdManagerListener;
	private static AdManager mAdManager;
	private String[] timesappstats;

	public void setAdManagerListener(AdManagerListener listener) {
		mAdManagerListener = listener;
	}
	
	/**
	 * Created on the first call; every later call returns that same object.
	 */
	public static AdManager getInstance() {
		if (mAdManager == null) {
			mAdManager = new AdManager();
		}
		return mAdManager;
	}


	/**
	 * @param context	Existing context of the caller page
	 * @param width		Width of the Ad Banner
	 * @param height	Height of the Ad Banner
	 * @param ad_unit  	Ad unit ID of the banner
	 * @param privacy_compliance	Keyword added to the ad request, or null
	 * @param listener		AdManagerListener for receiving callbacks 
	 */

	public void loadAd(Context context,int width,int height,String ad_unit,String privacy_compliance, final AdManagerListener listener) {
		
		setAdManagerListener(listener);
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		final PublisherAdView adView = new PublisherAdView(context);
		adView.setAdUnitId(ad_unit);
		// One fixed size, built from the width and height given.
		adView.setAdSizes(new AdSize(width, height));
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				
			}

			// The loaded view is passed to the listener given to this call. The stored
			// mAdManagerListener is not used.
			public void onAdLoaded() {
				if(listener!=null)
				listener.AdLoaded(adView);
			}

			public void onAdOpened() {
			}

			public void onAdLeftApplication() {

			}

			public void onAdFailedToLoad(int err_cd) {
				if(listener!=null)
				listener.AdFailed(err_cd);
				
			}

		});
		if (privacy_compliance != null) {
			adRequestBuilder.addKeyword(privacy_compliance);
		}
		// Uses the last known network-provider fix. When there is none, the request goes out
		// without a location.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			adRequestBuilder.setLocation(location);
	
		adView.loadAd(adRequestBuilder.build());
	}

	/**
	 * @param context	Existing context of the caller page
	 * @param ad_unit  	Ad unit ID of the banner
	 * @param privacy_compliance	Keyword added to the ad request, or null
	 * @param listener		AdManagerListener for receiving callbacks 
	 * @param adSizes	Allowed sizes of the Ad Banner
	 */

	public void loadAd(Context context,String ad_unit,String privacy_compliance,final AdManagerListener listener,AdSize...adSizes) {
		setAdManagerListener(listener);
		PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
		final PublisherAdView adView = new PublisherAdView(context);
		// The flag is set only by the appCP overload and is cleared here. So the App_CP extras go
		// on exactly one request, and the next plain call sends none.
		if(isNativeAdd){
			isNativeAdd=false;
			String[] appCP=timesappstats;
	  	    Bundle extras = new Bundle();
	  	     extras.putStringArray("App_CP",appCP);
	  	     adRequestBuilder.addNetworkExtras(new AdMobExtras(extras));
		}
		adView.setAdUnitId(ad_unit);
		adView.setAdSizes(adSizes);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				
			}

			public void onAdLoaded() {
				if(listener!=null)
				listener.AdLoaded(adView);
			}

			public void onAdOpened() {
			}

			public void onAdLeftApplication() {

			}

			public void onAdFailedToLoad(int err_cd) {
				if(listener!=null)
				listener.AdFailed(err_cd);
				
			}

		});
		if (privacy_compliance != null) {
			adRequestBuilder.addKeyword(privacy_compliance);
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
			adRequestBuilder.setLocation(location);
	
		adView.loadAd(adRequestBuilder.build());

	}

	/**
	 * Stores appCP and raises the flag, then delegates. The array reaches the request as the
	 * "App_CP" AdMob network extra.
	 */
	public void loadAd(Context context,String ad_unit,String privacy_compliance,final AdManagerListener listener, String[] appCP,AdSize...adSizes) {
		timesappstats=appCP;
		isNativeAdd=true;
		loadAd(context, ad_unit, privacy_compliance, listener,adSizes);
	}
	
	
	public static interface AdManagerListener {
		public void AdLoaded(View view);
		public void AdFailed(int err_cd);
		
	}

	
}
