/*
 * Changes the signed-in user's password. A non-empty new password triggers a JSON POST of the user
 * id, the password and the society id, read from shared preferences, to the ChangePassword
 * endpoint through FeedManager. The async callback strips the response's wrapping, parses it as a
 * JSON array and checks the first object's Message. "True" shows a success toast and replaces the
 * screen with LoginFragment. Any other outcome closes the progress dialog and shows an error
 * toast. Both onAttach overloads store the host, and later lookups and toasts depend on those
 * stored references.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    private Button btn_getPassword;
    private EditText et_new_ppss, et_otp;
    private ProgressDialog mProgressDialog;

    /**
     * Stores the Activity for view lookups and toasts. The Context stored by the other overload is
     * used for the alert dialog.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false and is not kept in a field, so
        // initUIFirstTime looks its views up through the activity instead.
        return inflater.inflate(R.layout.fragment_change_pass, container, false);
    }

    @Override
    protected void initUIFirstTime() {
        // These lookups search the activity's view hierarchy, not a stored fragment view. They
        // find the fields only after the inflated layout has been attached to the activity.
        et_new_ppss = (EditText) mActivity.findViewById(R.id.et_new_pass);
        btn_getPassword = (Button) mActivity.findViewById(R.id.btn_forgotPassword_getPass);

        btn_getPassword.setOnClickListener(this);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forgotPassword_getPass:
                // Only an empty string is rejected. A password of spaces such as "   " is not
                // empty, so it is still sent.
                if (!et_new_ppss.getText().toString().isEmpty()) {
                    getPassword();
                } else {
                    Toast.makeText(mActivity, "New Password Field Cant Be Empty", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    String message;

    private void getPassword() {
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        String strSocietyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        // The endpoint is the shared base URL with "ChangePassword" appended.
        String url = Society360AdminDataStore.URL + "ChangePassword";

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();

        NameValuePair nameValuePair1 = new BasicNameValuePair("Accept", "application/json");
        NameValuePair nameValuePair2 = new BasicNameValuePair("Content-type", "application/json");


        headerList.add(nameValuePair1);
        headerList.add(nameValuePair2);

        // If building the JSON or the entity throws, the exception is printed, se stays null, and
        // that null is still passed to executeRequest.
        StringEntity se = null;
        try {

            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("UserID").value(strUserId)
                    .key("Password").value(et_new_ppss.getText().toString())
                    .key("SocietyID").value(strSocietyId)
                    .endObject();

            se = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The request is built with a callback that FeedManager runs when the response is
        // processed. The request is tagged with this fragment's hashCode as its task id, and the
        // Accept and Content-type headers are both set to JSON.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response data) {
                FeedResponse feedResponse = (FeedResponse) data;

                Log.e("Forgot password status", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        // Only the exact body "[]" counts as empty. A body such as "[ ]" goes on
                        // to parsing.
                        if (!feedResponse.getResonseString().equals("[]")) {
                            try {
                                DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
                                // Strip escaping and the two wrapper characters on each side before parsing
                                String strResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
                                // Two characters are cut from each end. A 10-character string
                                // keeps indices 2 to 7, which is 6 characters. A string shorter
                                // than 4 characters throws StringIndexOutOfBoundsException, which
                                // is caught below.
                                strResponse = strResponse.substring(2, strResponse.length() - 2);
                                JSONArray jsonArray = new JSONArray(strResponse);
                                Log.v("response string", jsonArray.toString());
                                // The loop runs exactly once, for index 0, so any later objects
                                // are ignored. An empty array makes getJSONObject(0) throw a
                                // JSONException, which the catch block handles.
                                for (int jsonArrayCount = 0; jsonArrayCount <= 0; jsonArrayCount++) {
                                    JSONObject dataObject = jsonArray.getJSONObject(jsonArrayCount);
                                    // The dialog is closed without a message, because the toasts
                                    // below report the outcome.
                                    closeProgressDialog(mProgressDialog, false, null);

                                    Log.e("JJSON OBJECT", "onDataProcessed: " + dataObject.toString());
                                    // A Message other than "True", or a missing Message key,
                                    // shows an error toast.
                                    if (dataObject.has("Message") ) {
                                        message = dataObject.getString("Message");
                                        // The comparison is exact and case-sensitive, so "true" or
                                        // "TRUE" shows the failure toast.
                                        if (dataObject.getString("Message").equals("True")) {
                                            Toast.makeText(getContext(), "Password Has Been Changed Successfully " +
                                                    "Please Login With New Password", Toast.LENGTH_LONG).show();

                                            // The forgot-password flag is cleared before the app
                                            // returns to login.
                                            Society360AdminDataStore.fromForgotPass = false;
                                            LoginFragment firstTabFragment = new LoginFragment();
                                            changeFragmentMain(firstTabFragment);

                                        } else {
                                            Toast.makeText(mActivity, "Password could not be changed. Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mActivity, "Something wen wrong!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                // Parse errors are logged and a generic message is shown.
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                                // Any parse or substring failure ends in the same generic message
                                // as a failed request.
                                closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                            }
                        } else {
                            closeProgressDialog(mProgressDialog, true, "empty response");
                        }
                    } else {
                        closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                    }
                } else {
                    // A response that did not succeed gets the generic message without its body
                    // being read.
                    closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                }

            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Dismisses the dialog only if it is non-null and showing. The toast appears only when the
     * flag is true and the message is non-empty. For example, (null, true, "empty response") skips
     * the dismissal and still shows the toast.
     */
    public void closeProgressDialog(ProgressDialog progressDialog, boolean isNecessaryToShowMessage, String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (isNecessaryToShowMessage && message != null && !message.isEmpty()) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a dialog that cannot be cancelled. When b is true, OK dismisses the dialog and opens
     * LoginFragment. Otherwise OK only dismisses it.
     */
    public void showAlertDialog(String message, boolean b) {
        AlertDialog.Builder alertDailog = new AlertDialog.Builder(mContext);
        alertDailog.setCancelable(false);
        String title = "Society360";
        alertDailog.setTitle(title);
        alertDailog.setMessage(message);
        if (b) {
            alertDailog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    LoginFragment firstTabFragment = new LoginFragment();
                    changeFragmentMain(firstTabFragment);
                }
            });
        } else {
            alertDailog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        alertDailog.create().show();
    }

    /**
     * Replaces content_frame and adds the change to the back stack, so Back returns here.
     * commitAllowingStateLoss commits even after the state is saved, at the risk of the change
     * being lost if that state is restored.
     */
    public void changeFragmentMain(Fragment fragment) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.content_frame, fragment, "tag")
                .commitAllowingStateLoss();
    }

    public void validateFormAndGetPass() {

    }
}
