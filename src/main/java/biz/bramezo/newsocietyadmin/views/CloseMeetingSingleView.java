/*
 * Binds one row of a member list from an UnApprovUserModel and sends member actions to the society
 * server. getNewView fills the row's text fields and wires two buttons. The edit button opens
 * Unn_Edit_Member_Fragment for the row's reference id. The delete button stores that id in
 * deleteUserId before calling DeleteUser, which reads it. Every request method follows one
 * pattern: read ids from shared preferences, build a JSON body with JSONStringer, POST it through
 * FeedManager with JSON headers, then show the reply's Message_Description in a toast after
 * stripping backslashes and two characters from each end of the reply.
 */
package biz.bramezo.newsocietyadmin.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.Unn_Edit_Member_Fragment;
import biz.bramezo.newsocietyadmin.models.UnApprovUserModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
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

/**
 * The row view comes from BaseView.getNewView, and this subclass binds model data and click
 * handlers onto it.
 */
public class CloseMeetingSingleView extends BaseView{
    /**
     * Each getNewView call overwrites these widget fields, so they point at the most recently
     * bound row. The click handlers work from the clicked view v and the static list, not from
     * these fields, so each row's buttons still act on their own row.
     */
    private TextView name,phone,intercom,email,block,flat,ownr_ten,joined_on;
    private ImageButton btnEdit,btnDelete;
    private Button btnApprove,btnDeactivate;
/**
 * Each method reloads userId from the Ref_User_ID preference before use, so its value is the
 * stored id at the time of the last call.
 */
private  String userId,userName;

