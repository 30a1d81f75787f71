/*
 * Fetches the society's approved purchase requests and shows them in a RecyclerView.
 * initUIFirstTime prepares the progress dialog and views, then calls getApprovedList. That method
 * posts the stored SocietyID as JSON through FeedManager and processes the reply in an
 * OnDataProcessed callback. The callback shows tvError for a failed, empty or unparsable reply.
 * Otherwise it unescapes and trims the text, turns each array element into an
 * ExpenseTransactionModel in expenseTransactionModelList, and calls loadApprovedList to attach
 * that list to the RecyclerView through ApprovedAdapter.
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
import biz.bramezo.newsocietyadmin.adapters.ApprovedAdapter;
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

public class ApprovedFragment extends BaseFragment {
    private RecyclerView rV;
    private ProgressDialog pdialog;
    /**
     * A new list is assigned at the start of each getApprovedList call; the callback appends to
     * it, and loadApprovedList hands the same object to the adapter.
     */
    private List<ExpenseTransactionModel> expenseTransactionModelList;
    /**
     * Holds the value stored under SocietyID; it is reread on each fetch and sent as SocietyId.
     */
    private String  userId;
    private TextView tvError;

    public static ApprovedFragment newInstance()
    {
        return new ApprovedFragment();
    }

    @Override
    protected void setActionBar()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_approved, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime()
    {
        // pdialog has to exist before getApprovedList runs, because that method shows it first;
        // initUIFirstTime is called from BaseFragment.onActivityCreated after mContext is set.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading !!");
        rV = (RecyclerView) mView.findViewById(R.id.rV);
        tvError = (TextView) mView.findViewById(R.id.tvError);
        getApprovedList();
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item)
    {
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    public void getApprovedList(){


        pdialog.show();

        expenseTransactionModelList = new ArrayList<>();

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        // The preference is read again on every call, so a changed society ID takes effect on the
        // next fetch.
        userId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        String url = Society360AdminDataStore.URL+"PurchaseRequestApproved";

        List<BasicNameValuePair> headerValuePairs = new ArrayList<>();
        headerValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        headerValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {
            // For a stored ID of 7 the body is {"SocietyId":"7"}.
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(userId)
                    .endObject();
            Log.e("Login user", jsonStringer.toString());
            stringEntity = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The anonymous callback holds a reference to this fragment and updates its dialog, error
        // view and list when FeedManager delivers the response.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                int statCode = feedResponse.getStatusCode();
                Log.e("Status", String.valueOf(statCode));
                // Only a succeeded response is parsed; any other response shows the generic error
                // text.
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        // The literal "[]" is treated as no records: it only reveals tvError and
                        // leaves its text unchanged.
                        if (feedResponse.getResonseString().equals("[]")) {
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            Log.v("Approved Requests ", feedResponse.getResonseString());

                        }else {

                            try {
                                // The array arrives wrapped and escaped; unescape it as ProfileView does and strip the outer two characters on each side
                                String stringRespnse = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                                // For example, a 12-character string, after backslash removal,
                                // keeps indexes 2 to 9. Below 4 characters, substring throws
                                // StringIndexOutOfBoundsException, which the catch below also takes.
                                stringRespnse = stringRespnse.substring(2, stringRespnse.length() - 2);
                                JSONArray jsonObject = new JSONArray(stringRespnse);
                                Log.v("Approved Requests ", jsonObject.toString());
                                 // A non-object element makes getJSONObject throw JSONException,
                                 // which jumps to the catch with part of the list filled but not
                                 // displayed.
                                 for(int i = 0; i < jsonObject.length(); i++){
                                     ExpenseTransactionModel expenseTransactionModel = new ExpenseTransactionModel();
                                     JSONObject jsonObject1 = jsonObject.getJSONObject(i);
                                     // Absent keys are skipped rather than treated as a failure,
                                     // and getString converts numbers to text, so an Amt of 1200
                                     // becomes "1200".
                                     if(jsonObject1.has("Purchaserequestid")){
                                         expenseTransactionModel.setsNo(jsonObject1.getString("Purchaserequestid"));
                                     }
                                     if(jsonObject1.has("Title")){
                                         expenseTransactionModel.setTitle(jsonObject1.getString("Title"));
                                     }
                                     if(jsonObject1.has("Vendorname")){
                                         expenseTransactionModel.setVendorName(jsonObject1.getString("Vendorname"));
                                     }
                                     if(jsonObject1.has("Description")){
                                         expenseTransactionModel.setDescr(jsonObject1.getString("Description"));
                                     }
                                     if(jsonObject1.has("Amt")){
                                         expenseTransactionModel.setAmt(jsonObject1.getString("Amt"));
                                     }

                                     expenseTransactionModelList.add(expenseTransactionModel);
                                 }
                                // Only reached when the whole array has parsed.
                                loadApprovedList();

                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Something went wrong!!");
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }else {
                        // A succeeded response without a body string is shown as No Record Found
                        // rather than as an error.
                        pdialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("No Record Found!!");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!!");
                }

            }


        });

        // Tags the request with this fragment's hashCode(), which matches mFragmentTaskId, so
        // BaseFragment.onDestroyView can pass the same id to FeedManager.removeCallBacks.
        paramBuilder.setActivityTaskId(hashCode());
        paramBuilder.setHttpHeaderParams(headerValuePairs);
        FeedParams params = paramBuilder.build();
        FeedManager.getInstance().executeRequest(params, stringEntity);

    }


    /**
     * Closes the dialog and installs a new vertical LinearLayoutManager and a new ApprovedAdapter
     * each time data arrives.
     */
    private void loadApprovedList() {
        pdialog.dismiss();
        rV.setLayoutManager(new LinearLayoutManager(mContext));
        ApprovedAdapter adapter = new ApprovedAdapter(mContext, expenseTransactionModelList);
        rV.setAdapter(adapter);
    }
}
