/*
 * Lets an administrator write a water-outage SMS for the society saved in shared preferences and
 * post it to the server in two steps. initUIFirstTime wires up the form: a recipient spinner whose
 * choice can start a block or subgroup fetch, an outage date and two times chosen from dialogs, a
 * manager checkbox, and a switch for scheduling the send. The send button checks the form, builds
 * the message text and asks for confirmation. It then calls callSendEmail, whose reply supplies a
 * value before secondService posts the same JSON body to a second endpoint and shows each returned
 * status. The string fields carry the choices between these listeners and callbacks. pdialog is
 * the shared progress dialog: it is shown before a request and dismissed in a callback.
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

/**
 * Sends an SMS notice about a water disruption
 */
public class SMSWaterDisruptionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Recipient type, block and subgroup spinners. The last two sit inside llBlock and llGroup,
     * which are made visible only for recipient ids 7 to 9.
     */
    private Spinner spnTo, spnBlock, spnGroup;
    /**
     * strSendToId holds the id of the chosen recipient type, "1" to "9" from memberList, and is
     * sent as UserType in both send requests.
     */
    private String strSendTo, strBlockName, strGroupName, strSendToId;
    /**
     * All five date and time boxes get InputType.TYPE_NULL in initUIFirstTime, so their text comes
     * from the picker dialogs that onClick opens.
     */
    private EditText etfromTime, etToTime, etDate, etTitle, etDateLater, etTimeLater;
    private Button btnSend;
    /**
     * tvError shows "Something went wrong." when a send request fails. tvSocName shows the society
     * name, which is also appended to every message built in onClick.
     */
    private TextView tvError, tvSocName;
    private CheckBox chkInclMangr;
    private String email, strSubject, strMessage, strTo, strCC, strSId, strUserId, strSocName;
    View item;
    private LinearLayout llBlock, llGroup, llLater;
    private ArrayAdapter<String> adapterGroup;
    private ArrayAdapter<String> adapterBlock;
    private ArrayAdapter<String> adapterSendTo;
    /**
     * Given a new instance before each request. Network callbacks, loadBlock and loadGroup dismiss
     * whichever instance the field holds at that moment.
     */
    private ProgressDialog pdialog;
    private Switch switchSMS;
    private Calendar newCalendar;
    /**
     * timePickerDialog fills the from time, timePickerDialog_To fills the to time, and
     * timePickerDialog_One fills the scheduled send time.
     */
    private TimePickerDialog timePickerDialog, timePickerDialog_One, timePickerDialog_To;
    /**
     * datePickerDialog fills the outage date and datePickerDialog_One fills the scheduled send
     * date.
     */
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    /**
     * The current date and time, read once in initUIFirstTime and used as the starting values of
     * every picker dialog built there.
     */
    private int mDay, mMonth, mYear, mHour, mMin;
    /**
     * memberList holds the nine fixed recipient types. blockList and groupList are cleared and
     * refilled from the server when type 7 or 8, or type 9, is chosen.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
    /**
     * SendTo, BlockMem and GroupMem hold the display names behind the three spinner adapters, in
     * the same order as memberList, blockList and groupList.
     */
    private ArrayList<String> SendTo = new ArrayList<String>();
    private ArrayList<String> GroupMem = new ArrayList<String>();
    private ArrayList<String> BlockMem = new ArrayList<String>();
    /**
     * The later-send parts start at "0" and strLaterDate starts empty. These values go out as
     * SendTime, SendMin and SendDate until a picker or a failed later-send check changes them.
     */
    private String strSmsMessage, strDate = "", strHr = "0", strMin = "0", strToHr = "0", strToMin = "0", strLaterDate = "";
    /**
     * SendType is "1" for an immediate send and "2" for a scheduled one. strBlockId is sent as
     * UserBlockGroup and holds a block number, a subgroup id, or "0" when the type needs neither.
     * strSms stays "1" and is sent as SendSMS.
     */
    private String strLaterHr = "0", strLaterMin = "0", strSms = "1", strGrpId = "0", strBlockId = "0", SendType = "1";
    /**
     * Set to "1" when the manager checkbox is ticked at send time and "0" otherwise. It is sent as
     * IncludeManager.
     */
    private String strIncludeManager;
    /**
     * Mirrors the send-later switch. onClick reads it to choose SendType and to decide whether a
     * later date and time are required.
     */
    private Boolean sendLater = false;

    /**
     * Inflates sms_water_disrupt with no parent view, so the root's XML layout parameters are not
     * applied. The result is kept in mView, which initUIFirstTime searches for every widget.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.sms_water_disrupt, null);
        return mView;
    }

    /**
     * The hosting context must be a MainActivity, because the cast throws otherwise. The activity
     * is given this fragment so it can update its title.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Finds the widgets, reads the society and user ids from shared preferences, fills the
     * recipient spinner and builds the five picker dialogs. onClick and the spinner and switch
     * listeners all rely on the fields set here.
     */
    @Override
    protected void initUIFirstTime() {
        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etTitle = (EditText) mView.findViewById(R.id.meeting_title);
        etfromTime = (EditText) mView.findViewById(R.id.meeting_from_time);
        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);
        etDate = (EditText) mView.findViewById(R.id.meeting_date);
        etToTime = (EditText) mView.findViewById(R.id.meeting_to_time);
        etDateLater = (EditText) mView.findViewById(R.id.atv_date);
        etTimeLater = (EditText) mView.findViewById(R.id.atv_time);
        btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);
        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);

        // The current moment is read only here, so every picker built below opens first at the
        // time this method ran.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        // The society id goes into every request body. The user id is sent as CreateBy and
        // SocietyUserID. The society name is shown in tvSocName and ends each message text.
        DeviceResourceManager drm = new DeviceResourceManager(mContext);
        strSId = drm.getDataFromSharedPref("SocietyID", true);
        strUserId = drm.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = drm.getDataFromSharedPref("SocietyName", true);

        tvSocName.setText(strSocName);

        // With TYPE_NULL the soft keyboard does not edit these boxes, so a tap reaches the click
        // listener, which opens the matching picker.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);
        etDate.setInputType(InputType.TYPE_NULL);
        etfromTime.setInputType(InputType.TYPE_NULL);
        etToTime.setInputType(InputType.TYPE_NULL);
        etDate.setOnClickListener(this);
        etfromTime.setOnClickListener(this);
        etToTime.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);

        // The ids "1" to "9" are what the server receives as UserType. Ids 7 and 8 also need a
        // block and id 9 needs a subgroup, which the spinner listener below handles.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Names are copied in list order, so each spinner position matches the memberList index,
        // although the listener looks entries up by name.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }

        /* Set adapter in spinner */
        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        // The adapter was just created, so this refresh call comes before any spinner is attached
        // to it.
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);

        /* SET ITEM CLICK LISTENER ON SPINNER TYPE */
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelf, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strSendTo = parent.getItemAtPosition(position).toString();
                // Entries are matched by display name. The nine names are all different, so
                // exactly one entry matches.
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        strBlockId = "0";
                        strGrpId = "0";

                        // Types above 6 need a second choice. Types 7 and 8 show the block row and
                        // fetch blocks; type 9 shows the subgroup row and fetches groups. The list
                        // is cleared first, so picking the same type again does not append
                        // duplicates.
                        if (Integer.parseInt(strSendToId) > 6) {

                            switch (Integer.parseInt(strSendToId)) {

                                // Types 7 and 8 take the same path and differ only in the UserType
                                // value sent later.
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    blockList.clear();
                                    // The dialog cannot be cancelled with back or by tapping
                                    // outside, so the form stays blocked until getBlocks's
                                    // callback or loadBlock dismisses it.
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
                                    groupList.clear();
                                    // Same blocking progress dialog as for blocks; getGroups's
                                    // callback or loadGroup closes it.
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    getGroups();
                                    break;

                                // Not reached with memberList as built above, whose only ids above
                                // 6 are 7, 8 and 9.
                                default:
                                    break;
                            }

                        } else {
                            // Types 1 to 6 need no block or subgroup. Both rows are hidden and
                            // strBlockId keeps the "0" set above.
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

        /* ITEM CLICK LISTENER OF SEND LATER */

        switchSMS.setChecked(false);
        // The switch starts off and the later-send row is shown only while it is on. onClick sets
        // SendType again from sendLater before any request, so the values the listener below
        // writes are replaced when Send is pressed.
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // sendLater is the flag onClick reads. The row of later date and time boxes is
                // shown or hidden with the switch.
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

        /* Date picker dialog to select date */
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {

                // DatePicker counts months from 0, hence the +1. For example, monthOfYear 2 and
                // day 9 are shown as 3-9 followed by the year, with no zero padding.
                etDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-"
                        + year1);
            }
        }, mYear, mMonth, mDay);
        // The from time is kept as text and as separate hour and minute strings. Values are not
        // padded, so hour 9 and minute 5 show as 9:5. The true argument selects a 24-hour clock.
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etfromTime.setText(hourOfDay + ":" + minute);
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);

        // Works like the from-time picker, but for the end of the outage. Its hour and minute go
        // into strToHr and strToMin.
        timePickerDialog_To = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etToTime.setText(hourOfDay + ":" + minute);
                strToHr = String.valueOf(hourOfDay);
                strToMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);

        // Writes the scheduled send date in the same month-day-year form. Unlike datePickerDialog,
        // onClick sets no minimum date on it.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year1, int monthOfYear, int dayOfMonth) {

                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-"
                        + year1);
            }
        }, mYear, mMonth, mDay);
        // This picker shows a 12-hour clock (false), but onTimeSet still receives hourOfDay from 0
        // to 23. A 3 PM pick therefore stores "15" in strLaterHr.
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
     * Sends taps on the date and time boxes to their pickers. For the send button, it checks the
     * form, builds the message and asks for confirmation before starting callSendEmail.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.meeting_date:
                // Past days cannot be chosen. The minimum is set ten seconds before now, so today
                // itself stays selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;
            case R.id.meeting_from_time:
                timePickerDialog.show();
                break;
            case R.id.meeting_to_time:
                timePickerDialog_To.show();
                break;
            case R.id.atv_date:
                datePickerDialog_One.show();
                break;
            // meeting_time shares the scheduled-time picker with atv_time.
            case R.id.meeting_time:
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
            case R.id.meeting_btnSend:

                // The two branches below differ only in strIncludeManager and in that this one
                // also copies the date into strDate. Checking and sending work the same way in
                // both.
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";

                    // The date and both time boxes are required. strMin and strToMin start at "0"
                    // and are only ever set to numbers, so those two checks always pass.
                    if (!TextUtils.isEmpty(etDate.getText().toString().trim())
                            && !TextUtils.isEmpty(etfromTime.getText().toString().trim())
                            && !TextUtils.isEmpty(strMin)
                            && !TextUtils.isEmpty(etToTime.getText().toString().trim())
                            && !TextUtils.isEmpty(strToMin)) {

                        // Produces, for example, "Water Outage on 3-9-" plus the year, then " from
                        // 9:5 to 17:30", a newline, " - " and the society name taken from
                        // tvSocName.
                        strSmsMessage = "Water Outage on " + etDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() + " to " +
                                etToTime.getText().toString().trim() + "\n - " + tvSocName.getText().toString().trim();
                        strDate = etDate.getText().toString().trim();

                        // A scheduled send needs text in both later boxes. The date is copied from
                        // its box here, while the hour and minute come from strLaterHr and
                        // strLaterMin as set by timePickerDialog_One.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) &&
                                    !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();

                                // Sending starts only from the OK button. If the dialog is closed
                                // any other way, nothing is sent and the form keeps its values.
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Water Disruption?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The progress dialog is created only after confirmation.
                                        // callSendEmail's callback dismisses it before the second
                                        // step.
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
                                // Clears the later time box and resets the stored later parts, so
                                // the next attempt needs a new pick. The later date box keeps its
                                // text.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // For an immediate send, the later fields still go into the body with
                            // whatever they hold: "0" and empty unless an earlier pick changed
                            // them.
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Water Disruption?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
                        // Reached when the outage date, the from time or the to time box is empty.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // Same flow as the checked branch, except that strDate is left unchanged.
                    strIncludeManager = "0";

                    if (!TextUtils.isEmpty(etDate.getText().toString().trim())
                            && !TextUtils.isEmpty(etfromTime.getText().toString().trim())
                            && !TextUtils.isEmpty(strMin)
                            && !TextUtils.isEmpty(etToTime.getText().toString().trim())
                            && !TextUtils.isEmpty(strToMin)) {

                        // Same message format as in the checked branch.
                        strSmsMessage = "Water Outage on " + etDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() + " to " +
                                etToTime.getText().toString().trim() + "\n - " + tvSocName.getText().toString().trim();

                        // The same later-send rules apply as in the checked branch: both later
                        // boxes must be filled.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) &&
                                    !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Water Disruption?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
                                // As in the checked branch, the later time and its parts are reset
                                // so the next attempt needs a new pick.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // Immediate send: the confirm dialog below starts callSendEmail on OK.
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Water Disruption?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
                        // Reached when any of the three required boxes is empty.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }

                }
                break;
        }
    }

    /* First step of sending the SMS */
    private void callSendEmail() {

        // Posts the form as one JSON object to BrodcastSendEmail. On success, the first Column1
        // value in the reply, or an empty string, is passed to secondService. When the reply
        // fails, has no body or cannot be parsed, pdialog is dismissed and tvError shows the error
        // text.
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail";

        // Both headers declare JSON, which matches the body built below.
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {

            // The body has fixed values: EmailSMSType "3", FromType "1", and empty ReplyTo, CC,
            // Subject and SMSTemplateId. The message text is sent twice, as MsgSMSBody and as
            // Remark. secondService builds the same object from the same fields.
            JSONStringer personJsonObj = new JSONStringer()
                    .object()
                    .key("UserType")
                    .value(strSendToId)
                    .key("IncludeManager")
                    .value(strIncludeManager)
                    .key("UserBlockGroup")
                    .value(strBlockId)
                    .key("EmailSMSType")
                    .value("3")
                    .key("ReplyTo")
                    .value("")
                    .key("CC")
                    .value("")
                    .key("Subject")
                    .value("")
                    .key("SMSTemplateId")
                    .value("")
                    .key("MsgSMSBody")
                    .value(strSmsMessage)
                    .key("SendType")
                    .value(SendType)
                    .key("SendDate")
                    .value(strLaterDate)
                    .key("SendTime")
                    .value(strLaterHr)
                    .key("SendMin")
                    .value(strLaterMin)
                    .key("SendSMS")
                    .value(strSms)
                    .key("Remark")
                    .value(strSmsMessage)
                    .key("CreateBy")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .key("FromType")
                    .value("1")
                    .endObject();

            // If building the JSON or the entity throws, the catch below only prints the stack
            // trace, and entity keeps its null value for the request.
            entity = new StringEntity(personJsonObj.toString());
            Log.e("Send EMail", personJsonObj.toString());

        } catch (final Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        /**
         * SETTING HTTP FEED PARAMS
         */
        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(
                url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        // The callback receives the library's Response and casts it to
                        // FeedResponse to read the status code, the success flag and the body.
                        FeedResponse feedResponse = ((FeedResponse) response);

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        Log.v("response", String.valueOf(feedResponse.getResonseString()));

                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null) {

                                try {
                                    // The regex \\\\ matches one literal backslash, so every
                                    // backslash is removed. An escaped reply such as
                                    // [{\"Column1\":\"5\"}] becomes [{"Column1":"5"}] before
                                    // parsing.
                                    String strgetResponse = feedResponse.getResonseString().replaceAll("\\\\", "");

                                    // A cleaned body longer than two characters is unwrapped by
                                    // dropping two characters from each end. A 20-character body
                                    // keeps indexes 2 to 17, which is 16 characters, and these
                                    // must parse as a JSON array of objects.
                                    if (strgetResponse.length() > 2 && strgetResponse != null) {
                                        Log.v("response", strgetResponse);
                                        strgetResponse = strgetResponse.substring(2, strgetResponse.length() - 2);
                                        JSONArray jsonMainArr = new JSONArray(strgetResponse);
                                        boolean hasColumn1 = false;
                                        for (int j = 0; j < jsonMainArr.length(); j++) {
                                            JSONObject childJSONObject = jsonMainArr.getJSONObject(j);

                                            if (childJSONObject.has("Column1")) {
                                                hasColumn1 = true;
                                                String strColumn1 = childJSONObject.getString("Column1");
                                                // The progress dialog is closed before the second
                                                // request starts, so the second step runs with no
                                                // progress shown. The first array element that
                                                // carries Column1 starts the one second request.
                                                pdialog.dismiss();
                                                secondService(strColumn1);
                                                break;
                                            }
                                        }
                                        // No element had Column1, so the second step still runs,
                                        // with an empty string.
                                        if (!hasColumn1) {
                                            pdialog.dismiss();
                                            secondService("");
                                        }
                                    } else {
                                        // A cleaned body of at most two characters also goes on to
                                        // the second step with an empty string.
                                        pdialog.dismiss();
                                        secondService("");
                                    }
                                } catch (JSONException ex) {
                                    Log.e("Error", ex.getMessage());
                                    ex.printStackTrace();
                                    pdialog.dismiss();
                                    tvError.setText("Something went wrong.");
                                }
                            } else {
                                // A successful reply with no body also stops the flow, without the
                                // second step.
                                pdialog.dismiss();
                                tvError.setText("Something went wrong.");
                            }
                        } else {
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                        }
                    }
                }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);

        // The request goes to the shared FeedManager instance with the JSON entity. The callback
        // above handles the reply.
        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(mFeedParamBuilder.build(), entity);

    }

    /**
     * Second step of sending the SMS; shows the returned status
     */
    private void secondService(String strGrpId) {

        // Posts the body again, rebuilt from the current fields, to BrodcastSendEmail1. It opens a
        // Status dialog for every element of the reply that has a Message. pdialog was already
        // dismissed by callSendEmail before this method was called.
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail1";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            // Built field for field like callSendEmail's body, so the two match unless a field
            // changed between the requests.
            JSONStringer personJsonObj = new JSONStringer()
                    .object()
                    .key("UserType")
                    .value(strSendToId)
                    .key("IncludeManager")
                    .value(strIncludeManager)
                    .key("UserBlockGroup")
                    .value(strBlockId)
                    .key("EmailSMSType")
                    .value("3")
                    .key("ReplyTo")
                    .value("")
                    .key("CC")
                    .value("")
                    .key("Subject")
                    .value("")
                    .key("SMSTemplateId")
                    .value("")
                    .key("MsgSMSBody")
                    .value(strSmsMessage)
                    .key("SendType")
                    .value(SendType)
                    .key("SendDate")
                    .value(strLaterDate)
                    .key("SendTime")
                    .value(strLaterHr)
                    .key("SendMin")
                    .value(strLaterMin)
                    .key("SendSMS")
                    .value(strSms)
                    .key("Remark")
                    .value(strSmsMessage)
                    .key("CreateBy")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .key("FromType")
                    .value("1")
                    .endObject();

            entity = new StringEntity(personJsonObj.toString());
            Log.e("Send EMail", personJsonObj.toString());

        } catch (final Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        /**
         * SETTING HTTP FEED PARAMS
         */
        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(
                url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = ((FeedResponse) response);

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        Log.v("response", String.valueOf(feedResponse.getResonseString()));

                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null) {
                                String strgetResponse;
                                try {
                                    // Backslashes are removed in the same way as in callSendEmail.
                                    strgetResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    Log.v("response", strgetResponse);
                                    // This uses the same two-characters-from-each-end unwrapping
                                    // as callSendEmail. A cleaned body shorter than four characters
                                    // is reported as an error.
                                    if (strgetResponse.length() < 4) {
                                        throw new JSONException("Response too short");
                                    }
                                    strgetResponse = strgetResponse.substring(2, strgetResponse.length() - 2);
                                    JSONArray jsonMainArr = new JSONArray(strgetResponse);
                                    // Each element that carries Message opens its own dialog, so a
                                    // reply array with two such elements shows two stacked Status
                                    // dialogs.
                                    for (int j = 0; j < jsonMainArr.length(); j++) {
                                        JSONObject childJSONObject = jsonMainArr.getJSONObject(j);

                                        if (childJSONObject.has("Message")) {
                                            String strStatus = childJSONObject.getString("Message");

                                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                            alertDialog.setTitle("Status");
                                            alertDialog.setMessage(strStatus);
                                            // OK clears the outage date, both times and the
                                            // message text, ready for a new notice. The recipient,
                                            // the later-send fields and the manager checkbox keep
                                            // their values.
                                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    etDate.setText("");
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
                }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);

        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(mFeedParamBuilder.build(), entity);
    }


    /* To get BLOCKS  */
    private void getBlocks() {

        // Fetches the society's blocks from BrodcastBindBlocks with only SocietyId in the body,
        // appends them to blockList and calls loadBlock. The recipient listener has already
        // cleared blockList and shown pdialog.
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {

            JSONStringer personJsonObj = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();

            entity = new StringEntity(personJsonObj.toString());
        } catch (final Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        /**
         * SETTING HTTP FEED PARAMS
         */
        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(
                url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = ((FeedResponse) response);

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null) {

                                try {
                                    String strgetResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    // A cleaned body shorter than four characters means no blocks;
                                    // longer bodies must keep the two-characters-each-end framing.
                                    strgetResponse = strgetResponse.length() < 4 ? "[]" : strgetResponse.substring(2, strgetResponse.length() - 2);
                                    // A four-character body leaves an empty string after
                                    // unwrapping. JSONArray rejects it, so it takes the error path
                                    // below. An empty array still reaches loadBlock and gives an
                                    // empty block spinner.
                                    JSONArray jsonMainArr = new JSONArray(strgetResponse);
                                    for (int j = 0; j < jsonMainArr.length(); j++) {
                                        // If a key is missing from an element, its setter is not
                                        // called, but the model is still added to blockList.
                                        BlockModel model = new BlockModel();
                                        JSONObject childJSONObject = jsonMainArr.getJSONObject(j);

                                        if (childJSONObject.has("BlockNo")) {
                                            model.setBlockNo(childJSONObject.getString("BlockNo"));
                                        }

                                        if (childJSONObject.has("BlockName")) {
                                            model.setBlockName(childJSONObject.getString("BlockName"));
                                        }
                                        blockList.add(model);
                                    }
                                    loadBlock();
                                } catch (JSONException e) {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
                                    pdialog.dismiss();
                                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // With no body, the block row stays visible with whatever adapter
                                // it had before.
                                pdialog.dismiss();
                                Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    }
                }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);

        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(mFeedParamBuilder.build(), entity);
    }


    /**
     * To Load BLockS
     */
    private void loadBlock() {
        // Closes the progress dialog opened by the recipient listener, then rebuilds the block
        // spinner from blockList and attaches a listener that keeps strBlockId in step with the
        // chosen name.
        pdialog.dismiss();

        // A new list each time, so names from an earlier fetch do not stay in the spinner.
        BlockMem = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }

        /* Set adapter in spinner */
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);

        /* SET ITEM CLICK LISTENER ON SPINNER TYPE */
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();

                // The loop matches by name and does not stop at the first match. If two blocks
                // share a name, the later one's number ends up in strBlockId.
                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName().equals(strBlockName)) {
                        // strBlockId becomes the chosen block's BlockNo, which both send requests
                        // carry as UserBlockGroup.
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


    /*
      *  GET GROUP SERVICE
      * Fills groupList with the society's subgroups
      */
    private void getGroups() {
        // Fetches subgroups from BrodcastAllMemSubGroup using the user and society ids, appends
        // them to groupList and calls loadGroup. The recipient listener has already cleared
        // groupList and shown pdialog.
        String url = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {

            JSONStringer personJsonObj = new JSONStringer()
                    .object()
                    .key("SocietyUserID")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();

            entity = new StringEntity(personJsonObj.toString());

        } catch (final Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        /**
         * SETTING HTTP FEED PARAMS
         */
        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(
                url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = ((FeedResponse) response);

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null) {

                                try {
                                    String strgetResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    // Unlike getBlocks, a cleaned body of two characters or fewer
                                    // hides both rows instead of showing an empty spinner, while
                                    // the chosen type stays 9.
                                    if (strgetResponse.length() > 2 && strgetResponse != null) {
                                        Log.v("response", strgetResponse);
                                        // Unwrapped the same way as in the other requests, by
                                        // dropping two characters from each end.
                                        strgetResponse = strgetResponse.substring(2, strgetResponse.length() - 2);
                                        JSONArray jsonMainArr = new JSONArray(strgetResponse);
                                        for (int j = 0; j < jsonMainArr.length(); j++) {
                                            GroupModel model = new GroupModel();
                                            JSONObject childJSONObject = jsonMainArr.getJSONObject(j);

                                            if (childJSONObject.has("Ref_Group_ID")) {
                                                model.setGroupId(childJSONObject.getString("Ref_Group_ID"));
                                            }
                                            if (childJSONObject.has("GroupName")) {
                                                model.setGroupName(childJSONObject.getString("GroupName"));
                                            }
                                            // A group missing either key is still added, with that
                                            // setter left uncalled.
                                            groupList.add(model);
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
                                    // After a parse failure, loadGroup is not called, so the
                                    // subgroup spinner keeps its previous adapter.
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
                }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);

        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(mFeedParamBuilder.build(), entity);

    }

    /**
     * To Load Groups
     */
    private void loadGroup() {
        // Works like loadBlock but for subgroups: it closes the progress dialog, rebuilds the
        // subgroup spinner from groupList and attaches a selection listener.
        pdialog.dismiss();

        // A new list each time, so subgroup names from an earlier fetch are dropped.
        GroupMem = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }
        /* Set adapter in spinner */
        adapterGroup = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        spnGroup.setAdapter(adapterGroup);

        /* SET ITEM CLICK LISTENER ON SPINNER TYPE */
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strGroupName = parent.getItemAtPosition(position).toString();

                // The subgroup id is written into strBlockId, the same field that blocks use, so
                // UserBlockGroup carries the subgroup id when type 9 is chosen. As with blocks,
                // the last name match wins.
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName().equals(strGroupName)) {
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
     * Left empty, so taps on action bar items trigger nothing in this fragment.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    /**
     * Left empty, so this fragment adds or changes no menu items.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

    }

    /**
     * Left empty. The title is set instead through MainActivity in onResume.
     */
    @Override
    protected void setActionBar() {

    }
}
