/*
 * Handles GCM intent callbacks: a non-empty registration id is saved in shared preferences as
 * GCM_TOKEN, and registration and message events go to a notifier created on the spot. The
 * notifier class name comes from the static notificationIntentName that PushNotification sets,
 * falling back to the configured constant when it is empty. Unregistration does nothing and errors
 * are only logged in debug builds.
 */
package com.library.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.library.R;
import com.library.constants.AppConstants;
import com.library.util.DeviceResourceManager;

/**
 * Receives GCM callbacks and forwards them to the BaseNotification subclass named in
 * PushNotification.enablePushNotification, else by AppConstants.PUSH_NOTIFIER_CLASS_NAME.
 */
public class GCMService extends GCMBaseIntentService
{

	private static final String TAG = "GCMIntentService";
    /**
     * Static, so values written by PushNotification before registration are visible to the service
     * instance the framework creates in the same process.
     */
    protected static int drwableId = R.drawable.ic_launcher;
    protected static String notificationIntentName = "";

	public GCMService()
	{
		super(AppConstants.PUSH_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		if(regId != null && regId.length() != 0){			
			new DeviceResourceManager(context).addToSharedPref("GCM_TOKEN", regId);
		}
		// A fresh notifier is built on every callback, so a subclass cannot keep state between
		// calls in its instance fields.
		BaseNotification notifier = getNotifier(TextUtils.isEmpty(notificationIntentName) ? AppConstants.PUSH_NOTIFIER_CLASS_NAME : notificationIntentName);
		if (notifier != null) notifier.onRegistered(regId);
		if (AppConstants.DBG_LEVEL)
		{
			Log.i(TAG, "registration Id" + regId);
		}

	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
		/*
		 * Add code to unregister with the server if you want on device id
		 */

	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		if (AppConstants.DBG_LEVEL)
		{
			Log.i(TAG, "Received message");
		}
		// The payload is read from the "message" extra; a missing extra gives null, which is still
		// forwarded to the notifier.
		String message = intent.getStringExtra("message");
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId)
	{
		if (AppConstants.DBG_LEVEL)
		{
			Log.i(TAG, "Received error: " + errorId);
		}

	}

	private void generateNotification(Context context, String message)
	{
		Log.i("PushTest", context.toString());
		if (!TextUtils.isEmpty(message))
		{
			Log.i("PushTest", message);
		}
		BaseNotification notifier = getNotifier(TextUtils.isEmpty(notificationIntentName) ? AppConstants.PUSH_NOTIFIER_CLASS_NAME : notificationIntentName);
		if (notifier != null) notifier.onMessageRecieved(context, message);
	}

	/**
	 * Loads the class by name and builds it with its no-argument constructor; a missing class or a
	 * failed construction is printed and yields null, which both callers skip.
	 */
	private BaseNotification getNotifier(String className)
	{
		try
		{
			Class<BaseNotification> baseNotifier = (Class<BaseNotification>) Class.forName(className);
			BaseNotification notifer = baseNotifier.newInstance();
			return notifer;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static interface PushListners
	{
		public void onMessageRecieved(Context context, String message);

		public void onRegistered(String regId);
	}

}
