/*
 * Shows one support ticket's details and its comment thread, and lets the user add a comment with
 * an optional attached file. initUIFirstTime binds the views and wires the buttons, then fires two
 * independent POST requests through FeedManager: one fills the ticket header fields, and one
 * builds the comment list for the RecyclerView. Saving writes a JSON payload to shared preferences
 * and starts the UploadFile service. The local broadcast receiver then reads the reply and pops
 * the fragment. Picking a file stores its name and Base64 text in fields that the save step reads,
 * so the file must be chosen before Save is pressed.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.ShowCommAdapter;
import biz.bramezo.newsocietyadmin.models.ShowCommenListModel;
import biz.bramezo.newsocietyadmin.service.UploadFile;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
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

/**
 * Relies on members it does not declare (mView, mContext, hideKeyboard, REQUEST_CODE_FILE and
 * checkPermisssion), so these come from BaseFragment or its parents.
 */
public class SoftHelpCommentFragment extends BaseFragment{
    private TextView tvTicket,tvOpenFor,tvCategory,tvStatus,tvLastUpdate,tvDateOpen,tvAttachment,tvFileName1;
    private CheckBox cBurgent;
    /**
     * Ticket reference sent as RefTicketID in every request. It is set from the fragment arguments
     * in onCreateView.
     */
    private String refId= "";
    /**
     * A single progress dialog shared by all requests. When the details and list requests run
     * together, whichever reply arrives first dismisses it for both.
     */
    private ProgressDialog dialog;
    private ImageView iVuploaded1;
    private Button btnUpload,btnSave;

    private List<ShowCommenListModel> commentList;
    private RecyclerView rVSoftHelpComment;
    /**
     * Base64 text of the picked attachment. It stays empty when no file is chosen, and the empty
     * string is then sent as FilePath1.
     */
    private String base64String1 = "";
    /**
     * Display name of the picked attachment, sent as FileName1. It stays empty when no file is
     * chosen.
     */
    private String fileName1 = "";
    private EditText etComment;
    /**
     * Used both as the IntentFilter action for mMessageReceiver and as an extra handed to
     * UploadFile, so the two must stay the same string.
     */
    private String localBroadCasterName = "uploadCommentFile";


