/*
 * Shows an admin's open-ticket screen. It loads filter choices and the society's open tickets from
 * a JSON web service, lets the user run a free-text search, and passes the chosen filters on to
 * OpenTicketFragment. initUIFirstTime wires the views, puts an "All" entry first in each choice
 * list, shows a shared progress dialog and fires four POST requests through FeedManager:
 * categories, flats, service staff and the ticket list. Each callback unwraps the reply string the
 * same way, parses it into model lists, then rebuilds a spinner or the RecyclerView. Spinner
 * listeners turn the picked display name back into an id, and the filter search button later
 * copies those ids into a Bundle.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.adapters.TicketManagmentAdapter;
import biz.bramezo.newsocietyadmin.models.FlatModel;
import biz.bramezo.newsocietyadmin.models.HelpdeskCategory;
import biz.bramezo.newsocietyadmin.models.OpenTicketModel;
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
 * Implements View.OnClickListener itself, so the two date fields and the filter search button
 * share the switch in onClick; the free-text search button has its own anonymous listener.
 */
public class OpenTicketFragment01 extends BaseFragment implements View.OnClickListener {
    private View item;
    private Spinner spnFlat,spnCat, spnSupervisedBy, spnServicedBy, spnType;
    private EditText etfromDate, ettoDate, ettickNo,etSearch;
    private Button btnSearch,bnSearch;
    /**
     * Each adapter is built over one of the display-name lists below, so a spinner shows exactly
     * the names its list held when the adapter was made.
     */
    private ArrayAdapter<String> adapterCat, adapterServicedBy, adapterSupervisedBy, adapterType,adapterFlat;
    /**
     * These model lists hold the full records behind each spinner. initUIFirstTime puts an "All"
     * entry at index 0 of each before any server rows are appended, and the spinner listeners
     * search these lists by display name to recover an id.
     */
    private ArrayList<HelpdeskCategory> catList = new ArrayList<>();
    private ArrayList<FlatModel> flatList = new ArrayList<>();
    private ArrayList<TypeModel> typeList = new ArrayList<>();
    private ArrayList<ServiceModel> serviceList = new ArrayList<>();
    /**
     * The display-name lists run parallel to the model lists: each is filled by a loop over its
     * model list, so index i of a name list matches index i of its models at that moment.
     */
    private ArrayList<String> CatMem = new ArrayList<>(), TypeMem = new ArrayList<>(), ServiceMem = new ArrayList<>(), SupervisedMem = new ArrayList<>(), FlatMem = new ArrayList<>();
    /**
     * These are the ids picked through the spinners. Only strFlatId has a starting value ("0");
     * the others stay null until their spinner reports a selection, and onClick copies whatever
     * they hold into the Bundle as is.
     */
    private String strCatId, strCatName, strTypeId, strServiceId, strSupervisedId, strTypeName, strFlatId = "0", strFlatname;
    /**
     * The dates start as empty strings, so a Bundle built before any date is picked carries ""
     * rather than null.
     */
    private String strServiceName,strSuperviseName,strFromDate="",strToDate="";
    private DatePickerDialog dateFromPickerDialog,dateToPickerDialog;
    private Calendar newCalendar;
    /**
     * Today's year, month and day, used only as the starting date of both date pickers.
     */
    private int mYear,mMonth,mDay;
    /**
     * One progress dialog is shared by all requests, so any callback that reaches a dismiss call
     * hides it for all of them.
     */
    private ProgressDialog pdialog;
    /**
     * Read from shared preferences in initUIFirstTime. strSId goes into every request body;
     * strUserId and strLoginType go only into the flat request.
     */
    private String strSId, strSocName,strUserId,strLoginType;
    private TextView tvError,tvError2;

