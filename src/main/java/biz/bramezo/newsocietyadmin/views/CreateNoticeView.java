/*
 * Builds the create-notice form inside a fragment, checks its fields, and sends the notice to the
 * server by one of two paths. When the parent fragment holds a non-empty file name and base64
 * data, the notice body is stored in shared preferences and the UploadFile service is started. The
 * service's reply comes back as a local broadcast, which mMessageReceiver turns into a toast and a
 * back-stack pop. Without a file, callSendEmail posts the JSON itself through FeedManager, writes
 * the server's message into the error label, disables the buttons and clears the form. getNewView
 * must run before onClick, because it binds every widget and loads the society, user and
 * login-type values; the fragment gets the image and file-name views, and this view reads its
 * filename and base64String when sending.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.BroadcastNoticeFragment;
import biz.bramezo.newsocietyadmin.service.UploadFile;
import biz.bramezo.newsocietyadmin.utils.ConstantFunction;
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
 * A BaseView whose layout is inflated by getNewView; it is the click listener for the send button
 * and keeps the form's selections in string fields until a send reads them.
 */
public class CreateNoticeView extends BaseView {

    private RadioGroup rgNotice;
    private RadioButton rbtnAdmin, rbtnGeneral, rbtnBuy_sell;
    private EditText etTitle, etDate, etEmail, etDetails;
    private Button btnSend, btnUpload;
    private TextView tvError;
    private CheckBox chEnable;
    private ProgressDialog pdialog;
    /**
     * Scratch JSON for the attached file, filled by the confirm dialogs and then either passed to
     * callSendEmail or put into the stored body; jsonArray stays null when no file is attached.
     */
    JSONArray jsonArray = null;
    JSONObject jsonObject =null;
    /**
     * strNoticeSel holds the notice type code sent as Ref_NoticeTypeID ("1", "2" or "3");
     * strEnableId holds "1" or "0" from the checkbox and is parsed to an int for
     * EnableParticipationPoll; strSId, strUserId and strLoginType are read from shared preferences
     * in getNewView.
     */
    private String strNoticeSel, strSId, strEnable, strEnableId,
            strDate, strUserId, strTitle, strEmail, strLoginType;
    protected int REQUEST_CODE_FILE = 10;
    private int mYear, mMonth, mDay, mHour, mMin;
    private DatePickerDialog datePickerDialog;
    private Calendar newCalendar;
    public BroadcastNoticeFragment parentFrag;
    /**
     * Broadcast action used both for the receiver registration and as the intent extra handed to
     * UploadFile, so the two must match for a reply to reach mMessageReceiver.
     */
    private String localBroadCasterName ="uploadCrateNoticeFile";
    /**
     * Keeps the fragment because this view reads its file fields, calls its getPermission and pops
     * its back stack; widgets are bound later, in getNewView, not here.
     */
    public CreateNoticeView(Context context,BroadcastNoticeFragment parentFrag) {
        super(context);
        this.parentFrag = parentFrag;
    }
    /**
     * Held in a field so the exact instance registered in getNewView is the one unregistered when
     * the view detaches.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        // Receives the result broadcast by the UploadFile service after a notice with a file is created.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            String responseStr = intent.getStringExtra("stringData");
            // Every backslash is removed first, so escaped quotes inside the payload become plain
            // quotes before parsing.
            responseStr =responseStr.replaceAll("\\\\","");
            // Drops two characters from each end, e.g. a 20-character string keeps indexes 2
            // through 17; input shorter than four characters makes substring throw.
            String responseStr2=responseStr.substring(2, responseStr.length() -2);
            Log.v("responseStr ", responseStr);
            Log.v("responseStr2 ", responseStr2);
            try {
                JSONArray resArray = new JSONArray(responseStr2);
                Log.v("save ", resArray.toString());

                // Only the first object of the reply array is read; any further entries are
                // ignored.
                JSONObject jobj = resArray.getJSONObject(0);
                if(jobj.has("Message")) {
                    // The toast and back-stack pop happen only while the fragment is resumed; a
                    // reply arriving at another time is parsed and then dropped.
                    if(parentFrag.isResumed()) {
                        Toast.makeText(getContext(), jobj.getString("Message"),
                                Toast.LENGTH_LONG).show();
                        // Popping the back stack closes this form once the upload path reports a
                        // message.
                        parentFrag.getFragmentManager().popBackStack();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View getNewView(int layoutResId, ViewGroup container) {
        // Inflated without attaching to container, so the caller decides where the returned view
        // goes.
        View v = mInflater.inflate(layoutResId, container, false);
        // These two views are stored on the fragment so code there can reach them; they come from
        // this layout, so they change each time a view is built.
        parentFrag.iVuploaded = (ImageView) v.findViewById(R.id.iVuploaded);
        parentFrag.tvFileName = (TextView) v.findViewById(R.id.tvFileName);
        rgNotice = (RadioGroup) v.findViewById(R.id.rg_notice);
        rbtnAdmin = (RadioButton) v.findViewById(R.id.rbtn_admin);
        rbtnGeneral = (RadioButton) v.findViewById(R.id.rbtn_generalNotice);
        rbtnBuy_sell = (RadioButton) v.findViewById(R.id.rbtn_buy_rent_sell);
        etTitle = (EditText) v.findViewById(R.id.notice_Title);
        // Each text field hides the soft keyboard when it loses focus, through the same
        // hideKeyboard helper.
        etTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        etDate = (EditText) v.findViewById(R.id.notice_endDate);
        etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        etEmail = (EditText) v.findViewById(R.id.notice_Email);
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        chEnable = (CheckBox) v.findViewById(R.id.notice_Enable);
        etDetails = (EditText) v.findViewById(R.id.notice_Details);
        etDetails.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        btnSend = (Button) v.findViewById(R.id.noticeBtnSend);
        btnUpload = (Button) v.findViewById(R.id.btnUpload);
        // Picking a file starts in the fragment's getPermission; this view only reads the
        // resulting filename and base64String when a send is confirmed.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFrag.getPermission();
            }
        });
        tvError = (TextView) v.findViewById(R.id.notice_error);
        // A first dialog instance; the no-file send path replaces it with a fresh one before
        // showing it.
        pdialog = new ProgressDialog(mContext);

        // Today's year, month and day become the date picker's initial selection; the month is
        // zero-based, as Calendar returns it.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        // Defaults to "2", the general-notice code, so a send without touching the radio group
        // still carries a type.
        strNoticeSel = "2";
        // The society ID, user ID and login type are read once per built view and reused by every
        // send from it.
        DeviceResourceManager pref = new DeviceResourceManager(mContext);
        strSId = pref.getDataFromSharedPref("SocietyID", true);
        strUserId = pref.getDataFromSharedPref("Ref_User_ID", true);
        strLoginType = pref.getDataFromSharedPref("LoginType", true);

        rgNotice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case maps a radio button to its type code and sets all three buttons
                // explicitly so one shows as checked; an ID outside these three leaves
                // strNoticeSel unchanged.
                switch (checkedId) {
                    case R.id.rbtn_admin:
                        strNoticeSel = "1";
                        rbtnBuy_sell.setChecked(false);
                        rbtnGeneral.setChecked(false);
                        rbtnAdmin.setChecked(true);
                        break;
                    case R.id.rbtn_generalNotice:
                        strNoticeSel = "2";
                        rbtnAdmin.setChecked(false);
                        rbtnGeneral.setChecked(true);
                        rbtnBuy_sell.setChecked(false);
                        break;
                    case R.id.rbtn_buy_rent_sell:
                        strNoticeSel = "3";
                        rbtnBuy_sell.setChecked(true);
                        rbtnGeneral.setChecked(false);
                        rbtnAdmin.setChecked(false);
                        break;
                }
            }
        });

        // TYPE_NULL stops the soft keyboard from opening for the date field, so the date comes
        // from the picker.
        etDate.setInputType(InputType.TYPE_NULL);
        // datePickerDialog is assigned further down in this method, which works because this
        // listener only runs on a later touch, after getNewView has returned.
        etDate.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent raw) {

                // The minimum is ten seconds before now, which keeps today selectable while
                // blocking earlier days.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                datePickerDialog.show();

                // Returning true consumes the touch so the field itself never handles it; this
                // listener runs for every touch event, not only a completed tap.
                return true;
            }
        });

        //Listener for Send Notice button
        btnSend.setOnClickListener(this);

        // instantiate datepicker
        datePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker reports months from zero, so one is added: index 2 becomes
                        // month 3.
                        int table_monthOfYear =  monthOfYear+1;
                        String monthStr, dateStr;
                        // Single digits get a leading zero, e.g. month 3 becomes "03" and day 15
                        // stays "15", so month and day are always two digits.
                        if(String.valueOf(table_monthOfYear).length()==1)
                             monthStr= "0"+table_monthOfYear;
                        else
                            monthStr= "" + table_monthOfYear;

                        if(String.valueOf(dayOfMonth).length()==1)
                            dateStr= "0"+dayOfMonth;
                        else
                            dateStr= "" + dayOfMonth;
                        // This slash-separated text is what both send paths submit as
                        // NoticeExpirtyDate.
                        etDate.setText(year+"/"+monthStr+"/"+dateStr);
                    }
                }, mYear, mMonth, mDay);
        // The receiver is registered every time this method builds a view, and goes when that
        // view leaves the window, so a form built again does not answer one reply twice.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(localBroadCasterName));
        // Unregistering on detach pairs with the registration just above, tying the receiver's
        // lifetime to this view's time in the window.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View view) {
            }

            public void onViewDetachedFromWindow(View view) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
            }
        });

        return v;

    }

    public void hideKeyboard(View v) {
        // Hides the keyboard for the window of the view that lost focus; flag 0 asks for no
        // special hide behaviour.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Handles only the send button; both checkbox branches run the same validation and send flow
     * and differ only in strEnable and strEnableId.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.noticeBtnSend:
                // Checked sends strEnableId "1", so EnableParticipationPoll becomes 1 in the
                // request.
                if (chEnable.isChecked()) {
                    strEnable = "true";
                    strEnableId = "1";
                    // All four text fields must be non-empty after trimming, so whitespace-only
                    // input counts as empty; strNoticeSel is checked too, though the default and
                    // the radio listener keep it set.
                    if (!TextUtils.isEmpty(etDate.getText().toString().trim())
                            && !TextUtils.isEmpty(etTitle.getText().toString().trim())
                            && !TextUtils.isEmpty(etDetails.getText().toString().trim())
                            && !TextUtils.isEmpty(etEmail.getText().toString().trim())
                            && !TextUtils.isEmpty(strNoticeSel)) {
                        // The e-mail format is checked only after every field is filled, so a
                        // blank form shows the fill-details error rather than the e-mail one.
                        if (ConstantFunction.isEmailValid(etEmail.getText().toString().trim())) {
                            // Nothing is sent until the user presses OK here, and the file state
                            // is read at that moment, not when Send was pressed.
                            final AlertDialog alertDialog = new AlertDialog.Builder(
                                    mContext).create();
                            alertDialog.setTitle("Proceed");
                            alertDialog.setMessage("Do you want to send Notice?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                    "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                jsonArray = null;
                                                // A file counts as attached only when both the name
                                                // and the base64 data are non-empty; if either is
                                                // empty the notice goes out without a file.
                                                if(!parentFrag.filename.equals("") && !parentFrag.base64String.equals("")) {
                                                    // The array and object are created again for each
                                                    // send, so an earlier file is not sent twice.
                                                    if(jsonArray==null) {
                                                        jsonArray = new JSONArray();
                                                        jsonObject=new JSONObject();
                                                    }
                                                    jsonObject.put("FileName",parentFrag.filename);
                                                    jsonObject.put("FileData",parentFrag.base64String);
                                                    jsonArray.put(jsonObject);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Same attachment test as above, choosing the upload
                                            // service path over the direct request.
                                            if (!parentFrag.filename.equals("") && !parentFrag.base64String.equals(""))  {
                                                DeviceResourceManager deviceResourceManager= new DeviceResourceManager(getContext());
                                                JSONObject entity=null;
                                                try {
                                                    // Builds the body for the upload service; put
                                                    // replaces an existing key, so the repeated
                                                    // CreatedBy and LoginType keys end up with one entry
                                                    // each.
                                                    entity = new JSONObject();
                                                    entity.put("Ref_NoticeTypeID", strNoticeSel);
                                                    entity.put("BriefDescription", etTitle.getText().toString().trim());
                                                    entity.put("NoticeExpirtyDate", etDate.getText().toString().trim());
                                                    entity.put("ReplyToMail", etEmail.getText().toString().trim());
                                                    entity.put("DetailedDescription", etDetails.getText().toString().trim());
                                                    // Holds one object whose FileName and FileData carry
                                                    // the whole file, the data as base64.
                                                    entity.put("UploadFile", jsonArray);
                                                    entity.put("CreatedBy", strUserId);
                                                    entity.put("IsActive", 1);
                                                    entity.put("IsDeleted", 0);
                                                    entity.put("SocietyID", strSId);
                                                    entity.put("IsApproved", 0);
                                                    entity.put("CreatedBy", strUserId);
                                                    entity.put("LastUpdatedBy", strLoginType);
                                                    // parseInt turns "1" or "0" into the number 1 or 0.
                                                    entity.put("EnableParticipationPoll", Integer.parseInt(strEnableId));
                                                    entity.put("LoginType", strLoginType);
                                                    entity.put("IsPublished", 0);
                                                    entity.put("ToSendMail", 0);
                                                    entity.put("LoginType",strLoginType);
                                                    Log.e("Login user", entity.toString());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // The intent carries only the endpoint name and the
                                                // broadcast action, so the body is written to shared
                                                // preferences under ServiceJsonObject before the
                                                // service starts.
                                                deviceResourceManager.addToSharedPref("ServiceJsonObject",entity.toString(),false);

                                                // No progress dialog is shown on this path; the only
                                                // completion signal is the broadcast handled in
                                                // mMessageReceiver.
                                                Intent defineIntent = new Intent(getContext(), UploadFile.class);
                                                defineIntent.putExtra("URL", "CreateNotice");
                                                defineIntent.putExtra("localBroadCasterName",localBroadCasterName);
                                                getContext().startService(defineIntent);
                                            } else {
                                                // A new non-cancelable progress dialog stays up
                                                // until one of callSendEmail's response paths
                                                // dismisses it.
                                                pdialog = new ProgressDialog(mContext);
                                                pdialog.setMessage("Processing.");
                                                pdialog.setCancelable(false);
                                                pdialog.setCanceledOnTouchOutside(false);
                                                pdialog.show();
                                                // When no file is attached, jsonArray is null here,
                                                // and JSONStringer writes UploadFile as
                                                // JSON null.
                                                callSendEmail(jsonArray);
                                            }

                                        }
                                    });

                            alertDialog.show();

                        } else {
                            // Shown when the e-mail fails ConstantFunction.isEmailValid; OK only
                            // closes the dialog and the form keeps its text.
                            final AlertDialog alertDialog = new AlertDialog.Builder(
                                    mContext).create();
                            alertDialog.setTitle("Error: E-mail");
                            alertDialog.setMessage("Give valid E-mail.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                    "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        // Shown when any required field is empty; nothing is sent.
                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                mContext).create();
                        alertDialog.setTitle("Error: Fill Details");
                        alertDialog.setMessage("Please fill all the details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                        alertDialog.show();
                    }
            } else {
                // Unchecked sends 0 for EnableParticipationPoll; the rest of this branch repeats
                // the flow of the checked branch.
                strEnable = "false";
                strEnableId = "0";
                if (!TextUtils.isEmpty(etDate.getText().toString().trim())
                        && !TextUtils.isEmpty(etTitle.getText().toString().trim())
                        && !TextUtils.isEmpty(etDetails.getText().toString().trim())
                        && !TextUtils.isEmpty(etEmail.getText().toString().trim())
                        && !TextUtils.isEmpty(strNoticeSel)) {
                    if (ConstantFunction.isEmailValid(etEmail.getText().toString().trim())) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                mContext).create();
                        alertDialog.setTitle("Proceed");
                        alertDialog.setMessage("Do you want to send Notice?");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            jsonArray = null;
                                            if(!parentFrag.filename.equals("") && !parentFrag.base64String.equals("")) {
                                                if(jsonArray==null) {
                                                    jsonArray = new JSONArray();
                                                    jsonObject=new JSONObject();
                                                }
                                                jsonObject.put("FileName",parentFrag.filename);
                                                jsonObject.put("FileData",parentFrag.base64String);
                                                jsonArray.put(jsonObject);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (!parentFrag.filename.equals("") && !parentFrag.base64String.equals(""))
                                        {
                                            DeviceResourceManager deviceResourceManager= new DeviceResourceManager(getContext());
                                            JSONObject entity=null;
                                            try {
                                                entity = new JSONObject();
                                                entity.put("Ref_NoticeTypeID", strNoticeSel);
                                                entity.put("BriefDescription", etTitle.getText().toString().trim());
                                                entity.put("NoticeExpirtyDate", etDate.getText().toString().trim());
                                                entity.put("ReplyToMail", etEmail.getText().toString().trim());
                                                entity.put("DetailedDescription", etDetails.getText().toString().trim());
                                                entity.put("UploadFile", jsonArray);
                                                entity.put("CreatedBy", strUserId);
                                                entity.put("IsActive", 1);
                                                entity.put("IsDeleted", 0);
                                                entity.put("SocietyID", strSId);
                                                entity.put("IsApproved", 0);
                                                entity.put("CreatedBy", strUserId);
                                                entity.put("LastUpdatedBy", strLoginType);
                                                entity.put("EnableParticipationPoll", Integer.parseInt(strEnableId));
                                                entity.put("LoginType", strLoginType);
                                                entity.put("IsPublished", 0);
                                                entity.put("ToSendMail", 0);
                                                entity.put("LoginType",strLoginType);
                                                Log.e("Login user", entity.toString());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            deviceResourceManager.addToSharedPref("ServiceJsonObject",entity.toString(),false);

                                            Intent defineIntent = new Intent(getContext(), UploadFile.class);
                                            defineIntent.putExtra("URL", "CreateNotice");
                                            defineIntent.putExtra("localBroadCasterName",localBroadCasterName);
                                            getContext().startService(defineIntent);
                                        }
                                        else
                                        {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            // jsonArray is null here too, because this branch runs
                                            // only when the attachment test above failed.
                                            callSendEmail(jsonArray);
                                        }

                                    }
                                });

                        alertDialog.show();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                mContext).create();
                        alertDialog.setTitle("Error: E-mail");
                        alertDialog.setMessage("Give valid E-mail.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                                "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                        alertDialog.show();
                    }
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(
                            mContext).create();
                    alertDialog.setTitle("Error: Fill Details");
                    alertDialog.setMessage("Please fill all the details.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                    alertDialog.show();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Posts the notice as JSON to the CreateNotice endpoint without an attachment and handles the
     * reply on FeedManager's callback; it relies on onClick having set strNoticeSel and
     * strEnableId and on pdialog already showing.
     */
    private void callSendEmail(JSONArray jsonArray) {
        // The endpoint is the shared base URL with CreateNotice appended, the same name the upload
        // path hands to the service.
        String pathFile = Society360AdminDataStore.URL + "CreateNotice";
        StringEntity entity = null;
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        // Passed as header parameters to the request builder rather than set on the entity.
        lst.add(new BasicNameValuePair("Accept", "application/json"));
        lst.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // Unlike the stored body on the upload path, this one has no LastUpdatedBy key and
            // writes each key once, in the order of the chain.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("Ref_NoticeTypeID").value(strNoticeSel)
                    .key("BriefDescription").value(etTitle.getText().toString().trim())
                    .key("NoticeExpirtyDate").value(etDate.getText().toString().trim())
                    .key("ReplyToMail").value(etEmail.getText().toString().trim())
                    .key("DetailedDescription").value(etDetails.getText().toString().trim())
                    .key("UploadFile").value(jsonArray)
                    .key("CreatedBy").value(strUserId)
                    .key("IsActive").value(1)
                    .key("IsDeleted").value(0)
                    .key("SocietyID").value(strSId)
                    .key("IsApproved").value(0)
                    .key("EnableParticipationPoll").value(Integer.parseInt(strEnableId))
                    .key("IsPublished").value(0)
                    .key("ToSendMail").value(0)
                    .key("LoginType").value(strLoginType)
                    .endObject();
             // Any exception while building the JSON or the entity is only printed, leaving entity
             // null.
             entity = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The callback receives the response for this request; setActivityTaskId tags the request
        // with this view's hash code.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(pathFile, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response httpResponse) {

                final FeedResponse response = (FeedResponse) httpResponse;
                Log.e("Statuscode", String.valueOf(response.getStatusCode()));
                Log.v("response", String.valueOf(response.getResonseString()));


                // Every branch below dismisses pdialog, so the progress dialog closes whether the
                // request succeeds, returns no body or fails.
                if(response.hasSucceeded())

                {
                    if(response.getResonseString()!=null) {

                        try
                        {

                            // The server wraps the JSON array in an escaped string, so strip the escapes and outer quotes
                            pdialog.dismiss();
                            String jsonString=response.getResonseString().replaceAll("\\\\","");
                            Log.v("response",jsonString);
                            // Same unwrapping as in mMessageReceiver: backslashes removed, then
                            // two characters cut from each end before parsing.
                            String jsonString2=jsonString.substring(2, jsonString.length() -2);
                            JSONArray jsonArray=new JSONArray(jsonString2);
                            // Unlike the broadcast receiver, every object in the reply is checked,
                            // and each one carrying Message overwrites the label in turn.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jb=jsonArray.getJSONObject(i);
                                pdialog.dismiss();

                                if(jb.has("Message"))
                                {
                                    String strResponse = jb.getString("Message");
                                    tvError.setText(strResponse);
                                    // Disabling both buttons after a message stops a second send
                                    // from this form; nothing here enables them again.
                                    btnSend.setEnabled(false);
                                    btnUpload.setEnabled(false);
                                    // Only the widgets are reset, so strNoticeSel keeps the code
                                    // of the last type chosen.
                                    clearFormData();

                                }
                            }
                        }catch (JSONException e)
                        {
                            // A reply that does not parse shows a generic error in the same label
                            // used for server messages.
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                            tvError.setText("Something went wrong.");
                        }
                    }
                    else{
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");

                    }

                }
                else{
                    // A failed request leaves the form filled and both buttons enabled, so the
                    // user can send again.
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(lst);
        FeedParams feedParams = paramBuilder.build();
        // Runs the request through the shared FeedManager instance with the entity built above as
        // the POST body.
        FeedManager.getInstance().executeRequest(feedParams, entity);
    }

    /**
     * Resets the visible form after a successful direct send; all three radio buttons end
     * unchecked, and nothing here resets the date picker dialog's selection.
     */
    public void clearFormData() {
        rbtnAdmin.setChecked(false);
        rbtnBuy_sell.setChecked(false);
        rbtnGeneral.setChecked(false);
        etTitle.setText("");
        etDate.setText("");
        etDetails.setText("");
        etEmail.setText("");
    }

}
