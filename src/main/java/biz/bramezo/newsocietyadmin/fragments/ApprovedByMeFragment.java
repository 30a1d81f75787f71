/*
 * Loads the purchase requests that the stored user has approved and lists them. initUIFirstTime
 * builds the progress dialog, finds the views and calls getApprovedByMeList. That method reads the
 * society and user IDs from shared preferences, posts them as a JSON body through FeedManager, and
 * handles the reply in an OnDataProcessed callback. The callback either shows tvError, or
 * unescapes and trims the reply, parses it into ExpenseTransactionModel items in
 * expenseTransactionModelList, and hands that list to loadUnApprovedList, which binds it to the
 * RecyclerView through ApprovedAdapter. Each branch of the callback dismisses the progress dialog
 * that was shown when the request started.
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

public class ApprovedByMeFragment extends BaseFragment {
    private RecyclerView rV;
    private ProgressDialog pdialog;
    /**
     * Replaced with a new empty list on every getApprovedByMeList call, so a repeated fetch does
     * not append to rows from an earlier one; the adapter receives this same list object.
     */
    private List<ExpenseTransactionModel> expenseTransactionModelList;
    /**
     * userId holds the value stored under SocietyID and refUserId the value stored under
     * Ref_User_ID; both are reread on each fetch and sent as SocietyId and UserID.
     */
    private String  userId, refUserId;
    private TextView tvError;

    public static ApprovedByMeFragment newInstance()
    {
        return new ApprovedByMeFragment();
    }

    @Override
    protected void setActionBar()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_approved_by_me, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime()
    {
        // Built before getApprovedByMeList runs because that method shows it straight away;
        // mContext is already set here, since BaseFragment assigns it in onActivityCreated before
        // calling initUIFirstTime.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading !!");
        rV = (RecyclerView) mView.findViewById(R.id.rV);
        tvError = (TextView) mView.findViewById(R.id.tvError);
        // Starts the network fetch as soon as the views are found, so the list loads each time
        // onActivityCreated runs.
        getApprovedByMeList();
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item)
    {
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    public void getApprovedByMeList(){


        pdialog.show();

        expenseTransactionModelList = new ArrayList<>();

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        userId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        refUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);

        // The endpoint name is appended to the base URL held in Society360AdminDataStore.
        String url = Society360AdminDataStore.URL+"PurchaseRequestApprovedByMe";

        // These headers mark the POST body as JSON and ask for a JSON reply.
        List<BasicNameValuePair> headerValuePairs = new ArrayList<>();
        headerValuePairs.add(new BasicNameValuePair("Accept", "application/json"));
        headerValuePairs.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try {
            // With stored IDs 12 and 34 this produces the body {"SocietyId":"12","UserID":"34"}.
            JSONStringer jsonStringer = new JSONStringer().object()
                    .key("SocietyId").value(userId)
                    .key("UserID").value(refUserId)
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


        // PostParamBuilder pairs the URL with the callback that FeedManager invokes with the
        // response; the callback writes to pdialog, tvError and the list, which are all fields of
        // this fragment.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                int statCode = feedResponse.getStatusCode();
                Log.e("Status", String.valueOf(statCode));
                // A request that did not succeed skips parsing and shows the generic error text.
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        // An exact "[]" reply means there are no approved requests, so only
                        // tvError is revealed and its text is left as it was.
                        if (feedResponse.getResonseString().equals("[]")) {
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            Log.v("ApprovedByMe Requests ", feedResponse.getResonseString());

                        }else {

                            try {
                                // The array arrives wrapped and escaped; unescape it as ProfileView does and strip the outer two characters on each side
                                String stringRespnse = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                                // After the backslashes are removed, a 10-character string keeps
                                // indexes 2 to 7, which is 6 characters. Anything under 4
                                // characters makes substring throw
                                // StringIndexOutOfBoundsException, which the catch below
                                // handles.
                                stringRespnse = stringRespnse.substring(2, stringRespnse.length() - 2);
                                JSONArray jsonObject = new JSONArray(stringRespnse);
                                Log.v("ApprovedByMe Requests ", jsonObject.toString());
                                 // getJSONObject throws JSONException for an element that is not
                                 // an object; control then jumps to the catch with the earlier
                                 // rows already in the list, but they are never shown.
                                 for(int i = 0; i < jsonObject.length(); i++){
                                     ExpenseTransactionModel expenseTransactionModel = new ExpenseTransactionModel();
                                     JSONObject jsonObject1 = jsonObject.getJSONObject(i);
                                     // Each key is copied only when present, so a missing key just
                                     // leaves that setter uncalled; getString also converts
                                     // numbers, so an Amt of 250.5 becomes "250.5".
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
                                // Reached only after every element has parsed, so the RecyclerView
                                // is given the complete list.
                                loadUnApprovedList();

                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Something went wrong!!");
                            }
                        }
                    }else {
                        // A succeeded response with no body string counts as No Record Found
                        // rather than as a failure.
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

        // hashCode() returns the same value BaseFragment stores in mFragmentTaskId, so this
        // request's callback carries the id that onDestroyView passes to
        // FeedManager.removeCallBacks.
        paramBuilder.setActivityTaskId(hashCode());
        paramBuilder.setHttpHeaderParams(headerValuePairs);
        FeedParams params = paramBuilder.build();
        FeedManager.getInstance().executeRequest(params, stringEntity);

    }


    /**
     * Dismisses the dialog, then installs a vertical LinearLayoutManager and a new ApprovedAdapter
     * over the parsed list; every successful fetch creates a new manager and a new adapter.
     */
    private void loadUnApprovedList() {
        pdialog.dismiss();
        rV.setLayoutManager(new LinearLayoutManager(mContext));
        ApprovedAdapter adapter = new ApprovedAdapter(mContext, expenseTransactionModelList);
        rV.setAdapter(adapter);
    }
}
