/*
 * Lets an administrator find members with overdue dues and send them a reminder by email or SMS.
 * On setup it asks the server for the society's blocks and fills a spinner that always starts with
 * a "No Block" entry. A search posts the day count, rupee range and chosen block, then shows the
 * returned members in a RecyclerView and reveals the sender panel. A send joins the ids in
 * listSmsEmailtoSend with commas and posts them with the typed message. All four requests post a
 * JSON body through FeedManager, share one progress dialog, and reuse the society id and user ref
 * that getBlockDetails reads from shared preferences.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.RemindDefaultersAdapter;
import biz.bramezo.newsocietyadmin.models.SearchedListModel;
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

public class RemindDefaultersFragment extends BaseFragment {


    /**
     * refId is set only in getBlockDetails and is sent as CreateBy by both send methods, so it
     * stays null until that method has run. socUserId is read from shared preferences again before
     * each send.
     */
    private String refId, socUserId;

    private EditText etMessage,etSubject,etCC,etReply,etBody;
    private EditText et_days, et_fromRupees, et_toRupees;
    private Button btn_search, btn_send;
    /**
     * One dialog serves all four requests. It is shown before each post and dismissed either in
     * the callbacks or in loadBlockSpinner and loadSearchList, which both dismiss it first.
     */
    private ProgressDialog pdialog;
    private RecyclerView rVSearchResult;
    /**
     * Rows from the latest search. The list is cleared at the start of every search and passed by
     * reference to each new adapter.
     */
    private List<SearchedListModel> searchedListModelList;
    private RadioButton rBEmail, rBSms;
    private LinearLayout lLsenderContainer, lLE,lLSms;
    private Spinner spnBlocks;
    /**
     * listBlockName holds the "No Block" sentinel at index 0 and listBlockNo does not, so spinner
     * position i lines up with listBlockNo index i-1. For example, two returned blocks give 3
     * names and 2 numbers.
     */
    private List<String> listBlockName;
    private List<String> listBlockNo;

    /**
     * Recipient ids that both send methods join into RefUserId. Each search clears it, and nothing
     * in this class adds to it. It is public, and the adapter receives this fragment.
     */
    public List<String> listSmsEmailtoSend;


    @Override
    protected void setActionBar() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated layout is kept in mView, where initUIFirstTime looks up every view by id.
        mView = inflater.inflate(R.layout.fragment_remind_defaulters, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        rVSearchResult = (RecyclerView) mView.findViewById(R.id.rVSearchResult);
        rBEmail = (RadioButton) mView.findViewById(R.id.rBEmail);
        rBSms = (RadioButton) mView.findViewById(R.id.rBSms);
        lLsenderContainer = (LinearLayout) mView.findViewById(R.id.lLsenderContainer);
        lLE= (LinearLayout) mView.findViewById(R.id.lLE);
        lLSms= (LinearLayout) mView.findViewById(R.id.lLSms);


        // The dialog has to exist before getBlockDetails is called below, because that method
        // shows it straight away.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Soceity 360!!");
        pdialog.setMessage("Loading");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);

        spnBlocks = (Spinner) mView.findViewById(R.id.spnBlocks);
        btn_search = (Button) mView.findViewById(R.id.btn_search);
        btn_send = (Button) mView.findViewById(R.id.btn_send);
        et_days = (EditText) mView.findViewById(R.id.et_days);
        et_fromRupees = (EditText) mView.findViewById(R.id.et_fromRupees);
        et_toRupees = (EditText) mView.findViewById(R.id.et_toRupees);
        etSubject = (EditText) mView.findViewById(R.id.etSubject);
        etReply= (EditText) mView.findViewById(R.id.etReply);
        etBody= (EditText) mView.findViewById(R.id.etBody);
        etMessage= (EditText) mView.findViewById(R.id.etMessage);
        etCC= (EditText) mView.findViewById(R.id.etCC);

        etCC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        listSmsEmailtoSend =new ArrayList<String>();

        searchedListModelList = new ArrayList<SearchedListModel>();
        listBlockName = new ArrayList<String>();
        // The sentinel gives the spinner a default entry. getSearchedList compares the selection
        // against this exact string.
        listBlockName.add("No Block");
        listBlockNo = new ArrayList<String>();

        // Besides loading the blocks, this call reads socUserId and refId, which the send methods
        // later put in their request bodies.
        getBlockDetails();

        // The radio buttons only switch which composer layout is visible. btn_send picks the
        // channel from lLE's visibility, not from the radio state.
        rBEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lLE.setVisibility(View.VISIBLE);
                lLSms.setVisibility(View.GONE);
            }
        });

        rBSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lLSms.setVisibility(View.VISIBLE);
                lLE.setVisibility(View.GONE);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the days field is required. Blank rupee fields are sent as empty text.
                if (et_days.getText().toString().equals("") || et_days.getText().toString().equals(null)) {
                    Toast.makeText(mContext, "Fill details in days box.", Toast.LENGTH_SHORT).show();
                } else {
                    getSearchedList();
                }


            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible lLE means email. Any other visibility falls through to the SMS branch.
                if (lLE.getVisibility()==View.VISIBLE){
                    if (etSubject.getText().toString().equals("") || etSubject.getText().toString().equals(null)){
                        Toast.makeText(mContext, "Enter Subject", Toast.LENGTH_LONG).show();
                    }else{
                        if (etBody.getText().toString().equals("") || etBody.getText().toString().equals(null)) {
                            Toast.makeText(mContext, "Enter Body Details", Toast.LENGTH_LONG).show();
                        }
                        else{
                                // An empty recipient list shows the "Please Selcect Member" dialog
                                // instead of sending. This check exists only on the email path.
                                if (listSmsEmailtoSend.size()==0){
                                showDialog();
                            }else {
                                    if  (isValidEmail(etCC.getText().toString())) {
                                    sendEmail();
                                    } else {
                                        Toast.makeText(getContext(), "Cc not valid add email add", Toast.LENGTH_LONG).show();
                                    }
                            }
                        }
                    }
                }
                else{
                    // The SMS branch checks only that the message text is present before it calls
                    // sendSms.
                    if (etMessage.getText().toString().equals("") || etMessage.getText().toString().equals(null)){
                        Toast.makeText(mContext, "Enter Message", Toast.LENGTH_LONG).show();
                    }else{
                        sendSms();
                    }
                }
                // This loop runs after whichever branch ran above, so it logs the current
                // recipients even when validation stopped the send.
                for (int i=0;i<listSmsEmailtoSend.size();i++){
                    Log.v("Sms list "+i+" ",listSmsEmailtoSend.get(i));
                }

                 }
        });


    }


    /**
     * Posts one SMS request to SendSMSToDefaulterUser for every id in listSmsEmailtoSend, stamped
     * with the current time. It then toasts each Response value the server returns.
     */
    private void sendSms() {


        // YEAR goes into sDay and DAY_OF_MONTH into sYear, so SendDate reads year/month/day. MONTH
        // is zero-based, which is why 1 is added. HOUR uses the 12-hour clock (0 to 11), and
        // nothing is zero-padded. For example, 3:07 pm on day 9 of the fourth month gives SendDate
        // "<year>/4/9", SendTime "3" and SendMin "7".
        Calendar c = Calendar.getInstance();
        String sDay = String.valueOf(c.get(Calendar.YEAR));
        String sMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        String sYear = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String sHour = String.valueOf(c.get(Calendar.HOUR));
        String sMin = String.valueOf(c.get(Calendar.MINUTE));

        String method = "SendSMSToDefaulterUser";
        String sendsmsList = "";
        // The ids are joined with commas and no trailing separator: ["11","12","13"] becomes
        // "11,12,13", and an empty list gives "".
        for (int i = 0; i < listSmsEmailtoSend.size(); i++) {
            if (i==0){
                sendsmsList=sendsmsList+listSmsEmailtoSend.get(i);
            }else{
                sendsmsList=sendsmsList+","+listSmsEmailtoSend.get(i);
            }

        }
        pdialog.show();

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        socUserId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);


        String tagOne = "Accept";
        String valOne = "application/json";
        String tagTwo = "Content-type";
        String valTwo = "application/json";
        int activityTaskID = hashCode();

        String url = Society360AdminDataStore.URL + method;
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair(tagOne, valOne));
        httpHeaders.add(new BasicNameValuePair(tagTwo, valTwo));

        JSONStringer stringer;
        StringEntity bodyEntity = null;

        try {
            // EmailSMSType and FromType are "2" here and "1" in sendEmail. ReplyTo, CC and Subject
            // are sent empty for SMS.
            stringer = new JSONStringer()
                    .object()
                    .key("EmailSMSType").value("2")
                    .key("ReplyTo").value("")
                    .key("CC").value("")
                    .key("Subject").value("")
                    .key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(etMessage.getText().toString().trim())
                    .key("SendType").value("2")
                    .key("SendDate").value(sDay+"/"+sMonth+"/"+sYear)
                    .key("SendTime").value(sHour)
                    .key("SendMin").value(sMin)
                    .key("SendSMS").value("2")
                    .key("Remark").value("")
                    .key("CreateBy").value(refId)
                    .key("SocietyId").value(socUserId)
                    .key("FromType").value("2")
                    .key("RefUserId").value(sendsmsList)
                    .endObject();

            Log.e("Login user", stringer.toString());
            // If building the JSON throws, bodyEntity stays null and that null is still passed to
            // executeRequest below.
            bodyEntity = new StringEntity(stringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;

        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                // The callback assumes FeedManager always delivers a FeedResponse. Any other
                // Response subtype would throw ClassCastException here.
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        // The dialog is dismissed before parsing, so a parse failure caught below
                        // does not leave it on screen.
                        pdialog.dismiss();
                        try {

                            String strReplace = feedResponse.getResonseString().replaceAll("\\\\", "");
                            // Every backslash is removed first, then two characters are cut from
                            // each end before the rest is parsed as a JSON array. For example,
                            // after stripping, ab[{"x":1}]cd becomes [{"x":1}]. A body shorter
                            // than four characters makes substring throw
                            // StringIndexOutOfBoundsException, which is caught below.
                            String string = strReplace.substring(2, (strReplace.length() - 2));
                            JSONArray jsonArr = new JSONArray(string);
                            Log.v("User Blocks ", jsonArr.toString());

                            // Each array element produces its own toast. optString returns an
                            // empty string when an element has no Response key, so that toast is
                            // blank.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject json = jsonArr.getJSONObject(i);
                                Toast.makeText(mContext, json.optString("Response"), Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "Empty Response", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }

            }
        }).setActivityTaskId(activityTaskID).setHttpHeaderParams(httpHeaders);
        FeedParams params1 = builder.build();
        FeedManager.getInstance().executeRequest(params1, bodyEntity);
    }

    /**
     * Shows a single-button alert that closes itself. btn_send uses it when no recipients are
     * selected.
     */
    private void showDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setMessage("Please Selcect Member");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Reads the society id and user ref from shared preferences and posts the society id to
     * BindUsersBlocks. On success it appends the returned names and numbers to the block lists and
     * binds the spinner.
     */
    private void getBlockDetails() {
        pdialog.show();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        socUserId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        refId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);

        String method = "BindUsersBlocks";


        String tagOne = "Accept";
        String valOne = "application/json";
        String tagTwo = "Content-type";
        String valTwo = "application/json";
        int activityTaskID = hashCode();

        String url = Society360AdminDataStore.URL + method;
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair(tagOne, valOne));
        httpHeaders.add(new BasicNameValuePair(tagTwo, valTwo));

        JSONStringer stringer;
        StringEntity bodyEntity = null;

        try {
            // The request body holds only SocietyId, for example {"SocietyId":"<id>"}.
            stringer = new JSONStringer().object().key("SocietyId").value(socUserId)

                    .endObject();

            Log.e("Login user", stringer.toString());
            bodyEntity = new StringEntity(stringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;

        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            // This uses the same unwrapping as the other callbacks: backslashes
                            // are removed and two characters are cut from each end before the JSON
                            // array is parsed.
                            String strReplace = feedResponse.getResonseString().replaceAll("\\\\", "");
                            String string = strReplace.substring(2, (strReplace.length() - 2));
                            JSONArray jsonArr = new JSONArray(string);
                            Log.v("User Blocks ", jsonArr.toString());

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject json = jsonArr.getJSONObject(i);
                                // BlockName and BlockNo are checked separately. An element missing
                                // one of them leaves the two lists with lengths that no longer
                                // follow the offset of one.
                                if (json.has("BlockName")) {

                                    String blockNameListDetails = json.getString("BlockName");
                                    listBlockName.add(blockNameListDetails);
                                }
                                if (json.has("BlockNo")) {
                                    String BlockNo = json.getString("BlockNo");
                                    listBlockNo.add(BlockNo);
                                }
                            }
                            // The spinner gets its adapter only after a successful parse. After a
                            // failure getSelectedItem returns null, and getSearchedList then sends
                            // an empty NoBlock.
                            loadBlockSpinner();


                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                    }


                } else {
                    pdialog.dismiss();
                }

            }
        }).setActivityTaskId(activityTaskID).setHttpHeaderParams(httpHeaders);
        FeedParams params1 = builder.build();
        FeedManager.getInstance().executeRequest(params1, bodyEntity);
    }

    /**
     * Dismisses the shared dialog and binds listBlockName to the spinner. Because the adapter
     * wraps that list, the sentinel at index 0 is the first choice.
     */
    private void loadBlockSpinner() {
        pdialog.dismiss();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, listBlockName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBlocks.setAdapter(adapter);


    }


    /**
     * Clears the previous results and recipients, then posts the filter fields to
     * Getdefaulterslist. Each returned element becomes a SearchedListModel, and the list and
     * sender panel are shown.
     */
    private void getSearchedList() {
        // Both lists are emptied before the request, so recipients picked from an earlier result
        // cannot be sent to alongside the new rows.
        searchedListModelList.clear();
        listSmsEmailtoSend.clear();
        pdialog.show();

        String method = "Getdefaulterslist";


        String tagOne = "Accept";
        String valOne = "application/json";
        String tagTwo = "Content-type";
        String valTwo = "application/json";
        int activityTaskID = hashCode();

        String url = Society360AdminDataStore.URL + method;
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair(tagOne, valOne));
        httpHeaders.add(new BasicNameValuePair(tagTwo, valTwo));

        JSONStringer stringer;
        StringEntity bodyEntity = null;

        try {
            // Picking the sentinel, or having no block list, sends an empty NoBlock. Any other
            // choice sends the block name shown in the spinner, not an entry from listBlockNo.
            if (spnBlocks.getSelectedItem() == null || spnBlocks.getSelectedItem().equals("No Block")) {
                // JSONStringer writes an Editable through its toString, so Days, FromRupees and
                // ToRupees carry the raw typed text, e.g. "30", or "" when left blank.
                stringer = new JSONStringer().object().key("SocietyId").value(socUserId)
                        .key("Days").value(et_days.getText())
                        .key("FromRupees").value(et_fromRupees.getText())
                        .key("ToRupees").value(et_toRupees.getText())
                        .key("NoBlock").value("")
                        .endObject();
            } else {
                stringer = new JSONStringer().object().key("SocietyId").value(socUserId)
                        .key("Days").value(et_days.getText())
                        .key("FromRupees").value(et_fromRupees.getText())
                        .key("ToRupees").value(et_toRupees.getText())
                        .key("NoBlock").value(spnBlocks.getSelectedItem())
                        .endObject();
            }


            Log.e("Login user", stringer.toString());
            bodyEntity = new StringEntity(stringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;

        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        // The exact string "[]" is compared against the raw body before the
                        // backslashes are stripped. Any other form of an empty array goes through
                        // the parse path instead.
                        if (!feedResponse.getResonseString().equals("[]")) {


                            try {

                                String strReplace = feedResponse.getResonseString().replaceAll("\\\\", "");
                                String string = strReplace.substring(2, (strReplace.length() - 2));
                                JSONArray jsonArr = new JSONArray(string);
                                Log.v("defaulter list ", jsonArr.toString());

                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject json = jsonArr.getJSONObject(i);

                                    SearchedListModel searchedListModel = new SearchedListModel();
                                    // Every key is optional. A missing key leaves that model field
                                    // at whatever SearchedListModel starts with.
                                    if (json.has("Memberid")) {
                                        searchedListModel.setMemberId(json.getString("Memberid"));
                                    }
                                    if (json.has("MemberName")) {
                                        searchedListModel.setName(json.getString("MemberName"));
                                    }
                                    if (json.has("Flatno")) {
                                        searchedListModel.setFlat(json.getString("Flatno"));
                                    }
                                    if (json.has("BlockName")) {
                                        searchedListModel.setBlock(json.getString("BlockName"));
                                    }
                                    // Principle is copied into the bill number, the bill date and
                                    // the invoice type. Interest is copied into the due date and
                                    // Due into the amount.
                                    if (json.has("Principle")) {
                                        searchedListModel.setBillNo(json.getString("Principle"));
                                    }
                                    if (json.has("Principle")) {
                                        searchedListModel.setBillDate(json.getString("Principle"));
                                    }
                                    if (json.has("Interest")) {
                                        searchedListModel.setDueDate(json.getString("Interest"));
                                    }
                                    if (json.has("Due")) {
                                        searchedListModel.setAmount(json.getString("Due"));
                                    }
                                    if (json.has("Noofdays")) {
                                        searchedListModel.setDays(json.getString("Noofdays"));
                                    }
                                    if (json.has("MobileNumber")) {
                                        searchedListModel.setPhone(json.getString("MobileNumber"));
                                    }
                                    if (json.has("EmailID")) {
                                        searchedListModel.setEmail(json.getString("EmailID"));
                                    }
                                    if (json.has("Principle")) {
                                        searchedListModel.setInvoiceType(json.getString("Principle"));
                                    }

                                    if (json.has("postedby")) {
                                        searchedListModel.setPostedBy(json.getString("postedby"));
                                    }
                                    // Every row starts with both check flags false, so no member
                                    // is preselected.
                                    searchedListModel.setisEmailCheck(false);
                                    searchedListModel.setSmsEmailCheck(false);
                                    searchedListModelList.add(searchedListModel);
                                }
                                // loadSearchList dismisses the dialog. The sender panel becomes
                                // visible only after every element has been read.
                                loadSearchList();
                                lLsenderContainer.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                pdialog.dismiss();
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            // searchedListModelList was cleared when the search started, so this
                            // binds an empty list that replaces any earlier rows.
                            loadSearchList();

                            Toast.makeText(mContext, "No record found!!", Toast.LENGTH_LONG).show();

                            lLsenderContainer.setVisibility(View.GONE);
                            pdialog.dismiss();
                        }
                    } else {
                        pdialog.dismiss();
                    }


                } else {
                    pdialog.dismiss();
                }

            }
        }).setActivityTaskId(activityTaskID).setHttpHeaderParams(httpHeaders);
        FeedParams params1 = builder.build();
        FeedManager.getInstance().executeRequest(params1, bodyEntity);
    }

    /**
     * Builds a fresh adapter over the shared result list each time, passing this fragment in, and
     * resets the layout manager. The dialog is dismissed first.
     */
    private void loadSearchList() {
        pdialog.dismiss();
        RemindDefaultersAdapter remindDefaultersAdapter = new RemindDefaultersAdapter(mContext, searchedListModelList, this);
        rVSearchResult.setLayoutManager(new LinearLayoutManager(mContext));
        rVSearchResult.setAdapter(remindDefaultersAdapter);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuItem) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    /**
     * Posts the email composer fields and the comma-joined recipient ids to
     * SendEmailToDefaulterUser. It toasts "Email Send" only when the reply array is non-empty.
     * Date, time and id joining work the same way as in sendSms.
     */
    public void sendEmail() {
        Calendar c = Calendar.getInstance();
        String sDay = String.valueOf(c.get(Calendar.YEAR));
        String sMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        String sYear = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String sHour = String.valueOf(c.get(Calendar.HOUR));
        String sMin = String.valueOf(c.get(Calendar.MINUTE));

        String method = "SendEmailToDefaulterUser";
        String sendsmsList = "";
        for (int i = 0; i < listSmsEmailtoSend.size(); i++) {
            if (i==0){
                sendsmsList=sendsmsList+listSmsEmailtoSend.get(i);
            }else{
                sendsmsList=sendsmsList+","+listSmsEmailtoSend.get(i);
            }
        }
        pdialog.show();

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        socUserId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);


        String tagOne = "Accept";
        String valOne = "application/json";
        String tagTwo = "Content-type";
        String valTwo = "application/json";
        int activityTaskID = hashCode();

        String url = Society360AdminDataStore.URL + method;
        List<NameValuePair> httpHeaders = new ArrayList<>();
        httpHeaders.add(new BasicNameValuePair(tagOne, valOne));
        httpHeaders.add(new BasicNameValuePair(tagTwo, valTwo));

        JSONStringer stringer;
        StringEntity bodyEntity = null;

        try {
            // Subject is sent untrimmed, while ReplyTo, CC and the body are trimmed. CC has
            // already passed isValidEmail in the send click handler.
            stringer = new JSONStringer()
                    .object()
                    .key("EmailSMSType").value("1")
                    .key("ReplyTo").value(etReply.getText().toString().trim())
                    .key("CC").value(etCC.getText().toString().trim())
                    .key("Subject").value(etSubject.getText().toString())
                    .key("SMSTemplateId").value("")
                    .key("MsgSMSBody").value(etBody.getText().toString().trim())
                    .key("SendType").value("2")
                    .key("SendDate").value(sDay+"/"+sMonth+"/"+sYear)
                    .key("SendTime").value(sHour)
                    .key("SendMin").value(sMin)
                    .key("SendSMS").value("2")
                    .key("Remark").value("")
                    .key("CreateBy").value(refId)
                    .key("SocietyId").value(socUserId)
                    .key("FromType").value("1")
                    .key("RefUserId").value(sendsmsList)
                    .endObject();

            Log.e("Login user", stringer.toString());
            bodyEntity = new StringEntity(stringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;

        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        pdialog.dismiss();
                        try {

                            String strReplace = feedResponse.getResonseString().replaceAll("\\\\", "");
                            String string = strReplace.substring(2, (strReplace.length() - 2));
                            JSONArray jsonArr = new JSONArray(string);
                            Log.v("User Blocks ", jsonArr.toString());
                            // hasResults only records that the array has at least one element, and
                            // the elements' contents are never read. An empty array ends with no
                            // toast at all.
                            boolean hasResults = false;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject json = jsonArr.getJSONObject(i);

                                hasResults = true;
                            }
                            if (hasResults){
                                Toast.makeText(mContext, "Email Send", Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(mContext, "Empty Response", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                }

            }
        }).setActivityTaskId(activityTaskID).setHttpHeaderParams(httpHeaders);
        FeedParams params1 = builder.build();
        FeedManager.getInstance().executeRequest(params1, bodyEntity);
    }
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
