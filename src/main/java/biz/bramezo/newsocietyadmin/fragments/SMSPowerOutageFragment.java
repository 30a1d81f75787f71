/*
 * Lets an admin compose and send a power-outage SMS to a chosen set of society members, either now
 * or at a scheduled later date and time. initUIFirstTime finds the views, fills the recipient
 * spinner with nine fixed types and builds the date and time pickers. Recipient types 7 and 8
 * fetch the society's blocks and type 9 fetches its subgroups; either choice is stored in
 * strBlockId. The send button checks the fields, builds strSmsMessage, asks for confirmation and
 * calls callSendEmail, which posts the request and on a successful reply calls secondService to
 * post the same payload and show the server's Message. Choices, schedule and message live in
 * string fields that are read at send time, and the shared pdialog field holds the progress dialog
 * opened before getBlocks, getGroups and callSendEmail, which their callbacks dismiss.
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

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Send SMS for Power Outage
 */
public class SMSPowerOutageFragment extends BaseFragment implements View.OnClickListener {
    private String strSubject, strTo, strCC, strMessage, email, strSId, strUserId, strSocName;
    private Spinner spnTo, spnBlock, spnGroup;
    private ArrayAdapter<String> adapterBlock, adapterGroup, adapterSendTo;
    private EditText etTitle, etfromTime, etDate, etDateLater, etTimeLater, etToTime;
    private Button btnSend;
    private TextView tvError, tvSocName;
    private Switch switchSMS;
    private CheckBox chkInclMangr;
    private LinearLayout llBlock, llGroup, llLater;
    /**
     * Fixed recipient types. Each id is sent as UserType, and ids above 6 also need a block or
     * subgroup picked from a list fetched from the server.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    /**
     * Filled by getBlocks. The Send To listener clears it before each fetch, because getBlocks
     * only appends.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    /**
     * Filled by getGroups and cleared by the Send To listener before each fetch, for the same
     * reason as blockList.
     */
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * Display names of memberList in the same order. This is the data behind spnTo.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();
    private Calendar newCalendar;
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    private TimePickerDialog timePickerDialog, timePickerDialog_To, timePickerDialog_One;
    private ProgressDialog pdialog;
    /**
     * strSendToId is the UserType id ("1" to "9"). strIncludeManager is set to "1" or "0" from the
     * checkbox on each send press.
     */
    private String strSendToId, strSendTo, strIncludeManager;
    /**
     * Sent as UserBlockGroup. It holds a BlockNo for types 7 and 8, a group id for type 9, and "0"
     * after any other recipient type is picked.
     */
    private String strBlockId = "0", strBlockName;
    /**
     * Within this class strSms is assigned only here, so SendSMS is always "1".
     */
    private String strGroupName, strGrpId = "0", strSms = "1";
    /**
     * The from and to picker values. They appear only in the send check, never in the request
     * body.
     */
    private String strDate = "", strHr = "0", strMin = "0", strToHr = "0", strToMin = "0", strSmsMessage;
    /**
     * Schedule sent as SendDate, SendTime and SendMin. SendDate is filled only when a scheduled
     * send passes its check; SendTime and SendMin take whatever the later time picker last set.
     */
    private String strLaterDate = "", strLaterHr = "0", strLaterMin = "0";
    private int mYear, mMonth, mDay, mHour, mMin;
    /**
     * "1" sends now and "2" schedules. It is decided again on each send press from sendLater.
     */
    private String SendType;
    /**
     * Mirrors the schedule switch and selects the scheduled branch in onClick.
     */
    private Boolean sendLater = false;

