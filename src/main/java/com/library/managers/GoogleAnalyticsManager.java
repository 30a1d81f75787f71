/*
 * Sends screen views and events to Google Analytics through one lazily created manager whose SDK
 * handle, tracker and preference listener live in static fields shared by every caller.
 * `initializeGa` must run first: it records the debuggable flag, creates the tracker when a
 * property id is set, applies the stored opt-out value and listens for later changes to it. Every
 * send method gets the tracker through `getGaTracker`, which builds it on demand and throws
 * `IllegalStateException` when none can exist. The event methods also set the tracker's screen
 * name to the category before sending.
 */
package com.library.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.library.constants.AppConstants;

public class GoogleAnalyticsManager {
	/**
	 * Static, so one tracker is shared by every caller; it is built in `initializeGa` or on demand
	 * in `getGaTracker`.
	 */
	private static Tracker mTracker;

	@SuppressWarnings("unused")
	private static GoogleAnalyticsManager mGAManager;
	/**
	 * Read from `AppConstants` when the class loads; the two-argument `initializeGa` overwrites it
	 * before creating the tracker.
	 */
	private static String GA_PROPERTY_ID = AppConstants.GOOGLE_ANALYTICS_ID;
	/**
	 * Name of the boolean preference that opts the app out of tracking when true.
	 */
	private final static String TRACKING_PREF_KEY = "trackingPreference";
	private final static int GA_DISPATCH_PERIOD = 1;
	@SuppressWarnings("unused")
	private final static boolean GA_IS_DRY_RUN = false;
	private static GoogleAnalytics mGa;
	/**
	 * Kept in a static field because `SharedPreferences` holds registered listeners only weakly,
	 * so an unreferenced listener could be collected and stop receiving changes.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
	
	private GoogleAnalyticsManager() {
	}

	/**
	 * Creates the instance on first call and returns that same instance on every later call.
	 */
	public static GoogleAnalyticsManager getInstance() {
        if(mGAManager == null) {
        	mGAManager = new GoogleAnalyticsManager();
        }
        return mGAManager;
    }
	private Boolean isDebuggable = false;
	/**
	 * Creates the tracker and registers a listener that applies
	 * the tracking opt-out preference.
	 * @param context
	 */
	public void initializeGa(final Context context) {
		// Tests the `FLAG_DEBUGGABLE` bit of the application flags; any nonzero result after the
		// mask means the build is debuggable.
		isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		mGa = GoogleAnalytics.getInstance(context);
		// The tracker is only made when a property id is set; otherwise it stays null and
		// `getGaTracker` throws on first use.
		if (GA_PROPERTY_ID != null && GA_PROPERTY_ID != "") {
			mTracker = mGa.newTracker(GA_PROPERTY_ID);
		}
		// With dry run off, hits are dispatched to the service rather than only processed locally.
		mGa.setDryRun(GA_IS_DRY_RUN);
        SharedPreferences sharedPref = PreferenceManager
    			.getDefaultSharedPreferences(context);
        // The listener is registered before the stored value is applied at the end of the method.
        sharedPref
    			.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    				@Override
    				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    					if (key.equals(TRACKING_PREF_KEY)) {
    						// Changes made after registration reach setAppOptOut here; a missing
    						// value reads as false, which keeps tracking on.
    						GoogleAnalytics.getInstance(context).setAppOptOut(sharedPreferences.getBoolean(key, false));
    					}
    				}
    			});
        // Applies the value already stored at start-up, since the listener fires only on later
        // changes.
        mGa.setAppOptOut(sharedPref.getBoolean(TRACKING_PREF_KEY, false));
	}
	/**
	 * Sets the property id and then initializes as {@link #initializeGa(Context)}.
	 * @param context
	 * @param accountKey
	 */
	public void initializeGa(final Context context, String accountKey) {
		// Writes the id to both the shared constant and the cached field, so `getGaTracker` can
		// rebuild the tracker from the same id.
		AppConstants.GOOGLE_ANALYTICS_ID=accountKey;
		GA_PROPERTY_ID = accountKey;
		initializeGa(context);
	}

	/**
	 * 
	 * @return Tracker instance
	 */
	public Tracker getGaTracker() {
		// Builds the tracker when an id is now set but none was created during initialization.
		if (GA_PROPERTY_ID != null && GA_PROPERTY_ID != "" && mTracker == null) 
			mTracker = mGa.newTracker(GA_PROPERTY_ID);

		// No tracker and no id means initialization never ran with a property id.
		if (mTracker == null)
			throw new IllegalStateException("Tracker is not initalised. You must call initializeGa before using. ");
		return mTracker;
	}
	
	/**
	 * send View to Google Analytics
	 * @param nameOfSection
	 */
	public void setGoogleAnalyticsValue(String nameOfSection){
		// A null or empty section name sends nothing.
		if ("".equals(nameOfSection) || nameOfSection == null) {
			return;
		}
		if(AppConstants.DBG_LEVEL){
			Log.d("ADTest","setting GA FOR SECTION ---------->"+nameOfSection);
		}		
		// Send a screenview to GoogleAnalytics
		if(getGaTracker()!=null){
			// A screen name set on the tracker stays on it and is attached to later hits as well.
			getGaTracker().setScreenName(nameOfSection);
			getGaTracker().send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	/**
	 * send event to Google Analytics
	 * @param eventCategoryName
	 * @param eventActionName
	 */
	public void setGoogleAnalyticsEvent(String eventCategoryName, String eventActionName){
		if (eventCategoryName == "" || eventCategoryName == null) {
			return;
		}
		if(AppConstants.DBG_LEVEL){
			Log.d("ADTest","setting GA Event FOR eventName ---------->"+eventCategoryName);
		}
		if(getGaTracker()!=null){
			// The category doubles as the screen name, so later screen views carry it until it is
			// set again.
			getGaTracker().setScreenName(eventCategoryName);
			getGaTracker().send(new HitBuilders.EventBuilder().setCategory(eventCategoryName)
                    .setAction(eventActionName).build());
		}
		
	}
	
	/**
	 * 
	 * @param eventCategoryName
	 * @param eventActionName
	 * @param eventLabelName
	 */
	public void setGoogleAnalyticsEvent(String eventCategoryName, String eventActionName, String eventLabelName){
		if(AppConstants.DBG_LEVEL){
			Log.d("ADTest","setting GA Event FOR SECTION ---------->"+eventCategoryName);
		}
		if(getGaTracker()!=null){
			getGaTracker().setScreenName(eventCategoryName);
			getGaTracker().send(new HitBuilders.EventBuilder().setCategory(eventCategoryName)
                    .setAction(eventActionName).setLabel(eventLabelName).build());
		}
	}
	
	/**
	 * 
	 * @param eventCategoryName
	 * @param eventActionName
	 * @param eventLabelName
	 * @param eventValue
	 */
	public void setGoogleAnalyticsEvent(String eventCategoryName, String eventActionName, String eventLabelName, Long eventValue){
		if (AppConstants.DBG_LEVEL) {
			Log.d("ADTest",
					"setting GA Event FOR SECTION ---------->"
							+ eventCategoryName);
		}	
		if(getGaTracker()!=null){
			getGaTracker().setScreenName(eventCategoryName);
			// `setValue` takes a primitive `long`, so `eventValue` is unboxed here and must not be
			// null.
			getGaTracker().send(
				new HitBuilders.EventBuilder().setCategory(eventCategoryName)
                        .setAction(eventActionName).setLabel(eventLabelName).setValue(eventValue).build());
		}
	}
	/**
	 * send event Google Analytics
	 * @param eventCategoryName screen name
	 * @param eventActionName
	 * @param eventLabelName
	 * @param eventValue
	 * @param campaignUrlValue
	 */
	public void setGoogleAnalyticsEvent(String eventCategoryName, String eventActionName, String eventLabelName, Long eventValue, String campaignUrlValue) {
		if (AppConstants.DBG_LEVEL) {
			Log.d("ADTest",
					"setting GA Event FOR SECTION ---------->"
							+ eventCategoryName);
		}
		
		if (getGaTracker() != null) {
			getGaTracker().setScreenName(eventCategoryName);
			// `setCampaignParamsFromUrl` reads campaign parameters such as `utm_source` from the
			// query string of the given URL.
			getGaTracker().send(
					new HitBuilders.EventBuilder()
							.setCategory(eventCategoryName)
							.setAction(eventActionName)
							.setLabel(eventLabelName)
							.setValue(eventValue)
							.setCampaignParamsFromUrl(campaignUrlValue)
							.build());
		}
	}
	
	/**
	 * Get singleton Instance of GoogleAnalytics 
	 */
	public static GoogleAnalytics getGaInstance(){
		// Null until `initializeGa` has run.
		return mGa;
	}
	
	/**
	 * Sends a screen view carrying custom dimension 1.
	 */
	public void sendCustomDimension(String value){
		// Uses custom dimension index 1.
		sendCustomDimension(1,value);
	}
	
	/**
	 * Sends a screen view carrying the given custom dimension.
	 */
	public void sendCustomDimension(int dimension, String value){
		// Sent as a screen view; throws `IllegalStateException` through `getGaTracker` when no
		// tracker exists.
		getGaTracker().send(new HitBuilders.AppViewBuilder()
        .setCustomDimension(dimension, value).build());
	}

}
