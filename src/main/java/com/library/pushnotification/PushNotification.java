/*
 * Configures and starts GCM registration: the constructor requires a sender id, and
 * enablePushNotification hands the icon and notifier class to GCMService through its static fields
 * before registering, so they are in place when the callback arrives.
 */
package com.library.pushnotification;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.library.constants.AppConstants;
import com.library.util.DeviceResourceManager;

public class PushNotification
{
	static final String TAG = "PUSH-NOTIFICATION";

	private Context mContext;

	public interface OnNotificationRecieved
	{
		void onNotificationRecieved();
	}

	public PushNotification(Context context)
	{
		if(AppConstants.PUSH_SENDER_ID == null){
			throw new NullPointerException("Feed library says : Please specify SENDER_ID in config file.");			
		}
		mContext = context;
	}

	public void enablePushNotification(int drawableId, String notifierClass)
	{
		GCMService.drwableId = drawableId;
		GCMService.notificationIntentName = notifierClass;
		GCMRegistrar.checkDevice(mContext);
		GCMRegistrar.checkManifest(mContext);
		String regId = "";
		if (GCMRegistrar.isRegistered(mContext))
		{
			regId = GCMRegistrar.getRegistrationId(mContext);
			
		}
		// An existing id is saved as GCM_TOKEN at once; otherwise registration is requested and
		// the id arrives later through GCMService.onRegistered, so the id read right after
		// register may still be empty.
		if (regId.equals(""))
		{
			GCMRegistrar.register(mContext, AppConstants.PUSH_SENDER_ID);
	        String regid = GCMRegistrar.getRegistrationId(mContext);
			if (AppConstants.DBG_LEVEL)
			{
				Log.d("DeviceRegId", regid);
			}
		}
		else
		{
			new DeviceResourceManager(mContext).addToSharedPref("GCM_TOKEN", regId);
		}
	}

}
