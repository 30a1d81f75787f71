/*
 * Turns a FeedResponse status code into a message for the user; any code without its own case,
 * including the success codes and the default -1, gets the generic retry text.
 */
package com.library.helpers;

public class ErrorHelper {

	public static String getErrorMsg(FeedResponse aResponse){
		
		int lStatusCode = aResponse.getStatusCode();
		
		// The fallback text is the same as the PARSING_FALIED text, so parse failures and
		// unmatched codes look identical to the user.
		String lReturnMsg = "Unable to process your request. Please try again later.";
		
		switch(lStatusCode){
			
		case FeedResponse.NEWORK_UNAVAILABLE:
			lReturnMsg = "No internet connection. Please try later.";
			break;
		case FeedResponse.PARSING_FALIED:
			lReturnMsg = "Unable to process your request. Please try again later.";
			break;
		case FeedResponse.SERVER_TIME_OUT:
			lReturnMsg = "Network error has occured. Please try later.";
			break;
		case FeedResponse.UNKNOWN_NETWORK_ERROR:
			lReturnMsg = "Network error has occured. Please try later.";
			break;
		default:
			break;
		}
		
		return lReturnMsg;
		
	}
	
}
