package com.library.util;

import android.content.Context;

import com.library.constants.AppConstants;

import net.hockeyapp.android.CrashManager;

/**
 * Thin wrappers that register HockeyApp's CrashManager.
 */
public class CrashUtil
{

	/**
	 * To check and initialise the exception stack tracing for the user<br>
	 * Use this when you would like to check the logs using the HockeyApp
	 * services, the app ID will be used to map with your online hockey account.
	 * This API will throw a hockey app popup incase of any app crash occurs.
	 * 
	 * @param mContext
	 * @param appId
	 */
	public static void checkCrashesByHockey(Context mContext, String appId)
	{
		// The id is passed as given, with no null or blank check, unlike the overload below.
		CrashManager.register(mContext, appId);
	}

	/**
	 * 
	 * This is similar to the above mentioned checkCrashesByHockey API, just that
	 * it uses the HOCKEY_APP_ID property which is defined in {@link AppConstants}
	 * to check and initialise the exception stack tracing for the user<br>
	 * Use this when you would like to check the logs using the HockeyApp
	 * services, the app ID will be used to map with your online hockey account.
	 * This API will throw a hockey app popup incase of any app crash occurs. <br>
	 * <br>
	 * <b>Note:-</b> HOCKEY_APP_ID property in {@link AppConstants} is required and must be populated
	 * with correct value, for which this API to function.
	 * 
	 * @param context
	 */
	public static void checkCrashesByHockey(Context context)
	{
		String appId = AppConstants.HOCKEY_APP_ID;
		// A null, empty or whitespace-only id skips registration silently instead of failing.
		if(appId != null && appId.trim().length() > 0){
			CrashManager.register(context, appId);
		}
	}
}
