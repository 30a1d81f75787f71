package biz.bramezo.newsocietyadmin.utils;

public class Society360AdminDataStore {
	public static final String CREATE_TICKET_IMAGE_UPLOAD="";
	public static String selectedFlat = "";
	public static String ImageTag = "";
	public static String URL = "https://www.residence-portal.example/Services/Service1.svc/json/";
	public static String URLForImg = "https://www.residence-portal.example/application";
	public static String URLForDownload = "https://www.residence-portal.example/Application";
	public static Boolean fromForgotPass = false;
	public static String NoticerefId = "";
	public static String ListItemnoTag = "";
	public static String ImageOneOrTwoTag = "";

}
