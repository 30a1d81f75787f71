/*
 * Loads one society member into an edit form, saves the administrator's changes and approves the
 * member. getEditMember posts the society and member ids, fills the fields and check boxes from
 * the reply, and stores the designation, access, country, state and city ids, starting a list
 * request for each id that is set. Each getX request parses its list into models. Its loadX binds
 * the names to a spinner, preselects the stored id and maps later picks back to ids. A new country
 * pick fetches states and a state pick fetches cities. Save confirms and has callUpdate post the
 * form. Approve confirms and calls approveUser. Every request shares one progress dialog.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.AccessModel;
import biz.bramezo.newsocietyadmin.models.BlockModel;
import biz.bramezo.newsocietyadmin.models.CityModel;
import biz.bramezo.newsocietyadmin.models.CountryModel;
import biz.bramezo.newsocietyadmin.models.DesignationModel;
import biz.bramezo.newsocietyadmin.models.StateModel;
import biz.bramezo.newsocietyadmin.utils.ConstantFunction;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Form state lives in the str fields. The response callbacks and spinner listeners write the ids,
 * and callUpdate reads them at send time. The spinners and model lists are rebuilt each time a
 * list response arrives.
 */
public class Unn_Edit_Member_Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each spinner gets a fresh adapter every time its list loads. Its selection listener is set
     * again on each load, replacing the previous one.
     */
    private Spinner spnBlock, spnAccessLevel, spnCountry, spnState, spnCity, spnDesignation;
    private ArrayAdapter<String> adapterBlock, adapterAccess, adapterCountry, adapterState, adapterCity, adapterDesignation;
    private Button btnAddUser, btnApprove;
    /**
     * log is part of the mandatory check only when the deactivate box is ticked. Its table row is
     * shown or hidden by the deactivate listener.
     */
    private EditText firstName, lastName, address, pin, phoneNo, email, dob, reponsibilities, log;
    private CheckBox chkUserDeactivate, chkUserCommittee;
    /**
     * One dialog is shared by every request. Each list load and each failure branch dismisses
     * whichever instance pdialog holds at that moment.
     */
    private ProgressDialog pdialog;
    private TableRow trlog, trcom;
    private TextView tvError;
    /**
     * Each strXxxId holds either the id read by getEditMember or the id of the entry last picked
     * in its spinner. callUpdate sends them as they stand. strCommitee and strDeActive are set to
     * the text "true" or "false" in onClick just before the confirm dialog, and strDob holds the
     * date text that callUpdate reformats.
     */
    private String strDob, strSId, strUserId, strBlockId = "0", strAccessId, strDesignationId, strCountryId, strStateId, strCityId,
            strAccessName, strCommitee, strDeActive, userName, ref_id, strLoginType, strBlockName, strCountryName, strStateName,
            strCityName, strDesignationName;

    /**
     * Replaced in onClick by the trimmed pin text. When the pin field is empty, the confirm
     * handler sets it back to "0" before calling callUpdate.
     */
    private String strPinNo = "0";

    /**
     * Today's date. It is read once in initUIFirstTime and gives the date picker its starting day.
     */
    private int mYear, mMonth, mDay;

    private DatePickerDialog datePickerDialog;
    private Calendar newCalendar;
    /**
     * isEmailValid is written on every validateEmail call and mirrors its return value.
     */
    private Boolean isEmailValid, commMember = false;
    /**
     * These name lists feed the spinner adapters. Each loadX method rebuilds its list from the
     * matching model list in the same order, so spinner position p always names model p.
     */
    private ArrayList<String> BlockMem = new ArrayList<String>();
    private ArrayList<String> Access = new ArrayList<String>();
    private ArrayList<String> Country = new ArrayList<String>();
    private ArrayList<String> State = new ArrayList<String>();
    private ArrayList<String> City = new ArrayList<String>();
    private ArrayList<String> Designation = new ArrayList<String>();
    /**
     * These model lists hold the id and name pairs behind each spinner. The preselect loops call
     * setSelection(p) with a model index, which relies on that index matching the adapter position
     * built from the same list.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<BlockModel>();
    private ArrayList<AccessModel> accessList = new ArrayList<AccessModel>();
    private ArrayList<CountryModel> countryList = new ArrayList<CountryModel>();
    private ArrayList<CityModel> cityList = new ArrayList<CityModel>();
    private ArrayList<StateModel> stateList = new ArrayList<StateModel>();
    private ArrayList<DesignationModel> designationList = new ArrayList<DesignationModel>();

    /**
     * The form is inflated here and the member lookup starts at once. The reply arrives later
     * through the FeedManager callback, which writes into the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so it is not attached here. The fragment
        // framework adds the returned view itself.
        mView = inflater.inflate(R.layout.unn_app_edit_mem, null);
        // The fragment needs an arguments bundle carrying "Ref_Id". That id is used for the lookup
        // and later as Ref_User_ID in the update and the approve request.
        ref_id = getArguments().getString("Ref_Id");

        getEditMember(ref_id);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        spnBlock = (Spinner) mView.findViewById(R.id.add_memSpnBlock);
        spnAccessLevel = (Spinner) mView.findViewById(R.id.add_memSpnAccess);
        spnCountry = (Spinner) mView.findViewById(R.id.add_memSpnCountry);
        spnState = (Spinner) mView.findViewById(R.id.add_memSpnState);
        spnCity = (Spinner) mView.findViewById(R.id.add_memSpnCity);
        spnDesignation = (Spinner) mView.findViewById(R.id.add_memDesignation);
        firstName = (EditText) mView.findViewById(R.id.add_memFirst);
        lastName = (EditText) mView.findViewById(R.id.add_memLast);
        pin = (EditText) mView.findViewById(R.id.add_memPin);
        phoneNo = (EditText) mView.findViewById(R.id.add_memMobNo);
        address = (EditText) mView.findViewById(R.id.add_memAlternateAddress);
        dob = (EditText) mView.findViewById(R.id.atv_dob);
        email = (EditText) mView.findViewById(R.id.add_memEmailAdd);
        reponsibilities = (EditText) mView.findViewById(R.id.add_memResp);
        log = (EditText) mView.findViewById(R.id.add_memAddLog);
        chkUserCommittee = (CheckBox) mView.findViewById(R.id.chkUserMember);
        chkUserDeactivate = (CheckBox) mView.findViewById(R.id.chkUserDeActivate);
        btnAddUser = (Button) mView.findViewById(R.id.btn_addMem);
        btnApprove = (Button) mView.findViewById(R.id.btn_AppMem);
        tvError = (TextView) mView.findViewById(R.id.Mem_Error);
        trlog = (TableRow) mView.findViewById(R.id.add_memTRAddLog);
        trcom = (TableRow) mView.findViewById(R.id.add_memTRAddComment);


        // Today's year, month and day become the date picker's initial selection. The month is
        // kept zero-based, as Calendar and DatePickerDialog both use.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // This is the first instance of the shared dialog. The confirm handlers in onClick later
        // replace it with new ones.
        pdialog = new ProgressDialog(mContext);

        // Both lists are requested here with no stored id, so their loads bind the names without
        // preselecting until getEditMember supplies ids and fetches them again.
        getDesignation();
        getAccess("");

        // With no input type, the soft keyboard does not edit the date field. The date is set only
        // by the picker opened from the click handler.
        dob.setInputType(InputType.TYPE_NULL);

        dob.setOnClickListener(this);
        btnAddUser.setOnClickListener(this);
        btnApprove.setOnClickListener(this);

        getActivity().setTitle("Edit Member");

        // Signed-in user details come from shared preferences. strUserId goes out as CreatedBy and
        // strLoginType as LoginType in callUpdate and approveUser, and strSId is the society id
        // sent in every request body.
        DeviceResourceManager dm = new DeviceResourceManager(getContext());
        strUserId = dm.getDataFromSharedPref("Ref_User_ID", true);
        userName = dm.getDataFromSharedPref("UserName", true);
        strSId = dm.getDataFromSharedPref("SocietyID", true);
        strLoginType = dm.getDataFromSharedPref("LoginType", true);

        // The dialog is built once and reused on every tap of the date field.
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so month index 2 is written as 3. The text has
                // no zero padding and reads year/3/day. strDob takes the picked date in the
                // server's day/month/year order, so callUpdate sends it.
                dob.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                strDob = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            }
        }, mYear, mMonth, mDay);


        // setChecked calls from getEditMember also reach this listener whenever they change the
        // box. A member loaded as inactive therefore shows the comment and log rows without any
        // tap.
        chkUserDeactivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (chkUserDeactivate.isChecked()) {
                    // Visible rows let the administrator enter the log text that the save check
                    // demands for deactivation.
                    trcom.setVisibility(View.VISIBLE);
                    trlog.setVisibility(View.VISIBLE);
                } else {

                    trcom.setVisibility(View.GONE);
                    trlog.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts SocietyId and SocietyUserID to the edit-details service and fills the form from the
     * first reply. The callback writes to views and to pdialog, which are assigned in
     * initUIFirstTime, so those must exist before the reply arrives. Each id it finds is stored
     * and its list is fetched again, and the later load preselects that id.
     */
    private void getEditMember(String Ref_Id) {

        DeviceResourceManager dm = new DeviceResourceManager(getContext());
        // Preferences are read again here, so the request carries the society id even when this
        // runs before initUIFirstTime has read them.
        strUserId = dm.getDataFromSharedPref("Ref_User_ID", true);
        userName = dm.getDataFromSharedPref("UserName", true);
        strSId = dm.getDataFromSharedPref("SocietyID", true);

        String urlLogin = Society360AdminDataStore.URL + "ManageUserEditGetDetails";

        // se stays null if building or encoding the JSON throws, and that null is what is then
        // passed to executeRequest.
        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // With strSId "12" and Ref_Id "34", the body is
            // {"SocietyId":"12","SocietyUserID":"34"}. A null value is written as JSON null.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .key("SocietyUserID")
                    .value(Ref_Id)
                    .endObject();

            Log.e("Login user", jStringer.toString());
            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback has three outcomes: a failed request, a success with no body, and a body to
        // parse. Only the first two write an error text into tvError.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;

                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            new DeviceResourceManager(getContext());

                            String response1 = result.getResonseString();
                            // The regex literal matches one backslash, so every backslash in the
                            // body is removed. For example, {\"ID\":\"5\"} becomes {"ID":"5"}.
                            response1 = response1.replaceAll("\\\\", "");

                            Log.v("1flash response", response1);
                            // A body of two characters or fewer is not parsed. The dialog is
                            // dismissed with no message.
                            if (response1.length() > 2 && response1 != null) {
                                // the JSON array arrives wrapped in two extra characters on each side
                                String nresult = response1.substring(2, response1.length() - 2);

                                JSONArray jobj = new JSONArray(nresult);
                                Log.v("Edit Profile", jobj.toString());

                                // Every object in the array is applied in turn. When several
                                // objects carry the same key, the last one decides the field.
                                for (int i = 0; i < jobj.length(); i++) {

                                    JSONObject jobj1 = jobj.getJSONObject(i);
                                    if (jobj1.has("Ref_Des_Id")) {
                                        // Reloading designations once the stored id is known lets
                                        // loadDesignation run with strDesignationId set, so it
                                        // preselects that entry.
                                        strDesignationId = jobj1.getString("Ref_Des_Id");
                                        // On Android, getString returns the text "null" for a JSON
                                        // null, so comparing with "null" skips a missing id
                                        // without showing the dialog.
                                        if (!strDesignationId.equals("") && !strDesignationId.equals(null) && !strDesignationId.equals("null")) {
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            // The dialog is shown before each refetch. The
                                            // matching loadX dismisses it once that list is bound.
                                            pdialog.show();
                                            getDesignation();
                                        }
                                    }
                                    if (jobj1.has("Ref_AuthorityID")) {
                                        // The stored access id lets loadAccess preselect it. The
                                        // same id is also required by the save check in onClick.
                                        strAccessId = jobj1.getString("Ref_AuthorityID");
                                        if (!strAccessId.equals("") && !strAccessId.equals(null) && !strAccessId.equals("null")) {
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            getAccess("");
                                        }
                                    }
                                    if (jobj1.has("Pincode")) {
                                        String pincode = jobj1.getString("Pincode");
                                        // A JSON null pin clears the field rather than showing the
                                        // word "null". The other text fields below follow the same
                                        // rule.
                                        if (pincode.equals("null") || pincode.equals(null)) {
                                            pin.setText("");
                                        } else {
                                            pin.setText(jobj1.getString("Pincode"));
                                        }

                                    }
                                    if (jobj1.has("LastName")) {

                                        String Lname = jobj1.getString("LastName");
                                        if (Lname.equals("null") || Lname.equals(null)) {
                                            lastName.setText("");
                                        } else {
                                            lastName.setText(jobj1.getString("LastName"));
                                        }
                                    }
                                    if (jobj1.has("FirstName")) {
                                        String fname = jobj1.getString("FirstName");
                                        if (fname.equals("null") || fname.equals(null)) {
                                            firstName.setText("");
                                        } else {
                                            firstName.setText(jobj1.getString("FirstName"));
                                        }
                                    }
                                    if (jobj1.has("Responsibilities")) {
                                        String resp = jobj1.getString("Responsibilities");
                                        if (resp.equals("null") || resp.equals(null)) {
                                            reponsibilities.setText("");
                                        } else {
                                            reponsibilities.setText(jobj1.getString("Responsibilities"));
                                        }
                                    }
                                    if (jobj1.has("MobileNumber")) {
                                        String mobno = jobj1.getString("MobileNumber");
                                        if (mobno.equals("null") || mobno.equals(null)) {
                                            phoneNo.setText("");
                                        } else {
                                            phoneNo.setText(jobj1.getString("MobileNumber"));
                                        }
                                    }
                                    if (jobj1.has("EmailID")) {
                                        String email1 = jobj1.getString("EmailID");
                                        if (email1.equals("null") || email1.equals(null)) {
                                            email.setText("");
                                        } else {
                                            email.setText(jobj1.getString("EmailID"));
                                        }
                                    }
                                    if (jobj1.has("Address1")) {
                                        String addr = jobj1.getString("Address1");
                                        if (addr.equals("null") || addr.equals(null)) {
                                            address.setText("");
                                        } else {
                                            address.setText(jobj1.getString("Address1"));
                                        }

                                    }
                                    if (jobj1.has("ID")) {
                                        // The value under "ID" is kept as the country id.
                                        // getCountry reloads the country list and loadCountry then
                                        // selects this id.
                                        strCountryId = jobj1.getString("ID");
                                        if (!strCountryId.equals("") && !strCountryId.equals("null") && !strCountryId.equals(null)) {
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            getCountry();
                                        }
                                    }

                                    if (jobj1.has("ID1")) {
                                        // The value under "ID1" is kept as the state id and
                                        // getState is called directly. That way the states arrive
                                        // even though the country preselect starts no state
                                        // request.
                                        strStateId = jobj1.getString("ID1");
                                        if (!strStateId.equals("") && !strStateId.equals("null") && !strStateId.equals(null)) {
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            getState();
                                        }
                                    }
                                    if (jobj1.has("CityID")) {
                                        // The stored city id is sent back as Cityid by callUpdate,
                                        // unless a later city pick replaces it.
                                        strCityId = jobj1.getString("CityID");
                                        if (!strCityId.equals("") && !strCityId.equals("null") && !strCityId.equals(null)) {
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            getCity();
                                        }
                                    }
                                    if (jobj1.has("IsActive")) {
                                        String IsActive = jobj1.getString("IsActive");
                                        Log.v("Is Active", IsActive);
                                        // The deactivate box is the inverse of IsActive. Any value
                                        // other than the exact text "true", including "null",
                                        // ticks it.
                                        if (IsActive.equals("true")) {
                                            chkUserDeactivate.setChecked(false);
                                        } else {
                                            chkUserDeactivate.setChecked(true);
                                        }
                                    }

                                    if (jobj1.has("DateOfBirth")) {

                                        // strDob keeps the server text until the picker
                                        // replaces it. callUpdate sends it whenever it is
                                        // non-empty.
                                        strDob = jobj1.getString("DateOfBirth");
                                        if (strDob.equals("null") || strDob.equals(null)) {
                                            dob.setText("");
                                        } else {
                                            // The server text is shown as is. It is not rewritten
                                            // into the picker's year/month/day form.
                                            dob.setText(strDob);
                                        }
                                    }

                                    if (jobj1.has("IsCommitteMember")) {
                                        String IsCommitteMember = jobj1.getString("IsCommitteMember");
                                        Log.v("Is IsCommitteMember", IsCommitteMember);
                                        // Only the exact text "true" ticks the committee box. Any
                                        // other value clears it.
                                        if (IsCommitteMember.equals("true")) {
                                            chkUserCommittee.setChecked(true);
                                        } else {
                                            chkUserCommittee.setChecked(false);
                                        }
                                    }
                                }

                            } else {
                                // This branch is reached by a body too short to parse. The dialog
                                // is closed and the form is left empty.
                                pdialog.dismiss();
                            }

                        } catch (JSONException e) {
                            // A parse error is only logged. Fields set from earlier objects stay
                            // filled.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        pdialog.dismiss();
                        // A success with no body leaves the form empty and reports it in tvError.
                        tvError.setText("No Data Available.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong. Please try again later.");
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        // The request runs asynchronously, so this method returns before any field is filled.
        FeedManager.getInstance().executeRequest(feedParams.build(), se);

    }

    /**
     * Posts StateID and fills cityList. As in getAccess, the list is cleared first, so each load
     * replaces the last one.
     */
    private void getCity() {
        String urlLogin = Society360AdminDataStore.URL + "ManageUserBindCity";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // With strStateId "7", the body is {"StateID":"7"}.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("StateID")
                    .value(strStateId)

                    .endObject();

            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            // A body too short to hold the two wrapper characters on each side is
                            // read as an empty list.
                            String nresult = response1.length() >= 4 ? response1.substring(2, response1.length() - 2) : "[]";
                            Log.v("STate", nresult);
                            // The cities are parsed before cityList is cleared. A parse failure
                            // therefore keeps the cities from the last successful load.
                            JSONArray jobj = new JSONArray(nresult);
                            cityList.clear();

                            for (int i = 0; i < jobj.length(); i++) {
                                CityModel cModel = new CityModel();
                                JSONObject jobj1 = jobj.getJSONObject(i);

                                // A missing "ID" or "NAME" key leaves that model field unset, and
                                // the model is still added.
                                if (jobj1.has("ID")) {
                                    cModel.setId(jobj1.getString("ID"));
                                }
                                if (jobj1.has("NAME")) {
                                    cModel.setName(jobj1.getString("NAME"));
                                }
                                cityList.add(cModel);
                            }
                            // loadCity dismisses the dialog and rebinds the spinner with the new
                            // list.
                            loadCity();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        pdialog.dismiss();
                        // Failures are reported with a toast here, not in tvError. The spinner
                        // keeps its previous list.
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Dismisses the progress dialog and binds the names to the city spinner. A listener records
     * the picked id. With a stored id, the matching entry is also preselected.
     */
    private void loadCity() {
        pdialog.dismiss();
        // A new name list and adapter are made on every load, so stale names never stay in the
        // spinner.
        City = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            Log.v("Group", cityList.get(i).getName().toString());
            City.add(cityList.get(i).getName());

        }
        adapterCity = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, City);
        adapterCity.notifyDataSetChanged();
        spnCity.setAdapter(adapterCity);

        // isEmpty treats null and "" alike, so an id never received and one received empty both
        // skip the preselection.
            // Spinner also reports its initial selection after the adapter is set, so the shown
            // city's id is recorded without any user action.
            spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.v("package item", (String) parent.getItemAtPosition(position));

                    // The picked name is mapped back to an id by a name search, not by position.
                    strCityName = parent.getItemAtPosition(position).toString();

                    // The loop does not stop at the first hit. If two cities share a name, the
                    // later one's id is kept, so ids 3 and 8 both named X leave strCityId at 8.
                    for (int p = 0; p < cityList.size(); p++) {
                        if (cityList.get(p).getName().equals(strCityName)) {
                            strCityId = cityList.get(p).getId();
                            Log.v("strCityId", strCityId);
                            Log.v("strCityName", strCityName);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        if (!TextUtils.isEmpty(strCityId)) {
            for (int p = 0; p < cityList.size(); p++) {
                // The stored id is matched against each model. With a stored "8" at index 2, the
                // spinner is set to position 2 and strCityName to that city's name.
                if (cityList.get(p).getId().equals(strCityId)) {
                    strCityName = cityList.get(p).getName();
                    Log.v("strCityId", strCityId);
                    Log.v("strCityName", strCityName);
                    spnCity.setSelection(p);
                }
            }

        }

    }

    /**
     * Posts CountryId and fills stateList. The list is cleared first, so each load replaces the
     * last one.
     */
    private void getState() {
        String urlLogin = Society360AdminDataStore.URL + "ManageUserBindState";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // With strCountryId "1", the body is {"CountryId":"1"}.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("CountryId")
                    .value(strCountryId)

                    .endObject();

            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            // Same guard as in getCity. A body of 3 characters parses as "[]",
                            // which yields an empty state list.
                            String nresult = response1.length() >= 4 ? response1.substring(2, response1.length() - 2) : "[]";
                            Log.v("STate", nresult);
                            JSONArray jobj = new JSONArray(nresult);
                            // As in getCity, the state list is replaced only after the new array
                            // has parsed.
                            stateList.clear();

                            for (int i = 0; i < jobj.length(); i++) {
                                StateModel sModel = new StateModel();
                                JSONObject jobj1 = jobj.getJSONObject(i);

                                if (jobj1.has("ID")) {
                                    sModel.setId(jobj1.getString("ID"));
                                }
                                // State names are read from "Name", while the city and country
                                // lists use "NAME". An entry with the other spelling gets no name.
                                if (jobj1.has("Name")) {
                                    sModel.setName(jobj1.getString("Name"));
                                }
                                stateList.add(sModel);
                            }
                            // loadState binds the states and may preselect the stored state, which
                            // in turn makes the listener fetch its cities.
                            loadState();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Same shape as loadCity. The listener also fetches the cities of the chosen state.
     */
    private void loadState() {
        pdialog.dismiss();
        State = new ArrayList<>();
        for (int i = 0; i < stateList.size(); i++) {
            Log.v("Group", stateList.get(i).getName().toString());
            State.add(stateList.get(i).getName());

        }
        adapterState = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, State);
        adapterState.notifyDataSetChanged();
        spnState.setAdapter(adapterState);

            spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The cast to String holds because every adapter here is built from a list of
                    // names.
                    Log.v("package item", (String) parent.getItemAtPosition(position));

                    strStateName = parent.getItemAtPosition(position).toString();

                    // Each state whose name equals the pick sets strStateId and starts its own
                    // city request. Two states with the same name therefore send two requests, and
                    // the later reply binds the spinner.
                    for (int p = 0; p < stateList.size(); p++) {
                        if (stateList.get(p).getName().equals(strStateName)) {
                            strStateId = stateList.get(p).getId();
                            Log.v("strStateId", strStateId);
                            Log.v("strStateName", strStateName);
                            getCity();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // Preselection runs only when a state id is held, either from getEditMember or from an
        // earlier pick.
        if (!TextUtils.isEmpty(strStateId)) {
            for (int p = 0; p < stateList.size(); p++) {
                if (stateList.get(p).getId().equals(strStateId)) {
                    strStateName = stateList.get(p).getName();
                    Log.v("strStateId", strStateId);
                    Log.v("strStateName", strStateName);
                    spnState.setSelection(p);
                    // Once the first match is selected, the id is cleared, so later entries with
                    // the same id no longer compare equal. The spinner's listener then sets
                    // strStateId again from the selected name and fetches that state's cities.
                    strStateId = null;
                }
            }

        }

    }

    /**
     * Posts an empty JSON object to the country service and appends each returned country to
     * countryList. loadCountry then binds the names and preselects strCountryId.
     */
    private void getCountry() {
        String urlLogin = Society360AdminDataStore.URL + "ManageUserBindCountry";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // The body is the empty object {}, so the country list does not depend on the society.
            JSONStringer jStringer = new JSONStringer()
                    .object()

                    .endObject();

            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            String nresult = response1.substring(2, response1.length() - 2);
                            Log.v("Country", nresult);
                            // The countries are parsed with the same backslash removal and
                            // trimming of two characters at each end as the other lists.
                            JSONArray jobj = new JSONArray(nresult);

                            for (int i = 0; i < jobj.length(); i++) {
                                CountryModel cModel = new CountryModel();
                                JSONObject jobj1 = jobj.getJSONObject(i);

                                if (jobj1.has("ID")) {
                                    cModel.setId(jobj1.getString("ID"));
                                }
                                if (jobj1.has("NAME")) {
                                    cModel.setName(jobj1.getString("NAME"));
                                }
                                // countryList is not cleared before this loop, so the new
                                // countries are added after any entries already held.
                                countryList.add(cModel);
                            }
                            // loadCountry closes the dialog, rebuilds the spinner from countryList
                            // and reselects the stored country.
                            loadCountry();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Same shape as loadCity. The listener also fetches the states of a newly chosen country.
     */
    private void loadCountry() {
        pdialog.dismiss();
        Country = new ArrayList<>();
        for (int i = 0; i < countryList.size(); i++) {
            Log.v("Group", countryList.get(i).getName().toString());
            Country.add(countryList.get(i).getName());

        }
        adapterCountry = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, Country);
        adapterCountry.notifyDataSetChanged();
        spnCountry.setAdapter(adapterCountry);

            spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.v("package item", (String) parent.getItemAtPosition(position));

                    strCountryName = parent.getItemAtPosition(position).toString();

                    for (int p = 0; p < countryList.size(); p++) {
                        // Example: with strCountryId "1", picking the country whose id is "1" does
                        // nothing more, while picking id "2" sets strCountryId to "2" and requests
                        // that country's states.
                        if (countryList.get(p).getName().equals(strCountryName)
                                && !countryList.get(p).getId().equals(strCountryId)) {
                            strCountryId = countryList.get(p).getId();
                            Log.v("strCountryId", strCountryId);
                            Log.v("strCountryName", strCountryName);
                            // Choosing a country starts a state request for the new strCountryId.
                            // The country already held, such as the stored one, starts none.
                            getState();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // The stored country is preselected. Because its id equals strCountryId, the listener call
        // that follows starts no state request.
        if (!TextUtils.isEmpty(strCountryId)) {
            for (int p = 0; p < countryList.size(); p++) {
                if (countryList.get(p).getId().equals(strCountryId)) {
                    strCountryName = countryList.get(p).getName();
                    Log.v("strCountryId", strCountryId);
                    Log.v("strAccessName", strCountryName);
                    spnCountry.setSelection(p);
                }
            }

        }

    }

    /**
     * Posts the society id to the access level service and refills accessList. The access argument
     * is not part of the request body.
     */
    private void getAccess(String access) {
        String urlLogin = Society360AdminDataStore.URL + "ManageUserBindAccessLevel";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // With strSId "12", the body is {"SocietyId":"12"}.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();

            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            String nresult = response1.substring(2, response1.length() - 2);
                            Log.v("Access Level", nresult);


                            // Unlike getCity and getState, the list is cleared before parsing. A
                            // parse error therefore leaves accessList empty until the next
                            // successful load.
                            accessList.clear();
                            JSONArray jobj = new JSONArray(nresult);

                            for (int i = 0; i < jobj.length(); i++) {
                                AccessModel aModel = new AccessModel();
                                JSONObject jobj1 = jobj.getJSONObject(i);

                                // The id and name come from "Ref_Authority_ID" and
                                // "Authority_Name". An entry missing either key keeps that field
                                // unset.
                                if (jobj1.has("Ref_Authority_ID")) {
                                    aModel.setAuthId(jobj1.getString("Ref_Authority_ID"));
                                }
                                if (jobj1.has("Authority_Name")) {
                                    aModel.setAuthName(jobj1.getString("Authority_Name"));
                                }
                                accessList.add(aModel);
                            }
                            // loadAccess binds the names and selects the entry that matches
                            // strAccessId, if one is held.
                            loadAccess();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Dismisses the progress dialog and binds the authority names. A listener maps the picked name
     * back to its id. With a stored id, the entry whose id matches is preselected.
     */
    private void loadAccess() {
        pdialog.dismiss();
        Access = new ArrayList<>();
        for (int i = 0; i < accessList.size(); i++) {
            Log.v("Group", accessList.get(i).getAuthName().toString());
            Access.add(accessList.get(i).getAuthName());

        }
        adapterAccess = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, Access);
        adapterAccess.notifyDataSetChanged();
        spnAccessLevel.setAdapter(adapterAccess);

            spnAccessLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.v("package item", (String) parent.getItemAtPosition(position));

                    strAccessName = parent.getItemAtPosition(position).toString();

                    // Mapping goes by name, so if two authorities share a name, the later id in
                    // the list is the one saved.
                    for (int p = 0; p < accessList.size(); p++) {
                        if (accessList.get(p).getAuthName().equals(strAccessName)) {
                            strAccessId = accessList.get(p).getAuthId();
                            Log.v("strAccessId", strAccessId);
                            Log.v("strAccessName", strAccessName);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // strAccessId may come from the member record or from an earlier pick. In both cases the
        // matching entry is shown as selected.
        if (!TextUtils.isEmpty(strAccessId)) {

            Log.v("Access Id", strAccessId);
            for (int p = 0; p < accessList.size(); p++) {
                if (accessList.get(p).getAuthId().equals(strAccessId)) {
                    strAccessName = accessList.get(p).getAuthName();
                    Log.v("strAccessId", strAccessId);
                    Log.v("strAccessName", strAccessName);
                    spnAccessLevel.setSelection(p);
                }
            }

        }
    }

    /**
     * Posts the society id to the designation service and refills designationList. A body equal to
     * "[]" before any trimming is reported as an error, not as an empty list.
     */
    private void getDesignation() {
        String urlLogin = Society360AdminDataStore.URL + "ManageUserBindDesignation";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // With strSId "12", the body is {"SocietyId":"12"}, the same shape as the access
            // request.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();

            Log.e("LOGIN", "getDesignation: " + jStringer.toString());

            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        Log.v("Designation", result.getResonseString().toString());

                        // The comparison uses the raw body before backslashes are removed. Only a
                        // reply that is exactly "[]" takes the error branch.
                        if (!result.getResonseString().toString().equals("[]")) {

                            try {

                                String response1 = result.getResonseString();
                                response1 = response1.replaceAll("\\\\", "");
                                // Other bodies lose two characters at each end before parsing, as
                                // in the other list requests.
                                String nresult = response1.substring(2, response1.length() - 2);
                                JSONArray jobj = new JSONArray(nresult);
                                // Clearing after the parse means a malformed reply keeps the
                                // previous designations.
                                designationList.clear();
                                for (int i = 0; i < jobj.length(); i++) {
                                    DesignationModel dModel = new DesignationModel();
                                    JSONObject jobj1 = jobj.getJSONObject(i);
                                    // Designation ids come from "Ref_Des_Id", the same key
                                    // getEditMember reads for the member's stored designation.
                                    if (jobj1.has("Ref_Des_Id")) {
                                        dModel.setId(jobj1.getString("Ref_Des_Id"));
                                    }
                                    if (jobj1.has("Designation")) {
                                        dModel.setDesignation(jobj1.getString("Designation"));
                                    }
                                    designationList.add(dModel);
                                }
                                // loadDesignation dismisses the dialog and rebinds the spinner.
                                loadDesignation();
                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Dismisses the dialog and binds the designation names. A listener maps picks back to ids, and
     * the entry matching strDesignationId is preselected.
     */
    private void loadDesignation() {
        pdialog.dismiss();
        Designation = new ArrayList<>();
        for (int i = 0; i < designationList.size(); i++) {
            Log.v("Group", designationList.get(i).getDesignation().toString());
            Designation.add(designationList.get(i).getDesignation());

        }
        adapterDesignation = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, Designation);
        adapterDesignation.notifyDataSetChanged();
        // Setting a new adapter resets the spinner to its first entry. The spinner then reports
        // that entry to the listener set just below, unless the preselect moves it.
        spnDesignation.setAdapter(adapterDesignation);

            Log.v("Designation", "in if condition");
            spnDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Log.v("package item", (String) parent.getItemAtPosition(position));

                    strDesignationName = parent.getItemAtPosition(position).toString();

                    // As in the other spinners, the last designation with the picked name wins.
                    // The found id is what callUpdate sends as Designation.
                    for (int p = 0; p < designationList.size(); p++) {
                        if (designationList.get(p).getDesignation().equals(strDesignationName)) {
                            strDesignationId = designationList.get(p).getId();
                            Log.v("strDesignationId", strDesignationId);
                            Log.v("strDesignationName", strDesignationName);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // An empty id skips preselection. onClick later sends "0" when no designation id is held
        // at save time.
        if (!TextUtils.isEmpty(strDesignationId)) {

            Log.v("Designation Id", strDesignationId);
            Log.v("Designation", "in else");
            for (int p = 0; p < designationList.size(); p++) {
                if (designationList.get(p).getId().equals(strDesignationId)) {
                    strDesignationName = designationList.get(p).getDesignation();
                    Log.v("strDesignationId", strDesignationId);
                    Log.v("strDesignationName", strDesignationName);
                    spnDesignation.setSelection(p);
                }
            }

        }
    }

    /**
     * Posts the same society and member ids as getEditMember to a second details service. It shows
     * the "Message_Description" of the first reply object as a toast.
     */
    private void getEditMember_one(String Ref_Id) {

        DeviceResourceManager dm = new DeviceResourceManager(getContext());
        strUserId = dm.getDataFromSharedPref("Ref_User_ID", true);
        userName = dm.getDataFromSharedPref("UserName", true);
        strSId = dm.getDataFromSharedPref("SocietyID", true);

        String urlLogin = Society360AdminDataStore.URL + "ManageUserEditGetDetails1";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .key("SocietyUserID")
                    .value(Ref_Id)
                    .endObject();

            Log.e("Login user", jStringer.toString());
            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;

                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            new DeviceResourceManager(getContext());

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            // The body is trimmed by two characters at each end before parsing, as
                            // elsewhere in this fragment.
                            String nresult = response1.substring(2, response1.length() - 2);

                            JSONArray jobj = new JSONArray(nresult);
                            Log.v("Login Fragment", jobj.toString());

                            // An empty array makes getJSONObject(0) throw a JSONException, which
                            // the catch below logs.
                            JSONObject jobj1 = jobj.getJSONObject(0);
                            Toast.makeText(getContext(), jobj1.getString("Message_Description"), Toast.LENGTH_LONG).show();

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // Unlike the parse path, the no-body and failure paths close the dialog
                        // and write to tvError.
                        pdialog.dismiss();
                        tvError.setText("No Data Available.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong. Please try again later.");
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);

    }


    @Override
    public void onResume() {
        // The cast requires this fragment to be hosted by MainActivity. Any other host throws a
        // ClassCastException here.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * No action bar changes are made for this screen.
     */
    @Override
    protected void setActionBar() {

    }

    public boolean validateEmail(String email) {
        isEmailValid = false;
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isEmailValid = true;

        } else {
            isEmailValid = false;
        }
        return isEmailValid;
    }


    /**
     * Handles the three registered views: the date field opens the picker, save validates and
     * confirms an update, and approve confirms the approval.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.atv_dob:
                datePickerDialog.show();
                break;
            // Save runs an optional email format check, fills in the active flag, then runs a
            // mandatory field check. The update is sent only after the administrator taps OK in a
            // confirm dialog.
            case R.id.btn_addMem:

                // The format is checked only for non-empty text. An empty email passes here but
                // then fails the mandatory check below.
                if (!TextUtils.isEmpty(email.getText().toString().trim())
                        && !ConstantFunction.isEmailValid(email.getText().toString().trim())) {
                    email.setError("Please enter a valid email address.");
                    break;
                }
                // A ticked deactivate box sends IsActive "false" and also requires log text. An
                // unticked box sends "true" and needs no log.
                if (chkUserDeactivate.isChecked()) {

                    strDeActive = "false";
                    // Required here are first name, phone, email, a held access id and log text.
                    // The pin, last name, address and designation are optional.
                    if (!TextUtils.isEmpty(firstName.getText().toString().trim()) && !TextUtils.isEmpty(phoneNo.getText().toString().trim()) && !TextUtils.isEmpty(email.getText().toString().trim()) && !TextUtils.isEmpty(strAccessId) && !TextUtils.isEmpty(log.getText().toString().trim())) {

                        strPinNo = pin.getText().toString().trim();
                        Log.v("strpinNo deactive-false", strPinNo);
                        if (chkUserCommittee.isChecked()) {
                            strCommitee = "true";
                            Log.v("strpinNo Comm-true", strPinNo);

                            // The dialog has only a neutral OK button. Closing it any other way
                            // sends nothing, and the checks run again on the next tap.
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Update ");
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A new dialog replaces pdialog here. callUpdate's
                                            // callback dismisses whichever instance pdialog holds
                                            // when the reply arrives.
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();


                                            // An empty pin is sent as "0" and a missing
                                            // designation id as "0". A pin of "400001" with
                                            // designation "5" is sent unchanged.
                                            if (!TextUtils.isEmpty(pin.getText().toString().trim())) {

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }
                                            } else {
                                                strPinNo = "0";

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }

                                            }

                                        }
                                    });
                            alertDialog.show();

                        } else {
                            // Same flow as the committee branch above, but with strCommitee set to
                            // "false".
                            strCommitee = "false";
                            strPinNo = pin.getText().toString().trim();
                            Log.v("strpinNo Comm-false", strPinNo);

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Update ");
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            Log.v("Deactive Button", strDeActive.toString());

                                            if (!TextUtils.isEmpty(pin.getText().toString().trim())) {

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }
                                            } else {
                                                strPinNo = "0";

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }

                                            }
                                        }
                                    });
                            alertDialog.show();
                        }


                    } else {
                        // The OK button only closes this dialog. The form stays as it was, with
                        // nothing sent.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Mandatory Details");
                        alertDialog.setMessage("Please fill all the mandatory details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });
                        alertDialog.show();

                    }

                } else {
                    // An unticked deactivate box marks the member active. The pin is read before
                    // the check, so its text is kept whichever branch follows.
                    strDeActive = "true";
                    Log.v("Deactive Button", strDeActive.toString());
                    strPinNo = pin.getText().toString().trim();

                    // The same check as the deactivate branch, but without the log field.
                    if (!TextUtils.isEmpty(firstName.getText().toString().trim()) && !TextUtils.isEmpty(phoneNo.getText().toString().trim()) && !TextUtils.isEmpty(email.getText().toString().trim()) && !TextUtils.isEmpty(strAccessId)) {

                        if (chkUserCommittee.isChecked()) {
                            strCommitee = "true";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Update ");
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();
                                            Log.v("Deactive Button", strDeActive.toString());

                                            if (!TextUtils.isEmpty(pin.getText().toString().trim())) {

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }
                                            } else {
                                                strPinNo = "0";

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }

                                            }

                                        }
                                    });
                            alertDialog.show();

                        } else {
                            // The active, non-committee case. It follows the same pin and
                            // designation defaults before calling callUpdate.
                            strCommitee = "false";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle("Update ");
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            pdialog = new ProgressDialog(mContext);
                                            pdialog.setMessage("Processing.");
                                            pdialog.setCancelable(false);
                                            pdialog.setCanceledOnTouchOutside(false);
                                            pdialog.show();

                                            if (!TextUtils.isEmpty(pin.getText().toString().trim())) {

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }
                                            } else {
                                                strPinNo = "0";

                                                if (!TextUtils.isEmpty(strDesignationId)) {
                                                    callUpdate(ref_id);

                                                } else {
                                                    strDesignationId = "0";
                                                    callUpdate(ref_id);
                                                }

                                            }
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        // Shown when any of the four required values is empty. Nothing is sent.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setTitle("Error: Fill Mandatory Details");
                        alertDialog.setMessage("Please fill all the mandatory details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });
                        alertDialog.show();

                    }
                }
                break;
            // Approve asks for confirmation, then shows a fresh progress dialog and posts the
            // approval for ref_id. No form fields are checked first.
            case R.id.btn_AppMem:
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Approve:");
                alertDialog.setMessage("Do you want to Approve the member?");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                pdialog = new ProgressDialog(mContext);
                                pdialog.setMessage("Processing.");
                                pdialog.setCancelable(false);
                                pdialog.setCanceledOnTouchOutside(false);
                                pdialog.show();

                                approveUser(ref_id);

                            }
                        });
                alertDialog.show();
                break;
        }
    }


    /**
     * Reformats strDob when it is set, then posts the whole form to the save service. The first
     * reply object's "Response" text is shown as a toast and in tvError. Text fields are read
     * trimmed at send time, and ids and flags come from the fields that onClick and the spinners
     * set.
     */
    private void callUpdate(String Ref_User_ID) {


        // When the date is parsed, strDob is rewritten with the output pattern. A ParseException
        // keeps strDob unchanged, so the text is sent as it was.
        if (!TextUtils.isEmpty(strDob)) {
            String inputPattern = strDob;
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/mm/yyyy");
            SimpleDateFormat outputFormat = new SimpleDateFormat("mm/dd/yyyy");
            try {
                strDob = outputFormat.format(inputFormat.parse(inputPattern));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // With no stored or picked date of birth, the (empty) field text is sent.
            strDob = dob.getText().toString();
        }

        // Both the update and the approval post to services named by appending to
        // Society360AdminDataStore.URL.
        String urlLogin = Society360AdminDataStore.URL + "ApprovedSaveEdit";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // Cityid, Ref_AuthorityID and Designation carry the held ids. IsCommitteMember and
            // IsActive carry the text "true" or "false", and ProfileImage is sent as an empty
            // string.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("Ref_User_ID")
                    .value(Ref_User_ID)
                    .key("FirstName")
                    .value(firstName.getText().toString().trim())
                    .key("LastName")
                    .value(lastName.getText().toString().trim())
                    .key("Address1")
                    .value(address.getText().toString().trim())
                    .key("Cityid")
                    .value(strCityId)
                    .key("Pincode")
                    .value(strPinNo)
                    .key("ProfileImage")
                    .value("")
                    .key("Ref_AuthorityID")
                    .value(strAccessId)
                    .key("MobileNumber")
                    .value(phoneNo.getText().toString().trim())
                    .key("EmailID")
                    .value(email.getText().toString().trim())
                    .key("IsCommitteMember")
                    .value(strCommitee)
                    .key("Designation")
                    .value(strDesignationId)
                    .key("Responsibilities")
                    .value(reponsibilities.getText().toString().trim())
                    .key("SocietyId")
                    .value(strSId)
                    .key("CreatedBy")
                    .value(strUserId)
                    .key("IsActive")
                    .value(strDeActive)
                    .key("DOBDatetime")
                    .value(strDob)
                    .key("log")
                    .value(log.getText().toString().trim())
                    .key("LoginType")
                    .value(strLoginType)
                    .endObject();

            Log.e("PARAMETERS", jStringer.toString());
            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;

                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            new DeviceResourceManager(getContext());

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            // The reply goes through the same backslash removal and two-character
                            // trim as the lookups.
                            String nresult = response1.substring(2, response1.length() - 2);

                            JSONArray jobj = new JSONArray(nresult);
                            Log.v("Unapprove Update", jobj.toString());
                            // The dialog is dismissed only after the array parses. A parse error
                            // skips this line and is only logged.
                            pdialog.dismiss();
                            // The first array element holds the server's "Response" message. An
                            // empty array throws here and is caught below.
                            JSONObject jobj1 = jobj.getJSONObject(0);
                            Toast.makeText(getContext(), jobj1.getString("Response"), Toast.LENGTH_LONG).show();
                            tvError.setText(jobj1.getString("Response"));


                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // A success with no body is reported in the same way as a failed request.
                        pdialog.dismiss();
                        tvError.setText("Failed to Update member info. Please try again later.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Failed to Update member info. Please try again later.");
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);

    }

    /**
     * Posts the society id, the member's id and the signed-in user as CreatedBy to the approve
     * service. The first reply object's "Response" text is then shown as a toast and in tvError.
     */
    private void approveUser(String Ref_User_ID) {

        String urlLogin = Society360AdminDataStore.URL + "ManageUserApprove";

        StringEntity se = null;
        List<BasicNameValuePair> headerLogin = new ArrayList<BasicNameValuePair>();
        headerLogin.add(new BasicNameValuePair("Accept", "application/json"));
        headerLogin.add(new BasicNameValuePair("Content-type", "application/json"));


        try {

            // With strSId "12", member "34" and user "9", the body is
            // {"SocietyId":"12","SocietyUserID":"34","CreatedBy":"9"}.
            JSONStringer jStringer = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .key("SocietyUserID")
                    .value(Ref_User_ID)

                    .key("CreatedBy")
                    .value(strUserId)
                    .endObject();

            Log.e("Unapprove Delete", jStringer.toString());
            se = new StringEntity(jStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(urlLogin, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse result = (FeedResponse) response;

                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {
                        try {

                            new DeviceResourceManager(getContext());

                            String response1 = result.getResonseString();
                            response1 = response1.replaceAll("\\\\", "");
                            String nresult = response1.substring(2, response1.length() - 2);

                            JSONArray jobj = new JSONArray(nresult);
                            Log.v("UnEdit Approve", jobj.toString());
                            // As in callUpdate, the dialog closes only after a parse that
                            // succeeds. A JSONException is only logged.
                            pdialog.dismiss();
                            JSONObject jobj1 = jobj.getJSONObject(0);
                            Toast.makeText(getContext(), jobj1.getString("Response"), Toast.LENGTH_LONG).show();
                            tvError.setText(jobj1.getString("Response"));


                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        pdialog.dismiss();
                        tvError.setText("Something went wrong. Please try again later.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong. Please try again later.");
                }

            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(headerLogin);
        FeedManager.getInstance().executeRequest(feedParams.build(), se);

    }

    /**
     * Action bar item clicks are not handled on this screen.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    /**
     * No option menu items are added for this screen.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

    }
}
