/*
 * Builds an admin screen that sends an SMS telling a chosen audience that an important
 * communication about a typed subject was emailed to them, either now or at a picked date and
 * time. The audience spinner offers nine fixed ids. Ids 7 and 8 fetch the society's blocks and id
 * 9 fetches its subgroups, and the chosen block or group id is kept in strBlockId. Pressing send
 * checks the subject and any schedule and asks for confirmation. It then posts the message
 * settings to callSendEmail, whose reply starts secondService with a body built from the same
 * fields. Network steps share one pdialog field for their progress dialog and show failures as
 * toasts or in tvError.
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

import com.library.basemodels.Response;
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

/**
 * Keeps every form choice in string fields that the send requests read only when they are posted,
 * so whatever the spinners, switch, checkbox and pickers last stored is what goes out. mView and
 * mContext are inherited, and all widgets are found through mView in initUIFirstTime.
 */
public class SMSImportantCommFragment extends BaseFragment implements View.OnClickListener {
    View item;
    private TextView tvSocName;

    private Spinner spnTo, spnBlock, spnGroup;
    private CheckBox chkInclMangr;
    private EditText etTitle, etDateLater, etTimeLater;
    private Button btnSend;
    private LinearLayout llBlock, llGroup, llLater;
    private Switch switchSMS;

    /**
     * Hour and minute posted as SendTime and SendMin. They stay "0" unless the time picker sets
     * them, and go back to "0" when a scheduled send lacks a date or a time.
     */
    private String strLaterHr = "0", strLaterMin = "0";


    /**
     * Audience id from memberList, "1" to "9", posted as UserType. It stays null until the
     * audience spinner reports a selection.
     */
    private String strSendToId;
    private String strSId, strUserId, strSocName, strSmsMessage, strSendTo;
    /**
     * strLaterDate is posted as SendDate and is filled only once a scheduled send passes its
     * check. strSms is posted unchanged as SendSMS. strBlockId is posted as UserBlockGroup and
     * carries either a block number or a group id, falling back to "0" whenever the audience
     * changes.
     */
    private String strIncludeManager, strLaterDate = "", strSms = "1",
            strGrpId = "0", strGroupName, strBlockId = "0";
    private String strBlockName;

    /**
     * One progress dialog reference shared by every request. Each new show replaces it, and
     * callbacks dismiss whichever dialog it last held.
     */
    private ProgressDialog pdialog;

    /**
     * Posted as SendType. The send button sets it to "2" when sendLater is on and "1" when it is
     * off, so the value the switch listener writes is replaced before any request is built.
     */
    private String SendType = "1";
    /**
     * Mirrors the schedule switch and decides in onClick whether a date and a time are required.
     */
    private Boolean sendLater = false;

    /**
     * memberList holds the nine audience options with their ids and is filled in initUIFirstTime.
     * blockList and groupList hold the parsed server replies and are cleared before each refetch,
     * so entries do not pile up when the audience is picked again.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    private ArrayList<GroupModel> groupList = new ArrayList<>();

    private TimePickerDialog timePickerDialog_One;
    private DatePickerDialog datePickerDialog_One;
    private TimePickerDialog timePickerDialog_To;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private ArrayAdapter<String> adapterSendTo;
    private ArrayAdapter<String> adapterGroup;
    private ArrayAdapter<String> adapterBlock;
    /**
     * Form area where send-request failures are written as text instead of as a toast.
     */
    private TextView tvError;


    /**
     * Display labels handed to the three spinners' adapters. BlockMem and GroupMem are replaced
     * with new lists on each load.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();

    /**
     * Read once at setup and used only to seed the starting date and time of the picker dialogs.
     */
    private Calendar newCalendar;
    private int mDay, mYear, mMonth, mHour, mMin;

