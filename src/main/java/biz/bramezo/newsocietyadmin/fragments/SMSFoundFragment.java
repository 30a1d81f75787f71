/*
 * Builds and sends a "found item" SMS broadcast for one society. The admin picks an audience from
 * a fixed nine-entry spinner; audiences 7 and 8 fetch the society's blocks and 9 fetches its
 * subgroups, and the result fills a second spinner. The send button checks the three text fields,
 * composes the message and asks for confirmation. It then posts to BrodcastSendEmail, and that
 * reply triggers a post of the identical body to BrodcastSendEmail1, whose "Message" is shown in a
 * dialog. Listeners and network callbacks share state through the selection fields and the single
 * pdialog reference: each request shows it first, and a callback dismisses it.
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
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The send button and the two scheduling fields all route their clicks to onClick, which
 * dispatches on the view id. The spinner and switch use their own anonymous listeners.
 */
public class SMSFoundFragment extends BaseFragment implements View.OnClickListener {
    View item;
    private TextView tvSocName, tvError;
    private EditText etlost_at, etlst_seen, etDateLater, etTimeLater, etcontact;
    private Spinner spnTo, spnBlock, spnGroup;
    private Switch switchSMS;
    private Button btnSend;
    private CheckBox chkInclMangr;
    private LinearLayout llLater, llBlock, llGroup;
    /**
     * strSmsMessage is composed in onClick and sent twice per request, as MsgSMSBody and as
     * Remark. strSId, strUserId and strSocName are read from shared preferences in
     * initUIFirstTime, before any request can be made.
     */
    private String strSmsMessage, strSId, strUserId, strSocName, strIncludeManager, strBlockName, strGroupName;
    /**
     * One reference is reused for every progress dialog. Each request path assigns a new dialog
     * here before calling the network method, and the callback dismisses whatever this field holds
     * when it runs.
     */
    private ProgressDialog pdialog;
    /**
     * The fixed audience list. Each entry's id string is what callSendEmail sends as UserType.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();
    /**
     * Filled only by the getBlocks reply. The spinner listener clears it before each fetch, so
     * entries from an earlier selection do not pile up.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    /**
     * Filled only by the getGroups reply, and cleared in the same way as blockList before each
     * fetch.
     */
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * Display names in the same order as memberList. The selection listener still maps a picked
     * name back to its id by text, not by position.
     */
    private ArrayList<String> SendTo = new ArrayList<>();
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();

