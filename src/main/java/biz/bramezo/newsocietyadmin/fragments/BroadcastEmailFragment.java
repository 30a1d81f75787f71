/*
 * Collects the audience, reply-to, CC, subject and body in the views bound by initUIFirstTime. On
 * Send it validates them, copies them into the str* fields and, after a confirmation dialog, posts
 * them as one JSON body. Audience types 7 and 8 fetch blocks and type 9 fetches subgroups through
 * getList; the reply fills the second spinner, and its selection writes strBlockId. The send-later
 * switch reveals date and time fields filled from picker dialogs, and their values reach the body
 * as SendDate, SendTime and SendMin. pdialog is shared: each request shows a new one, and that
 * request's callback dismisses it.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Screen for sending an e-mail to one recipient type, narrowed to a block or a subgroup where the
 * type needs one, now or at a chosen date and time. The mail goes out as one POST to
 * BrodcastSendEmail with EmailSMSType "1".
 */
public class BroadcastEmailFragment extends BaseFragment implements View.OnClickListener {

    private Spinner spnTo, spnBlock, spnGroup;
    private EditText etDate, etTime, etreply, etCC, etSubject, etMessage;
    private CheckBox chkInclMangr;
    private Switch switchLater;
    private Button btnSend;
    private ProgressDialog pdialog;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * The nine audience choices in spinner order. Position i in spnTo maps to memberList.get(i),
     * whose id is sent as UserType.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * Display names copied from memberList, so spnTo shows them in the same order as the ids.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    /**
     * Defaults are SendSMS "2", no block "0", send now "1", an empty date and hour and minute "0".
     * The Send handler overwrites the send-time values before each confirmation.
     */
    private String strTo, strCC, strSubject, strMessage, strSms = "2", strSId, strUserId, strSocName,
            strIncludeManager, strBlockId = "0", SendType = "1", strDate = "", strHr = "0", strMin = "0";
    /**
     * Null until the audience spinner reports a selection. Sent as UserType.
     */
    private String strSendToId;
    /**
     * Mirrors the switch. It is read both when validating and when choosing SendType.
     */
    private Boolean sendLater = false;
    private LinearLayout llLater, llBlock, llGroup;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.broadcast_email, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        spnTo = (Spinner) mView.findViewById(R.id.mail_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etreply = (EditText) mView.findViewById(R.id.mail_etReplyTo);
        etCC = (EditText) mView.findViewById(R.id.mail_etCC);
        etSubject = (EditText) mView.findViewById(R.id.mail_etSubject);
        etMessage = (EditText) mView.findViewById(R.id.mail_etMessage);
        switchLater = (Switch) mView.findViewById(R.id.mail_switch);
        etDate = (EditText) mView.findViewById(R.id.atv_date);
        etTime = (EditText) mView.findViewById(R.id.atv_time);
        btnSend = (Button) mView.findViewById(R.id.mail_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.mail_chkInclude);
        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        tvError = (TextView) mView.findViewById(R.id.mail_error);

        DeviceResourceManager drm = new DeviceResourceManager(mContext);
        // All three come from the stored login. SocietyName is appended to the message body, and
        // Ref_User_ID is sent as CreateBy and as SocietyUserID.
        strSId = drm.getDataFromSharedPref("SocietyID", true);
        strUserId = drm.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = drm.getDataFromSharedPref("SocietyName", true);

        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }
        spnTo.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, SendTo));
        // Types 7 and 8 load the blocks, 9 the subgroups; the others need no second pick.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A Spinner also reports its starting selection. So strSendToId becomes "1" (All
                // Users) as soon as the list is laid out, before the user picks anything.
                strSendToId = memberList.get(position).getId();
                // Reset on every audience change, so a block or subgroup id picked for an earlier
                // type is not sent with a type that needs none.
                strBlockId = "0";
                // Every id in memberList is a numeric string from "1" to "9", so parseInt succeeds
                // for each choice.
                int type = Integer.parseInt(strSendToId);
                llBlock.setVisibility(type == 7 || type == 8 ? View.VISIBLE : View.GONE);
                llGroup.setVisibility(type == 9 ? View.VISIBLE : View.GONE);
                // Only types 7, 8 and 9 need a server list. The progress dialog shown here is
                // dismissed in getList's callback.
                if (type > 6) {
                    pdialog = new ProgressDialog(mContext);
                    pdialog.setMessage("Processing.");
                    pdialog.setCancelable(false);
                    pdialog.setCanceledOnTouchOutside(false);
                    pdialog.show();
                    if (type == 9) {
                        getList("BrodcastAllMemSubGroup", spnGroup);
                    } else {
                        getList("BrodcastBindBlocks", spnBlock);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // TYPE_NULL keeps the soft keyboard from opening. These fields are filled only through the
        // pickers that onClick opens.
        etDate.setInputType(InputType.TYPE_NULL);
        etTime.setInputType(InputType.TYPE_NULL);
        etDate.setOnClickListener(this);
        etTime.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        switchLater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching off hides the row but keeps the picked date and time. The Send handler
                // ignores them when sendLater is false.
                sendLater = isChecked;
                llLater.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Both pickers start at the time they were built here, not at the time they are shown.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, hence the + 1, and the addition runs before the
                // string join. Month 0 with day 9 reads "1-9-" followed by the year, without zero
                // padding.
                etDate.setText(monthOfYear + 1 + "-" + dayOfMonth + "-" + year);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Neither value is zero-padded, so 9 and 5 show as "9:5". hourOfDay is 0 to 23
                // even though the dialog is built with is24HourView false. strHr and strMin keep
                // the raw numbers for the body.
                etTime.setText(hourOfDay + ":" + minute);
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);
    }

    /**
     * Fetches the blocks (BlockNo, BlockName) or the subgroups (Ref_Group_ID, GroupName) into the
     * spinner; the chosen one's id is sent as UserBlockGroup.
     */
    private void getList(final String urlExtension, final Spinner spinner) {
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaders.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            // Both endpoints get the same body, {"SocietyUserID":...,"SocietyId":...}. If building
            // it throws, entity stays null.
            entity = new StringEntity(new JSONStringer().object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId).endObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder mapParamBuilder = new FeedParams.PostParamBuilder(
                Society360AdminDataStore.URL + urlExtension, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mresponse = (FeedResponse) response;
                // pdialog was created by the audience listener just before getList was called.
                pdialog.dismiss();
                if (mresponse.hasSucceeded() && mresponse.getResonseString() != null) {
                    try {
                        // Same cleanup as in callSendEmail: every backslash is removed and two
                        // characters are cut from each end before the text is parsed as a JSON
                        // array.
                        String formattedJson = mresponse.getResonseString().replaceAll("\\\\", "");
                        JSONArray json = new JSONArray(formattedJson.substring(2, formattedJson.length() - 2));
                        // The spinner argument decides which keys are read. spnGroup reads
                        // Ref_Group_ID and GroupName; any other spinner reads BlockNo and
                        // BlockName.
                        final boolean groups = spinner == spnGroup;
                        // ids and names are filled in step, so a spinner position indexes the
                        // matching id. ids is final so the selection listener below can read it.
                        final ArrayList<String> ids = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        // Both lists are cleared whichever kind is being loaded.
                        blockList.clear();
                        groupList.clear();
                        // optString gives "" for a missing key, so a row without an id is still
                        // listed, with an empty id.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jobj = json.getJSONObject(i);
                            if (groups) {
                                GroupModel group = new GroupModel();
                                group.setGroupId(jobj.optString("Ref_Group_ID"));
                                group.setGroupName(jobj.optString("GroupName"));
                                groupList.add(group);
                                ids.add(group.getGroupId());
                                names.add(group.getGroupName());
                            } else {
                                BlockModel block = new BlockModel();
                                block.setBlockNo(jobj.optString("BlockNo"));
                                block.setBlockName(jobj.optString("BlockName"));
                                blockList.add(block);
                                ids.add(block.getBlockNo());
                                names.add(block.getBlockName());
                            }
                        }
                        spinner.setAdapter(new ArrayAdapter<String>(mContext,
                                android.R.layout.simple_dropdown_item_1line, names));
                        // Setting a new adapter makes the spinner select position 0, so strBlockId
                        // takes the first row's id without a user pick. An empty reply leaves it
                        // at the "0" set when the audience changed.
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                strBlockId = ids.get(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    } catch (JSONException e) {
                        Log.e("Error", String.valueOf(e.getMessage()));
                        // A parse failure hides both second-pick rows, so the mail goes out with
                        // UserBlockGroup "0".
                        llBlock.setVisibility(View.GONE);
                        llGroup.setVisibility(View.GONE);
                    }
                } else {
                    // On a failed request the row stays visible with whatever the spinner held
                    // before.
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        });
        mapParamBuilder.setActivityTaskId(hashCode());
        mapParamBuilder.setHttpHeaderParams(httpHeaders);
        FeedManager.getInstance().executeRequest(mapParamBuilder.build(), entity);
    }

    /**
     * Posts the mail with the chosen audience; the first reply row's Message is shown in a
     * "Status" dialog whose OK goes back home.
     */
    private void callSendEmail() {
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaders.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            // IncludeManager is "1" or "0", EmailSMSType and FromType are fixed at "1" and
            // SMSTemplateId is empty. The message text is sent twice, as MsgSMSBody and as Remark.
            JSONStringer jsonData = new JSONStringer()
                    .object()
                    .key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager)
                    .key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("1")
                    .key("ReplyTo").value(strTo)
                    .key("CC").value(strCC)
                    .key("Subject").value(strSubject)
                    .key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(strMessage)
                    .key("SendType").value(SendType)
                    .key("SendDate").value(strDate)
                    .key("SendTime").value(strHr)
                    .key("SendMin").value(strMin)
                    .key("SendSMS").value(strSms)
                    .key("Remark").value(strMessage)
                    .key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .key("FromType").value("1")
                    .endObject();
            entity = new StringEntity(jsonData.toString());
            Log.e("Send EMail", jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder mapParamBuilder = new FeedParams.PostParamBuilder(
                Society360AdminDataStore.URL + "BrodcastSendEmail", new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mresponse = (FeedResponse) response;
                // Dismissed before the outcome is checked, so the progress dialog closes on every
                // path.
                pdialog.dismiss();
                if (mresponse.hasSucceeded() && mresponse.getResonseString() != null) {
                    try {
                        String formattedJson = mresponse.getResonseString().replaceAll("\\\\", "");
                        JSONArray json = new JSONArray(formattedJson.substring(2, formattedJson.length() - 2));
                        AlertDialog mdialog = new AlertDialog.Builder(mContext).create();
                        mdialog.setTitle("Status");
                        // optString yields "" when the first row has no Message, so the status
                        // dialog can show no text.
                        mdialog.setMessage(json.getJSONObject(0).optString("Message"));
                        // OK on the status dialog replaces this screen with a new HomeFragment
                        // through MainActivity, whether or not Message reports success.
                        mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((MainActivity) getContext()).changeFragmentMain(new HomeFragment());
                            }
                        });
                        mdialog.show();
                    } catch (JSONException e) {
                        Log.e("Error", String.valueOf(e.getMessage()));
                        // Parse errors and failed requests both leave the user on the form with
                        // the error label set. The Send button stays enabled for another try.
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    tvError.setText("Something went wrong.");
                }
            }
        });
        mapParamBuilder.setActivityTaskId(hashCode());
        mapParamBuilder.setHttpHeaderParams(httpHeaders);
        FeedManager.getInstance().executeRequest(mapParamBuilder.build(), entity);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void optionMenuCreated(Menu menu) {
        // Shows the logout item in this screen's menu. MainActivity handles its click.
        menu.findItem(R.id.action_logout).setVisible(true);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void onResume() {
        // The title update that follows casts the context to MainActivity, so the host must be
        // MainActivity or a subclass.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atv_date:
                // The minimum is one second before now, so today stays selectable and earlier days
                // are blocked. It is reset on each open, so it follows the clock.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;
            case R.id.atv_time:
                timePickerDialog.show();
                break;
            case R.id.mail_btnSend:
                // Values are captured only on Send. Reply-to and CC may be empty; only subject and
                // message are required.
                strIncludeManager = chkInclMangr.isChecked() ? "1" : "0";
                strTo = etreply.getText().toString().trim();
                strCC = etCC.getText().toString().trim();
                strSubject = etSubject.getText().toString().trim();
                AlertDialog mdialog = new AlertDialog.Builder(mContext).create();
                // A null listener makes OK just close the error dialog. The same dialog is reused
                // below, with a new title, message and button when validation passes.
                mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (DialogInterface.OnClickListener) null);
                mdialog.setTitle("Error: Fill Details");
                // Subject and message are checked first, then date and time only when sending
                // later. The first failing check sets the message.
                if (TextUtils.isEmpty(strSubject) || TextUtils.isEmpty(etMessage.getText().toString().trim())) {
                    mdialog.setMessage("Please fill all the details.");
                } else if (sendLater && (TextUtils.isEmpty(etDate.getText().toString().trim())
                        || TextUtils.isEmpty(etTime.getText().toString().trim()))) {
                    mdialog.setMessage("Please fill date and time.");
                } else {
                    // The society name is appended after a line break, so "Hello" becomes "Hello
                    // \n Send By - " followed by the name.
                    strMessage = etMessage.getText().toString().trim() + " \n Send By - " + strSocName;
                    SendType = sendLater ? "2" : "1";
                    strDate = sendLater ? etDate.getText().toString().trim() : "";
                    // Clears any hour and minute left by the time picker, so an immediate send
                    // carries "0" and "0".
                    if (!sendLater) {
                        strHr = "0";
                        strMin = "0";
                    }
                    mdialog.setTitle("Proceed");
                    mdialog.setMessage("Do you want to send an Email?");
                    // Replaces the neutral button set above. The request starts only from this OK.
                    mdialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            pdialog = new ProgressDialog(mContext);
                            pdialog.setMessage("Processing.");
                            pdialog.setCancelable(false);
                            pdialog.setCanceledOnTouchOutside(false);
                            pdialog.show();
                            callSendEmail();
                        }
                    });
                }
                mdialog.show();
                break;
        }
    }
}
