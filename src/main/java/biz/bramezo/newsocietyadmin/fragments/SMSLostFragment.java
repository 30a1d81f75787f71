/*
 * Composes and sends a lost-item SMS broadcast from a form: the user picks a recipient category,
 * an optional block or subgroup, what was lost, where it was last seen and a contact, and can
 * schedule the send for a later date and time. initUIFirstTime wires the views and listeners.
 * Picking category 7 or 8 fetches blocks through getBlocks and loadBlock, and category 9 fetches
 * subgroups through getGroups and loadGroup, each behind the shared progress dialog. The send
 * button checks the fields, builds strSmsMessage, asks for confirmation and calls callSendEmail,
 * whose reply leads to secondService posting the same payload to a second endpoint and showing the
 * returned Message. The listeners write fields such as strSendToId, strBlockId, SendType and the
 * later date and time, and the request bodies read them, so whatever was last written is what gets
 * posted.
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
 * Acts as its own click listener: onClick tells the send button apart from the two scheduling
 * fields by view id.
 */
public class SMSLostFragment extends BaseFragment implements View.OnClickListener {
    private Spinner spnTo, spnBlock, spnGroup;
    private EditText etcontact,etlst_seen,etlost_at,etDateLater,etTimeLater;
    private Switch switchSMS;
    private Button btnSend;
    private CheckBox chkInclMangr;
    private LinearLayout llLater, llBlock, llGroup;
    /**
     * The block and group adapters are rebuilt from new lists on every fetch rather than updated
     * in place.
     */
    private ArrayAdapter<String> adapterSendTo, adapterGroup, adapterBlock;
    /**
     * Both pickers are created once in initUIFirstTime, seeded with the clock at that moment, and
     * reused on every tap.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * One dialog slot shared by every request: each fetch or send replaces it just before showing,
     * and the response callbacks dismiss whichever instance is current.
     */
    private ProgressDialog pdialog;

    View item;

    /**
     * Snapshot of the current date and time, used only as the pickers' starting values.
     */
    private Calendar newCalendar;
    private int mHour, mMin;
    private int mDay, mMonth, mYear;

