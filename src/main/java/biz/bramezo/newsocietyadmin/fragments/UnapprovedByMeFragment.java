/*
 * Loads the list that the PurchaseRequestUnApprovedByMe endpoint returns for the stored society
 * and user, and shows it for approval. getUnapprovedByMeList posts both ids and turns each object
 * in the reply into an ExpenseTransactionModel, and loadUnApprovedByMeList hands that list to an
 * UnApprovedByMeAdapter on the RecyclerView. The approve button delegates to that adapter, so it
 * acts only once a list has loaded. A progress dialog shown at the start of each load is dismissed
 * on every outcome, and empty, missing or unparsable replies show tvError and hide the approve
 * button.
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
import android.widget.Button;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.adapters.UnApprovedByMeAdapter;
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

public class UnapprovedByMeFragment extends BaseFragment {
    private ProgressDialog pdialog;

    /**
     * userId actually holds the SocietyID preference and refUserId the Ref_User_ID preference;
     * they are sent as SocietyId and UserID.
     */
    private String userId, refUserId;
    private List<ExpenseTransactionModel> expenseTransactionModelList;
    private RecyclerView rV;
    private UnApprovedByMeAdapter adapter;
    private TextView tvError;
    private Button btnApprove;
    private ExpenseTransaction parentFrag;

    public UnapprovedByMeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments; everything the load needs comes from shared
     * preferences.
     */
    public static UnapprovedByMeFragment newInstance() {
        UnapprovedByMeFragment f = new UnapprovedByMeFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it, because the fragment manager adds
        // the returned view itself.
        mView = inflater.inflate(R.layout.fragment_unapproved_by_me, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        // The dialog gets its title and message once here; it is reused for every load and also
        // handed to the adapter.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading !!");

        rV = (RecyclerView) mView.findViewById(R.id.rV);
        tvError = (TextView) mView.findViewById(R.id.tvError);
        btnApprove = (Button) mView.findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter stays null until the first successful load, so taps before then do
                // nothing.
                if (adapter != null) {
                    adapter.approve();
                }
            }
        });

        // Loading starts as soon as the views are bound.
        getUnapprovedByMeList();
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
    }

    public void getUnapprovedByMeList() {
        // Each branch of the callback below dismisses this dialog, either directly or through
        // loadUnApprovedByMeList.
        pdialog.show();
        // A new list for each call stops a reload from appending to the rows of an earlier one.
        expenseTransactionModelList = new ArrayList<>();
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        userId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        refUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);

        String strURL = Society360AdminDataStore.URL+"PurchaseRequestUnApprovedByMe";

        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept","application/json"));
        headerParams.add(new BasicNameValuePair("Content-type","application/json"));

        StringEntity stringEntity = null;
        try {

            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(userId)
                    .key("UserID").value(refUserId)
                    .endObject();
            Log.e("Login user",jsonStringer.toString());

            stringEntity = new StringEntity(jsonStringer.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        StringEntity se = null;
        try {
            se = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response _response) {
                FeedResponse feedResponse = (FeedResponse) _response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()){
                    if(feedResponse.getResonseString() != null){
                        // Only the exact text [] counts as empty; it shows tvError with the text
                        // it already has, while the null-body and error branches set their own
                        // messages.
                        if(feedResponse.getResonseString().equals("[]")) {
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            Log.v("UnApprovedBYMe", feedResponse.getResonseString());
                            btnApprove.setVisibility(View.GONE);
                        }else {
                            try {
                                String response = feedResponse.getResonseString();
                                // The first alternative deletes a run of four backslashes. The
                                // second deletes a lone backslash, but when that backslash is
                                // followed by \" the group puts those two characters back, so the
                                // text \\\" becomes \".
                                response = response.replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                                // Backslashes are removed as in ProfileView (a quote in a value
                                // keeps its own), then two characters are cut from each
                                // end. For a 40-character response, substring(2, 38) keeps the
                                // middle 36.
                                response = response.substring(2, response.length() -2);
                                JSONArray jArray = new JSONArray(response);
                                Log.v("UnApprovedBYMe", jArray.toString());
                                for (int i = 0; i < jArray.length(); i++) {
                                    ExpenseTransactionModel unApprovedByMeModule = new ExpenseTransactionModel();
                                    JSONObject json_obj = jArray.getJSONObject(i);
                                    // Each key is optional; a missing key just leaves that setter
                                    // uncalled for the row.
                                    if (json_obj.has("Purchaserequestid")) {
                                        unApprovedByMeModule.setsNo(json_obj.getString("Purchaserequestid"));
                                    }
                                    if (json_obj.has("Title")) {
                                        unApprovedByMeModule.setTitle(json_obj.getString("Title"));
                                    }
                                    if (json_obj.has("Vendorname")) {
                                        unApprovedByMeModule.setVendorName(json_obj.getString("Vendorname"));
                                    }
                                    if (json_obj.has("Description")) {
                                        unApprovedByMeModule.setDescr(json_obj.getString("Description"));
                                    }
                                    if (json_obj.has("Amt")) {
                                        unApprovedByMeModule.setAmt(json_obj.getString("Amt"));
                                    }
                                    // Every row starts unchecked with an empty remark, whatever
                                    // the server sent.
                                    unApprovedByMeModule.setCheckboxState(false);
                                    unApprovedByMeModule.setRemark("");
                                    expenseTransactionModelList.add(unApprovedByMeModule);
                                }

                                // Reached only after every element has parsed; one bad element
                                // sends the whole reply to the catch and no rows are shown.
                                loadUnApprovedByMeList();
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Something went wrong!!");
                                btnApprove.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        pdialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText("No Record Found!!");
                        btnApprove.setVisibility(View.GONE);
                    }
                }else {
                    btnApprove.setVisibility(View.GONE);
                    pdialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!!");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * Dismisses the load dialog, then installs a new layout manager and a new adapter over the
     * freshly built list on each successful load; the adapter gets the same dialog.
     */
    private void loadUnApprovedByMeList() {
        pdialog.dismiss();
        rV.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new UnApprovedByMeAdapter(mContext, expenseTransactionModelList, pdialog);
        rV.setAdapter(adapter);

    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }

    @Override
    protected void setActionBar() {
    }

}
