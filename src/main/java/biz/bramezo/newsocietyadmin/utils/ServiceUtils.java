/*
 * Provides static helpers for reading JSON fields and managing progress dialogs, plus an
 * instance-based JSON POST that reports through one listener. invokeService hands the request to
 * the library's FeedManager. Its callback parses the reply into a JSONArray and stores the array,
 * status code and error text in fields. It then records the request code and calls notifyListener.
 * Each response overwrites these fields, so the listener must be attached before the reply
 * arrives.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.listener.OnServiceFinishedListener;
import biz.bramezo.newsocietyadmin.listener.ServiceSubject;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Class for performing service calls through out application
 */
public class ServiceUtils implements ServiceSubject {
    private static final String TAG = "ServiceUtils";

    /**
     * Written by the request callback and read by notifyListener; serviceError is empty after a
     * successful parse.
     */
    private JSONArray serviceResponse = null;
    private OnServiceFinishedListener listerner;
    private int serviceRequestCode = 0;
    private int serviceStatusCode = 0;
    private String serviceError = "";

    /**
     * Method for retrieving data from jsonobject
     */
    public static String getDataFromJsonObj(JSONObject jObj, String paramName) {
        String returnValue = "";

        if ((jObj != null)
                && (paramName != null)
                && (paramName.length() > 0)
                && (jObj.has(paramName))) {
            try {
                returnValue = jObj.getString(paramName);

                returnValue = returnValue.toString().trim();

                if (returnValue.equals("") || returnValue.equals("null"))
                    returnValue = "N/A";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Gives the control a white background and black text
     *
     * @param btn - control
     */
    public static void disableControl(Button btn) {
        // A null button is ignored. Only the colours change; the button is not disabled.
        if (btn == null)
            return;

        btn.setBackgroundColor(Color.WHITE);
        btn.setTextColor(Color.BLACK);
    }

    /**
     * Closes progress dialog if the dialog is visible
     */
    public static void closeProgressDialog(final ProgressDialog pDialog) {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                Log.e("log","closeProgressDialog: dialog closed");
            }

        }
    }

    /**
     * Method to close the progress dialog if the dialog is present
     */
    public static void closeProgressDialog(final ProgressDialog pDialog, String strMessage, TextView lblProgressMessage) {
        // Dismisses the dialog only if it is showing. The label is set independently whenever a
        // non-empty message and a label are given, even if no dialog was open.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            Log.e("log","closeProgressDialog: dialog closed");
        }
        if (strMessage != null && strMessage.length() > 0 && lblProgressMessage != null) {
            lblProgressMessage.setText(strMessage);
        }
    }

    /**
     * Dismisses a showing previous dialog and returns a new configured one without showing it; the
     * caller must call show().
     */
    public static ProgressDialog showProgressDailog(Context context, String title, String message, boolean iscancelable, ProgressDialog mProgressDailog) {
        if (mProgressDailog != null && mProgressDailog.isShowing())
            mProgressDailog.dismiss();

        mProgressDailog = new ProgressDialog(context);

        mProgressDailog.setTitle(title);

        mProgressDailog.setMessage(message);
        mProgressDailog.setCancelable(iscancelable);
        return mProgressDailog;
    }

    /**
     * Method to create a progress dialog
     */
    public static ProgressDialog showProgressDialog(final Context currentContext, String strTitle, String strMessage, boolean hasCancelable, ProgressDialog prevDialog) {
        // The old dialog is dismissed before the context check, so with a null context it is still
        // closed and null is returned.
        if (prevDialog != null && prevDialog.isShowing()) {
            prevDialog.dismiss();
        }

        if (currentContext == null) {
            return null;
        }

        ProgressDialog dialog = new ProgressDialog(currentContext);
        dialog.setTitle(strTitle == null ? "" : strTitle);
        dialog.setMessage(strMessage == null ? "" : strMessage);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(hasCancelable);
        dialog.show();
        return dialog;
    }


    /**
     * Posts the JSON text with Accept and Content-type set to application/json and returns at
     * once. printParams logs the request body, and printResponse logs each parsed element.
     */
    public void invokeService(String url, JSONStringer jsonStringer, final int serviceRequestCode,boolean printParams,boolean printResponse) {
        String contentType = "application/json";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", contentType));
        headers.add(new BasicNameValuePair("Content-type", contentType));

        StringEntity reqBody;

        if (printParams)
            Log.e(TAG, "invokeService: " + jsonStringer.toString());

        try {
            // If the body cannot be encoded, the exception is printed and a null body is passed on
            // to executeRequest.
            reqBody = new StringEntity(jsonStringer.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            reqBody = null;
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                if (feedResponse.hasSucceeded()) {

                    // The [] check is made on the raw text, before backslashes are removed; a
                    // missing or [] body sets the No Data error.
                    if (feedResponse.getResonseString() != null && !(feedResponse.getResonseString().equals("[]"))) {
                        try {
                            // Here we are not getting direct string response from the server
                            // It is converting response into \" so replacing all backslash with ""

                            String responseString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Removing first 2 and last 2 chars
                            String json = responseString.substring(2, responseString.length() - 2);
                            // For a 10-character response, the parse sees characters 2 to 7. A
                            // parse failure clears the result and sets the invalid-data error.
                            serviceResponse = new JSONArray(json);
                            if (printResponse) {
                                for (int i = 0; i < serviceResponse.length(); i++) {
                                    Log.e(TAG, i+". Data: " + serviceResponse.getJSONObject(i).toString());
                                }
                            }
                            serviceError = "";
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            serviceResponse = null;
                            serviceError = "Invalid data received from server.";
                        }
                    } else {
                        serviceError = "No Data received from server.";
                    }

                    // The status code is stored whether or not the body parsed.
                    serviceStatusCode = feedResponse.getStatusCode();
                } else {
                    serviceError = "Cant establish connection with  server, please try again later.";
                    serviceStatusCode = feedResponse.getStatusCode();
                    serviceResponse = null;
                }
                // The request code is copied just before notifying, so the listener can tell which
                // call this response answers.
                ServiceUtils.this.serviceRequestCode = serviceRequestCode;
                ServiceUtils.this.notifyListener();

            }
        }).setActivityTaskId(hashCode());

        builder.setHttpHeaderParams(headers);

        FeedManager.getInstance().executeRequest(builder.build(), reqBody);
    }

    /**
     * Same request with no logging of the request or the response.
     */
    public void invokeService(String url, JSONStringer jsonStringer, final int serviceRequestCode){
        invokeService(url,jsonStringer,serviceRequestCode,false,false);
    }

    @Override
    public void setOnServiceCompletedListener(OnServiceFinishedListener listener) {
        // Only one listener is held; setting another replaces it.
        listerner = listener;
    }

    @Override
    public void removeOnServiceCompletedListener() {
        listerner = null;

    }

    @Override
    public void notifyListener() {
        // Exceptions from the listener are printed and swallowed, so they do not propagate into
        // the request callback.
        if (listerner != null) {
            try {
                listerner.onServiceExecutionFinished(serviceResponse, serviceRequestCode, serviceStatusCode, serviceError);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
