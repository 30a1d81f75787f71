/*
 * Fetches the tickets that match a filter and lists them as tappable rows. The filter values
 * arrive in the arguments read by onCreateView. initUIFirstTime adds the society id from shared
 * preferences, sets an empty ticket number to "0", shows a modal progress dialog and calls
 * callGenDataList. That method clears listUnapprov and posts the filter to the GetBindFilter
 * endpoint. The callback strips backslashes, trims the reply and parses it into TicketModel
 * entries, then renders them through loadMeeting or shows the nodata view or a toast. Tapping a
 * row opens EditOpenTicketFragment, and each rendered ticket id is appended to the static
 * UnapproveSwitchModel.ListReferenceId list.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.TicketModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.views.NoDataAvailableView;
import biz.bramezo.newsocietyadmin.views.OpenTicketSingleView;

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
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class OpenTicketFragment extends BaseFragment {

    private String strSId, strUserId, strSocName, strLoginType, strLevel;
    private ProgressDialog pdialog;
    private LinearLayout ll_unapprov;
    /**
     * onCreateView replaces these defaults with the arguments. Bundle.getString returns null for
     * an absent key, so a default does not survive a missing argument.
     */
    private String strtTicCat = "0", strtTicSubCat = "0",strtType = "All";
    /**
     * Filter values copied from the arguments and sent in the request body.
     */
    private String strFlat,strService,strFromDate,strToDate,strTickNo,strSupervise;
    /**
     * Parsed tickets. callGenDataList clears the list before each request, so only the latest
     * reply's tickets are rendered.
     */
    private ArrayList<TicketModel> listUnapprov = new ArrayList<TicketModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.list_fragment, null);
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this line throws.
        strtTicCat = getArguments().getString("strtTicCat");
        strtTicSubCat = getArguments().getString("strtTicSubCat");
        strtType = getArguments().getString("strtType");
        strService = getArguments().getString("strService");
        strSupervise = getArguments().getString("strSupervise");
        strFromDate = getArguments().getString("strFromDate");
        strToDate = getArguments().getString("strToDate");
        strTickNo = getArguments().getString("strTickNo");
        strFlat = getArguments().getString("strFlat");
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        ll_unapprov = (LinearLayout) mView.findViewById(R.id.fragmentViewMerge);
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType = deviceResourceManager.getDataFromSharedPref("LoginType",true);
        // Both branches show the same dialog and call callGenDataList; they differ only in how the
        // ticket number is set.
        if(!TextUtils.isEmpty(strTickNo) && strTickNo != null) {
            pdialog = new ProgressDialog(mContext);
            pdialog.setMessage("Fetching Data...");
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.show();
            callGenDataList();
        } else {
            // A null or empty ticket number is sent as "0".
            strTickNo = "0";
            pdialog = new ProgressDialog(mContext);
            pdialog.setMessage("Fetching Data...");
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.show();
            callGenDataList();
        }
    }

    @Override
    protected void setActionBar() {

    }

    protected void callGenDataList() {
        // Clearing first stops a repeated call from rendering an earlier reply's tickets alongside
        // the new ones.
        if(listUnapprov!=null){
            listUnapprov.clear();
        }
        String serviceURL = Society360AdminDataStore.URL+"GetBindFilter";
        List<NameValuePair> httpHeaderParams = new ArrayList<NameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try{
            // Null filter values, such as a date that was not passed, are written as JSON null.
            // Keys differ from the argument names: strService goes out as servicesBy and
            // strSupervise as SupBy.
            JSONStringer  body = new JSONStringer().object()
                    .key("Ticket").value(strTickNo)
                    .key("Category").value(strtTicCat)
                    .key("FromDate").value(strFromDate)
                    .key("ToDate").value(strToDate)
                    .key("IssueType").value(strtType)
                    .key("SocietyId").value(strSId)
                    .key("servicesBy").value(strService)
                    .key("SupBy").value(strSupervise)
                    .key("FlatNo").value(strFlat)
                    .endObject();
            stringEntity = new StringEntity(body.toString());
            Log.e("Filter",body.toString());
        }catch (Exception e1) {
            // If building fails, stringEntity stays null and the request is still executed with
            // it.
            e1.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(serviceURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                Log.e("Statuscode", String.valueOf(((FeedResponse) response).getStatusCode()));
                if (((FeedResponse) response).hasSucceeded()) {
                    if (((FeedResponse) response).getResonseString() != null) {
                        Log.e("Open Meeting",((FeedResponse) response).getResonseString().toString());
                        try {
                            String strRes = ((FeedResponse) response).getResonseString();
                            // Every backslash is dropped, so {\"TicketNo\":\"7\"} becomes
                            // {"TicketNo":"7"}. Unlike the meeting list, a quote escaped inside a
                            // value loses its backslash too.
                            strRes = strRes.replaceAll("\\\\","");
                            Log.e("Open Meeting",strRes);
                            // A reply of two characters or fewer takes the nodata path instead of
                            // being parsed.
                            if(strRes.length()>2&&strRes != null){
                                // strip the two wrapping characters on each side of the JSON array
                                strRes = strRes.substring(2, strRes.length()-2);
                                Log.v("Filter",strRes);
                                JSONArray array = new JSONArray(strRes);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jo = array.getJSONObject(i);
                                    TicketModel rio = new TicketModel();
                                    // Keys are copied only when present; getString returns
                                    // non-string values as text, so a numeric Days of 5 becomes
                                    // "5".
                                    if(jo.has("TicketId")) {
                                        rio.setTicketId(jo.getString("TicketId"));
                                    }
                                    if(jo.has("TicketNo")){
                                        rio.setTicketNo(jo.getString("TicketNo"));
                                    }
                                    if(jo.has("Category")){
                                        rio.setCategory(jo.getString("Category"));
                                    }
                                    if(jo.has("Days")){
                                        rio.setDays(jo.getString("Days"));
                                    }
                                    if(jo.has("HelpSubCatName")){
                                        rio.setHelpSubCatName(jo.getString("HelpSubCatName"));
                                    }
                                    if(jo.has("Note")){
                                        rio.setNote(jo.getString("Note"));
                                    }
                                    if(jo.has("IsUrgent")){
                                        rio.setIsUrgent(jo.getString("IsUrgent"));
                                    }
                                    if(jo.has("OpenedOn")){
                                        rio.setOpenedOn(jo.getString("OpenedOn"));
                                    }
                                    if(jo.has("CreateBy")){
                                        rio.setCreateBy(jo.getString("CreateBy"));
                                    }
                                    if(jo.has("FlatNo")){
                                        rio.setFlatNo(jo.getString("FlatNo"));
                                    }
                                    if(jo.has("Status")){
                                        rio.setStatus(jo.getString("Status"));
                                    }
                                    if(jo.has("Name")){
                                        rio.setName(jo.getString("Name"));
                                    }
                                    if(jo.has("ServiceBy")){
                                        rio.setServiceBy(jo.getString("ServiceBy"));
                                    }
                                    if(jo.has("SupervisedBy")){
                                        rio.setSupervisedBy(jo.getString("SupervisedBy"));
                                    }
                                    if(jo.has("LastUpdated")){
                                        rio.setLastUpdated(jo.getString("LastUpdated"));
                                    }
                                    if(jo.has("LastUpdated1")){
                                        rio.setLastUpdated1(jo.getString("LastUpdated1"));
                                    }
                                    if(jo.has("CreatedDate")){
                                        rio.setCreatedDate(jo.getString("CreatedDate"));
                                    }
                                    if(jo.has("WatchTicket")){
                                        rio.setWatchTicket(jo.getString("WatchTicket"));
                                    }
                                    if(jo.has("IssueType")){
                                        rio.setIssueType(jo.getString("IssueType"));
                                    }

                                    listUnapprov.add(rio);
                                }
                                // Rows are built only after every element in the array has parsed.
                                loadMeeting();
                            } else {
                                pdialog.dismiss();
                                blankView();
                            }

                        } catch (JSONException e) {
                            // On a parse error the exception is only logged. Neither loadMeeting
                            // nor blankView runs, so the container keeps its earlier content.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }else {
                        pdialog.dismiss();
                        // A null body or a failed request shows a toast instead of the nodata
                        // view, and the container's current rows stay in place.
                        Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                }else {
                    pdialog.dismiss();
                    Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(httpHeaderParams);
        FeedManager.getInstance().executeRequest(feedParams.build(),stringEntity);
    }

    /**
     * Clears the container and adds one ticket_single_view row per ticket, all built by a single
     * OpenTicketSingleView. Each row is tagged with its index as a string, such as "0" for the
     * first.
     */
    private void loadMeeting() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        OpenTicketSingleView unapprov = new OpenTicketSingleView(mContext);
        Log.e("List size",String.valueOf(listUnapprov.size()));
        for (int i = 0; i < listUnapprov.size(); i++) {
            Log.e("Number",String.valueOf(i));
            View ll_tt = unapprov.getNewView(R.layout.ticket_single_view, ll_unapprov, listUnapprov.get(i));
            ll_tt.setTag(String.valueOf(i));
            // Ticket ids are appended to the static UnapproveSwitchModel.ListReferenceId list
            // without resetting it, so the list grows with every load.
            UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(i).getTicketId().toString());
            // A final local for each iteration gives every click listener its own ticket rather
            // than the loop index.
            final TicketModel ticketModel = listUnapprov.get(i);
            Log.e("array add",listUnapprov.get(i).getTicketNo().toString());
            ll_tt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit screen gets the ticket's id, number and Days value under the keys
                    // id, no and openFor; MainActivity.changeFragmentMain then shows it.
                    EditOpenTicketFragment editOpenTicketFragment = new EditOpenTicketFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id",ticketModel.getTicketId());
                    bundle.putString("no",ticketModel.getTicketNo());
                    bundle.putString("openFor",ticketModel.getDays());
                    editOpenTicketFragment.setArguments(bundle);
                    ((MainActivity) getContext()).changeFragmentMain(editOpenTicketFragment);
                }
            });
            ll_unapprov.addView(ll_tt);
        }
    }

    @Override
    public void onResume() {
        // The host activity must be MainActivity, or the cast after this call throws
        // ClassCastException.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Replaces the container's content with the nodata layout and dismisses the dialog, which the
     * caller may already have dismissed.
     */
    private void blankView() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        NoDataAvailableView noDataAvailableView = new NoDataAvailableView(mContext);
        ll_unapprov.addView(noDataAvailableView.getNewView(R.layout.nodata, ll_unapprov));
    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuElement) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }
}
