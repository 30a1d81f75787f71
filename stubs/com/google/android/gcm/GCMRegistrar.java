/*
 * Plain stand-in of com.google.android.gcm.GCMRegistrar (the retired GCM helper library, not
 * served): it accepts the calls, and the device never becomes registered.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static boolean isRegistered(Context context) {
		return false;
	}

	/** "" means not registered. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}

}
