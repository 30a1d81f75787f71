/*
 * Shows closed helpdesk tickets in a RecyclerView and lets the user filter them. On setup it reads
 * the society and user ids from shared preferences and sends four POST requests in turn: category,
 * flat, serviced-by and the closed ticket list. Each response fills a model list that starts with
 * a local "All" entry, builds a parallel list of display names for a spinner, and adds a listener
 * that maps the chosen name back to an id field. A free-text search reloads the list from a second
 * endpoint, and the filter button, after a confirmation dialog, passes the chosen ids, dates,
 * ticket number and flat in a Bundle to CloseTicketFragment through MainActivity.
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

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Implements View.OnClickListener so that one onClick handles the two date fields and the filter
 * button by view id; the free-text search button has its own listener instead.
 */
public class CloseTicketFragment01 extends BaseFragment implements View.OnClickListener {
    /**
     * Each spinner below is filled from one model list, and its position i always matches entry i
     * of that list, because the name lists are built in list order.
     */
    private Spinner spnCat, spnType, spnServicedBy, spnSupervisedBy, spnFlat;
    private TextView tvError, tvError2;
    private EditText  etfromDate, ettoDate, ettickNo, etSearch;
    private Button btnSearch,bnSearch;
    /**
     * Each model list is seeded with one "All" entry in initUIFirstTime, and each response appends
     * to it rather than replacing it, so "All" stays at position 0 and a second load of the same
     * list would add its entries again.
     */
    private ArrayList<HelpdeskCategory> catList = new ArrayList<>();
    private ArrayList<FlatModel> flatList = new ArrayList<>();
    private ArrayList<TypeModel> typeList = new ArrayList<>();
    private ArrayList<ServiceModel> serviceList = new ArrayList<>();
    private ArrayAdapter<String> adapterCat, adapterFlat, adapterType, adapterServicedBy, adapterSupervisedBy;
    /**
     * Display names that parallel the model lists. Each load method replaces its name list with a
     * new one before filling it, so the names are rebuilt from the whole model list every time.
     */
    private ArrayList<String> CatMem = new ArrayList<String>();
    private ArrayList<String> TypeMem = new ArrayList<String>();
    private ArrayList<String> ServiceMem = new ArrayList<String>();
    private ArrayList<String> SupervisedMem = new ArrayList<String>();
    private ArrayList<String> FlatMem = new ArrayList<String>();
    private String strCatName, strFlatname, strTypeName, strServiceName, strSuperviseName, strLoginType;
    /**
     * strFlatId starts at "0", so a search confirmed before any flat is selected still sends a
     * flat value; the other ids stay null until their spinner reports a selection.
     */
    private String strCatId, strFlatId="0", strTypeId, strServiceId, strSupervisedId;
    /**
     * One ProgressDialog object is shared by every request in this fragment, so a show or dismiss
     * from any callback affects all of them.
     */
    private ProgressDialog pdialog;
    private String strSId, strUserId, strSocName;
    /**
     * Empty strings, not null, are what the filter Bundle carries when no date has been picked.
     */
    private String strFromDate = "", strToDate = "";
    private Calendar newCalendar;
    /**
     * Today's year, month and day, read once in initUIFirstTime, are the starting dates of both
     * date pickers.
     */
    private int mYear, mMonth, mDay;
    private View item;
    private DatePickerDialog dateFromPickerDialog, dateToPickerDialog;
    private RecyclerView rVTicket;
    /**
     * Rebuilt as a new list at the start of each list or search request; the adapter created in
     * loadTicketList holds the list that was current at that moment.
     */
    private List<OpenTicketModel> data;

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them.
     */
    public CloseTicketFragment01() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against container; the view is kept in mView for initUIFirstTime.
        mView = inflater.inflate(R.layout.layout_close_ticket, null);
        return mView;
    }

    /**
     * Does nothing; the action bar is left as the host sets it.
     */
    @Override
    protected void setActionBar() {

    }

    /**
     * Does nothing; no action bar items are handled here.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    /**
     * Does nothing; this fragment adds no menu items.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

    }

    /**
     * Order matters here: views are looked up before listeners are attached, shared preferences
     * are read before any request body uses strSId, strUserId or strLoginType, and pdialog is
     * created and shown before the requests whose callbacks dismiss it.
     */
    @Override
    protected void initUIFirstTime() {

        spnCat = (Spinner) mView.findViewById(R.id.ticket_spnCat);
        spnType = (Spinner) mView.findViewById(R.id.ticket_spnType);
        spnServicedBy = (Spinner) mView.findViewById(R.id.ticket_spnService);
        spnSupervisedBy = (Spinner) mView.findViewById(R.id.ticket_spnSupBy);
        spnFlat = (Spinner) mView.findViewById(R.id.ticket_spnFlat);
        etfromDate = (EditText) mView.findViewById(R.id.ticket_fromDate);
        ettoDate = (EditText) mView.findViewById(R.id.ticket_toDate);
        ettickNo = (EditText) mView.findViewById(R.id.ticket_ticNo);
        btnSearch = (Button) mView.findViewById(R.id.ticket_btnSearch);
        tvError = (TextView) mView.findViewById(R.id.ticket_error);
        tvError2 = (TextView) mView.findViewById(R.id.tvError);
        etSearch = (EditText) mView.findViewById(R.id.etSearch);
        rVTicket = (RecyclerView) mView.findViewById(R.id.rVTicket);
        bnSearch = (Button) mView.findViewById(R.id.bnSearch);

        // The search button sends the text in etSearch to the search endpoint and does not use the
        // spinner or date filters.
        bnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getSearchList();
            }
        });

        // Only today's date is needed, to open both pickers on the current day.
        CloseTicketFragment01.this.newCalendar = Calendar.getInstance();
        mYear = CloseTicketFragment01.this.newCalendar.get(Calendar.YEAR);
        mMonth = CloseTicketFragment01.this.newCalendar.get(Calendar.MONTH);
        mDay = CloseTicketFragment01.this.newCalendar.get(Calendar.DAY_OF_MONTH);

        DeviceResourceManager deviceResourceCntrl = new DeviceResourceManager(mContext);
        // These values go into every request body; if a key is absent the request is still built
        // with whatever the lookup returns.
        strSId = deviceResourceCntrl.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceCntrl.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceCntrl.getDataFromSharedPref("SocietyName", true);
        strLoginType = deviceResourceCntrl.getDataFromSharedPref("LoginType", true);

        // Each list gets its local "All" entry before any response arrives, so the entry is at
        // position 0 and is the first name in its spinner.
        FlatModel fModel = new FlatModel("All", "0", "0", "");
        flatList.add(fModel);

        ServiceModel sModel = new ServiceModel("All", "All");
        serviceList.add(sModel);

        HelpdeskCategory model = new HelpdeskCategory("All", "All", "All");
        catList.add(model);

        TypeModel tModel = new TypeModel("All", "All");
        typeList.add(tModel);

        // The ticket type list is fixed here, not loaded: "All", then "Personal" and "Community"
        // with ids "1" and "2".
        tModel = new TypeModel("1", "Personal");
        typeList.add(tModel);

        tModel = new TypeModel("2", "Community");
        typeList.add(tModel);

        // TypeMem is filled in typeList order, so spinner position i shows entry i's name.
        for (int i = 0; i < typeList.size(); i++) {
            TypeMem.add(typeList.get(i).getName());
        }

        adapterType = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, TypeMem);
        adapterType.notifyDataSetChanged();
        spnType.setAdapter(adapterType);
        // Spinner listeners receive only the shown name, so the id is found by scanning typeList
        // for that name.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("Send To", (String) parent.getItemAtPosition(position));

                strTypeName = parent.getItemAtPosition(position).toString();
                // The loop does not stop at the first match, so if two entries share a name the id
                // of the last one wins.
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

        // Shown before the three spinner requests; each success path dismisses it in the matching
        // load method and each failure path dismisses it directly.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Processing.");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        // The three requests are issued one after another without waiting for each other, so their
        // callbacks may arrive in any order.
        getCategory();
        getFlat();
        getSupervice();

        // TYPE_NULL keeps the soft keyboard from opening on these fields, so dates are entered
        // only through the pickers opened in onClick.
        etfromDate.setInputType(InputType.TYPE_NULL);
        ettoDate.setInputType(InputType.TYPE_NULL);
        etfromDate.setOnClickListener(this);
        ettoDate.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // DatePicker months start at 0, hence monthOfYear + 1: picking January 5 writes year/1/5,
        // with no zero padding, and the same text is kept in strFromDate for the Bundle.
        dateFromPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                etfromDate.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                strFromDate = etfromDate.getText().toString();
            }
        }, mYear, mMonth, mDay);

        // Same format as the from-date picker; the result goes to ettoDate and strToDate. Neither
        // picker checks that the to-date comes after the from-date.
        dateToPickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                ettoDate.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                strToDate = ettoDate.getText().toString();
            }
        }, mYear, mMonth, mDay);

        // Called last, after the dialog and date pickers exist; it shows the same progress dialog
        // again while the closed ticket list loads.
        getCloseTicketList();
    }

    /**
     * POSTs the society id to ClosedTickets_BindTicketDetails and turns each returned object into
     * an OpenTicketModel in data, then shows them through loadTicketList. An empty array, a null
     * body or a failed request instead shows a message in tvError2.
     */
    private void getCloseTicketList()
    {
        // The same non-cancelable dialog is shown for the category, flat and service requests and
        // for this list. Any callback that dismisses it hides it for all of them. The success path
        // here dismisses it as well.
        pdialog.show();
        data = new ArrayList<>();
        // The message view is hidden again so a message from an earlier request does not stay on
        // screen while this one loads.
        tvError2.setVisibility(View.GONE);
        StringEntity headerStr = null;

        String url = Society360AdminDataStore.URL + "ClosedTickets_BindTicketDetails";
        StringEntity stringEntity = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Accept and Content-type are passed as a header list through setHttpHeaderParams, not
        // inside the body.
        list.add(new BasicNameValuePair("Accept", "application/json"));
        list.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // The body is a single JSON object: {"SocietyID": <society id>}.
            JSONStringer p_Obj_Json = new JSONStringer().object().key("SocietyID").value(strSId).
                    endObject();
            // If building the body fails, the exception is only printed and stringEntity stays
            // null, and the request below is still sent with it.
            stringEntity = new StringEntity(p_Obj_Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            headerStr = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.e("Category", feedResponse.toString());

                    if (feedResponse.getResonseString() != null) {
                        // The empty check compares the raw body with "[]" before any unwrapping,
                        // so only a body that is exactly "[]" counts as no data.
                        if (!feedResponse.getResonseString().equals("[]")) {
                            try {
                                String str;

                                // replaceAll takes a regex, and "\\\\" in Java source is the regex
                                // for one backslash, so every backslash in the body is removed,
                                // including any inside field values.
                                str = (feedResponse.getResonseString()).replaceAll("\\\\", "");
                                // Drops the first two and last two characters before parsing: a
                                // 10-character body keeps characters 2 to 7, which must form a
                                // JSON array. A body shorter than four characters makes substring
                                // throw.
                                str = str.substring(2, str.length() - 2);
                                JSONArray userListJsonArray = new JSONArray(str);
                                Log.e("Category", str);

                                for (int i = 0; i < userListJsonArray.length(); i++) {
                                    OpenTicketModel model = new OpenTicketModel();

                                    JSONObject jsonObject = userListJsonArray.getJSONObject(i);
                                    // Each key is optional: a missing TicketNo, OpenedOn or
                                    // Category leaves that model field unset instead of failing
                                    // the parse.
                                    if (jsonObject.has("TicketNo")) {
                                        model.setTicketNo(jsonObject.getString("TicketNo"));
                                    }
                                    if (jsonObject.has("OpenedOn")) {
                                        model.setDateRaised(jsonObject.getString("OpenedOn"));
                                    }
                                    if (jsonObject.has("Category")) {
                                        model.setCategory(jsonObject.getString("Category"));
                                    }
                                    data.add(model);
                                }
                                // The adapter is built only after the loop, so it gets the
                                // complete list; the dialog is dismissed after the list is shown.
                                loadTicketList();
                                pdialog.dismiss();
                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            pdialog.dismiss();
                            tvError2.setVisibility(View.VISIBLE);
                            tvError2.setText("No Data Available.");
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
        })
                .setActivityTaskId(CloseTicketFragment01.this.hashCode())
                .setHttpHeaderParams(list);
        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * Same request and parsing as getCloseTicketList, but against ClosedTickets_GetSearchData with
     * the trimmed search text.
     */
    private void getSearchList()
    {
        // Clearing the adapter first removes the previous results right away, so an empty or
        // failed search leaves no old rows under its message.
        rVTicket.setAdapter(null);
        pdialog.show();
        data = new ArrayList<>();
        tvError2.setVisibility(View.GONE);
        StringEntity headerStr = null;

        String url = Society360AdminDataStore.URL + "ClosedTickets_GetSearchData";
        StringEntity stringEntity = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("Accept", "application/json"));
        list.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // Body: {"SocietyId": <society id>, "SearchData": <trimmed etSearch text>}. An empty
            // field sends an empty string.
            JSONStringer p_Obj_Json = new JSONStringer().object().key("SocietyId").value(strSId).
                    key("SearchData").value(etSearch.getText().toString().trim()).
                    endObject();
            stringEntity = new StringEntity(p_Obj_Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            headerStr = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.e("Category", feedResponse.toString());

                    if (feedResponse.getResonseString() != null) {
                        if (!feedResponse.getResonseString().equals("[]")) {
                            try {
                                String str;

                                // As in getCloseTicketList, every backslash is removed and then
                                // two characters are cut from each end before parsing.
                                str = (feedResponse.getResonseString()).replaceAll("\\\\", "");
                                str = str.substring(2, str.length() - 2);
                                JSONArray userListJsonArray = new JSONArray(str);
                                Log.e("Category", str);

                                for (int i = 0; i < userListJsonArray.length(); i++) {
                                    OpenTicketModel model = new OpenTicketModel();

                                    JSONObject jsonObject = userListJsonArray.getJSONObject(i);
                                    if (jsonObject.has("TicketNo")) {
                                        model.setTicketNo(jsonObject.getString("TicketNo"));
                                    }
                                    if (jsonObject.has("OpenedOn")) {
                                        model.setDateRaised(jsonObject.getString("OpenedOn"));
                                    }
                                    if (jsonObject.has("Category")) {
                                        model.setCategory(jsonObject.getString("Category"));
                                    }
                                    data.add(model);
                                }
                                loadTicketList();
                                // As with the initial list load, a successful search dismisses the
                                // dialog itself.
                                pdialog.dismiss();
                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            pdialog.dismiss();
                            tvError2.setVisibility(View.VISIBLE);
                            tvError2.setText("No Data Available.");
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
        })
                .setActivityTaskId(CloseTicketFragment01.this.hashCode())
                .setHttpHeaderParams(list);
        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * A new TicketManagmentAdapter is created over the current data list on each call and replaces
     * whatever adapter the RecyclerView had.
     */
    private void loadTicketList()
    {
        TicketManagmentAdapter adapter = new TicketManagmentAdapter(getContext(),data);
        rVTicket.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // The cast requires the host to be MainActivity; any other host would throw
        // ClassCastException here.
        super.onResume();
        ((MainActivity) CloseTicketFragment01.this.getContext()).changeTitle(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the three views registered with this listener in
        // initUIFirstTime.
        switch (v.getId()) {
            case R.id.ticket_fromDate:
                dateFromPickerDialog.show();
                break;

            case R.id.ticket_toDate:
                dateToPickerDialog.show();
                break;

            case R.id.ticket_btnSearch:
                // The dialog has only a neutral OK button; closing it any other way starts no
                // search.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Proceed :");
                alertDialog.setMessage("Do you want to proceed.");

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The keys are read by CloseTicketFragment. Ids not yet set by
                                // their spinner are put as null, strtTicSubCat is always empty,
                                // and the dates are empty strings if none was picked.
                                Bundle bundle = new Bundle();
                                bundle.putString("strtTicCat",strCatId);
                                bundle.putString("strtTicSubCat","");
                                bundle.putString("strtType",strTypeId);
                                bundle.putString("strService",strServiceId);
                                bundle.putString("strSupervise",strSupervisedId);
                                bundle.putString("strFromDate",strFromDate);
                                bundle.putString("strToDate",strToDate);
                                // The ticket number is read at the moment OK is pressed, not when
                                // the filter button was clicked.
                                bundle.putString("strTickNo",ettickNo.getText().toString().trim());
                                bundle.putString("strFlat",strFlatId);

                                CloseTicketFragment fragment = new CloseTicketFragment();
                                fragment.setArguments(bundle);

                                ((MainActivity) mContext).changeFragmentMain(fragment);
                            }
                        });
                alertDialog.show();
                break;
        }
    }

    /**
     * POSTs {"SocietyId": <society id>} to GetBindCategory, appends each returned category to
     * catList after the "All" entry, then fills the category spinner through loadBlock.
     */
    private void getCategory() {
        String url = Society360AdminDataStore.URL + "GetBindCategory";
        StringEntity stringEntity = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("Accept", "application/json"));
        list.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            JSONStringer p_Obj_Json = new JSONStringer().object().key("SocietyId").value(strSId).
                    endObject();
            stringEntity = new StringEntity(p_Obj_Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity headerStr = null;
        try {
            headerStr = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.e("Category", feedResponse.toString());

                    if (feedResponse.getResonseString() != null) {
                        // Unlike getFlat and getSupervice, an exact "[]" body here is treated as
                        // no data: the dialog is dismissed, a toast is shown and the spinner gets
                        // no adapter.
                        if (!"[]".equals(feedResponse.getResonseString())) {
                            try {
                                String str;

                                str = (feedResponse.getResonseString()).replaceAll("\\\\", "");
                                str = str.substring(2, str.length() - 2);
                                JSONArray userListJsonArray = new JSONArray(str);
                                Log.e("Category", str);

                                for (int i = 0; i < userListJsonArray.length(); i++) {
                                    HelpdeskCategory model = new HelpdeskCategory();

                                    JSONObject jsonObject = userListJsonArray.getJSONObject(i);
                                    // HelpDeskCatId becomes the id sent in the Bundle, and
                                    // Category is the name shown in the spinner and matched on
                                    // selection.
                                    if (jsonObject.has("HelpDeskCatId")) {
                                        model.setHelpDeskCatId(jsonObject.getString("HelpDeskCatId"));
                                    }
                                    if (jsonObject.has("Category")) {
                                        model.setCategory(jsonObject.getString("Category"));
                                    }
                                    if (jsonObject.has("SocietyId")) {
                                        model.setSocietyId(jsonObject.getString("SocietyId"));
                                    }
                                    catList.add(model);
                                }
                                // The JSONException path does not reach loadBlock, so on a parse
                                // error the spinner is not filled and the dialog is not dismissed
                                // here.
                                loadBlock();
                            } catch (JSONException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            pdialog.dismiss();
                            // The duration argument 1 is the value of Toast.LENGTH_LONG.
                            Toast.makeText(mContext, "No Data Available.",
                                    (int) 1).show();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.",
                                (int) 1).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.",
                            (int) 1).show();
                }
            }
        })
                .setActivityTaskId(CloseTicketFragment01.this.hashCode())
                .setHttpHeaderParams(list);
        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * Dismisses the shared dialog, builds category names from the whole of catList, including
     * "All", and attaches a new adapter and selection listener.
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

        // The "All" entry was built with "All" in every field, so choosing it sets strCatId to
        // "All".
        spnCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));

                strCatName = parent.getItemAtPosition(position).toString();
                // Matches by the shown name without stopping, so with duplicate category names the
                // id of the last match is kept.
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
     * POSTs the society id, user id and login type to GetBindFlatNo, appends each returned flat to
     * flatList after the "All" entry, then fills the flat spinner through loadFlat.
     */
    private void getFlat() {
        String url = Society360AdminDataStore.URL + "GetBindFlatNo";
        StringEntity stringEntity = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("Accept", "application/json"));
        list.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // Body: {"SocietyId": ..., "UserId": ..., "Logintype": ...}, taken from the shared
            // preferences values read in initUIFirstTime.
            JSONStringer p_Obj_Json = new JSONStringer().object().key("SocietyId").value(strSId).
                    key("UserId").value(strUserId).key("Logintype").value(strLoginType).
                    endObject();
            stringEntity = new StringEntity(p_Obj_Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity headerStr = null;
        try {
            headerStr = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    Log.e("Flat", feedResponse.toString());

                    // An empty "[]" body skips the substring step and parses as an empty array,
                    // leaving only the "All" flat.
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String str;

                            str = (feedResponse.getResonseString()).replaceAll("\\\\", "");
                            // A non-empty body is unwrapped as in getCloseTicketList: all
                            // backslashes removed, then two characters cut from each end.
                            str = "[]".equals(str) ? str : str.substring(2, str.length() - 2);
                            JSONArray userListJsonArray = new JSONArray(str);
                            Log.e("Category", str);

                            for (int i = 0; i < userListJsonArray.length(); i++) {
                                FlatModel model = new FlatModel();
                                JSONObject jsonObject = userListJsonArray.getJSONObject(i);
                                // AssignFlats is the name shown in the spinner and FlatDetailsId
                                // is the id sent as strFlat; the other two keys are only stored on
                                // the model.
                                if (jsonObject.has("AssignFlats")) {
                                    model.setAssignFlats(jsonObject.getString("AssignFlats"));
                                }
                                if (jsonObject.has("FlatDetailsId")) {
                                    model.setFlatDetailsId(jsonObject.getString("FlatDetailsId"));
                                }
                                if (jsonObject.has("Ref_AddBlock_ID")) {
                                    model.setRef_AddBlock_ID(jsonObject.getString("Ref_AddBlock_ID"));
                                }
                                if (jsonObject.has("CreatedDate")) {
                                    model.setCreatedDate(jsonObject.getString("CreatedDate"));
                                }
                                flatList.add(model);
                            }
                            loadFlat();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.",
                                (int) 1).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.",
                            (int) 1).show();
                }
            }
        })
                .setActivityTaskId(CloseTicketFragment01.this.hashCode())
                .setHttpHeaderParams(list);
        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * Dismisses the shared dialog and rebuilds the flat names from the whole of flatList, so
     * position 0 is the local "All" entry.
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

        spnFlat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", (String) parent.getItemAtPosition(position));

                strFlatname = parent.getItemAtPosition(position).toString();
                // The FlatDetailsId of the last entry whose AssignFlats equals the chosen name
                // replaces the "0" default of strFlatId.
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
     * POSTs {"SocietyId": <society id>} to GetBindServiced, appends each returned person to
     * serviceList after the "All" entry, then fills both the serviced-by and supervised-by
     * spinners through loadSupervise.
     */
    private void getSupervice() {
        String url = Society360AdminDataStore.URL + "GetBindServiced";
        StringEntity stringEntity = null;
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("Accept", "application/json"));
        list.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            JSONStringer p_Obj_Json = new JSONStringer().object().key("SocietyId").value(strSId).
                    endObject();
            stringEntity = new StringEntity(p_Obj_Json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity headerStr = null;
        try {
            headerStr = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    // An empty "[]" body is parsed as is; every other non-null body is unwrapped
                    // and parsed.
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String str;

                            str = (feedResponse.getResonseString()).replaceAll("\\\\", "");
                            str = "[]".equals(str) ? str : str.substring(2, str.length() - 2);
                            Log.e("Response Str", str);
                            JSONArray userListJsonArray = new JSONArray(str);

                            for (int i = 0; i < userListJsonArray.length(); i++) {
                                ServiceModel model = new ServiceModel();
                                JSONObject jsonObject = userListJsonArray.getJSONObject(i);
                                // Ref_User_ID is the id later sent in the Bundle, and AptNo is the
                                // text shown in both spinners and matched on selection.
                                if (jsonObject.has("Ref_User_ID")) {
                                    model.setRef_UserId(jsonObject.getString("Ref_User_ID"));
                                }
                                if (jsonObject.has("AptNo")) {
                                    model.setAptNo(jsonObject.getString("AptNo"));
                                }
                                serviceList.add(model);
                            }
                            // Reached for an empty "[]" body too, so the spinners are still
                            // filled, with only the "All" entry.
                            loadSupervise();
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "No Data Available.",
                                (int) 1).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.",
                            (int) 1).show();
                }
            }
        })
                .setActivityTaskId(CloseTicketFragment01.this.hashCode())
                .setHttpHeaderParams(list);
        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * Dismisses the shared dialog and builds one list of names, from getAptNo of every entry in
     * serviceList, for both spinners.
     */
    private void loadSupervise() {
        pdialog.dismiss();

        SupervisedMem = new ArrayList<String>();

        for (int i = 0; i < serviceList.size(); i++) {
            Log.v("Service", serviceList.get(i).getAptNo().toString());
            SupervisedMem.add(serviceList.get(i).getAptNo());
        }

        // One adapter backs both spinners, so they always show the same entries in the same order,
        // while each keeps its own selection.
        adapterServicedBy = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, SupervisedMem);
        adapterServicedBy.notifyDataSetChanged();
        spnServicedBy.setAdapter(adapterServicedBy);
        spnSupervisedBy.setAdapter(adapterServicedBy);

        // Sets strServiceId; the "All" entry was built with "All" in both fields, so choosing it
        // gives "All".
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

        // Same lookup as the serviced-by spinner over the same serviceList, but stores the id in
        // strSupervisedId, so the two filters can differ.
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
