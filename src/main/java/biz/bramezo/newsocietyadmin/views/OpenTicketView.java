/*
 * Builds a search form for open helpdesk tickets and passes the chosen filters to
 * OpenTicketFragment through MainActivity. getNewView inflates the layout and reads the society,
 * user and login type from shared preferences. It adds an "All" entry to each model list and shows
 * a blocking progress dialog. It then starts three FeedManager requests, for categories, flats and
 * serviced/supervised users. Each response callback parses a JSON array into its model list, then
 * calls a load method that dismisses the dialog and binds a spinner adapter and selection
 * listener. Those listeners turn the displayed name back into an id kept in a field, and onClick
 * reads those fields only when the user confirms.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import biz.bramezo.newsocietyadmin.fragments.OpenTicketFragment;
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

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Extends BaseView, which supplies mContext and mInflater and receives the search button's clicks
 * through onClick below.
 */
public class OpenTicketView extends BaseView {
    private Spinner spnCat, spnType, spnServicedBy, spnSupervisedBy,spnFlat;
    private EditText etfromDate, ettoDate,ettickNo;
    private Button btnSearch;
    private TextView tvError;
    private View item;

    /**
     * Selected names and ids shared between the spinner listeners and the OK handler in onClick.
     * The two date strings start as "" so the bundle carries an empty string when no date was
     * picked. strFlatId starts as "0". The other ids stay null until a selection callback assigns
     * them.
     */
    private String strSId,strCatName,strLoginType,strSocName,strCatId,strServiceId,strSupervisedId,strFromDate="",strToDate="",strTypeId,strServiceName,strSuperviseName,strFlatId="0",strUserId,strFlatname,strTypeName;

    private ProgressDialog pdialog;
    /**
     * The model lists get an "All" entry in getNewView before any request is sent, so that entry
     * sits at position 0 and server rows are appended after it. The spinner string lists are built
     * from these lists in the same order.
     */
    private ArrayList<HelpdeskCategory> catList = new ArrayList<HelpdeskCategory>();
    private ArrayList<FlatModel> flatList = new ArrayList<FlatModel>();
    private ArrayList<TypeModel> typeList = new ArrayList<TypeModel>();
    private ArrayList<ServiceModel> serviceList = new ArrayList<ServiceModel>();

    private ArrayAdapter<String> adapterCat,adapterType,adapterServicedBy,adapterSupervisedBy,adapterFlat;
    /**
     * Display strings that run parallel to the model lists. A spinner position's text is matched
     * back to its model by name in the selection listeners.
     */
    private ArrayList<String> CatMem = new ArrayList<String>();
    private ArrayList<String> TypeMem = new ArrayList<String>();
    private ArrayList<String> ServiceMem = new ArrayList<String>();
    private ArrayList<String> SupervisedMem = new ArrayList<String>();
    private ArrayList<String> FlatMem = new ArrayList<String>();

    /**
     * Both pickers open on today's date, taken once from newCalendar when the view is built.
     */
    private DatePickerDialog dateFromPickerDialog,dateToPickerDialog;
    private Calendar newCalendar;
    private int mYear, mMonth, mDay;

    public OpenTicketView(Context mContext) {
        super(mContext);
    }

