/*
 * Collects the details of a service outage (reason, date, start and end time) and broadcasts them
 * as an SMS to a chosen group of society members. initUIFirstTime reads the society and user ids
 * from shared preferences, binds the form and fills a fixed list of nine recipient types; choosing
 * type 7, 8 or 9 fetches blocks or subgroups from the server into a second spinner. The Send
 * button validates the form, builds the message text and asks for confirmation; OK posts it
 * through callSendEmail, whose successful reply triggers secondService with the same payload.
 * Every step shares state through the string fields below, and every request shows and dismisses
 * the one shared pdialog.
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
 * mView and mContext are not declared here, so they are inherited from BaseFragment. mView must
 * hold the inflated layout before initUIFirstTime runs, because every view lookup goes through it.
 */
public class SMSServiceDownFragment extends BaseFragment implements View.OnClickListener {
    View item;
    private Spinner spnTo, spnBlock, spnGroup;
    private EditText etDate, etfromTime, etToTime, etDateLater, etTimeLater, etTitle;
    private LinearLayout llLater, llBlock, llGroup;
    private Button btnSend;
    private TextView tvError, tvSocName;
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    private TimePickerDialog timePickerDialog, timePickerDialog_To, timePickerDialog_One;
    /**
     * A snapshot of the current date and time, taken once in initUIFirstTime and used only as the
     * starting values of the four picker dialogs.
     */
    private int mYear, mMonth, mDay, mHour, mMin;
    /**
     * The hour and minute strings start as "0" and are only ever set from picker ints, so they are
     * never empty. strLaterDate stays "" until a send-later request passes validation. strSms is
     * always "1" and is sent as SendSMS. strSmsMessage is rebuilt on each valid Send tap and is
     * read later by both request methods.
     */
    private String strSId, strUserId, strDate = "", strHr = "0", strMin = "0", strToHr = "0", strToMin = "0", strLaterDate = "", strLaterHr = "0", strLaterMin = "0", strMessage, strTo, strCC, strSmsMessage, strSocName, email, strSubject, strSms = "1";
    private CheckBox chkInclMangr;
    /**
     * strBlockId is sent as UserBlockGroup. It holds "0" for recipient types 1 to 6, a block
     * number for types 7 and 8, or a subgroup id for type 9. SendType is "1" for an immediate send
     * and "2" for a scheduled one.
     */
    private String strIncludeManager, strSendTo, strGroupName, strBlockName, strBlockId = "0", strSendToId, strGrpId = "0", SendType = "1";
    private ArrayAdapter<String> adapterSendTo, adapterGroup, adapterBlock;

