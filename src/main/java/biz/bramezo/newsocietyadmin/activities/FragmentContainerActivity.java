/*
 * Entry screen that chooses between login and the main screen. On creation it reads the stored
 * user id from shared preferences: a usable id forwards straight to MainActivity and finishes this
 * activity, and otherwise a LoginFragment is added to the content frame. isActivityActive is true
 * only between onResume and onStop, and Back finishes the activity outright. The remaining helpers
 * read the installed version code and request the server's version details.
 */
package biz.bramezo.newsocietyadmin.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.LoginFragment;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.utils.UpdateApp;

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

public class FragmentContainerActivity extends MainActivity  {

    /**
     * Holds the last version code read by getVersion, and stays 0 until a read succeeds.
     */
    int v = 0;

    Uri uri = null;

    private ProgressDialog mProgressDialog = null;
    UpdateApp atualizaApp;
    boolean doubleBackToExitPressedOnce = false;
    private boolean isActivityActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(FragmentContainerActivity.this);
        String userid = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        // A null value, the literal text null and an empty string all count as no stored user,
        // which leads to the login screen.
        if (userid != null && !userid.equals("null") && !userid.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // The user is sent on to MainActivity, and this activity is finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            LoginFragment loginFragment = new LoginFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // The login fragment is added without a back-stack entry, so Back is handled by
            // onBackPressed rather than by popping this fragment.
            fragmentTransaction.setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                    .add(R.id.content_frame, loginFragment, "tag").commitAllowingStateLoss();
        }
    }

    private void callVersionCode() {


        // Unlike BaseActivity.callVersionCode, this version prefixes the service name with
        // Society360AdminDataStore.URL.
        String serviceUrl = Society360AdminDataStore.URL + "GetVersiondetails";

        List<NameValuePair> httpParams = new ArrayList<>();
        httpParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpParams.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity httpEntity = null;

        try {
            JSONStringer dataBuilder = new JSONStringer().object()
                    .endObject();

            httpEntity = new StringEntity(dataBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity postParams = null;
        try {
            postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(serviceUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response responseObj) {
                FeedResponse responseObject = (FeedResponse) responseObj;
                if (responseObject.hasSucceeded() && responseObject.getResonseString() != null) {

                    JSONArray array;
                    String response;

                    try {
                        // Same cleanup as in BaseActivity: backslashes are removed and two
                        // characters are trimmed from each end. A reply under four characters
                        // throws StringIndexOutOfBoundsException, which is not caught here.
                        response = responseObject.getResonseString().replaceAll("\\\\", "");
                        response = response.substring(2, response.length() - 2);
                        array = new JSONArray(response);

                        Log.e("Version", array.toString());

                        for (int j = 0; j < array.length(); j++) {
                            JSONObject childObj = array.getJSONObject(j);
                            if (childObj.has("Column1")) {
                                String Version = childObj.getString("Column1");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }


                }
            }


        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(httpParams);

        FeedManager.getInstance().executeRequest(feedParams.build(), httpEntity);


    }



    @Override
    protected void onResume() {
        super.onResume();
        isActivityActive = true;
    }



    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of running the default back handling.
        finish();

    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityActive = false;
    }


    public int getVersion() {
        try {
            // On NameNotFoundException, v keeps its previous value (0 if no read has succeeded),
            // and nothing is logged.
            v = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
            Log.e("device Ver Contrl", String.valueOf(v));

        } catch (PackageManager.NameNotFoundException e1) {

        }

        return v;
    }


}
