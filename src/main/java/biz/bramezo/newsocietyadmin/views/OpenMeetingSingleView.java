/*
 * Fills a list row with a meeting's topic, date, time and attendee type, and holds four private
 * request routines that post JSON to the admin service. getNewView first lets BaseView supply the
 * row, then looks up four TextViews in it, copies the MeetingModel fields into them and keeps the
 * model in curUnApprove. Each request routine reads the society ID and the stored user ID from
 * shared preferences, builds a JSON body and hands it to the FeedManager singleton together with a
 * callback. Every callback unwraps the reply the same way and shows the first record's
 * Message_Description in a long Toast.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.MeetingModel;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class OpenMeetingSingleView extends BaseView {

    /**
     * userId is reassigned from the "Ref_User_ID" preference by getNewView and by each request
     * routine, so it holds whatever that preference contained at the most recent of those calls.
     */
    private String userName, userId;
    private TextView topic,date,time,attendees,ownr_ten,block,flat,joined_on;
    private Button btnApprove, btnDeactivate;
    private ImageButton btnEdit, btnDelete;
    /**
     * Model most recently bound by getNewView; it is null until the first bind and is replaced on
     * each later call, so one instance remembers only the last row it filled.
     */
    private MeetingModel curUnApprove = null;

    public OpenMeetingSingleView(Context context) {
        super(context);
    }

    /**
     * Expects the view from super.getNewView to contain et_topic, et_date, et_time and
     * et_attendees. If one of those IDs is absent, findViewById returns null and the matching
     * setText throws a NullPointerException. A null mm also throws, at its first getter.
     */
    public View getNewView(int position, ViewGroup parent, MeetingModel mm) {
        View view = super.getNewView(position, parent);


        DeviceResourceManager prefs = new DeviceResourceManager(getContext());

        // Reads the stored user ID into the shared field; the row itself displays only meeting
        // data.
        userId = prefs.getDataFromSharedPref("Ref_User_ID", true);
        prefs.getDataFromSharedPref("UserName", true);
        prefs.getDataFromSharedPref("SocietyID", true);

        topic = (TextView) view.findViewById(R.id.et_topic);
        date = (TextView) view.findViewById(R.id.et_date);
        time = (TextView) view.findViewById(R.id.et_time);
        attendees = (TextView) view.findViewById(R.id.et_attendees);

        // The model is stored before the setText calls, so it is already set even if one of them
        // throws.
        this.curUnApprove = mm;

        topic.setText(mm.getMeetingTopic()  );
        date.setText(mm.getDate() );
        time.setText(mm.getTime() );
        attendees.setText(mm.getAttendeesType() );

        return view;
    }

    /**
     * Posts the society ID and the user ID to the ManageUserUnapprovedDelete endpoint, with the
     * user ID sent as both SocietyUserID and CreatedBy. The outcome reaches the user only through
     * the callback's Toast.
     */
    private void DeleteUser() {
        StringEntity entityPost = null;
        DeviceResourceManager prefs = new DeviceResourceManager(getContext());

        userId = prefs.getDataFromSharedPref("Ref_User_ID", true);
        prefs.getDataFromSharedPref("UserName", true);
        String SOC_ID = prefs.getDataFromSharedPref("SocietyID", true);
        String URL_UNAPRVD_DELETE = Society360AdminDataStore.URL +  "ManageUserUnapprovedDelete";

        // Both headers mark the request body and the expected reply as JSON; they travel with the
        // params, separately from the entity.
        ArrayList<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            // JSONStringer writes keys in call order, so the body reads
            // {"SocietyId":…,"SocietyUserID":…,"CreatedBy":…}. If building the body or the entity
            // throws, the catch only prints the trace and entityPost stays null, and that null is
            // still passed to executeRequest.
            JSONStringer jsonLead = new JSONStringer().object()
                    .key("SocietyId").value(SOC_ID)
                    .key("SocietyUserID").value(userId)
                    .key("CreatedBy").value(userId).endObject();
            Log.e("Login user", jsonLead.toString());
            entityPost = new StringEntity(jsonLead.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity entityGet = null;
        try {
            entityGet = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params;
        // The anonymous callback captures this view, so getContext inside it resolves to the
        // view's Context at the moment the reply is delivered.
        params = new FeedParams.PostParamBuilder(URL_UNAPRVD_DELETE, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(mResponse.getStatusCode()));

                // Replies that did not succeed, or that carry no body, are dropped without any
                // message to the user.
                if (mResponse.hasSucceeded() && mResponse.getResonseString() != null) {
                    try {
                        DeviceResourceManager prefs = new DeviceResourceManager(getContext());
                        // The regex "\\\\" matches one backslash, so every backslash is removed;
                        // for example, the escaped text \"Message_Description\" becomes
                        // "Message_Description".
                        String resp = mResponse.getResonseString().replaceAll("\\\\", "");
                        // Drops two characters from each end before parsing: a 20-character string
                        // keeps indices 2 to 17, which is 16 characters. A string shorter than 4
                        // characters makes substring throw StringIndexOutOfBoundsException, which
                        // the JSONException catch does not handle.
                        String Msg_Desc = resp.substring(2, resp.length() - 2);

                        JSONArray UnApprvedDelItemObj = new JSONArray(Msg_Desc);
                        Log.v("Login Fragment", UnApprvedDelItemObj.toString());

                        // Only the first array element is read. An empty array or a missing
                        // Message_Description key throws JSONException, which is logged, and no
                        // Toast is shown.
                        JSONObject obj = UnApprvedDelItemObj.getJSONObject(0);
                        Toast.makeText(getContext(), obj.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);


        FeedManager.getInstance().executeRequest(params.build(), entityPost);
    }

    /**
     * Follows the same flow as DeleteUser against ManageUserEditGetDetails, but the body holds
     * only SocietyId and SocietyUserID, with no CreatedBy key. The reply is handled like the
     * others: only the first record's Message_Description is shown, and no other returned field is
     * read.
     */
    private void EditDetail() {
        StringEntity entityPost = null;
        DeviceResourceManager prefs = new DeviceResourceManager(getContext());

        userId = prefs.getDataFromSharedPref("Ref_User_ID", true);
        prefs.getDataFromSharedPref("UserName", true);
        String SOC_ID = prefs.getDataFromSharedPref("SocietyID", true);
        String URL_UNAPRVD_EDIT_GET_DETAILS = Society360AdminDataStore.URL +  "ManageUserEditGetDetails";

        ArrayList<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer jsonLead = new JSONStringer().object()
                    .key("SocietyId").value(SOC_ID)
                    .key("SocietyUserID").value(userId).endObject();
            Log.e("Login user", jsonLead.toString());
            entityPost = new StringEntity(jsonLead.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity entityGet = null;
        try {
            entityGet = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params;
        params = new FeedParams.PostParamBuilder(URL_UNAPRVD_EDIT_GET_DETAILS, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(mResponse.getStatusCode()));

                if (mResponse.hasSucceeded() && mResponse.getResonseString() != null) {
                    try {
                        DeviceResourceManager prefs = new DeviceResourceManager(getContext());
                        String resp = mResponse.getResonseString().replaceAll("\\\\", "");
                        // Same trimming rule as in DeleteUser: two characters come off each end,
                        // and an input under 4 characters throws outside the JSONException catch.
                        String Msg_Desc = resp.substring(2, resp.length() - 2);

                        JSONArray UnApprvedDelItemObj = new JSONArray(Msg_Desc);
                        Log.v("Login Fragment", UnApprvedDelItemObj.toString());

                        JSONObject obj = UnApprvedDelItemObj.getJSONObject(0);
                        Toast.makeText(getContext(), obj.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);


        FeedManager.getInstance().executeRequest(params.build(), entityPost);
    }

    /**
     * Builds the same three-key body as DeleteUser, with the user ID repeated as CreatedBy, and
     * sends it to ManageUserDeActivate; only the endpoint and the verbose log tag differ.
     */
    private void Deactivate() {
        StringEntity entityPost = null;
        DeviceResourceManager prefs = new DeviceResourceManager(getContext());

        userId = prefs.getDataFromSharedPref("Ref_User_ID", true);
        prefs.getDataFromSharedPref("UserName", true);
        String SOC_ID = prefs.getDataFromSharedPref("SocietyID", true);
        String URL_UNAPRVD_DE_ACTIVATE = Society360AdminDataStore.URL +  "ManageUserDeActivate";

        ArrayList<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer jsonLead = new JSONStringer().object()
                    .key("SocietyId").value(SOC_ID)
                    .key("SocietyUserID").value(userId)
                    .key("CreatedBy").value(userId).endObject();
            Log.e("Login user", jsonLead.toString());
            entityPost = new StringEntity(jsonLead.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity entityGet = null;
        try {
            entityGet = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params;
        params = new FeedParams.PostParamBuilder(URL_UNAPRVD_DE_ACTIVATE, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(mResponse.getStatusCode()));

                // As in the other callbacks, nothing happens for a failed or empty reply.
                if (mResponse.hasSucceeded() && mResponse.getResonseString() != null) {
                    try {
                        DeviceResourceManager prefs = new DeviceResourceManager(getContext());
                        String resp = mResponse.getResonseString().replaceAll("\\\\", "");
                        String Msg_Desc = resp.substring(2, resp.length() - 2);

                        JSONArray UnApprvedDelItemObj = new JSONArray(Msg_Desc);
                        Log.v("deactivatet", UnApprvedDelItemObj.toString());

                        JSONObject obj = UnApprvedDelItemObj.getJSONObject(0);
                        Toast.makeText(getContext(), obj.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);


        FeedManager.getInstance().executeRequest(params.build(), entityPost);
    }

    /**
     * Posts the same three-key body as DeleteUser and Deactivate to ManageUserApprove; the success
     * Toast text comes from the server's reply, not from this code.
     */
    private void Approve() {
        StringEntity entityPost = null;
        DeviceResourceManager prefs = new DeviceResourceManager(getContext());

        userId = prefs.getDataFromSharedPref("Ref_User_ID", true);
        prefs.getDataFromSharedPref("UserName", true);
        String SOC_ID = prefs.getDataFromSharedPref("SocietyID", true);
        String URL_UNAPRVD_APPROVE = Society360AdminDataStore.URL +  "ManageUserApprove";

        ArrayList<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer jsonLead = new JSONStringer().object()
                    .key("SocietyId").value(SOC_ID)
                    .key("SocietyUserID").value(userId)
                    .key("CreatedBy").value(userId).endObject();
            Log.e("Login user", jsonLead.toString());
            entityPost = new StringEntity(jsonLead.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity entityGet = null;
        try {
            entityGet = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params;
        params = new FeedParams.PostParamBuilder(URL_UNAPRVD_APPROVE, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(mResponse.getStatusCode()));

                if (mResponse.hasSucceeded() && mResponse.getResonseString() != null) {
                    try {
                        DeviceResourceManager prefs = new DeviceResourceManager(getContext());
                        String resp = mResponse.getResonseString().replaceAll("\\\\", "");
                        String Msg_Desc = resp.substring(2, resp.length() - 2);

                        JSONArray UnApprvedDelItemObj = new JSONArray(Msg_Desc);
                        Log.v("unapprove approve", UnApprvedDelItemObj.toString());

                        // An empty reply array throws JSONException here, so the result appears
                        // only in the log.
                        JSONObject obj = UnApprvedDelItemObj.getJSONObject(0);
                        Toast.makeText(getContext(), obj.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);


        // entityPost carries the request body; if building the JSON failed earlier, it is null at
        // this point.
        FeedManager.getInstance().executeRequest(params.build(), entityPost);
    }

}
