/*
 * Lets a user who has forgotten their password ask for it by user name or mobile number. A button
 * click checks the field, shows a blocking progress dialog and posts a JSON body to the
 * ForgotPassword endpoint through FeedManager. The response callback closes that dialog on every
 * path and parses the response text into a JSON array. When the first object has a Password key,
 * it sets a static flag on Society360AdminDataStore and swaps the main content to LoginFragment.
 * Server messages are shown as toasts.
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

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private Activity mActivity;
    private Context mContext;
    private EditText et_userName;
    private Button btn_getPassword;
    private ProgressDialog mProgressDialog;

    private String message;

    /**
     * The support Fragment's onAttach(Context) forwards to this overload when the host is an
     * activity, so mActivity gets set as well. The view lookups in initUIFirstTime and most toasts
     * depend on it.
     */
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.mActivity = mActivity;
    }

    /**
     * Keeps the context used by the server-message toasts and showAlertDialog. Since both
     * overloads run on attach, both fields end up referring to the same host.
     */
    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false means the container only supplies layout params, and the fragment manager
        // attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        return view;
    }

    @Override
    protected void initUIFirstTime() {
        // Views are looked up through the activity, not the inflated view, so the fragment's
        // layout must already be in the activity's view hierarchy when this runs.
        et_userName = (EditText) mActivity.findViewById(R.id.et_forgotPassword_userName);
        btn_getPassword = (Button) mActivity.findViewById(R.id.btn_forgotPassword_getPass);
        btn_getPassword.setOnClickListener(this);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_forgotPassword_getPass:
                validateFormAndGetPass();
                break;
        }
    }

    public void validateFormAndGetPass(){
        // Trimmed so that input of only spaces counts as empty and shows the toast instead of
        // sending a request.
        String userName = et_userName.getText().toString().trim();
        if (!userName.isEmpty()){
            // The dialog is indeterminate and kept in the field so the asynchronous callback can
            // dismiss it. It is shown before the request because the callback closes it on every
            // outcome.
            mProgressDialog = ProgressDialog.show(mActivity, "Socity360", "Loading, Please wait...", true);
            getPassword(userName);
        }else{
            Toast.makeText(mActivity, "Please enter your user name or mobile no.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts {"UserName": value} with JSON Accept and Content-type headers. The result arrives
     * later in the callback, not as a return value.
     */
    private void getPassword(String USERNAME) {
        final String url = Society360AdminDataStore.URL + "ForgotPassword";
        List<NameValuePair> header = new ArrayList<NameValuePair>();
        header.add(new BasicNameValuePair("Accept", "application/json"));
        header.add(new BasicNameValuePair("Content-type", "application/json"));

        JSONStringer postData;
        StringEntity entity = null;
        try {

            postData = new JSONStringer().object()
                    .key("UserName").value(USERNAME)
                    .endObject();
            Log.e("Login user",postData.toString());


            // If building the JSON or the entity throws, entity stays null and the request below
            // is still sent with it.
            entity = new StringEntity(postData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity entityRefType = null;
        try {
            entityRefType = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback is built together with the request and runs when FeedManager finishes.
        // setActivityTaskId tags the request with this instance's hash code. The callback reads
        // this fragment's fields and calls getActivity(), so the fragment needs to be attached
        // when the response comes back.
        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response data) {
                /**
                 * 1. Check the status of the response
                 * If status is true then read the response
                 * Otherwise report an error
                 */
                FeedResponse feedResponse = (FeedResponse) data;
                Log.e("Forgot password status", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    // hasSucceeded() method used for check the status of the
                    // response
                    /**
                     * 2. Read the Response from the server
                     */
                    if (feedResponse.getResonseString() != null) {
                        // A body of exactly "[]" is treated as no result and reported with the
                        // "empty response" toast.
                        if (!feedResponse.getResonseString().equals("[]")) {

                            try {
                                DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                                // Strip escaping and the surrounding quote characters before parsing
                                String rep = feedResponse.getResonseString().replaceAll("\\\\", "");
                                // Drops two characters from each end; for example, a 10-character
                                // string keeps indexes 2 to 7. Under 4 characters, substring
                                // throws StringIndexOutOfBoundsException, which is caught below.
                                // Exactly 4 characters gives an empty string, which JSONArray
                                // rejects with JSONException.
                                String newRep = rep.substring(2, rep.length() - 2);
                                JSONArray responseArray = new JSONArray(newRep);
                                Log.e("response string", responseArray.toString());

                                // Only the first element is read. An empty array makes
                                // getJSONObject throw JSONException, which leads to the generic
                                // error toast.
                                JSONObject object = responseArray.getJSONObject(0);
                                Log.e("JJSON OBJECT", "onDataProcessed: " + object.toString());
                                // Closed without a toast before the key checks, so the toasts
                                // below are the only feedback on this path. If none of the three
                                // keys is present, nothing is shown at all.
                                closeProgressDialog(mProgressDialog, false, null);

                                // Success depends on the Password key being present, not on its
                                // value. The static flag is set before the swap so that
                                // LoginFragment can see it.
                                if (object.has("Password")){
                                    Society360AdminDataStore.fromForgotPass = true;
                                    Toast.makeText(mActivity, "Login With OTP Sent Through Text/Mail", Toast.LENGTH_SHORT).show();
                                    LoginFragment fragment = new LoginFragment();
                                    changeFragmentMain(fragment);
                                }
                                // Both spellings are checked independently, so an object that has
                                // both keys shows two toasts in turn.
                                if (object.has("Message"))
                                    Toast.makeText(mContext, object.getString("Message"), Toast.LENGTH_LONG).show();
                                if (object.has("message"))
                                    Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                                Log.e("Error",e.getMessage());
                                e.printStackTrace();
                            } catch (StringIndexOutOfBoundsException e) {
                                closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                                e.printStackTrace();
                            }

                        } else {
                            /**
                             * Empty response
                             */
                            closeProgressDialog(mProgressDialog, true, "empty response");
                        }
                    } else {
                        /**
                         * Something went wrong
                         */
                        closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                    }

                } else {

                    /**
                     * Something went wrong
                     */
                    closeProgressDialog(mProgressDialog, true, "Something went wrong. Please try again later.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(header);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    /**
     * Close progress dialog
     */
    public void closeProgressDialog(ProgressDialog mProgressDialog, boolean showToast, String msg) {
        // The parameter shadows the field. A null or already dismissed dialog is skipped, so
        // repeated calls do no harm.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A toast appears only when it is asked for and the text is non-empty. A null message with
        // showToast set to true shows nothing.
        if (showToast && msg != null && !msg.isEmpty()) {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way to close it. isError chooses between
     * two listeners, and each one only dismisses the dialog.
     */
    public void showAlertDialog(String message, final boolean isError) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Society360");
        alertDialog.setMessage(message);
        if (isError) {
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog.create().show();
    }

    /**
     * Replaces whatever is in content_frame and adds the change to the back stack, so Back returns
     * here with the reverse slide animations. commitAllowingStateLoss lets the swap go ahead even
     * after the activity has saved its state, but the change is lost if that saved state is
     * restored.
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
}
