/*
 * Shows a dialog with one society member's profile: name, flat info, mobile number, intercom
 * number, email and photo. onCreate inflates the layout and finds the text views, then calls
 * showProfile unless the user id is "creator". showProfile reads the society id from shared
 * preferences and posts it with the user id as JSON to the "ViewAndEMail" endpoint. Its callback
 * parses the reply and writes the first record into the views that onCreate found.
 */
package biz.bramezo.newsocietyadmin.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;

import com.library.basemodels.Response;
import com.library.controls.CrossFadeImageView;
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

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    public Context c;
    public Dialog d;
    public Button yes, no;
    /**
     * User id sent as "SocietyUserID"; the value "creator" skips the request entirely.
     */
    private String SocUserId;
    CrossFadeImageView circleImageView;
    private TextView Fullname, Faltinfo, MOBILENUMBER, IntercomNo, EMAILID;

    /**
     * Only stores the context and id; nothing is loaded until the dialog is created.
     */
    public CustomDialogClass(Context context, String socUserId) {
        super(context);
        this.c = context;
        this.SocUserId = socUserId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        // Set after setContentView so the dialog spans the screen width while its height follows
        // the content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These lookups must happen before showProfile, because its callback writes into these
        // fields.
        Fullname = (TextView) findViewById(R.id.Fullname);
        Faltinfo = (TextView) findViewById(R.id.Faltinfo);
        MOBILENUMBER = (TextView) findViewById(R.id.MOBILENUMBER);
        IntercomNo = (TextView) findViewById(R.id.IntercomNo);
        EMAILID = (TextView) findViewById(R.id.EMAILID);

        // The "creator" entry has no profile to load
        if(SocUserId.equals("creator")){

        }else{
            showProfile();

        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
        dismiss();
    }


    /**
     * Builds a body like {"SocietyId":"<pref value>","SocietyUserID":"<id>"}, sends it with JSON
     * Accept and Content-type headers, and fills the views from the callback.
     */
    private void showProfile() {

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        String soc_id = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        String url = Society360AdminDataStore.URL+ "ViewAndEMail";

        StringEntity postEntity = null;
        List<NameValuePair> headerArrayList = new ArrayList<NameValuePair>();
        headerArrayList.add(new BasicNameValuePair("Accept", "application/json"));
        headerArrayList.add(new BasicNameValuePair("Content-type",
                "application/json"));

        // If building the JSON or the entity throws, the exception is only printed and postEntity
        // stays null when it is passed to executeRequest.
        try {
            JSONStringer loginData = new JSONStringer()
                    .object()
                    .key("SocietyId").value(soc_id)
                    .key("SocietyUserID").value(SocUserId)
                    .endObject();
            Log.e("Login user", loginData.toString());
            postEntity = new StringEntity(loginData.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder postParamBuilder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Status", String.valueOf(feedResponse.getStatusCode()) + feedResponse.getResonseString());
                        // The views change only on success with a non-null body other than "[]",
                        // so a failed or empty lookup leaves the layout's defaults showing.
                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null && !feedResponse.getResonseString().equals("[]")) {
                                try {
                                    new DeviceResourceManager(getContext());

                                    // Strip escape backslashes and the surrounding quote/bracket characters
                                    String ResopnseString = feedResponse.getResonseString();
                                    // The regex "\\\\" matches one literal backslash, so every
                                    // backslash is removed and escaped quotes become plain quotes.
                                    ResopnseString = ResopnseString.replaceAll("\\\\", "");
                                    // Drops the first two and last two characters. A string
                                    // shorter than 4 is treated as no data and leaves the
                                    // fields untouched.
                                    if (ResopnseString.length() < 4) {
                                        return;
                                    }
                                    // Example: a quoted body "[[{...}]]" loses its leading quote
                                    // and bracket and its trailing bracket and quote, leaving
                                    // [{...}] for JSONArray.
                                    ResopnseString = ResopnseString.substring(2, ResopnseString.length() - 2);

                                    JSONArray jsonArray = new JSONArray(ResopnseString);
                                    Log.e("Results", jsonArray.toString());

                                    // Only the first record is shown; an empty array or a
                                    // non-object element throws JSONException, which is caught
                                    // below.
                                    JSONObject jsnobject = jsonArray.getJSONObject(0);

                                    circleImageView = (CrossFadeImageView) findViewById(R.id.profile_image);
                                    String profileImage = jsnobject.getString("ProfileImage");
                                    // The first two characters are dropped and all whitespace
                                    // removed before appending to URLForImg, e.g. "xyimg 1.png"
                                    // becomes "img1.png". The length check keeps substring(2) from
                                    // throwing.
                                    if (profileImage.length() >= 2) {
                                        circleImageView.bindImage(Society360AdminDataStore.URLForImg+profileImage.substring(2).replaceAll("\\s+", ""));
                                        Log.e("uri", Society360AdminDataStore.URLForImg+profileImage.substring(2).replaceAll("\\s+", ""));
                                    }
                                    // getString throws on a missing key, so fields are filled in
                                    // this order until one is absent, and the ones after it keep
                                    // their old text.
                                    Fullname.setText(jsnobject.getString("Fullname"));
                                    Faltinfo.setText(jsnobject.getString("Faltinfo"));
                                    IntercomNo.setText(jsnobject.getString("IntercomNo"));
                                    EMAILID.setText(jsnobject.getString("EMAILID"));
                                    MOBILENUMBER.setText(jsnobject.getString("MOBILENUMBER"));

                                } catch (JSONException jsonexception) {
                                    Log.e("Error", jsonexception.getMessage());
                                    jsonexception.printStackTrace();
                                }
                            }
                        }
                    }
                }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerArrayList);
        FeedParams params1 = postParamBuilder.build();
        // Sends the POST with the body built above; the reply goes to the onDataProcessed
        // callback.
        FeedManager.getInstance().executeRequest(params1, postEntity);
    }

}
