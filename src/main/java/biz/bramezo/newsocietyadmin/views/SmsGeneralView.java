/*
 * Builds and runs a screen that broadcasts an SMS to a society's members, either right away or at
 * a chosen date and time. getNewView binds the widgets and sets up the recipient spinner, the
 * send-later switch and the date and time pickers. Picking a block-based or subgroup-based
 * recipient fetches that list from the server and fills a second spinner, whose pick is kept in
 * strBlockId. Pressing send checks the message, and the schedule when one is wanted, asks for
 * confirmation and then posts a JSON payload built from the fields those listeners filled. Each
 * server call shows a progress dialog that cannot be cancelled, held in pdialog, and its response
 * callback dismisses it.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
 * The form's state lives in fields rather than being read from widgets at send time. Listeners
 * write the recipient type, block or group, schedule and flags into the str* fields, and
 * callSendEmail serializes whatever those fields hold at that moment.
 */
public class SmsGeneralView extends BaseView {

    private Spinner spnTo, spnBlock, spnGroup;
    private ArrayAdapter<String> adapterSendTo, adapterBlock, adapterGroup;
    private EditText etMsg, etDate, etTime;
    private Button btnSend;
    /**
     * Both pickers are built once in getNewView and shown again on each tap of the date or time
     * field.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    /**
     * SendType is "1" for an immediate send and "2" for a scheduled one. onClick sets it again
     * from sendLater just before confirming, so that value is the one posted, not the switch
     * listener's. strSms is never changed here and always goes out as "1".
     */
    private String strGrpId = "0", SendType = "1", strMsg, strTo, strSms = "1";
    /**
     * Schedule parts sent with every request. An immediate send posts SendDate as "" and SendTime
     * and SendMin as "0", unless the time picker set strHr and strMin earlier in the same session.
     */
    private String strDate = "", strHr = "0", strMin = "0";
    private String strUserId, strSId, strSendTo, strSocName;
    /**
     * strBlockId is what goes out as UserBlockGroup. It holds a block number after a block pick, a
     * group id after a subgroup pick, and "0" otherwise. The recipient listener resets it to "0"
     * whenever the recipient type changes. strSendToId is the recipient category id, "1" to "9".
     */
    private String strBlockName, strGroupName, strBlockId = "0", strSendToId, strIncludeManager;
    private Calendar newCalendar;
    private int mYear, mMonth, mDay, mHour, mMin;
    /**
     * Shared by every request. Each caller stores a new dialog here before sending, and the
     * response handling closes whatever dialog this field holds when it runs.
     */
    private ProgressDialog pdialog;
    private Switch switchSMS;

    /**
     * Mirrors the send-later switch. onClick reads it to decide whether a date and time are
     * required and which SendType to post.
     */
    private Boolean sendLater = false;

    private LinearLayout llBlock, llGroup, llLater, ll_Comm;
    private TextView tvError;
    private CheckBox chkInclMangr;
    /**
     * Display names shown in the group and block spinners. They are rebuilt in loadGroup and
     * loadBlock in the same order as groupList and blockList.
     */
    private ArrayList<String> GroupMem = new ArrayList<>();
    private ArrayList<String> BlockMem = new ArrayList<>();
    /**
     * Fixed catalogue of recipient types. Its names fill the first spinner, and a selection is
     * mapped back to its id by comparing names.
     */
    private ArrayList<SmsUserModels> memberList = new ArrayList<>();

    /**
     * Filled by the getGroups and getBlocks callbacks, which append. The recipient listener clears
     * them before each fetch, so a list never mixes results from two requests.
     */
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    private ArrayList<BlockModel> blockList = new ArrayList<>();

    private ArrayList<String> SendTo = new ArrayList<>();

    public SmsGeneralView(Context context) {
        super(context);
    }

