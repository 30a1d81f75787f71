/*
 * Builds one list row for an unapproved member: it inflates the layout through BaseView, copies
 * the UnApprovUserModel fields into text views and wires an edit button and a delete button. Both
 * buttons climb five parents from the tapped button to the tagged row and use its tag as a
 * position in the shared static UnapproveSwitchModel.ListReferenceId. Edit hands that reference id
 * to Unn_Edit_Member_Fragment through MainActivity. Delete stores it in deleteUserId and calls
 * DeleteUser. DeleteUser, EditDetail, Deactivate and Approve follow one pattern: read ids from
 * shared preferences, build a JSON body, post it through the FeedManager singleton and toast
 * Message_Description from the parsed reply.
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
 * Layout view for a single unapproved member in a list.
 */
public class ActiveNoticeView extends BaseView {

    private Button btnApprove,btnDeactivate;
    /**
     * userId is reloaded from the Ref_User_ID preference by getNewView and by each request method
     * before that method builds its body.
     */
    private String userId,userName;
    private ImageButton btnEdit,btnDelete;
    /**
     * Keeps the model this row was last filled from; each getNewView call replaces it.
     */
    private UnApprovUserModel curUnApprove = null;
    private TextView  email,phone,intercom, name, block, flat,ownr_ten,joined_on;

    public ActiveNoticeView(Context context) {
        super(context);
    }

    /**
     * Helper method.
     * Inflates a new view and sets up the data in this new view
     *
     * @param viewLayoutId the layout id of the resource not inflated
     * @param parent       the root view group
     * @param feed         the member shown in this view
     * @return view inflated
     */
    public View getNewView(int viewLayoutId, ViewGroup parent, UnApprovUserModel feed) {
        //Inflate your view
        View newView = super.getNewView(viewLayoutId, parent);
        // Loads the stored Ref_User_ID into userId as soon as the row is built.
        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());
        userId = deviceRM.getDataFromSharedPref("Ref_User_ID", true);
        deviceRM.getDataFromSharedPref("UserName", true);
        String strScid=deviceRM.getDataFromSharedPref("SocietyID",true);
        // Each id below must exist in the inflated layout; otherwise findViewById returns null and
        // the setText calls that follow throw NullPointerException.
        name = (TextView) newView.findViewById(R.id.et_name);
        phone = (TextView) newView.findViewById(R.id.et_phone);
        intercom= (TextView) newView.findViewById(R.id.et_intercom);
        email= (TextView) newView.findViewById(R.id.et_email);
        block= (TextView) newView.findViewById(R.id.et_block);
        btnEdit= (ImageButton) newView.findViewById(R.id.btnEdit);
        btnDelete= (ImageButton) newView.findViewById(R.id.btnDelete);
        flat= (TextView) newView.findViewById(R.id.et_flat);
        ownr_ten= (TextView) newView.findViewById(R.id.et_ownr_ten);
        joined_on= (TextView) newView.findViewById(R.id.et_joinedon);

