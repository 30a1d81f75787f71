/*
 * Loads one helpdesk ticket into an edit form and posts the edited values back to the server.
 * initUIFirstTime reads the ticket id from the fragment arguments, binds the views, then starts
 * four independent POST requests through FeedManager: ticket details, service staff, categories
 * and assets. Each list callback fills an id-to-text map field and rebuilds its spinner. The
 * details callback stores the ticket's ids in fields and re-runs the service and category loaders,
 * so preselection works whichever response lands last. Save turns the selected display texts back
 * into ids with getKey, and saveTicket posts them with any picked file; on success the fragment
 * pops itself off the back stack.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class EditOpenTicketFragment extends BaseFragment implements View.OnClickListener {


    private TextView tvTicketId;
    private TextView tvOpenFor;
    private Spinner spnCategory;
    private Spinner spnStatus;
    private TextView tvOpendBy;
    private TextView tvFlat;
    private EditText etNotes;
    private TextView tvDateOpend;
    private Spinner spnServiceBy;
    private Spinner spnSupervisedBy;
    private CheckBox chkWatchTicket;
    private TextView tvLastUpdate;
    private TextView tvError;
    /**
     * Both hold the strings "true" or "false", not booleans. validateAndSave derives them from the
     * status code, and saveTicket sends them as IsActive and IsDeleted.
     */
    String isActive;
    String isDeleted;
    private Button btnSave;
    private Button btnUpload;
    private ImageView imgPreview;
    /**
     * Both stay empty until onActivityResult receives a picked file, so a save without Upload
     * sends "" for FileName and FilePath.
     */
    private String filename = "";
    private String base64String = "";

    String strDate;
    private EditText et;


    /**
     * Each map is keyed by server id and holds the text shown in a spinner. They are HashMaps, so
     * spinner rows follow the map's iteration order rather than the order of the server's rows.
     */
    private Map<String, String> mapServiceSpnData;
    private Map<String, String> mapCategorySpnData;
    private Map<String, String> mapAssetSpnData;
    private Spinner spnAssetInvolved;


    /**
     * Starts as the "id" argument and is overwritten by the TicketId field of the details
     * response; saveTicket sends whichever value is current.
     */
    private String strTicketId;
    private String strTicketNo;
    private String strOpenFor;
    private String strIssueType;
    private String strCategory;
    private String strServiceBy;
    private String strSupervisedBy;
    /**
     * Holds the ticket owner's id from the details response. It stays "" until that response
     * arrives, so an early tap on the opened-by text opens ProfileFragment with an empty id.
     * saveTicket sends it as CreatedBy.
     */
    private String strUserId = "";
    private String strFlatNo;
    private String strOpenedBy;
    private String strLastUpdate;
    private String strUrgent;
    private String strDateOpened;
    /**
     * Set from the details response and then by the asset spinner's listener. The value "0" stands
     * for the "Select" row; loadAssetSpinner preselects by comparing against it.
     */
    private String strAssetId = "";
    /**
     * A single dialog field is shared by every request, so each callback closes whatever dialog
     * the field holds when that callback runs.
     */
    private ProgressDialog mProgressDialog;
    private CheckBox chkIsUrgent;
    private String strOepnBy;
    private String strStatus;
    private String strNotes;

    /**
     * Sent as the string "true" or "false", taken from the checkbox at save time.
     */
    String watchTicket;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initUIFirstTime looks up every view inside mView, so this assignment must happen before
        // it runs.
        mView = inflater.inflate(R.layout.fragment_edit_open_ticket, null);
        return mView;


    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {

        // getArguments must return a bundle, or the next line throws NullPointerException. Each
        // missing key falls back to "defaultNo".
        Bundle bundle = getArguments();

        strTicketId = bundle.getString("id", "defaultNo");
        strTicketNo = bundle.getString("no", "defaultNo");
        strOpenFor = bundle.getString("openFor", "defaultNo");



        tvTicketId = (TextView) mView.findViewById(R.id.tv_editOpenTicket_ticketId);
        tvOpenFor = (TextView) mView.findViewById(R.id.tv_editOpenTicket_openFor);
        spnCategory = (Spinner) mView.findViewById(R.id.spn_editOpenTicket_category);
        spnStatus = (Spinner) mView.findViewById(R.id.spn_editOpenTicket_status);
        tvFlat = (TextView) mView.findViewById(R.id.tv_editOpenTicket_flat);
        tvOpendBy = (TextView) mView.findViewById(R.id.tv_editOpenTicket_openedBy);
        // The open-for value is shown with a suffix: "5" becomes "5 Days". With no argument the
        // text reads "defaultNo Days".
        tvOpenFor.setText(strOpenFor+" Days");
        etNotes = (EditText) mView.findViewById(R.id.tv_editOpenTicket_notes);
        // Tapping the opened-by name opens that user's profile, using whatever strUserId holds at
        // tap time.
        tvOpendBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment profileFragment = new ProfileFragment();


                Bundle bundle = new Bundle();
                bundle.putString("userId", strUserId);



                profileFragment.setArguments(bundle);
                ((MainActivity) mContext).changeFragmentMain(profileFragment);


            }
        });
        spnServiceBy = (Spinner) mView.findViewById(R.id.spn_editOpenTicket_servicedBy);
        spnSupervisedBy = (Spinner) mView.findViewById(R.id.spn_editOpenTicket_supervisedBy);
        spnAssetInvolved = (Spinner) mView.findViewById(R.id.spn_editOpenTicket_asset);
        chkWatchTicket = (CheckBox) mView.findViewById(R.id.chk_editOpenTicket_watchTicket);
        tvLastUpdate = (TextView) mView.findViewById(R.id.tv_editOpenTicket_lastUpdate);

        tvDateOpend = (TextView) mView.findViewById(R.id.tv_editOpenTicket_dateOpened);

        btnSave = (Button) mView.findViewById(R.id.btn_editOpenTicket_save);
        btnSave.setOnClickListener(this);


        btnUpload = (Button) mView.findViewById(R.id.btn_editOpenTicket_upload);
        btnUpload.setOnClickListener(this);
        imgPreview = (ImageView) mView.findViewById(R.id.img_editOpenTicket_preview);
        tvError= (TextView) mView.findViewById(R.id.btn_editOpenTicket_erroText);

        // The status spinner is filled from a resource array. validateAndSave maps the first four
        // entries to codes "0" to "3" by comparing text, so the array order sets the code each
        // status sends.
        String[] statusArray = getResources().getStringArray(R.array.status);
        ArrayAdapter<String> spnStatusAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, statusArray);
        spnStatus.setAdapter(spnStatusAdapter);



        // Four requests start back to back with no ordering between their responses. Every
        // callback and both spinner loaders check for missing data, so any arrival order leads to
        // the same final form.
        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please Wait...", true, mProgressDialog);
        mProgressDialog.show();
        getUserDetails();

        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please Wait...", true, mProgressDialog);
        mProgressDialog.show();
        getBindService();

        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please Wait...", true, mProgressDialog);
        mProgressDialog.show();
        bindCategory();

        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please Wait...", true, mProgressDialog);
        mProgressDialog.show();
        bindAsset();








    }



    @Override
    protected void setActionBar() {

        ((MainActivity) mContext).getSupportActionBar().setTitle("Notice");


    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

        // Only reads the item id; no action item is handled.
        item.getItemId();
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onClick(View v) {

        // Both buttons share this listener and are told apart by view id; other views fall through
        // to the default case.
        switch (v.getId()) {
            case R.id.btn_editOpenTicket_save:
                validateAndSave();
                break;
            case R.id.btn_editOpenTicket_upload:
                selectFile();
                break;


            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As on the create tab: the picked file's name and Base64 text go out with the next save.
        if (requestCode == REQUEST_CODE_FILE && data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
            // Only a result that matches the request code, is OK and carries a Uri reaches this
            // point. A cancelled pick leaves the earlier filename and Base64 text in place.
            FileUtility fileUtility = new FileUtility(mContext, tvError, imgPreview);
            fileUtility.getFileAndBuildString(data.getData());
            filename = fileUtility.getFileName();
            base64String = fileUtility.getBase64String();
        }
    }

    /**
     * Collects the form into the fields saveTicket serialises. The lookup order matters because
     * saveTicket reads the fields directly and takes no parameters.
     */
    public void validateAndSave() {


        // The category and service spinners get items only after their network responses arrive.
        // The supervised spinner is filled in the same call as the service spinner, so checking
        // the service spinner covers both.
        if (spnCategory.getSelectedItem() == null || spnServiceBy.getSelectedItem() == null) {
            tvError.setText("Lists are not loaded yet, please try again.");
            return;
        }
        // Converts the shown category name back to its id. getKey returns "" when the name is not
        // in the map.
        strCategory=getKey(spnCategory.getSelectedItem().toString(), mapCategorySpnData);

        String[] statusArray = getResources().getStringArray(R.array.status);

        strStatus = spnStatus.getSelectedItem().toString();


        // Status text becomes a numeric code by position in the resource array. For example,
        // selecting statusArray[2] sends "2".
        if (strStatus.equals(statusArray[0])) {
            strStatus = "0";
        } else if (strStatus.equals(statusArray[1])) {
            strStatus = "1";
        } else if (strStatus.equals(statusArray[2])) {
            strStatus = "2";
        } else if (strStatus.equals(statusArray[3])) {
            strStatus = "3";
        }
        // Only code "3" marks the ticket inactive and deleted; codes "0" to "2" keep it active.
        if(strStatus.equals("3")){
            isActive="false";
            isDeleted="true";
        }else {
            isActive="true";
            isDeleted="false";
        }

        // Both dropdowns draw from the same staff map, so one lookup table converts both
        // selections to user ids.
        strServiceBy = getKey(spnServiceBy.getSelectedItem().toString(), mapServiceSpnData);
        strSupervisedBy = getKey(spnSupervisedBy.getSelectedItem().toString(), mapServiceSpnData);


        if (chkWatchTicket.isChecked()) {
            watchTicket = "true";
        }else {
            watchTicket = "false";
        }



        strNotes = etNotes.getText().toString().trim();




        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please wait...", true, mProgressDialog);
        // saveTicket takes no arguments and reads the fields set above, so it must run after them.
        saveTicket();
    }

    /**
     * Reverse lookup from display text to id. containsValue first needs an exact match, then the
     * loop compares case-insensitively and returns the first key in iteration order. For example,
     * {"7":"Plumbing"} with "Plumbing" gives "7". A null map, an empty map or an absent value
     * gives "". When two ids share one text, the id the HashMap visits first wins.
     */
    public String getKey(String strValue, Map<String, String> map) {
        String key = "";

        if (map != null && !map.isEmpty() && map.containsValue(strValue)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (strValue.equalsIgnoreCase(entry.getValue())) {
                    key = entry.getKey();
                    return key;
                }
            }
        }
        return key;
    }

    /**
     * Fetches the ticket's own fields. It sets the id fields that the spinner loaders use for
     * preselection and fills the read-only text views.
     */
    private void getUserDetails() {
        final DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
        String strSocietyId = resourceManager.getDataFromSharedPref("SocietyID", true);



        String url = Society360AdminDataStore.URL + "BindClosedTicketDetails";
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        // If building the body throws, the exception is printed and the request still goes out
        // with stringEntity left null.
        StringEntity stringEntity = null;
        try {
            JSONStringer stringer = new JSONStringer().object()

                    .key("SocietyId").value(strSocietyId)
                    .key("TicketId").value(strTicketId)


                    .endObject();
            stringEntity = new StringEntity(stringer.toString());
            Log.e("Loginentity", stringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("ticketUserDetail", String.valueOf(feedResponse.getStatusCode()));
                Log.e("ticketUserDetail", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String strJSON = feedResponse.getResonseString();

                            // The response body is an escaped string, so every backslash is
                            // removed first. This also strips any backslash that was part of the
                            // data itself.
                            String stringJson = strJSON.replaceAll("\\\\", "");

                            // The length test guards the substring below; a body of two characters
                            // or fewer skips parsing and leaves the form empty with no message.
                            if (stringJson.length() > 2 && stringJson != null) {

                                Log.v("USER DETAILS", stringJson);
                                // Cuts the first two and the last two characters. What remains
                                // must parse as a JSON array; otherwise the catch block below only
                                // logs the JSONException.
                                String JSON = stringJson.substring(2, stringJson.length() - 2);

                                JSONArray jsonArrayResponse = new JSONArray(JSON);

                                // Every row writes the same fields, so when the array holds
                                // several rows the last one determines what the form shows.
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectResponse = jsonArrayResponse.getJSONObject(i);


                                    strIssueType = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "IssueType");
                                    strUserId = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "Ref_User_ID");
                                    strServiceBy = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "ServiceBy");
                                    strSupervisedBy = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "SupervisedBy");
                                    strCategory = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "CategoryName");
                                    strTicketId = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "TicketId");
                                    strAssetId= ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "AssetId");
                                    // The prefix is "I" only when IssueType is "1" and "C" for any
                                    // other value. For example, IssueType "2" with TicketId "15"
                                    // shows "C 15".
                                    String letter="I";
                                    if (!strIssueType.equalsIgnoreCase("1")){
                                         letter="C";

                                    }
                                    tvTicketId.setText(letter +" "+strTicketId);
                                    strFlatNo= ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "FlatNo");
                                    tvFlat.setText(strFlatNo);
                                    strOpenedBy = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "CreateBy");
                                    tvOpendBy.setText(strOpenedBy);
                                    strLastUpdate = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "LastUpdated");
                                    tvLastUpdate.setText(strLastUpdate);
                                    strDateOpened = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "CreatedDate");
                                    tvDateOpend.setText(strDateOpened);


                                }

                                // Re-running both loaders here applies the ids just read. They do
                                // nothing while their map is still null or empty, and the list
                                // callbacks call them again once the lists arrive.
                                ServiceUtils.closeProgressDialog(mProgressDialog);
                                loadServiceAndSupervisedSpinner(mapServiceSpnData);
                                loadCategorySpinner(mapCategorySpnData);

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                        ServiceUtils.closeProgressDialog(mProgressDialog);
                    }
                } else {
                    Toast.makeText(getActivity(), "Something went wrong. while fetching ticket details.", Toast.LENGTH_LONG).show();
                    ServiceUtils.closeProgressDialog(mProgressDialog);
                }
            }


        }).setActivityTaskId(hashCode());
        builder.setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), stringEntity);
    }


    /**
     * Loads the staff list used by both the service and supervised dropdowns. The map is replaced
     * before the request, so a repeated call starts from an empty list.
     */
    private void getBindService() {
        mapServiceSpnData = new HashMap<>();

        final DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
        String strSocietyId = resourceManager.getDataFromSharedPref("SocietyID", true);



        String url = Society360AdminDataStore.URL + "GetBindServiced";
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {
            JSONStringer stringer = new JSONStringer().object()

                    .key("SocietyId").value(strSocietyId)


                    .endObject();
            stringEntity = new StringEntity(stringer.toString());
            Log.e("Loginentity", stringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("StatusCode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String strJSON = feedResponse.getResonseString();

                            String stringJson = strJSON.replaceAll("\\\\", "");

                            if (stringJson.length() > 2 && stringJson != null) {

                                Log.v("response", stringJson);
                                String JSON = stringJson.substring(2, stringJson.length() - 2);

                                JSONArray jsonArrayResponse = new JSONArray(JSON);

                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectResponse = jsonArrayResponse.getJSONObject(i);


                                    // Entries are keyed by user id; a repeated id overwrites the
                                    // earlier text, so the dropdown shows one row per id.
                                    String id = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "Ref_User_ID");
                                    String name = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "AptNo");

                                    mapServiceSpnData.put(id, name);


                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);
                                loadServiceAndSupervisedSpinner(mapServiceSpnData);

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                        ServiceUtils.closeProgressDialog(mProgressDialog);
                    }
                } else {

                    // Unlike the other loaders, a failed staff request closes the dialog without a
                    // Toast.
                    ServiceUtils.closeProgressDialog(mProgressDialog);

                }
            }


        }).setActivityTaskId(hashCode());
        builder.setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), stringEntity);

    }


    /**
     * optionsList and idsList are filled in the same pass, so spinner position i always belongs to
     * idsList.get(i).
     */
    public void loadServiceAndSupervisedSpinner(Map<String, String> mapServiceSpnData) {
        ServiceUtils.closeProgressDialog(mProgressDialog);



        if (mapServiceSpnData != null && !mapServiceSpnData.isEmpty()) {
            ArrayList<String> optionsList = new ArrayList<>();
            ArrayList<String> idsList = new ArrayList<>();


            for(Map.Entry<String, String> entry : mapServiceSpnData.entrySet()) {
                optionsList.add(entry.getValue());
                idsList.add(entry.getKey());
                String key = entry.getKey();

                Log.wtf("ref_if",key);
            }
            ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, optionsList);
            // Two adapters over the same list let each spinner keep its own selection.
            ArrayAdapter<String> spnAdapter2 = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, optionsList);

            spnServiceBy.setAdapter(spnAdapter);
            spnSupervisedBy.setAdapter(spnAdapter2);

            // Preselection uses strServiceBy and strSupervisedBy from ticket details. The requests
            // run independently, so the details response calls this again once it arrives.
            for(int i=0;i<idsList.size();i++){
                if (idsList.get(i).equals(strServiceBy)){
                    spnServiceBy.setSelection(i);
                }

                if (idsList.get(i).equals(strSupervisedBy)){
                    spnSupervisedBy.setSelection(i);
                }
            }

        }
    }


    /**
     * Loads the help desk categories into mapCategorySpnData keyed by HelpDeskCatId. Save later
     * converts the chosen name back to that id with getKey.
     */
    private void bindCategory() {
        mapCategorySpnData = new HashMap<>();

        final DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
        String strSocietyId = resourceManager.getDataFromSharedPref("SocietyID", true);



        String url = Society360AdminDataStore.URL + "GetBindCategory";
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {
            JSONStringer stringer = new JSONStringer().object()

                    .key("SocietyId").value(strSocietyId)


                    .endObject();
            stringEntity = new StringEntity(stringer.toString());
            Log.e("Loginentity", stringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("StatusCode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String strJSON = feedResponse.getResonseString();

                            String stringJson = strJSON.replaceAll("\\\\", "");

                            if (stringJson.length() > 2 && stringJson != null) {

                                Log.v("response", stringJson);
                                String JSON = stringJson.substring(2, stringJson.length() - 2);

                                JSONArray jsonArrayResponse = new JSONArray(JSON);

                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectResponse = jsonArrayResponse.getJSONObject(i);


                                    String id = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "HelpDeskCatId");
                                    String category = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "Category");

                                    mapCategorySpnData.put(id, category);


                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);
                                loadCategorySpinner(mapCategorySpnData);

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                        ServiceUtils.closeProgressDialog(mProgressDialog);
                    }
                } else {
                    // A failed category request shows a Toast and closes the dialog; the category
                    // spinner stays empty, and validateAndSave refuses to save.
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                    ServiceUtils.closeProgressDialog(mProgressDialog);
                }
            }


        }).setActivityTaskId(hashCode());
        builder.setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), stringEntity);

    }

    /**
     * Builds only the list of names. The id is found again at save time by getKey, so two
     * categories with the same name cannot be told apart.
     */
    private void loadCategorySpinner(Map<String, String> mapCategorySpnData) {

        if (mapCategorySpnData != null && !mapCategorySpnData.isEmpty()) {
            ArrayList<String> optionsList = new ArrayList<>();


            for (Map.Entry<String, String> entry : mapCategorySpnData.entrySet()) {
                optionsList.add(entry.getValue());

            }
            ArrayAdapter<String> spnCategoryAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, optionsList);
            spnCategory.setAdapter(spnCategoryAdapter);

            // Categories are matched by display name, case-insensitively, because ticket details
            // return CategoryName rather than the category id. The details response calls this
            // again, so preselection also applies when details arrive later.
            for(int i=0;i<optionsList.size();i++){
                if (optionsList.get(i).equalsIgnoreCase(strCategory)){
                    spnCategory.setSelection(i);
                }
            }

        }


    }



    /**
     * Loads assets into mapAssetSpnData keyed by AssetId. The asset spinner, unlike the others, is
     * not refreshed by the details callback.
     */
    private void bindAsset() {
        mapAssetSpnData = new HashMap<>();

        final DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
        String strSocietyId = resourceManager.getDataFromSharedPref("SocietyID", true);



        String url = Society360AdminDataStore.URL + "AssetInvolved";
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {
            JSONStringer stringer = new JSONStringer().object()

                    .key("SocietyId").value(strSocietyId)


                    .endObject();
            stringEntity = new StringEntity(stringer.toString());
            Log.e("Loginentity", stringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("StatusCode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String strJSON = feedResponse.getResonseString();

                            String stringJson = strJSON.replaceAll("\\\\", "");

                            if (stringJson.length() > 2 && stringJson != null) {

                                Log.v("response", stringJson);
                                String JSON = stringJson.substring(2, stringJson.length() - 2);

                                JSONArray jsonArrayResponse = new JSONArray(JSON);

                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectResponse = jsonArrayResponse.getJSONObject(i);


                                    String id = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "AssetId");
                                    String category = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "Name");

                                    mapAssetSpnData.put(id, category);


                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);
                                loadAssetSpinner(mapAssetSpnData);

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                        ServiceUtils.closeProgressDialog(mProgressDialog);
                    }
                } else {
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                    ServiceUtils.closeProgressDialog(mProgressDialog);
                }
            }


        }).setActivityTaskId(hashCode());
        builder.setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), stringEntity);

    }


    /**
     * Preselection reads strAssetId as it stands when the asset response arrives.
     */
    private void loadAssetSpinner(Map<String, String> mapAssetSpnData) {

        if (mapAssetSpnData != null && !mapAssetSpnData.isEmpty()) {
            final ArrayList<String> idList = new ArrayList<>();

            // the first spinner row is "Select", so options are offset by one from idList
            ArrayList<String> optionsList = new ArrayList<>();
            optionsList.add("Select");


            for (Map.Entry<String, String> entry : mapAssetSpnData.entrySet()) {
                optionsList.add(entry.getValue());
                idList.add(entry.getKey());


            }
            ArrayAdapter<String> spnCategoryAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_dropdown_item_1line, optionsList);
            spnAssetInvolved.setAdapter(spnCategoryAdapter);

            // "0" selects the "Select" row, and a matching id at idList index i selects row i + 1.
            // For example, idList ["4","9"] with strAssetId "9" selects row 2. With no match, row
            // 0 stays selected.
            for(int i=0;i<idList.size();i++){
                if (strAssetId.equals("0")){
                    spnAssetInvolved.setSelection(0);
                }

                if (idList.get(i).equals(strAssetId)){
                    spnAssetInvolved.setSelection(i + 1);
                }
            }

            // The listener also fires for the initial selection once the spinner lays out.
            // strAssetId is therefore rewritten from the selected row, becoming "0" when the
            // "Select" row is shown.
            spnAssetInvolved.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                        // Converts a row back to an id by undoing the one-row offset; row 0 maps
                        // to "0".
                        strAssetId = position == 0 ? "0" : idList.get(position - 1);


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }



    }


    /**
     * Posts the edited ticket to EditHelpdesk. Replacing mapAssetSpnData does not affect the asset
     * spinner, because its listener keeps its own idList.
     */
    private void saveTicket() {
        mapAssetSpnData = new HashMap<>();

        final DeviceResourceManager resourceManager = new DeviceResourceManager(getContext());
        String strSocietyId = resourceManager.getDataFromSharedPref("SocietyID", true);
        // The device user's id is read fresh from shared preferences on each save.
        String strRefUserId = resourceManager.getDataFromSharedPref("Ref_User_ID", true);




        String url = Society360AdminDataStore.URL + "EditHelpdesk";
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {
            // CreatedBy is the ticket owner id from ticket details, while LastUpdatedBy is the id
            // of the user stored on this device. FilePath and FileName carry the file picked with
            // Upload, "" when none, as on the create tab.
            JSONStringer stringer = new JSONStringer().object()

                    .key("TicketId").value(strTicketId)
                    .key("WatchTicket").value(watchTicket)
                    .key("Category").value(strCategory)
                    .key("Status").value(strStatus)
                    .key("Notes").value(strNotes)
                    .key("IsActive").value(isActive)
                    .key("IsDeleted").value(isDeleted)
                    .key("CreatedBy").value(strUserId)
                    .key("LastUpdatedBy").value(strRefUserId)
                    .key("SocietyId").value(strSocietyId)
                    .key("ServiceBy").value(strServiceBy)
                    .key("SupervisedBy").value(strSupervisedBy)
                    .key("AssetId").value(strAssetId)
                    .key("FilePath").value(base64String)
                    .key("FileName").value(filename)
                    .key("DocumentType").value("")
                    .key("Response").value("")




                    .endObject();
            stringEntity = new StringEntity(stringer.toString());
            Log.e("Loginentity", stringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("StatusCode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String strJSON = feedResponse.getResonseString();

                            String stringJson = strJSON.replaceAll("\\\\", "");

                            if (stringJson.length() > 2 && stringJson != null) {

                                Log.v("response", stringJson);
                                String JSON = stringJson.substring(2, stringJson.length() - 2);

                                JSONArray jsonArrayResponse = new JSONArray(JSON);

                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectResponse = jsonArrayResponse.getJSONObject(i);


                                    // The server's Column1 text is shown in tvError. The save
                                    // button is then greyed out and disabled before the fragment
                                    // removes itself from the back stack.
                                    String strSuccess = ServiceUtils.getDataFromJsonObj(jsonObjectResponse, "Column1");
                                    tvError.setText(strSuccess);
                                    btnSave.setBackgroundColor(Color.WHITE);
                                    btnSave.setTextColor(Color.BLACK);
                                    btnSave.setEnabled(false);


                                    // Popping the back stack returns the user to the previous
                                    // screen; the request callback still closes the dialog
                                    // afterwards.
                                    getFragmentManager().popBackStack();




                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);


                            } else {
                                // Failure paths here close the dialog through the overload that
                                // also takes a message and tvError, unlike the loaders above,
                                // which report problems with a Toast.
                                ServiceUtils.closeProgressDialog(mProgressDialog,"No Data Available", tvError);
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            ServiceUtils.closeProgressDialog(mProgressDialog,"Failed to complete your request, please try again.", tvError);
                        }
                    } else {
                        ServiceUtils.closeProgressDialog(mProgressDialog,"Failed to complete your request, please try again.", tvError);
                    }
                } else {

                    // A failed HTTP result and a missing body both lead to the same retry message,
                    // so the form stays open for another attempt.
                    ServiceUtils.closeProgressDialog(mProgressDialog,"Failed to complete your request, please try again.", tvError);

                }
            }


        }).setActivityTaskId(hashCode());
        builder.setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), stringEntity);

    }

}
