/*
 * Runs HTTP GET, POST and PUT requests and records the outcome in a caller-supplied `FeedResponse`
 * instead of throwing. GET asks for gzip, is executed by `HttpHelper.execute` and decodes its body
 * with `generateString`. POST and PUT build a fresh `DefaultHttpClient` per call, send JSON
 * headers by default, read the body as UTF-8 and shut the client down afterwards. Only status 200
 * and 201 count as success. Other statuses go through `wrapHttpError`, which stores the code and
 * error body, and network exceptions become `FeedResponse` error codes.
 */
package com.library.managers;

import android.util.Log;

import com.library.helpers.FeedResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

// Wrapper class for Executing HTTP and HTTPS requests.!!
public class HttpManager {

  /**
   * Executes given http get on particular url and stores the http string
   * representation in the response
   * 
   * @param url
   * @param response filled with String data
   */
  public void executeGetRequest(String url, FeedResponse response) {
    // Passing null headers sends only the gzip `Accept-Encoding` header.
    executeGetRequest(url, null, response);
  }
  
  /**
   * Executes given http post on particular url and stores the http string
   * representation in the response
   * 
   * @param url
   * @param response filled with String data
   * @param entity
   */
  public void executePostRequest(String url, FeedResponse response, HttpEntity entity) {
    // Null headers and the four-argument form mean a POST with the default JSON headers.
    executePostRequest(url, null, response, entity);
  }

