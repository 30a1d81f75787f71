/*
 * No-op hooks; GCMService reflectively creates a subclass and calls them.
 */
package com.library.pushnotification;

import android.content.Context;

public class BaseNotification
{
	public void onRegistered(String regId)
	{
	}

	public void onMessageRecieved(Context context, String message)
	{

	}

}
