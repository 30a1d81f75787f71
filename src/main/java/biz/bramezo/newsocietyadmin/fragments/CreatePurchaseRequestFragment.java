/*
 * Builds a purchase request form and posts it to the society backend. On first setup the fragment
 * fires four independent POST requests, for vendors, accounts, terms and approving members; each
 * callback fills its own lists and then binds either a spinner or the approver RecyclerView. The
 * user edits a variable number of item rows and may attach a file through the picker. On save, the
 * rows are flattened into pipe-joined strings, checked approvers into a comma-joined id list, and
 * the attachment into a one-element JSON array. A successful create reloads the society's purchase
 * requests into a second list, and spinner selections are turned into ids by position.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.ApprovelNeededAdapter;
import biz.bramezo.newsocietyadmin.adapters.PurchaseListAdapter;
import biz.bramezo.newsocietyadmin.models.PurchaseListModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.FileUtility;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CreatePurchaseRequestFragment extends BaseFragment {

    /**
     * Passed to FileUtility together with iVuploaded when a file is picked, so the chosen
     * attachment can be reflected on screen.
     */
    private TextView tvFileName;
    private ImageView iVuploaded;
    private Spinner spnVendor, spnAccount, spnTerms, spnAppNeeded;
    private Button btnAddRow, btnRemove, btn_upload, btnSave;
    private TextInputEditText etTitle, etDesc;
    /**
     * Serial number for the next item row. It starts at 1 for the row added in initUIFirstTime,
     * rises with each added row and falls with each removed row. For example, with rows 1, 2 and
     * 3, one removal sets it to 2, and the next add labels its row 3.
     */
    private int count = 1;
    private LinearLayout lLRowParent;
    private RecyclerView rV, rVPurchaseList;
    /**
     * Filled in the same callback and order as vendorList. saveReqPurchase reads the id at the
     * vendor spinner's position, so the id and the name for a vendor must share an index.
     */
    private List<String> vendorIdList = new ArrayList<String>();
    /**
     * The display lists feed the spinners and the approver list; termsId pairs with termsList by
     * index, and approveNeedUserIdList pairs with approvelNeededList by index. None of these lists
     * is ever cleared, so each fetch relies on running once per fragment instance.
     */
    private List<String> vendorList = new ArrayList<String>(), accountList = new ArrayList<String>(),
            termsId = new ArrayList<String>(), termsList = new ArrayList<String>(), approvelNeededList = new ArrayList<String>(),
            approveNeedUserIdList = new ArrayList<String>();
    /**
     * Holds one entry per approver name, each starting false. It is handed to
     * ApprovelNeededAdapter along with this fragment. buildDataAndSendReq treats a true value at
     * index i as selecting the user id at the same index.
     */
    public List<Boolean> approveCheckList = new ArrayList<Boolean>();
    /**
     * Stays null until requestCreatedgetList runs, which then replaces it with a fresh list on
     * every call.
     */
    private List<PurchaseListModel> purchaseList;

    /**
     * Both values are set only from onActivityResult. When both are still empty,
     * buildDataAndSendReq sends no attachment array.
     */
    private String base64String = "", fileName = "";

    private String selectedFile, realPath = "";

    private boolean isKitKat = false;


    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay public and take no parameters.
     */
    public CreatePurchaseRequestFragment() {

    }

    /**
     * Stores the inflated layout in the base class's mView. initUIFirstTime finds every view
     * through mView, so it depends on this having run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_create_purchase_request, container, false);
        return mView;
    }

    /**
     * Left empty: this screen adds no action bar items and handles none.
     */
    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Binds the views, starts the four lookup requests and wires the buttons, then adds the first
     * item row. The lookups run asynchronously, so the spinners stay empty until their responses
     * arrive. Only the approver lookup shows the progress dialog.
     */
    @Override
    protected void initUIFirstTime() {
        lLRowParent = (LinearLayout) mView.findViewById(R.id.lLRowParent);
        etTitle = (TextInputEditText) mView.findViewById(R.id.etTitle);
        etDesc = (TextInputEditText) mView.findViewById(R.id.etDesc);
        btnAddRow = (Button) mView.findViewById(R.id.btnAddRow);
        btnRemove = (Button) mView.findViewById(R.id.btnRemove);
        btn_upload = (Button) mView.findViewById(R.id.btn_upload);
        btnSave = (Button) mView.findViewById(R.id.btn_save);
        rV = (RecyclerView) mView.findViewById(R.id.rV);
        rVPurchaseList = (RecyclerView) mView.findViewById(R.id.rVPurchaseList);
        spnVendor = (Spinner) mView.findViewById(R.id.spnVendor);
        spnAccount = (Spinner) mView.findViewById(R.id.spnAccount);
        spnTerms = (Spinner) mView.findViewById(R.id.spnTerms);
        spnAppNeeded = (Spinner) mView.findViewById(R.id.spnAppNeeded);
        iVuploaded = (ImageView) mView.findViewById(R.id.iVuploaded);
        tvFileName = (TextView) mView.findViewById(R.id.tvFileName);
        getVendors();
        getAccount();
        getTerms();
        getApprovelNeededMember();
        btnAddRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // count is raised before addItem so the new row's serial label is one past the
                // previous row's label.
                count++;
                addItem(count);
            }
        });
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count--;
                // Always removes the last row, so rows are only dropped from the end. The button
                // is hidden once a single row is left, which keeps at least one row on screen.
                lLRowParent.removeViewAt(lLRowParent.getChildCount() - 1);
                if (lLRowParent.getChildCount() < 2) {
                    btnRemove.setVisibility(View.GONE);
                }
            }
        });
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPermisssion decides whether the picker opens now. When it returns false,
                // onRequestPermissionsResult opens the picker if the grant arrives.
                if (checkPermisssion())
                    selectFile();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the title and description are checked here. Spinner choices, item rows and
                // approvers are sent as they are.
                if (!validateData()) {
                    Toast.makeText(mContext, "Please fill all the details", Toast.LENGTH_LONG).show();
                    return;
                }
                buildDataAndSendReq();
            }
        });
        addItem(count);
    }

    /**
     * Flattens the form into strings for saveReqPurchase. Each row contributes its comment,
     * quantity and rate, joined by "|" in row order; for example, rows with quantities 2 and 5
     * give "2|5". Checked approvers become a comma list of user ids such as "u1,u3". The request
     * is then dispatched through a worker thread onto the UI thread.
     */
    private void buildDataAndSendReq() {
        String strQnty = "", strRate = "", strAppList = "", comment = "";
        // Walks the inflated rows in display order, so the nth value in each joined string belongs
        // to the same row.
        for (int i = 0; i < lLRowParent.getChildCount(); i++) {
            View row = lLRowParent.getChildAt(i);
            EditText etComment = (EditText) row.findViewById(R.id.etComment);
            if (comment.equals(""))
                comment = comment + etComment.getText().toString().trim();
            else
                comment = comment + "|" + etComment.getText().toString().trim();

            EditText etQnty = (EditText) row.findViewById(R.id.etQnty);
            if (strQnty.equals(""))
                strQnty = strQnty + etQnty.getText().toString().trim();
            else
                strQnty = strQnty + "|" + etQnty.getText().toString().trim();

            EditText etRate = (EditText) row.findViewById(R.id.etRate);
            if (strRate.equals(""))
                strRate = strRate + etRate.getText().toString().trim();
            else
                strRate = strRate + "|" + etRate.getText().toString().trim();
        }
        // Indexes approveNeedUserIdList by the same i as approveCheckList, which assumes both
        // lists were filled entry for entry by getApprovelNeededMember.
        for (int i = 0; i < approveCheckList.size(); i++) {
            if (approveCheckList.get(i)) {
                if (strAppList.equals(""))
                    strAppList = strAppList + approveNeedUserIdList.get(i);
                else
                    strAppList = strAppList + "," + approveNeedUserIdList.get(i);
            }
        }
        // These copies are final so the anonymous Runnable below can capture them.
        final String finalStrAppList = strAppList;
        final String finalStrRate = strRate;
        final String finalStrQty = strQnty;
        final String finalComments = comment;
        Log.v("comment", comment);
        Log.v("strQnty", strQnty);
        Log.v("strRate", strRate);
        Log.v("strAppList", strAppList);
        JSONArray jSonArray = null;
        try {
            // An attachment is sent only when at least one of the name and the data is non-empty.
            // Otherwise jSonArray stays null, and saveReqPurchase writes FileList as JSON null.
            if (fileName.equals("") && base64String.equals("")) {
                Log.v("jSonArray", "jsonarra is null");
            } else {
                // Wraps the single attachment as [{"FileName":..., "FileData":...}]. A later pick
                // in onActivityResult overwrites the earlier one, so at most one file is ever
                // sent.
                jSonArray = new JSONArray();
                JSONObject jObj = new JSONObject();
                jObj.put("FileName", fileName);
                jObj.put("FileData", base64String);
                jSonArray.put(jObj);
                Log.v("jSonArray", jSonArray.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JSONArray finalJsonArray = jSonArray;
        // saveReqPurchase reads view text and shows the progress dialog. It is handed to
        // the activity's runOnUiThread from this thread rather than run on the worker thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveReqPurchase(finalComments, finalStrQty, finalStrRate, finalStrAppList, finalJsonArray);
                    }
                });
            }
        }).start();
    }

    /**
     * Only request code 100 is handled; any other code leaves the switch with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("inReqPer", "Requespermethod");
        switch (requestCode) {
            case 100:
                // An empty grantResults array is treated as a denial, so the picker opens only on
                // an explicit grant of the first permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    selectFile();
                else {
                    // On API 23 and above, shouldShowRequestPermissionRationale returning false
                    // after a denial means the app can no longer prompt. The toast then points the
                    // user to the system settings instead.
                    if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0) {
                        if (!shouldShowRequestPermissionRationale(permissions[0]))
                            Toast.makeText(getContext(), "Go to Settings and Grant the permission to use download.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when both the title and the description hold something other than
     * whitespace.
     */
    private boolean validateData() {
        return !(etTitle.getText().toString().trim().equals("")) && !(etDesc.getText().toString().trim().equals(""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the file-picker request code and only when a content Uri came back. A
        // cancelled pick or an empty result leaves any previous attachment in place.
        if (requestCode == REQUEST_CODE_FILE && data != null && data.getData() != null) {
            if (resultCode == Activity.RESULT_OK) {
                // FileUtility reads the picked Uri, and its name and Base64 content are copied
                // into the fields that buildDataAndSendReq later reads.
                FileUtility utility = new FileUtility(mContext, tvFileName, iVuploaded);
                utility.getFileAndBuildString(data.getData());
                fileName = utility.getFileName();
                base64String = utility.getBase64String();
            }
        }
    }

    /**
     * Posts the assembled request as a JSON body. Vendor and Terms are sent as ids looked up by
     * spinner position, while Account and Approvalsneeded send the spinners' selected items as
     * they are. Comments, strQty and strRate carry the pipe-joined row values. The progress dialog
     * is shown here and dismissed in the response callback.
     */
    private void saveReqPurchase(String Comment, String strQty, String strRate, String ApproversList, JSONArray jSonArray) {
        baseProgDialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        // The user and society ids come from shared preferences, so the request depends on them
        // having been stored there beforehand.
        String RefUserID = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "CreatePurchaseRequestServices";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            // Any failure while building the body is caught below, such as a vendor or terms
            // spinner with no selection whose position indexes an empty id list. It leaves se
            // null, and se is passed to executeRequest as it is.
            JSONStringer json = new JSONStringer().object()
                    .key("UserID").value(RefUserID)
                    .key("SocietyId").value(SocietyID)
                    .key("Title").value(etTitle.getText().toString())
                    .key("Description").value(etDesc.getText().toString())
                    .key("Vendor").value(vendorIdList.get(spnVendor.getSelectedItemPosition()))
                    .key("Account").value(spnAccount.getSelectedItem())
                    .key("Approvalsneeded").value(spnAppNeeded.getSelectedItem())
                    .key("Terms").value(termsId.get(spnTerms.getSelectedItemPosition()))
                    .key("ApproversList").value(ApproversList)
                    .key("Comments").value(Comment)
                    .key("strQty").value(strQty)
                    .key("strRate").value(strRate)
                    .key("FileList").value(jSonArray)
                    .endObject();
            Log.v("LoginUSer", json.toString());
            se = new StringEntity((json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback receives the parsed response on whatever thread FeedManager uses and casts
        // it to FeedResponse for the status and body.
        FeedParams.FeedParamBuilder feedParam = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Strips every backslash and then drops two characters from each end
                            // before parsing as an array, the same unwrapping used by the lookup
                            // calls. The cleaned string needs at least four characters; for
                            // example, a 12-character string keeps the characters at indexes 2
                            // through 9.
                            String myString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("created purcReq", feedResponse.getResonseString());
                            Log.v("created purcReq", myString);
                            String jsonString = myString.substring(2, myString.length() - 2);
                            JSONArray json = new JSONArray(jsonString);
                            Log.v("vendor result", json.toString());
                            JSONObject jsonObject = json.getJSONObject(0);
                            // Any MESSAGE is shown to the user, but only the exact success text
                            // triggers the reload of the request list. A different wording shows
                            // the toast without refreshing.
                            if (jsonObject.has("MESSAGE")) {
                                Toast.makeText(mContext, jsonObject.getString("MESSAGE"), Toast.LENGTH_LONG).show();
                                if (jsonObject.getString("MESSAGE").equals("Purchase Request Successfully generated")) {
                                    Log.v("message", jsonObject.getString("MESSAGE"));
                                    requestCreatedgetList();
                                }
                            }
                            // The dialog is dismissed here before requestCreatedgetList's own
                            // request completes; requestCreatedgetList shows the dialog again for
                            // its own request.
                            baseProgDialog.dismiss();
                            return;
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        baseProgDialog.dismiss();
                    }
                } else {
                    baseProgDialog.dismiss();
                    Toast.makeText(mContext, "Something Went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParam.build(), se);

    }


    /**
     * Fetches the society's vendors. For each returned object it appends the name and the id to
     * their lists when each key is present, then binds the vendor spinner. On a failed status or a
     * parse error nothing is bound, and the spinner stays empty.
     */
    private void getVendors() {

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "BindVendorDetails";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("SocietyId").value(SocietyID)
                    .endObject();
            Log.e("Login user", json.toString());
            se = new StringEntity((json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParam = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            // Strips every backslash, then cuts two characters from each end and
                            // parses the middle as a JSON array. The same unwrapping appears in
                            // each lookup below.
                            String myString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("Image path with slash", feedResponse.getResonseString());
                            Log.v("Image without slash", myString);
                            String jsonString = myString.substring(2, myString.length() - 2);
                            JSONArray json = new JSONArray(jsonString);
                            Log.v("vendor result", json.toString());
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObject = json.getJSONObject(i);
                                // The name and the id are added under separate checks. The spinner
                                // index lines up with vendorIdList only while every object carries
                                // both keys.
                                if (jsonObject.has("Vname")) {
                                    vendorList.add(jsonObject.getString("Vname"));
                                }
                                if (jsonObject.has("Vendormasterid")) {
                                    vendorIdList.add(jsonObject.getString("Vendormasterid"));
                                }
                            }
                            showVendorSpinner();
                            return;
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParam.build(), se);
    }

    /**
     * The adapter holds vendorList itself, so the spinner's positions are indexes into vendorList
     * and, through it, into vendorIdList.
     */
    public void showVendorSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, vendorList);
        spnVendor.setAdapter(adapter);
    }

    /**
     * Fetches the account names for the society and binds them to the account spinner. No id list
     * is kept, so saveReqPurchase sends the selected name itself as Account.
     */
    private void getAccount() {

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "BindAccountDetailsServices";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("SocietyId").value(SocietyID)
                    .endObject();
            Log.e("Login user", json.toString());
            se = new StringEntity((json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParam = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String myString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("Image path with slash", feedResponse.getResonseString());
                            Log.v("Image without slash", myString);
                            String jsonString = myString.substring(2, myString.length() - 2);
                            JSONArray json = new JSONArray(jsonString);
                            Log.v("vendor result", json.toString());
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObject = json.getJSONObject(i);
                                if (jsonObject.has("Chartofaccountname")) {
                                    accountList.add(jsonObject.getString("Chartofaccountname"));
                                }
                            }
                            showAccountSpinner();
                            return;
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParam.build(), se);
    }

    public void showAccountSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, accountList);
        spnAccount.setAdapter(adapter);
    }

    /**
     * Fetches the payment terms, keeping the names for display and the ids in termsId.
     * saveReqPurchase sends the id at the spinner's position.
     */
    private void getTerms() {

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "BindTermsServices";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("SocietyId").value(SocietyID)
                    .endObject();
            Log.e("Login user", json.toString());
            se = new StringEntity((json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParam = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String myString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("Image path with slash", feedResponse.getResonseString());
                            Log.v("Image without slash", myString);
                            String jsonString = myString.substring(2, myString.length() - 2);
                            JSONArray json = new JSONArray(jsonString);
                            Log.v("vendor result", json.toString());
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObject = json.getJSONObject(i);
                                if (jsonObject.has("Termsname")) {
                                    // After the earlier backslash strip, any escaped sequence in
                                    // the name is left as the literal text "u0026". This replace
                                    // removes that text from the display name.
                                    termsList.add(jsonObject.getString("Termsname").replace("u0026", ""));
                                }
                                if (jsonObject.has("Termsid")) {
                                    termsId.add(jsonObject.getString("Termsid"));
                                }
                            }
                            showTermsSpinner();
                            return;
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParam.build(), se);
    }

    public void showTermsSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, termsList);
        spnTerms.setAdapter(adapter);
    }

    /**
     * Fetches the members who can approve. The progress dialog is shown here and dismissed only in
     * showApprovelMemberspn, which runs after a successful parse.
     */
    private void getApprovelNeededMember() {
        baseProgDialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "BindMemberDetailsForApprovals";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("SocietyId").value(SocietyID)
                    .endObject();
            Log.e("Login user", json.toString());
            se = new StringEntity((json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParam = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String myString = feedResponse.getResonseString().replaceAll("\\\\", "");
                            Log.v("Image path with slash", feedResponse.getResonseString());
                            Log.v("Image without slash", myString);
                            String jsonString = myString.substring(2, myString.length() - 2);
                            JSONArray json = new JSONArray(jsonString);
                            Log.v("vendor result", json.toString());
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObject = json.getJSONObject(i);
                                // The user id and the name are appended under separate checks.
                                // approveCheckList grows with the names, so the user id at an
                                // index matches a check only when every object has both keys.
                                if (jsonObject.has("Userid")) {
                                    approveNeedUserIdList.add(jsonObject.getString("Userid"));
                                }
                                if (jsonObject.has("Nameofuser")) {
                                    approvelNeededList.add(jsonObject.getString("Nameofuser"));
                                    approveCheckList.add(false);
                                }
                            }
                            showApprovelMemberspn();
                            return;
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParam.build(), se);
    }

    /**
     * Shows the approver names in a vertical RecyclerView. The adapter receives the shared check
     * list and this fragment, and buildDataAndSendReq reads the check list at save time.
     */
    private void showApprovelMemberspn() {
        baseProgDialog.dismiss();
        ApprovelNeededAdapter adapter = new ApprovelNeededAdapter(mContext, approvelNeededList, approveCheckList, this);
        rV.setLayoutManager(new LinearLayoutManager(mContext));
        rV.setAdapter(adapter);
    }

    /**
     * Inflates one item row, sets its serial label and appends it to lLRowParent. The remove
     * button becomes visible once more than one row exists. Each row must contain etComment,
     * etQnty and etRate for buildDataAndSendReq to read it.
     */
    private void addItem(int count) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getContext()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row's own layout parameters from the XML root are
        // not applied. addView then uses the container's default layout parameters.
        View addView = layoutInflater.inflate(R.layout.item_fragment_create_purchase_request, null);
        TextView tvSNo = (TextView) addView.findViewById(R.id.tvSNo);
        tvSNo.setText(String.valueOf(count));
        lLRowParent.addView(addView);
        if (lLRowParent.getChildCount() > 1) {
            btnRemove.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads all purchase requests for the society after a successful create. Unlike the lookups,
     * this response is parsed directly as a JSON object holding the "PurchaseRequestDetails"
     * array. Each entry becomes an unchecked PurchaseListModel, and any missing key leaves that
     * field unset.
     */
    public void requestCreatedgetList() {
        // A fresh list is created before the request, so the results of an earlier reload are
        // replaced rather than appended to.
        purchaseList = new ArrayList<>();
        baseProgDialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String URL = Society360AdminDataStore.URL + "BindPurchaseRequestDetails";

        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity se = null;
        try {
            JSONStringer json = new JSONStringer().object()
                    .key("SocietyId").value(SocietyID)
                    .endObject();
            Log.e("Login user", json.toString());
            se = new StringEntity((json.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParam = new FeedParams.PostParamBuilder(URL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String myString = feedResponse.getResonseString();
                            // No backslash stripping or trimming is applied here, so the body must
                            // already be a valid JSON object.
                            JSONObject json = new JSONObject(myString);
                            Log.v("PurchasList result", json.toString());
                            JSONArray jsonArray = json.getJSONArray("PurchaseRequestDetails");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                PurchaseListModel purcListModel = new PurchaseListModel();
                                if (jsonObject.has("Approvalsneeded")) {
                                    purcListModel.setAppNeeded(jsonObject.getString("Approvalsneeded"));
                                }
                                if (jsonObject.has("Approvers")) {
                                    purcListModel.setApprovers(jsonObject.getString("Approvers"));
                                }
                                if (jsonObject.has("Description")) {
                                    purcListModel.setDesc(jsonObject.getString("Description"));
                                }
                                if (jsonObject.has("Purchaserequestid")) {
                                    purcListModel.setiD(jsonObject.getString("Purchaserequestid"));
                                }
                                if (jsonObject.has("Terms")) {
                                    purcListModel.setTerms(jsonObject.getString("Terms"));
                                }
                                if (jsonObject.has("Title")) {
                                    purcListModel.setTitle(jsonObject.getString("Title"));
                                }
                                if (jsonObject.has("Vendor")) {
                                    purcListModel.setVendor(jsonObject.getString("Vendor"));
                                }
                                // Every loaded request starts unchecked, whatever the server sent.
                                purcListModel.setCheckbox(false);
                                purchaseList.add(purcListModel);
                            }
                            showPurchaseList();
                            baseProgDialog.dismiss();
                            return;
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        baseProgDialog.dismiss();
                    }
                } else {
                    baseProgDialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(feedParam.build(), se);
    }

    /**
     * Binds the reloaded requests to a new adapter on each call. The adapter also receives this
     * fragment.
     */
    private void showPurchaseList() {
        PurchaseListAdapter purchaseListAdapter = new PurchaseListAdapter(mContext, purchaseList, this);
        rVPurchaseList.setLayoutManager(new LinearLayoutManager(mContext));
        rVPurchaseList.setAdapter(purchaseListAdapter);
    }
}