    @Override
    protected void initUIFirstTime() {

        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etTitle = (EditText) mView.findViewById(R.id.et_commu);
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // code to execute when EditText loses focus
                    hideKeyboard(view);
                }
            }
        });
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

        // Captures the current date and time once. The picker dialogs below are built a single
        // time with these starting values.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);


        // Society id, user id and society name come from shared preferences. strSId and strUserId
        // go into every request body, and strSocName ends each SMS text.
        DeviceResourceManager resourceManager = new DeviceResourceManager(mContext);
        strSId = resourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = resourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = resourceManager.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);
        // TYPE_NULL keeps the soft keyboard from opening on the date and time fields. Taps still
        // reach onClick, which opens the picker dialogs that fill them.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);

        // The fragment handles clicks for the send button and both schedule fields, dispatching by
        // view id in onClick.
        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);
        //(All Users, Only Users who live here, Only Primary
        // contacts, All Owners, All Tenants, Association Committee, All Residents of Blocks, only Owners of Blocks
        //			, All members of Subgroups)

        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Builds the spinner labels in memberList order, so spinner position i shows memberList
        // entry i.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }
        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // On each audience change, finds the entry whose name equals the chosen label and takes
        // its id. For example, choosing All Owners gives strSendToId "4", hides both sub-panels
        // and leaves strBlockId at "0". Choosing the subgroup entry gives "9" and starts
        // getGroups.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strSendTo = parent.getItemAtPosition(position).toString();
                // The loop does not break, so if two entries shared a name the last match would
                // win.
                for (int i = 0; i < memberList.size(); i++) {

                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Resetting the block or group choice here keeps a value picked under one
                        // audience from being posted with another.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Options above 6 need a block or subgroup to be chosen
                        if ((Integer.parseInt(strSendToId)) > 6) {
                            // Cases 7 and 8 differ only in the id they keep. Both show the block
                            // panel, clear blockList and call getBlocks, whose callback closes the
                            // progress dialog.
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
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
                                // Shows the group panel instead and refetches subgroups. loadGroup
                                // later writes the chosen group id into strBlockId.
                                case 9:
                                    strSendToId = "9";
                                    llGroup.setVisibility(View.VISIBLE);
                                    llBlock.setVisibility(View.GONE);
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
                            // Ids 1 to 6 need no sub-choice, so both sub-panels are hidden.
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

        // setChecked runs before the listener is attached, so it does not fire it. llLater keeps
        // the visibility the layout gave it until the switch is first toggled.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching on turns scheduling on and shows the date and time panel, and
                // switching off hides it. onClick sets SendType again from sendLater in either
                // case.
                if (b) {
                    SendType = "1";
                    sendLater = true;
                    llLater.setVisibility(View.VISIBLE);
                } else {
                    SendType = "2";
                    sendLater = false;
                    llLater.setVisibility(View.GONE);
                }
            }
        });


        // Writes the picked date as month-day-year with no zero padding. DatePicker months start
        // at 0, hence the +1, so a month index of 0 is written as 1.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);

        // Writes the time as hour:minute with no padding, so 9 hours and 5 minutes shows "9:5".
        // Hour and minute are also kept apart for the request body. The final false asks for a
        // 12-hour display, while hourOfDay still arrives in the range 0 to 23.
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etTimeLater.setText(hourOfDay + ":" + minute);
                strLaterHr = String.valueOf(hourOfDay);
                strLaterMin = String.valueOf(minute);
            }
        }, mHour, mMin, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // initUIFirstTime finds every widget through mView, so it relies on the view assigned
        // here. The layout is inflated with no parent.
        mView = inflater.inflate(R.layout.sms_imp_commu, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    public void optionMenuCreated(Menu Menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

        switch (item.getItemId()) {


        }
    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Dispatches by view id. The send button validates and asks for confirmation, and each of the
     * two schedule fields opens its picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.meeting_btnSend:

                // The checked and unchecked branches run the same checks and dialogs and differ
                // only in the IncludeManager value, "1" or "0".
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // An empty or all-space subject shows the fill-details dialog and sends
                    // nothing.
                    if (!TextUtils.isEmpty(etTitle.getText().toString().trim())) {
                        // The SMS text embeds the trimmed subject and the society name. It is
                        // posted as both MsgSMSBody and Remark.
                        strSmsMessage = "Important Communication about " + etTitle.getText().toString().trim() + " sent to your Registered Email Address. Please check your Email for further details.\n Sent By " + strSocName;
                        if (sendLater) {
                            SendType = "2";
                            // A scheduled send needs text in both the date field and the time
                            // field. The date text is posted as the picker wrote it, while hour
                            // and minute come from strLaterHr and strLaterMin.
                            if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Proceed");
                                dialog.setMessage("Do you want to send a SMS for Important Communication?");
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {

                                            // Nothing is posted until OK is pressed. The progress
                                            // dialog is shown first and is closed in
                                            // callSendEmail's callback.
                                            public void onClick(DialogInterface dialog, int which) {

                                                pdialog = new ProgressDialog(mContext);
                                                pdialog.setMessage("Processing.");
                                                pdialog.setCancelable(false);
                                                pdialog.setCanceledOnTouchOutside(false);
                                                pdialog.show();
                                                callSendEmail();
                                            }
                                        });
                                dialog.show();

                            } else {
                                // A missing date or time resets the schedule fields to their
                                // defaults and clears only the time text. The date text stays, so
                                // the user must pick a time again.
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                etTimeLater.setText("");
                                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Error: Fill Details");
                                dialog.setMessage("Please fill date and time.");
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                dialog.show();
                            }
                        } else {
                            // Immediate send posts SendType "1", while strLaterDate, hour and
                            // minute keep whatever they last held.
                            SendType = "1";
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setTitle("Proceed");
                            dialog.setMessage("Do you want to send a SMS for Important Communication?");
                            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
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
                            dialog.show();
                        }
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                        dialog.setTitle("Error: Fill Details");
                        dialog.setMessage("Please fill all the details.");
                        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etTitle.getText().toString().trim())) {
                        strSmsMessage = "Important Communication about " + etTitle.getText().toString().trim() + " sent to your Registered Email Address. Please check your Email for further details.\n Sent By " + strSocName;
                        if (sendLater) {
                            SendType = "2";
                            if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Proceed");
                                dialog.setMessage("Do you want to send a SMS for Important Communication?");
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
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
                                dialog.show();
                            } else {
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                etTimeLater.setText("");
                                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Error: Fill Details");
                                dialog.setMessage("Please fill date and time.");
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                dialog.show();

                            }
                        } else {
                            SendType = "1";
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setTitle("Proceed");
                            dialog.setMessage("Do you want to send a SMS for Important Communication?");
                            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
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
                            dialog.show();
                        }
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                        dialog.setTitle("Error: Fill Details");
                        dialog.setMessage("Please fill all the details.");
                        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialog.show();
                    }

                }
                break;
            case R.id.atv_date:
                // The earliest pickable day is one second before now, so only today and later days
                // can be chosen.
                datePickerDialog_One.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog_One.show();
                break;
            case R.id.atv_time:
                // The time picker has no lower bound; only the date is limited.
                timePickerDialog_One.show();
                break;

        }
    }

    /**
     * Posts the society id to the block endpoint. On a usable reply it parses each object into a
     * BlockModel and hands blockList to loadBlock. Every failure path in the callback closes the
     * progress dialog opened by the audience listener and shows a toast.
     */
    private void getBlocks() {
        String URL = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List<NameValuePair> headerParams = new ArrayList<>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity params = null;
        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            // If building the body throws, params stays null and the request below is still
            // executed with it.
            params = new StringEntity(jsonStringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback receives FeedManager's result. Only a success status with a non-null body
        // reaches parsing.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    // A null body on success counts as no data and is reported with a toast.
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // The response is an escaped JSON array wrapped in two extra characters on each side
                            String string = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // For a 12-character string, substring(2, 10) keeps 8 characters. A
                            // body shorter than four characters is treated as no data.
                            if (string.length() < 4) {
                                // The dialog is closed on this early exit because loadBlock, which
                                // would otherwise close it, is not reached.
                                pdialog.dismiss();
                                Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            String new_string = string.substring(2, string.length() - 2);
                            JSONArray array = new JSONArray(new_string);
                            // Both keys are optional per object. A missing BlockNo or BlockName
                            // leaves that model field unset, yet the model is still added.
                            for (int i = 0; i < array.length(); i++) {
                                BlockModel blockModel = new BlockModel();
                                JSONObject objects = array.getJSONObject(i);
                                if (objects.has("BlockNo")) {
                                    blockModel.setBlockNo(objects.getString("BlockNo"));
                                }
                                if (objects.has("BlockName")) {
                                    blockModel.setBlockName(objects.getString("BlockName"));
                                }
                                blockList.add(blockModel);
                            }
                            loadBlock();
                        } catch (JSONException e) {
                            // Malformed JSON lands here and leaves blockList holding whatever
                            // objects were added before the error.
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
                    // A non-success status gives the generic toast.
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        // The reply is handled only in the callback above; blockList is filled there, not here.
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), params);
    }

    /**
     * Closes the progress dialog, then rebuilds the block spinner from the names in blockList.
     * Choosing a block stores its BlockNo in strBlockId. If two blocks share a name, the last one
     * wins, because the loop never breaks.
     */
    private void loadBlock() {
        pdialog.dismiss();
        BlockMem = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        // Setting a new adapter replaces any earlier block labels in the spinner.
        spnBlock.setAdapter(adapterBlock);
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();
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
     * Works like getBlocks but posts the user id together with the society id to the subgroup
     * endpoint. It fills groupList from Ref_Group_ID and GroupName before calling loadGroup.
     */
    private void getGroups() {
        String URL = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        List<NameValuePair> headerParams = new ArrayList<>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity params = null;
        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();
            params = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Strips every backslash, then drops two characters from each end, as
                            // for blocks.
                            String resonseString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // A body of two characters or fewer counts as no groups. The dialog
                            // closes and both sub-panels are hidden, with no toast.
                            if (resonseString.length() > 2 && resonseString != null) {
                                Log.v("response", resonseString);
                                String new_string = resonseString.substring(2, resonseString.length() - 2);
                                JSONArray array = new JSONArray(new_string);
                                for (int i = 0; i < array.length(); i++) {
                                    GroupModel groupModel = new GroupModel();
                                    JSONObject objects = array.getJSONObject(i);
                                    // Both keys are optional per object, and a missing one leaves
                                    // that GroupModel field unset.
                                    if (objects.has("Ref_Group_ID")) {
                                        groupModel.setGroupId(objects.getString("Ref_Group_ID"));

                                    }
                                    if (objects.has("GroupName")) {
                                        groupModel.setGroupName(objects.getString("GroupName"));
                                    }
                                    groupList.add(groupModel);
                                }
                                loadGroup();
                            } else {
                                pdialog.dismiss();
                                llBlock.setVisibility(View.GONE);
                                llGroup.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A null body after success gives a toast while the group panel stays
                        // visible.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), params);
    }

    /**
     * Mirrors loadBlock for groups. As there, the last group whose name matches the label wins.
     */
    private void loadGroup() {
        pdialog.dismiss();
        GroupMem = new ArrayList<>();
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
                        // The selected group travels in the same request field as a block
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
     * First send request: posts the full message settings to the BrodcastSendEmail endpoint. It
     * moves on to secondService unless the status fails, the body is null or the reply is not
     * valid JSON.
     */
    private void callSendEmail() {
        String URL = Society360AdminDataStore.URL + "BrodcastSendEmail";
        List<NameValuePair> headerParams = new ArrayList<>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity params = null;
        try {
            // UserType comes from the audience and UserBlockGroup from strBlockId. SendType,
            // SendDate, SendTime and SendMin carry the schedule. EmailSMSType "3" and FromType "1"
            // are fixed, and ReplyTo, CC, Subject and SMSTemplateId go out empty.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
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
            params = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                // Logs the status and the raw body before any checks.
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Same unwrapping as the other replies: backslashes removed, then two
                            // characters cut from each end.
                            String string = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Here a reply of two characters or fewer still counts as done and
                            // goes straight to secondService with an empty string.
                            if (string.length() > 2 && string != null) {
                                Log.v("response", string);
                                String new_string = string.substring(2, string.length() - 2);
                                JSONArray array = new JSONArray(new_string);
                                boolean hasColumn1 = false;
                                // Each object with Column1 closes the progress dialog and starts
                                // secondService with that value, so two such objects start two
                                // second requests. For example, [{"Column1":"x"}] gives one call
                                // with "x".
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject objects = array.getJSONObject(i);

                                    String col1 = "";
                                    if (objects.has("Column1")) {
                                        col1 = objects.getString("Column1");
                                        pdialog.dismiss();
                                        hasColumn1 = true;
                                        secondService(col1);
                                    }


                                }
                                // Runs secondService once after the loop when no object carried
                                // Column1, which includes an empty array.
                                if (!hasColumn1) {
                                    pdialog.dismiss();
                                    secondService("");
                                }
                            } else {
                                pdialog.dismiss();
                                secondService("");
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            // Failures here are written to tvError on the form rather than shown
                            // as a toast.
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
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), params);
    }

    /**
     * Second send request: posts a body built from the same fields as callSendEmail to
     * BrodcastSendEmail1, and shows each reply object's Message in a Status dialog. callSendEmail
     * closes the progress dialog before every call to this method, so the success path leaves it
     * alone.
     */
    private void secondService(final String msg) {
        String URL = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        List<NameValuePair> headerParams = new ArrayList<>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity params = null;
        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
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
            params = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String string = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", string);
                            // Same unwrapping as the block reply. A body shorter than four
                            // characters shows no status.
                            if (string.length() < 4) {
                                return;
                            }
                            String new_string = string.substring(2, string.length() - 2);
                            JSONArray array = new JSONArray(new_string);
                            JSONObject objects;

                            // Each object with a Message opens its own Status dialog, so several
                            // messages stack several dialogs.
                            for (int i = 0; i < array.length(); i++) {
                                objects = array.getJSONObject(i);

                                String status = "";
                                if (objects.has("Message")) {
                                    status = objects.getString("Message");
                                    AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                    dialog.setTitle("Status");
                                    dialog.setMessage(status);
                                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Pressing OK clears the subject and the stored SMS
                                                    // text for a new message. The audience, block and
                                                    // schedule choices stay as they were.
                                                    etTitle.setText("");
                                                    strSmsMessage = "";
                                                }
                                            });
                                    dialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is reported in tvError only, because callSendEmail
                            // already closed the progress dialog.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            tvError.setText("Something went wrong.");
                        }
                    } else {
                        // A null body or a failed status shows the generic text in tvError.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), params);
    }

}