    /**
     * Inflates the layout, binds the widgets and reads the society id, user id and society name
     * from shared preferences. It then installs every listener the send flow depends on. The
     * spinner's first reported selection gives strSendToId its starting value of "1".
     */
    @Override
    public View getNewView(int viewId, ViewGroup parent) {
        final View view = mInflater.inflate(viewId, parent, false);

        spnTo = (Spinner) view.findViewById(R.id.sms_spnSendTo);
        spnBlock = (Spinner) view.findViewById(R.id.mail_spnReplyBlock);
        spnGroup = (Spinner) view.findViewById(R.id.mail_spnReplyGroup);
        etMsg = (EditText) view.findViewById(R.id.sms_etMessage);
        // Hides the soft keyboard once the message box loses focus, so the keyboard does not stay
        // over the switch, pickers and send button.
        etMsg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        switchSMS = (Switch) view.findViewById(R.id.sms_switch);
        etDate = (EditText) view.findViewById(R.id.atv_date);
        etTime = (EditText) view.findViewById(R.id.atv_time);
        btnSend = (Button) view.findViewById(R.id.sms_btnSend);

        chkInclMangr = (CheckBox) view.findViewById(R.id.sms_includeManager);

        llLater = (LinearLayout) view.findViewById(R.id.ll_sendLater);
        tvError = (TextView) view.findViewById(R.id.sms_error);

        llBlock = (LinearLayout) view.findViewById(R.id.ll_replyBlock);
        llGroup = (LinearLayout) view.findViewById(R.id.ll_replyGroup);
        llLater = (LinearLayout) view.findViewById(R.id.ll_sendLater);


        ll_Comm = (LinearLayout) view.findViewById(R.id.ll_communication);

        // Today's date and the current time seed the pickers built further down, so both open on
        // the present moment.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        // These three values identify the sender and the society in the requests. strSocName is
        // also appended to every outgoing message.
        DeviceResourceManager resourceManager = new DeviceResourceManager(mContext);
        strSId = resourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = resourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = resourceManager.getDataFromSharedPref("SocietyName", true);

        etDate.setOnClickListener(this);
            etTime.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Ids are the strings "1" to "9" and are parsed as integers in the selection listener.
        // Names must stay unique, because a selection is turned back into an id by matching names.
        memberList.add(new SmsUserModels("1", "All Users"));
        memberList.add(new SmsUserModels("2", "Only users who live here"));
        memberList.add(new SmsUserModels("3", "Only Primary contacts"));
        memberList.add(new SmsUserModels("4", "Wll Owners"));
        memberList.add(new SmsUserModels("5", "All Tenants"));
        memberList.add(new SmsUserModels("6", "Association Committee"));
        memberList.add(new SmsUserModels("7", "All Residents of Blocks"));
        memberList.add(new SmsUserModels("8", "Only Owners of Blocks"));
        memberList.add(new SmsUserModels("9", "All members of Subgroup"));

        for (int i = 0; i < memberList.size(); i++) {
            SendTo.add(memberList.get(i).getName());
        }
        adapterSendTo = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, SendTo);
        adapterSendTo.notifyDataSetChanged();
        spnTo.setAdapter(adapterSendTo);
        // Runs for each recipient choice. It finds the chosen label in memberList to get its id,
        // then resets the block and group choices to "0", so an earlier block or subgroup pick
        // never travels with a new recipient type.
        spnTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strSendTo = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getName().equals(strSendTo)) {
                        strSendToId = memberList.get(i).getId();
                        Log.v("strSendToID", strSendToId);
                        Log.v("strPackageName", strSendTo);
                        strBlockId = "0";
                        strGrpId = "0";

                        // block and subgroup recipients need a second selection loaded from the server
                        if (Integer.parseInt(strSendToId) > 6) {
                            // Ids 7 and 8 both fetch the block list and show the block row; id 9
                            // fetches subgroups and shows the group row. The target list is
                            // cleared first because the fetch callbacks append to it.
                            switch (Integer.parseInt(strSendToId)) {
                                case 9:

                                    strSendToId = "9";
                                    llGroup.setVisibility(View.VISIBLE);
                                    llBlock.setVisibility(View.GONE);
                                    groupList.clear();
                                    // The dialog cannot be cancelled, so the user waits until the
                                    // response handling or loadGroup dismisses it.
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();
                                    getGroups();
                                    break;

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
                            }
                        } else {
                            // Ids 1 to 6 need no second choice, so both extra rows are hidden and
                            // strBlockId stays "0".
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


        // TYPE_NULL keeps the keyboard from opening on these fields. A tap instead reaches
        // onClick, which shows the matching picker.
        etDate.setInputType(InputType.TYPE_NULL);
        etTime.setInputType(InputType.TYPE_NULL);
        etDate.setOnClickListener(this);
        etTime.setOnClickListener(this);

        // The switch is set unchecked before its listener is attached, so the listener does not
        // run here and the form starts in send-now mode.
        switchSMS.setChecked(false);
        SendType = "1";

        switchSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For sending, only sendLater and the visibility of the date and time row matter
                // here. The SendType written in this listener is replaced in onClick before any
                // request.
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

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. For example, monthOfYear 0 with
                // dayOfMonth 9 gives "1-9-" followed by the year. This text, with no zero padding,
                // is what gets posted as SendDate.
                etDate.setText(monthOfYear + 1 + "-" + dayOfMonth + "-" + year);
            }

        }, mYear, mMonth, mDay);

        timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay runs from 0 to 23 even though the dialog shows a 12-hour clock.
                // Picking 3:07 PM gives the text "15:7", strHr "15" and strMin "7".
                etTime.setText(hourOfDay + ":" + minute);
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, mHour, mMin, false);

        return view;
    }

    /**
     * Routes taps from the date field, the time field and the send button. A send first needs a
     * non-blank message; with send-later on it also needs non-blank date and time text. Only then
     * does it ask for confirmation before posting. The two outer branches differ only in
     * IncludeManager ("1" or "0") and in the spacing before the appended society name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.atv_date:
                // Blocks past days from being picked while keeping today selectable.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;
            case R.id.atv_time:
                timePickerDialog.show();
                break;

            case R.id.sms_btnSend:
                if (chkInclMangr.isChecked()) {
                    strIncludeManager = "1";
                    if (!TextUtils.isEmpty(etMsg.getText().toString().trim())) {
                        // The trimmed text plus a line naming the society is posted as both
                        // MsgSMSBody and Remark. For example, "Meeting at six" from society X
                        // becomes "Meeting at six \n Send By - X".
                        strMsg = etMsg.getText().toString().trim() + " \n Send By - " + strSocName;

                        if (sendLater) {
                            SendType = "2";
                            // Only checks that both fields have text. Their format comes from the
                            // picker callbacks, because the fields accept no typing.
                            if (!TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(etTime.getText().toString().trim())) {
                                strDate = etDate.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send an SMS?");
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new ProgressDialog replaces pdialog on each
                                        // confirmation, and the request callback dismisses
                                        // whichever dialog is stored there when the response
                                        // arrives.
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
                                // Clears the time parts and the stored date, so an incomplete
                                // schedule is not posted by a later send. The date field's text is
                                // left as it is.
                                strMin = "0";
                                strHr = "0";
                                etTime.setText("");
                                strDate = "";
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
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS?");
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
                    strIncludeManager = "0";

                    if (!TextUtils.isEmpty(etMsg.getText().toString().trim())) {
                        strMsg = etMsg.getText().toString().trim() + "  \n Send By - " + strSocName;

                        if (sendLater) {
                            SendType = "2";
                            if (!TextUtils.isEmpty(etDate.getText().toString().trim()) && !TextUtils.isEmpty(etTime.getText().toString().trim())) {
                                strDate = etDate.getText().toString().trim();
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                alertDialog.setTitle("Proceed");
                                alertDialog.setMessage("Do you want to send an SMS?");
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
                                strMin = "0";
                                strHr = "0";
                                etTime.setText("");
                                strDate = "";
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
                            SendType = "1";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send a SMS?");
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

                }
                break;
        }


    }


    /**
     * Posts the broadcast as JSON to the BrodcastSendEmail endpoint, using the fields filled by
     * the listeners and onClick, then shows the server's Message in a toast. Each outcome the
     * callback handles dismisses pdialog, so pdialog must be showing before this is called.
     */
    private void callSendEmail() {
        String url = "";
        String urlExtension = "BrodcastSendEmail";

        url = Society360AdminDataStore.URL + urlExtension;

        List<NameValuePair> httpHeaderPrams = new ArrayList<NameValuePair>();
        httpHeaderPrams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderPrams.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity stringEntity = null;
        try {
            // EmailSMSType "2" and FromType "1" are fixed for this screen, and ReplyTo, CC,
            // Subject and SMSTemplateId go out empty. If building the JSON or the entity throws,
            // stringEntity stays null and is still passed to executeRequest.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("UserType")
                    .value(strSendToId)
                    .key("IncludeManager")
                    .value(strIncludeManager)
                    .key("UserBlockGroup")
                    .value(strBlockId)
                    .key("EmailSMSType")
                    .value("2")
                    .key("ReplyTo")
                    .value("")
                    .key("CC")
                    .value("")
                    .key("Subject")
                    .value("")
                    .key("SMSTemplateId")
                    .value("")
                    .key("MsgSMSBody")
                    .value(strMsg)
                    .key("SendType")
                    .value(SendType)
                    .key("SendDate")
                    .value(strDate)
                    .key("SendTime")
                    .value(strHr)
                    .key("SendMin")
                    .value(strMin)
                    .key("SendSMS")
                    .value(strSms)
                    .key("Remark")
                    .value(strMsg)
                    .key("CreateBy")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .key("FromType")
                    .value("1")
                    .endObject();
            stringEntity = new StringEntity(jsonStringer.toString());
            Log.e("Send General SMS", jsonStringer.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder postParamBuilder = null;
        FeedParams params = null;
        postParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                // hasSucceeded and a non-null body decide between parsing the reply and writing
                // the generic error to tvError.
                FeedResponse res = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(res.getStatusCode()));
                if (res.hasSucceeded()) {
                    if (res.getResonseString() != null) {
                        try {

                            // Every backslash is removed before parsing, so escaped quotes such as
                            // \" become plain quotes.
                            String result = res.getResonseString().replaceAll("\\\\", "");
                            Log.v("SMS responser", result);
                            // Results of two characters or fewer are treated as having nothing to
                            // show and only close the progress dialog.
                            if (result.length() > 2 && result != null) {
                                // the JSON array is wrapped in two extra characters on each side
                                result = result.substring(2, result.length() - 2);
                                // For a 10-character result, substring(2, 8) keeps the middle six
                                // characters, which must form a JSON array. Only the first
                                // object's Message is shown.
                                JSONArray rootArra = new JSONArray(result);
                                Log.wtf("rootArra", rootArra.toString());
                                pdialog.dismiss();

                                JSONObject object = rootArra.optJSONObject(0);
                                Toast.makeText(mContext, object.optString("Message"), Toast.LENGTH_SHORT).show();
                            } else {
                                pdialog.dismiss();
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                        }


                    } else {
                        pdialog.dismiss();
                        String msg = "Something went wrong.";
                        tvError.setText(msg);
                    }

                } else {
                    pdialog.dismiss();
                    String msg = "Something went wrong.";
                    tvError.setText(msg);

                }

            }
        });

        // Uses this view's hashCode as the task id and attaches the JSON Accept and Content-type
        // headers built above.
        postParamBuilder.setActivityTaskId(hashCode());
        postParamBuilder.setHttpHeaderParams(httpHeaderPrams);
        params = postParamBuilder.build();

        FeedManager.getInstance().executeRequest(params, stringEntity);

    }


    /**
     * Posts the same payload as callSendEmail to BrodcastSendEmail1 and shows each returned
     * Message in a Status dialog. Pressing OK there clears the message box and strMsg. On success
     * it leaves pdialog alone; only the null-body and failed branches dismiss it.
     */
    private void secondService(String message) {
        String url = "";
        String UrlExtension = "BrodcastSendEmail1";

        url = Society360AdminDataStore.URL + UrlExtension;

        List<NameValuePair> httpHeaderPrams = new ArrayList<NameValuePair>();
        httpHeaderPrams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderPrams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;

        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("UserType")
                    .value(strSendToId)
                    .key("IncludeManager")
                    .value(strIncludeManager)
                    .key("UserBlockGroup")
                    .value(strBlockId)
                    .key("EmailSMSType")
                    .value("2")
                    .key("ReplyTo")
                    .value("")
                    .key("CC")
                    .value("")
                    .key("Subject")
                    .value("")
                    .key("SMSTemplateId")
                    .value("")
                    .key("MsgSMSBody")
                    .value(strMsg)
                    .key("SendType")
                    .value(SendType)
                    .key("SendDate")
                    .value(strDate)
                    .key("SendTime")
                    .value(strHr)
                    .key("SendMin")
                    .value(strMin)
                    .key("SendSMS")
                    .value(strSms)
                    .key("Remark")
                    .value(strMsg)
                    .key("CreateBy")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .key("FromType")
                    .value("1")
                    .endObject();
            stringEntity = new StringEntity(jsonStringer.toString());
            Log.e("Send General SMS", jsonStringer.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder postParamBuilder = null;
        FeedParams params = null;

        postParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse res = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(res.getStatusCode()));
                if (res.hasSucceeded()) {
                    if (res.getResonseString() != null) {
                        try {

                            // The result is handled like callSendEmail's: backslashes are removed
                            // and two characters are cut from each end before parsing it as an
                            // array.
                            String result = res.getResonseString().replaceAll("\\\\", "");
                            result = result.substring(2, result.length() - 2);
                            JSONArray rootArray = new JSONArray(result);


                            // Every object that carries a Message opens its own Status dialog, so
                            // a reply with two messages stacks two dialogs.
                            for (int j = 0; j < rootArray.length(); j++) {
                                JSONObject jsonObject = rootArray.getJSONObject(j);
                                if (jsonObject.has("Message")) {
                                    String msg = jsonObject.getString("Message");

                                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle("Status");
                                    alertDialog.setMessage(msg);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            etMsg.setText("");
                                            strMsg = "";
                                        }
                                    });
                                    alertDialog.show();


                                }
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }


                    } else {
                        pdialog.dismiss();
                        String msg = "Something went wrong.";
                        tvError.setText(msg);
                    }

                } else {
                    pdialog.dismiss();
                    String msg = "Something went wrong.";
                    tvError.setText(msg);

                }

            }
        });

        postParamBuilder.setActivityTaskId(hashCode());
        postParamBuilder.setHttpHeaderParams(httpHeaderPrams);
        params = postParamBuilder.build();

        FeedManager.getInstance().executeRequest(params, stringEntity);

    }


    /**
     * Fetches the society's blocks, appends them to blockList and hands over to loadBlock, which
     * dismisses pdialog and fills the block spinner. The caller must clear blockList and show
     * pdialog first, as the recipient listener does, because results are appended and every
     * handled outcome dismisses the dialog.
     */
    private void getBlocks() {
        String url = "";
        String urlExtension = "BrodcastBindBlocks";

        url = Society360AdminDataStore.URL + urlExtension;
        List<NameValuePair> httpHeaderPrams = new ArrayList<NameValuePair>();
        httpHeaderPrams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderPrams.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity stringEntity = null;
        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();
            stringEntity = new StringEntity(jsonStringer.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder postParamBuilder = null;
        FeedParams params = null;
        postParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse res = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(res.getStatusCode()));
                if (res.hasSucceeded()) {
                    if (res.getResonseString() != null) {
                        try {

                            String result = res.getResonseString().replaceAll("\\\\", "");
                            // Results shorter than four characters stop here with a no-data toast,
                            // before substring(2, length - 2) can be given an end below its start.
                            // For example, length 3 would give substring(2, 1).
                            if (result.length() < 4) {
                                pdialog.dismiss();
                                Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // What remains must be a JSON array of objects carrying BlockNo and
                            // BlockName.
                            result = result.substring(2, result.length() - 2);
                            JSONArray rootArray = new JSONArray(result);


                            for (int j = 0; j < rootArray.length(); j++) {
                                BlockModel model = new BlockModel();
                                JSONObject jsonObject = rootArray.getJSONObject(j);
                                // Each key is copied only when present, so a partial object still
                                // adds a model to blockList.
                                if (jsonObject.has("BlockNo"))
                                    model.setBlockNo(jsonObject.getString("BlockNo"));
                                if (jsonObject.has("BlockName"))
                                    model.setBlockName(jsonObject.getString("BlockName"));

                                blockList.add(model);

                            }
                            loadBlock();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                        }


                    } else {
                        pdialog.dismiss();
                        String msg = "No Data Available.";
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }

                } else {
                    pdialog.dismiss();
                    String msg = "Something went wrong.";
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }

            }
        });

        postParamBuilder.setActivityTaskId(hashCode());
        postParamBuilder.setHttpHeaderParams(httpHeaderPrams);
        params = postParamBuilder.build();

        FeedManager.getInstance().executeRequest(params, stringEntity);

    }

    /**
     * Rebuilds the display list from blockList in order and installs a new adapter, so spinner
     * position j shows blockList entry j. Selecting a name writes that block's BlockNo into
     * strBlockId. If two blocks share a name, the loop runs to the end and the last match wins.
     */
    private void loadBlock() {
        pdialog.dismiss();
        BlockMem = new ArrayList<>();

        for (int j = 0; j < blockList.size(); j++) {
            Log.v("Group", blockList.get(j).getBlockName().toString());
            BlockMem.add(blockList.get(j).getBlockName());

        }

        adapterBlock = new ArrayAdapter<>(mContext,
                android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strBlockName = parent.getItemAtPosition(position).toString();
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


    /**
     * Fetches the subgroups for this user in this society and loads them the way getBlocks loads
     * blocks, with two differences. The request also carries SocietyUserID. A result of two
     * characters or fewer hides both the block and group rows instead of showing a toast.
     */
    private void getGroups() {
        String url = "";
        String urlExtension = "";
        urlExtension = "BrodcastAllMemSubGroup";

        url = Society360AdminDataStore.URL + urlExtension;
        List<NameValuePair> httpHeaderPrams = new ArrayList<NameValuePair>();
        httpHeaderPrams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderPrams.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity stringEntity = null;
        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyUserID")
                    .value(strUserId)
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();
            stringEntity = new StringEntity(jsonStringer.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder postParamBuilder = null;
        FeedParams params = null;


        postParamBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse res = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(res.getStatusCode()));
                if (res.hasSucceeded()) {
                    if (res.getResonseString() != null) {
                        try {

                            String result = res.getResonseString().replaceAll("\\\\", "");
                            if (result.length() > 2 && result != null) {
                                result = result.substring(2, result.length() - 2);
                                JSONArray rootArray = new JSONArray(result);


                                for (int j = 0; j < rootArray.length(); j++) {
                                    GroupModel model = new GroupModel();
                                    JSONObject jsonObject = rootArray.getJSONObject(j);
                                    // Ref_Group_ID becomes the group id that loadGroup later
                                    // writes into strBlockId.
                                    if (jsonObject.has("Ref_Group_ID"))
                                        model.setGroupId(jsonObject.getString("Ref_Group_ID"));
                                    if (jsonObject.has("GroupName"))
                                        model.setGroupName(jsonObject.getString("GroupName"));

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
                        }


                    } else {
                        pdialog.dismiss();
                        String msg = "No Data Available.";
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }

                } else {
                    pdialog.dismiss();
                    String msg = "Something went wrong.";
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                }

            }
        });

        postParamBuilder.setActivityTaskId(hashCode());
        postParamBuilder.setHttpHeaderParams(httpHeaderPrams);
        params = postParamBuilder.build();

        FeedManager.getInstance().executeRequest(params, stringEntity);

    }

    /**
     * Applies the same steps as loadBlock to groupList. The chosen group's id is written into
     * strBlockId, so callSendEmail posts it as UserBlockGroup.
     */
    private void loadGroup() {
        pdialog.dismiss();
        GroupMem = new ArrayList<>();

        for (int j = 0; j < groupList.size(); j++) {
            Log.v("Group", groupList.get(j).getGroupName().toString());
            GroupMem.add(groupList.get(j).getGroupName());

        }

        adapterGroup = new ArrayAdapter<>(mContext,
                android.R.layout.simple_dropdown_item_1line, GroupMem);
        adapterGroup.notifyDataSetChanged();
        spnGroup.setAdapter(adapterGroup);
        spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strGroupName = parent.getItemAtPosition(position).toString();
                for (int j = 0; j < groupList.size(); j++) {
                    if (groupList.get(j).getGroupName().equals(strGroupName)) {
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


}
