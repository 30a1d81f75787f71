/*
 * Lets an admin send a flash message to a chosen audience of a society. A fixed "send to" spinner
 * picks one of nine audience codes. Codes 7 and 8 load a block list and code 9 loads a subgroup
 * list from the server before the user can narrow the audience. Spinner and button handlers write
 * into shared string fields (strSendToId, strBlockId, strIncludeManager, strMessage) that
 * callSendEmail later reads to build its JSON body. The three request methods share one
 * ProgressDialog field, which must be created and shown before each request because the response
 * handling dismisses it. On a reply carrying Column1, a status dialog offers a way back to
 * HomeFragment.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.BlockModel;
import biz.bramezo.newsocietyadmin.models.GroupModel;
import biz.bramezo.newsocietyadmin.models.SmsUserModels;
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
 * Fragment holding the broadcast flash form; it is also the click listener for its own send
 * button, registered at the end of initUIFirstTime.
 */
public class BroadcastFlashFragment extends BaseFragment implements View.OnClickListener {

    /**
     * spnTo picks the audience; spnBlock and spnGroup get adapters only once the block or subgroup
     * fetch for codes 7, 8 or 9 has returned.
     */
    private Spinner spnTo, spnBlock, spnGroup;
    private EditText etDate, etTime, etreply, etCC,
            etSubject, etMessage, etSmsMessage;
    private CheckBox chkInclMangr;
    private Button btnSend;
    /**
     * Shared progress dialog. A fresh instance is created and shown right before each request, and
     * the response branches or loadBlock/loadGroup dismiss it, so it has to be assigned before any
     * request method runs.
     */
    private ProgressDialog pdialog;
    /**
     * Fixed audience options whose ids are the UserType codes sent to the server; the selection
     * listener finds an id by matching the chosen display name against this list.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    /**
     * Filled from the block and subgroup responses and cleared before each refetch, so choosing
     * the same audience twice does not append a second copy of the entries.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    private ArrayAdapter<String> adapterSendTo, adapterBlock, adapterGroup;
    /**
     * Labels built from memberList in the same order, so spinner position p shows
     * memberList.get(p).
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    /**
     * Replaced with a new list on each load in loadGroup and loadBlock rather than cleared in
     * place.
     */
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();
    /**
     * strBlockId starts at "0" and is what callSendEmail sends as UserBlockGroup; it is reset to
     * "0" on every audience change and overwritten by a block number or subgroup id once one is
     * chosen. strIncludeManager is set to "1" or "0" by the send button before each send.
     */
    private String email, strTo, strCC, strSubject,
            strMessage, strSmsMessage, strSms
            = "2", strBlockName, strGroupName, strSId, strUserId, strSocName,
            strIncludeManager, strBlockId = "0", strGrpId = "0",
            SendType = "1";
    /**
     * Audience code "1" to "9" kept as a string; the audience listener parses it with
     * Integer.parseInt to decide whether a block or subgroup list is needed.
     */
    private String strSendToId;

    private View item;
    private String strSendTo;
    private LinearLayout ll_Comm;
    private LinearLayout llLater;
    private LinearLayout llBlock, llGroup;
    /**
     * Shows "Something went wrong." when sending fails; failures while loading blocks or subgroups
     * use toasts instead.
     */
    private TextView tvError;

