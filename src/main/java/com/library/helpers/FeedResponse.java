/*
 * A mutable result holder for one feed request. It carries the raw HttpResponse, the response
 * text, the parsed BusinessObject, success and empty flags, a cache-origin flag and an integer
 * status code. The positive constants mark kinds of success, and the negative ones mark errors
 * grouped as network, threading and parsing; ErrorHelper maps several of the negative codes to
 * messages. A new instance starts as not succeeded, null or empty, status -1 and not from cache.
 */
package com.library.helpers;

import com.library.basemodels.BusinessObject;
import com.library.basemodels.Response;

import org.apache.http.HttpResponse;

public class FeedResponse extends Response {

   private static final long serialVersionUID = 1L;

   /**
    * Success codes are small positive numbers (1 to 4), while error codes sit below -1000, so a
    * sign check separates the two groups.
    */
   public static final int POST_REQ_SUCCESS = 4;
   
   public static final int PUT_REQ_SUCCESS = 3;

   public static final int RESULT_CREATED = 2;

   public static final int RESULT_OK = 1;

   /**
    * HTTP ERROR CODE
    */

   public static final int FEED_URL_NULL_EMPTY = -1001;

   public static final int NEWORK_UNAVAILABLE = -1002;

   public static final int SERVER_TIME_OUT = -1003;

   public static final int UNKNOWN_ERROR = -1004;

   public static final int UNKNOWN_NETWORK_ERROR = -1005;

   /*
    * Feed Handling Errors
    */

   public static final int PARSING_FALIED = -1201;
   
   /*
    * Threading Errors
    */
   
   public static final int USER_CANCELLED = -1101;
   
   public static final int CALL_BACK_HANDLER = -1102;

   /*
    * Http Response
    */
   private HttpResponse httpResponse;

   /*
    * Parsed Business Object
    */
   private BusinessObject businessObj;

   private String responseString;

   /*
    * Feed Processing Status
    */
   private Boolean hasSucceed = false;

   /**
    * Starts true, so a response counts as null or empty until setNullEmptyStatus(false) is called.
    */
   private Boolean isNullEmpty = true;

   /*
    * Status code of Api Response
    */
   private int feedStatusCode = -1;

   private Boolean isDataFromCache = false;

   public Boolean hasSucceeded() {
      return hasSucceed;
   }

   /**
    * Accepts null, which then comes back from hasSucceeded and would throw when unboxed in a
    * condition.
    */
   public void setSucessStatus(Boolean isSuccessful) {
      this.hasSucceed = isSuccessful;
   }

   public Boolean issNullEmpty() {
      return isNullEmpty;
   }

   public void setNullEmptyStatus(Boolean isNullEmpty) {
      this.isNullEmpty = isNullEmpty;
   }

   /**
    * Returns -1 until setStatusCode is called, a value that matches none of the constants, so
    * ErrorHelper shows the generic message for it.
    */
   public int getStatusCode() {
      return feedStatusCode;
   }

   public void setStatusCode(int feedStatusCode) {
      this.feedStatusCode = feedStatusCode;
   }

   public String getResonseString() {
      return responseString;
   }

   public void setResonseString(String responseString) {
      this.responseString = responseString;
   }

   public HttpResponse getHttpResponse() {
      return httpResponse;
   }

   public void setHttpResponse(HttpResponse httpResponse) {
      this.httpResponse = httpResponse;
   }

   public BusinessObject getBusinessObj() {
      return businessObj;
   }

   public void setBusinessObj(BusinessObject businessObj) {
      this.businessObj = businessObj;
   }

   public Boolean isDataFromCache() {
      return isDataFromCache;
   }

   public void setDataFromCache(Boolean isFromCache) {
      this.isDataFromCache = isFromCache;
   }

}