    @Override
    public View getNewView(int resource, ViewGroup root) {
        // attachToRoot is false, so the caller is responsible for adding the returned view to its
        // parent.
        View v = mInflater.inflate(resource, root, false);
        spnCat = (Spinner) v.findViewById(R.id.ticket_spnCat);
        spnType = (Spinner) v.findViewById(R.id.ticket_spnType);
        spnServicedBy= (Spinner) v.findViewById(R.id.ticket_spnService);
        spnSupervisedBy = (Spinner) v.findViewById(R.id.ticket_spnSupBy);
        spnFlat= (Spinner) v.findViewById(R.id.ticket_spnFlat);

        etfromDate = (EditText) v.findViewById(R.id.ticket_fromDate);
        ettoDate = (EditText) v.findViewById(R.id.ticket_toDate);
        ettickNo = (EditText) v.findViewById(R.id.ticket_ticNo);
        btnSearch = (Button) v.findViewById(R.id.ticket_btnSearch);
        tvError = (TextView) v.findViewById(R.id.ticket_error);

        newCalendar = Calendar.getInstance();
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        // These preference values become the JSON request bodies below, so they must be read
        // before getCategory, getFlat and getSupervice run.
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType = deviceResourceManager.getDataFromSharedPref("LoginType", true);

        //add "All" entry as first option
        FlatModel flatModel1 = new FlatModel("All", "0", "0", "");
        // Seeds each filter with an "All" choice ahead of server data. Without it the spinners
        // would offer no option for an unfiltered search.
        flatList.add(flatModel1);
        ServiceModel serviceModel = new ServiceModel("All", "All");
        serviceList.add(serviceModel);
        HelpdeskCategory helpdeskCategory = new HelpdeskCategory("All", "All", "All");
        catList.add(helpdeskCategory);
        TypeModel typeModel = new TypeModel("All","All");
        typeList.add(typeModel);
        // The type list is fixed here and needs no request: an "All" entry plus two TypeModel
        // entries with ids "1" and "2".
        typeModel = new TypeModel("1","Personal");
        typeList.add(typeModel);
        typeModel = new TypeModel("2","Community");
        typeList.add(typeModel);

        // TypeMem is filled in typeList order, so spinner position n shows typeList entry n.
        for (int i = 0; i < typeList.size(); i++) {
            TypeMem.add(typeList.get(i).getName());
        }

        adapterType = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, TypeMem);
        adapterType.notifyDataSetChanged();
        spnType.setAdapter(adapterType);

        // Finds the model whose name equals the chosen text and stores its id in strTypeId. The
        // loop does not break, so if two entries shared a name the last one would win. If nothing
        // matches, strTypeId keeps its earlier value.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To",(String) parent.getItemAtPosition(position));
                strTypeName = parent.getItemAtPosition(position).toString();