    /**
     * The fixed recipient types, with ids "1" to "9". The spinner listener maps a chosen name back
     * to its id, so the names must stay unique.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * Display names in the same order as memberList; this is the backing list of the recipient
     * spinner's adapter.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();

    private Switch switchSMS;
    /**
     * Mirrors the schedule switch. onClick reads it to decide whether the send-later date and time
     * are required.
     */
    private Boolean sendLater = false;
    private Calendar newCalendar;
    /**
     * One field shared by every request. Each request assigns a new dialog here, and its callback
     * dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pdialog;

    /**
     * Inflating with a null parent means the root's layout params are not resolved against
     * container. The view is stored in mView for initUIFirstTime to search.
     */
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.sms_servc_dwn, null);
        return mView;
    }

    /**
     * Casts the hosting context to MainActivity to update the title. Hosting this fragment in any
     * other activity would throw ClassCastException here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Runs after onCreateView, since every findViewById call here goes through mView. It wires
     * listeners, fills the recipient list and builds the picker dialogs once, so later opens reuse
     * the same dialog objects.
     */
    @Override
    protected void initUIFirstTime() {

        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etTitle = (EditText) mView.findViewById(R.id.reason);
        // The reason field hides the keyboard when it loses focus. The other text fields take no
        // typing at all.
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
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

        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        // The society id, user id and society name are read once here and reused by every request
        // body and by the message text.
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);
        // TYPE_NULL stops the soft keyboard from opening on these fields, so their text only comes
        // from the picker dialogs opened in onClick.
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

        // Ids are strings, but the selection listener passes them to Integer.parseInt, so every id
        // must stay numeric.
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

        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Android spinners also report their initial selection, so strSendToId becomes "1" ("All
        // Users") without a tap. For example, choosing "All Owners" matches memberList entry "4";
        // 4 is not above 6, so both extra rows are hidden and strBlockId stays "0".
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.v("Send To", arg0.getItemAtPosition(position).toString());
                strSendTo = arg0.getItemAtPosition(position).toString();
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Resetting here keeps a block or subgroup picked earlier from being sent
                        // with a recipient type that has no extra selection.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Block and subgroup recipients need an extra selection loaded from the server
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                // Types 7 and 8 both load blocks. blockList is cleared first
                                // because getBlocks appends to it. The non-cancelable progress
                                // dialog stays up until getBlocks' callback or loadBlock dismisses
                                // it.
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
                                // Type 9 loads subgroups instead. groupList is cleared because
                                // getGroups appends to it, and the block row is hidden so only the
                                // subgroup choice is visible.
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
                            // Types 1 to 6 need no further choice, so both extra rows are hidden
                            // and the id is used as is.
                            strSendToId = memberList.get(i).getId();
                            llGroup.setVisibility(View.GONE);
                            llBlock.setVisibility(View.GONE);
                        }
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The switch starts off, with SendType "1" to match sendLater's default of false.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on shows the send-later row and marks the send as scheduled.
                // onClick sets SendType again from sendLater before sending, so both places agree.
                if (b) {
                    SendType = "2";
                    sendLater = true;
                    llLater.setVisibility(View.VISIBLE);
                } else {
                    SendType = "1";
                    sendLater = false;
                    llLater.setVisibility(View.GONE);
                }
            }
        });

        //meetingDatePickerDialog
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            // DatePicker months are zero-based, so one is added: monthOfYear 2 with dayOfMonth 5
            // becomes "3-5-" followed by the year. The parts are not zero-padded, and this text
            // goes into the message as is.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);
        //meetingFromTimePickerDialog
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                // Hours and minutes are joined without padding, so 9 and 5 become "9:5". This
                // dialog uses a 24-hour view because the last constructor argument is true.
                etfromTime.setText(hour + ":" + min);
                strHr = String.valueOf(hour);
                strMin = String.valueOf(min);
            }
        }, mHour, mMin, true);
        //meetingToTimePickerDialog
        timePickerDialog_To = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                // Same unpadded format as the start time. This text appears after "to" in the
                // message.
                etToTime.setText(hour + ":" + min);
                strToHr = String.valueOf(hour);
                strToMin = String.valueOf(min);
            }
        }, mHour, mMin, true);
        //sendLaterDatePickerDialog
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            // Unlike the outage date picker, this one sets no minimum date before it is shown.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);
        //sendLaterTimePickerDialog
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                // The picker shows a 12-hour view, but onTimeSet still reports the hour as 0 to
                // 23. strLaterHr and strLaterMin are sent as SendTime and SendMin.
                etTimeLater.setText(hour + ":" + min);
                strLaterHr = String.valueOf(hour);
                strLaterMin = String.valueOf(min);
            }
        }, mHour, mMin, false);
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void onClick(View view) {
        // One handler serves the Send button and the five picker fields. Each picker field opens
        // its own dialog, and Send runs validation and confirmation.
        switch (view.getId()) {
            case R.id.meeting_btnSend:
                // The checkbox decides both the IncludeManager value and whether the reason field
                // is required.
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // With the manager box checked, a title is also required. The hour and minute
                    // strings start as "0" and are only ever set through String.valueOf, so they
                    // are never empty here. In practice the title, the date text and both time
                    // texts decide this check.
                    if (TextUtils.isEmpty(etTitle.getText().toString().trim())
                            || TextUtils.isEmpty(etDate.getText().toString().trim())
                            || TextUtils.isEmpty(etfromTime.getText().toString().trim())
                            || TextUtils.isEmpty(strMin)
                            || TextUtils.isEmpty(etToTime.getText().toString().trim())
                            || TextUtils.isEmpty(strToMin)) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } else {
                        // The message is built from the form text. For example, reason
                        // "maintenance", date "3-5-2024", from "9:5" and to "11:30" give "Due to
                        // maintenance - <society> Service is down at 3-5-2024 from 9:5 to 11:30",
                        // followed by a line "Send By - <society>". The society name comes from
                        // the label set in initUIFirstTime.
                        strSmsMessage = "Due to " + etTitle.getText().toString().trim() + " - " + tvSocName.getText().toString().trim() + " Service is down at " + etDate.getText().toString().trim()+" from "+etfromTime.getText().toString().trim()+" to "+etToTime.getText().toString().trim()
                                + "\nSend By - " + strSocName;
                        strDate = etDate.getText().toString().trim();

                        //sendLater
                        if (sendLater) {
                            SendType = "2";
                            // A scheduled send with no date or no time is rejected. The time text
                            // and all later values are reset, but the date text is left as typed.
                            if (TextUtils.isEmpty(etDateLater.getText().toString().trim())
                                    || TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            } else {
                                // Only the text is checked here: the later date is sent in the
                                // same unpadded M-D-YYYY form the picker writes, and it is not
                                // compared with the current time.
                                strLaterDate = etDateLater.getText().toString().trim();
                                // The dialog has one neutral OK button. Dismissing it any other
                                // way sends nothing, because only OK starts the request.
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Service Down in Society?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The progress dialog goes up before the request.
                                        // callSendEmail's callback dismisses it before
                                        // secondService starts.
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
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Service Down in Society?");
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


                    }
                } else {
                    // Without the manager box the reason is not checked, so an empty reason gives
                    // a message starting "Due to  - ".
                    strIncludeManager = "0";
                    if (TextUtils.isEmpty(etDate.getText().toString().trim())
                            || TextUtils.isEmpty(etfromTime.getText().toString().trim())
                            || TextUtils.isEmpty(strMin)
                            || TextUtils.isEmpty(etToTime.getText().toString().trim())
                            || TextUtils.isEmpty(strToMin)) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } else {

                        // Same text as the manager branch. Unlike that branch, strDate is not
                        // updated here.
                        strSmsMessage = "Due to " + etTitle.getText().toString().trim() + " - " + tvSocName.getText().toString().trim() + " Service is down at " + etDate.getText().toString().trim()+" from "+etfromTime.getText().toString().trim()+" to "+etToTime.getText().toString().trim()
                                + "\nSend By - " + strSocName;
                        if (sendLater) {
                            SendType = "2";
                            // Scheduling needs both a later date and a later time. On failure the
                            // same partial reset is done as in the manager branch.
                            if (TextUtils.isEmpty(etDateLater.getText().toString().trim())
                                    || TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            } else {
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Service Down in Society?");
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
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Service Down in Society?");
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
                    }
                }

                break;
            case R.id.meeting_date:
                // The minimum date is set again on each open, relative to the moment of the tap,
                // so days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;
            case R.id.meeting_from_time:
                timePickerDialog.show();
                break;
            case R.id.meeting_to_time:
                timePickerDialog_To.show();
                break;
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
            case R.id.atv_date:
                datePickerDialog_One.show();
                break;
        }
    }

    /**
     * Posts the broadcast to the "BrodcastSendEmail" endpoint as JSON. If building the body
     * throws, se stays null and is still passed to executeRequest. A successful reply always leads
     * to secondService, and any failure shows "Something went wrong." in tvError instead.
     */
    private void callSendEmail() {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail";
        StringEntity se = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            // EmailSMSType "3" and FromType "1" are fixed, and the email-only fields are sent
            // empty. SendDate, SendTime and SendMin hold whatever the send-later fields contain,
            // even when SendType is "1". The message body is also sent as Remark.
            JSONStringer dataToPass = new JSONStringer().object().key("UserType").value(strSendToId)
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
            se = new StringEntity(dataToPass.toString());
            Log.e("Send EMail", dataToPass.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback runs when FeedManager finishes the request. Headers mark both the body and
        // the expected reply as JSON.
        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                String result;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Backslashes are removed first, then two characters are cut from each
                            // end. For a reply of length n, the text from index 2 up to n-2 must
                            // parse as a JSON array.
                            String substr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            if (substr.length() > 2 && substr != null) {
                                Log.v("response", substr + "");
                                String substrr = substr.substring(2, substr.length() - 2);
                                JSONArray jk1 = new JSONArray(substrr);
                                // The first array element that has "Column1" dismisses the
                                // dialog and fires the one secondService request; with no such
                                // element it fires with an empty string.
                                for (int i = 0; i < jk1.length(); i++) {
                                    JSONObject obj = jk1.getJSONObject(i);
                                    if (obj.has("Column1")) {
                                        result = obj.getString("Column1");
                                        pdialog.dismiss();
                                        secondService(result);
                                        return;
                                    }
                                }
                                // A parsed array with no "Column1" still counts as success, and
                                // the second request is made with an empty string.
                                pdialog.dismiss();
                                secondService("");
                            } else {
                                // A reply of two characters or fewer also goes on to the second
                                // request.
                                pdialog.dismiss();
                                secondService("");
                            }
                        } catch (JSONException e) {
                            // A parse error stops the flow here: the dialog is dismissed, the
                            // error text is shown, and no second request is made.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                        }
                    } else {
                        // The request succeeded but carried no body, so the same error text is
                        // shown.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), se);

    }

    /**
     * Posts a body built exactly as in callSendEmail to the "BrodcastSendEmail1" endpoint. Its
     * reply decides what status the user sees.
     */
    private void secondService(String file) {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        StringEntity se = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer dataToPass = new JSONStringer().object().key("UserType").value(strSendToId)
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
            se = new StringEntity(dataToPass.toString());
            Log.e("Send EMail", dataToPass.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                String result;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String substr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", substr + "");
                            // This uses the same framing as the first reply: backslashes are
                            // removed, then two characters are dropped from each end. A reply of
                            // three characters or fewer is reported as an error below.
                            String substrr = substr.substring(2, substr.length() - 2);
                            JSONArray jk1 = new JSONArray(substrr);
                            // Each array element that has "Message" opens its own Status dialog,
                            // so several such elements stack several dialogs.
                            for (int i = 0; i < jk1.length(); i++) {
                                JSONObject obj = jk1.getJSONObject(i);
                                if (obj.has("Message")) {
                                    result = obj.getString("Message");
                                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(result);
                                    // OK clears the reason, date, both times and the built
                                    // message. The recipient, the checkbox, the switch and the
                                    // send-later values keep their current values.
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            etTitle.setText("");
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
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            tvError.setText("Something went wrong.");
                        }
                    } else {
                        // On a missing body or a failed request, tvError shows the error text.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), se);

    }

    /**
     * Fetches the society's blocks, sending only SocietyId. It appends one BlockModel per array
     * element to blockList, which the caller clears beforehand, and then hands off to loadBlock.
     */
    private void getBlocks() {
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        StringEntity jsonData = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer dataToPass = new JSONStringer().object().key("SocietyId").value(strSId).endObject();
            jsonData = new StringEntity(dataToPass.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String substr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // A reply shorter than four characters becomes an empty array, so
                            // loadBlock runs with no blocks. A reply of exactly four characters
                            // leaves an empty string, which fails to parse and shows the toast.
                            String substrr = substr.length() < 4 ? "[]" : substr.substring(2, substr.length() - 2);
                            JSONArray jk1 = new JSONArray(substrr);
                            for (int i = 0; i < jk1.length(); i++) {
                                BlockModel model = new BlockModel();
                                JSONObject obj = jk1.getJSONObject(i);
                                // Keys missing from an element are simply not set on its model,
                                // and the model is still added to the list.
                                if (obj.has("BlockNo")) {
                                    model.setBlockNo(obj.getString("BlockNo"));
                                }
                                if (obj.has("BlockName")) {
                                    model.setBlockName(obj.getString("BlockName"));
                                }
                                blockList.add(model);
                            }
                            // loadBlock also dismisses the progress dialog, so every path from a
                            // successful parse ends with it closed.
                            loadBlock();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A successful request with no body counts as having no data rather than
                        // as a failure.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), jsonData);
    }

    /**
     * Rebuilds the block spinner from blockList with a new adapter and list each time. Selecting a
     * name stores that block's number in strBlockId; because the search does not stop at a match,
     * the last block with that name wins.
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
        spnBlock.setAdapter(adapterBlock);
        // The spinner reports its first item once the adapter is set, so strBlockId takes the
        // first block's number without a tap.
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.v("package item", arg0.getItemAtPosition(position).toString());
                strBlockName = arg0.getItemAtPosition(position).toString();
                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName().equals(strBlockName)) {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Fetches the subgroups, sending both the user id and the society id, and appends them to
     * groupList (cleared by the caller) before calling loadGroup.
     */
    private void getGroups() {
        String url = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        StringEntity jsonData = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer dataToPass = new JSONStringer().object().key("SocietyUserID").value(strUserId).key("SocietyId").value(strSId).endObject();
            jsonData = new StringEntity(dataToPass.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String substr = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // A reply of two characters or fewer is treated as having no
                            // subgroups. Both extra rows are hidden, while type 9 stays selected
                            // with strBlockId still "0".
                            if (substr.length() > 2 && substr != null) {
                                Log.v("response", substr + "");
                                String substrr = substr.substring(2, substr.length() - 2);
                                JSONArray jk1 = new JSONArray(substrr);
                                for (int i = 0; i < jk1.length(); i++) {
                                    GroupModel model = new GroupModel();
                                    JSONObject obj = jk1.getJSONObject(i);
                                    // As with blocks, keys missing from an element are not set on
                                    // its model, and the model is still added.
                                    if (obj.has("Ref_Group_ID")) {
                                        model.setGroupId(obj.getString("Ref_Group_ID"));
                                    }
                                    if (obj.has("GroupName")) {
                                        model.setGroupName(obj.getString("GroupName"));
                                    }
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
                            // A parse error dismisses the dialog and shows a toast, and the
                            // subgroup spinner keeps its earlier adapter if it had one.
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
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), jsonData);
    }

    /**
     * Same pattern as loadBlock for subgroups: it dismisses the dialog, builds a new name list and
     * adapter, and maps the chosen name back by scanning groupList. When names repeat, the last
     * match wins.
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
        // The initial selection callback fills strBlockId with the first subgroup's id before the
        // user taps anything.
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.v("package item", arg0.getItemAtPosition(position).toString());
                strGroupName = arg0.getItemAtPosition(position).toString();
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName().equals(strGroupName)) {
                        // The selected subgroup id is sent as "UserBlockGroup"
                        strBlockId = groupList.get(i).getGroupId();
                        Log.v("strGrpId", strGrpId);
                        Log.v("strGroupName", strGroupName);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }
}
