/*
 * Shows a society's profile screen: getNewView inflates the layout, binds the text views and the
 * share button, then sends two POST requests that each carry the stored society id as
 * {"SocietyId": ...}. The first callback fills the welcome text from Description. The second fills
 * name, phone, email, address lines, city, state and pin code, and keeps the address parts in
 * fields. onClick builds a plain-text share message from those fields as they stand at tap time.
 * Both callbacks clean the body the same way: strip backslashes, cut two characters from each end,
 * parse a JSON array and read its first object.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Uses BaseView's inflater (mInflater) and acts as the click listener for its own share button.
 * Fields below are written by network callbacks and read by onClick.
 */
public class ProfileView extends BaseView {
    private static final String TAG = "ProfileView";

    private Button btnShare;
    /**
     * Display-only TextViews despite the et prefix. They are bound in getNewView before either
     * request is sent, so the callbacks always find them set.
     */
    private TextView etWelcomeText,etSocityName,etLandLineNo,etEmail,
            etAddress1,etAddress2,etAddress3,etCity,etState,etPinCode;
    private ProgressDialog mProgressDialog;
    /**
     * societyId is rewritten by each request just before it is sent. The other fields stay null
     * until the location reply sets them, and onClick reads whatever they hold at that moment.
     */
    private String societyId,address1,address2,address3,city,state,name,pinCode;
    /**
     * The constructor's context, used to launch the share chooser.
     */
    private Context mContext;

