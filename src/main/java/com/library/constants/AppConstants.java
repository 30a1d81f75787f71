package com.library.constants;

/**
 * The library's settings; the app fills them in before it uses the push, analytics and crash
 * helpers.
 */
public class AppConstants {

	public static boolean DBG_LEVEL = false;

	/**
	 * Replaced by GoogleAnalyticsManager.initializeGa(context, accountKey).
	 */
	public static String GOOGLE_ANALYTICS_ID = null;

	/**
	 * Null or blank skips CrashUtil.checkCrashesByHockey(context).
	 */
	public static String HOCKEY_APP_ID = null;

	/**
	 * Must be set before a PushNotification is made.
	 */
	public static String PUSH_SENDER_ID = null;

	/**
	 * Fully qualified name of a BaseNotification subclass with a public no-argument constructor.
	 */
	public static String PUSH_NOTIFIER_CLASS_NAME = null;

}