                for(int i = 0 ; i < typeList.size(); i++) {
                    if(typeList.get(i).getName().equals(strTypeName)) {
                        strTypeId = typeList.get(i).getId();
                        Log.v("strType",strTypeName);
                        Log.v("strTypeId",strTypeId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Non-cancelable, so the form is blocked while data loads. Each of the three response
        // callbacks dismisses it on success or failure, so whichever callback reaches dismiss
        // first closes it, even if the other lists are still loading.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        // The three requests are started one after another. Each callback fills its own list and
        // spinner, so no response depends on another.
        getCategory();
        getFlat();
        getSupervice();

        // These listeners refer to dateFromPickerDialog and dateToPickerDialog, which are assigned
        // further down. That works because the fields are only read on a click, after getNewView
        // has finished.
        etfromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFromPickerDialog.show();
            }
        });
        ettoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateToPickerDialog.show();
            }
        });
        btnSearch.setOnClickListener(this);

        // monthOfYear from the picker is zero-based, hence +1. Day and month are padded to two
        // digits. For example, dayOfMonth 5 and monthOfYear 2 give "05" and "03".
        dateFromPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int month=monthOfYear+1;

                String date="",mnth="";
                Integer a=dayOfMonth;
                Integer b=month;
                String day=a+"";
                String monthh=b+"";
                // A one-character string means a value from 1 to 9, the only case that needs a
                // leading zero.
                if(day.length()==1){
                    date="0"+dayOfMonth;
                }else{
                    date=dayOfMonth+"";
                }

                if(monthh.length()==1){
                    mnth="0"+month;
                }else{
                    mnth=month+"";
                }

               // The field shows day/month/year, while strFromDate stores year/month/day for the
               // fragment. With year 2020, day "05" and month "03", the field shows 05/03/2020 and
               // the stored string is 2020/03/05.
               etfromDate.setText(date+"/"+mnth+"/"+year);
               strFromDate = year+"/"+mnth+"/"+date;
            }
        }, mYear, mMonth, mDay);

        // Same formatting as the from-date picker, but it writes ettoDate and strToDate.
        dateToPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int month=monthOfYear+1;

                String date="",mnth="";
                Integer a=dayOfMonth;
                Integer b=month;
                String day=a+"";
                String monthh=b+"";
                if(day.length()==1){
                    date="0"+dayOfMonth;
                }else{
                    date=dayOfMonth+"";
                }

                if(monthh.length()==1){
                    mnth="0"+month;
                }else{
                    mnth=month+"";
                }

                ettoDate.setText(date+"/"+mnth+"/"+year);
                strToDate = year+"/"+mnth+"/"+date;
            }
        }, mYear, mMonth, mDay);

        // Caps both pickers at the current moment, so no future date can be chosen. This runs
        // after construction, so both still open on today.
        dateFromPickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dateToPickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled. Any other view id falls through to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.ticket_btnSearch:

                Log.v("ticket no",ettickNo.getText().toString().trim());

                // Nothing is sent until the user presses OK. Dismissing the dialog any other way
                // leaves the form as it is.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        mContext).create();

                // Setting Dialog Title
                alertDialog.setTitle("Proceed :");

                // Setting Dialog Message
                alertDialog.setMessage("Do you want to proceed.");

                // Setting OK Button
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    // The bundle is built inside the OK handler, so it takes the field values at
                    // confirm time rather than when the dialog was created. The sub-category is
                    // always an empty string. The ticket number is the trimmed text and may be
                    // empty.
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString("strtTicCat",strCatId);
                        bundle.putString("strtTicSubCat", "");
                        bundle.putString("strtType",strTypeId);
                        bundle.putString("strService",strServiceId);
                        bundle.putString("strSupervise", strSupervisedId);
                        bundle.putString("strFromDate",strFromDate);
                        bundle.putString("strToDate",strToDate);
                        bundle.putString("strTickNo",ettickNo.getText().toString().trim());
                        bundle.putString("strFlat", strFlatId);
                        // The cast in the next statement needs mContext to be a MainActivity. Any
                        // other context type would throw ClassCastException when OK is pressed.
                        OpenTicketFragment openTicketFragment = new OpenTicketFragment();
                        openTicketFragment.setArguments(bundle);
                        ((MainActivity) mContext).changeFragmentMain(openTicketFragment);
                    }
                });

                // Showing Alert Message
                alertDialog.show();

                break;

            default:
                break;
        }
    }

    private void getCategory() {
        // The endpoint name is appended to the shared base URL from Society360AdminDataStore.
        String URL = Society360AdminDataStore.URL + "GetBindCategory";
        StringEntity pramas = null;
        try {
            // The body is a one-key JSON object holding the society id. If building it throws, the
            // exception is only printed, and pramas stays null when passed to executeRequest.
            JSONStringer Json = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();
            pramas = new StringEntity(Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity httpBody = null;
        try {
            httpBody = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both headers declare JSON, matching the JSONStringer body.
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<BasicNameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        FeedParams params;
        FeedParams.FeedParamBuilder feedParamPostBuilder =
                new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        // The cast assumes FeedManager hands back a FeedResponse for this request.
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        if (feedResponse.hasSucceeded()) {
                            Log.e("Category", feedResponse.toString());
                            // A successful request with a null body shows "No Data Available." and
                            // leaves the category spinner unbound.
                            if (feedResponse.getResonseString() != null) {
                                try {
                                    String str = feedResponse.getResonseString();
                                    // Removes every backslash, then keeps characters from index 2
                                    // up to length minus 2. For a 10-character string, indexes 2
                                    // to 7 remain, six characters, which must form the JSON array.
                                    String sFinal = str.replaceAll("\\\\", "");
                                    // A response shorter than four characters makes substring
                                    // throw StringIndexOutOfBoundsException, which the handler
                                    // below catches along with JSONException. Exactly four
                                    // characters leaves "", which fails as a JSONException.
                                    sFinal = sFinal.substring(2, sFinal.length() - 2);
                                    JSONArray countriesArray = new JSONArray(sFinal);
                                    Log.e("Category", sFinal);
                                    // Each object becomes a HelpdeskCategory. A missing key simply
                                    // skips its setter, and every parsed row is appended after the
                                    // "All" entry.
                                    for (int i = 0; i < countriesArray.length(); i++) {
                                        HelpdeskCategory block = new HelpdeskCategory();
                                        JSONObject countriesObj = countriesArray.getJSONObject(i);
                                        if (countriesObj.has("HelpDeskCatId"))
                                            block.setHelpDeskCatId(countriesObj.getString("HelpDeskCatId"));
                                        if (countriesObj.has("Category"))
                                            block.setCategory(countriesObj.getString("Category"));
                                        if (countriesObj.has("SocietyId"))
                                            block.setSocietyId(countriesObj.getString("SocietyId"));

                                        catList.add(block);
                                    }
                                    // Runs only when the whole array parsed. On a parse failure
                                    // the handler below dismisses the progress dialog and shows a
                                    // toast.
                                    loadBlock();
                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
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
                })
                        .setActivityTaskId(hashCode())
                        .setHttpHeaderParams(httpHeaderParams);
        params = feedParamPostBuilder.build();
        FeedManager.getInstance().executeRequest(params, pramas);
    }

    /**
     * Dismisses the shared progress dialog, then builds a new CatMem and adapter from the whole
     * catList, "All" included.
     */
    private void loadBlock() {
        pdialog.dismiss();

        CatMem = new ArrayList<String>();
        for (int i = 0; i < catList.size(); i++) {
            Log.v("Group", catList.get(i).getCategory().toString());
            CatMem.add(catList.get(i).getCategory());
        }
        adapterCat = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, CatMem);
        adapterCat.notifyDataSetChanged();
        spnCat.setAdapter(adapterCat);

        // Maps the chosen category text back to its HelpDeskCatId with the same last-match-wins
        // search as the type spinner, storing the result in strCatId for the bundle.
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

    private void getFlat() {
        // Same request pattern as getCategory, but against the flat endpoint. The body also
        // carries the user id and login type.
        String URL = Society360AdminDataStore.URL + "GetBindFlatNo";
        StringEntity pramas = null;
        try {
            // The body is {"SocietyId", "UserId", "Logintype"} built from shared preferences. A
            // failure is only printed and leaves pramas null.
            JSONStringer Json = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .key("UserId")
                    .value(strUserId)
                    .key("Logintype")
                    .value(strLoginType)
                    .endObject();
            pramas = new StringEntity(Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity httpBody = null;
        try {
            httpBody = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<BasicNameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        FeedParams params;
        FeedParams.FeedParamBuilder feedParamPostBuilder =
                new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        if (feedResponse.hasSucceeded()) {
                            Log.e("Flat", feedResponse.toString());
                            // Null body, parse failure and unsuccessful response each dismiss the
                            // dialog and show a toast. Only a full parse reaches loadFlat.
                            if (feedResponse.getResonseString() != null) {
                                try {
                                    String str = feedResponse.getResonseString();
                                    String sFinal = str.replaceAll("\\\\", "");
                                    // Same backslash stripping and two-character trim as in
                                    // getCategory. A string under four characters throws
                                    // StringIndexOutOfBoundsException, which the handler below
                                    // catches.
                                    sFinal = sFinal.substring(2, sFinal.length() - 2);
                                    JSONArray countriesArray = new JSONArray(sFinal);
                                    Log.e("Category", sFinal);
                                    // Each object becomes a FlatModel. AssignFlats is the text
                                    // shown in the spinner and FlatDetailsId is the id sent as
                                    // strFlat.
                                    for (int i = 0; i < countriesArray.length(); i++) {
                                        FlatModel flatModel = new FlatModel();
                                        JSONObject flatObj = countriesArray.getJSONObject(i);
                                        if (flatObj.has("AssignFlats"))
                                            flatModel.setAssignFlats(flatObj.getString("AssignFlats"));
                                        if (flatObj.has("FlatDetailsId"))
                                            flatModel.setFlatDetailsId(flatObj.getString("FlatDetailsId"));
                                        if (flatObj.has("Ref_AddBlock_ID"))
                                            flatModel.setRef_AddBlock_ID(flatObj.getString("Ref_AddBlock_ID"));
                                        if (flatObj.has("CreatedDate"))
                                            flatModel.setCreatedDate(flatObj.getString("CreatedDate"));

                                        flatList.add(flatModel);
                                    }
                                    loadFlat();
                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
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
                })
                        .setActivityTaskId(hashCode())
                        .setHttpHeaderParams(httpHeaderParams);
        params = feedParamPostBuilder.build();
        FeedManager.getInstance().executeRequest(params, pramas);
    }

    /**
     * Rebuilds FlatMem from flatList in order, so the "All" entry added in getNewView stays first.
     */
    private void loadFlat() {
        pdialog.dismiss();

        FlatMem = new ArrayList<String>();
        for (int i = 0; i < flatList.size(); i++) {
            Log.v("Flat", flatList.get(i).getAssignFlats().toString());
            FlatMem.add(flatList.get(i).getAssignFlats());
        }
        adapterFlat = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, FlatMem);
        adapterFlat.notifyDataSetChanged();
        spnFlat.setAdapter(adapterFlat);

        // Finds the FlatModel whose AssignFlats equals the chosen text and stores its
        // FlatDetailsId in strFlatId. strFlatId keeps "0" until this runs.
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

    private void getSupervice() {
        // Loads the people offered in both the serviced-by and supervised-by spinners. The body
        // holds only the society id.
        String URL = Society360AdminDataStore.URL + "GetBindServiced";
        StringEntity pramas = null;
        try {
            JSONStringer Json = new JSONStringer()
                    .object()
                    .key("SocietyId")
                    .value(strSId)
                    .endObject();
            pramas = new StringEntity(Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity httpBody = null;
        try {
            httpBody = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<BasicNameValuePair> httpHeaderParams = new ArrayList<BasicNameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        FeedParams params;
        FeedParams.FeedParamBuilder feedParamPostBuilder =
                new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null) {
                                try {
                                    String str = feedResponse.getResonseString();
                                    // Same unwrapping as the other two requests: strip
                                    // backslashes, then drop two characters from each end before
                                    // parsing.
                                    String sFinal = str.replaceAll("\\\\", "");
                                    sFinal = sFinal.substring(2, sFinal.length() - 2);
                                    Log.e("Response Str", sFinal);
                                    JSONArray countriesArray = new JSONArray(sFinal);
                                    // Only Ref_User_ID and AptNo are read. AptNo is the label
                                    // shown and Ref_User_ID is the id sent for either role.
                                    for (int i = 0; i < countriesArray.length(); i++) {
                                        ServiceModel serviceModel = new ServiceModel();
                                        JSONObject serviceObj = countriesArray.getJSONObject(i);
                                        if (serviceObj.has("Ref_User_ID"))
                                            serviceModel.setRef_UserId(serviceObj.getString("Ref_User_ID"));
                                        if (serviceObj.has("AptNo"))
                                            serviceModel.setAptNo(serviceObj.getString("AptNo"));
                                        serviceList.add(serviceModel);
                                    }
                                    loadSupervise();
                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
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
                })
                        .setActivityTaskId(hashCode())
                        .setHttpHeaderParams(httpHeaderParams);
        params = feedParamPostBuilder.build();
        FeedManager.getInstance().executeRequest(params, pramas);
    }

    /**
     * One adapter built from serviceList backs both spinners, so they always list the same entries
     * in the same order, with "All" first.
     */
    private void loadSupervise() {
        pdialog.dismiss();

        SupervisedMem = new ArrayList<String>();
        for (int i = 0; i < serviceList.size(); i++) {
            Log.v("Service", serviceList.get(i).getAptNo().toString());
            SupervisedMem.add(serviceList.get(i).getAptNo());
        }
        adapterServicedBy = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SupervisedMem);
        adapterServicedBy.notifyDataSetChanged();
        spnServicedBy.setAdapter(adapterServicedBy);
        spnSupervisedBy.setAdapter(adapterServicedBy);

        // Stores the Ref_UserId of the entry whose AptNo matches the chosen text in strServiceId.
        // If two entries share an AptNo, the last one in the list wins.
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

        // Same lookup as the serviced-by listener, but writes strSupervisedId. The two choices are
        // independent even though both spinners share one adapter.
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
