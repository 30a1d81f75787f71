/*
 * Loads one existing meeting, lets an admin edit its form and attach a file, then posts the whole
 * form back; it also lists, downloads and deletes the meeting's stored files. onCreateView binds
 * the views and pickers and starts two requests, one for the attachment list and one for the
 * meeting details. Their callbacks fill the recycler and the form. The update button's listener
 * first turns the form into the fields agendaArray, refAttendeesId, sendAlert, meetingCommiteeId
 * and strOfficeStaffId, and updateMeeting then reads them, so that order must hold.
 * checkPermission and deleteFile are public and take a file URL or file id; the attachment adapter
 * is given this fragment, and a granted permission resumes the download through DownloadUrl.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.EditMeetAttachmentAdapter;
import biz.bramezo.newsocietyadmin.models.EditMeetAttachmentModel;
import biz.bramezo.newsocietyadmin.models.SmsUserModels;
import biz.bramezo.newsocietyadmin.utils.CustomTimePickerDialog;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.File;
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
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * mView and mContext are not declared here, so they come from the BaseFragment chain. All setup
 * happens in onCreateView, and the four hooks below are left empty.
 */
public class EditMeetingFragment extends BaseFragment {
    private Button btn_createMeeting_addAgenda,btnCreatMetng, btnDel;
    private LinearLayout lL_lst_officeStaff;
    private LinearLayout layout_container, lst_attendees, lL_parent_sendAlert, lL_attach_lst_title;
    private EditText et_topic, et_venue, notes, atv_dob, meeting_from_time, et_agenda, etAgenda;
    private RecyclerView rVAttavhmentList;
    private Calendar newCalendar;
    private DatePickerDialog datePickerDialog;
    /**
     * Hold the current date and time, read from Calendar in onCreateView. The time picker opens at
     * mHour:mMin.
     */
    private int mYear, mMonth, mDay, mHour, mMin;
    /**
     * Meeting id from the "myId" argument. It is sent with the attachment-list, details and update
     * requests; deleteFile does not use it.
     */
    private String myid = "";
    private Spinner spnDuration;
    private TextView tv_memberName, tvError;
    private CheckBox chk_Member, chkHours, chkDays, chkWeek;
    private RadioGroup rgOpinion;
    private RadioButton rbtnAssocComm, rbtnOwnr, rbtnAllUser;
    /**
     * Each entry pairs an id "0".."4" with a label. Each id equals the entry's list position, and
     * the spinner position is what the update request sends as Duration.
     */
    private ArrayList<SmsUserModels> durationList = new ArrayList<>();
    /**
     * Labels copied from durationList in the same order, so spinner position i shows durationList
     * entry i.
     */
    private ArrayList<String> Duration = new ArrayList<>();
    private String OfficeStaffId = "";
    private String strOfficeStaffId = "";
    private CustomTimePickerDialog timePickerDialog;
    private Button btn_upload;
    private TextView tvFileName;
    private ImageView iVuploaded;
    private List<EditMeetAttachmentModel> data;
    /**
     * AM/PM suffix chosen in the time picker callback; it is used only for the displayed time
     * text.
     */
    private String format= "";
    /**
     * Hour (0–23) and minute sent as MeetingTHour and MeetingTMin. They come either from the time
     * picker or from the loaded meeting details, whichever happened last.
     */
    private String strHr= "";
    private String strMin="";
    /**
     * Year-first form of the picked date ("Y/MM/DD"); the date field itself shows day-first text.
     */
    private String strDate="";
    /**
     * Built by the update button's listener just before updateMeeting runs, which reads all three.
     */
    private String refAttendeesId,meetingCommiteeId,sendAlert;
    /**
     * Rebuilt from scratch on every update click and sent as AgendaDetails.
     */
    private JSONArray agendaArray = null;
    /**
     * Shared by the attachment, delete, update and details requests. downloadFile uses its own
     * local dialog instead.
     */
    private ProgressDialog pdialog;
    /**
     * Holds the requested file URL across the runtime permission prompt so
     * onRequestPermissionsResult can resume the download.
     */
    private String DownloadUrl = "";