    /**
     * Stores the ticket id under the "refid" key, which onCreateView reads back. Building the
     * fragment any other way leaves getArguments() null.
     */
    public static SoftHelpCommentFragment newInstance(String refID) {
        SoftHelpCommentFragment fragment = new SoftHelpCommentFragment();
        Bundle args = new Bundle();
        args.putString("refid", refID);
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must run before initUIFirstTime, because both detail requests and the save payload read
        // refId.
        refId = getArguments().getString("refid");
        mView = inflater.inflate(R.layout.fragment_soft_help_comment, container, false);

        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        // The dialog is created here rather than at field init because it needs mContext.
        dialog = new ProgressDialog(mContext);
        dialog.setTitle("Society 360");
        dialog.setMessage("Loading!!");
        dialog.setCanceledOnTouchOutside(false);
        rVSoftHelpComment = (RecyclerView) mView.findViewById(R.id.rVSoftHelpComment);
        tvTicket = (TextView)mView.findViewById(R.id.tvTicket);
        tvOpenFor = (TextView)mView.findViewById(R.id.tvOpenFor);
        tvCategory = (TextView)mView.findViewById(R.id.tvCategory);
        tvStatus = (TextView)mView.findViewById(R.id.tvStatus);
        tvLastUpdate = (TextView)mView.findViewById(R.id.tvLastUpdate);
        tvDateOpen = (TextView)mView.findViewById(R.id.tvDateOpen);
        tvAttachment = (TextView)mView.findViewById(R.id.tvAttachment);
        tvFileName1 = (TextView)mView.findViewById(R.id.tvFileName1);
        iVuploaded1 = (ImageView)mView.findViewById(R.id.iVuploaded1);
        cBurgent = (CheckBox) mView.findViewById(R.id.cBUrgent);
        btnUpload = (Button)mView.findViewById(R.id.btnUpload);
        btnSave = (Button)mView.findViewById(R.id.btnSave);
        etComment = (EditText) mView.findViewById(R.id.etComment);
        
        // Hides the soft keyboard only when the comment box loses focus (b is false).
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    hideKeyboard(view);
                }
            }
        });

        // The file picker opens at once only if permission is already held. Otherwise the picker
        // is reached later through onRequestPermissionsResult.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermisssion()) {
                    selectFile();
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses the trimmed text, so whitespace-only input is rejected, but the
                // untrimmed text is what gets sent.
                if(etComment.getText().toString().trim().equals(""))
                {
                    Toast.makeText(mContext, "Enter Note", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The user and society ids come from shared preferences under "Ref_User_ID"
                    // and "SocietyID".
                    DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
                    String loginID = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
                    String societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();

                        jsonObject.put("CommentQuestions", etComment.getText().toString());
                        jsonObject.put("RefTicketID", refId);
                        jsonObject.put("CreateBy", loginID);
                        jsonObject.put("SocietyId", societyId);
                        // Despite the key name, this carries the Base64 file content from
                        // onActivityResult, not a path.
                        jsonObject.put("FilePath1", base64String1);
                        jsonObject.put("FileName1", fileName1);


                        Log.e("Login user", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The payload goes through shared preferences under "ServiceJsonObject". Only
                    // the endpoint name and the broadcast action travel as intent extras.
                    deviceResourceManager.addToSharedPref("ServiceJsonObject", jsonObject.toString(), false);
                    Intent intent = new Intent(getContext(),UploadFile.class);
                    intent.putExtra("URL","CommnetAndUpdateTicketSuperAdminUser");
                    intent.putExtra("localBroadCasterName", localBroadCasterName);

                    Activity activity = getActivity();
                    // The reply does not come back here. It arrives later as a local broadcast
                    // handled by mMessageReceiver.
                    activity.startService(intent);
                }

            }
        });
        // Both loads start together and their callbacks run independently, so the header and the
        // list may fill in either order.
        getComment();
        getCommmntList();
        // Registered with the fragment's own action name and removed in onDestroy. A broadcast
        // that arrives after onDestroy is not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(localBroadCasterName));
    }

    /**
     * Handles the UploadFile reply. Its "stringData" extra holds the response text in an escaped,
     * wrapped form.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String s = intent.getStringExtra("stringData");
            // Strips every backslash. For example, ["[{\"Response\":\"ok\"}]"] becomes
            // ["[{"Response":"ok"}]"].
            String str2 = s.replaceAll("\\\\", "");
            // Drops the first two and last two characters. In the example, the leading [" and
            // trailing "] go, leaving [{"Response":"ok"}], which parses as the inner array.
            String responseStr2 = str2.substring(2, str2.length() - 2);

            Log.v("responseStr ", str2);
            Log.v("responseStr2 ", responseStr2);

            try {
                JSONArray object = new JSONArray(responseStr2);
                Log.v("save ", object.toString());

                // Only the first element is read. An empty array throws JSONException, which is
                // caught and only printed.
                JSONObject c = object.getJSONObject(0);
                if(c.has("Response"))
                {
                    // When the fragment is not resumed, the reply is ignored and the fragment
                    // stays on the back stack.
                    if(isResumed()) {
                        Toast.makeText(getContext(), c.getString("Response"), Toast.LENGTH_LONG).show();
                        getFragmentManager().popBackStack();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in initUIFirstTime so that the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("inReqPer", "Requespermethod");
        // Only results for request code 100 are handled. Any other code is ignored here apart from
        // the super call.
        if (requestCode == 100) {

            // Only the first permission's result decides the outcome. When it is granted, the
            // picker opens as if Upload were pressed again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                selectFile();

            } else {

                //displaying a toast
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    // A false rationale after a denial means the system will no longer prompt, so
                    // the user is told to grant it from Settings.
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if (! showRationale) {
                        // user denied flagging NEVER ASK AGAIN
                        Toast.makeText(getContext(),"Go to Settings and Grant the permission to use download.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires the file request code and a non-null URI. A cancelled picker usually returns
        // null data and leaves the earlier selection unchanged.
        if ((requestCode == REQUEST_CODE_FILE)  && data != null && data.getData()!=null) {
            getActivity();
            if (resultCode == Activity.RESULT_OK) {
                // FileUtility receives the name label and preview image so that it can update them
                // itself.
                FileUtility refFileUtility = new FileUtility(mContext, tvFileName1, iVuploaded1);


                // This must run before the getters below, since they return what it built from the
                // URI.
                refFileUtility.getFileAndBuildString(data.getData());

                fileName1 = refFileUtility.getFileName();
                base64String1 = refFileUtility.getBase64String();
            }
        }

    }

    /**
     * Loads the ticket header. It posts {"RefTicketID": refId} and copies the known keys of each
     * returned object into the header views.
     */
    public void getComment() {
        dialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String URL = Society360AdminDataStore.URL + "GetDetailsOFTicketToSuperAdmin";

        // Headers are passed as name/value pairs. The JSON body travels in the StringEntity given
        // to executeRequest.
        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("RefTicketID").value(refId)
                    .endObject();
            Log.e("Login user", jsonObject.toString());

            // If building or encoding fails, entity stays null and the request is still sent.
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                // FeedManager hands back a generic Response, which is cast to FeedResponse to read
                // the status and body.
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Status", String.valueOf(response1.getStatusCode()));
                if (response1.hasSucceeded()) {
                    Log.v("comment details", response1.getResonseString());
                    if (response1.getResonseString() != null) {

                        try {
                            String str = response1.getResonseString();
                            // The inner array text is read from the outer array's first string,
                            // as for the comment list.
                            String responseStr2 = new JSONArray(str).getString(0);

                            JSONArray object = new JSONArray(responseStr2);
                            Log.v("comment", object.toString());
                            // Every element writes to the same views, so with several objects the
                            // last one containing a key wins.
                            for (int i = 0; i < object.length(); i++) {

                                JSONObject c = object.getJSONObject(i);

                                if(c.has("Ref_TicketID"))
                                {
                                    tvTicket.setText(c.getString("Ref_TicketID"));
                                }
                                if(c.has("Category"))
                                {
                                    tvCategory.setText(c.getString("Category"));
                                }
                                if(c.has("HelpSubCatName"))
                                {

                                }
                                if(c.has("IsUrgent"))
                                {
                                    // The match is on the exact string "true". Any other value
                                    // leaves the checkbox as it was, and it is never unchecked
                                    // here.
                                    if(c.getString("IsUrgent").equals("true"))
                                    {
                                        cBurgent.setChecked(true);
                                    }
                                }
                                if(c.has("Days"))
                                {
                                    tvOpenFor.setText(c.getString("Days"));
                                }
                                if(c.has("Status"))
                                {
                                    // Maps 0 to Open, 1 to In Proccess, 2 to Hold and 3 to Close.
                                    // Any other value leaves the status text unchanged.
                                    if(c.getString("Status").equals("0"))
                                    {
                                        tvStatus.setText("Open");
                                    }
                                    if(c.getString("Status").equals("1")){
                                        tvStatus.setText("In Proccess");
                                    }
                                    if(c.getString("Status").equals("2")){
                                        tvStatus.setText("Hold");
                                    }
                                    if(c.getString("Status").equals("3")){
                                        tvStatus.setText("Close");
                                    }

                                }

                                if(c.has("LastUpdated"))
                                {
                                    tvLastUpdate.setText(c.getString("LastUpdated"));
                                }
                                if(c.has("OpenedOn"))
                                {
                                    tvDateOpen.setText(c.getString("OpenedOn"));
                                }
                                if(c.has("OpenedOn"))
                                {
                                    tvDateOpen.setText(c.getString("OpenedOn"));
                                }

                            }
                            // The dialog is dismissed after every element parses. On a
                            // JSONException it is dismissed in the catch block.
                            dialog.dismiss();

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            dialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong!!" , Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!!" , Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);

        // The call returns at once. The views are filled later in onDataProcessed.
        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);

    }

    /**
     * Loads the comment thread. It posts SocietyId and RefTicketID, turns each returned object
     * into a ShowCommenListModel, then hands the list to showComminList.
     */
    private void getCommmntList() {
        // A fresh list on every call, so reloading after a save replaces the thread instead of
        // appending to it.
        commentList = new ArrayList<>();
        dialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        String societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "ShowCommentOfTicketSuperAdmin";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("SocietyId").value(societyId)
                    .key("RefTicketID").value(refId)
                    .endObject();
            Log.e("Login user", jsonObject.toString());

            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Status", String.valueOf(response1.getStatusCode()));
                if (response1.hasSucceeded()) {
                    Log.v("comment list", response1.getResonseString());
                    if (response1.getResonseString() != null) {
                        // A body of exactly "[]" is treated as no comments, and nothing is parsed
                        // or shown.
                        if (response1.getResonseString().equals("[]")) {

                        } else {
                            try {
                                String str = response1.getResonseString();
                                String str2 = new JSONArray(str).getString(0);
                                // The inner array text is read from the outer array's first
                                // string. It only runs when the body is not exactly "[]".

                                JSONArray object = new JSONArray(str2);
                                Log.v("comment list", object.toString());
                                for (int i = 0; i < object.length(); i++) {
                                    // Keys missing from an object leave the matching model field
                                    // unset, and the model is still added.
                                    ShowCommenListModel comment = new ShowCommenListModel();
                                    JSONObject c = object.getJSONObject(i);
                                    if (c.has("Comment")) {
                                        comment.setNotes(c.getString("Comment"));
                                    }
                                    if (c.has("CreateDateTime")) {
                                        comment.setLastUpdate(c.getString("CreateDateTime"));
                                    }
                                    if (c.has("FileName")) {
                                        comment.setAttachment(c.getString("FileName"));
                                    }

                                    commentList.add(comment);
                                }
                                // Runs only after every element parses. A JSONException partway
                                // leaves the view without an adapter.
                                showComminList();

                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                                dialog.dismiss();
                                Toast.makeText(mContext, "Something went wrong!!" , Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!!" , Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }

    /**
     * Dismisses the dialog, then attaches a new adapter and layout manager each time, replacing
     * whatever the RecyclerView showed before.
     */
    private void showComminList()
    {
        dialog.dismiss();
        ShowCommAdapter adapter = new ShowCommAdapter(mContext, commentList);
        rVSoftHelpComment.setLayoutManager(new LinearLayoutManager(mContext));
        rVSoftHelpComment.setAdapter(adapter);
    }

    /**
     * Sends the same six comment fields as the Save button, but posts them straight through
     * FeedManager instead of the UploadFile service. On a "Response" reply it reloads the comment
     * list.
     */
    private void saveChanges()
    {
        dialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        String societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String strCreateby = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);

        String URL = Society360AdminDataStore.URL + "CommnetAndUpdateTicketSuperAdminUser";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("CommentQuestions").value(etComment.getText().toString())
                    .key("RefTicketID").value(refId)
                    .key("CreateBy").value(strCreateby)
                    .key("SocietyId").value(societyId)
                    .key("FilePath1").value(base64String1)
                    .key("FileName1").value(fileName1)
                    .endObject();
            Log.e("Login user", jsonObject.toString());

            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Status", String.valueOf(response1.getStatusCode()));
                if (response1.hasSucceeded()) {
                    Log.v("comment list", response1.getResonseString());
                    if (response1.getResonseString() != null) {

                        try {
                            String str = response1.getResonseString();
                            // Uses the same unwrapping as mMessageReceiver: remove the
                            // backslashes, then cut the two wrapper characters from each end
                            // before parsing.
                            String str2 = str.replaceAll("\\\\", "");
                            String responseStr2 = str2.substring(2, str2.length() - 2);

                            JSONArray object = new JSONArray(responseStr2);
                            Log.v("save ", object.toString());
                            JSONObject c = object.getJSONObject(0);
                            if(c.has("Response"))
                            {
                                dialog.dismiss();
                                Toast.makeText(mContext, c.getString("Response"), Toast.LENGTH_LONG).show();
                                // Reloads the thread so the new comment appears. getCommmntList
                                // shows the dialog again right after it is dismissed above.
                                getCommmntList();
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!! Try again later", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }
}
