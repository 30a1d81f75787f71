/*
 * Shows a form for announcing an event by SMS to a chosen set of society members and sends it to
 * the society's web service. initUIFirstTime sets up the recipient spinner, the date and time
 * pickers and the send-later switch. Picking recipient category 7, 8 or 9 fetches blocks or
 * subgroups (getBlocks or getGroups, then loadBlock or loadGroup) into a second spinner. The send
 * button checks the fields, builds strSmsMessage and asks for confirmation. callSendEmail then
 * posts the message, and its callback hands over to secondService, which shows the server's reply.
 * The methods share state through fields: the selected ids, the schedule values and the one
 * pdialog that each request shows and its callback dismisses.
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
 * Implements View.OnClickListener so one onClick method serves the send button and the four picker
 * fields. The spinner, switch and picker listeners are anonymous classes created in
 * initUIFirstTime.
 */
public class SMSEventFragment extends BaseFragment implements View.OnClickListener
{
    View item;
    /**
     * spnTo picks the recipient category. spnBlock and spnGroup get adapters only after a block or
     * group fetch succeeds, so they stay empty until then.
     */
    private Spinner spnTo, spnBlock, spnGroup;

    private ArrayAdapter<String> adapterSendTo, adapterBlock, adapterGroup;

    /**
     * etDate and etfromTime hold the event date and start time that go into the message text.
     * etDateLater and etTimeLater hold the schedule used when the send-later switch is on.
     */
    private EditText etTitle, etEventName, etEventVenue, etfromTime, etTimeLater, etDate, etDateLater;
    private CheckBox chkInclMangr;
    private Switch switchSMS;
    private Button btnSend;
    private TextView tvError, tvSocName;
    /**
     * Snapshot of the current date and time, taken once in initUIFirstTime and used as the
     * starting value of all four pickers. It is not refreshed when the pickers are shown again
     * later.
     */
    private int mYear, mMonth, mDay, mHour, mMin;
    private Calendar newCalendar;
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    private TimePickerDialog timePickerDialog, timePickerDialog_One, timePickerDialog_To;
    /**
     * Fixed recipient categories with ids "1" to "9". The spnTo listener maps the chosen label
     * back to its id, and ids above 6 also need a block or a group.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
    /**
     * Filled by the getBlocks and getGroups callbacks, and cleared each time category 7, 8 or 9 is
     * chosen, so choosing one again does not append a second copy of the list.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
    private LinearLayout llBlock, llGroup, llLater;
    /**
     * Labels in memberList order. They back adapterSendTo, so spinner position i shows memberList
     * entry i.
     */
    private ArrayList<String> SendTo = new ArrayList<String>();
    private ArrayList<String> GroupMem = new ArrayList<String>();
    private ArrayList<String> BlockMem = new ArrayList<String>();
    /**
     * One shared progress dialog. Each request path creates and shows a new one, and that
     * request's callback dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pdialog;
    private String strHr = "0";
    private String strMin = "0";
    /**
     * Defaults for the schedule. These values go into every send request as SendTime, SendMin and
     * SendDate, whatever SendType is, and the later time picker overwrites the hour and minute.
     */
    private String strLaterHr = "0";
    private String strLaterMin = "0";
    private String strLaterDate = "";
    /**
     * strSms is always sent as SendSMS. strSendToId is the chosen category id. strBlockId is sent
     * as UserBlockGroup and holds a block number, a group id, or "0" for categories that need
     * neither.
     */
    private String strSms = "1", strSId, strUserId, strSendTo, strSendToId, strIncludeManager, strSocName, strGroupName, strBlockName,
            strSmsMessage,
            strGrpId = "0", strBlockId = "0";

    /**
     * onClick sets this again on every send: "2" when sendLater is true and "1" otherwise. That
     * value is what callSendEmail and secondService post.
     */
    private String SendType = "1";
    /**
     * Mirrors the switch state. onClick reads it to choose between the scheduled path and the
     * immediate path.
     */
    private Boolean sendLater = false;

    /**
     * Inflates the form without a parent, so the root's layout_ attributes are not applied. The
     * view is kept in the inherited mView, which initUIFirstTime reads every child view from.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState)
    {
        // The view returned by the base class is ignored; the inflated layout is what this method
        // returns.
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.sms_event, null);
        return mView;
    }

    /**
     * Casts the host context to MainActivity, so hosting this fragment in any other activity
     * throws ClassCastException. The title is refreshed each time the fragment resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(SMSEventFragment.this);
    }

    /**
     * Left empty: the fragment adds nothing to the action bar, and its title comes from
     * MainActivity in onResume.
     */
    @Override
    protected void setActionBar()
    {

    }

