/*
 * Loads one society member's record, using the id passed in the fragment arguments, into an edit
 * form, and then posts either an update or a delete to the society service. Every server call
 * builds a JSON body with JSONStringer and sends it through FeedManager with JSON headers. Each
 * reply is parsed in a callback: backslashes are stripped, two characters are cut from each end,
 * and the rest is read as a JSONArray. The member reply stores the country, state, city, access
 * and designation ids in fields first, then starts the matching list fetches, whose load methods
 * fill the spinners and select the stored ids. A single ProgressDialog field is shared across
 * these calls and is dismissed by whichever reply or load step reaches it first.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.AccessModel;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as its own click listener for the save and delete buttons, and both buttons ask for
 * confirmation in an AlertDialog before any request is sent. Form state lives in fields. The id
 * fields hold what goes into the update body, and the spinner listeners keep them in step with the
 * visible choice.
 */
public class AppEditMemberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The five dropdowns. Each one gets its adapter and selection listener only when its list
     * arrives, inside the matching load method.
     */
    private Spinner spnAccessLevel, spnCountry, spnState, spnCity, spnDesignation;
    /**
     * Recreated on every load, so each adapter wraps a fresh name list rather than updating the
     * previous one.
     */
    private ArrayAdapter<String> adapterAccess, adapterDesignation, adapterCountry, adapterState, adapterCity;
    /**
     * Display names for the access spinner, added in the same order as accessList, so spinner
     * position i is entry i of accessList.
     */
    private ArrayList<String> Access = new ArrayList<String>();
    /**
     * The country, state, city and designation name lists follow the same rule: each is rebuilt in
     * step with its model list, so a spinner position indexes the model list directly.
     */
    private ArrayList<String> Country = new ArrayList<String>();
    private ArrayList<String> State = new ArrayList<String>();
    private ArrayList<String> City = new ArrayList<String>();
    private ArrayList<String> Designation = new ArrayList<String>();
    private EditText address;
    private EditText dob;
    private EditText firstName;
    private EditText lastName;
    /**
     * One dialog shared by the requests. getEditMember shows it before each list fetch, and every
     * load method and failure branch dismisses it. Save and delete put a new instance in this
     * field before their request starts.
     */
    private ProgressDialog pdialog;
    private EditText phoneNo;
    private EditText pin;
    private EditText email;
    private EditText reponsibilities;
    private EditText log;
    /**
     * Parsed rows from each list reply. The get methods clear a list before refilling it, so a
     * repeated fetch replaces the rows rather than appending to them.
     */
    private ArrayList<AccessModel> accessList = new ArrayList<AccessModel>();
    private ArrayList<CountryModel> countryList = new ArrayList<CountryModel>();
    private ArrayList<CityModel> cityList = new ArrayList<CityModel>();
    private ArrayList<StateModel> stateList = new ArrayList<StateModel>();
    private ArrayList<DesignationModel> designationList = new ArrayList<DesignationModel>();
    /**
     * Id and name of the chosen access level. The id is first set from the member reply and later
     * overwritten by the spinner listener. Only the id goes into the update body.
     */
    private String strAccessId, strAccessName;
    /**
     * These ids chain the list requests: getState posts strCountryId, getCity posts strStateId,
     * and strCityId goes into the update body as Cityid.
     */
    private String strCountryId, strCountryName;
    private String strStateId, strStateName;
    private String strCityId, strCityName;
    /**
     * Designation id, sent as Designation in the update. The save path replaces an empty or null
     * value with "0".
     */
    private String strDesignationId, strDesignationName;
    /**
     * strUserId comes from the Ref_User_ID preference and is sent as CreatedBy. strSId is the
     * SocietyID preference posted with most requests.
     */
    private String strUserId, strSId, strBlockId, strBlockName;
    /**
     * Today's year, zero-based month and day, taken once in initUIFirstTime. The date picker opens
     * on these.
     */
    private int mYear, mMonth, mDay;
    private DatePickerDialog datePickerDialog;
    private Calendar newCalendar;
    private String userName;
    /**
     * Holds the result of the most recent validateEmail call.
     */
    private Boolean isEmailValid;
    /**
     * Value of the LoginType preference, passed through unchanged in the update body.
     */
    private String strLoginType;
    /**
     * chkUserDeactivate is the inverse of the server's IsActive flag: checked means inactive, both
     * when the record is loaded and when it is saved.
     */
    private CheckBox chkUserCommittee, chkUserDeactivate;
    /**
     * Text booleans for the update body. strCommitee is "true" or "false" from the committee box.
     * strDeActive is "false" when the deactivate box is checked and "true" otherwise.
     */
    private String strCommitee, strActivate, strDeActive;
    private Button btnAddUser, btnDeleteUser;
    /**
     * ref_id is the member id from the fragment arguments, and every update or delete targets it.
     * profileImage keeps the ProfileImage value from the member reply.
     */
    private String profileImage, ref_id;
    /**
     * Pin code for the update body. It starts at "0" and is set back to "0" whenever the pin field
     * is empty at save time.
     */
    private String strPinNo = "0";
    private Boolean commMember = false;
    /**
     * Shows the outcome of the member fetch, the update and the delete, including server messages
     * and the generic failure text.
     */
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is discarded, and mView is replaced by this fragment's layout, which is
        // the view that initUIFirstTime searches for its widgets.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        mView = inflater.inflate(R.layout.app_edit_mem, null);

        // Requires an arguments Bundle. Without one, getArguments returns null and this line
        // throws a NullPointerException.
        ref_id = getArguments().getString("Ref_Id");
        // Starts the member fetch at once. Its callback writes into the form views, tvError and
        // pdialog, all assigned in initUIFirstTime, so those must be set by the time the reply is
        // handled.
        getEditMember(ref_id);

        return mView;
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void initUIFirstTime() {

        // Every lookup below depends on mView already holding the edit layout. An id missing from
        // that layout gives null, and the first call on that view throws.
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
        btnDeleteUser = (Button) mView.findViewById(R.id.btn_delMem);
        tvError = (TextView) mView.findViewById(R.id.mem_Error);

        // Captures today's date parts once. The date picker created further down starts on them.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Created here so the list load methods have a dialog to dismiss even when no request
        // showed it. Save and delete later replace it with a new instance.
        pdialog = new ProgressDialog(mContext);

        // Both lists are fetched as soon as the form is built, independent of the member reply.
        // getEditMember fetches them again once the member's own ids are stored, and that later
        // load can then preselect them.
        getDesignation();

        getAccess("");

        // With no input type the field opens no keyboard, so the date can only come from the
        // picker.
        dob.setInputType(InputType.TYPE_NULL);

        // The handler returns true, which consumes every touch, so the field gets no focus or
        // cursor from touches. Each touch event, including a move or a release, calls show again.
        dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // datePickerDialog is assigned later in this method. The field is read only when a
                // touch arrives, and by then it holds the dialog.
                datePickerDialog.show();

                return true;
            }
        });


        // Both buttons go to onClick, which tells them apart by view id.
        btnAddUser.setOnClickListener(this);
        btnDeleteUser.setOnClickListener(this);

        // Reads the Ref_User_ID, UserName, SocietyID and LoginType preferences. These supply
        // CreatedBy, the society id and LoginType for later requests.
        DeviceResourceManager drm = new DeviceResourceManager(getContext());
        strUserId = drm.getDataFromSharedPref("Ref_User_ID", true);
        userName = drm.getDataFromSharedPref("UserName", true);
        strSId = drm.getDataFromSharedPref("SocietyID", true);
        strLoginType = drm.getDataFromSharedPref("LoginType", true);


        /* ***** Date picker that fills the date of birth field ***** */
        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            // i is the year, i1 the zero-based month and i2 the day of month, as DatePickerDialog
            // reports them.
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                // Converts the zero-based month to calendar numbering: picker month 0 becomes 1,
                // and month 11 becomes 12.
                int month = i1 + 1;
                String dayOfMonth;
                String monthOfYear;

                // Pads single-digit values with a leading zero, so day 7 becomes "07" while day 17
                // stays "17". The month below is padded the same way.
                if (String.valueOf(i2).length() == 1) {
                    dayOfMonth = "0" + i2;
                } else {
                    dayOfMonth = "" + i2;
                }

                if (String.valueOf(month).length() == 1) {
                    monthOfYear = "0" + month;
                } else {
                    monthOfYear = "" + month;
                }
                // Writes year/MM/dd. For example, picker month 8 and day 5 give <year>/09/05. This
                // text is sent unchanged as DOBDatetime when the member is updated.
                dob.setText(i + "/" + monthOfYear + "/" + dayOfMonth);

            }
        }, mYear, mMonth, mDay);


    }

    /**
     * Matches the whole address against the pattern below and records the outcome in isEmailValid
     * as well as returning it.
     */
    public boolean validateEmail(String email) {
        isEmailValid = false;
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isEmailValid = true;
        } else {
            isEmailValid = false;

        }
        return isEmailValid;
    }

    /*** Fetches the member's details ***/

    private void getEditMember(final String strUserId) {

        // Reads SocietyID itself, so the request body has it even if initUIFirstTime has not
        // stored strSId yet.
        DeviceResourceManager drm = new DeviceResourceManager(getContext());
        strSId = drm.getDataFromSharedPref("SocietyID", true);

        // Posts SocietyId and SocietyUserID. The reply is read as an array of objects whose keys
        // fill the form.
        String strURLAppUnApproveGetDetails = Society360AdminDataStore.URL + "ManageUserEditGetDetails";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            // If building the body or the entity throws, the catch only prints the trace. entity
            // then stays null, and the request below is still executed with it.
            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .key("SocietyUserID").value(strUserId)
                    .endObject();
            Log.e("Login user", "" + jsonStringer.toString());
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback handles three outcomes: a failed request, a successful one with a null
        // body, and a body to parse. The first two dismiss the dialog and write a message to
        // tvError.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLAppUnApproveGetDetails, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            String str1 = feedResponse.getResonseString();
                            // The regex matches a single backslash, so every backslash in the body
                            // is removed, and an escaped quote written as \" becomes a plain
                            // quote.
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            // Cuts two characters from each end: a 10-character body keeps indexes
                            // 2 through 7. The body needs at least four characters. With three,
                            // substring(2, 1) throws StringIndexOutOfBoundsException rather than a
                            // JSONException.
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            Log.v("Edit Profile", jsonArrayList.toString());
                            // Rows are applied in order. If the array holds several rows, later
                            // rows overwrite the fields that earlier rows set and start their own
                            // list fetches.
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);

                                if (jsonObject.has("Ref_Des_Id")) {
                                    strDesignationId = jsonObject.getString("Ref_Des_Id");
                                    // The id is stored before its list is fetched, so
                                    // loadDesignation finds it set and preselects it. A JSON null
                                    // reads back from getString as the text "null" and counts as
                                    // no id.
                                    if (!strDesignationId.equals("") && !strDesignationId.equals(null) && !strDesignationId.equals("null")) {
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        getDesignation();
                                    }
                                }

                                // Follows the same pattern as the designation id. The authority id
                                // is stored first, so loadAccess selects it when the refetched
                                // list arrives.
                                if (jsonObject.has("Ref_AuthorityID")) {
                                    strAccessId = jsonObject.getString("Ref_AuthorityID");
                                    if (!strAccessId.equals("") && !strAccessId.equals(null) && !strAccessId.equals("null")) {
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        getAccess("");
                                    }
                                }

                                // Each text field is set only when its key is present. A missing
                                // key leaves the field's current text, and the text null clears
                                // the field.
                                if (jsonObject.has("Pincode")) {
                                    String temp = jsonObject.getString("Pincode");
                                    if (!temp.equals("null") && !temp.equals(null)) {
                                        pin.setText(jsonObject.getString("Pincode"));
                                    } else {
                                        pin.setText("");
                                    }
                                }

                                if (jsonObject.has("LastName")) {
                                    String temp = jsonObject.getString("LastName");
                                    if (!temp.equals("null") && !temp.equals(null)) {
                                        lastName.setText(jsonObject.getString("LastName"));
                                    } else {
                                        lastName.setText("");
                                    }
                                }

                                if (jsonObject.has("FirstName")) {
                                    String temp = jsonObject.getString("FirstName");
                                    if (!temp.equals("null") && !temp.equals(null)) {
                                        firstName.setText(jsonObject.getString("FirstName"));
                                    } else {
                                        firstName.setText("");
                                    }
                                }

                                if (jsonObject.has("Responsibilities")) {
                                    String reponsbility = jsonObject.getString("Responsibilities");
                                    if (!reponsbility.equals("null") && !reponsbility.equals(null)) {
                                        reponsibilities.setText(jsonObject.getString("Responsibilities"));
                                    } else {
                                        reponsibilities.setText("");
                                    }
                                }

                                if (jsonObject.has("MobileNumber")) {
                                    String mobil = jsonObject.getString("MobileNumber");
                                    if (!mobil.equals("null") && !mobil.equals(null)) {
                                        phoneNo.setText(jsonObject.getString("MobileNumber"));
                                    } else {
                                        phoneNo.setText("");
                                    }
                                }

                                if (jsonObject.has("EmailID")) {
                                    String em = jsonObject.getString("EmailID");
                                    if (!em.equals("null") && !em.equals(null)) {
                                        email.setText(jsonObject.getString("EmailID"));
                                    } else {
                                        email.setText("");
                                    }
                                }

                                if (jsonObject.has("ProfileImage")) {
                                    profileImage = jsonObject.getString("ProfileImage");
                                }

                                if (jsonObject.has("Address1")) {
                                    String addr = jsonObject.getString("Address1");
                                    if (!addr.equals("null") && !addr.equals(null)) {
                                        address.setText(jsonObject.getString("Address1"));
                                    } else {
                                        address.setText("");
                                    }

                                }

                                // Within a row, the country, state and city ids are read in this
                                // order. strCountryId is therefore already set when getState posts
                                // it, and strStateId is set when getCity posts it. Each id that is
                                // present shows the shared dialog and starts its list fetch.
                                if (jsonObject.has("ID")) {
                                    strCountryId = jsonObject.getString("ID");
                                    if (!strCountryId.equals("") && !strCountryId.equals("null") && !strCountryId.equals(null)) {
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        getCountry();

                                    }
                                }

                                if (jsonObject.has("ID1")) {
                                    strStateId = jsonObject.getString("ID1");
                                    if (!strStateId.equals("") && !strStateId.equals("null") && !strStateId.equals(null)) {
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        getState();
                                    }
                                }

                                if (jsonObject.has("CityID")) {
                                    strCityId = jsonObject.getString("CityID");
                                    if (!strCityId.equals("") && !strCityId.equals("null") && !strCityId.equals(null)) {
                                        pdialog.setMessage("Processing.");
                                        pdialog.setCancelable(false);
                                        pdialog.setCanceledOnTouchOutside(false);
                                        pdialog.show();

                                        getCity();
                                    }

                                }

                                // Any value other than the text true checks the deactivate box,
                                // including false and null.
                                if (jsonObject.has("IsActive")) {
                                    String isActive = jsonObject.getString("IsActive");
                                    Log.v("Is Active", isActive);
                                    if (isActive.equals("true")) {
                                        chkUserDeactivate.setChecked(false);

                                    } else {
                                        chkUserDeactivate.setChecked(true);
                                    }
                                }

                                // Shown exactly as the server sends it. Only dates picked in the
                                // dialog get the year/MM/dd layout.
                                if (jsonObject.has("DateOfBirth")) {
                                    String temp = jsonObject.getString("DateOfBirth");
                                    if (!temp.equals("null") && !temp.equals(null)) {
                                        dob.setText(jsonObject.getString("DateOfBirth"));
                                    } else {
                                        dob.setText("");
                                    }
                                }

                                // Only the text true checks the committee box; any other value
                                // clears it.
                                if (jsonObject.has("IsCommitteMember")) {
                                    String isCommitteeMember = jsonObject.getString("IsCommitteMember");
                                    Log.v("Is IsCommitteMember", isCommitteeMember);
                                    if (isCommitteeMember.equals("true")) {
                                        chkUserCommittee.setChecked(true);

                                    } else {
                                        chkUserCommittee.setChecked(false);
                                    }
                                }

                            }


                        } catch (JSONException ex) {
                            // A parse error is only logged, and the form keeps whatever the rows
                            // before the failing one filled in.
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                        }

                    } else {
                        // Reached when the request succeeded but its body is null.
                        pdialog.dismiss();
                        tvError.setText("No Data Available.");
                    }
                } else {
                    pdialog.dismiss();
                    // In case of failure
                    tvError.setText("Something went wrong. Please try again later.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);


        // Hands the built request and body to FeedManager. The reply is handled in the callback
        // above.
        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);


    }

    /**
     * Fetches the cities for strStateId, replaces cityList with the parsed rows and hands off to
     * loadCity. Every failure branch dismisses the shared dialog and shows a toast instead of
     * writing to tvError.
     */
    private void getCity() {

        String strURLGroupArea = Society360AdminDataStore.URL + "ManageUserBindCity";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            // The body is {"StateID": strStateId}. strStateId must already be set, either from the
            // member reply or by the state spinner.
            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("StateID").value(strStateId)
                    .endObject();
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLGroupArea, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            Log.v("STate", strProcessedString);
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            // Cleared only after the array has parsed, so a reply that fails to
                            // parse leaves the previous cities in place.
                            cityList.clear();
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                CityModel hm = new CityModel();
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                                // A row missing ID or NAME still becomes an entry with that value
                                // unset. loadCity calls toString on every name, so each row needs
                                // NAME.
                                if (jsonObject.has("ID")) {
                                    hm.setId(jsonObject.getString("ID"));
                                }

                                if (jsonObject.has("NAME")) {
                                    hm.setName(jsonObject.getString("NAME"));
                                }

                                cityList.add(hm);

                            }
                            // Runs only when every row parsed. A JSONException skips it, and the
                            // catch dismisses the dialog instead.
                            loadCity();
                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    // In case of failure
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }

    /**
     * Rebuilds the city spinner from cityList and dismisses the shared progress dialog. The
     * listener keeps strCityName and strCityId in step with the spinner. With a stored id, the
     * matching entry is selected.
     */
    private void loadCity() {
        pdialog.dismiss();
        // Spinner Drop down elements
        City = new ArrayList<String>();
        // Builds the names in cityList order, which keeps spinner positions and cityList indexes
        // aligned.
        for (int i = 0; i < cityList.size(); i++) {
            Log.v("Group", "" + cityList.get(i).getName().toString());

            City.add(cityList.get(i).getName());
        }

        // simple_dropdown_item_1line serves as both the closed spinner's view and its dropdown
        // view, because no separate dropdown resource is set.
        adapterCity = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, City);
        adapterCity.notifyDataSetChanged();
        spnCity.setAdapter(adapterCity);

            // Replaced on each load. It maps the chosen name back to an id by searching cityList.
            spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("package item", "" + parent.getItemAtPosition(position));
                    strCityName = parent.getItemAtPosition(position).toString();
                    // The loop does not stop at a match, so if two cities share a name, the id of
                    // the later one is kept.
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getName().equals(strCityName)) {
                            strCityId = (cityList.get(i).getId());
                            Log.v("strCityId", strCityId);
                            Log.v("strCityName", strCityName);
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // Preselects the stored city id. If no entry matches, the first entry stays selected, and
        // its report through the listener above replaces strCityId with that entry's id.
        if (!TextUtils.isEmpty(strCityId)) {

            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getId().equals(strCityId)) {
                    strCityName = cityList.get(i).getName();
                    Log.v("strCityId", strCityId);
                    Log.v("strCityName", strCityName);
                    // setSelection also reaches the listener, which writes back the same name and
                    // id.
                    spnCity.setSelection(i);
                }
            }
        }

    }

    /**
     * Fetches the states for strCountryId into stateList and calls loadState. It differs from
     * getCity by posting CountryId and by reading the name from Name rather than NAME.
     */
    private void getState() {
        String strURLGroupArea = Society360AdminDataStore.URL + "ManageUserBindState";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("CountryId").value(strCountryId)
                    .endObject();
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLGroupArea, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            Log.v("STate", strProcessedString);
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            // As with cities, the list is cleared only after the reply parses.
                            stateList.clear();
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                StateModel hm = new StateModel();
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                                if (jsonObject.has("ID")) {
                                    hm.setId(jsonObject.getString("ID"));
                                }

                                if (jsonObject.has("Name")) {
                                    hm.setName(jsonObject.getString("Name"));
                                }

                                stateList.add(hm);

                            }
                            loadState();

                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    pdialog.dismiss();
                    // In case of failure
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }

    /**
     * Rebuilds the state spinner from stateList and dismisses the shared dialog. Unlike the city
     * listener, this listener also starts getCity, so choosing a state refreshes the city list.
     */
    private void loadState() {

        pdialog.dismiss();
        // Spinner Drop down elements
        State = new ArrayList<String>();
        for (int i = 0; i < stateList.size(); i++) {
            Log.v("Group", "" + stateList.get(i).getName().toString());

            State.add(stateList.get(i).getName());
        }
        adapterState = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, State);
        adapterState.notifyDataSetChanged();
        spnState.setAdapter(adapterState);

            spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("package item", "" + parent.getItemAtPosition(position));
                    strStateName = parent.getItemAtPosition(position).toString();
                    for (int i = 0; i < stateList.size(); i++) {
                        if (stateList.get(i).getName().equals(strStateName)) {
                            strStateId = (stateList.get(i).getId());
                            Log.v("strStateId", strStateId);
                            Log.v("strStateName", strStateName);
                            // Runs inside the search loop once for each state whose name matches
                            // the selection. Duplicate names therefore start several city
                            // requests, each posting the id matched at that point.
                            getCity();

                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // A stored state id is selected by index, and through the listener that selection also
        // loads its cities.
        if (!TextUtils.isEmpty(strStateId)) {

            for (int i = 0; i < stateList.size(); i++) {
                if (stateList.get(i).getId().equals(strStateId)) {
                    strStateName = stateList.get(i).getName();
                    Log.v("strStateId", strStateId);
                    Log.v("strStateName", strStateName);
                    spnState.setSelection(i);
                }
            }
        }

    }

    /**
     * Fetches the full country list and calls loadCountry. It posts an empty JSON object {}, the
     * only list request here that sends no id.
     */
    private void getCountry() {

        String strURLGroupArea = Society360AdminDataStore.URL + "ManageUserBindCountry";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            final JSONStringer jsonStringer = new JSONStringer().object()
                    .endObject();
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLGroupArea, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            Log.v("Country", strProcessedString);
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            // Cleared only after the reply parses, matching the city and state
                            // fetches.
                            countryList.clear();
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                CountryModel hm = new CountryModel();
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                                if (jsonObject.has("ID")) {
                                    hm.setId(jsonObject.getString("ID"));
                                }

                                if (jsonObject.has("NAME")) {
                                    hm.setName(jsonObject.getString("NAME"));
                                }

                                countryList.add(hm);

                            }
                            loadCountry();
                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    pdialog.dismiss();
                    // In case of failure
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }

    /**
     * Rebuilds the country spinner and dismisses the shared dialog. Selecting a country starts
     * getState, and through loadState that can start getCity, so a country choice cascades down to
     * both lower lists.
     */
    private void loadCountry() {
        pdialog.dismiss();
        // Spinner Drop down elements
        Country = new ArrayList<String>();
        for (int i = 0; i < countryList.size(); i++) {
            Log.v("Group", "" + countryList.get(i).getName().toString());

            Country.add(countryList.get(i).getName());
        }

        adapterCountry = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, Country);
        adapterCountry.notifyDataSetChanged();
        spnCountry.setAdapter(adapterCountry);

            spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("package item", "" + parent.getItemAtPosition(position));
                    strCountryName = parent.getItemAtPosition(position).toString();
                    for (int i = 0; i < countryList.size(); i++) {
                        if (countryList.get(i).getName().equals(strCountryName)) {
                            strCountryId = (countryList.get(i).getId());
                            Log.v("strCountryId", strCountryId);
                            Log.v("strCountryName", strCountryName);
                            // Like the state listener, this starts one fetch for each country
                            // whose name matches.
                            getState();
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // With a stored country id, the spinner moves to it, and the cascade loads that country's
        // states. An id missing from the list leaves the first country selected.
        if (!TextUtils.isEmpty(strCountryId)) {

            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getId().equals(strCountryId)) {
                    strCountryName = countryList.get(i).getName();
                    Log.v("strCountryId", strCountryId);
                    Log.v("strAccessName", strCountryName);
                    spnCountry.setSelection(i);

                }
            }
        }

    }

    /**
     * Fetches the society's access levels by posting SocietyId, parses the Ref_Authority_ID and
     * Authority_Name of each row into accessList, and then calls loadAccess.
     */
    private void getAccess(String strUserId) {

        String strURLAppUnApproveGetDetails = Society360AdminDataStore.URL + "ManageUserBindAccessLevel";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLAppUnApproveGetDetails, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            Log.v("Access Level", strProcessedString);
                            // Here the list is cleared before the array is parsed, so a reply that
                            // fails to parse leaves accessList empty until the next successful
                            // fetch.
                            accessList.clear();
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                AccessModel hm = new AccessModel();
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);

                                // This Ref_Authority_ID is compared in loadAccess with the
                                // Ref_AuthorityID value from the member reply; the two keys differ
                                // by an underscore.
                                if (jsonObject.has("Ref_Authority_ID")) {
                                    hm.setAuthId(jsonObject.getString("Ref_Authority_ID"));
                                }

                                if (jsonObject.has("Authority_Name")) {
                                    hm.setAuthName(jsonObject.getString("Authority_Name"));
                                }

                                accessList.add(hm);

                            }
                            loadAccess();
                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    pdialog.dismiss();
                    // In case of failure
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }

    /**
     * Rebuilds the access spinner from accessList, dismisses the shared dialog and selects the
     * stored authority id when the list contains it.
     */
    private void loadAccess() {
        pdialog.dismiss();
        // Spinner Drop down elements
        Access = new ArrayList<String>();
        for (int i = 0; i < accessList.size(); i++) {
            Log.v("Group", "" + accessList.get(i).getAuthName().toString());

            Access.add(accessList.get(i).getAuthName());
        }

        adapterAccess = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, Access);
        adapterAccess.notifyDataSetChanged();
        spnAccessLevel.setAdapter(adapterAccess);

        // strAccessId is required by the save check in onClick. It is filled from the spinner,
        // including the first entry the spinner reports on its own.
            spnAccessLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("package item", "" + parent.getItemAtPosition(position));
                    strAccessName = parent.getItemAtPosition(position).toString();
                    for (int i = 0; i < accessList.size(); i++) {
                        if (accessList.get(i).getAuthName().equals(strAccessName)) {
                            strAccessId = (accessList.get(i).getAuthId());
                            Log.v("strAccessId", strAccessId);
                            Log.v("strAccessName", strAccessName);

                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // An empty strAccessId skips preselection, and the spinner's first entry then supplies the
        // id through the listener.
        if (!TextUtils.isEmpty(strAccessId)) {
            Log.v("Access Id", strAccessId);
            for (int i = 0; i < accessList.size(); i++) {
                // Every row needs its authority id set, because equals is called on it.
                if (accessList.get(i).getAuthId().equals(strAccessId)) {
                    strAccessName = accessList.get(i).getAuthName();
                    Log.v("strAccessId", strAccessId);
                    Log.v("strAccessName", strAccessName);
                    spnAccessLevel.setSelection(i);

                }
            }
        }

    }

    /**
     * Fetches the designations for strSId, reads Ref_Des_Id and Designation from each row into
     * designationList, and then calls loadDesignation.
     */
    private void getDesignation() {

        String strURLAppUnApproveGetDetails = Society360AdminDataStore.URL + "ManageUserBindDesignation";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLAppUnApproveGetDetails, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            Log.v("Designation", strProcessedString.toString());
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            // Cleared after parsing succeeds, as with cities and states.
                            designationList.clear();
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                DesignationModel hm = new DesignationModel();
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                                if (jsonObject.has("Ref_Des_Id")) {
                                    hm.setId(jsonObject.getString("Ref_Des_Id"));
                                }

                                if (jsonObject.has("Designation")) {
                                    hm.setDesignation(jsonObject.getString("Designation"));
                                }

                                designationList.add(hm);
                            }
                            loadDesignation();

                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    // In case of failure
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }

    /**
     * Rebuilds the designation spinner and dismisses the shared progress dialog. The listener maps
     * the selected name to its Ref_Des_Id.
     */
    private void loadDesignation() {

        pdialog.dismiss();
        // Spinner Drop down elements
        Designation = new ArrayList<String>();
        for (int i = 0; i < designationList.size(); i++) {
            Log.v("Group", "" + designationList.get(i).getDesignation().toString());

            Designation.add(designationList.get(i).getDesignation());
        }

        adapterDesignation = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, Designation);
        adapterDesignation.notifyDataSetChanged();
        spnDesignation.setAdapter(adapterDesignation);

            Log.v("Designation", "in if condition");
            spnDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("package item", "" + parent.getItemAtPosition(position));
                    strDesignationName = parent.getItemAtPosition(position).toString();
                    for (int i = 0; i < designationList.size(); i++) {
                        if (designationList.get(i).getDesignation().equals(strDesignationName)) {
                            strDesignationId = (designationList.get(i).getId());
                            Log.v("strDesignationId", strDesignationId);
                            Log.v("strDesignationName", strDesignationName);

                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        // Preselects the member's designation. The same Ref_Des_Id key names both the member's
        // value and each list row's id.
        if (!TextUtils.isEmpty(strDesignationId)) {
            Log.v("Designation Id", strDesignationId);
            Log.v("Designation", "in else");
            for (int i = 0; i < designationList.size(); i++) {
                if (designationList.get(i).getId().equals(strDesignationId)) {
                    strDesignationName = designationList.get(i).getDesignation();
                    Log.v("strDesignationId", strDesignationId);
                    Log.v("strDesignationName", strDesignationName);
                    spnDesignation.setSelection(i);

                }
            }
        }

    }


    @Override
    public void actionBarItemClickEvent(MenuItem item) {
    }

    /**
     * Makes the logout item visible. The menu must contain action_logout, because findItem would
     * return null and setVisible would throw.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

        MenuItem logout = menu.findItem(R.id.action_logout);
        logout.setVisible(true);

    }

    /**
     * On each resume, asks the host to update its title. This requires the host to be
     * MainActivity; any other host makes the cast throw ClassCastException.
     */
    @Override
    public void onResume() {

        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);

    }

    /**
     * Save checks the email format first, then the mandatory fields, and then asks for
     * confirmation before calling callUpdate; delete only asks for confirmation. The save flow is
     * written out four times, once for each combination of the deactivate and committee boxes, and
     * the copies differ in the strDeActive and strCommitee values they set.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_addMem:

                // An email that is present but malformed stops the save with an inline error. An
                // empty email passes here and is caught by the mandatory check that follows.
                if (!TextUtils.isEmpty(email.getText().toString().trim())
                        && !ConstantFunction.isEmailValid(email.getText().toString().trim())) {
                    email.setError("Please enter a valid email address.");
                    break;
                }

                // A checked deactivate box sends IsActive as "false", and an unchecked one sends
                // "true".
                if (chkUserDeactivate.isChecked()) {
                    strDeActive = "false";

                    // The mandatory values are first name, phone number, email and an access id.
                    // Last name, address, pin, date of birth and designation may be empty.
                    if (!TextUtils.isEmpty(firstName.getText().toString().trim()) && !TextUtils.isEmpty(phoneNo.getText().toString().trim())
                            && !TextUtils.isEmpty(email.getText().toString().trim()) && !TextUtils.isEmpty(strAccessId)) {

                        // The pin is captured before the dialog opens, so edits made while the
                        // confirmation is showing are not picked up. The other text fields are
                        // read later, inside callUpdate.
                        strPinNo = pin.getText().toString().trim();
                        if (chkUserCommittee.isChecked()) {
                            strCommitee = "true";

                            // The dialog's only button is the neutral OK set below. Closing it any
                            // other way sends no update.
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            // Setting Dialog Title
                            alertDialog.setTitle("Update ");
                            // Setting Dialog Message
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // A new ProgressDialog replaces the shared one, so later
                                    // dismiss calls act on this instance.
                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();


                                    // An empty pin becomes "0", and an empty or null designation
                                    // becomes "0", so the update always carries both values. Every
                                    // branch ends in callUpdate with the member id.
                                    if (!TextUtils.isEmpty(strPinNo)) {
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    } else {
                                        // The "0" is stored in strPinNo and stays there until the
                                        // next save reads the pin field again.
                                        strPinNo = "0";
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    }

                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();

                        } else {

                            strPinNo = pin.getText().toString().trim();
                            strCommitee = "false";
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            // Setting Dialog Title
                            alertDialog.setTitle("Update ");
                            // Setting Dialog Message
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();


                                    if (!TextUtils.isEmpty(strPinNo)) {
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    } else {
                                        strPinNo = "0";
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);

                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    }
                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();

                        }

                    } else {
                        // When a mandatory value is missing, only this dialog appears, and its OK
                        // button just closes it.
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        // Setting Dialog Title
                        alertDialog.setTitle("Error: Fill Mandatory Details");
                        // Setting Dialog Message
                        alertDialog.setMessage("Please fill all the mandatory details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();
                    }

                } else {
                    strDeActive = "true";
                    // Applies the same mandatory rule as the checked branch.
                    if (!TextUtils.isEmpty(firstName.getText().toString().trim()) && !TextUtils.isEmpty(phoneNo.getText().toString().trim())
                            && !TextUtils.isEmpty(email.getText().toString().trim()) && !TextUtils.isEmpty(strAccessId)) {

                        strPinNo = pin.getText().toString().trim();
                        if (chkUserCommittee.isChecked()) {
                            strCommitee = "true";

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            // Setting Dialog Title
                            alertDialog.setTitle("Update ");
                            // Setting Dialog Message
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();


                                    if (!TextUtils.isEmpty(strPinNo)) {
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    } else {
                                        strPinNo = "0";
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    }

                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();
                        } else {
                            // In this branch, strPinNo was already read before the committee
                            // check.
                            strCommitee = "false";

                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            // Setting Dialog Title
                            alertDialog.setTitle("Update ");
                            // Setting Dialog Message
                            alertDialog.setMessage("Do you want to Update the User?");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    pdialog = new ProgressDialog(mContext);
                                    pdialog.setMessage("Processing.");
                                    pdialog.setCancelable(false);
                                    pdialog.setCanceledOnTouchOutside(false);
                                    pdialog.show();


                                    if (!TextUtils.isEmpty(strPinNo)) {
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    } else {
                                        strPinNo = "0";
                                        if (!TextUtils.isEmpty(strDesignationId)) {
                                            if (strDesignationId == null) {
                                                strDesignationId = "0";
                                                callUpdate(ref_id);
                                            } else {
                                                callUpdate(ref_id);
                                            }
                                        } else {
                                            strDesignationId = "0";
                                            callUpdate(ref_id);
                                        }
                                    }

                                }
                            });

                            // Showing Alert Message
                            alertDialog.show();

                        }


                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        // Setting Dialog Title
                        alertDialog.setTitle("Error: Fill Mandatory Details");
                        // Setting Dialog Message
                        alertDialog.setMessage("Please fill all the mandatory details.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();
                    }
                }
                break;

            // Deletes ref_id, the member this fragment loaded, after only the confirmation.
            case R.id.btn_delMem:
                AlertDialog.Builder adb1 = new AlertDialog.Builder(mContext);
                final AlertDialog dialog1 = adb1.create();
                dialog1.setTitle("Delete:");
                dialog1.setMessage("Do you want to delete the member?");
                dialog1.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As on save, a fresh dialog replaces the shared one before deleteUser
                        // starts.
                        pdialog = new ProgressDialog(mContext);
                        pdialog.setMessage("Processing.");
                        pdialog.setCancelable(false);
                        pdialog.setCanceledOnTouchOutside(false);
                        pdialog.show();
                        deleteUser(ref_id);
                    }
                });


                dialog1.show();


                break;
        }
    }

    /**
     * Posts every form value for member s to ApprovedSaveEdit and shows the Response text of the
     * first reply row in tvError. Text fields are read here, at confirmation time, while the ids,
     * pin and flags come from fields that onClick and the spinner listeners set.
     */
    private void callUpdate(String s) {
        String strURLAppUnApproveGetDetails = Society360AdminDataStore.URL + "ApprovedSaveEdit";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {
            // Key names are sent exactly as spelled here, for instance Cityid and
            // IsCommitteMember. IsActive carries strDeActive, the inverse of the deactivate box,
            // and ProfileImage is always an empty string.
            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("Ref_User_ID").value(s)
                    .key("FirstName").value(firstName.getText().toString().trim())
                    .key("LastName").value(lastName.getText().toString().trim())
                    .key("Address1").value(address.getText().toString().trim())
                    .key("Cityid").value(strCityId)
                    .key("Pincode").value(strPinNo)
                    .key("ProfileImage").value("")
                    .key("Ref_AuthorityID").value(strAccessId)
                    .key("MobileNumber").value(phoneNo.getText().toString().trim())
                    .key("EmailID").value(email.getText().toString().trim())
                    .key("IsCommitteMember").value(strCommitee)
                    .key("Designation").value(strDesignationId)
                    .key("Responsibilities").value(reponsibilities.getText().toString().trim())
                    .key("SocietyId").value(strSId)
                    .key("CreatedBy").value(strUserId)
                    .key("IsActive").value(strDeActive)
                    .key("DOBDatetime").value(dob.getText().toString().trim())
                    .key("log").value(log.getText().toString().trim())
                    .key("LoginType").value(strLoginType)
                    .endObject();
            Log.e("Unapprove Update", "" + jsonStringer.toString());
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLAppUnApproveGetDetails, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            Log.v("Unapprove Update", jsonArrayList.toString());
                            // The dialog is dismissed here once the array parses. A body that
                            // fails to parse is handled in the catch below.
                            pdialog.dismiss();
                            // Only the first row is read. An empty array makes getJSONObject(0)
                            // throw, and so does a row without Response; the catch then shows the
                            // generic failure text.
                            JSONObject jsonObject = jsonArrayList.getJSONObject(0);
                            tvError.setText(jsonObject.getString("Response"));

                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            tvError.setText("Something went wrong. Please try again later.");
                        }

                    } else {
                        pdialog.dismiss();
                        tvError.setText("Something went wrong. Please try again later.");
                    }
                } else {
                    pdialog.dismiss();
                    // In case of failure
                    tvError.setText("Something went wrong. Please try again later.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);


        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);

    }

    /**
     * Posts SocietyId, the member id as SocietyUserID, and CreatedBy to
     * ManageUserUnapprovedDelete. It then shows the reply's Massage text both as a toast and in
     * tvError, and the form stays filled after the delete.
     */
    private void deleteUser(String refUserId) {

        String strURLAppUnApproveGetDetails = Society360AdminDataStore.URL + "ManageUserUnapprovedDelete";

        List<NameValuePair> headersList = new ArrayList<NameValuePair>();
        headersList.add(new BasicNameValuePair("Accept", "application/json"));
        headersList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            final JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .key("SocietyUserID").value(refUserId)
                    .key("CreatedBy").value(strUserId)
                    .endObject();
            entity = new StringEntity(jsonStringer.toString());

        } catch (Exception je) {
            je.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strURLAppUnApproveGetDetails, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", "" + feedResponse.getStatusCode());

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

                            String str1 = feedResponse.getResonseString();
                            String strWithoutDoubleQuotes = str1.replaceAll("\\\\", "");
                            String strProcessedString = strWithoutDoubleQuotes.substring(2, strWithoutDoubleQuotes.length() - 2);
                            Log.v("Delete Response", strProcessedString);
                            JSONArray jsonArrayList = new JSONArray(strProcessedString);
                            pdialog.dismiss();
                            // As in callUpdate, an empty array or a row without Massage throws
                            // JSONException and falls through to the generic message.
                            JSONObject jsonObject = jsonArrayList.getJSONObject(0);
                            Toast.makeText(getContext(), jsonObject.getString("Massage"), Toast
                                    .LENGTH_LONG).show();
                            tvError.setText(jsonObject.getString("Massage"));

                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            pdialog.dismiss();
                            tvError.setText("Something went wrong. Please try again later.");
                        }

                    } else {
                        pdialog.dismiss();
                        tvError.setText("Something went wrong. Please try again later.");
                    }
                } else {
                    pdialog.dismiss();
                    // In case of failure
                    tvError.setText("Something went wrong. Please try again later.");
                }
            }

        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersList);


        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }
}