  /**
   * Executes given http get on particular url with header name value pair and stores
   * the http string representation in the response
   * 
   * @param url
   * @param response filled with String data
   */
  public void executeGetRequest(String url, List<NameValuePair> requestHeaders, FeedResponse response) {
    HttpEntity entity = null;
    // Only trims and encodes spaces, e.g. " /a b " becomes "/a%20b"; any other character must
    // already be encoded by the caller.
    final String fixedUrl = url.trim().replace(" ", "%20");
    HttpGet request = new HttpGet(fixedUrl);
    // Asks for a compressed body; `generateString` unzips it when the reply carries
    // `Content-Encoding: gzip`.
    request.addHeader("Accept-Encoding", "gzip");
    // setting the request headers !!
    if (requestHeaders != null) {
      for (NameValuePair identifier : requestHeaders) {
        // `addHeader` appends, so a caller header with an existing name is sent alongside the
        // earlier one rather than replacing it.
        request.addHeader(identifier.getName().toString(), identifier.getValue().toString());
      }
    }
    try {
      HttpResponse httpResponse = HttpHelper.execute(request);
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      // Only 200 and 201 are treated as success; every other code, including 204, goes to
      // `wrapHttpError`.
      if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
        entity = httpResponse.getEntity();
        if (entity != null) {
          // When reading fails this is null: a 200 then leaves the response untouched, while a 201
          // is still marked successful, with no body.
          String responseString = generateString(httpResponse, fixedUrl);
          if (responseString != null) {
            response.setSucessStatus(true);
            response.setResonseString(responseString);
            response.setStatusCode(FeedResponse.RESULT_OK);
            response.setHttpResponse(httpResponse);
          } else if (statusCode == HttpStatus.SC_CREATED) {
            response.setSucessStatus(true);
            response.setStatusCode(FeedResponse.RESULT_OK);
            response.setHttpResponse(httpResponse);
          }
        }

      } else {
        this.wrapHttpError(httpResponse, response);
      }
    } catch (UnknownHostException uhe) {
      Log.e("FeedManager","Unable to communicate to server.Is your network available?Sometimes android devices shows false netowrk status");
      response.setStatusCode(FeedResponse.NEWORK_UNAVAILABLE);
    } catch (ClientProtocolException cpe) {
      if (cpe.getStackTrace() != null) {
        cpe.printStackTrace();
      }
      Log.e("FeedManager","Unable to process request.Please check above logcat");
      response.setStatusCode(FeedResponse.UNKNOWN_NETWORK_ERROR);
    } catch (ConnectTimeoutException cte) {
      if (cte.getStackTrace() != null) {
        cte.printStackTrace();
      }
      Log.e("FeedManager","Connection timeout for URL " + fixedUrl + " Please check your device network.");
      response.setStatusCode(FeedResponse.SERVER_TIME_OUT);
    } catch (IOException io) {
      if (io.getStackTrace() != null) {
        io.printStackTrace();
      }
      Log.e("FeedManager","Unable to process request.Please check above logcat");
      response.setStatusCode(FeedResponse.UNKNOWN_ERROR);
    } finally {
      try {
        if (entity != null) {
          // Drains the entity so its connection can be released; on the error path `entity` stays
          // null because `wrapHttpError` consumes the entity itself.
          entity.consumeContent();
        }
      } catch (IOException e) {
        /* do nothing */
      }
    }
  }

  public void executePostRequest(String url, List<NameValuePair> requestHeaders, FeedResponse response, HttpEntity strEntity) {
    // Defaults to POST.
    executePostRequest(url, requestHeaders, response, strEntity, false);
  }

  /**
   * The request headers replace the JSON defaults; a form entity keeps its own content type.
   * isPut sends the same request as a PUT.
   */
  public void executePostRequest(String url, List<NameValuePair> requestHeaders, FeedResponse response, HttpEntity strEntity, boolean isPut) {
    HttpEntity entity = null;
    DefaultHttpClient httpClient = null;
    final String fixedUrl = url.trim().replace(" ", "%20");
    try {
      HttpEntityEnclosingRequestBase httpPostRequest = isPut ? new HttpPut(fixedUrl.trim()) : new HttpPost(fixedUrl.trim());
      // `setHeader` replaces by name, so a caller header named `Accept` or `Content-type`
      // overrides these JSON defaults.
      httpPostRequest.setHeader("Accept", "application/json");
      // Form-encoded entities skip the JSON content-type header.
      if (!(strEntity instanceof UrlEncodedFormEntity)) {
        httpPostRequest.setHeader("Content-type", "application/json");
      }
      if (requestHeaders != null) {
        for (NameValuePair identifier : requestHeaders) {
          httpPostRequest.setHeader(identifier.getName(), identifier.getValue());
        }
      }
      
      httpPostRequest.setEntity(strEntity);
     
      // A new client per call, shut down in the finally block even when an exception is thrown.
      httpClient = new DefaultHttpClient();

      HttpResponse httpResponse = httpClient.execute(httpPostRequest);
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
        entity = httpResponse.getEntity();
        // Reads the whole body, using UTF-8 only when the response declares no charset.
        final String stringResponse = EntityUtils.toString(entity, HTTP.UTF_8);
        if (stringResponse != null) {
          response.setSucessStatus(true);
          response.setResonseString(stringResponse);
          response.setStatusCode(FeedResponse.RESULT_OK);
          response.setHttpResponse(httpResponse);
        } else if (statusCode == HttpStatus.SC_CREATED) {
          response.setSucessStatus(true);
          response.setStatusCode(FeedResponse.RESULT_OK);
          response.setHttpResponse(httpResponse);
        }
      } else {
        wrapHttpError(httpResponse, response);
      }
    } catch (UnknownHostException uhe) {
      Log.e("FeedManager", "Unable to communicate to server.Is your network available?Sometimes android devices shows false netowrk status");
      response.setStatusCode(FeedResponse.NEWORK_UNAVAILABLE);
    } catch (ClientProtocolException cpe) {
      if (cpe.getStackTrace() != null) {
        cpe.printStackTrace();
      }
      Log.e("FeedManager", "Unable to process request.Please check above logcat");
      response.setStatusCode(FeedResponse.UNKNOWN_NETWORK_ERROR);
    } catch (ConnectTimeoutException cte) {
      if (cte.getStackTrace() != null) {
        cte.printStackTrace();
      }
      Log.e("FeedManager", "Connection timeout for URL " + fixedUrl + " Please check your device network.");
      response.setStatusCode(FeedResponse.SERVER_TIME_OUT);
    } catch (IOException io) {
      if (io.getStackTrace() != null) {
        io.printStackTrace();
      }
      Log.e("FeedManager", "Unable to process request.Please check above logcat");
      response.setStatusCode(FeedResponse.UNKNOWN_ERROR);
    } finally {
      try {
        if (entity != null) {
          entity.consumeContent();
        }
      } catch (IOException e) {
        /* do nothing */
      }
      // Releases the connections of this call's private client once the body has been read.
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
    }
  }

  private void wrapHttpError(HttpResponse httpResponse, FeedResponse feedResponse) {
    int statusCode = httpResponse.getStatusLine().getStatusCode();
    // request timeout is reported as a connection timeout
    if (statusCode == HttpStatus.SC_REQUEST_TIMEOUT) {
      feedResponse.setStatusCode(FeedResponse.SERVER_TIME_OUT);
    } else {
      feedResponse.setStatusCode(statusCode);
    }
    feedResponse.setHttpResponse(httpResponse);
    // The error body is kept for callers; it is null when there is no entity or reading fails.
    feedResponse.setResonseString(getStringFromHTTPResponse(httpResponse));
  }

  /**
   * Returns the body as text, or null when the response has no entity or reading throws; read
   * failures are swallowed.
   */
  public String getStringFromHTTPResponse(HttpResponse response) {
    HttpEntity entity = null;
    InputStream inputStream = null;
    String responseString = null;
    try {
      entity = response.getEntity();
      if (entity != null) {
        inputStream = entity.getContent();
        responseString = generateString(inputStream);
      }
    } catch (IOException io) {
    } finally {
      try {
        if (entity != null) {
          entity.consumeContent();
        }
      } catch (IOException e) {
        /* do nothing */
      }
    }
    return responseString;
  }

  /**
   * generates strings from the response body, unzipping gzip content !!
   * 
   * @param response
   * @param url used for logging
   * @return String, or null on read failure
   */

  public String generateString(HttpResponse response,String url) {
    // Each line gets "\n" appended, so line endings are normalised and the result always ends with
    // a newline, e.g. "a\r\nb" becomes "a\nb\n".
    StringBuilder builder = new StringBuilder();
    InputStream inputStream = null;
    try {
      inputStream = response.getEntity().getContent();
      Header contentEncoding = response.getFirstHeader("Content-Encoding");
      // The header value is matched case-insensitively, so "GZIP" also triggers unzipping.
      if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
        inputStream = new GZIPInputStream(inputStream);
        // Logs the length from the response headers, which is the compressed size and -1 when
        // unknown.
        Log.i("HttpManager",url+" Length is "+response.getEntity().getContentLength());
      }else{
        Log.i("HttpManager","Without gZIP Url is "+url+" Length is "+response.getEntity().getContentLength());
      }
      // No charset is given, so the platform default is used, which is UTF-8 on Android.
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	    BufferedReader bf = new BufferedReader(inputStreamReader);	    
	    String s;
	    while ((s = bf.readLine()) != null) {
	      builder.append (s + "\n");
	    }
    } catch (IOException io) {
      io.printStackTrace();
      return null;

    }

    // releasing the resources

    try {
      // Closing the gzip wrapper also closes the underlying stream; a failure here discards the
      // text already read and returns null.
      inputStream.close();
    } catch (IOException ioe) {
      ioe.printStackTrace();
      return null;
    }

    return builder.toString();
  }
  
  public String generateString(InputStream stream) {
	    // Joins lines with "\n" in the same way and closes the stream, which the caller must not
	    // reuse afterwards.
	    InputStreamReader reader = new InputStreamReader(stream);
	    BufferedReader bf = new BufferedReader(reader);
	    StringBuilder builder = new StringBuilder();
	    String s;
	    try {
	      while ((s = bf.readLine()) != null) {
	        builder.append (s + "\n");
	      }
	    } catch (IOException e) {
	      e.printStackTrace();
	      return null;
	    }

	    // releasing the resources

	    try {
	      stream.close();
	    } catch (IOException e) {
	      e.printStackTrace();
	      return null;
	    }

	    return builder.toString();
	  }
}