    public ProfileView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getNewView(int layout_res_id, ViewGroup parent) {
        // attachToRoot is false, so the caller must add the returned view to parent itself.
        View retView = mInflater.inflate(layout_res_id, parent, false);
        etWelcomeText = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_WelcomeText);
        etSocityName = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_societyName);
        etLandLineNo = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_landLineNo);
        etEmail = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_email);
        etAddress1 = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_address1);
        etAddress2 = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_address2);
        etAddress3 = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_address3);
        etCity = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_city);
        etState = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_state);
        etPinCode = (TextView) retView.findViewById(R.id.tv_aboutUsDetail_pinCode);
        btnShare = (Button) retView.findViewById(R.id.abt_us_Share);
        // Share taps come back to onClick in this class.
        btnShare.setOnClickListener(this);

        // The two requests run independently and may answer in either order. Each callback only
        // touches its own views, so the order of replies does not change what is shown.
        getWelcomeText();
        getSocietyContactDetails();
        return retView;
    }

    /**
     * Posts the society id to AboutUsGetHomeProfile and, on a usable reply, puts its Description
     * into the welcome text.
     */
    private void getWelcomeText() {
        String url = Society360AdminDataStore.URL + "AboutUsGetHomeProfile";
        List<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity params = null;
        try {
            DeviceResourceManager mDevice = new DeviceResourceManager(getContext());
            // Both requests read the same stored SocietyID key, so they always ask about the same
            // society.
            societyId = mDevice.getDataFromSharedPref("SocietyID", true);

            // Builds the body as a JSON object; for example, id "12" gives {"SocietyId":"12"}. If
            // anything in this block throws, params stays null and the request is still sent with
            // it.
            JSONStringer mObj = new JSONStringer().object().key("SocietyId").value(societyId).endObject();
            params = new StringEntity(mObj.toString());
            Log.e(TAG, "getWelcomeText: AboutUsGetHomeProfile service params: " + " " + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback receives the library's base Response and casts it to FeedResponse. On a
        // failed status or a null body it only dismisses the progress dialog if one is showing,
        // leaving the views unchanged.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                String trimmedString;
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e(TAG, "onDataProcessed: AboutUsGetHomeProfile Service Status: " +
                        String.valueOf(feedResponse.getStatusCode()));
                if(feedResponse.hasSucceeded()){
                    if(feedResponse.getResonseString()!=null){
                        try{
                            String temp = feedResponse.getResonseString();
                            // Removes every backslash except the one escaping a quote inside a
                            // value (a backslash in a value is dropped whole). This lets the body
                            // parse, but it also turns escapes such as \r\n\t into plain letters,
                            // which the replacements below rely on.
                            temp = temp.replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            Log.e(TAG, "onDataProcessed: AboutUsGetHomeProfile service response: \n" +
                                    "" + temp);
                            int length = temp.length();
                            // Lengths 3 and 4 still pass this test but leave nothing parsable
                            // after trimming. substring or the JSONArray constructor then throws,
                            // and the catch below logs it.
                            if(temp.length()>2 && temp!=null){
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // drop the two wrapper characters at each end of the response
                                trimmedString = temp.substring(2, length-2);
                                // The trimmed text must be a JSON array. Only its first element is
                                // read, and an empty array throws into the catch.
                                JSONArray jsonArray = new JSONArray(trimmedString);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                // A reply without Description leaves whatever text the layout
                                // already had.
                                if(jsonObject.has("Description")){
                                    String descriptionResString = jsonObject.getString("Description");
                                    // After the backslash removal, \r\n\t arrives as the letters
                                    // rnt. For example, "Hello\r\n\tWorld" reaches here as
                                    // "HellorntWorld" and becomes "Hello" plus a newline plus
                                    // "World".
                                    descriptionResString = descriptionResString.replaceAll("rnt","\n");
                                    // The escaped closing paragraph tag, stripped of its
                                    // backslashes by the regex, is also turned into a line break.
                                    descriptionResString = descriptionResString.replace("u0026lt;/pu0026gt;","\n");
                                    // org.json hands back a JSON null from getString as the text
                                    // "null", which is replaced by a fixed greeting.
                                    if(descriptionResString.equals("null")){
                                        etWelcomeText.setText("Welcome !");
                                    }else{
                                        etWelcomeText.setText(descriptionResString);
                                    }
                                }
                            }else{
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }catch (Exception e){
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }else{
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        })
                .setActivityTaskId(this.hashCode());
        // Attaches the JSON Accept and Content-type headers built above.
        feedParamBuilder.setHttpHeaderParams(headers);
        com.library.helpers.FeedParams feedParams = feedParamBuilder.build();
        // Queued through the shared FeedManager; the callback above runs when the reply is
        // processed.
        FeedManager.getInstance().executeRequest(feedParams, params);
    }

    /**
     * Posts the same id to AboutUsGetSocietyLocation. It copies the contact and address values of
     * the first result object into the views, and the address parts also into the fields used for
     * sharing.
     */
    private void getSocietyContactDetails(){
        String url = Society360AdminDataStore.URL + "AboutUsGetSocietyLocation";
        List<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity params = null;
        try {
            DeviceResourceManager mDevice = new DeviceResourceManager(getContext());
            societyId = mDevice.getDataFromSharedPref("SocietyID", true);

            JSONStringer mObj = new JSONStringer().object().key("SocietyId").value(societyId).endObject();
            params = new StringEntity(mObj.toString());
            Log.e(TAG, "getWelcomeText: AboutUsGetSocietyLocation service params: " + " " + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e(TAG, "onDataProcessed: AboutUsGetSocietyLocation Service Status: " +
                        String.valueOf(feedResponse.getStatusCode()));
                if(feedResponse.hasSucceeded()){
                    if(feedResponse.getResonseString()!=null){
                        try{
                            String temp = feedResponse.getResonseString();
                            // Same backslash cleanup as the welcome request, so the same trimming
                            // and parsing rules hold for this reply.
                            temp = temp.replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            Log.e(TAG, "onDataProcessed: AboutUsGetHomeProfile service response: \n" +
                                    "" + temp);
                            int length = temp.length();
                            String trimmedString;
                            if(temp.length()>2 && temp!=null){
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // drop the two wrapper characters at each end of the response
                                trimmedString = temp.substring(2, length-2);
                                JSONArray jsonArray = new JSONArray(trimmedString);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Log.e(TAG, "onDataProcessed: "+jsonObject.toString());
                                Log.e(TAG, "onDataProcessed: response after trimming"+jsonObject.toString());
                                // Every key is optional. A missing key leaves its view and its
                                // field unchanged, which on a first reply means the field stays
                                // null and shows as "null" in the share text.
                                if (jsonObject.has("SocietyName")) {
                                    name = jsonObject.getString("SocietyName");
                                    // Empty or JSON-null values are turned into "", so the view is
                                    // blank and the share text gets an empty part instead of
                                    // "null".
                                    if(name.equals("") || name.equals(null) || name.equals("null")){
                                        name = "";
                                    }
                                    etSocityName.setText(name);
                                }
                                if (jsonObject.has("SocietyLandlineNumber")) {
                                    // Landline and email are shown but kept in locals, so they
                                    // never reach the share text.
                                    String landLinNoResStr = jsonObject.getString("SocietyLandlineNumber");
                                    if(landLinNoResStr.equals("") || landLinNoResStr.equals(null)
                                            || landLinNoResStr.equals("null")){
                                        landLinNoResStr = "";
                                    }
                                    etLandLineNo.setText(landLinNoResStr);
                                }
                                if (jsonObject.has("SocietyEMAILID")) {
                                    String emailResStr = jsonObject.getString("SocietyEMAILID");
                                    if(emailResStr.equals("") || emailResStr.equals(null)
                                            || emailResStr.equals("null")){
                                        emailResStr = "";
                                    }
                                    etEmail.setText(emailResStr);
                                }
                                if (jsonObject.has("Address1")) {
                                    address1 = jsonObject.getString("Address1");
                                    if(address1.equals("") || address1.equals(null)
                                            || address1.equals("null")){
                                        address1 = "";
                                    }
                                    etAddress1.setText(address1);
                                }
                                if (jsonObject.has("Address2")) {
                                    address2 = jsonObject.getString("Address2");
                                    if(address2.equals("") || address2.equals(null)
                                            || address2.equals("null")){
                                        address2 = "";
                                    }
                                    etAddress2.setText(address2);
                                }
                                if (jsonObject.has("Address3")) {
                                    address3 = jsonObject.getString("Address3");
                                    if(address3.equals("") || address3.equals(null)
                                            || address3.equals("null")){
                                        address3 = "";
                                    }
                                    etAddress3.setText(address3);
                                }
                                if (jsonObject.has("State")) {
                                    state = jsonObject.getString("State");
                                    if(state.equals("") || state.equals(null)
                                            || state.equals("null")){
                                        state = "";
                                    }
                                    etState.setText(state);
                                }
                                if (jsonObject.has("City")) {
                                    city = jsonObject.getString("City");
                                    if(city.equals("") || city.equals(null)
                                            || city.equals("null")){
                                        city = "";
                                    }
                                    etCity.setText(city);
                                }
                                if (jsonObject.has("Pincode")) {
                                    pinCode = jsonObject.getString("Pincode");
                                    if(pinCode.equals("") || pinCode.equals(null)
                                            || pinCode.equals("null")){
                                        pinCode = "";
                                    }
                                    etPinCode.setText(pinCode);
                                }
                            }else{
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }catch (Exception e){
                            // A failure part way through keeps the views already filled above it,
                            // since each key is written to its view as soon as it is read.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }else{
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }else{
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        })
                .setActivityTaskId(this.hashCode());
        feedParamBuilder.setHttpHeaderParams(headers);
        com.library.helpers.FeedParams feedParams = feedParamBuilder.build();
        FeedManager.getInstance().executeRequest(feedParams, params);
    }

    /**
     * Only the share button's id is handled; any other click does nothing.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.abt_us_Share){
            // Example: name "Green Park", address1 "A-1", address2 "Main Rd" and address3 "" give
            // the line "A-1, Main Rd, ", because empty parts keep their comma separators. Before
            // the location reply arrives, each part reads "null".
            String shareBody = "My Address: \n"+
                    name+"\n"+
                    address1+", "+address2+", "+address3+"\n"+
                    city+"\n"+
                    state+"\n"+
                    pinCode;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing My Address via Society360 Admin");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // The share body also serves as the chooser title, and the chooser is started from the
            // constructor's context.
            mContext.startActivity(Intent.createChooser(sharingIntent, shareBody));
        }
    }
}
