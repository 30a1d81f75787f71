/*
 * Holds app-wide mutable static values shared between screens, and the service base addresses
 * built from the SERVER host.
 */
package biz.bramezo.newsocietyadmin.utils;

public class Society360AdminDataStore {
	public static final String CREATE_TICKET_IMAGE_UPLOAD="";
	public static String selectedFlat = "";
	public static String ImageTag = "";
	// The web service's host; the system property society.server points the app at another one.
	private static final String SERVER = System.getProperty("society.server", "https://www.residence-portal.example");
	/**
	 * Endpoint names are appended to this base, as in URL + "imageupload" for the upload status
	 * request.
	 */
	public static String URL = SERVER + "/Services/Service1.svc/json/";
	public static String URLForImg = SERVER + "/application";
	public static String URLForDownload = SERVER + "/Application";
	public static Boolean fromForgotPass = false;
	public static String NoticerefId = "";
	public static String ListItemnoTag = "";
	public static String ImageOneOrTwoTag = "";

}