    /**
     * Inflates the form into mView with no parent view; the other methods find all their widgets
     * through mView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.broadcast_flash, null);
        return mView;
    }

    /**
     * Binds the widgets, reads the society and user ids from shared preferences, fills the
     * audience spinner and wires the send button; the request methods and handlers depend on the
     * ids and views set here.
     */
    @Override
    protected void initUIFirstTime() {
        spnTo = (Spinner) mView.findViewById(R.id.flash_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        // The message box is the only text input this screen reads; its trimmed text is what the
        // send button validates and sends.
        etMessage = (EditText) mView
                .findViewById(R.id.flash_etMessage);
        etMessage
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            hideKeyboard(view);
                        }
                    }
                });
        btnSend = (Button) mView.findViewById(R.id.flash_btn_Send);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.flash_chkInclude);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        tvError=(TextView)mView.findViewById(R.id.flash_error);

        // strSId goes into all three request bodies, strUserId into the subgroup and send
        // requests, and strSocName becomes the sender tag appended to the message.
        DeviceResourceManager drm = new DeviceResourceManager(mContext);
        strSId = drm.getDataFromSharedPref(
                "SocietyID", true);
        strUserId = drm.getDataFromSharedPref(
                "Ref_User_ID", true);
        strSocName = drm.getDataFromSharedPref("SocietyName",
                true);

        // Ids 1 to 6 need no further choice; 7 and 8 target blocks and 9 a subgroup, which the
        // listener below relies on through its "greater than 6" test.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Example: position 8 in the spinner shows "All members of Subgroup", whose id is "9".
        for (int i = 0; i < memberList.size(); i++) {

            SendTo.add(memberList.get(i).getName());
        }

        adapterSendTo = new ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Maps the chosen label back to its id and shows, hides or fills the block and subgroup
        // rows to match.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> adapterView,
                                       View view, int position, long id) {
                Log.v("Send To",
                        (String) adapterView.getItemAtPosition(position));
                strSendTo = adapterView.getItemAtPosition(position).toString();
                // The loop does not stop at a match, so with duplicate labels the last one would
                // win; the nine labels here are all distinct.
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName()
                            .equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Any earlier block or subgroup choice is dropped on every audience
                        // change, so an id picked for one audience is not sent with another that
                        // does not use it.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Worked case: "Only Owners of Blocks" gives id "8"; 8 > 6, so case 8
                        // shows the block row, hides the group row and starts the block fetch.
                        // "All Owners" gives 4 and takes the else branch, which hides both rows.
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    // hit get blocks
                                    blockList.clear();
                                    // The dialog is shown before getBlocks because the block
                                    // response path dismisses pdialog; blockList is cleared first
                                    // so the new results replace the old ones instead of being
                                    // appended to them.
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    getBlocks();
                                    break;
                                case 8:
                                    // Same steps as case 7; only the audience code differs, and
                                    // the server receives it as UserType.
                                    strSendToId = "8";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    // hit get blocks
                                    blockList.clear();
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    getBlocks();
                                    break;
                                case 9:
                                    strSendToId = "9";
                                    // The subgroup fetch mirrors the block fetch but fills
                                    // groupList and the group spinner; the block row is hidden so
                                    // only one extra choice is shown at a time.
                                    llGroup.setVisibility(View.VISIBLE);
                                    llBlock.setVisibility(View.GONE);

                                    // hit get group
                                    groupList.clear();
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    getGroups();
                                    break;
                            }

                        } else {
                            // Codes 1 to 6 hide both extra rows, and strBlockId stays at the "0"
                            // set just above.
                            strSendToId = memberList.get(i).getId();
                            llGroup.setVisibility(View.GONE);
                            llBlock.setVisibility(View.GONE);
                        }
                    }

                }
            }

            // Leaves the stored ids unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSend.setOnClickListener(this);
    }

    /**
     * Posts the flash to the BrodcastSendFlash endpoint using the field values set by the spinners
     * and the send button. The caller must have shown pdialog, since the reply handler dismisses
     * it.
     */
    private void callSendEmail() {
        String strUrl = Society360AdminDataStore.URL + "BrodcastSendFlash";
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaders.add(new BasicNameValuePair("Content-type",
                "application/json"));
        StringEntity entity = null;

        try {
            // UserBlockGroup carries strBlockId: a block number for codes 7 and 8, a subgroup id
            // for code 9, or "0" otherwise. MsgSMSBody is the message with the sender tag already
            // appended.
            JSONStringer jsonData = new JSONStringer()
                    .object()
                    .key("UserType")
                    .value(strSendToId)
                    .key("IncludeManager")
                    .value(strIncludeManager)
                    .key("UserBlockGroup")
                    .value(strBlockId)
                    .key("MsgSMSBody").value(strMessage)
                    .key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();

            entity = new StringEntity(jsonData.toString());
            Log.e("Send EMail", jsonData.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            StringEntity strEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Request Builder
        FeedParams.PostParamBuilder mapParamBuilder = new FeedParams.PostParamBuilder(
                strUrl, new FeedManager.OnDataProcessed() {
            // Handles the server's reply by dismissing the progress dialog and showing either a
            // status dialog or the error text.
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mresponse = (FeedResponse) response;
                Log.e("Statuscode",
                        String.valueOf(mresponse.getStatusCode()));

                Log.v("response", String.valueOf(mresponse
                        .getResonseString()));

                if (mresponse.hasSucceeded()) {
                    if (mresponse.getResonseString() != null) {

                        String formattedJson;
                        try {
                            // All backslashes are removed first, so escaped quotes in the returned
                            // text become plain quotes before the JSON parse.
                            formattedJson = mresponse
                                    .getResonseString()
                                    .replaceAll("\\\\", "");

                            Log.v("1flash response", formattedJson);
                            // Two characters are cut from each end before parsing; for a
                            // 20-character string, substring(2, 18) keeps the middle 16.
                            if (formattedJson.length() > 2
                                    && formattedJson != null) {
                                formattedJson = formattedJson.substring(2,
                                        formattedJson.length() - 2);

                                JSONArray json = new JSONArray(
                                        formattedJson);

                                for (int iJson = 0; iJson < json
                                        .length(); iJson++) {
                                    JSONObject jobj = json
                                            .getJSONObject(iJson);
                                    // Only objects that carry Column1 produce a status dialog. The
                                    // local strMessage here holds that server text and hides the
                                    // field of the same name within this block.
                                    if (jobj.has("Column1")) {
                                        final String strMessage = jobj
                                                .getString("Column1");
                                        pdialog.dismiss();
                                        AlertDialog mdialog = new AlertDialog.Builder(
                                                mContext)
                                                .create();
                                        mdialog.setTitle("Status");
                                        mdialog.setMessage(strMessage);
                                        mdialog.setButton(
                                                DialogInterface.BUTTON_NEUTRAL,
                                                "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialogInterface,
                                                            int i) {
                                                        // OK on the status dialog replaces this screen with
                                                        // HomeFragment through the host, so the fragment
                                                        // must be attached to a MainActivity or the cast
                                                        // fails.
                                                        HomeFragment fragment = new HomeFragment();
                                                        ((MainActivity) getContext())
                                                                .changeFragmentMain(fragment);

                                                    }
                                                });
                                        mdialog.show();


                                    }
                                }
                                // Dismissing again after the loop also closes the dialog when no
                                // object has Column1; dismissing an already closed dialog has no
                                // effect.
                                pdialog.dismiss();

                            } else
                                pdialog.dismiss();

                        } catch (JSONException e) {
                            // A JSON parse failure closes the progress dialog and reports through
                            // tvError rather than a toast.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                        }

                    } else {
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }

            }
        });

        // Tags the request with this fragment's hash code and attaches the JSON headers before
        // handing the parameters and body to FeedManager.
        mapParamBuilder.setActivityTaskId(hashCode());
        mapParamBuilder.setHttpHeaderParams(httpHeaders);
        FeedParams params = mapParamBuilder.build();
        FeedManager.getInstance().executeRequest(params, entity);

    }

    /**
     * Fetches the society's subgroups for the current user from BrodcastAllMemSubGroup, fills
     * groupList and hands off to loadGroup. It is only started from the audience listener for code
     * 9, after pdialog is shown.
     */
    private void getGroups() {

        String strUrl = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaders.add(new BasicNameValuePair("Content-type",
                "application/json"));
        StringEntity entity = null;

        try {
            JSONStringer jsonData = new JSONStringer().object()
                    .key("SocietyUserID").value(strUserId).key("SocietyId")
                    .value(strSId).endObject();

            entity = new StringEntity(jsonData.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            StringEntity strEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Request Builder
        FeedParams.PostParamBuilder mapParamBuilder = new FeedParams.PostParamBuilder(
                strUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mresponse = (FeedResponse) response;
                Log.e("Statuscode",
                        String.valueOf(mresponse.getStatusCode()));

                if (mresponse.hasSucceeded()) {
                    if (mresponse.getResonseString() != null) {

                        String formattedJson;
                        try {
                            // The reply is cleaned the same way as in callSendEmail: backslashes
                            // removed, then two characters cut from each end.
                            formattedJson = mresponse
                                    .getResonseString()
                                    .replaceAll("\\\\", "");
                            Log.v("response", formattedJson);
                            if (formattedJson.length() > 2
                                    && formattedJson != null) {
                                formattedJson = formattedJson.substring(2,
                                        formattedJson.length() - 2);

                                JSONArray json = new JSONArray(
                                        formattedJson);

                                for (int iJson = 0; iJson < json
                                        .length(); iJson++) {
                                    // Each object becomes one GroupModel; a missing Ref_Group_ID
                                    // or GroupName key leaves that field unset instead of failing
                                    // the parse.
                                    GroupModel group = new GroupModel();
                                    JSONObject jobj = json
                                            .getJSONObject(iJson);
                                    if (jobj.has("Ref_Group_ID"))
                                        group.setGroupId(jobj
                                                .getString("Ref_Group_ID"));
                                    if (jobj.has("GroupName"))
                                        group.setGroupName(jobj
                                                .getString("GroupName"));
                                    groupList.add(group);
                                }
                                // loadGroup dismisses the progress dialog on this path.
                                loadGroup();

                            } else {
                                // A reply of two characters or fewer counts as no subgroups. Both
                                // extra rows are hidden while code 9 stays selected with
                                // strBlockId at "0".
                                pdialog.dismiss();
                                llBlock.setVisibility(View.GONE);
                                llGroup.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(),
                                    "Something went wrong.",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // A successful call with no body is reported as "No Data Available."
                        // rather than as an error.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(),
                                "No Data Available.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(),
                            "Something went wrong.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        mapParamBuilder.setActivityTaskId(hashCode());
        mapParamBuilder.setHttpHeaderParams(httpHeaders);
        FeedParams params = mapParamBuilder.build();
        FeedManager.getInstance().executeRequest(params, entity);

    }

    /**
     * Dismisses the progress dialog and rebuilds the subgroup spinner from groupList, making a new
     * label list and adapter on each call.
     */
    private void loadGroup() {
        pdialog.dismiss();
        GroupMem = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }

        adapterGroup = new ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        spnGroup.setAdapter(adapterGroup);
        // Choosing a subgroup stores its id in strBlockId, the field callSendEmail sends as
        // UserBlockGroup.
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> adapterView,
                                       View view, int position, long id) {
                Log.v("package item",
                        (String) adapterView.getItemAtPosition(position));
                strGroupName = adapterView.getItemAtPosition(position)
                        .toString();
                // Matching is by name, and the last group with that name supplies the id when
                // names repeat.
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName()
                            .equals(strGroupName)) {
                        strBlockId = groupList.get(i).getGroupId();
                        Log.v("strGrpId", strGrpId);
                        Log.v("strGroupName", strGroupName);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Fetches the society's blocks from BrodcastBindBlocks with only SocietyId in the body, fills
     * blockList and hands off to loadBlock. It is started for audience codes 7 and 8, after
     * pdialog is shown.
     */
    private void getBlocks() {

        String strUrl = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaders.add(new BasicNameValuePair("Content-type",
                "application/json"));
        StringEntity entity = null;

        try {
            JSONStringer jsonData = new JSONStringer().object()
                    .key("SocietyId")
                    .value(strSId).endObject();

            entity = new StringEntity(jsonData.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            StringEntity strEntity = new StringEntity("");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Request Builder
        FeedParams.PostParamBuilder mapParamBuilder = new FeedParams.PostParamBuilder(
                strUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mresponse = (FeedResponse) response;
                Log.e("Statuscode",
                        String.valueOf(mresponse.getStatusCode()));

                if (mresponse.hasSucceeded()) {
                    if (mresponse.getResonseString() != null) {

                        String formattedJson;
                        try {
                            formattedJson = mresponse
                                    .getResonseString()
                                    .replaceAll("\\\\", "");

                            // Same two-characters-per-end cut as the other callbacks, after a
                            // length check.
                            if (formattedJson.length() < 4) {
                                // Returning early leaves the block row visible but empty, whereas
                                // a short subgroup reply hides both rows.
                                pdialog.dismiss();
                                Toast.makeText(getActivity(),
                                        "No Data Available.",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A string of exactly 4 characters becomes empty here; the JSONArray
                            // constructor rejects that with a JSONException, which the catch below
                            // reports as "Something went wrong."
                            formattedJson = formattedJson.substring(2,
                                    formattedJson.length() - 2);

                            JSONArray json = new JSONArray(
                                    formattedJson);

                            for (int iJson = 0; iJson < json
                                    .length(); iJson++) {
                                // Each object becomes one BlockModel from its BlockNo and
                                // BlockName keys; a missing key leaves that field unset.
                                BlockModel group = new BlockModel();
                                JSONObject jobj = json
                                        .getJSONObject(iJson);
                                if (jobj.has("BlockNo"))
                                    group.setBlockNo(jobj
                                            .getString("BlockNo"));
                                if (jobj.has("BlockName"))
                                    group.setBlockName(jobj
                                            .getString("BlockName"));
                                blockList.add(group);
                            }
                            loadBlock();

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(),
                                    "Something went wrong.",
                                    Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getActivity(),
                                "No Data Available.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(),
                            "Something went wrong.",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        mapParamBuilder.setActivityTaskId(hashCode());
        mapParamBuilder.setHttpHeaderParams(httpHeaders);
        FeedParams params = mapParamBuilder.build();
        FeedManager.getInstance().executeRequest(params, entity);

    }

    /**
     * Same shape as loadGroup but for blocks: it closes the progress dialog, rebuilds the labels
     * and adapter, and on selection the chosen block's BlockNo becomes strBlockId.
     */
    private void loadBlock() {
        pdialog.dismiss();
        BlockMem = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }

        adapterBlock = new ArrayAdapter<String>(
                mContext,
                android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> adapterView,
                                       View view, int position, long id) {
                Log.v("package item",
                        (String) adapterView.getItemAtPosition(position));
                strBlockName = adapterView.getItemAtPosition(position)
                        .toString();
                // Matching is by block name, and the last block with a given name supplies the
                // number when names repeat.
                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName()
                            .equals(strBlockName)) {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Shows the logout item whenever this screen's menu is built; the menu must contain
     * R.id.action_logout, or findItem gives null.
     */
    @Override
    public void optionMenuCreated(Menu menu) {
        MenuItem logoutMenuItem = menu.findItem(R.id.action_logout);
        logoutMenuItem.setVisible(true);
    }

    /**
     * No menu item is handled here; every id falls to the default branch.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem androidWearableMenuItem) {
        switch (androidWearableMenuItem.getItemId()) {

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The title is set through the host on each resume, which again requires a MainActivity
        // host.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Only the send button is handled. Both checkbox branches run the same validation and
     * confirmation and differ only in strIncludeManager, which is "1" when the box is checked and
     * "0" otherwise.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.flash_btn_Send:

                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // A message of only spaces is empty after trim and gets the "Please fill all
                    // the details." dialog instead.
                    if (!TextUtils.isEmpty(etMessage.getText().toString().trim())) {
                        // Example: text "  Hello  " from society S becomes "Hello", a space, a
                        // newline, then " Send By - S"; this full string is what goes out as
                        // MsgSMSBody.
                        strMessage = etMessage.getText().toString()
                                .trim() + " \n Send By - " + strSocName;
                        AlertDialog mdialog = new AlertDialog.Builder(
                                mContext)
                                .create();
                        mdialog.setTitle("Proceed");
                        mdialog.setMessage("Do you want to send a Flash Message?");
                        // Only the neutral OK button is set, so closing the dialog any other way
                        // sends nothing. OK creates and shows pdialog before callSendEmail because
                        // the reply handler dismisses it.
                        mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        pdialog = new ProgressDialog(
                                                mContext);
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        callSendEmail();
                                    }
                                });
                        mdialog.show();

                    } else {
                        AlertDialog mdialog = new AlertDialog.Builder(
                                mContext)
                                .create();
                        mdialog.setTitle("Error: Fill Details");
                        mdialog.setMessage("Please fill all the details.");
                        // This OK only closes the dialog; the form stays as it was for the user to
                        // complete.
                        mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {

                                    }
                                });
                        mdialog.show();
                    }

                } else {
                    // Unchecked box: same flow as above, but the server is told not to include the
                    // manager.
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etMessage.getText().toString().trim())) {
                        strMessage = etMessage.getText().toString()
                                .trim()
                                + " \n Send By - " + strSocName;

                        AlertDialog mdialog = new AlertDialog.Builder(
                                mContext)
                                .create();
                        mdialog.setTitle("Proceed");
                        mdialog.setMessage("Do you want to send a Flash Message?");
                        mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        pdialog = new ProgressDialog(
                                                mContext);
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        callSendEmail();
                                    }
                                });
                        mdialog.show();

                    } else {
                        AlertDialog mdialog = new AlertDialog.Builder(
                                mContext)
                                .create();
                        mdialog.setTitle("Error: Fill Details");
                        mdialog.setMessage("Please fill all the details.");
                        mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {

                                    }
                                });
                        mdialog.show();
                    }
                }

                break;
        }

    }
}