    /**
     * Fixed list of nine recipient categories; each id is a numeric string that the category
     * listener parses as an int.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
    /**
     * Filled from server responses and cleared by the category listener before each new fetch.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
    /**
     * Display names built in the same order as the model lists, so an adapter position and a list
     * index refer to the same entry.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();

    /**
     * Schedule defaults: an empty date and hour and minute "0" are posted as they stand when the
     * user never completes a schedule.
     */
    private String strUserId, strSId, strSocName, strLaterDate = "", strLaterHr = "0", strLaterMin = "0";
    /**
     * strSms is posted as SendSMS on every request; strIncludeManager is set on each press of the
     * send button from the checkbox.
     */
    private String strSmsMessage, strIncludeManager, strSendToId, strSendTo, strSms = "1";
    /**
     * strBlockId carries either a block number or a subgroup id, because both selection listeners
     * write it; it is posted as UserBlockGroup and reset to "0" on every category change.
     */
    private String strGroupName, strBlockName, strGrpId ="0", strBlockId ="0", SendType = "1";
    /**
     * Mirrors the schedule switch; onClick reads it to choose between an immediate and a scheduled
     * send.
     */
    private Boolean sendLater = false;
    /**
     * tvError shows failure text from the two send callbacks; tvSocName shows the society name,
     * which is also appended to the message.
     */
    private TextView tvError, tvSocName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.sms_lost, null);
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

        etcontact = (EditText) mView.findViewById(R.id.contact);
        // Hides the soft keyboard once the contact field loses focus.
        etcontact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                    }
            }
        });

        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);
        etlst_seen = (EditText) mView.findViewById(R.id.lst_seen);
        // Same keyboard hiding for the last-seen field.
        etlst_seen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);

                }
            }
        });
        etlost_at = (EditText) mView.findViewById(R.id.lost_at);
        // Same keyboard hiding for the lost-item field.
        etlost_at.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);

                }
            }
        });
        etDateLater = (EditText) mView.findViewById(R.id.atv_date);
        etTimeLater = (EditText) mView.findViewById(R.id.atv_time);

        btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);
        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);

        // Month from Calendar is zero-based, which matches what DatePickerDialog expects for its
        // initial month.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        // Society id and user id are read once here and included in every request body built
        // later.
        DeviceResourceManager pref = new DeviceResourceManager(mContext);
        strSId = pref.getDataFromSharedPref("SocietyID", true);
        strUserId = pref.getDataFromSharedPref("Ref_User_ID", true);

        // The society name shown here is read back from the TextView when the message is composed,
        // so it becomes the SMS signature.
        strSocName = pref.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);

        // TYPE_NULL keeps the keyboard from opening on these two fields, so their text comes only
        // from the pickers that onClick opens.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);

        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);

        // Ids 7 to 9 need a second choice (block or subgroup) and trigger a fetch; ids 1 to 6 need
        // nothing more.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Copies the names in list order so spinner position i shows memberList entry i.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }

        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Android also reports a spinner's initial selection, so strSendToId becomes "1" for the
        // first category without any user action.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Log.v("Send To", parent.getItemAtPosition(position).toString());
                // The id is found by matching the displayed name against memberList rather than by
                // position; with the fixed list the two give the same entry.
                strSendTo = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Clearing both ids on every category change keeps a block or subgroup
                        // picked for an earlier category from being posted with a new one.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Example: choosing the ninth name gives id "9", which parses to 9, passes
                        // the greater-than-6 test and takes case 9, showing the subgroup row and
                        // fetching groups.
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    // Clearing before the fetch keeps repeated selections of the
                                    // same category from appending duplicate blocks to the list.
                                    blockList.clear();
                                    // A non-cancelable dialog blocks input until the fetch
                                    // callback dismisses it on success or failure.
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
                                    // Only groupList is cleared here; blockList keeps its entries
                                    // until the next block fetch clears it.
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
                            // Ids 1 to 6 need no second choice, so both rows are hidden and
                            // strBlockId stays at the "0" set above.
                            strSendToId = memberList.get(i).getId();
                            llGroup.setVisibility(View.GONE);
                            llBlock.setVisibility(View.GONE);
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Starts unscheduled; onClick sets SendType again from sendLater before each send, so the
        // values written by this listener only matter until then.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on reveals the date and time row; turning it off hides it,
                // but the fields' text and the stored hour and minute are kept.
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
        });

        // The date is shown as month-day-year without zero padding; monthOfYear is zero-based, so
        // monthOfYear 2 and dayOfMonth 5 give text beginning "3-5-". The text is copied to
        // strLaterDate only when the send button is pressed.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                etDateLater.setText((monthOfYear + 1) + "-"
                        + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);

        // The false flag asks for a 12-hour dial, but the callback still receives hourOfDay from 0
        // to 23. The minute is not padded, so 9 and 5 show as "9:5", and the hour and minute are
        // stored at once rather than at send time.
        timePickerDialog = new TimePickerDialog(mContext, new
                TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        etTimeLater.setText(hourOfDay + ":" + minute);
                        strLaterHr = String.valueOf(hourOfDay);
                        strLaterMin = String.valueOf(minute);
                    }
                }, mHour, mMin, false);
    }

    @Override
    protected void setActionBar() {
    }

    /**
     * The two branches under the send button differ only in strIncludeManager and in the message
     * format; each runs the same check, then either the schedule path or the immediate path.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_btnSend:
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // All three text fields are required after trimming; a field holding only
                    // spaces counts as empty.
                    if (TextUtils.isEmpty(etlost_at.getText().toString().trim())
                            || TextUtils.isEmpty(etlst_seen.getText().toString().trim())
                            || TextUtils.isEmpty(etcontact.getText().toString().trim())) {
                        // The error dialog's OK button does nothing, so the form stays as typed
                        // and nothing is sent.
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        alertDialog.show();
                    }else {
                        // With the manager included, a newline comes before the society name.
                        // Example: lost "wallet", seen "gate", contact "desk" and society "S" give
                        // "Lost wallet , last seen at gate. If you have info, please contact
                        // desk", then a newline and " - S".
                        strSmsMessage = ("Lost "+ etlost_at.getText().toString().trim()
                                +" , last seen at "+ etlst_seen.getText().toString().trim()
                                +". If you have info, please contact "+ etcontact.getText().toString().trim()+ "\n"+ " - "+ tvSocName.getText().toString().trim());

                        // A scheduled send needs both the date and the time text; the hour and
                        // minute were already stored by the time picker.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                // Sending starts only from the confirmation's OK button; closing
                                // the dialog any other way sends nothing.
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Lost?");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // A fresh progress dialog covers both chained
                                                // requests; callSendEmail's callback dismisses it
                                                // before secondService runs.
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
                                // On a missing date or time the time text and the stored schedule
                                // are reset to their defaults, so the time must be picked again;
                                // the date text is left as it is.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        });
                                alertDialog.show();
                            }
                        } else {
                            // The immediate path does not reset strLaterDate, strLaterHr or
                            // strLaterMin, so they are posted with whatever values they last held.
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Lost?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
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
                    // Same flow without the manager; only this flag and the message layout differ
                    // from the branch above.
                    strIncludeManager = "0";
                    if (TextUtils.isEmpty(etlost_at.getText().toString().trim())
                            || TextUtils.isEmpty(etlst_seen.getText().toString().trim())
                            || TextUtils.isEmpty(etcontact.getText().toString().trim())) {
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        alertDialog.show();
                    }else {
                        // Unlike the manager branch, the society name follows the contact on the
                        // same line, giving "... please contact desk - S".
                        strSmsMessage = "Lost " + etlost_at.getText().toString().trim() + " , last seen at " + etlst_seen.getText().toString().trim() + ". If you have info, please contact " + etcontact.getText().toString().trim() + " - " + tvSocName.getText().toString().trim();

                        // Same scheduling rule as above: both the date and the time text are
                        // needed before the confirmation is shown.
                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Lost?");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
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
                                // Same reset of the time text and the schedule values when the
                                // date or time is missing.
                                etTimeLater.setText("");
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        });
                                alertDialog.show();
                            }
                        } else {
                            // Immediate send; the schedule fields are posted as they stand.
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Lost?");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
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
            // Tapping the date or time field opens its picker; the field itself never takes typed
            // input.
            case R.id.atv_date:
                datePickerDialog.show();
                break;
            case R.id.atv_time:
                timePickerDialog.show();
                break;
        }
    }

    /**
     * Posts the society id to the block-list endpoint, turns each returned element into a
     * BlockModel in blockList and then fills the block spinner through loadBlock; every path
     * through the callback dismisses the progress dialog.
     */
    private void getBlocks() {
        String GET_URL = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        // If building the JSON body throws, se stays null and is passed to executeRequest
        // unchanged.
        StringEntity se = null;
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            se = new StringEntity(js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback tags the request with this fragment's hashCode and sends JSON Accept and
        // Content-type headers.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(GET_URL, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Strip every backslash, then drop the first two and last two
                            // characters and parse what is left as a JSON array. For example,
                            // "ab[1]cd" becomes "[1]". A body shorter than four characters is
                            // treated as no data.
                            String m = feedResponse.getResonseString().replaceAll("\\\\", "");
                            if (m.length() < 4) {
                                pdialog.dismiss();
                                Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            String str = m.substring(2, m.length() - 2);
                            // BlockNo and BlockName are both optional per element; a missing key
                            // leaves that model field unset.
                            JSONArray jsonArray = new JSONArray(str);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                BlockModel objNoticeList = new BlockModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                if (jsonObject.has("BlockNo")) {
                                    objNoticeList.setBlockNo(jsonObject.getString("BlockNo"));
                                }
                                if (jsonObject.has("BlockName")) {
                                    objNoticeList.setBlockName(jsonObject.getString("BlockName"));
                                }
                                blockList.add(objNoticeList);
                            }
                            // loadBlock dismisses the progress dialog, so the success path leaves
                            // that step to it.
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
                    // Any failure reported by the request takes this path, whatever its status
                    // code.
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                   }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), se);
    }
    /**
     * Dismisses the progress dialog, rebuilds the block names from blockList and installs a new
     * adapter and selection listener.
     */
    private void loadBlock() {
        pdialog.dismiss();
        BlockMem = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group",blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);

        // Selecting a name writes the BlockNo of the matching entry into strBlockId. The loop does
        // not stop at the first match, so with two blocks of the same name the later one's number
        // wins. Android also reports the initial selection, so the first block's number is stored
        // without user action.
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", parent.getItemAtPosition(position).toString());
                strBlockName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName().equals(strBlockName)) {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Same request and parse pattern as getBlocks, but the body also carries the user id, and the
     * results become GroupModel entries shown through loadGroup.
     */
    private void getGroups() {
        String GET_URL = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity se = null;
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();
            se = new StringEntity(js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(GET_URL, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String m = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // A body of two characters or fewer dismisses the dialog and hides
                            // both rows without a toast; strSendToId stays "9" with strBlockId at
                            // "0".
                            if (m.length() > 2 && m != null) {
                                Log.v("response", m);
                                String str = m.substring(2, m.length() - 2);
                                JSONArray jsonArray = new JSONArray(str);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GroupModel objNoticeList = new GroupModel();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Ref_Group_ID and GroupName are optional per element; a
                                    // missing key leaves that field unset.
                                    if (jsonObject.has("Ref_Group_ID")) {
                                        objNoticeList.setGroupId(jsonObject.getString("Ref_Group_ID"));
                                    }
                                    if (jsonObject.has("GroupName")) {
                                        objNoticeList.setGroupName(jsonObject.getString("GroupName"));
                                    }
                                    groupList.add(objNoticeList);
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
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), se);
    }

    /**
     * Mirror of loadBlock for subgroups, building the names from groupList.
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

        // The chosen subgroup's Ref_Group_ID goes into strBlockId, the same field a block choice
        // uses, so it is posted as UserBlockGroup. As with blocks, the last entry with a matching
        // name wins.
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", parent.getItemAtPosition(position).toString());
                strGroupName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName().equals(strGroupName)) {
                        strBlockId = groupList.get(i).getGroupId();
                        Log.v("strGrpId", strGrpId);
                        Log.v("strGroupName", strGroupName);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Posts the full form state to the first send endpoint. On success it looks for a Column1
     * value in the reply and always hands over to secondService, even when none is found or the
     * body is short; failures write to tvError instead, and no second request is made.
     */
    private void callSendEmail() {
        String GET_URL = Society360AdminDataStore.URL + "BrodcastSendEmail";
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity se = null;
        try {
            // UserType is the category id, and UserBlockGroup is the block number or subgroup id
            // ("0" for categories 1 to 6). The message goes into both MsgSMSBody and Remark, the
            // schedule goes into SendDate, SendTime and SendMin, and the constant strings are
            // posted as they stand.
            JSONStringer js = new JSONStringer().object()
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
            se = new StringEntity(js.toString());
            Log.e("Send EMail", js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(GET_URL, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String m = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Same stripping and trimming as the block fetch: the first two and
                            // last two characters are removed before parsing.
                            if (m.length() > 2 && m != null) {
                                Log.v("response", m);
                                String str = m.substring(2, m.length() - 2);
                                JSONArray jsonArray = new JSONArray(str);
                                String der;
                                // The first element holding Column1 dismisses the dialog and
                                // starts secondService; with none it starts with an empty der.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.has("Column1")) {
                                        der = jsonObject.getString("Column1");
                                        pdialog.dismiss();
                                        secondService(der);
                                        return;
                                    }
                                }
                                // A reply with no Column1 element still moves on to secondService,
                                // with an empty string.
                                pdialog.dismiss();
                                secondService("");
                            } else {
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
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), se);
    }

    /**
     * Posts a body built from the same fields as callSendEmail to a second endpoint, then shows
     * one Status dialog for each reply element holding a Message.
     */
    private void secondService(String der) {
        String GET_URL = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity se = null;
        try {
            // The fields are read again at this point, so a change to the form between the two
            // requests would show up in this body.
            JSONStringer js = new JSONStringer().object()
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
            se = new StringEntity(js.toString());
            Log.e("Send EMail", js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(GET_URL, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String m = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", m);
                            // A reply shorter than four characters ends the flow silently, with no
                            // dialog or error text.
                            if (m.length() < 4) {
                                return;
                            }
                            String str = m.substring(2, m.length() - 2);
                            JSONArray jsonArray = new JSONArray(str);

                            // Each element carrying Message opens its own dialog, so several
                            // messages stack on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("Message")) {
                                    String status = jsonObject.getString("Message");
                                    AlertDialog alertDialog1 = new AlertDialog.Builder(
                                            mContext).create();
                                    alertDialog1.setTitle("Status");
                                    alertDialog1.setMessage(status);
                                    alertDialog1.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // OK clears the three text fields and the message so
                                                    // the next report starts blank; the category, block
                                                    // or group, manager checkbox and schedule are kept.
                                                    etlost_at.setText("");
                                                    etlst_seen.setText("");
                                                    etcontact.setText("");
                                                    strSmsMessage = "";
                                                }
                                            });
                                    alertDialog1.show();
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure here is only logged; the user sees no status and the
                            // fields are not cleared.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // The progress dialog was already dismissed before this request, so on
                        // failure the visible result is the text in tvError.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), se);
    }
    @Override
    public void optionMenuCreated(Menu menu) {
    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuItem) {
    }
}
