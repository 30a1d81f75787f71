/*
 * Builds and sends a lift-outage SMS for one society: the admin picks the block that has the
 * outage, the date and the from/to times, the recipient class, and whether the society manager is
 * included, and may also schedule the send for later. Society id, user id and society name come
 * from shared preferences when the views are set up, and the block list for the message is fetched
 * straight away. Picking recipient classes 7 to 9 fetches blocks or subgroups into a second
 * spinner, whose id goes out as UserBlockGroup. Sending posts one JSON body to a first endpoint,
 * then the same body to a second endpoint, whose reply messages appear in a status dialog. All
 * selections live in string fields that the listeners overwrite and the two send calls read.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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

import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SMSLiftOutageFragment extends BaseFragment implements View.OnClickListener {

    View item;

    /**
     * spnTo picks the recipient class, spnBlock and spnGroup pick the block or subgroup for
     * classes 7 to 9, and spnBlockSelected picks the block named in the message text.
     */
    private Spinner spnTo, spnBlock, spnGroup, spnBlockSelected;
    /**
     * Recipient classes as id/name pairs. The id is the string sent as UserType, and the Send To
     * listener maps a chosen name back to its id.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
    /**
     * Filled by both getBlockSelected and getBlocks, and read by both block spinners' listeners to
     * turn a chosen name into a block number. Choosing class 7 or 8 clears it before the refill.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    /**
     * Subgroups from getGroups. It is cleared each time class 9 is chosen, so the list only holds
     * the latest reply.
     */
    private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
    /**
     * Display names for the spinners. BlockMem and GroupMem are replaced by new lists each time
     * their load method runs, so each adapter keeps its own list.
     */
    private ArrayList<String> SendTo = new ArrayList<String>();
    private ArrayList<String> GroupMem = new ArrayList<String>();
    private ArrayList<String> BlockMem = new ArrayList<String>();
    private ArrayAdapter<String> adapterSendTo;
    private ArrayAdapter<String> adapterGroup;
    private ArrayAdapter<String> adapterBlock;
    /**
     * strSendToId is the UserType value sent to both endpoints. It holds a numeric string from "1"
     * to "9" taken from memberList.
     */
    private String strSendTo, strSendToId;
    /**
     * Read from shared preferences in initUIFirstTime and sent as SocietyId and CreateBy, or
     * SocietyUserID when fetching subgroups.
     */
    private String strSId, strUserId;
    /**
     * Each request makes a new dialog and stores it here, so any response's dismiss closes
     * whichever dialog was created last.
     */
    private ProgressDialog pdialog;
    private LinearLayout llBlock, llGroup, llLater;

    private DatePickerDialog datePickerDialog;

    private DatePickerDialog datePickerDialog_One;

    private TimePickerDialog timePickerDialog;
    private TimePickerDialog timePickerDialog_To;
    private TimePickerDialog timePickerDialog_One;

    private Calendar newCalendar;
    /**
     * A snapshot of the moment the views were set up. Every date and time picker opens on these
     * values, not on the current time when it is shown.
     */
    private int mYear, mMonth, mDay, mHour, mMin;

    private EditText etDateLater, etTimeLater;
    private EditText etliftDate, etfromTime, etToTime;
    private Button btnSend;
    private CheckBox chkInclMangr;
    private TextView tvError, tvSocName;
    private String strSocName;
    /**
     * strSmsMessage is built on Send and sent as both MsgSMSBody and Remark. strIncludeManager is
     * "1" or "0" from the checkbox. strBlockName comes only from spnBlockSelected.
     */
    private String strSmsMessage, strIncludeManager, strBlockName;
    /**
     * strLaterHr and strLaterMin become SendTime and SendMin. They stay "0" unless the later-time
     * picker sets them, and go back to "0" when a scheduled send lacks a date or time. strBlockId
     * "0" means no block or subgroup chosen.
     */
    private String strHr = "0", strMin = "0", strLaterHr = "0", strLaterMin = "0", strLaterDate = "", strSms = "1", strGrpId = "0",
            strBlockId = "0", strGroupName;
    /**
     * "1" means send now and "2" means send later. The switch sets it, and the Send button sets it
     * again from sendLater just before sending.
     */
    private String SendType = "1";
    /**
     * Mirrors the Send later switch and picks which validation path the Send button takes.
     */
    private Boolean sendLater = false;
    private Switch switchSMS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates with no parent, and stores the view in mView so initUIFirstTime can look up
        // every widget from it.
        mView = inflater.inflate(R.layout.sms_lift_outage, null);
        return mView;
    }

    @Override
    public void onResume() {
        // The cast below needs the hosting activity to be MainActivity; any other host throws
        // ClassCastException on resume.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Looks up every view, loads the stored ids, starts the block request, fills the Send To
     * spinner, and prepares all five pickers. The pickers are only built here, so onClick depends
     * on this having run.
     */
    @Override
    protected void initUIFirstTime() {
        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        spnBlockSelected = (Spinner) mView.findViewById(R.id.block);

        etliftDate = (EditText) mView.findViewById(R.id.meeting_date);
        etfromTime = (EditText) mView.findViewById(R.id.meeting_from_time);
        etToTime = (EditText) mView.findViewById(R.id.meeting_to_time);

        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);

        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        etDateLater = (EditText) mView.findViewById(R.id.atv_date);
        etTimeLater = (EditText) mView.findViewById(R.id.atv_time);
        btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);
        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);

        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);

        // The calendar fields feed the initial values of the pickers built at the end of this
        // method.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        //Get SocietyId, UserId & SocietyName
        DeviceResourceManager drmSId = new DeviceResourceManager(mContext);
        // Each value is read under a fixed preference key. The society id must be present before
        // getBlockSelected runs below, because it is the request's only field.
        strSId = drmSId.getDataFromSharedPref("SocietyID", true);

        DeviceResourceManager drmUserId = new DeviceResourceManager(mContext);
        strUserId = drmUserId.getDataFromSharedPref("Ref_User_ID", true);

        DeviceResourceManager drmSocietyName = new DeviceResourceManager(mContext);
        strSocName = drmSocietyName.getDataFromSharedPref("SocietyName", true);

        tvSocName.setText(strSocName);

        // The dialog cannot be closed by back or by an outside touch, so it stays up until a
        // response callback dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();


        // This runs after the progress dialog is shown because loadBlockSelected, or any failure
        // branch of the callback, dismisses pdialog.
        getBlockSelected(strSId);

        // With input type NULL the soft keyboard does not open for these fields, so their text
        // comes from the pickers that their click handlers open.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);
        etliftDate.setInputType(InputType.TYPE_NULL);
        etfromTime.setInputType(InputType.TYPE_NULL);
        etToTime.setInputType(InputType.TYPE_NULL);
        etliftDate.setOnClickListener(this);
        etfromTime.setOnClickListener(this);
        etToTime.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);
        etliftDate.setOnClickListener(this);
        etfromTime.setOnClickListener(this);
        etToTime.setOnClickListener(this);
        //Spinner Select Data
        //Send To
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // SendTo keeps memberList's order, so spinner position n shows the name of memberList
        // entry n.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }
        // The adapter wraps SendTo, so a change to that list would change the spinner's items.
        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Spinner also reports its first item once it is laid out, so strSendToId becomes "1" (All
        // Users) without any user choice.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strSendTo = parent.getItemAtPosition(position).toString();

                // Finds the chosen entry by name, not by position. The names are all different, so
                // at most one entry matches.
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);

                        // Any change of recipient class clears the block and subgroup ids. For
                        // classes 1 to 6, a block id from spnBlockSelected therefore survives only
                        // if that block was picked after the class.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Classes 7 and 8 show the block row and fetch blocks. Class 9 shows the
                        // subgroup row and fetches subgroups. Every other class hides both rows.
                        switch (Integer.parseInt(strSendToId)) {
                            case 7:
                                strSendToId = "7";
                                llBlock.setVisibility(View.VISIBLE);
                                llGroup.setVisibility(View.GONE);
                                // Clearing first keeps getBlocks from adding a second copy of each
                                // block to the list that getBlockSelected already filled.
                                blockList.clear();
                                pdialog = new ProgressDialog(mContext);
                                pdialog.setMessage("Processing.");
                                pdialog.setCancelable(false);
                                pdialog.setCanceledOnTouchOutside(false);
                                pdialog.show();
                                getBlocks();
                                break;
                            case 8:
                                strSendToId = "8";
                                llBlock.setVisibility(View.VISIBLE);
                                llGroup.setVisibility(View.GONE);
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
                                llGroup.setVisibility(View.VISIBLE);
                                llBlock.setVisibility(View.GONE);
                                // Cleared so that choosing class 9 again does not add the same
                                // subgroups twice.
                                groupList.clear();
                                pdialog = new ProgressDialog(mContext);
                                pdialog.setMessage("Processing.");
                                pdialog.setCancelable(false);
                                pdialog.setCanceledOnTouchOutside(false);
                                pdialog.show();
                                getGroups();
                                break;
                            // Sets the same id again, so for classes 1 to 6 only the row
                            // visibility changes.
                            default:
                                strSendToId = memberList.get(i).getId();
                                llGroup.setVisibility(View.GONE);
                                llBlock.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Send later
        switchSMS.setChecked(false);
        SendType = "1";
        // The switch stores the choice in two fields and shows the row with the later date and
        // time. Turning it off hides the row but leaves any date and time already chosen.
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    SendType = "2";
                    sendLater = true;
                    llLater.setVisibility(View.VISIBLE);

                } else {
                    // The toggle is disabled
                    SendType = "1";
                    sendLater = false;
                    llLater.setVisibility(View.GONE);
                }
            }
        });

        // The lift date is written as month-day-year with no zero padding. The month is zero-based
        // in the callback, so 1 is added. This text goes into the message as typed.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                etliftDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);

            }

        }, mYear, mMonth, mDay);

        // Times are written as hour:minute in 24-hour form with no padding, so 9 and 5 give "9:5",
        // even though the dialog shows a 12-hour clock.
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etfromTime.setText(hourOfDay + ":" + minute);

            }
        }, mHour, mMin, false);

        // Same format as the from time. The code does not compare the two times.
        timePickerDialog_To = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etToTime.setText(hourOfDay + ":" + minute);

            }
        }, mHour, mMin, false);

        // The later date uses the same month-day-year text as the lift date, and the Send button
        // reads it straight back as SendDate.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);

            }

        }, mYear, mMonth, mDay);

        // Besides the text, the hour and minute are stored as separate strings, because the body
        // sends them as SendTime and SendMin, not as the displayed text.
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etTimeLater.setText(hourOfDay + ":" + minute);
                strLaterHr = String.valueOf(hourOfDay);
                strLaterMin = String.valueOf(minute);
            }
        }, mHour, mMin, false);

    }

    /**
     * Fetches the society's blocks for the block spinner used in the message. The request and
     * parsing are the same as in getBlocks, but the result goes to loadBlockSelected and
     * spnBlockSelected.
     */
    private void getBlockSelected(String strSID) {
        String URL = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("SocietyId").value(strSID)
                    .endObject();
            // If building the body throws, entity stays null and the request below is still sent
            // with it.
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback dismisses pdialog on every failure path. On success, loadBlockSelected
        // dismisses it.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(response1.getStatusCode()));
                if (response1.hasSucceeded()) {
                    if (response1.getResonseString() != null) {
                        try {
                            String result = response1.getResonseString().replaceAll("\\\\", "");
                            // Cuts two characters off each end to leave the JSON array text: a
                            // 20-character result keeps indexes 2 to 17, which is 16 characters. A
                            // result shorter than 4 characters counts as an empty list.
                            final String strJson = result.length() < 4 ? "[]" : result.substring(2, result.length() - 2);
                            // Each element becomes a BlockModel. An element with no BlockNo or
                            // BlockName leaves that field unset.
                            JSONArray jArray = new JSONArray(strJson);
                            for (int i = 0; i < jArray.length(); i++) {
                                BlockModel parcelableTask = new BlockModel();
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                if (jsonObject.has("BlockNo")) {
                                    String strNo = jsonObject.getString("BlockNo");
                                    parcelableTask.setBlockNo(strNo);
                                }
                                if (jsonObject.has("BlockName")) {
                                    String strJunk = jsonObject.getString("BlockName");
                                    parcelableTask.setBlockName(strJunk);
                                }
                                blockList.add(parcelableTask);
                            }
                            // Runs even when the array is empty, so the dialog is still dismissed
                            // and the spinner gets an empty list.
                            loadBlockSelected();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        //building the actual feed request from param
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }
    /**
     * Copies the block names into a fresh list and binds spnBlockSelected to it. It closes the
     * first progress dialog before doing so.
     */
    private void loadBlockSelected() {
        pdialog.dismiss();
        BlockMem = new ArrayList<String>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        // Setting the adapter makes the spinner report its first item, so strBlockName is set to
        // the first block even if the user never touches the spinner.
        spnBlockSelected.setAdapter(adapterBlock);
        spnBlockSelected.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                // This spinner names the block in the message. The block or subgroup that
                // recipients 7 to 9 pick in their own spinner, sent as UserBlockGroup, is not
                // replaced from here.
                strBlockName = parent.getItemAtPosition(position).toString();

                // The match is by name, so with two blocks sharing a name the last one's number
                // wins.
                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName().equals(strBlockName)
                            && !"7".equals(strSendToId) && !"8".equals(strSendToId) && !"9".equals(strSendToId)) {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves the Send button and the five picker fields, picked by view id.
        switch (v.getId()) {

            // Checks the lift fields and block name, builds the message, then confirms before
            // sending. The checkbox branches differ only in strIncludeManager.
            case R.id.meeting_btnSend:
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // All three lift fields and a chosen message block are required. Recipient
                    // class and block/subgroup ids are not checked here.
                    if (!TextUtils.isEmpty(etliftDate.getText().toString().trim())
                            && !TextUtils.isEmpty(etfromTime.getText().toString().trim())
                            && !TextUtils.isEmpty(etToTime.getText().toString().trim())
                            && !TextUtils.isEmpty(strBlockName)) {
                        // For example, block "A", date "1-5-Y" and times "9:0" and "10:30" give
                        // "Lift Outage in Block A on 1-5-Y from 9:0 to 10:30", then a newline, " - "
                        // and the society name.
                        strSmsMessage = "Lift Outage in Block " + strBlockName + " on " + etliftDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() + " to " + etToTime.getText().toString().trim() + "\n - " + tvSocName.getText().toString().trim();
                        // Scheduled sends also need the later date and time, checked with
                        // Android's TextUtils this time.
                        if (sendLater) {
                            SendType = "2";
                            if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                // The later hour and minute were stored by the time picker, so
                                // only the date is copied from its field here.
                                strLaterDate = etDateLater.getText().toString().trim();
                                //Alert
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Lift Outage?");
                                // Only confirming makes the progress dialog and calls
                                // callSendEmail. Dismissing the alert sends nothing.
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                pdialog = new ProgressDialog(mContext);
                                                pdialog.setMessage("Processing.");
                                                pdialog.setCancelable(false);
                                                pdialog.setCanceledOnTouchOutside(false);
                                                pdialog.show();
                                                callSendEmail();
                                            }
                                        });
                                alertDialog.show();

                            } else {
                                // Clears the later time text and its stored parts, and clears the
                                // stored date. The later date field keeps its text.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                //Alert
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                alertDialog.show();
                            }
                        } else {
                            SendType = "1";
                            //Alert
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Lift Outage?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            callSendEmail();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        //Alert
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                    }
                } else {
                    // Same flow as the branch above, with the manager left out.
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etliftDate.getText().toString().trim())
                            && !TextUtils.isEmpty(etfromTime.getText().toString().trim())
                            && !TextUtils.isEmpty(etToTime.getText().toString().trim())
                            && !TextUtils.isEmpty(strBlockName)) {
                        strSmsMessage = "Lift Outage in Block " + strBlockName + " on " + etliftDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() + " to " + etToTime.getText().toString().trim() + "\n - " + tvSocName.getText().toString().trim();
                        if (sendLater) {
                            SendType = "2";
                            if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                //Alert
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Lift Outage?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                pdialog = new ProgressDialog(mContext);
                                                pdialog.setMessage("Processing.");
                                                pdialog.setCancelable(false);
                                                pdialog.setCanceledOnTouchOutside(false);
                                                pdialog.show();
                                                callSendEmail();
                                            }
                                        });
                                alertDialog.show();

                            } else {
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                //Alert
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                alertDialog.show();
                            }
                        } else {
                            SendType = "1";
                            //Alert
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Lift Outage?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            callSendEmail();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        //Alert
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialog.show();
                    }
                }
                break;
            case R.id.meeting_date:
                // The minimum is ten seconds before the moment the dialog opens, so days before
                // today cannot be picked. It is set again on each open.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;
            case R.id.meeting_from_time:
                // The from and to pickers both open on the setup-time snapshot, not on the last
                // time chosen.
                timePickerDialog.show();
                break;
            case R.id.meeting_to_time:
                timePickerDialog_To.show();
                break;
            case R.id.atv_date:
                // The later date picker has no minimum date, unlike the lift date picker.
                datePickerDialog_One.show();
                break;
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;

        }
    }

    /**
     * First of the two send calls. Its success paths always go on to secondService, after
     * dismissing the progress dialog.
     */
    private void callSendEmail() {
        String URL = Society360AdminDataStore.URL + "BrodcastSendEmail";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The field values are read when the call runs, so a listener that fires between
            // confirmation and this call changes what is sent.
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager)
                    .key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("3")
                    .key("ReplyTo").value("")
                    .key("CC").value("")
                    .key("Subject").value("")
                    .key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(strSmsMessage)
                    .key("SendType").value(SendType)
                    .key("SendDate").value(strLaterDate)
                    .key("SendTime").value(strLaterHr)
                    .key("SendMin").value(strLaterMin)
                    .key("SendSMS").value(strSms)
                    .key("Remark").value(strSmsMessage)
                    .key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .key("FromType").value("1")
                    .endObject();
            entity = new StringEntity(jsonObject.toString());
            Log.e("Send EMail", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Failure paths only write to tvError, so secondService does not run on those paths.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(response1.getStatusCode()));
                Log.v("response", String.valueOf(response1.getResonseString()));
                if (response1.hasSucceeded()) {
                    if (response1.getResonseString() != null) {
                        try {
                            String result1 = response1.getResonseString().replaceAll("\\\\", "");
                            // After backslashes are removed, a reply of two characters or fewer
                            // skips parsing and goes straight to the second call.
                            if (!(result1.length() > 2) || result1 == null) {
                                pdialog.dismiss();
                                secondService("");
                            } else {
                                Log.v("response", result1);
                                // Same two-character trim from each end as the other replies.
                                final String strJson = result1.substring(2, result1.length() - 2);
                                JSONArray jArray = new JSONArray(strJson);
                                // Returning after the first match keeps secondService from being
                                // called once per element.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jsonObject = jArray.getJSONObject(i);
                                    if (jsonObject.has("Column1")) {

                                        String strColumnOne = jsonObject.getString("Column1");
                                        pdialog.dismiss();
                                        // Runs once, for the first element that has Column1; an
                                        // array with none still sends it, with an empty argument.
                                        secondService(strColumnOne);
                                        return;
                                    }
                                }
                                // Reached when no element has Column1, including an empty array.
                                pdialog.dismiss();
                                secondService("");
                            }
                        } catch (JSONException e) {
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
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        //building the actual feed request from param
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }

    /**
     * Second send call. It posts the same body to its own endpoint and shows each Message in the
     * reply. The progress dialog was already dismissed by callSendEmail.
     */
    private void secondService(String strColumnOne) {
        String URL = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // Field for field the same as callSendEmail's body, so both endpoints get the same
            // values.
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager)
                    .key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("3")
                    .key("ReplyTo").value("")
                    .key("CC").value("")
                    .key("Subject").value("")
                    .key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(strSmsMessage)
                    .key("SendType").value(SendType)
                    .key("SendDate").value(strLaterDate)
                    .key("SendTime").value(strLaterHr)
                    .key("SendMin").value(strLaterMin)
                    .key("SendSMS").value(strSms)
                    .key("Remark").value(strSmsMessage)
                    .key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .key("FromType").value("1")
                    .endObject();
            entity = new StringEntity(jsonObject.toString());
            Log.e("Send EMail", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(response1.getStatusCode()));
                Log.v("response", String.valueOf(response1.getResonseString()));
                // The success path does not touch tvError, so an error text from an earlier
                // attempt stays on screen.
                if (response1.hasSucceeded()) {
                    if (response1.getResonseString() != null) {
                        try {
                            String result1 = response1.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", result1);
                            // Uses the same trim of two characters from each end as the other
                            // replies; a reply too short to trim shows nothing.
                            if (result1.length() < 4) {
                                return;
                            }
                            final String strJson = result1.substring(2, result1.length() - 2);
                            JSONArray jArray = new JSONArray(strJson);
                            // Every element with a Message opens its own Status dialog, so two
                            // such elements give two stacked dialogs.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                if (jsonObject.has("Message")) {

                                    String strMessage = jsonObject.getString("Message");
                                    //Alert
                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(strMessage);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                // Pressing OK clears the lift date, both times and
                                                // the message. Block, recipient class, checkbox and
                                                // later fields are kept.
                                                public void onClick(DialogInterface dialog, int which) {
                                                    etliftDate.setText("");
                                                    etfromTime.setText("");
                                                    etToTime.setText("");
                                                    strSmsMessage = "";
                                                }
                                            });
                                    alertDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // These dismiss calls act on the dialog callSendEmail already closed.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        //building the actual feed request from param
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }

    //Blocks
    private void getBlocks() {
        // Fetches blocks for recipient classes 7 and 8. It uses the stored society id and the same
        // request and two-character trim as getBlockSelected, then calls loadBlock.
        String URL = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(response1.getStatusCode()));
                if (response1.hasSucceeded()) {
                    if (response1.getResonseString() != null) {
                        try {
                            String result = response1.getResonseString().replaceAll("\\\\", "");
                            // A reply under four characters is treated as an empty array, so
                            // loadBlock still runs and dismisses the dialog.
                            final String strJson = result.length() < 4 ? "[]" : result.substring(2, result.length() - 2);
                            JSONArray jArray = new JSONArray(strJson);
                            for (int i = 0; i < jArray.length(); i++) {
                                BlockModel parcelableTask = new BlockModel();
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                if (jsonObject.has("BlockNo")) {
                                    String strNo = jsonObject.getString("BlockNo");
                                    parcelableTask.setBlockNo(strNo);
                                }
                                if (jsonObject.has("BlockName")) {
                                    String strJunk = jsonObject.getString("BlockName");
                                    parcelableTask.setBlockName(strJunk);
                                }
                                blockList.add(parcelableTask);
                            }
                            // Runs after every element is added, so spnBlock shows the full list
                            // at once.
                            loadBlock();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        //building the actual feed request from param
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }

    /**
     * Binds spnBlock to the block names. Its listener sets strBlockId without the class check that
     * spnBlockSelected's listener has.
     */
    private void loadBlock() {
        pdialog.dismiss();
        BlockMem = new ArrayList<String>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        // The first item is reported when the adapter is set, so strBlockId becomes the first
        // block's number unless the user picks another.
        spnBlock.setAdapter(adapterBlock);
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                // A local: the block named in the message stays the one picked in spnBlockSelected.
                String strBlockName = parent.getItemAtPosition(position).toString();

                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName().equals(strBlockName)) {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches subgroups for recipient class 9, sending both the user id and the society id.
     */
    private void getGroups() {
        String URL = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The body holds only the two ids. Any failure to build it leaves entity null, as in
            // the other requests.
            JSONStringer jsonObject = new JSONStringer().object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                FeedResponse response1 = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(response1.getStatusCode()));
                if (response1.hasSucceeded()) {
                    if (response1.getResonseString() != null) {
                        try {
                            String result1 = response1.getResonseString().replaceAll("\\\\", "");
                            // A reply of two characters or fewer hides both rows, the subgroup row
                            // included, and leaves spnGroup's adapter as it was.
                            if (!(result1.length() > 2) || result1 == null) {
                                pdialog.dismiss();
                                llBlock.setVisibility(View.GONE);
                                llGroup.setVisibility(View.GONE);
                            } else {
                                Log.v("response", result1);
                                final String strJson = result1.substring(2, result1.length() - 2);
                                JSONArray jArray = new JSONArray(strJson);
                                for (int i = 0; i < jArray.length(); i++) {
                                    GroupModel parcelableTask = new GroupModel();
                                    JSONObject jsonObject = jArray.getJSONObject(i);
                                    // A missing Ref_Group_ID or GroupName leaves that field of the
                                    // model unset.
                                    if (jsonObject.has("Ref_Group_ID")) {
                                        String strNo = jsonObject.getString("Ref_Group_ID");
                                        parcelableTask.setGroupId(strNo);
                                    }
                                    if (jsonObject.has("GroupName")) {
                                        String strJunk = jsonObject.getString("GroupName");
                                        parcelableTask.setGroupName(strJunk);
                                    }
                                    groupList.add(parcelableTask);
                                }
                                // loadGroup dismisses the progress dialog shown when class 9 was
                                // chosen.
                                loadGroup();
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        //building the actual feed request from param
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }

    /**
     * Binds spnGroup to the subgroup names and maps a chosen name back to its group id.
     */
    private void loadGroup() {
        pdialog.dismiss();
        GroupMem = new ArrayList<String>();
        for (int i = 0; i < groupList.size(); i++) {
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }
        adapterGroup = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        spnGroup.setAdapter(adapterGroup);
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strGroupName = parent.getItemAtPosition(position).toString();

                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName().equals(strGroupName)) {
                        // The subgroup id goes into strBlockId, the field sent as UserBlockGroup.
                        // strGrpId keeps the "0" set on the last class change.
                        strBlockId = groupList.get(i).getGroupId();
                        Log.v("strGrpId", strGrpId);
                        Log.v("strGroupName", strGroupName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * No action bar or menu handling; the screen title is set in onResume.
     */
    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuItem) {

    }

    @Override
    public void optionMenuCreated(Menu callMenu) {

    }


}