    /**
     * Set by onActivityResult from the picked file and sent as FileName1/FileData1. Both stay
     * empty until a file is picked.
     */
    private String fileName = "";
    private String base64String = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before getAttachmentList runs, because that method shows this dialog straight
        // away.
        pdialog = new ProgressDialog(getContext());
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading!!");
        // Needs arguments holding "myId". Without any arguments, getArguments() returns null and
        // this line throws.
        myid = getArguments().getString("myId");
        // The create-meeting layout is reused here; the attachment title and list are made visible
        // because only editing shows stored files.
        mView = inflater.inflate(R.layout.creat_meeting, container, false);
        layout_container = (LinearLayout) mView.findViewById(R.id.layout_container);
        lL_parent_sendAlert=(LinearLayout)mView.findViewById(R.id.lL_parent_sendAlert);
        lL_attach_lst_title = (LinearLayout)mView.findViewById(R.id.lL_attach_lst_title);
        lL_attach_lst_title.setVisibility(View.VISIBLE);
        rVAttavhmentList = (RecyclerView) mView.findViewById(R.id.rVAttavhmentList);
        rVAttavhmentList.setVisibility(View.VISIBLE);
        tvFileName = (TextView) mView.findViewById(R.id.tvFileName);
        iVuploaded = (ImageView) mView.findViewById(R.id.iVuploaded);
        tvError = (TextView) mView.findViewById(R.id.tvError);
        // The callback of this request writes to tvError and rVAttavhmentList, which are both
        // bound above.
        getAttachmentList();

        atv_dob = (EditText) mView.findViewById(R.id.atv_dob);
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so index 2 becomes month 3.
                monthOfYear = monthOfYear + 1;
                String day = dayOfMonth + "";
                String month = monthOfYear + "";
                // Pads single digits: day 5 becomes "05", and month 3 becomes "03".
                if(day.length()==1)
                    day ="0"+dayOfMonth;
                else
                    day = dayOfMonth+"";

                if(month.length()==1)
                    month = "0"+monthOfYear;
                else
                    month = monthOfYear + "";

