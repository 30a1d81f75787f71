/*
 * Builds the create-meeting form and posts it as JSON. getNewView inflates the layout, binds every
 * field and wires the date and time pickers, the duration spinner and the upload, add-agenda and
 * create buttons. The picker callbacks and onActivityResult store their results in fields (strHr,
 * strMin, fileName, base64String) that createMeeting reads later. createMeeting collects the
 * agenda rows, the attendee choice and the alert ticks, adds the society and user ids from the
 * user store, and posts the body. On the exact success reply it pops the parent fragment's back
 * stack. getNewView must run before any other method, because it creates pdialog and every view
 * field.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.MeetingFragment;
import biz.bramezo.newsocietyadmin.utils.CustomTimePickerDialog;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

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
 * The Meetings "Create" tab: the creat_meeting form of EditMeetingFragment, its edit twin, posted
 * as a new meeting to CreateMeeting. A file picked through the parent fragment comes back through
 * onActivityResult(Uri) and is sent as FileName1/FileData1.
 */
public class CreateMeetingView extends BaseView {
    /**
     * Owning fragment: its permission check and file picker serve the upload button, and its
     * fragment manager closes the screen after a successful create.
     */
    private MeetingFragment meetingFragment;
    private LinearLayout layout_container;
    private EditText et_topic, et_venue, notes, atv_dob, meeting_from_time, et_agenda;
    private Spinner spnDuration;
    private RadioButton rbtnAssocComm, rbtnOwnr, rbtnAllUser;
    private CheckBox chkHours, chkDays, chkWeek;
    private TextView tvFileName;
    private ImageView iVuploaded;
    private DatePickerDialog datePickerDialog;
    private CustomTimePickerDialog timePickerDialog;
    private ProgressDialog pdialog;
    /**
     * Hour (0-23) and minute from the last time pick. They stay empty strings when no time was
     * picked, and that empty text is what gets sent.
     */
    private String strHr = "";
    private String strMin = "";
    /**
     * Set only by onActivityResult. Until a file is picked both stay empty, so FileName1 and
     * FileData1 go out blank.
     */
    private String fileName = "";
    private String base64String = "";

    public CreateMeetingView(Context context, MeetingFragment meetingFragment) {
        super(context);
        this.meetingFragment = meetingFragment;
    }

