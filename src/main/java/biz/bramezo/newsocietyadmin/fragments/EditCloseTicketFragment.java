/*
 * Shows one helpdesk ticket for editing and sends the edited values back to the server. Setup
 * reads the ticket id from the arguments. It then fires four POST requests, for ticket details,
 * users, categories and assets. Each list callback fills a map of server id to display text and
 * loads its spinner, and the details callback re-runs the user and category loaders so the
 * ticket's current values get preselected whichever response lands first. On save, the chosen
 * spinner texts are mapped back to ids with getKey and the status text becomes an index string.
 * Everything then goes to EditHelpdesk with any file picked through onActivityResult, and success
 * disables Save and pops the back stack.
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

/**
 * The fragment is its own click listener, so Save and Upload share onClick, which routes by view
 * id.
 */
public class EditCloseTicketFragment extends BaseFragment  implements View.OnClickListener{

    /**
     * The category, user and asset spinners show only display text; the matching ids are recovered
     * from the maps below.
     */
    private Spinner spnCategory, spnStatus, spnServiceBy, spnSupervisedBy, spnAssetInvolved;
    private TextView tvTicketId, tvOpenFor, tvFlat, tvOpendBy, tvLastUpdate, tvDateOpend, tvError;
    private EditText et, etNotes;
    private CheckBox chkIsUrgent, chkWatchTicket;
    private Button btnSave, btnUpload;
    private ImageView imgPreview;
    /**
     * Both stay empty until a file is picked, so a save without one sends empty FileName and
     * FilePath values.
     */
    private String filename = "", base64String = "";
    private ProgressDialog mProgressDialog;
    /**
     * strTicketId starts as the id argument and is overwritten by the TicketId in the details
     * response; most of the others mirror values shown on screen.
     */
    private String strTicketId, strTicketNo, strOpenFor, strIssueType, strFlatNo, strCategoryName = "", strOepnBy, strLastUpdate, strDateOpened, strUrgent;
    /**
     * String flags, not booleans: validateAndSave sets each to "true" or "false" and saveTicket
     * sends them as text.
     */
    String isActive, isDeleted, watchTicket;
    /**
     * strUserId is the ticket's Ref_User_ID, used both for the profile link and as CreatedBy on
     * save. strServiceBy, strSupervisedBy and strAssetId hold server ids, while strCategory holds
     * a category name from the details until validateAndSave replaces it with the id.
     */
    private String strUserId = "", strServiceBy, strSupervisedBy, strCategory, strAssetId, strNotes, strStatus,strOpenedBy;
    /**
     * Each map goes from a server id to the text shown in its spinner; HashMap iteration order
     * decides spinner order, and a repeated id keeps only its last text.
     */
    private Map<String, String> mapServiceSpnData, mapAssetSpnData, mapCategorySpnData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in mView, which initUIFirstTime reads for every findViewById.
        mView = inflater.inflate(R.layout.fragment_edit_close_ticket, null);
        return mView;
    }

    @Override
    public void onResume() {
        // After the base resume, MainActivity is asked to update its title for this fragment, on
        // every resume and not only the first.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {

        Bundle mBundle=getArguments();
        // The arguments bundle must be set; each of the three keys falls back to "defaultNo" when
        // absent.
        strTicketId = mBundle.getString("id", "defaultNo");
        strTicketNo = mBundle.getString("no", "defaultNo");
        strOpenFor = mBundle.getString("openFor", "defaultNo");

        tvTicketId = (TextView) mView.findViewById(R.id.tv_editCloseTicket_ticketId);
        tvOpenFor = (TextView) mView.findViewById(R.id.tv_editCloseTicket_openFor);
        // For an openFor of "5" this shows "5 Days"; without the argument it shows "defaultNo
        // Days".
        tvOpenFor.setText(strOpenFor+" Days");

        spnCategory = (Spinner) mView.findViewById(R.id.spn_editCloseTicket_category);
        spnStatus = (Spinner) mView.findViewById(R.id.spn_editCloseTicket_status);
        tvFlat = (TextView) mView.findViewById(R.id.tv_editCloseTicket_flat);
        tvOpendBy = (TextView) mView.findViewById(R.id.tv_editCloseTicket_openedBy);
        etNotes = (EditText) mView.findViewById(R.id.tv_editCloseTicket_notes);
        // Opens the profile of whoever raised the ticket; until the details response sets
        // strUserId, the bundle carries an empty userId.
        tvOpendBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle mBundle = new Bundle();
                mBundle.putString("userId", strUserId);
                profileFragment.setArguments(mBundle);
                ((MainActivity)mContext).changeFragmentMain(profileFragment);
            }
        });
        spnServiceBy = (Spinner) mView.findViewById(R.id.spn_editCloseTicket_servicedBy);
        spnSupervisedBy = (Spinner) mView.findViewById(R.id.spn_editCloseTicket_supervisedBy);
        spnAssetInvolved = (Spinner) mView.findViewById(R.id.spn_editCloseTicket_asset);
        chkWatchTicket = (CheckBox) mView.findViewById(R.id.chk_editCloseTicket_watchTicket);
        tvLastUpdate = (TextView) mView.findViewById(R.id.tv_editCloseTicket_lastUpdate);
        tvDateOpend = (TextView) mView.findViewById(R.id.tv_editCloseTicket_dateOpened);

        btnSave = (Button) mView.findViewById(R.id.btn_editCloseTicket_save);
        btnSave.setOnClickListener(this);
        btnUpload = (Button) mView.findViewById(R.id.btn_editCloseTicket_upload);
        btnUpload.setOnClickListener(this);
        imgPreview = (ImageView) mView.findViewById(R.id.img_editCloseTicket_preview);
        // tvError receives validation, file, save-result and failure messages alike.
        tvError = (TextView) mView.findViewById(R.id.btn_editCloseTicket_erroText);

        // The status spinner lists R.array.status in resource order; validateAndSave turns the
        // chosen text back into "0" to "3" by comparing it with the same array.
        String arrStatus[] = getResources().getStringArray(R.array.status);

        ArrayAdapter adapterStatus = new ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, arrStatus);
        spnStatus.setAdapter(adapterStatus);
        // Starts on the fourth entry, which validateAndSave maps to status "3".
        spnStatus.setSelection(3);

        // The four requests start back to back without waiting for each other; each call hands
        // ServiceUtils the previous dialog and stores what it returns, and every callback closes
        // whichever dialog the field holds when it runs.
        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please Wait...", true, mProgressDialog);
        mProgressDialog.show();
        // Ticket details are requested first, but their response may not be the first to arrive,
        // hence the spinner reloads in its callback.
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
        ((MainActivity)mContext).getSupportActionBar().setTitle("Notice");
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        item.getItemId();
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onClick(View v) {
        // Save and Upload are the only views registered with this listener, so any other id does
        // nothing.
        int id = v.getId();
        if (id==R.id.btn_editCloseTicket_save) {
            validateAndSave();
        } else if (id==R.id.btn_editCloseTicket_upload) {
            selectFile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // As on the create tab: the picked file's name and Base64 text go out with the next save.
        if (requestCode == REQUEST_CODE_FILE && data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
            // FileUtility gets the error text and preview views along with the context; the name
            // and Base64 text are read back only after getFileAndBuildString has run on the picked
            // URI.
            FileUtility fileUtility = new FileUtility(mContext, tvError, imgPreview);
            fileUtility.getFileAndBuildString(data.getData());
            filename = fileUtility.getFileName();
            base64String = fileUtility.getBase64String();
        }
    }

    /**
     * Gathers the form into the fields that saveTicket serializes; it must run before saveTicket,
     * which reads only those fields.
     */
    public void validateAndSave() {
        // Each spinner must already have an adapter; until then getSelectedItem returns null and
        // nothing is saved.
        if (spnCategory.getSelectedItem() == null || spnServiceBy.getSelectedItem() == null
                || spnAssetInvolved.getSelectedItem() == null) {
            // The supervised-by spinner is not checked because it gets its adapter in the same
            // call as the serviced-by spinner.
            tvError.setText("Lists are not loaded yet, please try again.");
            return;
        }
        // Turns the category name back into its HelpDeskCatId: with map {"4": "Plumbing"} and
        // "Plumbing" selected this gives "4", and with no match an empty string.
        strCategory = getKey(spnCategory.getSelectedItem().toString(), mapCategorySpnData);
        String arrStatus[] = getResources().getStringArray(R.array.status);
        strStatus = spnStatus.getSelectedItem().toString();
        // Each status text maps to its index as a string, so selecting arrStatus[2] yields "2"; a
        // text matching none of the first four entries is kept as it is.
        if (strStatus.equals(arrStatus[0])) {
            strStatus = "0";
        } else if (strStatus.equals(arrStatus[1])) {
            strStatus = "1";
        } else if (strStatus.equals(arrStatus[2])) {
            strStatus = "2";
        } else if (strStatus.equals(arrStatus[3])) {
            strStatus = "3";
        }


        // Status "3" marks the ticket inactive and deleted; any other status keeps it active, so
        // "2" gives IsActive "true" and IsDeleted "false".
        if(strStatus.equals("3")){
            isActive = "false";
            isDeleted = "true";
        }else {
            isActive = "true";
            isDeleted = "false";
        }

        // Both user spinners resolve through the same Ref_User_ID to AptNo map; when two users
        // share an AptNo, getKey returns whichever comes first in map order.
        strServiceBy = getKey(spnServiceBy.getSelectedItem().toString(), mapServiceSpnData);
        strSupervisedBy =  getKey(spnSupervisedBy.getSelectedItem().toString(), mapServiceSpnData);

        // Asset name back to AssetId through the asset map, or an empty string when the name is
        // not found.
        strAssetId =  getKey(spnAssetInvolved.getSelectedItem().toString(), mapAssetSpnData);

        if(chkWatchTicket.isChecked()){
            watchTicket = "true";
        }else{
            watchTicket = "false";
        }

        // Notes are trimmed, so whitespace-only input is sent as an empty string.
        strNotes = etNotes.getText().toString().trim();

        mProgressDialog = ServiceUtils.showProgressDailog(mContext, "", "Please wait...", true, mProgressDialog);
        saveTicket();
    }

    /**
     * Reverse lookup from a display value to its map key. containsValue first requires an exact,
     * case-sensitive match, and only then does the loop compare ignoring case and return the first
     * key met in iteration order. A null or empty map, or an absent value, gives an empty string,
     * so looking up "Gym" in {"9": "Pool"} returns "".
     */
    public String getKey(String key, Map<String, String> map) {
        String keyFound = "";
        if(map!=null && !map.isEmpty() && map.containsValue(key)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (key.equalsIgnoreCase(entry.getValue())) {
                    keyFound= entry.getKey();
                    break;
                }
            }
        }
        return keyFound;
    }

    /**
     * Fetches the ticket's details by society and ticket id, shows them, and stores the ids that
     * the spinner loaders use for preselection.
     */
    private void getUserDetails() {
        DeviceResourceManager mDeviceResourceManager = new DeviceResourceManager(getContext());
        // The society id comes from shared preferences and goes into every request body this
        // fragment builds.
        String socityId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String mTargetUrl = Society360AdminDataStore.URL + "BindClosedTicketDetails";

        // JSON in both directions; each request in this fragment carries these same two headers.
        List<NameValuePair> mHeaderValuePairs = new ArrayList<>();
        mHeaderValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        mHeaderValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity entity = null;
        try {
            // The body is {"SocietyId": ..., "TicketId": ...}, with TicketId still the value taken
            // from the arguments.
            JSONStringer usr = (new JSONStringer().object()
                    .key("SocietyId").value(socityId)
                    .key("TicketId").value(strTicketId)
                    .endObject());
            entity = new StringEntity(usr.toString());
            Log.e("Loginentity", usr.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The anonymous callback receives the processed response; the request is tagged with this
        // fragment's hashCode as its task id.
        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(mTargetUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response mResponse) {

                FeedResponse mFeedResponse = (FeedResponse) mResponse;
                Log.e("ticketUserDetail", String.valueOf(mFeedResponse.getStatusCode()));
                if(mFeedResponse.hasSucceeded()) {
                    if (mFeedResponse.getResonseString() != null) {

                        try {
                            String dataInfo = mFeedResponse.getResonseString();
                            // Every backslash is removed, then two characters are cut from each
                            // end to leave the JSON array text: for a 12-character dt,
                            // substring(2, 10) keeps the middle 8. Responses of two characters or
                            // fewer skip parsing.
                            String dt = dataInfo.replaceAll("\\\\", "");
                            if (dt.length() > 2 && dt != null) {
                                Log.v("USER DETAILS", dt);
                                String res = dt.substring(2, dt.length() - 2);

                                JSONArray mJsonArray = new JSONArray(res);

                                // Each element overwrites the same fields, so with several
                                // elements the last one wins.
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJsonObj = mJsonArray.getJSONObject(i);

                                    strIssueType = ServiceUtils.getDataFromJsonObj(mJsonObj, "IssueType");
                                    strUserId = ServiceUtils.getDataFromJsonObj(mJsonObj, "Ref_User_ID");
                                    strServiceBy = ServiceUtils.getDataFromJsonObj(mJsonObj, "ServiceBy");
                                    strSupervisedBy = ServiceUtils.getDataFromJsonObj(mJsonObj, "SupervisedBy");
                                    // CategoryName is a name, not an id; loadCategorySpinner
                                    // matches it against the spinner text.
                                    strCategory= ServiceUtils.getDataFromJsonObj(mJsonObj, "CategoryName");
                                    strTicketId = ServiceUtils.getDataFromJsonObj(mJsonObj, "TicketId");
                                    strAssetId = ServiceUtils.getDataFromJsonObj(mJsonObj, "AssetId");
                                    // IssueType "1" gives an "I" prefix and anything else "C";
                                    // IssueType "1" with TicketId "42" shows "I 42".
                                    String strType = (strIssueType.equalsIgnoreCase("1")) ? "I" : "C";
                                    tvTicketId.setText(strType + " " + strTicketId);

                                    strFlatNo = ServiceUtils.getDataFromJsonObj(mJsonObj, "FlatNo");
                                    tvFlat.setText(strFlatNo);

                                    strCategoryName = ServiceUtils.getDataFromJsonObj(mJsonObj, "CategoryName");

                                    // CreateBy is shown as it arrives in the clickable opened-by
                                    // text.
                                    strOpenedBy = ServiceUtils.getDataFromJsonObj(mJsonObj, "CreateBy");
                                    tvOpendBy.setText(strOpenedBy);

                                    strLastUpdate = ServiceUtils.getDataFromJsonObj(mJsonObj, "LastUpdated");
                                    tvLastUpdate.setText(strLastUpdate);

                                    strDateOpened = ServiceUtils.getDataFromJsonObj(mJsonObj, "CreatedDate");
                                    tvDateOpend.setText(strDateOpened);
                                }
                                // Re-running both loaders preselects the ticket's users and
                                // category if their lists arrived earlier; a map still empty
                                // because its list has not arrived is skipped by its loader.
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
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(mHeaderValuePairs);

        // Sends the POST; all handling of the reply happens in the callback above.
        FeedManager.getInstance().executeRequest(mFeedParamBuilder.build(), entity);

    }

    /**
     * Loads the Ref_User_ID to AptNo pairs that feed both user spinners.
     */
    private void getBindService() {
        // A new map is assigned before the request, so a details response arriving first finds it
        // empty and leaves the spinners alone.
        mapServiceSpnData = new HashMap<>();
        DeviceResourceManager mDeviceResourceManager = new DeviceResourceManager(getContext());
        String socityId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String mTargetUrl = Society360AdminDataStore.URL + "GetBindServiced";

        List<NameValuePair> mHeaderValuePairs = new ArrayList<>();
        mHeaderValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        mHeaderValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer usr = (new JSONStringer().object()
                    .key("SocietyId").value(socityId)
                    .endObject());
            entity = new StringEntity(usr.toString());
            Log.e("Loginentity", usr.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(mTargetUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response mResponse) {
                FeedResponse mFeedResponse = (FeedResponse) mResponse;
                Log.e("StatusCode", String.valueOf(mFeedResponse.getStatusCode()));
                if (mFeedResponse.hasSucceeded()) {
                    if (mFeedResponse.getResonseString() != null) {

                        try {
                            String dataInfo = mFeedResponse.getResonseString();
                            // Unwrapped the same way as the details response: backslashes removed,
                            // then two characters cut from each end.
                            String dt = dataInfo.replaceAll("\\\\", "");
                            if (dt.length() > 2 && dt != null) {
                                Log.v("response", dt);
                                String res = dt.substring(2, dt.length() - 2);

                                JSONArray mJsonArray = new JSONArray(res);

                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJsonObj = mJsonArray.getJSONObject(i);

                                    String refUserId = ServiceUtils.getDataFromJsonObj(mJsonObj, "Ref_User_ID");
                                    String AptNo = ServiceUtils.getDataFromJsonObj(mJsonObj, "AptNo");
                                    // A repeated Ref_User_ID keeps only the last AptNo.
                                    mapServiceSpnData.put(refUserId, AptNo);
                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);
                                // Loading here applies any user ids the details response has
                                // already stored.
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
                    ServiceUtils.closeProgressDialog(mProgressDialog);
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(mHeaderValuePairs);

        FeedManager.getInstance().executeRequest(mFeedParamBuilder.build(), entity);

    }

    /**
     * Builds two adapters over one value list and preselects the ticket's serviced-by and
     * supervised-by users by id. It is called from both the user list and the details callbacks,
     * so it can run twice, each run replacing the adapters. The dialog is closed first, even when
     * the map is empty.
     */
    public void loadServiceAndSupervisedSpinner(Map<String, String> mapServiceSpnData) {
        ServiceUtils.closeProgressDialog(mProgressDialog);
        if (mapServiceSpnData!=null && !mapServiceSpnData.isEmpty()) {
            List<String> listValue = new ArrayList<>();
            List<String> listKey = new ArrayList<>();
            for (Map.Entry<String, String> entry : mapServiceSpnData.entrySet()) {
                listValue.add(entry.getValue());
                listKey.add(entry.getKey());
                Log.wtf("ref_if",entry.getKey());
            }

            // Separate adapters over the same list let the two spinners hold different selections.
            ArrayAdapter adapterServiceBy = new ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, listValue);
            ArrayAdapter adapterSupervisedBy = new ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, listValue);
            spnServiceBy.setAdapter(adapterServiceBy);
            spnSupervisedBy.setAdapter(adapterSupervisedBy);
            // Keys and values were added in the same loop, so index i in listKey matches position
            // i in both adapters. If the ticket details have not arrived yet, nothing matches
            // here; the details response calls this again once it arrives.
            for (int i = 0; i < listKey.size(); i++) {
                if (listKey.get(i).equals(strServiceBy)) {
                    spnServiceBy.setSelection(i);
                }
                if (listKey.get(i).equals(strSupervisedBy)) {
                    spnSupervisedBy.setSelection(i);
                }
            }

        }
    }

    /**
     * Loads the HelpDeskCatId to Category pairs for the category spinner.
     */
    private void bindCategory() {
        // A fresh map is assigned before the request, as in getBindService, so early calls to
        // loadCategorySpinner see it empty.
        mapCategorySpnData = new HashMap<>();
        DeviceResourceManager mDeviceResourceManager = new DeviceResourceManager(getContext());
        String socityId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String mTargetUrl = Society360AdminDataStore.URL + "GetBindCategory";

        List<NameValuePair> mHeaderValuePairs = new ArrayList<>();
        mHeaderValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        mHeaderValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer usr = (new JSONStringer().object()
                    .key("SocietyId").value(socityId)
                    .endObject());
            entity = new StringEntity(usr.toString());
            Log.e("Loginentity", usr.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(mTargetUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response mResponse) {

                FeedResponse mFeedResponse = (FeedResponse) mResponse;
                Log.e("StatusCode", String.valueOf(mFeedResponse.getStatusCode()));
                if (mFeedResponse.hasSucceeded()) {
                    if (mFeedResponse.getResonseString() != null) {

                        try {
                            String dataInfo = mFeedResponse.getResonseString();
                            // Same unwrapping as the other responses before parsing the array.
                            String dt = dataInfo.replaceAll("\\\\", "");
                            if (dt.length() > 2 && dt != null) {
                                Log.v("response", dt);
                                String res = dt.substring(2, dt.length() - 2);

                                JSONArray mJsonArray = new JSONArray(res);

                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJsonObj = mJsonArray.getJSONObject(i);

                                    String helpDeskCatId = ServiceUtils.getDataFromJsonObj(mJsonObj, "HelpDeskCatId");
                                    String categoryName = ServiceUtils.getDataFromJsonObj(mJsonObj, "Category");
                                    // A repeated HelpDeskCatId keeps only the last category name.
                                    mapCategorySpnData.put(helpDeskCatId, categoryName);
                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);
                                // Loading here applies the category name the details response may
                                // already have stored.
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
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                    ServiceUtils.closeProgressDialog(mProgressDialog);
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(mHeaderValuePairs);

        FeedManager.getInstance().executeRequest(mFeedParamBuilder.build(), entity);

    }

    /**
     * Lists category names in HashMap order and selects the one matching the ticket's category
     * name.
     */
    private void loadCategorySpinner(Map<String, String> mapCategorySpnData) {
        if (mapCategorySpnData!=null && !mapCategorySpnData.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : mapCategorySpnData.entrySet()) {
                // Only names go into the list; the ids stay in the map for getKey.
                list.add(entry.getValue());
            }

            ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, list);
            spnCategory.setAdapter(adapter);
            // strCategory holds the CategoryName from the ticket details, so matching is by name,
            // ignoring case. If several names match, the last match wins. The details response
            // calls this again, so preselection also applies when details arrive later.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equalsIgnoreCase(strCategory)) {
                    spnCategory.setSelection(i);
                }
            }
        }
    }

    /**
     * Loads the AssetId to Name pairs for the asset spinner.
     */
    private void bindAsset() {
        mapAssetSpnData = new HashMap<>();
        DeviceResourceManager mDeviceResourceManager = new DeviceResourceManager(getContext());
        String socityId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String mTargetUrl = Society360AdminDataStore.URL + "AssetInvolved";

        List<NameValuePair> mHeaderValuePairs = new ArrayList<>();
        mHeaderValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        mHeaderValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            JSONStringer usr = (new JSONStringer().object()
                    .key("SocietyId").value(socityId)
                    .endObject());
            entity = new StringEntity(usr.toString());
            Log.e("Loginentity", usr.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(mTargetUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response mResponse) {

                FeedResponse mFeedResponse = (FeedResponse) mResponse;
                Log.e("StatusCode", String.valueOf(mFeedResponse.getStatusCode()));
                if (mFeedResponse.hasSucceeded()) {
                    if (mFeedResponse.getResonseString() != null) {

                        try {
                            String dataInfo = mFeedResponse.getResonseString();
                            // Same unwrapping as the other responses before parsing the array.
                            String dt = dataInfo.replaceAll("\\\\", "");
                            if (dt.length() > 2 && dt != null) {
                                Log.v("response", dt);
                                String res = dt.substring(2, dt.length() - 2);

                                JSONArray mJsonArray = new JSONArray(res);

                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJsonObj = mJsonArray.getJSONObject(i);

                                    String assetId = ServiceUtils.getDataFromJsonObj(mJsonObj, "AssetId");
                                    String name = ServiceUtils.getDataFromJsonObj(mJsonObj, "Name");

                                    // A repeated AssetId keeps only the last name.
                                    mapAssetSpnData.put(assetId, name);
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
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(mHeaderValuePairs);

        FeedManager.getInstance().executeRequest(mFeedParamBuilder.build(), entity);

    }

    /**
     * The ticket's asset (strAssetId from the details) is preselected; before the details arrive,
     * or for an asset not in the list, the first asset in HashMap iteration order is shown.
     */
    private void loadAssetSpinner(Map<String, String> mapAssetSpnData) {
        if (mapAssetSpnData!=null && !mapAssetSpnData.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : mapAssetSpnData.entrySet()) {
                list.add(entry.getValue());
            }

            ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, list);
            spnAssetInvolved.setAdapter(adapter);
            for (int i = 0; i < list.size(); i++) {
                // strAssetId is an id, so it is turned into the asset's name through the map
                // before comparing with spinner text; a null or unknown id gives null, which
                // matches nothing.
                if (list.get(i).equals(mapAssetSpnData.get(strAssetId))) {
                    spnAssetInvolved.setSelection(i);
                }
            }

        }
    }

    /**
     * Posts the edited ticket to EditHelpdesk from the fields that validateAndSave filled in.
     */
    private void saveTicket() {
        mapAssetSpnData = new HashMap<>();
        DeviceResourceManager mDeviceResourceManager = new DeviceResourceManager(getContext());
        String socityId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        // LastUpdatedBy is the signed-in user's id from shared preferences, while CreatedBy below
        // is the ticket owner's id from the details.
        String createdBy = mDeviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String mTargetUrl = Society360AdminDataStore.URL + "EditHelpdesk";

        List<NameValuePair> mHeaderValuePairs = new ArrayList<>();
        mHeaderValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        mHeaderValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // FilePath carries the Base64 text, not a path, and with no picked file both file
            // fields are empty strings; DocumentType and Response are always sent empty.
            JSONStringer usr = (new JSONStringer().object()
                    .key("TicketId").value(strTicketId)
                    .key("WatchTicket").value(watchTicket)
                    .key("Category").value(strCategory)
                    .key("Status").value(strStatus)
                    .key("Notes").value(strNotes)
                    .key("IsActive").value(isActive)
                    .key("IsDeleted").value(isDeleted)
                    .key("CreatedBy").value(strUserId)
                    .key("LastUpdatedBy").value(createdBy)
                    .key("SocietyId").value(socityId)
                    .key("ServiceBy").value(strServiceBy)
                    .key("SupervisedBy").value(strSupervisedBy)
                    .key("AssetId").value(strAssetId)
                    .key("FilePath").value(base64String)
                    .key("FileName").value(filename)
                    .key("DocumentType").value("")
                    .key("Response").value("")
                    .endObject());
            entity = new StringEntity(usr.toString());
            Log.e("Loginentity", usr.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        FeedParams.FeedParamBuilder mFeedParamBuilder = new FeedParams.PostParamBuilder(mTargetUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response mResponse) {

                FeedResponse mFeedResponse = (FeedResponse) mResponse;
                Log.e("StatusCode", String.valueOf(mFeedResponse.getStatusCode()));
                if (mFeedResponse.hasSucceeded()) {
                    if (mFeedResponse.getResonseString() != null) {

                        try {
                            String dataInfo = mFeedResponse.getResonseString();
                            // Same unwrapping as the other responses before parsing the array.
                            String dt = dataInfo.replaceAll("\\\\", "");
                            if (dt.length() > 2 && dt != null) {
                                Log.v("response", dt);
                                String res = dt.substring(2, dt.length() - 2);

                                JSONArray mJsonArray = new JSONArray(res);

                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject mJsonObj = mJsonArray.getJSONObject(i);

                                    // Column1 of each element is shown as the outcome text in
                                    // tvError.
                                    String status = ServiceUtils.getDataFromJsonObj(mJsonObj, "Column1");

                                    tvError.setText(status);
                                    // Greying out and disabling Save stops a second submit while
                                    // the screen is still shown.
                                    btnSave.setBackgroundColor(Color.WHITE);
                                    btnSave.setTextColor(Color.BLACK);
                                    btnSave.setEnabled(false);

                                    // This sits inside the loop, so a non-empty array leaves the
                                    // screen; an empty array keeps the fragment open with only the
                                    // dialog closed.
                                    getFragmentManager().popBackStack();
                                }

                                ServiceUtils.closeProgressDialog(mProgressDialog);
                            } else {
                                // This ServiceUtils overload also takes a message and tvError for
                                // showing the failure.
                                ServiceUtils.closeProgressDialog(mProgressDialog, "No Data Available", tvError);
                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // A missing response string and an unsuccessful response both end with
                        // this same message.
                        ServiceUtils.closeProgressDialog(mProgressDialog, "Failed to complete your request, please try again.", tvError);
                    }
                } else {
                    ServiceUtils.closeProgressDialog(mProgressDialog, "Failed to complete your request, please try again.", tvError);
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(mHeaderValuePairs);

        // Sends the save; the reply is handled only in the callback above.
        FeedManager.getInstance().executeRequest(mFeedParamBuilder.build(), entity);

    }

}
