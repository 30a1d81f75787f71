/*
 * Lets an admin compose and send an SMS announcing a fire drill to a chosen set of society
 * members, either at once or at a scheduled date and time. initUIFirstTime wires the recipient
 * spinner, the date and time pickers and the schedule switch into fields. Picking a block-based or
 * subgroup recipient type fetches that list from the server and fills a second spinner. The send
 * button checks the picked values, builds the message text, asks for confirmation and calls
 * callSendEmail. That posts a JSON body and, once the reply parses, calls secondService with the
 * same body against a second endpoint. A shared ProgressDialog field is shown before the first
 * send request and before each list fetch, and their callbacks dismiss it.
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
import biz.bramezo.newsocietyadmin.utils.CustomTimePickerDialog;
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
 * Acts as its own click listener for the five picker-backed fields and the send button; onClick
 * tells them apart by view id.
 */
public class SMSFireDrillFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Picker-backed inputs. drillDate and the from and to fields describe the drill, while
     * etDateLater and etTimeLater describe the schedule. None of them accepts typed text, because
     * each is set to TYPE_NULL.
     */
    private EditText drillDate, etfromTime, etToTime, etDateLater, etTimeLater;
    /**
     * The picker dialogs are created once in initUIFirstTime and reused on every click of their
     * field.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private TimePickerDialog timePickerDialog_To;
    private DatePickerDialog datePickerDialog_One;
    private TimePickerDialog timePickerDialog_One;

    private Switch switchSMS;
    private Button btnSend;
    private CheckBox chkInclMangr;
    private Spinner spnTo, spnBlock, spnGroup;

    /**
     * strSendToId is the recipient-type id posted as UserType. strBlockId is posted as
     * UserBlockGroup and is reset to "0" each time the recipient type changes.
     */
    private String strSendTo, strSendToId, strBlockName, strBlockId = "0", strGroupName, strGrpId = "0";
    /**
     * The current date and time are captured once in initUIFirstTime and used only as the pickers'
     * starting values.
     */
    private int mYear, mMonth, mDay, mHour, mMin;

    private ProgressDialog pdialog;
    private Calendar newCalendar;
    /**
     * SendType is posted as it stands; the send handler sets it to "2" for a scheduled send and
     * "1" otherwise right before asking for confirmation. strSId, strUserId and strSocName are
     * read from shared preferences in initUIFirstTime.
     */
    private String SendType = "1", strSId, strUserId, strSocName;
    /**
     * The drill hour and minute parts start empty and the schedule parts start at "0". All of them
     * only ever receive String.valueOf of a picker int. A schedule time never picked goes out as 0.
     */
    private String strDate = "", strHr = "", strMin = "", strToHr = "", strToMin = "", strLaterDate = "", strLaterHr = "0", strLaterMin = "0";
    /**
     * Mirrors the schedule switch. onClick reads it to decide whether the schedule date and time
     * must be filled.
     */
    private Boolean sendLater = false;
    /**
     * strIncludeManager becomes "1" or "0" from the checkbox on each send click. strSms is not
     * reassigned anywhere here, so SendSMS always goes out as "1".
     */
    private String strIncludeManager, strSms = "1";
    private TextView tvError, tvSocName;
    /**
     * Rebuilt on each send click from the drill date and times, and posted twice in the body, as
     * MsgSMSBody and as Remark.
     */
    private String strSmsMessage;

    /**
     * Fixed recipient types with string ids "1" to "9". The spinner shows their names, and a
     * selection is mapped back to its id by matching the name.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
    /**
     * blockList and groupList are filled from server replies. They are cleared before each fetch
     * because the fetch callbacks only append.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();

    /**
     * Display names backing the three spinner adapters. BlockMem and GroupMem are replaced by new
     * lists on every load.
     */
    private ArrayList<String> SendTo = new ArrayList<String>();
    private ArrayList<String> GroupMem = new ArrayList<String>();
    private ArrayList<String> BlockMem = new ArrayList<String>();
    private ArrayAdapter<String> adapterSendTo, adapterGroup, adapterBlock;
    /**
     * llLater holds the schedule fields, and llBlock and llGroup hold the secondary spinners.
     * Their visibility follows the switch and the recipient type.
     */
    private LinearLayout llLater, llBlock, llGroup;


    /**
     * Leaves the action bar alone; the title is set in onResume through MainActivity.
     */
    @Override
    protected void setActionBar() {

    }

    /**
     * Every findViewById in initUIFirstTime reads the mView assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.sms_fire_drill, null);
        return mView;
    }

    /**
     * The cast assumes the host context is a MainActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getContext()).changeTitle(this);
    }

    /**
     * Looks up the views, reads the society and user ids, and builds all listeners and picker
     * dialogs. Every later handler reads the fields set here.
     */
    @Override
    protected void initUIFirstTime() {

        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);

        drillDate = (EditText) mView.findViewById(R.id.meeting_date);
        etfromTime = (EditText) mView.findViewById(R.id.meeting_from_time);
        etToTime = (EditText) mView.findViewById(R.id.meeting_to_time);

        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);

        etDateLater = (EditText) mView.findViewById(R.id.atv_date);
        etTimeLater = (EditText) mView.findViewById(R.id.atv_time);

        btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);

        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);

        // Today's date and the current time become the initial values of all four picker dialogs
        // below.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);
        //get shared preferences
        DeviceResourceManager mDrm = new DeviceResourceManager(mContext);
        strSId = mDrm.getDataFromSharedPref("SocietyID", true);
        strUserId = mDrm.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = mDrm.getDataFromSharedPref("SocietyName", true);

        tvSocName.setText(strSocName);

        // TYPE_NULL keeps the soft keyboard from editing these fields, so their text only changes
        // through the pickers opened in onClick.
        etDateLater.setInputType(InputType.TYPE_NULL);
        etTimeLater.setInputType(InputType.TYPE_NULL);
        drillDate.setInputType(InputType.TYPE_NULL);
        etfromTime.setInputType(InputType.TYPE_NULL);
        etToTime.setInputType(InputType.TYPE_NULL);

        // All six views route to this fragment's onClick.
        drillDate.setOnClickListener(this);
        etfromTime.setOnClickListener(this);
        etToTime.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);

        //populate send to list spinner
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Names are copied in list order, so spinner position i matches memberList index i.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());

        }

        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Spinner also reports its initial selection, so strSendToId is "1" ("All Users") before
        // the user touches the spinner.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strSendTo = parent.getItemAtPosition(position).toString();

                // Finds the type by display name. The names are distinct, so at most one entry
                // matches.
                for (int i = 0; i < memberList.size(); i++) {

                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        // Both ids go back to "0" before the type is examined, so a block or group
                        // picked under an earlier type is not posted for a type that needs none.
                        strBlockId = "0";
                        strGrpId = "0";
                        // Ids 7 to 9 need a sub-selection. Each case shows its row, hides the
                        // other, clears the old list, shows the blocking progress dialog and
                        // starts the fetch, and that fetch's callback dismisses the dialog.
                        if (Integer.parseInt(strSendToId) > 6) {
                            switch (Integer.parseInt(strSendToId)) {
                                case 7:
                                    strSendToId = "7";
                                    llBlock.setVisibility(View.VISIBLE);
                                    llGroup.setVisibility(View.GONE);
                                    // Cleared first because getBlocks' callback appends to this
                                    // list. Without it, choosing type 7 and then 8 would list
                                    // every block twice.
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
                                    groupList.clear();
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    getGroups();
                                    break;
                            }
                        } else  {
                            // Types 1 to 6 need no sub-selection, so both extra rows are hidden
                            // and strBlockId keeps the "0" set above.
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

        // Set before the listener is attached, so no callback runs. sendLater stays false and an
        // immediate send is the default.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // sendLater is the value onClick acts on; the SendType written here is overwritten
                // by the send handler before any request.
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

        // DatePicker months are zero-based, hence month + 1; month 0 is shown as 1. The drill date
        // text is month/day/year and goes into the message unchanged.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                drillDate.setText((month + 1) + "/" + day + "/" + year);
            }
        }, mYear, mMonth, mDay);

        // Hour and minute are stored unpadded: 9 and 5 show as "9:5" and reach the message as "9 :
        // 5". Filling strHr and strMin here is what lets the send check pass.
        timePickerDialog = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etfromTime.setText(hourOfDay + ":" + minute);
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);

        // Same as the from-time picker, but it fills strToHr and strToMin, which the send check
        // also requires.
        timePickerDialog_To = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etToTime.setText(hourOfDay + ":" + minute);
                strToHr = String.valueOf(hourOfDay);
                strToMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);

        // The schedule date uses dashes, month-day-year, and this text is posted as SendDate.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                etDateLater.setText((month + 1) + "-" + day + "-" + year);
            }
        }, mYear, mMonth, mDay);

        // A plain TimePickerDialog in 24-hour mode. Its hour and minute are posted as SendTime and
        // SendMin.
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etTimeLater.setText(hourOfDay + ":" + minute);
                strLaterHr = String.valueOf(hourOfDay);
                strLaterMin = String.valueOf(minute);
            }
        }, mHour, mMin, true);


    }

    /**
     * Opens the matching picker for the five input fields. For the send button, it checks the
     * inputs and either shows an error dialog or a confirmation whose OK starts the request chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_date:
                // The minimum is set ten seconds before now, in milliseconds, so today remains the
                // earliest day that can be picked and earlier days are disabled.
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
                // Same lower bound for the schedule date.
                datePickerDialog_One.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog_One.show();
                break;
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
            case R.id.meeting_btnSend:
                // The checked and unchecked branches run the same checks and dialogs. They differ
                // only in strIncludeManager and in this branch also storing strDate.
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // The drill date and both picked times gate sending.
                    if (!TextUtils.isEmpty(drillDate.getText().toString().trim()) && !TextUtils.isEmpty(strHr)
                            && !TextUtils.isEmpty(strMin) && !TextUtils.isEmpty(strToHr) && !TextUtils.isEmpty(strToMin)) {
                        strDate = drillDate.getText().toString().trim();
                        // With from time 9:5 and to time 10:30 the text reads "Fire Drill on  "
                        // plus the date, then " from 9 : 5 to 10 : 30", a newline and "Send By - "
                        // with the society name.
                        strSmsMessage = "Fire Drill on  "+ drillDate.getText().toString().trim()+" from "+strHr+" : " +strMin+" to "
                                +strToHr+" : " +strToMin+"\nSend By - "+strSocName;
                        if (sendLater) {
                            // SendType is overwritten here from sendLater, so scheduled sends post
                            // "2" whatever the switch listener stored.
                            SendType = "2";
                            // Checks the text fields rather than strLaterHr and strLaterMin, since
                            // those start at "0" and would look filled.
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                // Only a neutral OK button is added. Closing the dialog any other
                                // way sends nothing.
                                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Proceed");
                                dialog.setMessage("Do you want to send a SMS for Fire Drill?");
                                dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new progress dialog replaces the shared field.
                                        // callSendEmail's callback dismisses it on every outcome.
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
                                // A partial schedule is discarded: the hour and minute return to
                                // "0" and the time text is cleared, so the time must be picked
                                // again. The schedule date text is kept.
                                strLaterHr = strLaterMin = "0";
                                etTimeLater.setText("");
                                strLaterDate = "";
                                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Error: Fill Details");
                                dialog.setMessage("Please fill date and time.");
                                dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // An immediate send posts SendType "1", with whatever strLaterDate,
                            // strLaterHr and strLaterMin hold at that moment.
                            SendType = "1";
                            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setTitle("Proceed");
                            dialog.setMessage("Do you want to send a SMS for Fire Drill?");
                            dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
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
                        // Shown when the drill date or either time has not been picked.
                        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                        dialog.setTitle("Error: Fill Details");
                        dialog.setMessage("Please fill all the details.");
                        dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Mirrors the checked branch above with IncludeManager "0"; strDate is left as
                    // it was.
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(drillDate.getText().toString().trim()) && !TextUtils.isEmpty(strHr)
                            && !TextUtils.isEmpty(strMin) && !TextUtils.isEmpty(strToHr) && !TextUtils.isEmpty(strToMin)) {
                        strSmsMessage = "Fire Drill on  "+ drillDate.getText().toString().trim()+" from "+strHr+" : " +strMin+" to "
                                +strToHr+" : " +strToMin+"\nSend By - "+strSocName;
                        if (sendLater) {
                            // As in the checked branch, scheduled sends post "2".
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Proceed");
                                dialog.setMessage("Do you want to send a SMS for Fire Drill?");
                                dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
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
                                // Same partial-schedule reset as in the checked branch.
                                strLaterHr = strLaterMin = "0";
                                etTimeLater.setText("");
                                strLaterDate = "";
                                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                dialog.setTitle("Error: Fill Details");
                                dialog.setMessage("Please fill date and time.");
                                dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // Immediate send, posted with SendType "1".
                            SendType = "1";
                            final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setTitle("Proceed");
                            dialog.setMessage("Do you want to send a SMS for Fire Drill?");
                            dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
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
                        // Shown when the drill date or either time has not been picked.
                        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                        dialog.setTitle("Error: Fill Details");
                        dialog.setMessage("Please fill all the details.");
                        dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    }
                }

                break;
        }
    }

    /**
     * Posts the broadcast body to the first endpoint. On a successful, parseable reply it
     * dismisses the progress dialog and hands over to secondService. Any failure shows "Something
     * went wrong." in tvError instead.
     */
    private void callSendEmail() {

        // Both send requests and both list fetches build their URL from the same base,
        // Society360AdminDataStore.URL, plus an endpoint name.
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail";
        StringEntity entity = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            // Every value comes from fields set by the pickers, the spinners and the send handler.
            // ReplyTo, CC, Subject and SMSTemplateId go out empty. secondService builds the
            // identical body again from the same fields.
            JSONStringer jsonStr = new JSONStringer().object().key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager).key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("3").key("ReplyTo").value("").key("CC").value("")
                    .key("Subject").value("").key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(strSmsMessage).key("SendType").value(SendType)
                    .key("SendDate").value(strLaterDate).key("SendTime").value(strLaterHr)
                    .key("SendMin").value(strLaterMin).key("SendSMS").value(strSms)
                    .key("Remark").value(strSmsMessage).key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId).key("FromType").value("1")
                    .endObject();
            entity = new StringEntity(jsonStr.toString());
            Log.e("Send EMail", jsonStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The callback checks success, then a non-null body, then the parsed array. Each failing
        // level dismisses the progress dialog and writes the error text.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse)response;
                Log.e("Statuscode", String.valueOf(mResponse.getStatusCode()));
                Log.v("response", String.valueOf(mResponse.getResonseString()));
                if (mResponse.hasSucceeded()) {
                    if (null != mResponse.getResonseString()) {
                        try {
                            // Every backslash is removed, then substring(2, length - 2) drops two
                            // characters at each end; for example "ab[1,2]cd" becomes "[1,2]"
                            // before JSONArray parses it.
                            String str = mResponse.getResonseString().replaceAll("\\\\", "");
                            if (!str.isEmpty() && str.length() > 2 && str != null) {
                                Log.v("response", str);
                                str = str.substring(2, (str.length() - 2));
                                JSONArray jarr = new JSONArray(str);
                                boolean hasColumn = false;
                                // Each element carrying Column1 dismisses the dialog and starts
                                // one secondService call with that value. Two such elements start
                                // two follow-up requests.
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jobj = jarr.getJSONObject(i);
                                    if (jobj.has("Column1")) {
                                        String strEmailId = jobj.getString("Column1");
                                        hasColumn = true;
                                        pdialog.dismiss();
                                        secondService(strEmailId);
                                    }
                                }
                                // A reply with no Column1 anywhere still continues, with one
                                // follow-up call and an empty string.
                                if (!hasColumn) {
                                    pdialog.dismiss();
                                    secondService("");
                                }
                            } else {
                                // An empty reply still continues with one follow-up call.
                                pdialog.dismiss();
                                secondService("");
                            }
                        } catch (JSONException e) {
                            // A parse failure stops the chain here: secondService is not called.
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
        }).setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);

    }

    /**
     * Posts the same body as callSendEmail to the second endpoint. It shows each returned Message
     * in a status dialog, and OK there switches the main activity to HomeFragment.
     */
    private void secondService(String strEmailId) {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail1";
        StringEntity entity = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer jsonStr = new JSONStringer().object().key("UserType").value(strSendToId)
                    .key("IncludeManager").value(strIncludeManager).key("UserBlockGroup").value(strBlockId)
                    .key("EmailSMSType").value("3").key("ReplyTo").value("").key("CC").value("")
                    .key("Subject").value("").key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(strSmsMessage).key("SendType").value(SendType)
                    .key("SendDate").value(strLaterDate).key("SendTime").value(strLaterHr)
                    .key("SendMin").value(strLaterMin).key("SendSMS").value(strSms)
                    .key("Remark").value(strSmsMessage).key("CreateBy").value(strUserId)
                    .key("SocietyId").value(strSId).key("FromType").value("1")
                    .endObject();
            entity = new StringEntity(jsonStr.toString());
            Log.e("Send EMail", jsonStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                // The progress dialog was already dismissed by callSendEmail before this request
                // began, so these branches only need to report errors.
                FeedResponse mResponse = (FeedResponse)response;
                Log.e("Statuscode", String.valueOf(mResponse.getStatusCode()));
                Log.v("response", String.valueOf(mResponse.getResonseString()));
                if (mResponse.hasSucceeded()) {
                    if (null != mResponse.getResonseString()) {
                        try {
                            String str = mResponse.getResonseString().replaceAll("\\\\", "");
                            //clear unwanted characters from string
                            Log.v("response", str);
                            // Under four characters nothing would be left after trimming two from
                            // each end, so short replies go straight to the JSONException handler.
                            if (str.length() < 4) {
                                throw new JSONException("Short response");
                            }
                            // Same trimming as in callSendEmail: backslashes removed, then two
                            // characters cut from each end.
                            str = str.substring(2, (str.length() - 2));
                            JSONArray jarr = new JSONArray(str);
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject jobj = jarr.getJSONObject(i);
                                // Each element with a Message opens its own status dialog. A reply
                                // without any Message leaves the screen as it is, with no status
                                // or error shown.
                                if (jobj.has("Message")) {
                                    String strMsg = jobj.getString("Message");
                                    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                    dialog.setTitle("Status");
                                    dialog.setMessage(strMsg);
                                    dialog.setButton(dialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Leaving through HomeFragment is the only way this
                                            // screen exits after a send.
                                            HomeFragment fragment = new HomeFragment();
                                            ((MainActivity) getContext()).changeFragmentMain(fragment);
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            // No dismiss here: callSendEmail dismissed the progress dialog before
                            // calling this method.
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
        }).setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(feedParams.build(), entity);

    }


    /**
     * Fetches the society's blocks for recipient types 7 and 8. It appends them to blockList and
     * then fills the block spinner through loadBlock. On failure it dismisses the progress dialog
     * and shows a toast.
     */
    private void getBlocks() {
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";
        StringEntity entity = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            // Only the society id is sent.
            JSONStringer jStr = new JSONStringer().object().key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(jStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse)response;
                Log.e("Statuscode", String.valueOf(mResponse.getStatusCode()));
                if (mResponse.hasSucceeded()) {
                    if (null != mResponse.getResonseString()) {
                        try {
                            String str = mResponse.getResonseString().replaceAll("\\\\", "");
                            //clear unwanted characters from string


                            if (str.length() < 4) {
                                // Under four characters, trimming two from each end would leave
                                // nothing, so the reply is treated as a parse error and shown as a
                                // toast.
                                throw new JSONException("Short response");
                            }
                            str = str.substring(2, (str.length() - 2));
                            JSONArray jarray = new JSONArray(str);
                            for (int i = 0; i < jarray.length(); i++) {
                                // A missing key leaves that model field unset, but every array
                                // element still adds one entry.
                                BlockModel model = new BlockModel();
                                JSONObject jobj = jarray.getJSONObject(i);
                                //fill data in list
                                if (jobj.has("BlockNo")) {
                                    model.setBlockNo(jobj.getString("BlockNo"));
                                }
                                if (jobj.has("BlockName")) {
                                    model.setBlockName(jobj.getString("BlockName"));
                                }
                                blockList.add(model);
                            }
                            // Runs only after every element is parsed. loadBlock dismisses the
                            // progress dialog on this path.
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
        }).setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headerList);

        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }

    /**
     * Dismisses the progress dialog, rebuilds the name list from blockList and gives the block
     * spinner a fresh adapter and listener.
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
        spnBlock.setAdapter(adapterBlock);
        // The spinner's initial selection also fires this listener, so the first block's number is
        // stored without any user action.
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();

                // The chosen block name is mapped back to its BlockNo. The loop does not stop at a
                // match, so with duplicate names the last matching entry's number wins.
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
     * Fetches the subgroups for recipient type 9, using the user and society ids. It appends them
     * to groupList and fills the group spinner through loadGroup.
     */
    private void getGroups() {
        String url = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";
        StringEntity entity = null;
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer jStr = new JSONStringer().object().key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(jStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mResponse = (FeedResponse)response;
                Log.e("Statuscode", String.valueOf(mResponse.getStatusCode()));
                if (mResponse.hasSucceeded()) {
                    if (null != mResponse.getResonseString()) {
                        try {
                            String str = mResponse.getResonseString().replaceAll("\\\\", "");
                            //clear unwanted characters from string

                            if (!str.isEmpty() && str.length() > 2 && str != null) {
                                Log.v("response", str);

                                str = str.substring(2, (str.length() - 2));
                                // Same trimming as the other replies: backslashes removed, then
                                // two characters cut from each end before parsing.
                                JSONArray jarray = new JSONArray(str);
                                for (int i = 0; i < jarray.length(); i++) {
                                    // A missing key leaves that model field unset, but every array
                                    // element still adds one entry.
                                    GroupModel model = new GroupModel();
                                    JSONObject jobj = jarray.getJSONObject(i);
                                    //fill data in list
                                    if (jobj.has("Ref_Group_ID")) {
                                        model.setGroupId(jobj.getString("Ref_Group_ID"));
                                    }
                                    if (jobj.has("GroupName")) {
                                        model.setGroupName(jobj.getString("GroupName"));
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
        }).setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headerList);

        FeedManager.getInstance().executeRequest(feedParams.build(), entity);
    }

    /**
     * Dismisses the progress dialog, rebuilds the name list from groupList, and gives the group
     * spinner a fresh adapter plus a listener that maps the chosen name back to its group id.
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
     * Adds no menu entries; the screen's only actions are its picker fields and the send button.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

    }

    /**
     * No action-bar items are handled.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

}