    @Override
    public View getNewView(int layoutId, ViewGroup parent) {
        View v = mInflater.inflate(layoutId, parent, false);
        // Created here rather than in the constructor, so it exists only after getNewView has run;
        // createMeeting shows it and the reply callback dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading!!");
        layout_container = (LinearLayout) v.findViewById(R.id.layout_container);
        tvFileName = (TextView) v.findViewById(R.id.tvFileName);
        iVuploaded = (ImageView) v.findViewById(R.id.iVuploaded);
        et_topic = (EditText) v.findViewById(R.id.et_topic);
        et_venue = (EditText) v.findViewById(R.id.et_venue);
        notes = (EditText) v.findViewById(R.id.notes);
        et_agenda = (EditText) v.findViewById(R.id.et_agenda);
        spnDuration = (Spinner) v.findViewById(R.id.spnDuration);
        rbtnAssocComm = (RadioButton) v.findViewById(R.id.rbtnAssocComm);
        rbtnOwnr = (RadioButton) v.findViewById(R.id.rbtnOwnr);
        rbtnAllUser = (RadioButton) v.findViewById(R.id.rbtnAllUser);
        chkHours = (CheckBox) v.findViewById(R.id.chkHours);
        chkDays = (CheckBox) v.findViewById(R.id.chkDays);
        chkWeek = (CheckBox) v.findViewById(R.id.chkWeek);

        // One snapshot of the current time seeds the starting date of the date picker and the
        // starting time of the time picker.
        Calendar newCalendar = Calendar.getInstance();
        // As in EditMeetingFragment, the field shows dd/MM/yyyy and that text is sent as
        // MeetingDate; past days cannot be picked.
        atv_dob = (EditText) v.findViewById(R.id.atv_dob);
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the + 1: day 5 with monthOfYear 2 gives
                // "05/03/" followed by the year.
                atv_dob.setText(String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // With no input type the keyboard never opens, so the field's text comes only from the
        // picker.
        atv_dob.setInputType(InputType.TYPE_NULL);
        atv_dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Opens the dialog on the press alone and consumes it; other touch actions pass
                // through.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Reset on every open from the current clock, placed 10 s back so the minimum
                    // sits just before the present moment and earlier days are blocked.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
                    datePickerDialog.show();
                    return true;
                }
                return false;
            }
        });

        // The time shows as "h:mm AM/PM"; the 0-23 hour and the minute are sent.
        meeting_from_time = (EditText) v.findViewById(R.id.meeting_from_time);
        timePickerDialog = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // With hourOfDay 13 and minute 5 the field shows "1:05 PM". hourOfDay 0 shows 12
                // AM and 12 shows 12 PM, because the % 12 result of 0 is replaced by 12.
                String format = hourOfDay < 12 ? "AM" : "PM";
                int hour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
                meeting_from_time.setText(hour + ":" + String.format("%02d", minute) + " " + format);
                // The request gets the 24-hour values, not the displayed text: "13" and "5" in
                // that example, with no zero padding on the minute.
                strHr = String.valueOf(hourOfDay);
                strMin = String.valueOf(minute);
            }
        }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);
        meeting_from_time.setInputType(InputType.TYPE_NULL);
        meeting_from_time.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timePickerDialog.show();
                    return true;
                }
                return false;
            }
        });

        // The position is sent as Duration, so the entries keep this order.
        List<String> duration = new ArrayList<>();
        duration.add("1 Hour");
        duration.add("2 Hours");
        duration.add("3 Hours");
        duration.add("4 Hours");
        duration.add("5 Hours");
        // Position 0 is "1 Hour", so the sent Duration is one less than the hours shown: "3 Hours"
        // sends 2.
        spnDuration.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, duration));

        Button btn_upload = (Button) v.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission the tap does nothing. A picked file comes back through the
                // fragment to onActivityResult(Uri).
                if (meetingFragment.checkPermisssion()) {
                    meetingFragment.selectFile();
                }
            }
        });

        Button btn_createMeeting_addAgenda = (Button) v.findViewById(R.id.btn_createMeeting_addAgenda);
        btn_createMeeting_addAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new agenda row is tagged "0", as a new agenda is in EditMeetingFragment.
                View row = LayoutInflater.from(mContext).inflate(R.layout.item_edit_meeting, null, false);
                // createMeeting sends this tag as the row's Ref_AgendaID.
                row.findViewById(R.id.et_agenda).setTag("0");
                // Each added row's own add button is hidden, so new rows can only come from the
                // top button.
                row.findViewById(R.id.btn_createMeeting_addAgenda).setVisibility(View.GONE);
                layout_container.addView(row);
            }
        });

        Button btnCreatMetng = (Button) v.findViewById(R.id.btnCreatMetng);
        btnCreatMetng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMeeting();
            }
        });
        return v;
    }

    /**
     * Forwarded by MeetingFragment.onActivityResult with the picked file.
     */
    public void onActivityResult(Uri uri) {
        // withoutUrlEncoder is set before getFileAndBuildString, so it applies to the string built
        // for this file.
        FileUtility f = new FileUtility(mContext, tvFileName, iVuploaded);
        f.withoutUrlEncoder = true;
        f.getFileAndBuildString(uri);
        // A new pick overwrites the previous name and data, so only one file is ever sent.
        fileName = f.getFileName();
        base64String = f.getBase64String();
    }

    /**
     * Posts the form with the body keys of EditaMeeting, less the meeting id.
     */
    private void createMeeting() {
        // Added rows come first, in screen order, and each is sent even when blank; the top
        // et_agenda text is appended last, and only when non-blank. Rows "A" and "" plus top text
        // "C" give three entries with descriptions "A", "", "C", each with Ref_AgendaID "0".
        JSONArray agendaArray = new JSONArray();
        try {
            // Each child of layout_container is taken to be an added agenda row holding an
            // et_agenda field.
            for (int i = 0; i < layout_container.getChildCount(); i++) {
                EditText editText = (EditText) layout_container.getChildAt(i).findViewById(R.id.et_agenda);
                agendaArray.put(new JSONObject().put("Ref_AgendaID", editText.getTag())
                        .put("AgendaDescription", editText.getText().toString().trim()));
            }
            if (!et_agenda.getText().toString().trim().equals("")) {
                agendaArray.put(new JSONObject().put("Ref_AgendaID", "0")
                        .put("AgendaDescription", et_agenda.getText().toString().trim()));
            }
        } catch (JSONException e) {
            // On a JSON error the array keeps the entries added so far, and the post still goes
            // ahead.
            e.printStackTrace();
        }

        // The first checked button in this order decides the value; with none checked, "0" is
        // sent.
        String refAttendeesId = "0";
        if (rbtnAssocComm.isChecked())
            refAttendeesId = "1";
        else if (rbtnOwnr.isChecked())
            refAttendeesId = "2";
        else if (rbtnAllUser.isChecked())
            refAttendeesId = "3";

        // Builds a comma list in the fixed order 1, 2, 3: hours and week ticked give "1,3", and
        // nothing ticked gives "".
        String sendAlert = "";
        if (chkHours.isChecked())
            sendAlert = "1";
        if (chkDays.isChecked())
            sendAlert = sendAlert.equals("") ? "2" : sendAlert + ",2";
        if (chkWeek.isChecked())
            sendAlert = sendAlert.equals("") ? "3" : sendAlert + ",3";

        // Shown before the request and dismissed first thing in the callback, whether the request
        // succeeds or fails.
        pdialog.show();
        DeviceResourceManager resourceManager = new DeviceResourceManager(mContext);
        // Read from the logged-in user's store (flag true); a missing key reads as null.
        String societyId = resourceManager.getDataFromSharedPref("SocietyID", true);
        String UserId = resourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String LoginType = resourceManager.getDataFromSharedPref("LoginType", true);
        String url = Society360AdminDataStore.URL + "CreateMeeting";

        // Both headers declare JSON, to match the StringEntity body built below.
        List<NameValuePair> headerList = new ArrayList<NameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The committee and office-staff checklists stay empty on this tab, so no one is
            // picked: "0" and "" as EditMeetingFragment sends for none.
            JSONStringer userJson = new JSONStringer().object().key("MeetingDate").value(atv_dob.getText().toString().trim())
                    .key("OfficeStaffId").value("").key("ManagmentCommitteeId").value("0")
                    .key("MeetingTHour").value(strHr).key("MeetingTMin").value(strMin).key("Duration").value(spnDuration.getSelectedItemPosition())
                    .key("MeetingTopic").value(et_topic.getText().toString().trim()).key("Venue").value(et_venue.getText().toString().trim())
                    .key("MeetingNotes").value(notes.getText().toString().trim()).key("Ref_AttendeesType_Id").value(refAttendeesId)
                    .key("SendAlert").value(sendAlert).key("FileName1").value(fileName).key("FileData1").value(base64String)
                    .key("FileName2").value("").key("FileData2").value("")
                    .key("FileName3").value("").key("FileData3").value("").key("LastUpdatedBy").value(UserId)
                    .key("SocietyId").value(societyId).key("LoginType").value(LoginType)
                    .key("AgendaDetails").value(agendaArray).endObject();
            Log.wtf("CreateMeeting", userJson.toString());
            entity = new StringEntity(userJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder params = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse frsp = (FeedResponse) response;
                pdialog.dismiss();
                // Success needs all three conditions: a succeeded request, a non-null reply and a
                // reply other than "[]". Anything else shows the generic error toast.
                if (frsp.hasSucceeded() && frsp.getResonseString() != null && !frsp.getResonseString().equals("[]")) {
                    try {
                        // Backslashes are stripped and then two characters are cut from each end
                        // before parsing. A reply that reads [[{...}]] inside double quotes loses
                        // the quote and one bracket at each end, leaving [{...}], and its first
                        // object is read.
                        String strValue = frsp.getResonseString().replaceAll("\\\\", "");
                        JSONObject jobj = new JSONArray(strValue.substring(2, strValue.length() - 2)).getJSONObject(0);
                        // Shows the server's Column1 text whatever it says; a reply without
                        // Column1 shows an empty toast.
                        Toast.makeText(mContext, jobj.optString("Column1"), Toast.LENGTH_SHORT).show();
                        // As after an update, only the exact success text leaves the screen.
                        if (jobj.optString("Column1").equals("Created Successfully")) {
                            meetingFragment.getFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged: the dialog is already gone and no
                        // toast is shown.
                        Log.e("Error", e.getMessage());
                    }
                } else {
                    Toast.makeText(mContext, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerList);
        // Sends the JSON body with the built parameters; the callback above runs once the reply
        // has been processed.
        FeedManager.getInstance().executeRequest(params.build(), entity);
    }
}
