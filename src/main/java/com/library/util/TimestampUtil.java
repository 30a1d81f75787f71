/*
 * Reformats and interprets dates held as text, with no shared state. The two getDateInCommonFormat
 * methods reorder a slash-separated date into "Month day, year" by finding where the day, month
 * and year sit in a slash pattern. getDateFromDateByLine is the relative-time path: it rebuilds a
 * comma-separated timestamp with a numeric month, convertStringToDate parses it, getTimeDiff
 * measures the milliseconds elapsed until now, and getTimeMessage turns them into a "... ago"
 * phrase. For older or unmeasurable times it falls back to the first two comma fields via
 * getDateFromDateTimeStamp.
 */
package com.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampUtil {

	/**
	 * Each of the three pattern segments is checked for "d", then "m", then "y", case-sensitively;
	 * a segment with none of them leaves its index at 0. For example, "dd/mm/yyyy" gives day 0,
	 * month 1, year 2, so "05/03/2021" becomes "Mar 05, 2021". A pattern with no slash returns "",
	 * and a pattern without three segments or a dstr without a slash returns dstr unchanged.
	 */
	public static String getDateInCommonFormat(String dstr, String dateFormat){
		 String[] dateFormatArry = null;
		 if(dateFormat.contains("/")){
			 dateFormatArry = dateFormat.split("\\/");
		 }
		 int dDate = 0;
		 int mDate = 0;
		 int yDate = 0;
		 
		 if(dateFormatArry !=null ){
			 if(dateFormatArry.length == 3)
			 {
				 for( int i=0 ;i<3 ;i++){
					 if(dateFormatArry[i].contains("d")){
						 dDate = i;
					 }else if(dateFormatArry[i].contains("m")){
						 mDate = i;
					 }else if(dateFormatArry[i].contains("y")){
						 yDate = i;
					 }
					
				 }
				 if(dstr.contains("/")){
					 String[] strArry = dstr.split("\\/");
					 // The regex drops one leading zero only when a digit follows, so "03" becomes
					 // "3" and matches the month lookup, while "0" stays as it is; day and year
					 // keep their zeros.
					 String month =  getMonthValue(strArry[mDate].replaceFirst("^0(?=\\d)", ""));
					 String day =  strArry[dDate];
					 String year =  strArry[yDate];
					 return month + " " + day + ", " + year;
					 
				 }else{
					 return dstr;
				 }
			 }else{
				 return dstr;
			 }
		 }else{
			 return "";
		 }
		 
		
	}
	/**
	 * Same steps as getDateInCommonFormat but with full month names, so "05/03/2021" with
	 * "dd/mm/yyyy" gives "March 05, 2021".
	 */
	public static String getDateInCommonFormatFullName(String dstr, String dateFormat){
		 String[] dateFormatArry = null;
		 if(dateFormat.contains("/")){
			 dateFormatArry = dateFormat.split("\\/");
		 }
		 int dDate = 0;
		 int mDate = 0;
		 int yDate = 0;
		 
		 if(dateFormatArry !=null ){
			 if(dateFormatArry.length == 3)
			 {
				 for( int i=0 ;i<3 ;i++){
					 if(dateFormatArry[i].contains("d")){
						 dDate = i;
					 }else if(dateFormatArry[i].contains("m")){
						 mDate = i;
					 }else if(dateFormatArry[i].contains("y")){
						 yDate = i;
					 }
					
				 }
				 if(dstr.contains("/")){
					 String[] strArry = dstr.split("\\/");
					 String month =  getMonthValueFullName(strArry[mDate].replaceFirst("^0(?=\\d)", ""));
					 String day =  strArry[dDate];
					 String year =  strArry[yDate];
					 return month + " " + day + ", " + year;
					 
				 }else{
					 return dstr;
				 }
			 }else{
				 return dstr;
			 }
		 }else{
			 return "";
		 }
		 
		
	}
	public String getDateInDaysOrHoursAgoFormat(String dataStr){
		return null;
	}
	
	/**
	 * Only "1" to "12" are matched; any other text, such as "0", "13" or "03", returns "Dec".
	 */
	public static String getMonthValue(String dMonth){
		
		if(dMonth.equalsIgnoreCase("1"))
			return "Jan";
		else if(dMonth.equalsIgnoreCase("2"))
			return "Feb";
		else if(dMonth.equalsIgnoreCase("3"))
			return "Mar";
		else if(dMonth.equalsIgnoreCase("4"))
			return "Apr";
		else if(dMonth.equalsIgnoreCase("5"))
			return "May";
		else if(dMonth.equalsIgnoreCase("6"))
			return "June";
		else if(dMonth.equalsIgnoreCase("7"))
			return "July";
		else if(dMonth.equalsIgnoreCase("8"))
			return "Aug";
		else if(dMonth.equalsIgnoreCase("9"))
			return "Sep";
		else if(dMonth.equalsIgnoreCase("10"))
			return "Oct";
		else if(dMonth.equalsIgnoreCase("11"))
			return "Nov";
		else if(dMonth.equalsIgnoreCase("12"))
			return "Dec";
		else
			return "Dec";
	}
	
public static String getMonthValueFullName(String dMonth){
	if(dMonth.equalsIgnoreCase("1"))
		return "January";
	else if(dMonth.equalsIgnoreCase("2"))
		return "February";
	else if(dMonth.equalsIgnoreCase("3"))
		return "March";
	else if(dMonth.equalsIgnoreCase("4"))
		return "April";
	else if(dMonth.equalsIgnoreCase("5"))
		return "May";
	else if(dMonth.equalsIgnoreCase("6"))
		return "June";
	else if(dMonth.equalsIgnoreCase("7"))
		return "July";
	else if(dMonth.equalsIgnoreCase("8"))
		return "August";
	else if(dMonth.equalsIgnoreCase("9"))
		return "September";
	else if(dMonth.equalsIgnoreCase("10"))
		return "October";
	else if(dMonth.equalsIgnoreCase("11"))
		return "November";
	else if(dMonth.equalsIgnoreCase("12"))
		return "December";
	else
		return "December";
	}
	
	/**
	 * Matches three-letter abbreviations case-insensitively; unknown text gives the current month
	 * from the system clock, where Date.getMonth is zero-based, hence the +1.
	 */
	public static int getMonthIntValue(String dMonth){
		
		if(dMonth.equalsIgnoreCase("Jan"))
			return 1;
		else if(dMonth.equalsIgnoreCase("Feb"))
			return 2;
		else if(dMonth.equalsIgnoreCase("Mar"))
			return 3;
		else if(dMonth.equalsIgnoreCase("Apr"))
			return 4;
		else if(dMonth.equalsIgnoreCase("May"))
			return 5;
		else if(dMonth.equalsIgnoreCase("Jun"))
			return 6;
		else if(dMonth.equalsIgnoreCase("Jul"))
			return 7;
		else if(dMonth.equalsIgnoreCase("Aug"))
			return 8;
		else if(dMonth.equalsIgnoreCase("Sep"))
			return 9;
		else if(dMonth.equalsIgnoreCase("Oct"))
			return 10;
		else if(dMonth.equalsIgnoreCase("Nov"))
			return 11;
		else if(dMonth.equalsIgnoreCase("Dec"))
			return 12;
		else
			return new Date().getMonth() + 1;
	}
	
	/*Parses a date such as "MM dd, yyyy, hh.mmAM"; returns null if it cannot be parsed */
	public static Date convertStringToDate(String date_inString){
		Date convertedString = null;
		
		SimpleDateFormat format = null;
		try{
			// Expects a numeric month, day, year, then a 12-hour time with a dot and an AM/PM
			// marker, e.g. "3 14, 2020, 09.30AM". A null argument throws at trim rather than
			// returning null.
			format = new SimpleDateFormat("MM dd', 'yyyy', 'hh.mma");

			convertedString = format.parse(date_inString.trim());

		}catch(ParseException ex){
			ex.printStackTrace();

		}
		return convertedString;
	}

	
	/**
	 * An unparsable date sets the difference to 0, which getTimeMessage renders as "0 sec ago". A
	 * date in the future gives a negative difference and reaches the fallback branch.
	 */
	public static String getTimeDiff(String date_inString, String serverTime) {

		long EnteredTime=0;
		long CurrentTime=0;
		Date date=convertStringToDate(date_inString);
		CurrentTime=new Date().getTime();
		if (date!=null) {
			EnteredTime=date.getTime();			
			CurrentTime=CurrentTime-EnteredTime;			
		}
		else
			CurrentTime=0;

		return getTimeMessage(CurrentTime,serverTime);
	}
	
	/**
	 * Seconds are truncated from milliseconds and bucketed: under 60 as seconds, under 3600 as
	 * minutes, under 86400 as hours, then days up to 3. For example, 7,200,000 ms is 7200 s,
	 * giving "2 hours ago". Four or more days, or a negative value, use the date taken from
	 * serverTime.
	 */
	public static String getTimeMessage(long currentTime,String serverTime){
		String result = "";
		long seconds = currentTime / 1000;
		if (seconds >=0 && seconds<60) {
			result=seconds+" sec ago";
		}
		else if (60<=seconds && seconds< 3600) {
			long mins=seconds/60;
			if (mins==1) {
				result=mins+" min ago";				
			} else {
				result=mins+" mins ago";	
			}

		}
		else if (seconds>= 3600 && seconds< 86400) {
			long hrs=seconds/3600;
			if (hrs==1) {
				result=hrs+" hour ago";

			} else {
				result=hrs+" hours ago";
			}
			
		}else if (seconds >= 86400) {
			long days=seconds/86400;
			if (days==1) {
				result=days+" day ago";
			} else if (days<=3) {
				result=days+" days ago";
			} else {
				result=getDateFromDateTimeStamp(serverTime);
			}
		}else {
			result=getDateFromDateTimeStamp(serverTime);
		}

		return result;
		
	}
	
	/**
	 * Needs at least three comma fields and joins the first with the trimmed second, so "Mar 14,
	 * 2020, 09.30AM" gives "Mar 14, 2020"; fewer fields give "".
	 */
	public static String getDateFromDateTimeStamp(String serverTime){
		String result="";
		String[] serverTimeSplit=serverTime.split("\\,");
		if (serverTimeSplit.length>2) {
			result=(serverTimeSplit[0]+", "+serverTimeSplit[1].trim());
		} else {
			return "";
		}			
		return result;
	}
	
	/*Main functionality to convert date to "seconds, minute,hour,day ago" */
	public static String getDateFromDateByLine(String serverTime) {
		String result = "";
		String timeStamp = "";
		String date_inString = "";
		// Three fields are read as "Mon dd, yyyy, hh.mmAM", and four as the same preceded by an
		// extra field. Any other count leaves date_inString empty, which fails to parse and ends
		// as "0 sec ago".
		String[] serverTimeSplit = serverTime.split("\\,");
		result = serverTimeSplit[0];
		String[] monthAndDate = null;
		for (int i = 0; i < serverTimeSplit.length; i++) {
			if (serverTimeSplit.length == 3) {

				if (i == 0) {

					monthAndDate = serverTimeSplit[0].trim().split("\\ ");

					// "Mar 14" becomes "3 14,", and later fields are appended with their commas
					// restored, giving "3 14, 2020, 09.30AM". The fields keep their leading
					// spaces, which the ", " literals in the parse pattern need.
					date_inString = String.valueOf(getMonthIntValue(monthAndDate[0])) + " " + monthAndDate[1] + ",";

				} else if (i == serverTimeSplit.length - 1) {

					date_inString += serverTimeSplit[i];

				} else {
					date_inString += serverTimeSplit[i] + ",";
				}
				timeStamp = serverTime;
			} else if (serverTimeSplit.length == 4) {
				// The fallback timestamp drops the leading field so that getDateFromDateTimeStamp
				// still sees three fields; it is recomputed on each pass with the same result.
				timeStamp = removeByLineFromDateByLine(serverTime);
				if (i == 1) {

					monthAndDate = serverTimeSplit[1].trim().split("\\ ");

					date_inString = String.valueOf(getMonthIntValue(monthAndDate[0])) + " " + monthAndDate[1] + ",";

				} else if (i > 1) {

					if (i == serverTimeSplit.length - 1) {

						date_inString += serverTimeSplit[i];

					} else {
						date_inString += serverTimeSplit[i] + ",";
					}
				}
			}
		}
		return getTimeDiff(date_inString, timeStamp);
	}
	/**
	 * Drops the first comma field and keeps the rest with their separators, e.g. "byline, Mar 14,
	 * 2020, 09.30AM" becomes "Mar 14, 2020, 09.30AM".
	 */
	public static String removeByLineFromDateByLine(String serverTime) {
		String[] serverTimeSplit = serverTime.split("\\,");
		String result = serverTimeSplit[0];
		String date_inString = "";
		for (int i = 1; i < serverTimeSplit.length; i++) {
			if (i == serverTimeSplit.length - 1) {

				date_inString += serverTimeSplit[i];

			} else {
				date_inString += serverTimeSplit[i] + ",";
			}

		}
		return date_inString.trim();
	}
	/**
	 * The second comma field must split on single spaces into at least four parts, "dd Mon yyyy
	 * HH:mm:ss", or indexing throws. For example, "Sat, 14 Mar 2020 13:05:00 GMT" is rebuilt as
	 * "3/14/2020 13:05:00" for the 24-hour pattern; a parse failure prints a trace and returns
	 * null.
	 */
	public static Date getServerTime(String serverTime){
		Date result=null;
		String[] timSplit=serverTime.split("\\,");
		if (timSplit.length>1) {
			String[] monAndYear=timSplit[1].trim().split(" ");			
			String date=getMonthIntValue(monAndYear[1])+"/"+
					monAndYear[0]+"/"+monAndYear[2]+" "+
					monAndYear[3];

			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			try {
				result= format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			try {
				// The exception is caught at once just to print a trace, so the method goes on and
				// returns null.
				throw new Exception("Date Format Incorrect");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