    View item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent. The view is kept in mView, which
        // initUIFirstTime reads, so mView must be set before that method runs.
        mView = inflater.inflate(R.layout.sms_power_outage, null);
        return mView;
    }

    @Override
    public void onResume() {
        // After the base resume, the host is cast to MainActivity to update the title. This
        // fragment therefore works only inside MainActivity; any other host throws
        // ClassCastException.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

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
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);

        // Society id and user id go into every request body. The society name is shown on screen
        // and, read back from tvSocName, becomes the signature line of the SMS.
        DeviceResourceManager localValue = new DeviceResourceManager(mContext);
        strSId = localValue.getDataFromSharedPref("SocietyID", true);
        strUserId = localValue.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = localValue.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);

        // TYPE_NULL stops the soft keyboard from opening, so these fields get their text from the
        // picker callbacks that onClick opens.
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

        // Each id is sent as UserType. The name is what the spinner shows, and the listener
        // matches it back to find the id.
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
        // The adapter wraps SendTo directly, so the spinner's positions line up with memberList.
        adapterSendTo = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);

        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                // The shown name is mapped back to its id by scanning memberList. The nine names
                // are distinct, so exactly one entry matches.
                strSendTo = parent.getItemAtPosition(position).toString();
                for (int j = 0; j < memberList.size(); j++) {
                    if (memberList.get(j).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(j).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Resets any earlier block or group choice. For example, picking type 7
                        // and a block and then "All Owners" sends UserType "4" with UserBlockGroup
                        // "0".
                        strBlockId = "0";
                        strGrpId = "0";
                        // Ids above 6 need a second choice. Cases 7 and 8 both show the block row
                        // and fetch blocks, and case 9 shows the group row and fetches groups. The
                        // progress dialog can't be cancelled, so the screen stays blocked until
                        // the fetch callback dismisses it.
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    // The list must be cleared before the fetch. Otherwise,
                                    // switching between types 7 and 8 would append the same blocks
                                    // twice.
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
                                    // Cleared for the same reason as blockList, since getGroups
                                    // appends.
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
                            // Types 1 to 6 need no block or group, so both extra rows are hidden.
                            strSendToId = memberList.get(j).getId();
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

        // The switch starts off, so a fresh screen sends now. The listener only toggles sendLater
        // and the later row; SendType is decided on the send press.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SendType = "1";
                    sendLater = true;
                    llLater.setVisibility(View.VISIBLE);
                } else {
                    SendType = "1";
                    sendLater = false;
                    llLater.setVisibility(View.GONE);
                }
            }
        });

        // mYear, mMonth, mDay, mHour and mMin are set from the current date and time, so every
        // picker opens at now.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);
        // Calendar months run from 0, hence the +1. Nothing is zero-padded: monthOfYear 2 and
        // dayOfMonth 5 give "3-5-" followed by the year. The text is read back from etDate when
        // the message is built.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);

            }
        }, mYear, mMonth, mDay);

        // A 24-hour dial. Hour 9 and minute 5 give "9:5", and strHr and strMin keep the same
        // numbers as strings.
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etfromTime.setText(hourOfDay + ":" + minute);
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);

        // Works like the from picker, for the end time shown after " to " in the message.
        timePickerDialog_To = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etToTime.setText(hourOfDay + ":" + minute);
                strToHr = String.valueOf(hourOfDay);
                strToMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);

        // Date picker for the scheduled send. Unlike the outage date picker, it gets no minimum
        // date in onClick. Its text becomes SendDate when a scheduled send passes its check.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);

        // This dial shows a 12-hour clock, but onTimeSet still gets hourOfDay from 0 to 23.
        // Picking 2 PM gives strLaterHr "14", strLaterMin "0" and the text "14:0".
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
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id. Date and time fields open their picker, and the send button
        // runs the check-and-confirm flow.
        switch (v.getId()) {
            case R.id.atv_date:
                datePickerDialog_One.show();
                break;
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
            case R.id.meeting_btnSend:

                // The two top branches are identical except that IncludeManager becomes "1" or
                // "0", so a change to one branch must be copied to the other.
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // strHr, strMin, strToHr and strToMin start as "0" and are only ever set from
                    // picker values, so in practice this check requires the date and the from and
                    // to text fields.
                    if (!TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(strHr) && !TextUtils.isEmpty(strMin) &&
                            !TextUtils.isEmpty(etfromTime.getText().toString().trim()) && !TextUtils.isEmpty(etToTime.getText().toString().trim()) &&
                            !TextUtils.isEmpty(strToHr) && !TextUtils.isEmpty(strToMin)) {
                        // Example: date "3-5-" plus year, from "9:5" and to "13:30" give "Power
                        // Outage on 3-5-… from 9:5 to 13:30", then a newline, " - " and the
                        // society name. This string is sent as both MsgSMSBody and Remark.
                        strSmsMessage = "Power Outage on " + etDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() +
                                " to " + etToTime.getText().toString().trim() + "\n - " + tvSocName.getText().toString().trim();
                        // SendType becomes "2" before the schedule check. If the check fails,
                        // nothing is sent, and the next press sets SendType again.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                // Nothing goes out until OK is pressed. The dialog has only a
                                // neutral OK button, so backing out of it sends nothing.
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Power Outage?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The progress dialog is created here, right before
                                                // callSendEmail, and that method's callback
                                                // dismisses it.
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
                                // When the later date or time is missing, the later time text and
                                // the schedule fields are reset so no partial schedule is kept.
                                // The later date text is left as it is.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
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
                            // The immediate path does not touch strLaterDate, strLaterHr or
                            // strLaterMin, so they go out with whatever values they hold.
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Power Outage?");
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
                        // Reached when the outage date or either time is blank. No request is
                        // made.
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
                    // Same flow as the branch above, with IncludeManager "0".
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(strHr) && !TextUtils.isEmpty(strMin) &&
                            !TextUtils.isEmpty(etfromTime.getText().toString().trim()) && !TextUtils.isEmpty(etToTime.getText().toString().trim()) &&
                            !TextUtils.isEmpty(strToHr) && !TextUtils.isEmpty(strToMin)) {
                        strSmsMessage = "Power Outage on " + etDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() +
                                " to " + etToTime.getText().toString().trim() + "\n - " + tvSocName.getText().toString().trim();
                        // As above, a scheduled send requires both later fields to be filled.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Power Outage?");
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
                                // Same reset as in the include-manager branch.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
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
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Power Outage?");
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
                // The minimum is set to ten seconds before now, so today stays selectable and
                // earlier days are disabled. It is reset on each click because the dialog is built
                // only once, in initUIFirstTime.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;
            case R.id.meeting_from_time:
                timePickerDialog.show();
                break;
            case R.id.meeting_to_time:
                timePickerDialog_To.show();
                break;
        }
    }

    /**
     * Sends the SMS request to BrodcastSendEmail. On success, the first Column1 value in the reply is
     * handed to secondService, which makes the second call; failures show "Something went wrong."
     * in tvError.
     */
    private void callSendEmail() {
        // Every endpoint here is Society360AdminDataStore.URL followed by a method name.
        String address = Society360AdminDataStore.URL + "BrodcastSendEmail";
        // JSON headers for both the request and the expected reply, passed to the builder below.
        List headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // Recipient, block or group, message and schedule are read from the fields at call
            // time. EmailSMSType "3" and FromType "1" are constants, and ReplyTo, CC, Subject and
            // SMSTemplateId go out empty.
            JSONStringer jsonStringer = new JSONStringer().object()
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

            // If building the body throws, entity stays null, and the request below is still
            // executed with that null entity.
            entity = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback checks the status and the body, then either chains to secondService or
        // shows the error. The request is tagged with this fragment's hashCode.
        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(address, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // The reply is read as escaped text: every backslash is removed, then
                            // two characters are cut from each end before the rest is parsed as a
                            // JSON array. A 20-character result keeps substring(2, 18).
                            String str = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // A reply of two characters or fewer skips parsing and goes straight
                            // to secondService with an empty code.
                            if (str.length() > 2 && str != null) {
                                Log.v("response", str);
                                String strval = str.substring(2, str.length() - 2);
                                JSONArray jsonArray = new JSONArray(strval);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject detailsObj = jsonArray.getJSONObject(i);
                                    // secondService runs once, for the first array element that
                                    // has Column1, and the progress dialog is dismissed before the
                                    // call.
                                    if (detailsObj.has("Column1")) {
                                        String responsecode = detailsObj.getString("Column1");
                                        pdialog.dismiss();
                                        secondService(responsecode);
                                        return;
                                    }
                                }
                                // When no element has Column1, secondService still runs. The
                                // second call therefore follows any reply that parses.
                                pdialog.dismiss();
                                secondService("");
                            } else {
                                pdialog.dismiss();
                                secondService("");
                            }
                        } catch (JSONException e) {
                            // A parse error stops the chain: no second call, only the error text.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                        }
                    } else {
                        // A null body or a failed status also stops the chain before
                        // secondService.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerList);
        // The body travels as a separate argument to executeRequest, not through the builder.
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    private void secondService(final String responsecode) {
        // Posts the same body as callSendEmail to a second endpoint. Both JSONStringer blocks must
        // be kept in step.
        String address = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        List headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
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

            // As in callSendEmail, a failed build leaves entity null and the request is still
            // executed.
            entity = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(address, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                // callSendEmail dismisses pdialog before calling this method, so the success path
                // has no dialog to close.
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String str = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", str);
                            // substring(2, length - 2) needs at least 4 characters; a response of
                            // 4 characters or fewer leaves an empty string, which JSONArray rejects
                            // with a JSONException.
                            String strval = str.length() >= 4 ? str.substring(2, str.length() - 2) : "";
                            JSONArray jsonArray = new JSONArray(strval);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject detailsObj = jsonArray.getJSONObject(i);
                                // Each array element carrying Message opens its own Status dialog,
                                // so a reply with two such elements shows two dialogs.
                                if (detailsObj.has("Message")) {
                                    String responsecode = detailsObj.getString("Message");
                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(responsecode);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK clears the outage date, both times and
                                                    // strSmsMessage, so the next SMS needs them picked
                                                    // again. Recipient, checkbox and schedule fields are
                                                    // kept.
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
                            // A parse failure here is only logged: no dialog, and tvError is not
                            // changed.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // A null body or a failed status sets the same error text that
                        // callSendEmail uses.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    private void getBlocks() {
        // The body carries only SocietyId. The reply is read with the same backslash-strip and
        // two-character trim.
        String address = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();

            entity = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(address, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String str = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Replies shorter than 4 characters parse as an empty string; see the
                            // substring rule in secondService.
                            String strval = str.length() >= 4 ? str.substring(2, str.length() - 2) : "";
                            JSONArray jsonArray = new JSONArray(strval);
                            // Each element becomes one BlockModel. A missing BlockNo or BlockName
                            // key leaves that model field unset.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BlockModel blockModel = new BlockModel();
                                JSONObject detailsObj = jsonArray.getJSONObject(i);
                                if (detailsObj.has("BlockNo")) {
                                    blockModel.setBlockNo(detailsObj.getString("BlockNo"));
                                }
                                if (detailsObj.has("BlockName")) {
                                    blockModel.setBlockName(detailsObj.getString("BlockName"));
                                }
                                // Appended to the list that the Send To listener cleared before
                                // this fetch.
                                blockList.add(blockModel);
                            }
                            // An empty array still reaches loadBlock, which leaves the block
                            // spinner empty and strBlockId at "0".
                            loadBlock();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            // On a parse error the block row stays visible and the spinner is not
                            // rebuilt.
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
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    private void loadBlock() {
        pdialog.dismiss();
        // A new list and a new adapter are built on each load instead of updating the old ones.
        BlockMem = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);

        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();
                // The loop does not stop at the first match, so if two blocks share a name the
                // last one's BlockNo wins.
                for (int j = 0; j < blockList.size(); j++) {
                    if (blockList.get(j).getBlockName().equals(strBlockName)) {
                        strBlockId = blockList.get(j).getBlockNo();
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
        // The body carries the user id as SocietyUserID along with SocietyId.
        String address = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        List headerList = new ArrayList<>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();

            entity = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(address, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String str = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // A reply of two characters or fewer hides both rows. strSendToId
                            // stays "9" and strBlockId stays "0".
                            if (str.length() > 2 && str != null) {
                                Log.v("response", str);
                                String strval = str.substring(2, str.length() - 2);
                                JSONArray jsonArray = new JSONArray(strval);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GroupModel groupModel = new GroupModel();
                                    JSONObject detailsObj = jsonArray.getJSONObject(i);
                                    if (detailsObj.has("Ref_Group_ID")) {
                                        groupModel.setGroupId(detailsObj.getString("Ref_Group_ID"));
                                    }
                                    if (detailsObj.has("GroupName")) {
                                        groupModel.setGroupName(detailsObj.getString("GroupName"));
                                    }
                                    // Appended to groupList, which the Send To listener cleared
                                    // before this fetch.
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
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    private void loadGroup() {
        pdialog.dismiss();
        // Rebuilds the names and adapter from groupList, as loadBlock does for blocks.
        GroupMem = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }
        adapterGroup = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        spnGroup.setAdapter(adapterGroup);

        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strGroupName = parent.getItemAtPosition(position).toString();
                // As with blocks, the last entry with a matching name wins.
                for (int j = 0; j < groupList.size(); j++) {
                    if (groupList.get(j).getGroupName().equals(strGroupName)) {
                        // The group id goes into strBlockId, so the request's UserBlockGroup
                        // carries the subgroup id for type 9.
                        strBlockId = groupList.get(j).getGroupId();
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
     * BaseFragment hook with no action bar changes on this screen.
     */
    @Override
    protected void setActionBar() {

    }

    /**
     * BaseFragment hook. No action bar items are handled here.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }
}