    private ArrayAdapter<String> adapterSendTo, adapterBlock, adapterGroup;
    /**
     * These defaults are what the payload carries when nothing else sets them. The later date,
     * hour and minute are "", "0" and "0" for an immediate send. strBlockId "0" means no block or
     * group was chosen. SendType is fixed to "1" (now) or "2" (later) in onClick just before
     * confirmation. strSms stays "1" and is sent as SendSMS.
     */
    private String strSendTo, strSendToId, strLaterDate = "", strLaterHr = "0", strLaterMin = "0", strSms = "1", strGrpId = "0", strBlockId = "0", SendType = "1";
    /**
     * Set by the switch listener and read only when the send button is pressed.
     */
    private Boolean sendLater = false;
    private Calendar newCalendar;
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    private int mYear, mMonth, mDay, mHour, mMin;
    private TimePickerDialog timePickerDialog, timePickerDialog_One, timePickerDialog_To;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls the base implementation first, then overwrites mView with this fragment's own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root element's layout_ attributes are not resolved
        // against the container. The returned view is the same mView that initUIFirstTime searches
        // with findViewById.
        mView = inflater.inflate(R.layout.sms_found, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {

        // All lookups go through mView, so the layout must already be inflated by onCreateView
        // when this runs.
        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etcontact = (EditText) mView.findViewById(R.id.contact);
        // All three free-text fields call hideKeyboard on losing focus. The focus change alone
        // does not dismiss the keyboard.
        etcontact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });
        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);
        etlst_seen = (EditText) mView.findViewById(R.id.found_prsn);
        etlst_seen.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
            }
        });

        etlost_at = (EditText) mView.findViewById(R.id.found_at);
        etlost_at.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) hideKeyboard(v);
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

        // The current date and time are captured once, here. The pickers built at the end of this
        // method open on this moment, not on the moment they are clicked.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        // The society id, the user id and the society name come from shared preferences. The id
        // and user id are later sent in every request body. The name is shown at the top of the
        // screen and appended to every message.
        DeviceResourceManager manager = new DeviceResourceManager(mContext);
        strSId = manager.getDataFromSharedPref("SocietyID", true);
        strUserId = manager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = manager.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);

        // TYPE_NULL keeps the soft keyboard from editing these two fields. Their text is set only
        // by the picker callbacks, which the click listeners below open.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);

        // These three are the only views that register this fragment as their click listener, so
        // onClick receives only the send button, atv_date and atv_time from here.
        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);

        // Ids 1 to 6 are complete audiences on their own. Ids 7 and 8 also need a block, and 9
        // needs a subgroup, which the selection listener fetches.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Copies only the names into the spinner's list, in memberList order.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }
        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        // Called before the adapter is attached, so it notifies no views. The spinner reads the
        // list when setAdapter runs.
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Android reports the spinner's initial selection once the adapter is set, so strSendToId
        // becomes "1" (All Users) without any user action. Every later pick runs the same path.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.v("Send To", (String) parentView.getItemAtPosition(position));
                strSendTo = parentView.getItemAtPosition(position).toString();
                // Finds the picked entry by exact name. The names are distinct, so at most one
                // entry matches and sets strSendToId.
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);

                        // Both ids are reset on every audience change. A block or group chosen
                        // earlier is therefore not sent with an audience that does not use one,
                        // and a new block or group choice must arrive from the second spinner's
                        // listener.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Only ids 7, 8 and 9 exist above 6. Example: picking "Only Owners of
                        // Blocks" gives "8", which shows the block panel, hides the group panel,
                        // clears blockList and starts getBlocks.
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    blockList.clear();

                                    // The dialog cannot be cancelled, so the screen stays blocked
                                    // until the getBlocks callback or loadBlock dismisses it.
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
                                // Subgroup audience: the panels swap, and getGroups fills
                                // groupList. Its callback or loadGroup dismisses the dialog.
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
                            // Ids 1 to 6 keep their own id and hide both secondary spinners.
                            // strBlockId stays at the "0" set just above.
                            strSendToId = memberList.get(i).getId();
                            llGroup.setVisibility(View.GONE);
                            llBlock.setVisibility(View.GONE);
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // The switch starts off, so the schedule panel starts hidden and sendLater stays false.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only sendLater and the panel visibility matter here. onClick reassigns SendType
                // from sendLater before each confirmation, so the values set in this listener are
                // always replaced before a request.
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

        // Shown for atv_date clicks. It opens on the date captured when the fragment set up its
        // views.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at zero, hence the +1. Example: monthOfYear 2 and
                // dayOfMonth 5 give "3/5/" followed by the year. This M/D/YYYY text is later sent
                // unchanged as SendDate.
                etDateLater.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
            }
        }, mYear, mMonth, mDay);
        // The final true selects a 24-hour picker, so the hour ranges from 0 to 23.
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // No zero padding is added. Example: hour 9 and minute 5 show "9:5" and store
                // strLaterHr "9" and strLaterMin "5", which are sent as SendTime and SendMin.
                etTimeLater.setText(hour + ":" + minute);
                strLaterHr = String.valueOf(hour);
                strLaterMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_date:
                datePickerDialog_One.show();
                break;
            case R.id.meeting_time:
                timePickerDialog_One.show();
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
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
            // Both halves of the check below run the same validation and dialog sequence. They
            // differ only in the IncludeManager flag and the text before "Send By" in the message.
            case R.id.meeting_btnSend:

                // The checkbox is read only at send time, so toggling it after confirming does not
                // change a request already built.
                if (chkInclMangr.isChecked()) {

                    strIncludeManager = "1";
                    // Each field is trimmed before the emptiness check, so input made only of
                    // spaces counts as missing and shows the "fill all the details" dialog.
                    if (!TextUtils.isEmpty(etlost_at.getText().toString().trim())
                            && !TextUtils.isEmpty(etlst_seen.getText().toString().trim())
                            && !TextUtils.isEmpty(etcontact.getText().toString().trim())) {
                        // Example: "Gym", "Security" and "Front Desk" give "Found Gym , is kept
                        // with Security to claim please contact Front Desk", then a line break,
                        // "Send By - " and the society name.
                        strSmsMessage = "Found " + etlost_at.getText().toString().trim() + " , is kept with " + etlst_seen.getText().toString().trim() + " to claim please contact " + etcontact.getText().toString().trim() + "\nSend By - " + strSocName;

                        if (sendLater) {
                            // A scheduled send needs both the date and the time field filled. If
                            // either is empty, the request is not made.
                            SendType = "2";

                                if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                    // The date is taken from the field as the picker formatted it.
                                    // The hour and minute were already stored by the time picker
                                    // callback.
                                    strLaterDate = etDateLater.getText().toString().trim();

                                    // Only pressing OK starts the request. Dismissing the dialog
                                    // any other way sends nothing and leaves the typed fields as
                                    // they are.
                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Proceed");
                                    alertDialog.setMessage("Do you want to send a SMS for Found?");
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
                                    // A missing date or time clears the stored time values and the
                                    // time field. The date field keeps its text, so after this
                                    // dialog only the time has to be picked again.
                                    strLaterMin = "0";
                                    strLaterHr = "0";
                                    strLaterDate = "";
                                    etTimeLater.setText("");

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
                            // For an immediate send, strLaterDate, strLaterHr and strLaterMin are
                            // sent as they stand. They still hold whatever the time picker or an
                            // earlier scheduled attempt left in them.
                            SendType = "1";

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Found?");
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
                    // This branch repeats the flow above with IncludeManager "0".
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etlost_at.getText().toString().trim())
                            && !TextUtils.isEmpty(etlst_seen.getText().toString().trim())
                            && !TextUtils.isEmpty(etcontact.getText().toString().trim())) {
                        // The only text difference from the manager branch is the " - " before
                        // "Send By" on the second line.
                        strSmsMessage = "Found " + etlost_at.getText().toString().trim() + " , is kept with " + etlst_seen.getText().toString().trim() + " to claim please contact " + etcontact.getText().toString().trim() + "\n - Send By - " + strSocName;

                        if (sendLater) {
                            // Same scheduling rule as the manager branch: a date and a time are
                            // both required.
                            SendType = "2";

                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();

                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Found?");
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
                                // A missing date or time resets the same values as in the manager
                                // branch. The date field is again left untouched.
                                strLaterMin = "0";
                                strLaterHr = "0";
                                strLaterDate = "";
                                etTimeLater.setText("");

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
                            // Immediate send without the manager. The scheduled fields are sent as
                            // they currently hold.
                            SendType = "1";

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Found?");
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
                        // Reached when any of the three text fields is empty after trimming.
                        // Nothing is sent.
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

    /**
     * Fetches the society's blocks for audiences 7 and 8. The caller has already cleared blockList
     * and shown pdialog, and every path through the callback dismisses it.
     */
    private void getBlocks() {
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity httpBodyParams = null;
        try {
            // The request body carries only {"SocietyId": strSId}.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            // If building the body throws, the exception is only printed. httpBodyParams then
            // stays null, and the request below is still executed with that null body.
            httpBodyParams = new StringEntity(jsonStringer.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Runs when the feed manager finishes the request. Success with a non-null body is parsed
        // into blocks. A failed request, a null body or a JSON error dismisses the dialog and
        // shows a toast instead.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                // The listener receives the generic Response type and casts it to FeedResponse to
                // read the status and the body.
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String temp = feedResponse.getResonseString();
                            // All backslashes are removed first. Then substring(2, n - 2) drops
                            // the first two and last two characters, so a 10-character string
                            // keeps characters 2 to 7, six in all. With n <= 4 the result is
                            // empty and JSONArray rejects it.
                            String temp1 = temp.replaceAll(Pattern.quote("\\"), "");
                            String aderess = temp1.length() >= 4 ? temp1.substring(2, temp1.length() - 2) : "";

                            // Each array element becomes one BlockModel. A missing BlockNo or
                            // BlockName key leaves that property unset on the model.
                            JSONArray jArray = new JSONArray(aderess);
                            for (int i = 0; i < jArray.length(); i++) {
                                BlockModel book = new BlockModel();
                                JSONObject vObj = jArray.getJSONObject(i);
                                if (vObj.has("BlockNo")) {
                                    book.setBlockNo(vObj.getString("BlockNo"));
                                }
                                if (vObj.has("BlockName")) {
                                    book.setBlockName(vObj.getString("BlockName"));
                                }

                                // Appended in server order, which becomes the order shown in the
                                // block spinner.
                                blockList.add(book);
                            }

                            // Only a fully parsed array reaches loadBlock. A JSON error partway
                            // through leaves the earlier blocks in blockList but never shows them.
                            loadBlock();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The request succeeded but returned no body. The dialog is closed and the
                        // block spinner keeps its previous adapter.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(httpHeaderParams);
        FeedParams params = paramBuilder.build();
        // The call is asynchronous from this method's point of view: the result arrives only
        // through the OnDataProcessed listener above.
        FeedManager.getInstance().executeRequest(params, httpBodyParams);
    }

    /**
     * Called only after a successful block parse. It closes the dialog opened in the audience
     * listener and replaces the block spinner's adapter.
     */
    private void loadBlock() {
        pdialog.dismiss();
        // A new list is made on each call, so the new adapter never shares its backing list with
        // an earlier one.
        BlockMem = new ArrayList<>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);
        // Setting a non-empty adapter reports position 0, so strBlockId takes the first block's
        // number without any user action.
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.v("package item", (String) parentView.getItemAtPosition(position));
                strBlockName = parentView.getItemAtPosition(position).toString();
                // The loop does not stop at the first match. If two blocks share a name, the last
                // one's number is the one kept.
                for (int i = 0; i < blockList.size(); i++) {
                    if (blockList.get(i).getBlockName().equals(strBlockName)) {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);

                        Log.v("strBlockName", strBlockName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Fetches subgroups for audience 9 and mirrors getBlocks. The only differences are the
     * endpoint, the extra SocietyUserID in the body, and that a short reply hides both panels.
     */
    private void getGroups() {
        String url = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity httpBodyParams = null;
        try {
            // The body sends the logged-in user id next to the society id.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId)
                    .endObject();
            // A failure here is only printed, and the request still runs with a null body, as in
            // getBlocks.
            httpBodyParams = new StringEntity(jsonStringer.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String temp = feedResponse.getResonseString();
                            String temp1 = temp.replaceAll(Pattern.quote("\\"), "");
                            // Only bodies longer than two characters, after the backslashes are
                            // removed, are parsed. Shorter ones take the else branch, which hides
                            // both panels.
                            if (temp1.length() > 2 && temp1 != null) {
                                Log.v("response", temp1);
                                // Drops two characters from each end, as in getBlocks, before the
                                // remaining text is parsed as a JSON array.
                                String aderess = temp1.substring(2, temp1.length() - 2);

                                JSONArray jArray = new JSONArray(aderess);
                                for (int i = 0; i < jArray.length(); i++) {
                                    // A missing Ref_Group_ID or GroupName key leaves that property
                                    // unset on the model.
                                    GroupModel book = new GroupModel();
                                    JSONObject vObj = jArray.getJSONObject(i);
                                    if (vObj.has("Ref_Group_ID")) {
                                        book.setGroupId(vObj.getString("Ref_Group_ID"));
                                    }
                                    if (vObj.has("GroupName")) {
                                        book.setGroupName(vObj.getString("GroupName"));
                                    }

                                    groupList.add(book);
                                }

                                // Only reached after the whole array parsed. loadGroup dismisses
                                // the dialog.
                                loadGroup();
                            } else {
                                // An empty-looking reply closes the dialog and hides both the
                                // block and group panels. The audience spinner still shows the
                                // subgroup audience, and strBlockId stays "0".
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
                        // The request succeeded with no body. The dialog closes and the group
                        // spinner keeps its old adapter.
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(httpHeaderParams);
        FeedParams params = paramBuilder.build();
        FeedManager.getInstance().executeRequest(params, httpBodyParams);
    }

    /**
     * Closes the dialog opened for the subgroup fetch and attaches a new adapter over a fresh list
     * of group names.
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
        // As with blocks, attaching a non-empty adapter reports position 0, so the first group is
        // chosen before the user touches the spinner.
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.v("package item", (String) parentView.getItemAtPosition(position));
                strGroupName = parentView.getItemAtPosition(position).toString();
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).getGroupName().equals(strGroupName)) {
                        // The group id is stored in strBlockId, which is the field callSendEmail
                        // sends as UserBlockGroup. When two groups share a name, the last match
                        // wins.
                        strBlockId = groupList.get(i).getGroupId();
                        Log.v("strGrpId", strGrpId);

                        Log.v("strGroupName", strGroupName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * First step of the send. The caller has just shown pdialog, and each path through the
     * callback dismisses it. A parseable reply, or one of two characters or fewer, starts
     * secondService.
     */
    private void callSendEmail() {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail";
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity httpBodyParams = null;
        try {

            // Every value comes from fields set earlier by the listeners and onClick. The audience
            // id, block or group id, message, schedule and ids are read now, so they must be final
            // before OK is pressed. EmailSMSType "3" and FromType "1" are constants.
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
            // As in the fetch methods, a body that fails to build is only printed and the request
            // runs with a null body.
            httpBodyParams = new StringEntity(jsonStringer.toString());
            // Logs the full request body, message text included, at error level.
            Log.e("Send EMail",jsonStringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only the request outcome and the optional Column1 value are read from this reply. The
        // real status for the user comes from secondService.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String temp = feedResponse.getResonseString();
                            String temp1 = temp.replaceAll(Pattern.quote("\\"), "");
                            // Only bodies longer than two characters are unwrapped and parsed. A
                            // body of two characters or fewer goes to the else branch and still
                            // starts secondService.
                            if (temp1.length() > 2 && temp1 != null) {
                                Log.v("response", temp1);
                                String aderess = temp1.substring(2, temp1.length() - 2);

                                JSONArray jArray = new JSONArray(aderess);
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject vObj = jArray.getJSONObject(i);
                                    // The dialog is dismissed and secondService is started once
                                    // for every element that carries Column1. An array without
                                    // that key dismisses it after the loop and passes an empty count.
                                    if (vObj.has("Column1")) {
                                        String counnt = vObj.getString("Column1");
                                        pdialog.dismiss();
                                        secondService(counnt);
                                    }
                                }
                                if (pdialog.isShowing()) {
                                    pdialog.dismiss();
                                    secondService("");
                                }
                            } else {
                                // A very short reply counts as success: the dialog closes and the
                                // second request goes out with an empty count.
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
                        // Failures of this first request are reported in tvError, the text view on
                        // the form, not in a dialog.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }

            }

        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(httpHeaderParams);
        FeedParams params = paramBuilder.build();
        FeedManager.getInstance().executeRequest(params, httpBodyParams);
    }


    /**
     * Second step of the send, started only from callSendEmail's callback after pdialog has been
     * dismissed there. It posts to a different endpoint and shows the server's Message in a Status
     * dialog.
     */
    private void secondService(String counnt) {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity httpBodyParams = null;
        try {

            // The body is built from the same fields and in the same order as in callSendEmail, so
            // both endpoints receive identical payloads.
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
            // A failure to build the body is only printed, and the request still runs, as in the
            // other three network methods.
            httpBodyParams = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail",jsonStringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A successful reply shows one Status dialog for every element that has a Message key. A
        // failed request, a null body or a JSON error writes to tvError instead.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String temp = feedResponse.getResonseString();
                            String temp1 = temp.replaceAll(Pattern.quote("\\"), "");
                            Log.v("response", temp1);
                            // A body shorter than four characters is treated as unparseable
                            // here.
                            String aderess = temp1.length() >= 4 ? temp1.substring(2, temp1.length() - 2) : "";

                            JSONArray jArray = new JSONArray(aderess);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject vObj = jArray.getJSONObject(i);
                                // Elements without a Message key are skipped silently. An array
                                // with none of them ends the send with no visible result.
                                if (vObj.has("Message")) {
                                    String counnt = vObj.getString("Message");
                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(counnt);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Pressing OK clears only the three text fields and
                                            // the composed message. The audience, block or group
                                            // choice, schedule fields, switch and checkbox keep
                                            // their values for the next send.
                                            etlost_at.setText("");
                                            etlst_seen.setText("");
                                            etcontact.setText("");
                                            strSmsMessage = "";
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            // No dismiss is needed on this path, because callSendEmail closed the
                            // dialog before starting this request.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            tvError.setText("Something went wrong.");
                        }
                    } else {
                        // The dialog was already dismissed by callSendEmail, so this call only
                        // repeats that. The visible effect is the error text.
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }

            }

        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(httpHeaderParams);
        FeedParams params = paramBuilder.build();
        FeedManager.getInstance().executeRequest(params, httpBodyParams);
    }

    /**
     * This fragment adds nothing to the action bar or the options menu, so the three hooks
     * required by BaseFragment have empty bodies.
     */
    @Override
    protected void setActionBar() {


    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

}
