/*
 * Builds an admin screen that composes a meeting notice as an SMS and submits it to the server in
 * two POST requests made one after the other. The user picks an audience from a fixed list of nine
 * choices. Choices 7 and 8 fetch a block list from the server, and choice 9 fetches a subgroup
 * list. Either list fills a second spinner whose selection sets strBlockId. Title, venue, date and
 * time are joined into one message, and an optional schedule switch adds a later send date and
 * time. After the user confirms, callSendEmail posts the JSON body and reads its reply, then
 * secondService posts the same body again and shows the server's Message in a status dialog. The
 * listeners share state through fields, and the single pdialog field is shown before each request
 * and dismissed in that request's callback.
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

import java.io.UnsupportedEncodingException;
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

public class SMSMeetingFragment extends BaseFragment implements View.OnClickListener {
    View item;
    /**
     * strBlockId is the value sent as UserBlockGroup; it holds a block number or a group id
     * depending on which second spinner was used, and it falls back to "0" on every audience
     * change. SendType is sent as "1" for an immediate send and "2" for a scheduled one, as the
     * Send handler sets it.
     */
    private String strSId, strUserId, strSocName, strSendToId, strBlockId = "0", strGrpId = "0", strBlockName, strGroupName,SendType = "1";
    /**
     * Holds the nine audience choices as id/name pairs. The spinner shows only the names, so a
     * selection is mapped back to its id by matching the name.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    /**
     * Filled from the BrodcastBindBlocks reply and cleared before each fetch, so picking choice 7
     * or 8 again does not stack duplicate entries.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    /**
     * Filled from the BrodcastAllMemSubGroup reply and cleared before each fetch, in the same way
     * as blockList.
     */
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * Spinner label lists. SendTo is built once; BlockMem and GroupMem are replaced with new lists
     * on every load.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();
    private String strSendTo;
    private Spinner spnTo, spnBlock, spnGroup;
    private ArrayAdapter<String> adapterSendTo, adapterGroup, adapterBlock;
    private EditText etTitle, etVenue, etDate, etTime, etDateLater, etTimeLater;
    private Switch switchSMS;
    private TextView tvError, tvSocName;
    private LinearLayout llBlock, llGroup, llLater, ll_Comm;
    /**
     * One field is shared by every request. Each new show replaces the reference, so a callback
     * dismisses whichever dialog was assigned last.
     */
    private ProgressDialog pdialog;
    /**
     * Mirrors the schedule switch and decides whether Send requires and reads the later date and
     * time fields.
     */
    private Boolean sendLater = false;
    /**
     * Meeting hour and minute from the first time picker. They start as "0" and are kept apart
     * from the text shown in etTime.
     */
    private String strHr = "0";
    private String strMin = "0";
    /**
     * Scheduled hour and minute, sent as SendTime and SendMin. They are reset to "0" when the
     * schedule fields are incomplete.
     */
    private String strLaterHr = "0";
    private String strLaterMin = "0";
    /**
     * Sent as SendDate. It is set only when a scheduled send passes the check and is cleared when
     * the schedule fields are incomplete.
     */
    private String strLaterDate = "";
    /**
     * Never reassigned here, so SendSMS is sent as "1" in every request.
     */
    private String strSms = "1";
    private Calendar newCalendar;
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    private TimePickerDialog timePickerDialog, timePickerDialog_One;
    private Button btnSend;
    /**
     * strSmsMessage is built on Send and goes out twice in the body, as MsgSMSBody and as Remark;
     * strIncludeManager is "1" or "0" from the checkbox.
     */
    private String strSmsMessage, strIncludeManager;
    private CheckBox chkInclMangr;
    /**
     * Captured once in initUIFirstTime and used as the starting values of all four picker dialogs.
     */
    private int mYear, mMonth, mDay, mHour, mMin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in mView, which initUIFirstTime reads for every findViewById
        // call.
        mView = inflater.inflate(R.layout.sms_meeting, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {
        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etTitle = (EditText) mView.findViewById(R.id.meeting_title);
        // Hides the soft keyboard when the title loses focus, so it does not stay open over the
        // spinners and pickers below.
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // check whether focus is not on EditText
                    hideKeyboard(v);
                }
            }
        });
        etVenue = (EditText) mView.findViewById(R.id.meeting_venue);
        // Hides the soft keyboard when the venue field loses focus.
        etVenue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // check whether focus is not on EditText
                    hideKeyboard(v);
                }
            }
        });
        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);
        etDate = (EditText) mView.findViewById(R.id.meeting_date);
        // etDate is filled only by its picker, and this listener hides any keyboard left open when
        // focus moves away.
        etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // check whether focus is not on EditText
                    hideKeyboard(v);
                }
            }
        });
        etTime = (EditText) mView.findViewById(R.id.meeting_time);
        // etTime is filled only by its picker, and this listener hides any keyboard left open when
        // focus moves away.
        etTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // check whether focus is not on EditText
                    hideKeyboard(v);
                }
            }
        });
        etDateLater = (EditText) mView.findViewById(R.id.atv_date);
        etTimeLater = (EditText) mView.findViewById(R.id.atv_time);

        // The schedule time field hides the keyboard on focus loss in the same way as the meeting
        // fields.
        etTimeLater.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // check whether focus is not on EditText
                    hideKeyboard(v);
                }
            }
        });

        btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
        ll_Comm = (LinearLayout) mView.findViewById(R.id.ll_communication);
        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);

        //Setting current date time
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is 2; this is why both date listeners below add
        // one before showing the month.
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        // strSId and strUserId go into every request body as SocietyId and CreateBy or
        // SocietyUserID, and strSocName is shown on screen and appended to the message.
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);

        // TYPE_NULL stops the soft keyboard from opening, so these four fields are filled only
        // through the picker dialogs opened by the click listeners registered below.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);
        etDate.setInputType(InputType.TYPE_NULL);
        etTime.setInputType(InputType.TYPE_NULL);
        etDate.setOnClickListener(this);
        etTime.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);

        // The ids run 1 to 9, and the spinner listener relies on this numbering: ids above 6 need
        // a follow-up block or group choice.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Labels are added in memberList order, so spinner position i shows memberList entry i.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }

        adapterSendTo = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        // Android reports the first item as selected once the spinner lays out, so strSendToId
        // becomes "1" (All Users) without any user action.
        spnTo.setAdapter(adapterSendTo);

        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                // The chosen label is matched by name against memberList; for example, "All
                // Owners" yields id "4", which is 6 or less, so both extra rows are hidden.
                strSendTo = parent.getItemAtPosition(position).toString();

                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Both ids are reset on every audience change, so a block or group picked
                        // for an earlier choice is not sent with the new one.
                        strBlockId = "0";
                        strGrpId = "0";

                        // Choices 7 and 8 both show the block row and fetch blocks; 9 shows the
                        // group row and fetches subgroups. For example, "Only Owners of Blocks"
                        // gives "8", which makes the block row visible and calls getBlocks.
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    blockList.clear();
                                    // The dialog cannot be cancelled, so the user waits until the
                                    // getBlocks callback dismisses it in loadBlock or in an error
                                    // branch.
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
                                    // The group row replaces the block row, and groupList is
                                    // emptied before getGroups appends the new reply.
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
                            strSendToId = memberList.get(i).getId();
                            // Audiences 1 to 6 need no second choice, so both extra rows are
                            // hidden and strBlockId stays "0".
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

        // The listener is attached only after this call, so unchecking here does not run it, and
        // llLater keeps the visibility set in the layout.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                 @Override
                                                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                     // The SendType set here is overwritten by the Send
                                                     // handler, which chooses it from sendLater; what
                                                     // lasts from this listener is sendLater and the
                                                     // visibility of llLater.
                                                     if (isChecked) {
                                                         SendType = "1";
                                                         sendLater = true;
                                                         llLater.setVisibility(View.VISIBLE);
                                                     } else {
                                                         SendType = "2";
                                                         sendLater = false;
                                                         llLater.setVisibility(View.GONE);
                                                     }
                                                 }
                                             }

        );

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The month is shifted from zero-based, and no part is zero-padded: month 0, day 9
                // gives "1-9-" followed by the year.
                etDate.setText(month+1 + "-" + day + "-" + year);
            }

        }, mYear, mMonth, mDay);

        // A 24-hour picker. The text is not padded, so hour 9 and minute 5 show as "9:5", while
        // strHr and strMin hold "9" and "5".
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                etTime.setText(hourOfDay + ":" + minute);
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);


        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Same M-D-YYYY text as the meeting date; this text is what is sent as SendDate.
                etDateLater.setText(month+1 + "-" + day + "-" + year);
            }

        }, mYear, mMonth, mDay);

        // The dialog shows a 12-hour clock, but Android still reports hourOfDay from 0 to 23, so
        // strLaterHr holds 24-hour values such as "18".
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                etTimeLater.setText(hourOfDay + ":" + minute);
                strLaterHr = String.valueOf(hourOfDay);
                strLaterMin = String.valueOf(minute);
            }
        }, mHour, mMin, false);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void optionMenuCreated(Menu menu) {
        // Shows the logout entry, which the menu passed in must contain, or findItem returns null.
        menu.findItem(R.id.action_logout).setVisible(true);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: four fields open their pickers, and the Send button validates,
        // builds the message and asks for confirmation.
        switch (v.getId()) {
            case R.id.meeting_date:
                // The minimum is set on each open to ten seconds before the current time, so
                // earlier days are disabled in the meeting date picker.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;
            case R.id.meeting_time:
                timePickerDialog.show();
                break;
            case R.id.atv_date:
                // The schedule pickers open with the date and time captured in initUIFirstTime.
                datePickerDialog_One.show();
                break;
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;

            // The two branches below differ only in the IncludeManager value they store before
            // running the same checks and dialogs.
            case R.id.meeting_btnSend:
                if (chkInclMangr.isChecked()) {
                    // Sent as IncludeManager in both request bodies.
                    strIncludeManager = "1";
                    // strHr and strMin start as "0" and are only ever assigned numbers, so these
                    // two conditions always hold. The check in practice rests on title, venue,
                    // date and time.
                    if (!TextUtils.isEmpty(etTitle.getText().toString().trim()) && !TextUtils.isEmpty(etVenue.getText().toString().trim())
                            && !TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(etTime.getText().toString().trim()) && !TextUtils.isEmpty(strHr) && !TextUtils.isEmpty(strMin)) {
                        // Builds the text; for example, title "AGM", venue "Club House" and time
                        // "18:30" give "AGM Venue Club House Meeting on <date> at 18:30", then the
                        // attendance line and "- " with the society name.
                        strSmsMessage = etTitle.getText().toString().trim() + " Venue " + etVenue.getText().toString().trim() + " Meeting on " +
                                etDate.getText().toString().trim() + " at " + etTime.getText().toString().trim() + "\nPlease attend the meeting without fail.\n - " + tvSocName.getText().toString().trim();
                        // A scheduled send needs both later fields filled before anything is sent.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                // Only the date is read from its field here; the scheduled hour
                                // and minute come from strLaterHr and strLaterMin, set by the
                                // picker.
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Meeting?");
                                // The request starts only when OK is pressed; the progress dialog
                                // is shown first so the callback in callSendEmail has something to
                                // dismiss.
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
                                // An incomplete schedule clears the time field and resets the
                                // later values, so an earlier pick is not sent with a later
                                // attempt.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // An immediate send; the later date, hour and minute fields still go
                            // into the body with whatever values they hold.
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Meeting?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
                        // Any of title, venue, date or time left blank stops the send with this
                        // dialog, and no request is made.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // Same flow as the checked branch, with IncludeManager sent as "0".
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etTitle.getText().toString().trim()) && !TextUtils.isEmpty(etVenue.getText().toString().trim())
                            && !TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(etTime.getText().toString().trim()) && !TextUtils.isEmpty(strHr) && !TextUtils.isEmpty(strMin)) {
                        strSmsMessage = etTitle.getText().toString().trim() + " Venue " + etVenue.getText().toString().trim() + " Meeting on " +
                                etDate.getText().toString().trim() + " at " + etTime.getText().toString().trim() + "\nPlease attend the meeting without fail.\n - " + tvSocName.getText().toString().trim();
                        // The schedule branch marks the send as type "2" before checking the later
                        // fields.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                // The date text is copied for SendDate just before the
                                // confirmation dialog is shown.
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Meeting?");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The non-cancellable dialog stays up until
                                        // callSendEmail's reply handling dismisses it.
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
                                // The time text and the later values are reset, as in the checked
                                // branch, whenever the schedule date or time is empty.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // The switch is off, so the body goes out with SendType "1".
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Meeting?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
                        // Title, venue, date or time is missing, so this dialog is shown and no
                        // request is made.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Posts the broadcast body to BrodcastSendEmail with EmailSMSType "3", FromType "1" and blank
     * ReplyTo, CC, Subject and SMSTemplateId, then hands the reply to secondService. The caller
     * must have shown pdialog first, because every path of the callback dismisses it.
     */
    private void callSendEmail() {
        String url_Send = Society360AdminDataStore.URL + "BrodcastSendEmail";
        final String httpPost_Send = url_Send;
        List<NameValuePair> headerNameValuePairs_Send = new ArrayList<NameValuePair>();
        // Both headers declare JSON for the request and the expected reply.
        headerNameValuePairs_Send.add(new BasicNameValuePair("Accept", "application/json"));
        headerNameValuePairs_Send.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity postMessage_Send = null;
        try {
            JSONStringer userSendEmail = new JSONStringer()
                    .object().key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager)
                    .key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("3").key("ReplyTo").value("")
                    .key("CC").value("").key("Subject").value("")
                    .key("SMSTemplateId").value("").key("MsgSMSBody")
                    .value(strSmsMessage).key("SendType").value(SendType)
                    .key("SendDate").value(strLaterDate)
                    .key("SendTime").value(strLaterHr)
                    .key("SendMin").value(strLaterMin).key("SendSMS")
                    .value(strSms).key("Remark").value(strSmsMessage)
                    .key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId).key("FromType")
                    .value("1")
                    .endObject();
            // The JSON text becomes the POST body passed to executeRequest at the end of this
            // method.
            postMessage_Send = new StringEntity(userSendEmail.toString());
            Log.e("Send EMail", userSendEmail.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The callback runs when FeedManager finishes the request; the request is tagged with this
        // fragment's hashCode through setActivityTaskId.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(httpPost_Send, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Every backslash is removed, then the first two and last two
                            // characters are dropped, and the rest is parsed as a JSON array; a
                            // 10-character reply keeps the characters at indexes 2 to 7.
                            String resonseString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Replies of two characters or fewer skip parsing and go straight to
                            // secondService with an empty value.
                            if (resonseString.length() > 2 && resonseString != null) {
                                Log.v("response", resonseString);
                                String Sresponse = resonseString.substring(2, resonseString.length() - 2);
                                JSONArray jsonArray = new JSONArray(Sresponse);

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // The first element that has Column1 starts the one
                                    // secondService request.
                                    if (jsonObject.has("Column1")) {
                                        String strColum1 = jsonObject.getString("Column1");
                                        // The dialog is dismissed before secondService starts,
                                        // which also marks that the second request has been made.
                                        pdialog.dismiss();
                                        secondService(strColum1);
                                        break;
                                    }
                                }
                                // isShowing works as a flag here: it is still true only when no
                                // element had Column1, so secondService is started with an empty
                                // value in that case.
                                if (pdialog.isShowing()) {
                                    pdialog.dismiss();
                                    secondService("");
                                }
                            } else {
                                pdialog.dismiss();
                                secondService("");
                            }
                        } catch (JSONException e) {
                            // A reply that does not parse shows an error and stops the flow
                            // without making the second request.
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // A success status with no body is treated as a failure, and no second
                        // request is made.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    // A failed request dismisses the dialog and shows the error text, and no
                    // second request is made.
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerNameValuePairs_Send);

        // The request is sent with the JSON body built above.
        FeedManager.getInstance().executeRequest(feedParams.build(), postMessage_Send);
    }

    /**
     * Posts a body built from the same fields as callSendEmail to BrodcastSendEmail1 and shows
     * each returned Message in a Status dialog. By the time this runs, the caller has already
     * dismissed pdialog.
     */
    private void secondService(String column1) {
        String url_Send = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        final String httpPost_Send = url_Send;
        List<NameValuePair> headerNameValuePairs_Send = new ArrayList<NameValuePair>();
        headerNameValuePairs_Send.add(new BasicNameValuePair("Accept", "application/json"));
        headerNameValuePairs_Send.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity postMessage_Send = null;
        try {
            JSONStringer userSendEmail = new JSONStringer()
                    .object().key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager)
                    .key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("3").key("ReplyTo").value("")
                    .key("CC").value("").key("Subject").value("")
                    .key("SMSTemplateId").value("").key("MsgSMSBody")
                    .value(strSmsMessage).key("SendType").value(SendType)
                    .key("SendDate").value(strLaterDate)
                    .key("SendTime").value(strLaterHr)
                    .key("SendMin").value(strLaterMin).key("SendSMS")
                    .value(strSms).key("Remark").value(strSmsMessage)
                    .key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId).key("FromType")
                    .value("1")
                    .endObject();
            postMessage_Send = new StringEntity(userSendEmail.toString());
            Log.e("Send EMail", userSendEmail.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(httpPost_Send, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String resonseString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", resonseString);
                            // Replies of three characters or fewer become an empty string, which
                            // JSONArray rejects with a JSONException that is only logged below.
                            String Sresponse = resonseString.length() > 3 ? resonseString.substring(2, resonseString.length() - 2) : "";
                            JSONArray jsonArray = new JSONArray(Sresponse);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Every element that carries a Message opens its own dialog, so
                                // several messages stack as several dialogs.
                                if (jsonObject.has("Message")) {
                                    String strMessage = jsonObject.getString("Message");

                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(strMessage);
                                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Pressing OK clears the four meeting fields and the
                                            // built message; the audience, the block or group
                                            // choice, the schedule and the checkbox stay as they
                                            // were.
                                            etTitle.setText("");
                                            etVenue.setText("");
                                            etDate.setText("");
                                            etTime.setText("");
                                            strSmsMessage = "";
                                        }
                                    });
                                    alertDialog.show();
                                }

                            }
                        } catch (JSONException e) {
                            // A parse failure here is only logged; the progress dialog is already
                            // gone, so the user gets no status dialog.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // On a missing body or a failed request, the error text is shown;
                        // dismissing a dialog that is already closed has no effect.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerNameValuePairs_Send);

        FeedManager.getInstance().executeRequest(feedParams.build(), postMessage_Send);
    }

    private void getBlocks() {
        // Posts only the SocietyId and turns the reply into BlockModel entries. The caller clears
        // blockList and shows pdialog before calling this method.
        String url_Send = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        final String httpPost_Send = url_Send;
        List<NameValuePair> headerNameValuePairs_Send = new ArrayList<NameValuePair>();
        headerNameValuePairs_Send.add(new BasicNameValuePair("Accept", "application/json"));
        headerNameValuePairs_Send.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity postMessage_Send = null;
        try {
            JSONStringer userSendEmail = new JSONStringer()
                    .object().key("SocietyId").value(strSId)
                    .endObject();
            postMessage_Send = new StringEntity(userSendEmail.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(httpPost_Send, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String resonseString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Same unwrapping as the send replies: replies longer than three
                            // characters lose two characters at each end, and shorter ones become
                            // "", which fails to parse and lands in the catch below.
                            String Sresponse = resonseString.length() > 3 ? resonseString.substring(2, resonseString.length() - 2) : "";
                            JSONArray jsonArray = new JSONArray(Sresponse);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                BlockModel item = new BlockModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Fields missing from an element are not set on its BlockModel,
                                // but the entry is still added to the list.
                                if (jsonObject.has("BlockNo")) {
                                    item.setBlockNo(jsonObject.getString("BlockNo"));
                                }
                                if (jsonObject.has("BlockName")) {
                                    item.setBlockName(jsonObject.getString("BlockName"));
                                }
                                blockList.add(item);
                            }
                            // loadBlock dismisses the progress dialog and builds the spinner from
                            // the filled list.
                            loadBlock();
                        } catch (JSONException e) {
                            // On a parse failure the dialog closes, and the block spinner keeps
                            // whatever adapter it had before.
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // A success status with no body is reported as no data.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed request dismisses the dialog and shows a failure toast.
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerNameValuePairs_Send);

        FeedManager.getInstance().executeRequest(feedParams.build(), postMessage_Send);
    }

    private void loadBlock() {
        // Dismisses the dialog shown by the spinner listener, then rebuilds the labels and a new
        // adapter from blockList.
        pdialog.dismiss();
        BlockMem = new ArrayList<String>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        // Setting the adapter makes Android report the first item as selected, so strBlockId takes
        // the first block's number unless the user picks another.
        spnBlock.setAdapter(adapterBlock);

        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();

                // The loop does not stop at a match, so when two blocks share a name, the later
                // block's number is the one sent.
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

    private void getGroups() {
        // Posts the user and society ids and turns the reply into GroupModel entries. The caller
        // clears groupList and shows pdialog before calling this method.
        String url_Send = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        final String httpPost_Send = url_Send;
        List<NameValuePair> headerNameValuePairs_Send = new ArrayList<NameValuePair>();
        headerNameValuePairs_Send.add(new BasicNameValuePair("Accept", "application/json"));
        headerNameValuePairs_Send.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity postMessage_Send = null;
        try {
            JSONStringer userSendEmail = new JSONStringer()
                    .object().key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();
            postMessage_Send = new StringEntity(userSendEmail.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(httpPost_Send, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String resonseString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Replies of two characters or fewer are treated as no groups: the
                            // dialog closes and both extra rows are hidden.
                            if (resonseString.length() > 2 && resonseString != null) {
                                Log.v("response", resonseString);
                                String Sresponse = resonseString.substring(2, resonseString.length() - 2);
                                JSONArray jsonArray = new JSONArray(Sresponse);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GroupModel item = new GroupModel();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Fields missing from an element are not set on its
                                    // GroupModel, but the entry is still added to the list.
                                    if (jsonObject.has("Ref_Group_ID")) {
                                        item.setGroupId(jsonObject.getString("Ref_Group_ID"));
                                    }
                                    if (jsonObject.has("GroupName")) {
                                        item.setGroupName(jsonObject.getString("GroupName"));
                                    }
                                    groupList.add(item);
                                }
                                // loadGroup closes the progress dialog and fills the group
                                // spinner.
                                loadGroup();
                            } else {
                                pdialog.dismiss();
                                llBlock.setVisibility(View.GONE);
                                llGroup.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // On a parse failure the dialog closes, and the group spinner keeps
                            // its previous adapter.
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // A success status with no body is reported as no data.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed request dismisses the dialog and shows a failure toast.
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        })
                .setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerNameValuePairs_Send);

        FeedManager.getInstance().executeRequest(feedParams.build(), postMessage_Send);
    }

    private void loadGroup() {
        // Dismisses the dialog shown by the spinner listener, then rebuilds the labels and a new
        // adapter from groupList.
        pdialog.dismiss();
        GroupMem = new ArrayList<String>();
        for (int i = 0; i < groupList.size(); i++) {
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }
        adapterGroup = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        // As with blocks, setting the adapter selects the first group, so strBlockId takes that
        // group's id without user action.
        spnGroup.setAdapter(adapterGroup);

        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strGroupName = parent.getItemAtPosition(position).toString();

                // No break follows a match, so duplicate group names resolve to the last matching
                // group's id.
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName().equals(strGroupName)) {
                        // the selected group id is sent as UserBlockGroup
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

}
