/*
 * Builds a ticket search form and passes the chosen filters to CloseTicketFragment. getNewView
 * inflates the layout and puts an "All" entry at the head of each source list. It fills the type
 * list locally, shows one progress dialog and starts three requests: categories, flats and
 * serviced users. Each request's callback strips the response wrapper, appends the parsed rows to
 * its own list and calls a load method, which rebuilds that spinner's adapter and selection
 * listener. The listeners turn a shown label back into an id field, and onClick packs those ids
 * into a Bundle once the user confirms.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.CloseTicketFragment;
import biz.bramezo.newsocietyadmin.models.FlatModel;
import biz.bramezo.newsocietyadmin.models.HelpdeskCategory;
import biz.bramezo.newsocietyadmin.models.ServiceModel;
import biz.bramezo.newsocietyadmin.models.TypeModel;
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

public class CloseTicketView extends BaseView{
    private View item;
    /**
     * The name fields hold the label last picked in each spinner, and the id fields hold the value
     * looked up from it. onClick reads only the ids, so an id stays null until its spinner's
     * listener has run.
     */
    private String strCatName,strCatId,strTypeName,strTypeId,strServiceName,strServiceId,strSuperviseName,strSupervisedId;
    private Spinner spnCat,spnType,spnServicedBy,spnSupervisedBy,spnFlat;
    private EditText etfromDate,ettoDate,ettickNo;
    private Button btnSearch;
    private TextView tvError;
    private ProgressDialog pdialog;
    /**
     * Source lists behind the spinners. getNewView adds an "All" entry to each before any request
     * is made, so that entry sits at index 0 and server rows follow in response order.
     */
    private ArrayList<HelpdeskCategory> catList = new ArrayList<HelpdeskCategory>();
    private ArrayList<FlatModel> flatList = new ArrayList<FlatModel>();
    private ArrayList<TypeModel> typeList = new ArrayList<TypeModel>();
    private ArrayList<ServiceModel> serviceList = new ArrayList<ServiceModel>();
    private ArrayAdapter<String> adapterCat,adapterType,adapterServicedBy,adapterFlat,adapterSupervisedBy;
    /**
     * Label lists handed to the ArrayAdapters, built in the same order as their source lists. The
     * load methods replace CatMem, FlatMem and SupervisedMem with fresh lists, while getNewView
     * fills TypeMem once.
     */
    private ArrayList<String> CatMem = new ArrayList<String>();
    private ArrayList<String> TypeMem = new ArrayList<String>();
    private ArrayList<String> ServiceMem = new ArrayList<String>();
    private ArrayList<String> SupervisedMem = new ArrayList<String>();
    private ArrayList<String> FlatMem = new ArrayList<String>();
    /**
     * strFlatId starts as "0", the same id given to the seeded "All" flat, so a search sends "0"
     * if the flat listener never fires. The other strings are filled from shared preferences in
     * getNewView.
     */
    private String strSId,strUserId,strLoginType,strSocName,strFlatId = "0",strFlatname;
    private DatePickerDialog dateFromPickerDialog,dateToPickerDialog;
    private Calendar newCalendar;
    /**
     * Today's date as Calendar reports it, with a zero-based month. It is passed unchanged to both
     * DatePickerDialogs, which also expect a zero-based month.
     */
    private int mYear,mMonth,mDay ;
    /**
     * Filled from the two date fields only when the confirmation OK button is pressed. An
     * untouched field gives an empty string.
     */
    private String strFromDate="",strToDate="";
    public CloseTicketView(Context context) {
        super(context);
    }

    @Override
    public View getNewView(int viewLayout, ViewGroup viewGroup) {
        // The view is inflated without attaching to viewGroup and returned, so the caller decides
        // where it is added.
        View v = mInflater.inflate(viewLayout, viewGroup, false);
        spnCat = (Spinner) v.findViewById(R.id.ticket_spnCat);
        spnType = (Spinner) v.findViewById(R.id.ticket_spnType);
        spnServicedBy = (Spinner) v.findViewById(R.id.ticket_spnService);
        spnSupervisedBy = (Spinner) v.findViewById(R.id.ticket_spnSupBy);
        spnFlat = (Spinner) v.findViewById(R.id.ticket_spnFlat);
        etfromDate = (EditText) v.findViewById(R.id.ticket_fromDate);
        ettoDate = (EditText) v.findViewById(R.id.ticket_toDate);
        ettickNo = (EditText) v.findViewById(R.id.ticket_ticNo);
        btnSearch = (Button) v.findViewById(R.id.ticket_btnSearch);
        tvError = (TextView) v.findViewById(R.id.ticket_error);


        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        DeviceResourceManager mDeviceResourceManager = new DeviceResourceManager(mContext);
        // These preference values go into the request bodies, so they must be read before
        // getCategory, getFlat and getSupervice build them below.
        strSId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = mDeviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = mDeviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType = mDeviceResourceManager.getDataFromSharedPref("LoginType",true);

        // Seeding comes before any request or adapter, so "All" is the first label in every
        // spinner. The flat entry carries "0", which matches the default of strFlatId.
        FlatModel m = new FlatModel("All","0","0","");
        flatList.add(m);
        ServiceModel model3 = new ServiceModel("All","All");
        serviceList.add(model3);
        HelpdeskCategory model4 = new HelpdeskCategory("All","All","All");
        catList.add(model4);
        // The type list is fixed in code rather than fetched: All, Personal with id "1", and
        // Community with id "2".
        TypeModel tm = new TypeModel("All","All");
        typeList.add(tm);
        TypeModel m1 = new TypeModel("1","Personal");
        typeList.add(m1);
        TypeModel m2 = new TypeModel("2","Community");
        typeList.add(m2);
        for(int i=0;i<typeList.size();i++){
            TypeMem.add(typeList.get(i).getName());
        }
        adapterType = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, TypeMem);
        adapterType.notifyDataSetChanged();
        spnType.setAdapter(adapterType);

        // The selected label is matched by name against typeList to find its id. For example,
        // picking "Community" stores "2" in strTypeId, and picking "All" stores the seeded entry's
        // id.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strTypeName = parent.getItemAtPosition(position).toString();
                // The loop does not stop at the first match, so if two entries share a name, the
                // later entry's id is kept.
                for (int i = 0; i < typeList.size(); i++) {
                    if (typeList.get(i).getName().equals(strTypeName)) {
                        strTypeId = typeList.get(i).getId();
                        Log.v("strType", strTypeName);
                        Log.v("strTypeId", strTypeId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // One dialog covers all three requests. Every load method and every error branch calls
        // dismiss on it, so it closes as soon as any one of the callbacks reaches dismiss, whether
        // that callback succeeded or failed.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();
        // The three requests are started back to back. Each callback writes only its own list,
        // adapter and spinner, so the order in which responses arrive does not change the result.
        getCategory();
        getFlat();
        getSupervice();
        // TYPE_NULL keeps the soft keyboard from opening on the date fields. A tap instead reaches
        // onClick, which shows the matching picker.
        etfromDate.setInputType(InputType.TYPE_NULL);
        ettoDate.setInputType(InputType.TYPE_NULL);
        // The view itself is the click listener for both date fields and the search button;
        // onClick tells them apart by view id.
        etfromDate.setOnClickListener(this);
        ettoDate.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // The picker opens on today's date. onDateSet adds 1 to the zero-based month and adds no
        // zero padding: month index 0 with day 7 gives text of the form year/1/7.
        dateFromPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etfromDate.setText(year+"/"+(monthOfYear + 1)+"/"+dayOfMonth);
            }

        }, mYear,mMonth,mDay);

        // Same as the from-date picker, but it writes to the to-date field; each picker keeps its
        // own date.
        dateToPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ettoDate.setText(year+"/"+(monthOfYear + 1)+"/"+dayOfMonth);
            }

        }, mYear, mMonth, mDay);

        return v;
    }

    @Override
    public void onClick(View v) {
        // The date fields open their pickers; the search button asks for confirmation before
        // leaving this view.
        switch(v.getId()){
            case R.id.ticket_fromDate:
                dateFromPickerDialog.show();
                break;
            case R.id.ticket_toDate:
                dateToPickerDialog.show();

                break;
            case R.id.ticket_btnSearch:
                // The dialog has a single neutral OK button. Closing it any other way builds no
                // Bundle and opens no fragment.
                AlertDialog builder = new AlertDialog.Builder(mContext).create();
                builder.setTitle("Proceed :");
                builder.setMessage("Do you want to proceed.");
                builder.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // These keys are the arguments CloseTicketFragment receives. Each id is
                        // whatever its listener last stored, so a spinner that never fired sends
                        // null, except the flat, which sends "0". The sub-category key is always
                        // sent as an empty string.
                        Bundle bundle=new Bundle();
                        bundle.putString("strtTicCat",strCatId);
                        bundle.putString("strtTicSubCat","");
                        bundle.putString("strtType",strTypeId);
                        bundle.putString("strService",strServiceId);
                        bundle.putString("strSupervise",strSupervisedId);
                        // The date text is read when OK is pressed. It is either the
                        // year/month/day form written by a picker or empty.
                        strFromDate = etfromDate.getText().toString();
                        strToDate = ettoDate.getText().toString();
                        bundle.putString("strFromDate",strFromDate);
                        bundle.putString("strToDate",strToDate);
                        bundle.putString("strTickNo",ettickNo.getText().toString().trim());
                        bundle.putString("strFlat",strFlatId);
                        // A new fragment is created for every confirmed search. mContext must be a
                        // MainActivity, or the cast throws ClassCastException.
                        CloseTicketFragment fragment=new CloseTicketFragment();
                        fragment.setArguments(bundle);
                        ((MainActivity) mContext).changeFragmentMain(fragment);
                    }
                });
                builder.show();
                break;

        }
    }

    /**
     * Requests the society's help-desk categories. A parsed response is added to catList and shown
     * through loadBlock; each failure branch dismisses the progress dialog and shows a toast.
     */
    private void getCategory(){
        String requestUrl = Society360AdminDataStore.URL + "GetBindCategory";
        // If building the JSON or the entity throws, the exception is only printed, and params is
        // still null when executeRequest is called.
        StringEntity params = null;
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringBuilder tmp = new StringBuilder();
        try {
            // With strSId "12", the body becomes {"SocietyId":"12"}.
            JSONStringer dstringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            params = new StringEntity(dstringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity(tmp.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(requestUrl, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                // The callback casts the generic Response to FeedResponse to reach the status
                // code, success flag and body text.
                FeedResponse mFeedResponse = (FeedResponse) response;
                Log.e("Statuscode",String.valueOf(mFeedResponse.getStatusCode()));
                // Three outcomes: a successful body is parsed, a success with no body shows "No
                // Data Available.", and any other result shows the generic error toast.
                if (mFeedResponse.hasSucceeded()) {
                    Log.e("Category",mFeedResponse.toString());
                    if (mFeedResponse.getResonseString() != null) {
                        try {
                            // The body arrives escaped and wrapped, so every backslash is removed
                            // and then two characters are cut from each end, leaving text that
                            // must parse as a JSON array. A 10-character string keeps indices 2
                            // through 7. A string shorter than four characters makes substring
                            // throw StringIndexOutOfBoundsException, which the catch below handles
                            // along with JSONException.
                            String temp = mFeedResponse.getResonseString().replaceAll("\\\\","");
                            String output = temp.substring(2,temp.length()-2);
                            // Each array element must be an object, or getJSONObject throws a
                            // JSONException, which the catch below handles.
                            JSONArray jArray = new JSONArray(output);
                            Log.e("Category",output);
                            for(int i=0;i<jArray.length();i++){
                                HelpdeskCategory m = new HelpdeskCategory();
                                JSONObject data = jArray.getJSONObject(i);
                                // A key missing from a row leaves that field as the no-argument
                                // HelpdeskCategory constructor set it.
                                if (data.has("HelpDeskCatId")) {
                                    m.setHelpDeskCatId(data.getString("HelpDeskCatId"));
                                }
                                if (data.has("Category")) {
                                    m.setCategory(data.getString("Category"));
                                }
                                if (data.has("SocietyId")) {
                                    m.setSocietyId(data.getString("SocietyId"));
                                }
                                catList.add(m);
                            }
                            // loadBlock runs only after every row is added, so the adapter it
                            // builds sees the whole list.
                            loadBlock();
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();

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
        });
        // The request is tagged with this view's hash code as its task id, and the headers mark
        // both the request body and the expected reply as JSON.
        FeedParams feedParams = feedParamBuilder.setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers).build();
        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(feedParams, params);
    }

    /**
     * Dismisses the progress dialog, rebuilds the category labels from catList, and attaches a new
     * adapter and listener to spnCat.
     */
    private void loadBlock(){
        pdialog.dismiss();
        // Creating adapter for spinner
        CatMem = new ArrayList<String>();
        for(int i=0;i<catList.size();i++){
            Log.v("Group",catList.get(i).getCategory().toString());
            // Labels are taken in catList order, so "All" comes first and the server categories
            // follow.
            CatMem.add(catList.get(i).getCategory().toString());
        }
        adapterCat = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, CatMem);
        adapterCat.notifyDataSetChanged();
        spnCat.setAdapter(adapterCat);

        // The chosen label is looked up in catList and its HelpDeskCatId becomes strCatId. If two
        // categories share a name, the later one's id wins.
        spnCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strCatName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < catList.size(); i++) {
                    if (catList.get(i).getCategory().equals(strCatName)) {
                        strCatId = catList.get(i).getHelpDeskCatId();
                        Log.v("strBlockId", strCatId);
                        Log.v("strCat", strCatId);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Requests the flats for this society, user and login type, using the same unwrapping and
     * error handling as getCategory. It fills flatList and then calls loadFlat.
     */
    private void getFlat(){
        String requestUrl = Society360AdminDataStore.URL + "GetBindFlatNo";
        StringEntity params = null;
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringBuilder tmp = new StringBuilder();
        try {
            // "Logintype" is the key name sent to the server and differs in case from the
            // "LoginType" preference key it is read from.
            JSONStringer dstringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .key("UserId").value(strUserId)
                    .key("Logintype").value(strLoginType)
                    .endObject();
            params = new StringEntity(dstringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity(tmp.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(requestUrl, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mFeedResponse = (FeedResponse) response;
                Log.e("Statuscode",String.valueOf(mFeedResponse.getStatusCode()));
                if (mFeedResponse.hasSucceeded()) {
                    Log.e("Flat",mFeedResponse.toString());
                    if (mFeedResponse.getResonseString() != null) {
                        try {
                            String temp = mFeedResponse.getResonseString().replaceAll("\\\\","");
                            String output = temp.substring(2,temp.length()-2);
                            JSONArray jArray = new JSONArray(output);
                            Log.e("Category",output);
                            for(int i=0;i<jArray.length();i++){
                                // Up to four fields are copied from each row; any key that is
                                // absent is skipped.
                                FlatModel m = new FlatModel();
                                JSONObject data = jArray.getJSONObject(i);
                                if (data.has("AssignFlats")) {
                                    m.setAssignFlats(data.getString("AssignFlats"));
                                }
                                if (data.has("FlatDetailsId")) {
                                    m.setFlatDetailsId(data.getString("FlatDetailsId"));
                                }
                                if (data.has("Ref_AddBlock_ID")) {
                                    m.setRef_AddBlock_ID(data.getString("Ref_AddBlock_ID"));
                                }
                                if (data.has("CreatedDate")) {
                                    m.setCreatedDate(data.getString("CreatedDate"));
                                }
                                flatList.add(m);
                            }
                            // loadFlat runs only after all rows are appended after the seeded
                            // "All" entry.
                            loadFlat();
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();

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
        });
        FeedParams feedParams = feedParamBuilder.setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers).build();
        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(feedParams, params);
    }

    /**
     * Dismisses the progress dialog and shows each flat's AssignFlats text as its label in
     * spnFlat.
     */
    private void loadFlat(){
        pdialog.dismiss();
        // Creating adapter for spinner
        FlatMem = new ArrayList<String>();
        for(int i=0;i<flatList.size();i++){
            Log.v("Flat",flatList.get(i).getAssignFlats().toString());
            FlatMem.add(flatList.get(i).getAssignFlats().toString());
        }
        adapterFlat = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, FlatMem);
        adapterFlat.notifyDataSetChanged();
        spnFlat.setAdapter(adapterFlat);

        // The label picked is matched against flatList, and its FlatDetailsId becomes strFlatId.
        // Choosing the seeded "All" entry gives that entry's id, while a search made before any
        // selection keeps the initial "0".
        spnFlat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strFlatname = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < flatList.size(); i++) {
                    if (flatList.get(i).getAssignFlats().equals(strFlatname)) {
                        strFlatId = flatList.get(i).getFlatDetailsId();
                        Log.v("strFlat", strFlatId);
                        Log.v("strFlatName", strFlatname);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Requests the users a ticket can be serviced or supervised by, then fills serviceList from
     * the rows and calls loadSupervise. The request body holds only the society id.
     */
    private void getSupervice(){
        final String requestUrl = Society360AdminDataStore.URL+"GetBindServiced";
        StringEntity params = null;
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringBuilder tmp = new StringBuilder();
        try {
            JSONStringer dstringer = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .endObject();
            params = new StringEntity(dstringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity(tmp.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(requestUrl, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse mFeedResponse = (FeedResponse) response;
                Log.e("Statuscode",String.valueOf(mFeedResponse.getStatusCode()));
                if (mFeedResponse.hasSucceeded()) {
                    if (mFeedResponse.getResonseString() != null) {
                        try {
                            // The same unwrapping as in getCategory: backslashes are removed and
                            // two characters are cut from each end before the text is parsed as a
                            // JSON array.
                            String temp = mFeedResponse.getResonseString().replaceAll("\\\\","");
                            String output = temp.substring(2,temp.length()-2);
                            Log.e("Response Str", output);
                            JSONArray jArray = new JSONArray(output);
                            for(int i=0;i<jArray.length();i++){
                                ServiceModel m = new ServiceModel();
                                JSONObject data = jArray.getJSONObject(i);
                                // Each row supplies a user id used as the value and an AptNo used
                                // as the label; either may be missing.
                                if (data.has("Ref_User_ID")) {
                                    m.setRef_UserId(data.getString("Ref_User_ID"));
                                }
                                if (data.has("AptNo")) {
                                    m.setAptNo(data.getString("AptNo"));
                                }
                                serviceList.add(m);
                            }
                            loadSupervise();
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();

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
        });
        FeedParams feedParams = feedParamBuilder.setActivityTaskId(this.hashCode()).setHttpHeaderParams(headers).build();
        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(feedParams, params);
    }

    /**
     * Dismisses the progress dialog and builds one label list from each entry's AptNo, with the
     * seeded "All" entry first.
     */
    private void loadSupervise(){
        pdialog.dismiss();
        // Creating adapter for spinner
        SupervisedMem = new ArrayList<String>();
        for(int i=0;i<serviceList.size();i++){
            Log.v("Service",serviceList.get(i).getAptNo().toString());
            SupervisedMem.add(serviceList.get(i).getAptNo().toString());
        }
        adapterServicedBy = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SupervisedMem);
        adapterServicedBy.notifyDataSetChanged();
        spnServicedBy.setAdapter(adapterServicedBy);
        // Both spinners use the same adapter, so they always list the same entries, while each
        // keeps its own selection.
        spnSupervisedBy.setAdapter(adapterServicedBy);

        // A serviced-by choice is matched by AptNo and stores that entry's Ref_UserId in
        // strServiceId; with duplicate labels, the last matching entry wins.
        spnServicedBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strServiceName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).getAptNo().equals(strServiceName)) {
                        strServiceId = serviceList.get(i).getRef_UserId();
                        Log.v("strBlockId", strServiceId);
                        Log.v("strServiceName", strServiceName);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Searches the same serviceList as the serviced-by listener but writes to strSupervisedId.
        // Picking the same label in both spinners therefore yields the same id in both Bundle
        // keys.
        spnSupervisedBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strSuperviseName = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).getAptNo().equals(strSuperviseName)) {
                        strSupervisedId = serviceList.get(i).getRef_UserId();
                        Log.v("strSuperviseId", strSupervisedId);
                        Log.v("strSupervise", strSuperviseName);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
