/*
 * Lists the society's purchase requests in a RecyclerView. Setup creates a progress dialog, binds
 * the list and error views, and calls getPurchaseRequest, which posts the society ID read from
 * shared preferences and handles the reply in an asynchronous callback. That callback either turns
 * each JSON object into an ExpenseTransactionModel and hands the collected list to
 * loadPurchaseRequestList, or dismisses the dialog and shows tvError. The list field is rebuilt at
 * the start of each request and read only after parsing completes.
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
import biz.bramezo.newsocietyadmin.adapters.ExpenseTransactionAdapter;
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

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PurchaseRequestFragment extends BaseFragment {

    private RecyclerView rV;
    private ProgressDialog pdialog;
    private TextView tvError;

    /**
     * Holds the value read from shared preferences under SocietyID and sent as the request's
     * SocietyId.
     */
    private String userId;
    /**
     * Filled by the reply callback and handed to the adapter; replaced by a new list on each
     * request, so repeated calls do not accumulate rows.
     */
    private List<ExpenseTransactionModel> expenseTransactionModelList;

    /**
     * Creates the fragment without arguments; nothing here reads getArguments.
     */
    public static PurchaseRequestFragment newInstance() {
        PurchaseRequestFragment fragment = new PurchaseRequestFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the root's XML layout parameters
        // are resolved for that parent.
        mView = inflater.inflate(R.layout.fragment_purchase_request, container,
                false);
        return mView;
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void initUIFirstTime() {
        // Built here but shown by getPurchaseRequest, so each reload shows the same dialog again.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading !!");
        rV = (RecyclerView) mView.findViewById(R.id.rV);
        tvError = (TextView) mView.findViewById(R.id.tvError);
        getPurchaseRequest();
    }

    /**
     * Can be called again to reload; it shows the dialog first, and every branch of the callback
     * dismisses it.
     */
    public void getPurchaseRequest() {
        pdialog.show();
        expenseTransactionModelList = new ArrayList<>();
        userId = new DeviceResourceManager(getContext()).getDataFromSharedPref("SocietyID", true);
        String strUrl = Society360AdminDataStore.URL + "BindPurchaseRequestGrid";

        List<BasicNameValuePair> headerList = new ArrayList<BasicNameValuePair>();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        headerList.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity paramList = null, param = null;
        try {

            // Body is {"SocietyId":"<value>"}; if building it throws, param stays null and the
            // request is still executed with it.
            JSONStringer jsongen = new JSONStringer().object().key("SocietyId")
                    .value(userId)
                    .endObject();

            Log.e("Login user", jsongen.toString());

            param = new StringEntity(jsongen.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            paramList = new StringEntity("");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(
                strUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {

                        // Only the exact reply [] counts as empty; tvError is made visible with
                        // whatever text it already holds, because this branch sets none.
                        if (feedResponse.getResonseString().equals("[]")) {
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            Log.v("Purchase Requests ", feedResponse.getResonseString());
                        } else {
                            try {
                                String mGsonString = feedResponse
                                        .getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                                // Backslashes are removed as in ProfileView (a quote in a value
                                // keeps its own) and two characters are cut from each
                                // end before parsing. For a 20-character reply, indices 2 to 17
                                // are kept. A reply under four characters counts as unparsable.
                                if (mGsonString.length() < 4) {
                                    throw new JSONException("Reply too short: " + mGsonString);
                                }
                                mGsonString = mGsonString.substring(2, mGsonString.length() - 2);

                                JSONArray jsonArray = new JSONArray(
                                        mGsonString);

                                Log.v("Purchase Requests ", jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ExpenseTransactionModel expenseTransactionModel = new ExpenseTransactionModel();
                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);
                                    // Each key is optional; a missing key leaves that model
                                    // property unset instead of rejecting the row.
                                    if (jsonObject.has("Purchaserequestid"))
                                        expenseTransactionModel.setsNo(jsonObject
                                                .getString("Purchaserequestid"));

                                    if (jsonObject.has("Title"))
                                        expenseTransactionModel.setTitle(jsonObject
                                                .getString("Title"));

                                    if (jsonObject.has("Vendorname"))
                                        expenseTransactionModel.setVendorName(jsonObject
                                                .getString("Vendorname"));

                                    // Rows are kept in the order the reply lists them.
                                    expenseTransactionModelList.add(expenseTransactionModel);

                                }

                                // Runs even when the array is empty, giving an adapter with no
                                // rows rather than showing the error text.
                                loadPurchaseRequestList();

                            } catch (JSONException e) {
                                // Any parse failure, including the short-reply case above,
                                // dismisses the dialog and shows the generic error text.
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Something went wrong!!");
                            }
                        }
                    } else {
                        // use no record found cos server empty.
                        pdialog.dismiss();
                        // A successful request with no body is reported as having no records.
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("No Record Found!!");
                    }
                } else {
                    // A failed request dismisses the dialog and shows the generic error.
                    pdialog.dismiss();

                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!!");
                }
            }

        });

        // Tags the request with this fragment's hash code and attaches the JSON Accept and
        // Content-type headers.
        paramBuilder.setActivityTaskId(hashCode()).setHttpHeaderParams(headerList);
        FeedParams feedParam = paramBuilder.build();

        // Only param is sent as the POST body; results arrive through the callback above.
        FeedManager.getInstance().executeRequest(feedParam, param);
    }

    private void loadPurchaseRequestList() {
        pdialog.dismiss();
        // A new layout manager and adapter are installed on every load, replacing any list shown
        // before.
        rV.setLayoutManager(new LinearLayoutManager(mContext));
        ExpenseTransactionAdapter expenseTransactionAdapter = new ExpenseTransactionAdapter(mContext, expenseTransactionModelList);
        rV.setAdapter(expenseTransactionAdapter);

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }
}