                // With those values, strDate becomes "Y/03/05" and the field shows "05/03/Y",
                // where Y is the picked year.
                strDate=year+"/"+ month + "/" + day;
                atv_dob.setText(day + "/" + month + "/" + year);

            }
        }, mYear, mMonth, mDay);
        // TYPE_NULL keeps the soft keyboard from opening; the date can only be entered through the
        // touch listener below.
        atv_dob.setInputType(InputType.TYPE_NULL);
        atv_dob.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    // The minimum is set on each open to the current time minus 10 seconds. Today
                    // stays selectable and earlier days are blocked.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                    datePickerDialog.show();
                    // Consuming ACTION_DOWN stops the field from handling the rest of the touch
                    // gesture itself.
                    return true;
                }
                return false;
            }
        });


        meeting_from_time = (EditText) mView.findViewById(R.id.meeting_from_time);
        spnDuration = (Spinner) mView.findViewById(R.id.spnDuration);
        rbtnAssocComm = (RadioButton) mView.findViewById(R.id.rbtnAssocComm);
        rbtnOwnr = (RadioButton) mView.findViewById(R.id.rbtnOwnr);
        rbtnAllUser = (RadioButton) mView.findViewById(R.id.rbtnAllUser);

        lst_attendees = (LinearLayout) mView.findViewById(R.id.lL_lst_attendees);
        chkHours = (CheckBox) mView.findViewById(R.id.chkHours);
        chkDays = (CheckBox) mView.findViewById(R.id.chkDays);
        chkWeek = (CheckBox) mView.findViewById(R.id.chkWeek);
        lL_lst_officeStaff = (LinearLayout) mView.findViewById(R.id.lL_lst_officeStaff);

        rgOpinion = (RadioGroup) mView.findViewById(R.id.rgOpinion);
        rgOpinion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Only the association-committee choice shows the committee checkbox list. Owners,
                // all users and no choice hide it. The update listener still reads every row,
                // hidden or not.
                switch (id){
                    case R.id.rbtnAssocComm:
                        lst_attendees.setVisibility(View.VISIBLE);
                        break;
                    default:
                        lst_attendees.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // The current moment supplies the time picker's starting hour and minute.
        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = newCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = newCalendar.get(Calendar.MINUTE);

        timePickerDialog = new CustomTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // strHr keeps the picker's 0–23 hour, so 14:30 is sent as MeetingTHour "14".
                strHr = String.valueOf(hourOfDay);
                // This converts the picker's 0–23 hour to 12-hour display. For example, 0:15
                // becomes "12:15 AM", 12:00 becomes "12:00 PM" and 14:05 becomes "2:05 PM".
                if (hourOfDay == 0) {
                    hourOfDay += 12;
                    format = "AM";
                } else if (hourOfDay == 12) {

                    format = "PM";

                } else if (hourOfDay > 12) {
                    hourOfDay -= 12;
                    format = "PM";
                } else {
                    format = "AM";
                }

                // The minute is padded only for display: minute 5 shows as "2:05 PM" at 14:05,
                // while strMin below stays "5".
                String minText = String.format("%02d", minute);

                meeting_from_time.setText(hourOfDay + ":" + minText + " " + format);

                strMin=String.valueOf(minute);

            }
        }, mHour, mMin, false);
        // Same pattern as the date field: there is no keyboard, and a touch down opens the picker
        // and consumes the event.
        meeting_from_time.setInputType(InputType.TYPE_NULL);
        meeting_from_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timePickerDialog.show();
                    return true;
                }
                return false;
            }
        });

        // The ids match list positions, and the spinner position, not the id, is what gets sent.
        durationList.add(new SmsUserModels("0", "1 Hour"));
        durationList.add(new SmsUserModels("1", "2 Hours"));
        durationList.add(new SmsUserModels("2", "3 Hours"));
        durationList.add(new SmsUserModels("3", "4 Hours"));
        durationList.add(new SmsUserModels("4", "5 Hours"));


        for (int i =0 ; i < durationList.size(); i++){
            Duration.add(durationList.get(i).getName());
        }

        // A plain string adapter over Duration; the spinner's positions 0–4 map to "1 Hour".."5
        // Hours".
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, Duration);
        spnDuration.setAdapter(dataAdapter);

        et_topic = (EditText) mView.findViewById(R.id.et_topic);
        et_venue = (EditText) mView.findViewById(R.id.et_venue);
        notes = (EditText) mView.findViewById(R.id.notes);
        et_agenda = (EditText) mView.findViewById(R.id.et_agenda);

        // selectFile runs only when checkPermisssion returns true. Both are inherited, and the
        // picked file comes back through onActivityResult.
        btn_upload = (Button) mView.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermisssion()) {
                    selectFile();
                }
            }
        });

        btnCreatMetng = (Button) mView.findViewById(R.id.btnCreatMetng);
        // The shared layout's create button is relabelled for editing.
        btnCreatMetng.setText("Update Meeting");

        btnCreatMetng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LL is a scratch reference reused by every loop in this listener.
                View LL = null;

                for (int i = 0; i < lL_lst_officeStaff.getChildCount(); i++) {
                    LL = lL_lst_officeStaff.getChildAt(i);
                }

                /*************Add Agenda********************/
                agendaArray = new JSONArray();
                try {
                    for (int i = 0; i < layout_container.getChildCount(); i++) {
                        LL = layout_container.getChildAt(i);
                        // Every child of layout_container must contain an et_agenda view; the tag
                        // object is put into the JSON as it stands.
                        EditText editText = (EditText) LL.findViewById(R.id.et_agenda);
                        JSONObject agendaObject = new JSONObject();
                        agendaObject.put("Ref_AgendaID", editText.getTag());
                        agendaObject.put("AgendaDescription", editText.getText().toString().trim());
                        agendaArray.put(agendaObject);
                    }

                    // The fixed top agenda field is appended last as a new item with id "0", but
                    // only when it holds non-blank text.
                    if (!et_agenda.getText().toString().trim().equals("")) {
                        JSONObject agendaobj = new JSONObject();
                        agendaobj.put("Ref_AgendaID", "0");
                        agendaobj.put("AgendaDescription", et_agenda.getText().toString().trim());
                        agendaArray.put(agendaobj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.wtf("log", agendaArray.toString());

                // Maps the selected radio button to the attendee type sent to the server:
                // committee "1", owners "2", all users "3", and "0" when none is checked.
                refAttendeesId = "";
                if (rbtnAssocComm.isChecked())
                    refAttendeesId = "1";
                else if (rbtnOwnr.isChecked())
                    refAttendeesId = "2";
                else if (rbtnAllUser.isChecked())
                    refAttendeesId = "3";
                else
                    refAttendeesId = "0";

                // Alert codes are comma-joined in a fixed order (hours 1, days 2, week 3). Hours
                // and week give "1,3", and no box gives "". getEditDetails splits this same
                // format.
                sendAlert = "";
                if(chkHours.isChecked())
                    sendAlert = sendAlert+"1";

                if(chkDays.isChecked()){
                    if(sendAlert.equals(""))
                        sendAlert = sendAlert + "2";
                    else
                        sendAlert = sendAlert + ",2";
                }

                if(chkWeek.isChecked()){
                    if(sendAlert.equals(""))
                        sendAlert = sendAlert + "3";
                    else
                        sendAlert = sendAlert + ",3";
                }

                // Joins the tags of the checked committee rows with commas. If rows 0 and 2 are
                // checked with tags "7" and "9", the result is "7,9".
                meetingCommiteeId = "" ;
                for (int i = 0; i < lst_attendees.getChildCount(); i++) {
                    LL = lst_attendees.getChildAt(i);
                    CheckBox chk = (CheckBox) LL.findViewById(R.id.chkMember);
                    if(chk.isChecked()){
                        // At index 0 the string is still empty, so assigning directly gives the
                        // same result as the append branch.
                        if(i!=0) {
                            if (meetingCommiteeId.equals(""))
                                meetingCommiteeId = meetingCommiteeId + chk.getTag();
                            else
                                meetingCommiteeId = meetingCommiteeId + "," + chk.getTag();
                        } else {
                            meetingCommiteeId=(chk.getTag().toString());
                        }
                    }
                }
                // The server receives "0" when no committee member is checked.
                if(meetingCommiteeId.equals(""))
                    meetingCommiteeId = "0";


                // Office staff ids are joined the same way, but no checked staff row leaves the
                // value as "" rather than "0".
                strOfficeStaffId = "";
                for (int j = 0; j < lL_lst_officeStaff.getChildCount(); j++) {
                    LL = lL_lst_officeStaff.getChildAt(j);
                    CheckBox chk = (CheckBox) LL.findViewById(R.id.chkMember);
                    if(chk.isChecked()){
                        if(j==0) {
                            strOfficeStaffId = chk.getTag().toString();
                            Log.wtf("strOfficeId", strOfficeStaffId);
                        }
                        else {
                            if (strOfficeStaffId.equals("")){
                                strOfficeStaffId = chk.getTag().toString();
                                Log.wtf("strOfficeId", strOfficeStaffId);
                            }
                            else {
                                strOfficeStaffId = strOfficeStaffId + "," + chk.getTag().toString();
                                Log.wtf("strOfficeId", strOfficeStaffId);
                            }
                        }
                    }
                }

                // Must come after the gathering above, because updateMeeting reads the fields it
                // just set.
                updateMeeting();

            }
        });

        btn_createMeeting_addAgenda = (Button) mView.findViewById(R.id.btn_createMeeting_addAgenda);
        btn_createMeeting_addAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds an empty agenda row. Its tag "0" marks it as new on update, and its own add
                // button is hidden.
                LayoutInflater layoutInflater2 = LayoutInflater.from(getContext());
                View dynamicBlueprint = layoutInflater2.inflate(R.layout.item_edit_meeting, null, false);
                etAgenda = (EditText) dynamicBlueprint.findViewById(R.id.et_agenda);
                etAgenda.setTag("0");
                // etAgenda and btnDel are overwritten on each click, so they only point at the
                // most recently added row.
                btnDel = (Button) dynamicBlueprint.findViewById(R.id.btn_createMeeting_addAgenda);
                btnDel.setVisibility(View.GONE);
                layout_container.addView(dynamicBlueprint);
            }
        });

        // Requested after every view is bound, because its callback fills the date, time, text,
        // spinner, radio, checkbox and list views.
        getEditDetails(myid);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing was picked (e.g. the picker was cancelled)
        if (data == null || data.getData() == null) {
            // Both requestCode and resultCode are ignored: any result that carries a URI is taken
            // as the chosen attachment.
            return;
        }
        FileUtility f = new FileUtility(mContext, tvFileName, iVuploaded);
        f.withoutUrlEncoder = true;
        Uri uri = data.getData();
        f.getFileAndBuildString(uri);
        // A new pick replaces the previous name and data; they are sent on the next update.
        fileName = f.getFileName();
        base64String = f.getBase64String();
    }

    private void getAttachmentList() {
        pdialog.show();
        // Starts from an empty list so that rows from an earlier load are not carried over.
        data = new ArrayList<>();
        String societyId = new DeviceResourceManager(getContext()).getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "GetFileForEditMeeting";

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The body is {"SocietyId": ..., "MeetingID": ...}. If building it throws, entity
            // stays null and the request is still sent.
            JSONStringer userJson = new JSONStringer().object().key("SocietyId").value(societyId).key("MeetingID").value(myid).endObject();
            Log.wtf("Loginuser", userJson.toString());
            entity = new StringEntity(userJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity clubentity = null;
        try {
            clubentity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse frsp = (FeedResponse) response;
                Log.e("Status", String.valueOf(frsp.getStatusCode()));
                Log.e("result", frsp.getResonseString());
                pdialog.dismiss();
                if (frsp.hasSucceeded()) {
                    // A reply of exactly "[]" means there are no attachments: tvError is shown
                    // with its layout text unchanged.
                    if (frsp.getResonseString() != null && !frsp.getResonseString().equals("[]")) {
                        try {

                            JSONArray arrNotice;
                            // All backslashes are removed, then two characters are cut from each
                            // end. Only the text left is parsed as a JSON array, so a stripped
                            // reply shaped as two characters + [{...}] + two characters yields
                            // that array.
                            String strValue = frsp.getResonseString().replaceAll("\\\\", "");
                            Log.wtf("result", strValue);
                            String arrValue = strValue.substring(2, strValue.length() - 2);
                            arrNotice = new JSONArray(arrValue);
                            for (int i = 0; i < arrNotice.length(); i++) {
                                JSONObject jobjIncident = arrNotice.getJSONObject(i);
                                EditMeetAttachmentModel model = new EditMeetAttachmentModel();
                                // optString returns "" for any missing key, so rows are always
                                // added even with partial data.
                                model.setId(jobjIncident.optString("id"));
                                model.setUserName(jobjIncident.optString("firstname"));
                                model.setCreateDate(jobjIncident.optString("CreateDate"));
                                model.setAttachment(jobjIncident.optString("FileName"));
                                model.setFilePath(jobjIncident.optString("FilePath"));
                                data.add(model);
                            }

                            // The adapter is built once, after all rows are parsed, and is given
                            // this fragment along with the list.
                            loadAttachList();

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // This dismiss repeats the one above; the dialog is already closed on
                        // every path.
                        pdialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!");
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    private void loadAttachList() {
        // Each call installs a fresh layout manager and adapter over the current data list.
        rVAttavhmentList.setLayoutManager(new LinearLayoutManager(getContext()));
        EditMeetAttachmentAdapter attachAdapter = new EditMeetAttachmentAdapter(getContext(), data, EditMeetingFragment.this);
        rVAttavhmentList.setAdapter(attachAdapter);
    }

    public void checkPermission(String url) {
        // The URL is stored first because, when a prompt is needed, the download resumes later in
        // onRequestPermissionsResult.
        DownloadUrl = url;
        // From API 23 storage access is a runtime permission. Request code 100 is the value
        // onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                downloadFile(url);
            }
        } else {
            // Below API 23 the permission is granted at install, so the download starts
            // immediately.
            downloadFile(url);
        }
    }

    public void deleteFile(String fileId) {
        pdialog.show();
        // The data field is replaced by an empty list; a successful delete leaves this screen
        // anyway.
        data = new ArrayList<>();
        String societyId = new DeviceResourceManager(getContext()).getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "DeleteFileForMeeting";

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The body is {"SocietyId": ..., "FileID": fileId}; no meeting id is sent.
            JSONStringer userJson = new JSONStringer().object().key("SocietyId").value(societyId).key("FileID").value(fileId).endObject();
            Log.wtf("Loginuser", userJson.toString());
            entity = new StringEntity(userJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity clubentity = null;
        try {
            clubentity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse frsp = (FeedResponse) response;
                Log.e("Status", String.valueOf(frsp.getStatusCode()));
                Log.e("result", frsp.getResonseString());
                pdialog.dismiss();
                if (frsp.hasSucceeded()) {
                    if (frsp.getResonseString() != null && !frsp.getResonseString().equals("[]")) {
                        try {

                            JSONArray arrNotice;
                            String strValue = frsp.getResonseString().replaceAll("\\\\", "");
                            Log.wtf("result", strValue);
                            // Uses the same strip-backslashes-and-trim-two-characters parsing as
                            // the attachment list.
                            String arrValue = strValue.substring(2, strValue.length() - 2);
                            arrNotice = new JSONArray(arrValue);
                            for (int i = 0; i < arrNotice.length(); i++) {
                                JSONObject jobjIncident = arrNotice.getJSONObject(i);
                                // Each returned object's Response text is toasted. Only the exact
                                // text "Delete Document Successfully" pops the back stack and
                                // closes this screen.
                                Toast.makeText(mContext, jobjIncident.optString("Response"), Toast.LENGTH_SHORT).show();
                                if (jobjIncident.optString("Response").equals("Delete Document Successfully")) {
                                    getFragmentManager().popBackStack();
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only handles request 100, the storage request made in checkPermission.
        if (requestCode == 100) {
            // On a grant, the URL saved in DownloadUrl is downloaded.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile(DownloadUrl);
            } else {
                // The rationale call returns true after a plain denial, which shows an explaining
                // dialog. It returns false after "don't ask again", which shows the settings toast
                // instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Permission");
                    alertDialog.setMessage("Need permission to download file");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    Toast.makeText(mContext, "Permission Denied..go to setting and grant permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void downloadFile(String FileUrl) {
        Log.v("url", FileUrl);
        // This local dialog shadows the shared field. It cannot be cancelled and closes only in
        // the completed or failed callback below.
        final ProgressDialog pdialog = new ProgressDialog(getContext());
        pdialog.setMessage("Downloading...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        // Files go to the public Downloads folder under SocietyDocs, which is created when it is
        // absent.
        File folderDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File directory = new File(folderDir, "SocietyDocs");
        Log.v("directory", directory.toString());
        if (!directory.exists()) {
            directory.mkdirs();
        }

        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(mContext);
        builder.configFileDownloadDir(directory.toString());
        // The downloader retries up to 5 times, with a 25000 ms connect timeout.
        builder.configRetryDownloadTimes(5);
        builder.configConnectTimeout(25000);

        FileDownloadConfiguration configuration = builder.build();
        // The downloader is re-initialised with this configuration on every call.
        FileDownloader.init(configuration);

        // Every status callback logs. Only completion and failure close the dialog and report the
        // result.
        OnSimpleFileDownloadStatusListener downloadStatusListener = new OnSimpleFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
                super.onFileDownloadStatusRetrying(downloadFileInfo, retryTimes);
                Log.v("DownloadStatusRetrying", downloadFileInfo.toString());
            }

            @Override
            public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                super.onFileDownloadStatusWaiting(downloadFileInfo);
                Log.v("DownloadStatusWaiting", downloadFileInfo.toString());
            }

            @Override
            public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                super.onFileDownloadStatusPreparing(downloadFileInfo);
                Log.v("DownloadStatusPreparing", downloadFileInfo.toString());
            }

            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                super.onFileDownloadStatusPrepared(downloadFileInfo);
                Log.v("DownloadStatusFailed", downloadFileInfo.toString());
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                super.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime);
                Log.v("StatusDownloading", downloadFileInfo.toString());
            }

            @Override
            public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                super.onFileDownloadStatusPaused(downloadFileInfo);
                Log.v("DownloadStatusFailed", downloadFileInfo.toString());
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                super.onFileDownloadStatusCompleted(downloadFileInfo);
                Log.v("DownloadStatusCompleted", downloadFileInfo.toString());
                pdialog.dismiss();
                // Success tells the user where the file was saved.
                showToast(true);
            }

            @Override
            public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
                super.onFileDownloadStatusFailed(url, downloadFileInfo, failReason);
                Log.v("DownloadStatusFailed", failReason.toString());
                pdialog.dismiss();
                showToast(false);
            }
        };
        FileDownloader.registerDownloadStatusListener(downloadStatusListener);
        FileDownloader.start(FileUrl);
    }

    /**
     * Shows the download result as a long toast, with one message for success and one for failure.
     */
    public void showToast(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(mContext, "File Downloaded Check SocietyDocs Folder In Downloads.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "Something went Wrong !!  Please Try Again Later", Toast.LENGTH_LONG).show();
        }
    }

    private void updateMeeting(){
        pdialog.show();
        DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
        // Society id, user id and login type come from shared preferences and are sent as
        // SocietyId, LastUpdatedBy and LoginType.
        String societyId = resourceManager.getDataFromSharedPref("SocietyID", true);
        String UserId = resourceManager.getDataFromSharedPref("Ref_User_ID", true);
        final String LoginType = resourceManager.getDataFromSharedPref("LoginType", true);
        String url = Society360AdminDataStore.URL + "EditaMeeting ";

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // MeetingDate is the field's visible text: day-first "DD/MM/Y" after a pick, otherwise
            // the server's Date string. Duration is the spinner position as a number. The
            // FileName/FileData 2 and 3 slots are always empty. myid goes in both Ref_Meeting_Id
            // and MeetingID. AgendaDetails is written as a nested JSON array.
            JSONStringer userJson = new JSONStringer().object().key("MeetingDate").value(atv_dob.getText().toString().trim())
                    .key("OfficeStaffId").value(strOfficeStaffId).key("ManagmentCommitteeId").value(meetingCommiteeId)
                    .key("MeetingTHour").value(strHr).key("MeetingTMin").value(strMin).key("Duration").value(spnDuration.getSelectedItemPosition())
                    .key("MeetingTopic").value(et_topic.getText().toString().trim()).key("Venue").value(et_venue.getText().toString().trim())
                    .key("MeetingNotes").value(notes.getText().toString().trim()).key("Ref_AttendeesType_Id").value(refAttendeesId)
                    .key("SendAlert").value(sendAlert).key("FileName1").value(fileName).key("FileData1").value(base64String)
                    .key("FileName2").value("").key("FileData2").value("")
                    .key("FileName3").value("").key("FileData3").value("").key("LastUpdatedBy").value(UserId)
                    .key("SocietyId").value(societyId).key("LoginType").value(LoginType)
                    .key("Ref_Meeting_Id").value(myid).key("MeetingID").value(myid)
                    .key("AgendaDetails").value(agendaArray).endObject();

            Log.wtf("Loginuser", userJson.toString());
            // If building the body throws, entity stays null and the request is still sent.
            entity = new StringEntity(userJson.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity clubentity = null;
        try {
            clubentity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse frsp = (FeedResponse) response;
                Log.e("Status", String.valueOf(frsp.getStatusCode()));
                Log.e("result", frsp.getResonseString());
                pdialog.dismiss();
                if (frsp.hasSucceeded()) {
                    if (frsp.getResonseString() != null && !frsp.getResonseString().equals("[]")) {
                        try {

                            JSONArray arrNotice;
                            String strValue = frsp.getResonseString().replaceAll("\\\\", "");
                            Log.wtf("result", strValue);
                            String arrValue = strValue.substring(2, strValue.length() - 2);
                            arrNotice = new JSONArray(arrValue);
                            // Only the first object's Column1 text is used. It is toasted, and the
                            // exact text "Updated Successfully" closes this screen.
                            JSONObject jobjIncident = arrNotice.getJSONObject(0);
                            Toast.makeText(mContext, jobjIncident.optString("Column1"), Toast.LENGTH_SHORT).show();
                            if(jobjIncident.optString("Column1").equals("Updated Successfully")){
                                getFragmentManager().popBackStack();
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // An empty "[]" reply only closes the dialog, with no message.
                        pdialog.dismiss();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

    private void getEditDetails(String id){
        pdialog.show();
        String societyId = new DeviceResourceManager(getContext()).getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "GetMeetingDedatilsForEdit";

        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The keys here are spelled SocietyID and MeetingId, unlike the attachment request.
            JSONStringer userJson = new JSONStringer().object().key("SocietyID").value(societyId).key("MeetingId").value(id).endObject();
            Log.e("Login user", userJson.toString());
            entity = new StringEntity(userJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity clubentity = null;
        try {
            clubentity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse frsp = (FeedResponse) response;
                Log.e("Status", String.valueOf(frsp.getStatusCode()));
                pdialog.dismiss();
                Log.wtf("result", frsp.getResonseString());
                if (frsp.hasSucceeded()) {
                    if (frsp.getResonseString() != null) {
                        try {

                            // Unlike the other replies, this one is parsed directly as a JSON
                            // object, with no backslash stripping or trimming.
                            String strValue = frsp.getResonseString();
                            JSONObject jobjIncident = new JSONObject(strValue);

                            // Date and Time are display strings. The hour and minute actually sent
                            // back come from separate keys below.
                            if(jobjIncident.has("Date")){
                                atv_dob.setText(jobjIncident.getString("Date"));  //Date
                            }

                            if(jobjIncident.has("Time")){
                                meeting_from_time.setText(jobjIncident.getString("Time"));  //Time
                            }

                            // If the picker is never touched, these server values are resent
                            // unchanged. A missing key gives "".
                            strHr = jobjIncident.optString("MeetingTHour");
                            strMin = jobjIncident.optString("MeetingTMin");

                            if(jobjIncident.has("MeetingTopic")){
                                et_topic.setText(jobjIncident.getString("MeetingTopic"));  //MeetingTopic
                            }

                            if(jobjIncident.has("Venue")){
                                et_venue.setText(jobjIncident.getString("Venue"));  //Venue
                            }

                            if(jobjIncident.has("MeetingNotes")){
                                notes.setText(jobjIncident.getString("MeetingNotes"));  //MeetingNotes
                            }

                            // The server's Duration is a zero-based index into the five spinner
                            // entries: "0" selects "1 Hour" and "4" selects "5 Hours". A missing
                            // key or a non-number selects the first entry.
                            spnDuration.setSelection(jobjIncident.optInt("Duration"));   //Duration

                            // Each loaded agenda row is tagged with its server Ref_AgendaID so the
                            // update keeps the same id. A row without Ref_AgendaID throws, and the
                            // catch below stops the rest of the form from being filled.
                            if(jobjIncident.has("GetAgendaDetails")){
                                JSONArray arrNotice = jobjIncident.getJSONArray("GetAgendaDetails");  //GetAgendaDetails
                                for (int i = 0; i < arrNotice.length(); i++) {
                                    JSONObject jobj = arrNotice.getJSONObject(i);
                                    if(jobj.has("AgendaDescription")){
                                        LayoutInflater layoutInflater2 = LayoutInflater.from(getContext());
                                        View dynamicBlueprint = layoutInflater2.inflate(R.layout.item_edit_meeting, null, false);
                                        btnDel = (Button) dynamicBlueprint.findViewById(R.id.btn_createMeeting_addAgenda);
                                        btnDel.setVisibility(View.GONE);
                                        EditText et = (EditText) dynamicBlueprint.findViewById(R.id.et_agenda);
                                        et.setText(jobj.getString("AgendaDescription"));  //AgendaDescription
                                        et.setTag(jobj.getString("Ref_AgendaID"));  //Ref_AgendaID
                                        Log.wtf("refAgandaId", jobj.getString("Ref_AgendaID"));
                                        layout_container.addView(dynamicBlueprint);
                                    }
                                }
                            }

                            // Checking a radio button also fires the group listener, so "1" makes
                            // the committee list visible.
                            if(jobjIncident.has("Ref_AttendeesType_Id")){
                                if(jobjIncident.getString("Ref_AttendeesType_Id").equals("1"))     //Ref_AttendeesType_Id
                                    rbtnAssocComm.setChecked(true);
                                if(jobjIncident.getString("Ref_AttendeesType_Id").equals("2"))     //Ref_AttendeesType_Id
                                    rbtnOwnr.setChecked(true);
                                if(jobjIncident.getString("Ref_AttendeesType_Id").equals("3"))     //Ref_AttendeesType_Id
                                    rbtnAllUser.setChecked(true);
                            }

                            if(jobjIncident.has("GetCommitteeDetails")){
                                JSONArray arrNotice = jobjIncident.getJSONArray("GetCommitteeDetails");  //GetCommitteeDetails
                                for (int i = 0; i < arrNotice.length(); i++) {
                                    JSONObject jobj = arrNotice.getJSONObject(i);
                                    if(jobj.has("Attendees")) {
                                        LayoutInflater layoutInflater2 = LayoutInflater.from(getContext());
                                        View dynamicBlueprint = layoutInflater2.inflate(R.layout.member_layout_with_checkbox, null, false);
                                        TextView txt = (TextView) dynamicBlueprint.findViewById(R.id.chkMemberName);
                                        txt.setText(jobj.getString("Attendees"));  //Attendees
                                        CheckBox chk = (CheckBox) dynamicBlueprint.findViewById(R.id.chkMember);
                                        // The tag keeps only the text before the first "~": "12~x"
                                        // becomes "12", an id without "~" is kept whole, and a
                                        // missing ID gives "".
                                        chk.setTag(jobj.optString("ID").split("~")[0]);
                                        // Only an exact "1" in Selected pre-checks the row.
                                        if(jobj.optString("Selected").equals("1"))    //Selected
                                            chk.setChecked(true);
                                        lst_attendees.addView(dynamicBlueprint);
                                    }
                                }
                            }

                            // Staff rows are built like the committee rows but go into
                            // lL_lst_officeStaff, which the update reads for OfficeStaffId.
                            if(jobjIncident.has("GetOfficeStaffDetails")) {
                                JSONArray arrNotice = jobjIncident.getJSONArray("GetOfficeStaffDetails");  //GetOfficeStaffDetails
                                for (int i = 0; i < arrNotice.length(); i++) {
                                    JSONObject jobj = arrNotice.getJSONObject(i);
                                    if(jobj.has("Attendees")) {
                                        LayoutInflater layoutInflater2 = LayoutInflater.from(getContext());
                                        View dynamicBlueprint = layoutInflater2.inflate(R.layout.member_layout_with_checkbox, null, false);
                                        TextView txt = (TextView) dynamicBlueprint.findViewById(R.id.chkMemberName);
                                        txt.setText(jobj.getString("Attendees"));  //Attendees
                                        CheckBox chk = (CheckBox) dynamicBlueprint.findViewById(R.id.chkMember);
                                        chk.setTag(jobj.optString("ID").split("~")[0]);
                                        Log.wtf("chkOff", chk.getTag().toString());
                                        if(jobj.optString("Selected").equals("1"))    //Selected
                                            chk.setChecked(true);
                                        lL_lst_officeStaff.addView(dynamicBlueprint);
                                    }
                                }
                            }

                            // Splits the comma list written by the update listener: "1,3" checks
                            // hours and week. A missing key gives "", which matches no box, and a
                            // spaced value such as " 3" is not matched.
                            String alerts = jobjIncident.optString("SendAlert");
                            String[] item = alerts.split(",");
                            for(String val : item) {
                                if (val.equals("1"))
                                    chkHours.setChecked(true);
                                if (val.equals("2"))
                                    chkDays.setChecked(true);
                                if (val.equals("3"))
                                    chkWeek.setChecked(true);
                            }

                        } catch (JSONException e) {
                            // A JSON error here leaves the form filled only up to the failing
                            // step.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerList);
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }

}
