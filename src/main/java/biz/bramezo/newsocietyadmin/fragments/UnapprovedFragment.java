/*
 * Loads the society's purchase requests that are still unapproved and shows them in a
 * RecyclerView. initUIFirstTime builds the progress dialog and finds the views, then calls
 * getUnapprovedList, which reads SocietyID from shared preferences, POSTs it as JSON through
 * FeedManager and handles the reply in a callback. The callback fills expenseTransactionModelList
 * with one ExpenseTransactionModel per JSON object, and loadUnApprovedList hands that list to an
 * UnApprovedAdapter; every failure branch instead dismisses the dialog and reveals tvError. The
 * dialog and views must exist before getUnapprovedList runs, since it shows pdialog first and the
 * callback touches tvError and rV.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.UnApprovedAdapter;
import biz.bramezo.newsocietyadmin.models.ExpenseTransactionModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UnapprovedFragment extends BaseFragment {

    private RecyclerView rV;
    /**
     * Replaced with a fresh list on each getUnapprovedList call, so the adapter built afterwards
     * sees only the latest reply's rows.
     */
    private List<ExpenseTransactionModel> expenseTransactionModelList;
    private TextView tvError;
    /**
     * Holds the value stored under SocietyID, which the request body sends as SocietyId.
     */
    private String userId;
    private ProgressDialog pdialog;

    public UnapprovedFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; everything the fragment needs is read from shared preferences when the
     * list loads.
     */
    public static UnapprovedFragment newInstance() {
        return new UnapprovedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in mView, which initUIFirstTime later searches for rV and tvError.
        mView = inflater.inflate(R.layout.fragment_unapproved, container, false);

        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        // Created before getUnapprovedList runs, because that method shows it at once and every
        // branch of the callback dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading !!");
        rV = (RecyclerView) mView.findViewById(R.id.rV);
        tvError = (TextView) mView.findViewById(R.id.tvError);

        getUnapprovedList();
    }

    /**
     * The menu hooks and setActionBar are left empty, so this screen changes nothing through them.
     */
    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Each call resets the model list, shows the dialog and sends one request; the result appears
     * only when the callback registered below runs.
     */
    public void getUnapprovedList() {
        pdialog.show();
        expenseTransactionModelList = new ArrayList<>();

        DeviceResourceManager drm = new DeviceResourceManager(getContext());
        userId = drm.getDataFromSharedPref("SocietyID", true);

        String url = Society360AdminDataStore.URL+"PurchaseRequestUnApproved";

        // These pairs go to setHttpHeaderParams, so they are sent as Accept and Content-type
        // headers declaring a JSON body.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity entity = null;
        try {
            // The body is a one-key object, for example {"SocietyId":"12"} when the stored id is
            // 12; if building it throws, entity stays null and executeRequest is still called with
            // that null entity.
            JSONStringer jsonlogin = new JSONStringer()
                    .object().key("SocietyId").value(userId)
                    .endObject();

            Log.e("Login user", jsonlogin.toString());

            entity = new StringEntity(jsonlogin.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder builder =  new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                // The cast assumes FeedManager passes a FeedResponse to this callback.
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {

                        // A literal [] means no records; tvError is only made visible, so it shows
                        // whatever text it already holds.
                        if (feedResponse.getResonseString().equals("[]")) {
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            Log.v("UnApproved Requests ", feedResponse.getResonseString());
                        } else {
                            // The regex removes a run of four backslashes outright, turns a
                            // backslash followed by \" into \", and drops any other single
                            // backslash: \"Amt\" becomes "Amt", while the four characters \\\"
                            // become \".
                            try {
                                // Unescaped as ProfileView does, so a quote inside a value keeps
                                // its backslash.
                                String output = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                                // Drops two characters from each end: a 20-character string keeps
                                // indices 2 to 17, 16 characters. What remains must parse as a
                                // JSON array, or the catch below shows an error.
                                String finaloutput = output.substring(2, output.length() - 2);

                                // A reply under four characters makes the substring above throw
                                // StringIndexOutOfBoundsException, and exactly four leaves an
                                // empty string that JSONArray rejects; both land in the catch.
                                JSONArray member_list = new JSONArray(finaloutput);
                                Log.v("Approved Requests ", member_list.toString());

                                for (int i = 0; i < member_list.length(); i++) {

                                    ExpenseTransactionModel expenseTransactionModel = new ExpenseTransactionModel();
                                    JSONObject response_object = member_list.getJSONObject(i);

                                    // Every key is optional, so a missing key leaves that model
                                    // field unset. getString also converts non-string values, so a
                                    // numeric Amt of 250 is stored as "250".
                                    if (response_object.has("Purchaserequestid")) {
                                        String id = response_object.getString("Purchaserequestid");
                                        expenseTransactionModel.setsNo(id);
                                    }

                                    if (response_object.has("Title")) {
                                        String desc = response_object.getString("Title");
                                        expenseTransactionModel.setTitle(desc);
                                    }

                                    if (response_object.has("Vendorname")) {
                                        String amt = response_object.getString("Vendorname");
                                        expenseTransactionModel.setVendorName(amt);
                                    }

                                    if (response_object.has("Description")) {
                                        String type = response_object.getString("Description");
                                        expenseTransactionModel.setDescr(type);
                                    }

                                    if (response_object.has("Amt")) {
                                        String date = response_object.getString("Amt");
                                        expenseTransactionModel.setAmt(date);
                                    }

                                    if (response_object.has("Approvedname")) {
                                        String apprBy = response_object.getString("Approvedname");
                                        expenseTransactionModel.setApprovedBy(apprBy);
                                    }

                                    if (response_object.has("Unapprovedname")) {
                                        String appPend = response_object.getString("Unapprovedname");
                                        expenseTransactionModel.setApprovalPending(appPend);
                                    }

                                    if (response_object.has("Rejectedname")) {
                                        String rejBy = response_object.getString("Rejectedname");
                                        expenseTransactionModel.setRejectedBy(rejBy);
                                    }

                                    expenseTransactionModelList.add(expenseTransactionModel);
                                }
                                // Reached only after every row has parsed; one bad row sends the
                                // whole reply to the catch, so no partial list is shown.
                                loadUnApprovedList();

                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Something went wrong!!");
                            }
                        }

                    } else {
                        // A successful status with a null body is treated as no records, and the
                        // message says so.
                        pdialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("No Record Found!!");
                    }

                } else {
                    // Any status that does not count as success shows the generic error text.
                    pdialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!!");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairs);
        // The built params and the JSON entity go to FeedManager together; the callback registered
        // on the builder receives the reply.
        FeedManager.getInstance().executeRequest(builder.build(), entity);
    }

    /**
     * Attaches a new layout manager and adapter on each call, so a repeated load replaces the
     * shown list instead of appending to it.
     */
    private void loadUnApprovedList() {
        pdialog.dismiss();
        rV.setLayoutManager( new LinearLayoutManager(mContext ));
        UnApprovedAdapter adapter = new UnApprovedAdapter(mContext, expenseTransactionModelList);
        rV.setAdapter(adapter);
    }

}