    private RecyclerView rVTicket;
    /**
     * Replaced by a new list at the start of each ticket load or search, so rows from an earlier
     * reply never mix with new ones.
     */
    private List<OpenTicketModel> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.layout_open_ticket, null);
        return mView;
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
    protected void initUIFirstTime() {
        // These lookups rely on onCreateView having set mView first.
        spnCat = (Spinner) mView.findViewById(R.id.ticket_spnCat);
        spnType = (Spinner) mView.findViewById(R.id.ticket_spnType);
        spnServicedBy = (Spinner) mView.findViewById(R.id.ticket_spnService);
        spnSupervisedBy = (Spinner) mView.findViewById(R.id.ticket_spnSupBy);
        spnFlat = (Spinner) mView.findViewById(R.id.ticket_spnFlat);
        etfromDate = (EditText) mView.findViewById(R.id.ticket_fromDate);
        ettoDate = (EditText) mView.findViewById(R.id.ticket_toDate);
        ettickNo = (EditText) mView.findViewById(R.id.ticket_ticNo);
        etSearch= (EditText) mView.findViewById(R.id.etSearch);
        bnSearch= (Button) mView.findViewById(R.id.bnSearch);
        // bnSearch runs the free-text search against the server; btnSearch, set up below, opens
        // the filtered ticket screen instead.
        bnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchList();
            }
        });
        btnSearch = (Button) mView.findViewById(R.id.ticket_btnSearch);
        tvError = (TextView) mView.findViewById(R.id.ticket_error);
        tvError2=(TextView)mView.findViewById(R.id.tvError);
        rVTicket = (RecyclerView) mView.findViewById(R.id.rVTicket);

        // Locate Device Calender
        newCalendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects for its
        // starting month.
        mYear = newCalendar.get(Calendar.YEAR);
        mMonth = newCalendar.get(Calendar.MONTH);
        mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        // Every request body below is built from these values, so they must be read before any
        // request is created.
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType=deviceResourceManager.getDataFromSharedPref("LoginType", true);

        // The placeholder rows go in first so that "All" is index 0 of every spinner and server
        // rows follow it.
        FlatModel firstFlat=new FlatModel("All","0","0","");
        flatList.add(firstFlat);

        ServiceModel firstService=new ServiceModel("All","All");
        serviceList.add(firstService);

        HelpdeskCategory firstCat=new HelpdeskCategory("All","All","All");
        catList.add(firstCat);

        TypeModel firstType=new TypeModel("All","All");
        typeList.add(firstType);

        // Ticket types are fixed here rather than loaded: id "1" is Personal and id "2" is
        // Community, which with "All" gives the type spinner three entries.
        typeList.add(new TypeModel("1","Personal"));

        typeList.add(new TypeModel("2","Community"));

        // The type names are built once, in the same order as typeList: All, Personal, Community.
        for (int i = 0; i < typeList.size(); i++) {
            TypeMem.add(typeList.get(i).getName());
        }

        adapterType = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, TypeMem);
        adapterType.notifyDataSetChanged();
        spnType.setAdapter(adapterType);

        // Maps the picked name back to an id. Picking "Community" loops over typeList, matches the
        // third entry and sets strTypeId to "2". There is no break, so if two entries shared a
        // name the last one would win.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));
                strTypeName = parent.getItemAtPosition(position).toString();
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

        // Shown before the requests start. It can't be cancelled by back or an outside touch, so
        // it stays until some callback dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        // The three requests are sent one after another without waiting, so their replies can
        // arrive in any order; each reply fills only its own spinner.
        getCategory();
        getFlat();
        getSupervice();
        // TYPE_NULL keeps the keyboard from opening, so these fields change only through the date
        // pickers opened in onClick.
        etfromDate.setInputType(InputType.TYPE_NULL);
        ettoDate.setInputType(InputType.TYPE_NULL);
        etfromDate.setOnClickListener(this);
        ettoDate.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // The picker's month is zero-based, so adding 1 turns the third month with day 5 into
        // "year/3/5" with no zero padding. The text is then copied into strFromDate for the
        // Bundle.
        dateFromPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                etfromDate.setText(year + "/"  + (month+1)  + "/"+ dayOfMonth);
                strFromDate = etfromDate.getText().toString();
            }
        }, mYear, mMonth, mDay);

        // Same as the from-date picker, but writes ettoDate and strToDate.
        dateToPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                ettoDate.setText(year + "/"  + (month+1)  + "/"+ dayOfMonth);
                strToDate = ettoDate.getText().toString();
            }
        }, mYear, mMonth, mDay);

        // The ticket list is requested last, after the three filter requests have been sent.
        getOpenTicketList();

    }

    /**
     * Posts {"SocietyId": strSId} to GetBindDetails. On a usable reply it fills data with one
     * OpenTicketModel per array element and hands the list to the RecyclerView.
     */
    private void getOpenTicketList() {
        pdialog.show();
        data=new ArrayList<>();
        tvError2.setVisibility(View.GONE);

        // Society360AdminDataStore.URL is the base path; the service method name is appended to it
        // directly with no separator.
        String path = Society360AdminDataStore.URL + "GetBindDetails";
        List headers = new ArrayList();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            // JSONStringer produces a compact object. If building it throws, entity stays null and
            // the request is still sent with that value.
            JSONStringer userJson = new JSONStringer().object().key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(userJson.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // other request parameters can be wrapped inside StringEntity
        try {
            StringEntity postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response feedResponse) {
                FeedResponse response = (FeedResponse) feedResponse;
                Log.e("Statuscode", String.valueOf(response.getStatusCode()));
                // A reply that hasSucceeded rejects skips parsing and shows "Something went
                // wrong." in tvError2.
                if (response.hasSucceeded()) {
                    Log.e("Category", response.toString());
                    // A null reply and the literal "[]" both count as no data: the message in
                    // tvError2 is shown instead of a list.
                    if (response.getResonseString() != null && !response.getResonseString().equals("[]")) {
                        try {
                            // The regex "\\\\" matches a single backslash, so every backslash in
                            // the reply is removed before parsing.
                            String s = response.getResonseString().replaceAll("\\\\", "");
                            // Drops two characters from each end: a cleaned string of length 20
                            // keeps the 16 characters at indexes 2 to 17, and what remains must
                            // parse as a JSON array. substring needs at least four characters to
                            // succeed.
                            String replacedString = s.substring(2, s.length()-2);

                            JSONArray arrayTemp = new JSONArray(replacedString);
                            Log.e("Category", replacedString);
                            // Each element becomes one model. A missing key leaves the matching
                            // model field unset instead of failing the parse.
                            for (int i = 0; i < arrayTemp.length(); i++) {
                                JSONObject currentTask = arrayTemp.getJSONObject(i);
                                OpenTicketModel model = new OpenTicketModel();
                                if (currentTask.has("TicketNo"))
                                    model.setTicketNo(currentTask.getString("TicketNo"));

                                if (currentTask.has("OpenedOn"))
                                    model.setDateRaised(currentTask.getString("OpenedOn"));

                                if (currentTask.has("Category"))
                                    model.setCategory(currentTask.getString("Category"));

                                data.add(model);
                            }

                            // The RecyclerView adapter is rebuilt from the whole data list after
                            // parsing finishes.
                            loadTicketList();
                        }catch (JSONException exp){
                            Log.e("Error",exp.getMessage());
                            exp.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        tvError2.setVisibility(View.VISIBLE);
                        tvError2.setText("No Data Available.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError2.setVisibility(View.VISIBLE);
                    tvError2.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);

        FeedParams getFeedParam = builder.build();
        // executeRequest sends entity as the request body, and the callback above runs when the
        // reply arrives.
        FeedManager.getInstance().executeRequest(getFeedParam, entity);
    }

    /**
     * Follows the same flow as getOpenTicketList, but posts to TicketManamgementOpenTicketSearch
     * and adds the trimmed text of the search box as SearchString.
     */
    private void getSearchList() {
        // Setting the adapter to null empties the RecyclerView at once, so a no-data or error
        // reply leaves the list blank with only the message in tvError2 showing.
        rVTicket.setAdapter(null);
        pdialog.show();
        data=new ArrayList<>();
        tvError2.setVisibility(View.GONE);

        String path = Society360AdminDataStore.URL + "TicketManamgementOpenTicketSearch";
        List headers = new ArrayList();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        JSONStringer userJson = null;
        try {
            // An empty search box sends SearchString as "", since the text is trimmed first.
            userJson = new JSONStringer().object().key("SocietyId").value(strSId).key("SearchString").value(etSearch.getText().toString().trim()).endObject();
            entity = new StringEntity(userJson.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.wtf("LoginUser", userJson.toString());

        // other request parameters can be wrapped inside StringEntity
        try {
            StringEntity postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response feedResponse) {
                FeedResponse response = (FeedResponse) feedResponse;
                Log.e("Statuscode", String.valueOf(response.getStatusCode()));
                if (response.hasSucceeded()) {
                    Log.e("Category", response.getResonseString().toString());
                    if (response.getResonseString() != null && (!response.getResonseString().equals("[]")) ) {
                        try {
                            String s = response.getResonseString().replaceAll("\\\\", "");
                            String replacedString = s.substring(2, s.length()-2);

                            JSONArray arrayTemp = new JSONArray(replacedString);
                            Log.e("Category", replacedString);
                            for (int i = 0; i < arrayTemp.length(); i++) {
                                JSONObject currentTask = arrayTemp.getJSONObject(i);
                                OpenTicketModel model = new OpenTicketModel();
                                if (currentTask.has("TicketNo"))
                                    model.setTicketNo(currentTask.getString("TicketNo"));

                                if (currentTask.has("OpenedOn"))
                                    model.setDateRaised(currentTask.getString("OpenedOn"));

                                if (currentTask.has("Category"))
                                    model.setCategory(currentTask.getString("Category"));

                                data.add(model);
                            }

                            // Here the dialog is dismissed once the list is shown; a parse failure
                            // also dismisses it and shows the error text.
                            loadTicketList();
                            pdialog.dismiss();
                        }catch (JSONException exp){
                            Log.e("Error",exp.getMessage());
                            exp.printStackTrace();
                            pdialog.dismiss();
                            tvError2.setVisibility(View.VISIBLE);
                            tvError2.setText("Something went wrong.");
                        }
                    } else {
                        pdialog.dismiss();
                        tvError2.setVisibility(View.VISIBLE);
                        tvError2.setText("No Data Available.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError2.setVisibility(View.VISIBLE);
                    tvError2.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);

        FeedParams getFeedParam = builder.build();
        FeedManager.getInstance().executeRequest(getFeedParam, entity);
    }

    /**
     * Creates a new TicketManagmentAdapter over the current data list each time rather than
     * updating the old one.
     */
    private void loadTicketList(){
        TicketManagmentAdapter adapter = new TicketManagmentAdapter(getContext(),data);
        rVTicket.setAdapter(adapter);
    }

    /**
     * Reapplies the activity title on every resume. getContext() must be a MainActivity for the
     * cast to succeed.
     */
    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getContext()).changeTitle(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views that registered this fragment as their click listener: the
        // filter search button and the two date fields.
        switch (v.getId()) {
            case R.id.ticket_btnSearch:
                Log.v("ticket no", ettickNo.getText().toString().trim() + "");
                // Asks for confirmation first. Only the OK button builds the Bundle and switches
                // screens; dismissing the dialog does nothing.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Proceed :");
                alertDialog.setMessage("Do you want to proceed.");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle=new Bundle();
                        // These Bundle keys are the names under which the filters are handed to
                        // OpenTicketFragment.
                        bundle.putString("strtTicCat",strCatId);
                        // The sub-category is always sent empty from this screen.
                        bundle.putString("strtTicSubCat","");
                        bundle.putString("strtType",strTypeId);
                        bundle.putString("strService",strServiceId);
                        bundle.putString("strSupervise",strSupervisedId);
                        bundle.putString("strFromDate",strFromDate);
                        bundle.putString("strToDate",strToDate);
                        bundle.putString("strTickNo",ettickNo.getText().toString().trim());
                        // strFlatId is "0" unless a flat was picked, so the flat filter never goes
                        // out as null.
                        bundle.putString("strFlat",strFlatId);

                        // MainActivity.changeFragmentMain swaps in the result screen; mContext
                        // must be a MainActivity for the cast.
                        OpenTicketFragment frag=new OpenTicketFragment();
                        frag.setArguments(bundle);
                        ((MainActivity) mContext).changeFragmentMain(frag);
                    }
                });

                alertDialog.show();
                break;
            // Opens the picker built in initUIFirstTime, whose listener writes the chosen date
            // into the field and into strFromDate.
            case R.id.ticket_fromDate:
                //Set DatePickerDailog
                dateFromPickerDialog.show();
                break;

            // Opens the to-date picker, which fills ettoDate and strToDate.
            case R.id.ticket_toDate:
                //Set DatePickerDailog
                dateToPickerDialog .show();
                break;
        }
    }

    /**
     * Posts {"SocietyId"} to GetBindCategory, appends each returned category to catList after the
     * "All" entry, then rebuilds the category spinner.
     */
    private void getCategory(){
        String path = Society360AdminDataStore.URL + "GetBindCategory";
        List headers = new ArrayList();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            JSONStringer userJson = new JSONStringer().object().key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(userJson.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // other request parameters can be wrapped inside StringEntity
        try {
            StringEntity postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response feedResponse) {
                FeedResponse response = (FeedResponse) feedResponse;
                Log.e("Statuscode", String.valueOf(response.getStatusCode()));

                if (response.hasSucceeded()) {
                    Log.e("Category", response.getResonseString());
                    // Null and "[]" are checked separately here but lead to the same "No Data
                    // Available." toast.
                    if (response.getResonseString() != null) {

                        if (!"[]".equals(response.getResonseString())) {
                            try {
                                String s = response.getResonseString().replaceAll("\\\\", "");
                                String replacedString = s.substring(2, s.length()-2);

                                JSONArray arrayTemp = new JSONArray(replacedString);
                                Log.e("Category", replacedString);
                                for (int i = 0; i < arrayTemp.length(); i++) {
                                    HelpdeskCategory catModel = new HelpdeskCategory();
                                    JSONObject currentTask = arrayTemp.getJSONObject(i);
                                    if (currentTask.has("HelpDeskCatId"))
                                        catModel.setHelpDeskCatId(currentTask.getString("HelpDeskCatId"));
                                    if (currentTask.has("Category"))
                                        catModel.setCategory(currentTask.getString("Category"));
                                    if (currentTask.has("SocietyId"))
                                        catModel.setSocietyId(currentTask.getString("SocietyId"));
                                    // Rows are only appended, never cleared, so catList grows if
                                    // getCategory runs again.
                                    catList.add(catModel);
                                }

                                // loadBlock dismisses the shared dialog and fills the category
                                // spinner.
                                loadBlock();

                            } catch (JSONException exp) {
                                Log.e("Error", exp.getMessage());
                                exp.printStackTrace();
                                pdialog.dismiss();
                                Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            pdialog.dismiss();
                            Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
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
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);

        FeedParams getFeedParam = builder.build();
        FeedManager.getInstance().executeRequest(getFeedParam, entity);
    }

    /**
     * Rebuilds CatMem from catList, so its order is "All" followed by the server rows, and binds a
     * new adapter to spnCat.
     */
    private void loadBlock() {
        pdialog.dismiss();
        CatMem = new ArrayList<>();
        for (int i = 0; i < catList.size(); i++) {
            Log.v("Group", catList.get(i).getCategory().toString());
            CatMem.add(catList.get(i).getCategory());
        }
        adapterCat = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, CatMem);
        adapterCat.notifyDataSetChanged();
        spnCat.setAdapter(adapterCat);

        // Picking a name sets strCatId to the HelpDeskCatId of the last catList entry with that
        // name; the placeholder maps "All" to "All".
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
     * Posts SocietyId, UserId and Logintype to GetBindFlatNo, so the flat list depends on the
     * logged-in user as well as the society.
     */
    private void getFlat(){
        String path = Society360AdminDataStore.URL + "GetBindFlatNo";
        List headers = new ArrayList();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            JSONStringer userJson = new JSONStringer().object().key("SocietyId").value(strSId).key("UserId").value(strUserId).key("Logintype").value(strLoginType).endObject();
            entity = new StringEntity(userJson.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // other request parameters can be wrapped inside StringEntity
        try {
            StringEntity postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response feedResponse) {
                FeedResponse response = (FeedResponse) feedResponse;
                Log.e("Statuscode", String.valueOf(response.getStatusCode()));

                if (response.hasSucceeded()) {
                    Log.e("Flat", response.toString());
                    if (response.getResonseString() != null && !"[]".equals(response.getResonseString())) {
                        try {
                            String s = response.getResonseString().replaceAll("\\\\", "");
                            String replacedString = s.substring(2, s.length()-2);

                            JSONArray arrayTemp = new JSONArray(replacedString);
                            Log.e("Category", replacedString);
                            for (int i = 0; i < arrayTemp.length(); i++) {
                                FlatModel flatModel = new FlatModel();
                                JSONObject currentTask = arrayTemp.getJSONObject(i);

                                // AssignFlats becomes the text shown in the spinner, and
                                // FlatDetailsId the id kept when that flat is picked.
                                if (currentTask.has("AssignFlats"))
                                    flatModel.setAssignFlats(currentTask.getString("AssignFlats"));
                                if (currentTask.has("FlatDetailsId"))
                                    flatModel.setFlatDetailsId(currentTask.getString("FlatDetailsId"));
                                if (currentTask.has("Ref_AddBlock_ID"))
                                    flatModel.setRef_AddBlock_ID(currentTask.getString("Ref_AddBlock_ID"));
                                if (currentTask.has("CreatedDate"))
                                    flatModel.setCreatedDate(currentTask.getString("CreatedDate"));
                                flatList.add(flatModel);
                            }

                            // loadFlat runs only after the whole reply parses; a JSONException
                            // here is only logged.
                            loadFlat();

                        } catch (JSONException exp) {
                            Log.e("Error", exp.getMessage());
                            exp.printStackTrace();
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
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);

        FeedParams getFeedParam = builder.build();
        FeedManager.getInstance().executeRequest(getFeedParam, entity);

    }

    /**
     * Uses the same pattern as loadBlock for flats: names come from AssignFlats, starting with the
     * "All" placeholder.
     */
    private void loadFlat() {
        pdialog.dismiss();
        FlatMem = new ArrayList<>();
        for (int i = 0; i < flatList.size(); i++) {
            Log.v("Flat", flatList.get(i).getAssignFlats().toString());
            FlatMem.add(flatList.get(i).getAssignFlats());
        }
        adapterFlat = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, FlatMem);
        adapterFlat.notifyDataSetChanged();
        spnFlat.setAdapter(adapterFlat);

        spnFlat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));
                strFlatname = parent.getItemAtPosition(position).toString();
                // Scans the whole list without a break, so the last flat whose AssignFlats equals
                // the picked name sets strFlatId.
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
     * Posts SocietyId to GetBindServiced. Each row gives a user id and an AptNo name, and this one
     * list serves both the serviced-by and supervised-by choices.
     */
    private void getSupervice(){
        String path = Society360AdminDataStore.URL + "GetBindServiced";
        List headers = new ArrayList();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            JSONStringer userJson = new JSONStringer().object().key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(userJson.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // other request parameters can be wrapped inside StringEntity
        try {
            StringEntity postParams = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(path, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response feedResponse) {
                FeedResponse response = (FeedResponse) feedResponse;
                Log.e("Statuscode", String.valueOf(response.getStatusCode()));

                if (response.hasSucceeded()) {
                    if (response.getResonseString() != null && !"[]".equals(response.getResonseString())) {
                        try {
                            String s = response.getResonseString().replaceAll("\\\\", "");
                            String replacedString = s.substring(2, s.length()-2);
                            Log.e("Response Str",replacedString);

                            JSONArray arrayTemp = new JSONArray(replacedString);
                            for (int i = 0; i < arrayTemp.length(); i++) {
                                ServiceModel serviceModel = new ServiceModel();
                                JSONObject currentTask = arrayTemp.getJSONObject(i);

                                // Ref_User_ID becomes the id and AptNo the display name used by
                                // both spinners.
                                if (currentTask.has("Ref_User_ID"))
                                    serviceModel.setRef_UserId(currentTask.getString("Ref_User_ID"));

                                if (currentTask.has("AptNo"))
                                    serviceModel.setAptNo(currentTask.getString("AptNo"));

                                serviceList.add(serviceModel);
                            }

                            // loadSupervise is reached only when every element parsed.
                            loadSupervise();

                        } catch (JSONException exp) {
                            Log.e("Error", exp.getMessage());
                            exp.printStackTrace();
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
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);

        FeedParams getFeedParam = builder.build();
        FeedManager.getInstance().executeRequest(getFeedParam, entity);
    }

    /**
     * Builds one names list from serviceList and one adapter shared by two spinners, so both
     * always offer the same choices in the same order.
     */
    private void loadSupervise() {
        pdialog.dismiss();

        SupervisedMem = new ArrayList<>();
        for (int i = 0; i < serviceList.size(); i++) {
            Log.v("Service", serviceList.get(i).getAptNo().toString());
            SupervisedMem.add(serviceList.get(i).getAptNo());
        }
        adapterServicedBy = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SupervisedMem);
        adapterServicedBy.notifyDataSetChanged();

        // Both spinners hold the same adapter object but keep their own selection and their own
        // listener.
        spnServicedBy.setAdapter(adapterServicedBy);
        spnSupervisedBy.setAdapter(adapterServicedBy);

        // Sets strServiceId from the Ref_UserId of the last entry whose AptNo matches the pick;
        // the placeholder maps "All" to "All".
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

        // Same lookup as the serviced-by listener, but it writes strSupervisedId, so the two ids
        // can differ even though the list is shared.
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