    /**
     * Needs mView from onCreateView, since every lookup goes through it. memberList and SendTo are
     * filled before the spnTo adapter and listener are attached, so the spinner has labels and ids
     * to match when it reports a selection.
     */
    @Override
    protected void initUIFirstTime()
    {
        spnTo = (Spinner) mView.findViewById(R.id.meeting_spnSendTo);
        spnBlock = (Spinner) mView.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) mView.findViewById(R.id.mail_spnReplyGroup);
        etEventName = (EditText) mView.findViewById(R.id.evnt_name);
        // Hides the soft keyboard when focus leaves the event name field, using the inherited
        // hideKeyboard. The venue field below does the same.
        etEventName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });
        etEventVenue = (EditText) mView.findViewById(R.id.venue);
        etEventVenue.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    hideKeyboard(v);
                }
            }
        });
        etfromTime = (EditText) mView.findViewById(R.id.meeting_from_time);
        switchSMS = (Switch) mView.findViewById(R.id.meeting_switch);
        llBlock = (LinearLayout) mView.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) mView.findViewById(R.id.ll_replyGroup);
        etDate = (EditText) mView.findViewById(R.id.meeting_date);
        etDateLater = (EditText) mView.findViewById(R.id.atv_date);
        etTimeLater = (EditText) mView.findViewById(R.id.atv_time);
        btnSend = (Button) mView.findViewById(R.id.meeting_btnSend);
        chkInclMangr = (CheckBox) mView.findViewById(R.id.meeting_includeManager);
        llLater = (LinearLayout) mView.findViewById(R.id.ll_sendLater);
        tvError = (TextView) mView.findViewById(R.id.meeting_error);
        tvSocName = (TextView) mView.findViewById(R.id.tvSocName);
        // Calendar.MONTH is zero-based, and the DatePickerDialog constructor expects exactly that,
        // so mMonth is passed to it without adjustment.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        // The society id, user id and society name come from shared preferences. The id and user
        // id go into every request body (as SocietyId, CreateBy and SocietyUserID), and the name
        // ends the SMS text.
        DeviceResourceManager drm = new DeviceResourceManager(mContext);
        strSId = drm.getDataFromSharedPref("SocietyID", true);
        strUserId = drm.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = drm.getDataFromSharedPref("SocietyName", true);
        tvSocName.setText(strSocName);
        // TYPE_NULL stops the soft keyboard from opening on the event date and time fields, so a
        // tap reaches onClick and opens the picker instead.
        etDate.setInputType(InputType.TYPE_NULL);
        etfromTime.setInputType(InputType.TYPE_NULL);

        btnSend.setOnClickListener(this);
        etDate.setOnClickListener(this);
        etfromTime.setOnClickListener(this);
        etDateLater.setOnClickListener(this);
        etTimeLater.setOnClickListener(this);

        // The ids are compared as integers in the spnTo listener, so each must stay a plain
        // integer string. Entries 7 and 8 lead to a block fetch and entry 9 to a subgroup fetch.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Copies the labels in list order, so the adapter shows the categories in the order they
        // were added above.
        for (int i = 0; i < memberList.size(); i++)
            SendTo.add(memberList.get(i).getName());

        adapterSendTo = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);

        // Android's Spinner also reports the item shown when the adapter is attached. Because of
        // that, strSendToId becomes "1" (All Users) without any user action, and the send request
        // never goes out with a null category.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                Log.v("Send To", (String) parent
                        .getItemAtPosition(position));
                // The id is found by comparing labels rather than positions. The loop has no
                // break, so if two entries shared a label, each would be processed and the last
                // one would win.
                strSendTo = parent.getItemAtPosition(position).toString();

                for (int i = 0; i < memberList.size(); i++)
                {
                    if (memberList.get(i).getName().equals(strSendTo))
                    {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);

                        // Clears any block or group left over from an earlier choice, so a
                        // category without one sends UserBlockGroup as "0".
                        strBlockId = "0";
                        strGrpId = "0";
                        // Only ids 7, 8 and 9 fall into the switch. For example, choosing "All
                        // Tenants" gives id 5, which goes to the else branch below.
                        if (Integer.parseInt(strSendToId) > 6)
                        {
                            switch (Integer.parseInt(strSendToId))
                            {
                                case 7:
                                    // Cases 7 and 8 follow the same path and differ only in the id
                                    // sent. The progress dialog is shown before getBlocks because
                                    // every path in its callback dismisses pdialog.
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

                                // Subgroup path: shows the group row, hides the block row, empties
                                // groupList and then fetches the subgroups behind a progress
                                // dialog.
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
                        } else
                        {
                            // Categories 1 to 6 need neither a block nor a group, so both extra
                            // rows are hidden.
                            strSendToId = memberList.get(i).getId();
                            llGroup.setVisibility(View.GONE);
                            llBlock.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // The switch starts off and SendType starts as "1". Both are set before the listener is
        // attached, so the switch firing here does not change sendLater.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Checking the switch shows the schedule row and marks the send as scheduled. The
                // SendType written here only holds until onClick assigns it again from sendLater.
                if (isChecked)
                {
                    SendType = "1";
                    sendLater = true;
                    llLater.setVisibility(View.VISIBLE);

                } else
                {
                    SendType = "2";
                    sendLater = false;
                    llLater.setVisibility(View.GONE);
                }
            }
        });

        // The picker's month is zero-based, hence the +1. Month index 2, day 5 becomes "3-5-"
        // followed by the year: month-day-year with no zero padding. Only the text is stored, and
        // that text goes straight into the message.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                etDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);

            }

        }, mYear, mMonth, mDay);

        // Uses the 24-hour layout. The result is stored only as text with no padding, so 9:05
        // becomes "9:5" in the field and in the message.
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener()
        {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                Log.v("Time Format", hourOfDay + ":" + minute);

                etfromTime.setText(hourOfDay + ":" + minute);

            }
        }, mHour, mMin, true);

        // Same month-day-year text as the event date. It is read into strLaterDate only when the
        // send button is pressed. Unlike the event date, this picker gets no minimum date.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);

        // The false flag selects a 12-hour layout, but onTimeSet still gets hourOfDay as 0 to 23.
        // Picking 2:30 PM stores "14" and "30" for SendTime and SendMin, and "14:30" as the text.
        timePickerDialog_One = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
            {
                etTimeLater.setText(hourOfDay + ":" + minute);
                strLaterHr = String.valueOf(hourOfDay);
                strLaterMin = String.valueOf(minute);
            }
        }, mHour, mMin, false);
    }

    /**
     * One handler for the send button and the four picker fields, told apart by view id. Any other
     * view registered here would fall through the switch and do nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.meeting_btnSend:
                // The checkbox state is turned into "1" or "0" on every send, and callSendEmail
                // posts it as IncludeManager.
                if (chkInclMangr.isChecked())
                {
                    strIncludeManager = "1";
                } else
                {
                    strIncludeManager = "0";
                }

                // Venue, event name, event date and start time are all required. Each is trimmed
                // first, so a field holding only spaces counts as empty, and the whole-form error
                // dialog is shown.
                if (!TextUtils.isEmpty(etEventVenue.getText().toString().trim()) && !TextUtils.isEmpty(etEventName.getText().toString()
                        .trim()) && !TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(etfromTime.getText().
                        toString().trim()))
                {
                    // The SMS text is built from the trimmed event name, date, start time and
                    // venue, followed by a new line and the society name. The same string goes out
                    // as both MsgSMSBody and Remark.
                    strSmsMessage = etEventName.getText().toString().trim() + "Event on " + etDate.getText().toString().trim() + "" +
                            " from " +
                            "" + etfromTime.getText().toString().trim() + " at " + etEventVenue.getText().toString().trim() + "\nSend By - " +
                            strSocName;
                    // Scheduled path: both the later date and the later time must be filled. The
                    // hour and minute were stored by the time picker; only the date is copied from
                    // its field here.
                    if (sendLater)
                    {
                        SendType = "2";
                        if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty
                                (etTimeLater.getText().toString().trim()))
                        {
                            strLaterDate = etDateLater.getText().toString().trim();
                            // The request is sent only from the OK button. Closing the dialog any
                            // other way, such as with the back key, sends nothing and leaves the
                            // form as it is.
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Event?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    // The progress dialog must be showing before callSendEmail
                                    // runs. Its callback dismisses it, and uses isShowing to tell
                                    // whether a message id was found.
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    callSendEmail();
                                }
                            });
                            alertDialog.show();
                        } else
                        {
                            // With the schedule incomplete, the stored hour, minute and date are
                            // reset and the time text is cleared, so an earlier time cannot be
                            // sent by mistake. The later date text is kept.
                            strLaterMin = "0";
                            strLaterHr = "0";
                            strLaterDate = "";
                            etTimeLater.setText("");

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Error: Fill Details");
                            alertDialog.setMessage("Please fill date and time.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            });
                            alertDialog.show();
                        }
                    } else
                    {
                        // Immediate path: SendType is "1", and the request still carries whatever
                        // schedule values the fields hold.
                        SendType = "1";
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Proceed");
                        alertDialog.setMessage("Do you want to send a SMS for Event?");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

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
                } else
                {
                    // Shown when any of the four event fields is blank. Nothing is sent and no
                    // field is cleared.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Error: Fill Details");
                    alertDialog.setMessage("Please fill all the details.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });
                    alertDialog.show();
                }
                break;

            case R.id.meeting_date:
                // The minimum date is set just before each show, 10000 ms (ten seconds) before
                // now. Today stays selectable while every earlier day is blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;

            case R.id.meeting_from_time:
                timePickerDialog.show();
                break;

            case R.id.atv_date:
                // No minimum date is applied to the send-later picker.
                datePickerDialog_One.show();
                break;

            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
        }
    }

    /**
     * Posts {"SocietyId": strSId} and turns the reply into blockList, then calls loadBlock. Every
     * outcome dismisses the pdialog that the spnTo listener showed before this call.
     */
    private void getBlocks()
    {
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";

        List<NameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity params = null;

        try
        {
            // If building the body throws, params stays null and the request below is still
            // executed with that null body.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();
            params = new StringEntity(jsonStringer.toString());

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            new StringEntity("");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Builds a POST to the blocks endpoint with JSON Accept and Content-type headers. The
        // request is tagged with this fragment's hash code, and the callback runs when FeedManager
        // finishes.
        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed()
                {
                    @Override
                    public void onDataProcessed(Response response)
                    {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        // Three outcomes: a failed request shows "Something went wrong.", a null
                        // body shows "No Data Available.", and anything else is parsed.
                        if (feedResponse.hasSucceeded())
                        {
                            if (feedResponse.getResonseString() != null)
                            {
                                try
                                {
                                    // The service returns an escaped, wrapped JSON array; unescape and strip the wrapper
                                    String strRespons = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    // At fewer than four characters, nothing is left once two are
                                    // cut from each end. For example, length 4 gives substring(2,
                                    // 2), an empty string, so this case is treated as no data.
                                    if (strRespons.length() < 4)
                                    {
                                        pdialog.dismiss();
                                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Keeps the characters from index 2 up to, but not including,
                                    // the last two. A 10-character string keeps indices 2 to 7,
                                    // six characters, which must form a JSON array.
                                    String strBlocks = strRespons.substring(2, strRespons.length() - 2);
                                    JSONArray array = new JSONArray(strBlocks);

                                    // Each array element must be an object, or getJSONObject
                                    // throws. A missing BlockNo or BlockName key leaves that field
                                    // unset on the model, and blocks are kept in the server's
                                    // order.
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        BlockModel model = new BlockModel();
                                        JSONObject object = array.getJSONObject(i);
                                        if (object.has("BlockNo"))
                                            model.setBlockNo(object.getString("BlockNo"));

                                        if (object.has("BlockName"))
                                            model.setBlockName(object.getString("BlockName"));

                                        blockList.add(model);
                                    }
                                    // Fills the block spinner; loadBlock also dismisses the
                                    // progress dialog.
                                    loadBlock();
                                } catch (JSONException e)
                                {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
                                    pdialog.dismiss();
                                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                                }
                            } else
                            {
                                pdialog.dismiss();
                                Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                            }
                        } else
                        {
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setActivityTaskId(hashCode()).setHttpHeaderParams(httpHeaderParams);

        FeedManager.getInstance().executeRequest(builder.build(), params);

    }

    /**
     * Rebuilds BlockMem as a new list on every call and gives spnBlock a new adapter and listener,
     * so names from an earlier fetch are not kept.
     */
    private void loadBlock()
    {
        pdialog.dismiss();
        BlockMem = new ArrayList<String>();

        for (int i = 0; i < blockList.size(); i++)
        {
            // Every block needs a BlockName at this point, because getBlockName() is dereferenced
            // for the log line and used as the spinner label.
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();

        spnBlock.setAdapter(adapterBlock);
        // Attaching the adapter makes the spinner report its first item, so strBlockId takes the
        // first block's number before the user touches the spinner.
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                Log.v("package item", (String) parent
                        .getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();

                // Matches by name with no break, so when two blocks share a name the last one's
                // BlockNo is the one kept.
                for (int i = 0; i < blockList.size(); i++)
                {
                    if (blockList.get(i).getBlockName().equals(strBlockName))
                    {
                        strBlockId = blockList.get(i).getBlockNo();
                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

    }

    /**
     * Same request shape as getBlocks, but the body holds both SocietyUserID and SocietyId. The
     * reply fills groupList for loadGroup.
     */
    private void getGroups()
    {
        String url = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";

        List<NameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity params = null;

        try
        {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyUserID")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();
            params = new StringEntity(jsonStringer.toString());

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            new StringEntity("");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed()
                {
                    @Override
                    public void onDataProcessed(Response response)
                    {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        if (feedResponse.hasSucceeded())
                        {
                            if (feedResponse.getResonseString() != null)
                            {
                                try
                                {
                                    String strRespons = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    // Replies of two characters or fewer dismiss the progress
                                    // dialog and hide both extra rows without any message. The
                                    // category stays at 9, with strBlockId still "0" from the
                                    // spnTo listener.
                                    if (strRespons.length() > 2 && strRespons != null)
                                    {
                                        Log.v("response", strRespons);
                                        // Cuts two characters from each end, as in getBlocks,
                                        // before parsing the rest as a JSON array of group
                                        // objects.
                                        String strGroup = strRespons.substring(2, strRespons.length() - 2);
                                        JSONArray array = new JSONArray(strGroup);

                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            GroupModel model = new GroupModel();
                                            JSONObject object = array.getJSONObject(i);
                                            // Ref_Group_ID becomes the group id and GroupName the
                                            // spinner label. An absent key leaves that field
                                            // unset.
                                            if (object.has("Ref_Group_ID"))
                                                model.setGroupId(object.getString("Ref_Group_ID"));

                                            if (object.has("GroupName"))
                                                model.setGroupName(object.getString("GroupName"));

                                            groupList.add(model);
                                        }
                                        loadGroup();
                                    } else
                                    {
                                        pdialog.dismiss();
                                        llBlock.setVisibility(View.GONE);
                                        llGroup.setVisibility(View.GONE);
                                    }

                                } catch (JSONException e)
                                {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
                                    pdialog.dismiss();
                                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                                }
                            } else
                            {
                                pdialog.dismiss();
                                Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                            }
                        } else
                        {
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setActivityTaskId(hashCode()).setHttpHeaderParams(httpHeaderParams);

        FeedManager.getInstance().executeRequest(builder.build(), params);

    }

    /**
     * Same steps as loadBlock, using groupList to rebuild GroupMem, adapterGroup and the spnGroup
     * listener.
     */
    private void loadGroup()
    {
        pdialog.dismiss();
        GroupMem = new ArrayList<String>();

        for (int i = 0; i < groupList.size(); i++)
        {
            // Each group needs a GroupName, since getGroupName() is dereferenced here.
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }
        adapterGroup = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();

        spnGroup.setAdapter(adapterGroup);
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                Log.v("package item", (String) parent
                        .getItemAtPosition(position));
                strGroupName = parent.getItemAtPosition(position).toString();

                for (int i = 0; i < groupList.size(); i++)
                {
                    // Matches by name with no break, so the last group with a given name decides
                    // the id.
                    if (groupList.get(i).getGroupName().equals(strGroupName))
                    {
                        // The group id is stored in strBlockId, which is the field callSendEmail
                        // posts as UserBlockGroup. For category 9 that key therefore carries the
                        // chosen group's id.
                        strBlockId = groupList.get(i).getGroupId();
                        Log.v("strGrpId", strGrpId);
                        Log.v("strGroupName", strGroupName);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Posts the whole message and its options. On a usable reply, it dismisses the progress dialog
     * and calls secondService at least once. On a failure or a JSON error it shows "Something went
     * wrong." in tvError instead of a toast, and does not call secondService.
     */
    private void callSendEmail()
    {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail";

        List<NameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity params = null;
        try
        {
            // UserBlockGroup is a block number, a group id or "0". SendDate, SendTime and SendMin
            // come from the schedule fields. The fixed strings and empty keys are sent exactly as
            // written here.
            JSONStringer jsonStringer = new JSONStringer()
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
            // The body is also written to the log, so the full message text and ids show up in
            // logcat.
            params = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            new StringEntity("");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed()
                {
                    @Override
                    public void onDataProcessed(Response response)
                    {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        Log.v("response", String.valueOf(feedResponse.getResonseString()));
                        if (feedResponse.hasSucceeded())
                        {
                            if (feedResponse.getResonseString() != null)
                            {
                                try
                                {
                                    String strRespons = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    // Replies longer than two characters are stripped and parsed.
                                    // Shorter ones go straight to secondService with an empty id.
                                    if (strRespons.length() > 2 && strRespons != null)
                                    {
                                        Log.v("response", strRespons);
                                        String strId = strRespons.substring(2, strRespons.length() - 2);
                                        JSONArray array = new JSONArray(strId);

                                        // Every object carrying Column1 dismisses the progress
                                        // dialog and starts its own secondService call. A reply
                                        // with two such objects starts two calls.
                                        for (int i = 0; i < array.length(); i++)
                                        {
                                            JSONObject object = array.getJSONObject(i);

                                            if (object.has("Column1"))
                                            {
                                                String msgId = object.getString("Column1");
                                                pdialog.dismiss();
                                                secondService(msgId);
                                            }
                                        }
                                        // isShowing works as a marker here: the dialog is still up
                                        // only if no object had Column1. In that case
                                        // secondService runs once with an empty id.
                                        if (pdialog.isShowing())
                                        {
                                            pdialog.dismiss();
                                            secondService("");
                                        }
                                    } else
                                    {
                                        pdialog.dismiss();
                                        secondService("");
                                    }
                                } catch (JSONException e)
                                {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
                                    pdialog.dismiss();
                                    tvError.setText("Something went wrong.");
                                }
                            } else
                            {
                                pdialog.dismiss();
                                tvError.setText("Something went wrong.");
                            }
                        } else
                        {
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                        }
                    }
                }).setActivityTaskId(hashCode()).setHttpHeaderParams(httpHeaderParams);

        FeedManager.getInstance().executeRequest(builder.build(), params);
    }

    /**
     * Posts the same body keys and values that callSendEmail built, all read from the fragment's
     * fields, to a second endpoint. It then shows each Message in the reply in its own dialog.
     */
    private void secondService(String msgId)
    {
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail1";

        List<NameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity params = null;
        try
        {
            JSONStringer jsonStringer = new JSONStringer()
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
            params = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            new StringEntity("");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed()
                {
                    @Override
                    public void onDataProcessed(Response response)
                    {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        Log.v("response", String.valueOf(feedResponse.getResonseString()));
                        if (feedResponse.hasSucceeded())
                        {
                            if (feedResponse.getResonseString() != null)
                            {
                                try
                                {
                                    String strRespons = feedResponse.getResonseString().replaceAll("\\\\", "");
                                    Log.v("response", strRespons);
                                    // Replies shorter than four characters become an empty string.
                                    // new JSONArray("") then throws JSONException, so the catch
                                    // below writes "Something went wrong." to tvError.
                                    String strId = strRespons.length() >= 4 ? strRespons.substring(2, strRespons.length() - 2) : "";
                                    JSONArray array = new JSONArray(strId);

                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        JSONObject object = array.getJSONObject(i);

                                        // One dialog is shown per object carrying Message; objects
                                        // without it are skipped. If none has it, the user sees
                                        // nothing.
                                        if (object.has("Message"))
                                        {
                                            String msg = object.getString("Message");
                                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                            alertDialog.setTitle("Mail Status");
                                            alertDialog.setMessage(msg);
                                            alertDialog.setButton(AlertDialog
                                                    .BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Pressing OK clears the title (only if etTitle is
                                                    // set), the event date, the start time and the
                                                    // venue. The event name and the schedule fields keep
                                                    // their text.
                                                    if (etTitle != null)
                                                    {
                                                        etTitle.setText("");
                                                    }
                                                    etDate.setText("");
                                                    etfromTime.setText("");
                                                    etEventVenue.setText("");
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    }
                                } catch (JSONException e)
                                {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
                                    tvError.setText("Something went wrong.");
                                }
                            } else
                            {
                                // callSendEmail has already dismissed this dialog before
                                // secondService runs. Dismissing a dialog that is not showing has
                                // no effect.
                                pdialog.dismiss();
                                tvError.setText("Something went wrong.");
                            }
                        } else
                        {
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                        }
                    }
                }).setActivityTaskId(hashCode()).setHttpHeaderParams(httpHeaderParams);

        FeedManager.getInstance().executeRequest(builder.build(), params);

    }

    /**
     * These overrides are empty because this fragment has no menu items or action-bar clicks to
     * handle.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item)
    {

    }

    @Override
    public void optionMenuCreated(Menu menu)
    {

    }
}
