/*
 * Lets the user compose and post an SMS notice about honey bee removal in a block, sent at once or
 * scheduled. initUIFirstTime wires the form, reads the society and user ids from shared
 * preferences and fetches the society's blocks for the top spinner. Picking recipient 7 or 8
 * fetches the blocks again for a second spinner, and picking 9 fetches subgroups. Spinner and
 * picker callbacks keep each choice in string fields such as strSendToId, strBlockId,
 * strBlockName, SendType and the later date and time; onClick checks them and builds the message
 * text. After a confirmation dialog, callSendEmail posts the request, and its response leads to
 * secondService, which posts the same body to a second endpoint and shows each status message
 * returned. The block, group and send requests run behind a non-cancelable progress dialog that
 * their callbacks dismiss.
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
 * Class related to SMS to Honey Bees Removal Page.
 */
public class SMSHoneyBeesRemFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Views looked up in initUIFirstTime. The date and time EditTexts are filled only by their
     * picker dialogs, because their input type is set to TYPE_NULL.
     */
    private Switch switchSMS;
    private EditText etliftDate, etDateLater, etTimeLater;
    private EditText etfromTime, etToTime;
    private LinearLayout llBlock, llGroup, llLater;
    private TextView tvError;
    private Spinner spnTo, spnBlock, spnGroup, spnBlockSelected;
    private TextView tvSocName;
    private Button btnSend;
    private CheckBox chkInclMangr;

    /**
     * Calendar is read once in initUIFirstTime. mYear, mMonth, mDay, mHour and mMin hold that
     * moment, so every picker first opens at the time the screen was built, not the time of the
     * tap. mMonth is zero-based, as Calendar returns it.
     */
    private Calendar newCalendar;
    private DatePickerDialog datePickerDialog, datePickerDialog_One;
    private int mYear, mMonth, mDay;
    private TimePickerDialog timePickerDialog, timePickerDialog_One;
    private TimePickerDialog timePickerDialog_To;
    private int mHour, mMin;

    /**
     * The nine fixed recipient choices, with ids "1" to "9". Ids above "6" need a block or
     * subgroup picked in a second spinner.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<SmsUserModels>();
    /**
     * Filled by both block requests. The recipient listener empties it before getBlocks refills
     * it, and both block spinner listeners look names up in it.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
    private ArrayAdapter<String> adapterSendTo, adapterBlock, adapterGroup;
    /**
     * Recipient names in memberList order, so spinner position i matches memberList entry i.
     */
    private ArrayList<String> SendTo = new ArrayList<String>();
    private ArrayList<String> GroupMem = new ArrayList<String>();
    private ArrayList<String> BlockMem = new ArrayList<String>();
    private ProgressDialog pdialog;

    /**
     * strBlockId goes out as UserBlockGroup and starts at "0". It holds a block number or, for
     * recipient 9, a subgroup id set in loadGroup. strBlockName is the name picked in
     * spnBlockSelected and is the block named in the SMS text.
     */
    private String strSId, strUserId, strSocName, strBlockId = "0", strBlockName, strGroupName;
    /**
     * strSendToId goes out as UserType. strSms is sent as SendSMS and stays "1", since nothing in
     * this class assigns it again.
     */
    private String strSendTo, strSms = "1", strSendToId, strGrpId = "0";
    /**
     * strIncludeManager is set to "1" or "0" from the checkbox on each tap of the send button,
     * before the form is checked.
     */
    private String strSmsMessage, strIncludeManager;
    /**
     * Later hour and minute are strings from the later time picker, 0 to 23 and 0 to 59.
     * strLaterDate is copied from the later date field only when a scheduled send passes its
     * check. All three are sent even with an immediate send.
     */
    private String strHr = "0", strMin = "0", strLaterHr = "0", strLaterMin = "0", strLaterDate = "";
    /**
     * Mirrors the send-later switch. onClick reads it to decide whether the later date and time
     * are required.
     */
    private Boolean sendLater = false;
    /**
     * "1" sends at once and "2" schedules. The switch listener keeps it in step, and onClick sets
     * it again before any request is built.
     */
    private String SendType = "1";

    View item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the returned view is the layout root itself; initUIFirstTime
        // finds every widget through mView.
        super.onCreateView(inflater,container , savedInstanceState);
        mView = inflater.inflate(R.layout.sms_honey_bee,null);
        return mView;
    }

    /*Change the title name of fragment.*/
    @Override
    public void onResume(){
        // The cast needs the hosting context to be MainActivity; any other host throws
        // ClassCastException here.
        super.onResume();
        ((MainActivity)getContext()).changeTitle(this);
    }

    /**
     * Left empty: this screen adds no action bar setup, menu items or item handling of its own.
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

    /**
     * Setup runs in a fixed order: views, then the calendar snapshot and stored ids, then the
     * block request, which needs strSId, then listeners, the recipient list and the pickers. The
     * block result arrives through a callback that fills spnBlockSelected.
     */
    @Override
    protected void initUIFirstTime() {
        /**
         * Initialize the UI components.
         */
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
        // One snapshot feeds all five picker dialogs built at the end of this method.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);
        // strSId and strUserId go into the request bodies, and strSocName ends the SMS text after
        // "Send By - ".
        DeviceResourceManager drm = new DeviceResourceManager(mContext);
        /**
         * Gettin Data from the Shared Pref.
         */
        strSId = drm.getDataFromSharedPref("SocietyID", true);
        strUserId = drm.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = drm.getDataFromSharedPref("SocietyName", true);

        // Shows the stored society name at the top of the form.
        tvSocName.setText(strSocName);

        // Back and outside taps cannot close this dialog. getBlockSelected's callback closes it,
        // through loadBlockSelected on success or in its error branches.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();
        // Must come after strSId is read, because the request body carries the society id.
        getBlockSelected(strSId);
        // TYPE_NULL keeps the soft keyboard from opening. A tap reaches onClick instead, which
        // opens the matching picker.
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
        // The id is what the server receives as UserType. The name is only what the spinner shows
        // and what the listener matches on.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "All Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        // Copies names in list order so the adapter and memberList share positions.
        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }
        adapterSendTo = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Fires when the spinner first settles on its first entry and on each later pick. The
        // first call sets strSendToId to "1", so a send has a recipient even if the list is never
        // opened.
        spnTo
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.v("Send To", (String) parent.getItemAtPosition(position));
                        // The selected name; the loop below turns it back into an id.
                        strSendTo = parent.getItemAtPosition(position).toString();

                        // Finds the picked entry by name. The names in memberList all differ, so
                        // at most one entry matches.
                        for (int i = 0; i < memberList.size(); i++) {
                            if (memberList.get(i).getName().equals(strSendTo)) {
                                strSendToId = memberList.get(i).getId();
                                Log.v("strSendToID", strSendToId);
                                Log.v("strPackageName", strSendTo);
                                // Any change of recipient discards the previous block or subgroup
                                // id. For choices 1 to 6, strBlockId then stays "0" until
                                // spnBlockSelected reports a selection again. For 7 to 9, the
                                // first entry of the newly loaded list fills it.
                                strBlockId = "0";
                                strGrpId = "0";
                                // Ids 7, 8 and 9 need a second choice. For example, "Only Owners
                                // of Blocks" has id "8": the block panel opens, the group panel
                                // hides and the blocks are fetched again.
                                if (Integer.parseInt(strSendToId) > 6) {
                                    switch (Integer.parseInt(strSendToId)) {
                                        // Cases 7 and 8 take the same steps; only UserType tells
                                        // the server whether residents or owners are meant.
                                        // blockList is emptied first, so the refetched blocks do
                                        // not add to those already loaded.
                                        case 7:
                                            strSendToId = "7";
                                            llBlock.setVisibility(View.VISIBLE);
                                            llGroup.setVisibility(View.GONE);
                                            blockList.clear();
                                            // A new dialog replaces the reference. getBlocks
                                            // closes this one, through loadBlock or its error
                                            // branches.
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
                                        // Subgroups: groupList is emptied first, so getGroups does
                                        // not append to an earlier load.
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
                                    // For ids 1 to 6 both selection panels are hidden and no
                                    // request runs.
                                    strSendToId = memberList.get(i).getId();
                                    llGroup.setVisibility(View.GONE);
                                    llBlock.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // Nothing is reset when the selection goes away; the last ids stay.
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });
        // The screen starts in send-now mode, with the later date and time panel hidden.
        switchSMS.setChecked(false);
        SendType = "1";
        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // On: the later date and time fields appear and become required when sending.
                if (isChecked) {
                    SendType = "2";
                    sendLater = true;
                    llLater.setVisibility(View.VISIBLE);
                } else {
                    // Off: the panel hides and SendType returns to "1". Any later hour, minute or
                    // date already stored is kept.
                    SendType = "1";
                    sendLater = false;
                    llLater.setVisibility(View.GONE);
                }
            }
        });
        // Lift date picker. monthOfYear is zero-based, so 1 is added: monthOfYear 2 with
        // dayOfMonth 5 gives text starting "3-5-". The format is month-day-year with no zero
        // padding.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etliftDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);
        // Opens in 12-hour mode because the last argument is false, but hourOfDay is still 0 to 23
        // and neither part is padded: 2:05 pm arrives as "14:5". The text goes into the message
        // exactly as shown.
        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etfromTime.setText(hourOfDay + ":" + minute);
            }
        }, mHour, mMin, false);
        // End time, in the same unpadded hour:minute text as the start time.
        timePickerDialog_To = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                etToTime.setText(hourOfDay + ":" + minute);
            }
        }, mHour, mMin, false);
        // Later date, in the same month-day-year text. Unlike the lift date, no earliest day is
        // set on it before it is shown.
        datePickerDialog_One = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etDateLater.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
            }
        }, mYear, mMonth, mDay);
        // Besides the field text, it stores the hour and minute as separate strings for SendTime
        // and SendMin. The date is read from its field only at send time.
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
     * To get the Selected block
     *
     * @param strSId Society Id
     */
    private void getBlockSelected(String strSId) {
        // Posts the society id to BrodcastBindBlocks and fills the top block spinner, whose pick
        // names the block in the message. It runs once, from initUIFirstTime, and appends to
        // blockList without clearing it first.
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";

        // Every request in this class sends the same JSON Accept and Content-type headers.
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        // If building the body throws, the exception is only printed, entity stays null and the
        // request is still sent.
        StringEntity entity = null;
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // Callback: it logs the status code. A failed response or a null body closes the progress
        // dialog and shows a toast; otherwise the body is cleaned, sliced and parsed.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {
                            String jsonData = feedResponse.getResonseString();
                            // The regex "\\\\" matches a single backslash, so every backslash is
                            // removed, including any inside block names. For example, the text
                            // a\"b becomes a"b.
                            jsonData = jsonData.replaceAll("\\\\", "");
                            // Drops the first two and the last two characters of the
                            // backslash-free text before parsing; a shorter response counts as no
                            // blocks. For example, a 10-character response keeps
                            // characters 2 to 7, six in all, and that slice must be a JSON array.
                            jsonData = jsonData.length() >= 4 ? jsonData.substring(2, jsonData.length() - 2) : "[]";
                            JSONArray jSonArray = new JSONArray(jsonData);
                            // Each object becomes a BlockModel. BlockNo and BlockName are copied
                            // only when present, so a missing key leaves whatever BlockModel
                            // starts with.
                            for (int y = 0; y < jSonArray.length(); y++) {
                                BlockModel object = new BlockModel();
                                JSONObject jObject = jSonArray.getJSONObject(y);
                                if (jObject.has("BlockNo")) {
                                    object.setBlockNo(jObject.getString("BlockNo"));
                                }
                                if (jObject.has("BlockName")) {
                                    object.setBlockName(jObject.getString("BlockName"));
                                }
                                blockList.add(object);
                            }
                            // Reached only when the whole array parsed. A parse error stops before
                            // the spinner is touched, so it stays empty.
                            loadBlockSelected();
                        } catch (JSONException e) {
                            // Closes the dialog so the form stays usable after a bad response.
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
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

        // Sends the built request with the JSON body; the outcome comes back through the callback
        // above.
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
    }

    /**
     * To add Blocks to spinner.
     */
    private void loadBlockSelected() {
        // Closes the dialog shown in initUIFirstTime before the spinner is filled.
        pdialog.dismiss();
        // A fresh list each time, so the adapter below holds just the names now in blockList, in
        // its order.
        BlockMem = new ArrayList<String>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        // Setting a non-empty adapter makes the first block the current selection, and the
        // listener reports it. This fills strBlockName (and, for recipients 1 to 6, strBlockId)
        // without a tap as soon as any block exists.
        spnBlockSelected.setAdapter(adapterBlock);
        spnBlockSelected
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.v("package item", (String) parent.getItemAtPosition(position));
                        // strBlockName takes the picked name for every recipient choice, so it is
                        // always the block named in the SMS text.
                        strBlockName = parent.getItemAtPosition(position).toString();
                        for (int i = 0; i < blockList.size(); i++) {
                            // Blocks are matched by display name and the loop does not stop at the
                            // first match, so if two blocks share a name, the number of the last
                            // one wins.
                            // The block or subgroup that recipients 7 to 9 pick in their own
                            // spinner, sent as UserBlockGroup, is not replaced from here.
                            if (blockList.get(i).getBlockName().equals(strBlockName)
                                    && !"7".equals(strSendToId) && !"8".equals(strSendToId) && !"9".equals(strSendToId)) {
                                strBlockId = blockList.get(i).getBlockNo();
                                Log.v("strBlockId", strBlockId);
                                Log.v("strBlockName", strBlockName);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id: the five date and time fields each open their own picker, and the
        // send button checks the form and sends. Other ids do nothing.
        switch (v.getId()) {

            case R.id.meeting_date:
                // The earliest day is set each time the dialog opens, from the current time less
                // ten seconds, so earlier days cannot be picked while today can.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();
                break;
            case R.id.meeting_from_time:
                timePickerDialog.show();
                break;
            case R.id.meeting_to_time:
                timePickerDialog_To.show();
                break;
            // Later date: no earliest day is set before this picker opens.
            case R.id.atv_date:
                datePickerDialog_One.show();
                break;
            case R.id.atv_time:
                timePickerDialog_One.show();
                break;
            case R.id.meeting_btnSend:
                // The checked and unchecked branches run the same steps; only the IncludeManager
                // value, "1" or "0", differs.
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    // strBlockName is required for every recipient choice, including subgroup and
                    // whole-society ones. It is filled from the top block spinner, so the check
                    // fails until blocks have loaded. Apache
                    // TextUtils.isEmpty treats null the same as "".
                    if (!TextUtils.isEmpty(etliftDate.getText().toString().trim()) && !TextUtils.isEmpty(etfromTime.getText().toString().trim()) && !TextUtils.isEmpty(etToTime.getText().toString().trim()) && !TextUtils.isEmpty(strBlockName)) {
                        // Message: the block name, the lift date and the two times as shown in
                        // their fields, then a fixed request and, after a line break, the society
                        // name. With block "A" and times "9:0" and "11:30", it reads "Honey Bees
                        // Removal in Block A on <date> from 9:0 to 11:30  Please make necessary
                        // arrangements." followed by the sender line.
                        strSmsMessage ="Honey Bees Removal in Block "+ strBlockName +" on "+ etliftDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() + " to " + etToTime.getText().toString().trim() + "  Please make necessary arrangements.\nSend By - " + strSocName;
                        if (sendLater) {
                            SendType = "2";
                            // A scheduled send needs both later fields filled. The date text is
                            // copied into strLaterDate only at this point.
                            if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                // Only OK on this dialog leads to callSendEmail. Closing it any
                                // other way sends nothing and leaves the form as it is.
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Honey Bees Removal?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // callSendEmail's callback dismisses this dialog before it
                                        // calls secondService or reports an error.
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
                                // A failed later-field check resets the stored hour, minute and
                                // date to their starting values and clears the later time field.
                                // The later date field keeps its text, so only the time must be
                                // picked again.
                                strLaterHr = "0";
                                strLaterMin = "0";
                                strLaterDate = "";
                                etTimeLater.setText("");
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // Send-now path: SendType is set to "1" for the request.
                            SendType = "1";
                            final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Honey Bees Removal?");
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
                        // Shown when the lift date, either time or strBlockName is empty; nothing
                        // is sent.
                        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // Mirrors the checked branch with IncludeManager "0". A change to the checks
                    // or the message text has to be made in both branches.
                    strIncludeManager = "0";
                    if (!TextUtils.isEmpty(etliftDate.getText().toString().trim()) && !TextUtils.isEmpty(etfromTime.getText().toString().trim()) && !TextUtils.isEmpty(etToTime.getText().toString().trim()) && !TextUtils.isEmpty(strBlockName)) {
                        strSmsMessage ="Honey Bees Removal in Block "+ strBlockName +" on "+ etliftDate.getText().toString().trim() + " from " + etfromTime.getText().toString().trim() + " to " + etToTime.getText().toString().trim() + "  Please make necessary arrangements.\nSend By - " + strSocName;
                        if (sendLater) {
                            SendType = "2";
                            if (!android.text.TextUtils.isEmpty(etDateLater.getText().toString().trim()) && !android.text.TextUtils.isEmpty(etTimeLater.getText().toString().trim())) {
                                strLaterDate = etDateLater.getText().toString().trim();
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send a SMS for Honey Bees Removal?");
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
                                strLaterHr = "0";
                                strLaterMin = "0";
                                strLaterDate = "";
                                etTimeLater.setText("");
                                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Error: Fill Details");
                                alertDialog.setMessage("Please fill date and time.");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            SendType = "1";
                            final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS for Honey Bees Removal?");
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
                        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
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
     * To call the Broadcast Sending service.
     */
    private void callSendEmail() {
        // Posts the message to BrodcastSendEmail. Every value comes from fields set earlier by the
        // spinners, the pickers and onClick, so it is only called after onClick's checks pass.
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // UserType is the recipient id, and UserBlockGroup is the block or subgroup id.
            // MsgSMSBody and Remark both carry the message. SendType, SendDate, SendTime and
            // SendMin schedule it. EmailSMSType "3" and FromType "1" are fixed, and ReplyTo, CC,
            // Subject and SMSTemplateId are sent empty.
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
            entity = new StringEntity(js.toString());
            // Logs the full request body, including the message text.
            Log.e("Send EMail", js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // Callback: a failed response, a null body or a parse error closes the dialog and writes
        // the error into tvError instead of a toast.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {
                            String jsonData = feedResponse.getResonseString();
                            jsonData = jsonData.replaceAll("\\\\", "");
                            // A body over two characters is sliced like the block responses and
                            // searched for Column1. Two or fewer characters skip straight to
                            // secondService("").
                            if (jsonData.length() > 2 && jsonData != null) {
                                Log.v("response", jsonData);
                                jsonData = jsonData.substring(2, jsonData.length() - 2);
                                JSONArray jsonArray = new JSONArray(jsonData);
                                // Each object with Column1 closes the dialog and calls
                                // secondService with that value, so three such objects give three
                                // calls. If none has it, the dialog is still showing and the check
                                // below makes one call with an empty string. Either way, a parsed
                                // array leads to at least one call.
                                for (int y = 0; y < jsonArray.length(); y++) {
                                    JSONObject jobj = jsonArray.getJSONObject(y);
                                    if (jobj.has("Column1")) {
                                        String responseSP = jobj.getString("Column1");
                                        pdialog.dismiss();
                                        secondService(responseSP);
                                    }
                                }
                                // isShowing is false only when some Column1 entry already closed
                                // the dialog, which keeps this fallback from running a second
                                // time.
                                if (pdialog.isShowing()) {
                                    pdialog.dismiss();
                                    secondService("");
                                }
                            } else {
                                pdialog.dismiss();
                                secondService("");
                            }

                        } catch (JSONException e) {
                            pdialog.dismiss();
                            tvError.setText("Something went wrong.");
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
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

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
    }

    /**
     * To call the service to get the Success or failure response.
     *
     * @param responseSP String of the return value.
     */
    private void secondService(final String responseSP) {
        // Posts the same request to BrodcastSendEmail1 and shows the server's status text. It runs
        // only from callSendEmail's callback, after that callback has closed the progress dialog,
        // so no dialog is opened here.
        String url = Society360AdminDataStore.URL + "BrodcastSendEmail1";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // Built again from the same fields, with no change in between, so it matches the first
            // request's body.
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
            entity = new StringEntity(js.toString());
            Log.e("Send EMail", js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                Log.v("response", String.valueOf(feedResponse.getResonseString()));
                // Success is decided by hasSucceeded and a non-null body; the status text itself
                // comes from the Message entries.
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {
                            String jsonData = feedResponse.getResonseString();
                            jsonData = jsonData.replaceAll("\\\\", "");
                            Log.v("response", jsonData);
                            // Same slice as the block responses. A body shorter than four
                            // characters counts as an empty array and shows nothing.
                            jsonData = jsonData.length() >= 4 ? jsonData.substring(2, jsonData.length() - 2) : "[]";
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for (int y = 0; y < jsonArray.length(); y++) {
                                JSONObject jobj = jsonArray.getJSONObject(y);
                                // Each object with Message opens its own status dialog, so several
                                // such objects stack several dialogs.
                                if (jobj.has("Message")) {
                                    String responseSP = jobj.getString("Message");
                                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(responseSP);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        // OK clears the lift date, both times and the stored
                                        // message. Recipient, block, checkbox and the later fields
                                        // keep their values for the next send.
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
                            // A parse failure goes to tvError; the progress dialog was already
                            // closed by the caller.
                            tvError.setText("Something went wrong.");
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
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

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
    }

    /**
     * To get the blocks.
     */
    private void getBlocks() {
        // Same request as getBlockSelected, but it fills spnBlock, the block panel for recipients
        // 7 and 8. The recipient listener empties blockList and shows a progress dialog before
        // calling it; this callback closes that dialog.
        String url = Society360AdminDataStore.URL + "BrodcastBindBlocks";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {
                            String jsonData = feedResponse.getResonseString();
                            jsonData = jsonData.replaceAll("\\\\", "");
                            jsonData = jsonData.length() >= 4 ? jsonData.substring(2, jsonData.length() - 2) : "[]";
                            JSONArray jSonArray = new JSONArray(jsonData);
                            for (int y = 0; y < jSonArray.length(); y++) {
                                BlockModel object = new BlockModel();
                                JSONObject jObject = jSonArray.getJSONObject(y);
                                if (jObject.has("BlockNo")) {
                                    object.setBlockNo(jObject.getString("BlockNo"));
                                }
                                if (jObject.has("BlockName")) {
                                    object.setBlockName(jObject.getString("BlockName"));
                                }
                                // Refills blockList, which spnBlockSelected's listener also
                                // searches when matching names.
                                blockList.add(object);
                            }
                            // Runs only after the whole array parsed; on a parse error spnBlock
                            // keeps its old adapter.
                            loadBlock();
                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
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

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
    }

    /**
     * To add Blocks to spinner.
     */
    private void loadBlock() {
        // Closes the dialog the recipient listener showed for this request.
        pdialog.dismiss();
        BlockMem = new ArrayList<String>();
        for (int i = 0; i < blockList.size(); i++) {
            Log.v("Group", blockList.get(i).getBlockName().toString());
            BlockMem.add(blockList.get(i).getBlockName());
        }
        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        // Setting the adapter reports the first block to the listener, replacing strBlockId with
        // the first entry of the freshly loaded list.
        spnBlock.setAdapter(adapterBlock);
        spnBlock
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.v("package item", (String) parent.getItemAtPosition(position));
                        // A local: the block named in the message stays the one picked in
                        // spnBlockSelected.
                        String strBlockName = parent.getItemAtPosition(position).toString();
                        for (int i = 0; i < blockList.size(); i++) {
                            if (blockList.get(i).getBlockName().equals(strBlockName)) {
                                // Sets the block number for recipients 7 and 8. The number, not
                                // the name, goes to the server as UserBlockGroup.
                                strBlockId = blockList.get(i).getBlockNo();
                                Log.v("strBlockId", strBlockId);
                                Log.v("strBlockName", strBlockName);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });

    }

    /**
     * To get the Groups.
     */
    private void getGroups() {
        // Posts the user id and society id to BrodcastAllMemSubGroup and fills the subgroup
        // spinner shown for recipient 9.
        String url = Society360AdminDataStore.URL + "BrodcastAllMemSubGroup";

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer js = new JSONStringer().object()
                    .key("SocietyUserID").value(strUserId)
                    .key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity params;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {
                            String jsonData = feedResponse.getResonseString();
                            jsonData = jsonData.replaceAll("\\\\", "");
                            // A body over two characters is sliced and read as an array of
                            // subgroups. Otherwise both selection panels are hidden and strBlockId
                            // stays "0", while UserType remains "9".
                            if (jsonData.length() > 2 && jsonData != null) {
                                Log.v("response", jsonData);
                                jsonData = jsonData.substring(2, jsonData.length() - 2);
                                JSONArray jSonArray = new JSONArray(jsonData);
                                for (int y = 0; y < jSonArray.length(); y++) {
                                    GroupModel object = new GroupModel();
                                    JSONObject jObject = jSonArray.getJSONObject(y);
                                    if (jObject.has("Ref_Group_ID")) {
                                        object.setGroupId(jObject.getString("Ref_Group_ID"));
                                    }
                                    if (jObject.has("GroupName")) {
                                        object.setGroupName(jObject.getString("GroupName"));
                                    }
                                    // Ref_Group_ID and GroupName are copied only when present, as
                                    // with the block fields.
                                    groupList.add(object);
                                }
                                // Reached only after the whole array parsed; a parse error leaves
                                // spnGroup as it was.
                                loadGroup();
                            } else {
                                pdialog.dismiss();
                                llBlock.setVisibility(View.GONE);
                                llGroup.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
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

        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), entity);
    }

    /**
     * To add Group Names to spinner.
     */
    private void loadGroup() {
        // Closes the dialog the recipient listener showed before getGroups.
        pdialog.dismiss();
        GroupMem = new ArrayList<String>();
        for (int i = 0; i < groupList.size(); i++) {
            Log.v("Group", groupList.get(i).getGroupName().toString());
            GroupMem.add(groupList.get(i).getGroupName());
        }
        adapterGroup = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        // Setting a non-empty adapter selects the first subgroup, and the listener reports it, so
        // strBlockId gets that group's id without a tap.
        spnGroup.setAdapter(adapterGroup);
        spnGroup
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        Log.v("package item", (String) parent.getItemAtPosition(position));
                        // strGroupName is used only for matching and logging; it does not appear
                        // in the message.
                        strGroupName = parent.getItemAtPosition(position).toString();
                        for (int i = 0; i < groupList.size(); i++) {
                            if (groupList.get(i).getGroupName().equals(strGroupName)) {
                                // The request has a single UserBlockGroup slot, so the subgroup id
                                // is stored in strBlockId, the field that fills it. A later
                                // recipient change resets it to "0".
                                strBlockId = groupList.get(i).getGroupId();
                                Log.v("strGrpId", strGrpId);
                                Log.v("strGroupName", strGroupName);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });

    }

}
