/*
 * Lazily builds one DefaultHttpClient shared by all callers, so cookies set by one response are
 * sent on later requests until clearCookies empties the store.
 */
package com.library.managers;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The shared, cookie-keeping client that GET requests go through.
 */
public class HttpHelper {

	private static final int TIMEOUT_MILLIS = 30000;

	private static DefaultHttpClient mHttpClient;

	/**
	 * Synchronized so that two threads cannot each create a client on first use; both timeouts are
	 * 30 seconds.
	 */
	private static synchronized DefaultHttpClient getClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			HttpParams params = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		}
		return mHttpClient;
	}

	public static void clearCookies(Boolean isToClear) {
		// A null flag counts as false.
		if (isToClear != null && isToClear) {
			getClient().getCookieStore().clear();
		}
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		return getClient().execute(request);
	}

}