    public CloseMeetingSingleView(Context context){
        super(context);
    }
    public View getNewView(int position,ViewGroup viewGroup,UnApprovUserModel BillUtility)
    {
        // The base class supplies the row view, and every findViewById below searches inside it.
        View view=  super.getNewView(position, viewGroup);

        DeviceResourceManager deviceResourceManager=new DeviceResourceManager(getContext());
        userId=deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        name=(TextView)view.findViewById(R.id.et_name);
        phone=(TextView)view.findViewById(R.id.et_phone);
        intercom=(TextView)view.findViewById(R.id.et_intercom);
        email=(TextView)view.findViewById(R.id.et_email);
        block=(TextView)view.findViewById(R.id.et_block);
        btnEdit=(ImageButton) view.findViewById(R.id.btnEdit);
        btnDelete=(ImageButton) view.findViewById(R.id.btnDelete);
        flat =(TextView)view.findViewById(R.id.et_flat);
        ownr_ten = (TextView)view.findViewById(R.id.et_ownr_ten);
        joined_on = (TextView)view.findViewById(R.id.et_joinedon);

        // The model is kept in curUnApprove, which, like the widget fields, ends up holding the
        // last row bound.
        curUnApprove=BillUtility;
        name.setText(BillUtility.getName());
        phone.setText(BillUtility.getPhone());
        intercom.setText(BillUtility.getIntercom());
        email.setText(BillUtility.getEmail());
        block.setText(BillUtility.getBlock());
        flat.setText(BillUtility.getFlat());
        ownr_ten.setText(BillUtility.getOwnr_ten());
        joined_on.setText(BillUtility.getJoinedOn());
        // Edit takes the row index from the view hierarchy rather than from the position argument,
        // so it works from the row the tap actually came from.
        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
              {
                     // the list row containing this button carries its position as its tag
                     View vParent = (View) v.getParent().getParent().getParent().getParent().getParent();
                    Log.v("parent.getTag()",vParent.getTag().toString());
                    // The tag text is parsed as an int and used as an index into the shared static
                    // ListReferenceId list, so tag "3" picks the fourth reference id. A tag that
                    // is not a number throws NumberFormatException.
                    String curRef_ID=UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(vParent.getTag().toString()));

                    Bundle DataBundle = new Bundle();
                    // The fragment receives the reference id under the key Ref_Id.
                    DataBundle.putString("Ref_Id", UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(vParent.getTag().toString())));
                    Unn_Edit_Member_Fragment m = new Unn_Edit_Member_Fragment();
                    m.setArguments(DataBundle);
                    ((MainActivity) getContext()).changeFragmentMain(m);

                }
            });


        // Delete looks up the row's reference id the same way edit does, five parents up and then
        // through ListReferenceId.
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View vParent = (View) v.getParent().getParent().getParent().getParent().getParent();
                // DeleteUser reads deleteUserId for the SocietyUserID field, so it has to be
                // assigned before that call.
                deleteUserId = UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(vParent.getTag().toString()));
                DeleteUser();
            }
        });

        return view;

    }

   /**
    * The model most recently passed to getNewView.
    */
   private UnApprovUserModel curUnApprove=null;
   /**
    * Holds the reference id of the row whose delete button was tapped, carried from the click
    * handler into DeleteUser.
    */
   private String deleteUserId;
    /**
     * Posts a delete to ManageUserUnapprovedDelete. The body carries SocietyId from shared
     * preferences, the tapped row's reference id as SocietyUserID, and the stored Ref_User_ID as
     * CreatedBy.
     */
    private void DeleteUser()
    {
        // The ids are read from shared preferences on every call, so a changed login or society
        // takes effect on the next request.
        DeviceResourceManager deviceResourceManager=new DeviceResourceManager(getContext());
        userId=deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        String sSocietyID=deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        // The endpoint name is appended straight to the base URL held in
        // Society360AdminDataStore.URL.
        String url = Society360AdminDataStore.URL+"ManageUserUnapprovedDelete";
        // These pairs are handed to the request builder as HTTP headers, marking both the body and
        // the expected reply as JSON.
        List<NameValuePair> httpHeaderParams = new ArrayList<NameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;

        try {

            final JSONStringer str = new JSONStringer();
            str.object()
                    .key("SocietyId")
                    .value(sSocietyID)
                    .key("SocietyUserID")
                    .value(deleteUserId)
                    .key("CreatedBy")
                    .value(userId)

                    .endObject();

            Log.e("Login user", str.toString());
            // If building the body fails, the exception is only printed and entity stays null.
            // That null is then passed to executeRequest.
            entity = new StringEntity(str.toString());

        } catch (Exception e) {
            e.printStackTrace();

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The anonymous OnDataProcessed is the reply handler. FeedManager calls it with the
        // response after the POST runs.
        FeedParams.FeedParamBuilder feedParamsProject = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {


                // The handler casts the Response to FeedResponse to reach the status code, the
                // success flag and the body text.
                FeedResponse feedR = (FeedResponse) response;

                Log.e("Status", String.valueOf(feedR.getStatusCode()));

                // A reply is parsed only if it succeeded and has a body. Otherwise the status is
                // logged and no toast appears.
                if (feedR.hasSucceeded() && feedR.getResonseString() != null) {
                    try {


                        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                        // the server wraps an escaped JSON array in extra characters
                        String resp =feedR.getResonseString().replaceAll("\\\\","");
                        // After the backslashes are removed, two characters are dropped from each
                        // end. A 10-character response keeps indices 2 to 7, which is six
                        // characters. A response under four characters is parsed as empty, which
                        // throws JSONException and is caught below.
                        String subStr=resp.length() < 4 ? "" : resp.substring(2,resp.length()-2);
                        JSONArray jsonArray = new JSONArray(subStr);
                        Log.v("Login Fragment", jsonArray.toString());
                        // Only the first array element is read. An empty array, or a first element
                        // lacking Message_Description, throws JSONException, which is logged here,
                        // and no toast is shown.
                        JSONObject object = jsonArray.getJSONObject(0);
                        Toast.makeText(getContext(),object.getString("Message_Description"),Toast.LENGTH_LONG).show();


                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(httpHeaderParams);

        // The builder is tagged with this view's hash code and the JSON headers, then executed
        // with entity as the POST body. Results come back only through the handler above.
        FeedManager.getInstance().executeRequest(feedParamsProject.build(), entity);
    }


    /**
     * Posts SocietyId and the stored Ref_User_ID, as SocietyUserID with no CreatedBy, to
     * ManageUserEditGetDetails. The reply is handled like DeleteUser's, showing
     * Message_Description in a toast.
     */
    private void EditDetail()
    {
        DeviceResourceManager deviceResourceManager=new DeviceResourceManager(getContext());
        userId=deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        String sSocietyID=deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        String url = Society360AdminDataStore.URL+"ManageUserEditGetDetails";
        List<NameValuePair> httpHeaderParams = new ArrayList<NameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;

        try {

            final JSONStringer str = new JSONStringer();
            str.object()
                    .key("SocietyId")
                    .value(sSocietyID)
                    .key("SocietyUserID")
                    .value(userId)
                    .endObject();

            Log.e("Login user", str.toString());
            entity = new StringEntity(str.toString());

        } catch (Exception e) {
            e.printStackTrace();

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamsProject = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {


                FeedResponse feedR = (FeedResponse) response;

                Log.e("Status", String.valueOf(feedR.getStatusCode()));

                if (feedR.hasSucceeded() && feedR.getResonseString() != null) {
                    try {


                        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                        String resp =feedR.getResonseString().replaceAll("\\\\","");
                        // Here there is no length guard. A 12-character cleaned reply keeps
                        // indices 2 through 9, but a reply under four characters makes substring
                        // throw StringIndexOutOfBoundsException, which the JSONException catch
                        // below does not handle.
                        String subStr=resp.substring(2,resp.length()-2);
                        JSONArray jsonArray = new JSONArray(subStr);
                        Log.v("Login Fragment", jsonArray.toString());
                        JSONObject object = jsonArray.getJSONObject(0);
                        Toast.makeText(getContext(),object.getString("Message_Description"),Toast.LENGTH_LONG).show();


                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(httpHeaderParams);

        // The request is sent with the JSON body built above, and the reply goes to the handler
        // defined in the builder.
        FeedManager.getInstance().executeRequest(feedParamsProject.build(), entity);
    }


    /**
     * Same reply handling as DeleteUser, sent to ManageUserDeActivate, with the stored Ref_User_ID
     * as both SocietyUserID and CreatedBy.
     */
    private void Deactivate()
    {
        // The stored Ref_User_ID fetched here fills both SocietyUserID and CreatedBy in the body
        // below.
        DeviceResourceManager deviceResourceManager=new DeviceResourceManager(getContext());
        userId=deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        String sSocietyID=deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        // ManageUserDeActivate receives the same three-key body layout that DeleteUser sends.
        String url = Society360AdminDataStore.URL+"ManageUserDeActivate";
        List<NameValuePair> httpHeaderParams = new ArrayList<NameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;

        try {

            final JSONStringer str = new JSONStringer();
            str.object()
                    .key("SocietyId")
                    .value(sSocietyID)
                    .key("SocietyUserID")
                    .value(userId)
                    .key("CreatedBy")
                    .value(userId)

                    .endObject();

            Log.e("Login user", str.toString());
            entity = new StringEntity(str.toString());

        } catch (Exception e) {
            e.printStackTrace();

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamsProject = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {


                FeedResponse feedR = (FeedResponse) response;

                Log.e("Status", String.valueOf(feedR.getStatusCode()));

                if (feedR.hasSucceeded() && feedR.getResonseString() != null) {
                    try {


                        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                          String resp =feedR.getResonseString().replaceAll("\\\\","");
                        // The reply is cut the same way as in EditDetail, two characters from each
                        // end after the backslashes are removed, with the same exception for
                        // replies under four characters.
                        String subStr=resp.substring(2,resp.length()-2);
                        JSONArray jsonArray = new JSONArray(subStr);
                        Log.v("deactivatet", jsonArray.toString());
                        JSONObject object = jsonArray.getJSONObject(0);
                        // The toast shows the server's own Message_Description text, so the
                        // wording comes from the server, not from this app.
                        Toast.makeText(getContext(),object.getString("Message_Description"),Toast.LENGTH_LONG).show();


                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(httpHeaderParams);

        // Executes the deactivate request, which the handler above answers asynchronously.
        FeedManager.getInstance().executeRequest(feedParamsProject.build(), entity);
    }

    /**
     * Same reply handling as DeleteUser, sent to ManageUserApprove, with the stored Ref_User_ID as
     * both SocietyUserID and CreatedBy.
     */
    private void Approve()
    {
        // As in Deactivate, Ref_User_ID is reloaded here and sent as both SocietyUserID and
        // CreatedBy.
        DeviceResourceManager deviceResourceManager=new DeviceResourceManager(getContext());
        userId=deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        deviceResourceManager.getDataFromSharedPref("UserName", true);
        String sSocietyID=deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        // ManageUserApprove takes the same body keys as the deactivate and delete endpoints.
        String url = Society360AdminDataStore.URL+"ManageUserApprove";
        List<NameValuePair> httpHeaderParams = new ArrayList<NameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;

        try {

            final JSONStringer str = new JSONStringer();
            str.object()
                    .key("SocietyId")
                    .value(sSocietyID)
                    .key("SocietyUserID")
                    .value(userId)
                    .key("CreatedBy")
                    .value(userId)

                    .endObject();

            Log.e("Login user", str.toString());
            entity = new StringEntity(str.toString());

        } catch (Exception e) {
            e.printStackTrace();

        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamsProject = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {


                FeedResponse feedR = (FeedResponse) response;

                Log.e("Status", String.valueOf(feedR.getStatusCode()));

                if (feedR.hasSucceeded() && feedR.getResonseString() != null) {
                    try {


                        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                        String resp =feedR.getResonseString().replaceAll("\\\\","");
                        // The reply is trimmed by two characters at each end after backslash
                        // removal, as in EditDetail, with no guard for replies under four
                        // characters.
                        String subStr=resp.substring(2,resp.length()-2);
                        JSONArray jsonArray = new JSONArray(subStr);
                        Log.v("unapprove approve", jsonArray.toString());
                        JSONObject object = jsonArray.getJSONObject(0);
                        // The first array element's Message_Description is shown for a long toast
                        // duration.
                        Toast.makeText(getContext(),object.getString("Message_Description"),Toast.LENGTH_LONG).show();


                    } catch (JSONException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }

                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(httpHeaderParams);

        // Sends the approve POST with the JSON body, or with null if building the body failed
        // above.
        FeedManager.getInstance().executeRequest(feedParamsProject.build(), entity);
    }
}