        // feed must be non-null because every getter is called on it directly; a null getter
        // result just leaves that TextView showing empty text.
        this.curUnApprove = feed;
        name.setText(feed.getName());
        phone.setText(feed.getPhone());
        intercom.setText(feed.getIntercom());
        email.setText(feed.getEmail());
        block.setText(feed.getBlock());
        flat.setText(feed.getFlat());
        ownr_ten.setText(feed.getOwnr_ten());
        joined_on.setText(feed.getJoinedOn());

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list row carrying the position tag sits five levels above the button
                View tempview = (View) view.getParent().getParent().getParent().getParent().getParent();
                // getTag must be non-null here, and its toString must be the row's position as a
                // decimal string, for example "3".
                Log.v("parent.getTag()",tempview.getTag().toString());
                // A tag of "3" is parsed to 3 and selects the reference id stored for position 3.
                // A non-numeric tag throws NumberFormatException, which nothing in this listener
                // catches.
                String strRId=UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(tempview.getTag().toString()));
                Bundle bundle=new Bundle();
                // The lookup is repeated for the bundle, so the fragment receives the id under the
                // key Ref_Id.
                bundle.putString("Ref_Id",UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(tempview.getTag().toString())));
                Unn_Edit_Member_Fragment f=new Unn_Edit_Member_Fragment();
                // Arguments are attached before the fragment is passed to changeFragmentMain.
                // getContext must be a MainActivity, or the cast below throws ClassCastException.
                f.setArguments(bundle);
                ((MainActivity)getContext()).changeFragmentMain(f);
            }
        });
        // The delete request identifies the user by the reference id at this row's list position.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Climbs the same five parents as the edit handler, so both handlers depend on the
                // same row layout depth.
                View tempview = (View) v.getParent().getParent().getParent().getParent().getParent();
                // deleteUserId must be set before DeleteUser runs, because DeleteUser reads the
                // field rather than taking a parameter.
                deleteUserId = UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(tempview.getTag().toString()));
                DeleteUser();
            }
        });

        return newView;
    }

    /**
     * Written by the delete listener just before DeleteUser runs; it is null until a delete has
     * been tapped on this row.
     */
    private String deleteUserId;
    /**
     * Posts to ManageUserUnapprovedDelete with the society id, the tapped row's reference id as
     * SocietyUserID and the stored Ref_User_ID as CreatedBy, then toasts the reply's
     * Message_Description. The list is not refreshed here.
     */
    private void DeleteUser()
    {
        // Rereads the preferences on every call, so a changed Ref_User_ID or SocietyID is used by
        // the next delete.
        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());
        userId = deviceRM.getDataFromSharedPref("Ref_User_ID", true);
        deviceRM.getDataFromSharedPref("UserName", true);
        String strScid=deviceRM.getDataFromSharedPref("SocietyID",true);
        // The endpoint name is appended straight onto Society360AdminDataStore.URL with no
        // separator inserted between them.
        String url = Society360AdminDataStore.URL+"ManageUserUnapprovedDelete";

        // Setup parameters
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        // Both headers declare JSON, matching the JSONStringer body built below.
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity=null;
        try{

            // With SocietyID S1, deleteUserId R7 and Ref_User_ID U2, the body is
            // {"SocietyId":"S1","SocietyUserID":"R7","CreatedBy":"U2"}.
            JSONStringer myStringInGoogleForm = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strScid)
                    .key("SocietyUserID").value(deleteUserId)
                    .key("CreatedBy").value(userId)
                    .endObject();


            Log.e("Login user", myStringInGoogleForm.toString());
            // If building the JSON or the entity throws, the catch only prints the trace, and
            // entity is still null when executeRequest is called.
            entity = new StringEntity(myStringInGoogleForm.toString());

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback is passed to the builder together with the URL. The headers and hashCode()
        // as task id are added after it, and build() produces the params that executeRequest uses.
        FeedParams feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {

                FeedResponse result = (FeedResponse) response;
                Log.e("Status", String.valueOf(result.getStatusCode()));
                // A failed status or a null body ends the callback after the status log, with no
                // toast.
                if (result.hasSucceeded() && result.getResonseString() != null) {

                    JSONArray jarrNotice = null;
                    try {
                        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());

                        // The Java literal is the regex for a single backslash, so every backslash
                        // in the body is dropped before parsing.
                        String resResponse = result.getResonseString().replaceAll("\\\\", "");
                        // A string shorter than four characters is parsed as empty, which throws
                        // JSONException and is caught below.
                        String resRes2 = resResponse.length() < 4 ? "" : resResponse.substring(2, resResponse.length() - 2);

                        jarrNotice = new JSONArray(resRes2);

                        Log.v("Login Fragment", jarrNotice.toString());
                        // Only the first array element is read. An empty array or a missing
                        // Message_Description key throws JSONException, which the catch logs
                        // without showing a toast.
                        JSONObject jobjRes = jarrNotice.getJSONObject(0);

                        Toast.makeText(getContext(), jobjRes.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e1) {
                        Log.e("Error", e1.getMessage());
                        e1.printStackTrace();

                    }
                }

                }
            }).setActivityTaskId(hashCode())
                    .setHttpHeaderParams(headerParams)
                    .build();
        // Sends the body built above together with the JSON headers and the callback held in
        // feedParams.
        FeedManager.getInstance().
                    executeRequest(feedParams, entity);
    }
    /**
     * Posts SocietyId and the stored Ref_User_ID as SocietyUserID to ManageUserEditGetDetails,
     * then toasts Message_Description from the first element of the reply. Unlike DeleteUser, its
     * body has no CreatedBy key.
     */
    private void EditDetail()
    {
        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());
        userId = deviceRM.getDataFromSharedPref("Ref_User_ID", true);
        deviceRM.getDataFromSharedPref("UserName", true);
        String strScid=deviceRM.getDataFromSharedPref("SocietyID",true);
        String url = Society360AdminDataStore.URL+"ManageUserEditGetDetails";

        // Setup parameters
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity=null;
        try{

            JSONStringer myStringInGoogleForm = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strScid)
                    .key("SocietyUserID").value(userId)
                    .endObject();

            Log.e("Login user", myStringInGoogleForm.toString());
            entity = new StringEntity(myStringInGoogleForm.toString());

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {

                FeedResponse result = (FeedResponse) response;
                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded() && result.getResonseString() != null) {

                    JSONArray jarrNotice = null;
                    try {
                        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());

                        String resResponse = result.getResonseString().replaceAll("\\\\", "");
                        // This trim has no length check, so the body must be at least four
                        // characters long. substring throws StringIndexOutOfBoundsException for
                        // shorter bodies, and only JSONException is caught here.
                        String resRes2 = resResponse.substring(2, resResponse.length() - 2);

                        jarrNotice = new JSONArray(resRes2);

                        Log.v("Login Fragment", jarrNotice.toString());
                        JSONObject jobjRes = jarrNotice.getJSONObject(0);

                        Toast.makeText(getContext(), jobjRes.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e1) {
                        Log.e("Error", e1.getMessage());
                        e1.printStackTrace();

                    }
                }

            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams)
                .build();
        FeedManager.getInstance().
                executeRequest(feedParams, entity);
    }
    /**
     * Posts to ManageUserDeActivate with SocietyId, and with the stored Ref_User_ID as both
     * SocietyUserID and CreatedBy. It then toasts the reply's Message_Description.
     */
    private void Deactivate()
    {
        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());
        userId = deviceRM.getDataFromSharedPref("Ref_User_ID", true);
        deviceRM.getDataFromSharedPref("UserName", true);
        String strScid=deviceRM.getDataFromSharedPref("SocietyID",true);
        String url = Society360AdminDataStore.URL+"ManageUserDeActivate";

        // Setup parameters
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity=null;
        try{

            JSONStringer myStringInGoogleForm = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strScid)
                    .key("SocietyUserID").value(userId)
                    .key("CreatedBy").value(userId)
                    .endObject();


            Log.e("Login user", myStringInGoogleForm.toString());
            entity = new StringEntity(myStringInGoogleForm.toString());

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {

                FeedResponse result = (FeedResponse) response;
                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded() && result.getResonseString() != null) {

                    JSONArray jarrNotice = null;
                    try {
                        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());

                        String resResponse = result.getResonseString().replaceAll("\\\\", "");
                        // Same unguarded two-character trim as EditDetail, so the same
                        // four-character minimum applies.
                        String resRes2 = resResponse.substring(2, resResponse.length() - 2);

                        jarrNotice = new JSONArray(resRes2);

                        Log.v("deactivatet", jarrNotice.toString());
                        JSONObject jobjRes = jarrNotice.getJSONObject(0);

                        Toast.makeText(getContext(), jobjRes.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e1) {
                        Log.e("Error", e1.getMessage());
                        e1.printStackTrace();

                    }
                }

            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams)
                .build();
        FeedManager.getInstance().
                executeRequest(feedParams, entity);
    }
    /**
     * Same request shape as Deactivate but sent to ManageUserApprove. The reply is unwrapped and
     * toasted the same way, with the same four-character minimum on the body.
     */
    private void Approve()
    {
        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());
        userId = deviceRM.getDataFromSharedPref("Ref_User_ID", true);
        deviceRM.getDataFromSharedPref("UserName", true);
        String strScid=deviceRM.getDataFromSharedPref("SocietyID",true);
        String url = Society360AdminDataStore.URL+"ManageUserApprove";

        // Setup parameters
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity=null;
        try{

            JSONStringer myStringInGoogleForm = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strScid)
                    .key("SocietyUserID").value(userId)
                    .key("CreatedBy").value(userId)
                    .endObject();


            Log.e("Login user", myStringInGoogleForm.toString());
            entity = new StringEntity(myStringInGoogleForm.toString());

        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {

                FeedResponse result = (FeedResponse) response;
                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded() && result.getResonseString() != null) {

                    JSONArray jarrNotice = null;
                    try {
                        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());

                        String resResponse = result.getResonseString().replaceAll("\\\\", "");
                        String resRes2 = resResponse.substring(2, resResponse.length() - 2);

                        jarrNotice = new JSONArray(resRes2);

                        Log.v("unapprove approve", jarrNotice.toString());
                        JSONObject jobjRes = jarrNotice.getJSONObject(0);

                        Toast.makeText(getContext(), jobjRes.getString("Message_Description"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e1) {
                        Log.e("Error", e1.getMessage());
                        e1.printStackTrace();

                    }
                }

            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams)
                .build();
        FeedManager.getInstance().
                executeRequest(feedParams, entity);
    }



}
