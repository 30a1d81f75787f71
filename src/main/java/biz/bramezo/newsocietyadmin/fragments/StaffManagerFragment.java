/*
 * Lists the members of one block of the current society. initUIFirstTime reads the society id from
 * shared preferences, shows a progress dialog and calls addBlocks, which posts the id to the block
 * endpoint, parses the reply into blockList and hands off to loadBlock to fill the spinner. Each
 * spinner selection records the block's name and id and calls addViewMember, which posts the
 * society and block ids, refills ListApprove and renders it through loadCustomer, or shows a blank
 * row when the reply body is too short. The single pdialog field is shown, replaced and dismissed
 * across these steps, and memberRequest makes only the latest member request update the screen.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.ApproveModel;
import biz.bramezo.newsocietyadmin.models.BlockModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.views.ApproveView;
import biz.bramezo.newsocietyadmin.views.BlankView;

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

public class StaffManagerFragment extends BaseFragment {

    /**
     * Block picker; its positions line up with blockList because loadBlock builds the adapter from
     * blockList in order.
     */
    private Spinner spnBlock;
    private ProgressDialog pdialog;
    /**
     * Container for the member rows; loadCustomer and blankView both empty it before adding to it.
     */
    private LinearLayout ll_unapprov;

    private String strUserId;
    private String strSId;
    private String strBlockName;
    /**
     * Set by the spinner listener from the selected block and sent as Ref_AddBlock_ID by
     * addViewMember.
     */
    private String strBlockId;
    private String strSocName;
    private ArrayAdapter<String> adapterBlock;
    /**
     * Appended to in response order by addBlocks; index i here is spinner position i.
     */
    private ArrayList<BlockModel> blockList = new ArrayList<>();
    /**
     * Cleared and refilled by each accepted member response, then drawn by loadCustomer.
     */
    private ArrayList<ApproveModel> ListApprove = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        // Passing a null parent means the layout's root is inflated without layout params from any
        // container.
        mView = inflater.inflate(R.layout.view_member_fragmnet, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        spnBlock = (Spinner) mView.findViewById(R.id.view_member_spnBlock);

        ll_unapprov = (LinearLayout) mView.findViewById(R.id.view_mem_LLlistview);

        getActivity().setTitle("View Member");

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        // strSId is the SocietyId sent in both the block and the member requests.
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);

        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Data...");
        // With cancelling and outside touches disabled, the dialog stays until a response path
        // dismisses it, so the user cannot act before the blocks arrive.
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();

        addBlocks();
    }

    @Override
    protected void setActionBar() {

    }

    private void addBlocks() {
        String strUrl = Society360AdminDataStore.URL + "ApproveUserBindBlocks";
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {

            // The block request body is the single-key object {"SocietyId": strSId}.
            JSONStringer login = new JSONStringer().object().key("SocietyId").value(strSId).endObject();
            entity = new StringEntity(login.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {

                FeedResponse feedResponse = (FeedResponse) response;

                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                // Three outcomes: a successful reply with a body is parsed; a successful reply
                // with a null body shows "No Data Available."; a failed reply shows "Something
                // went wrong.". Every path dismisses the dialog, the parse path doing it inside
                // loadBlock.
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            // Every backslash is removed, including any inside field values, and
                            // then two characters are cut from each end. What remains must parse
                            // as a JSON array. A 20-character body keeps characters 2 to 17, 16 in
                            // all. A body under four characters makes substring throw
                            // StringIndexOutOfBoundsException, which the handler below catches
                            // along with JSONException.
                            String response1 = feedResponse.getResonseString().replaceAll("\\\\", "");
                            response1 = response1.substring(2, response1.length() - 2);
                            Log.v("Block in Member", response1);
                            JSONArray jsonArray = new JSONArray(response1);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BlockModel ob = new BlockModel();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // A key missing from an element leaves that field of the
                                // BlockModel unset rather than failing the parse.
                                if (jsonObject.has("Ref_AddBlock_ID")) {
                                    ob.setBlockNo(jsonObject.getString("Ref_AddBlock_ID"));
                                }

                                if (jsonObject.has("BlockName")) {
                                    ob.setBlockName(jsonObject.getString("BlockName"));
                                }

                                blockList.add(ob);
                            }

                            // Runs only after every element has been added, so the spinner is
                            // built from the complete list.
                            loadBlock();

                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            pdialog.dismiss();
                            Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        }

                    } else {

                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();

                    }

                } else {
                    //failure code
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);

    }

    /**
     * Block names shown in the spinner, rebuilt from scratch on each loadBlock call.
     */
    private ArrayList<String> BlockMem = new ArrayList<>();

    /**
     * Turns blockList into spinner entries and attaches the selection listener that triggers the
     * member request.
     */
    private void loadBlock() {

        pdialog.dismiss();
        BlockMem = new ArrayList<>();
        for (int a = 0; a < blockList.size(); a++) {
            Log.v("Group", blockList.get(a).getBlockName().toString());

            BlockMem.add(blockList.get(a).getBlockName());
        }

        adapterBlock = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, BlockMem);
        adapterBlock.notifyDataSetChanged();
        spnBlock.setAdapter(adapterBlock);
        // A Spinner reports its initial selection once it is laid out, so the members of the first
        // block load without any tap.
        spnBlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("package item", parent.getItemAtPosition(position).toString());
                strBlockName = parent.getItemAtPosition(position).toString();
                // Blocks are matched by position, since BlockMem is built in blockList order, so
                // duplicate names still resolve to the picked block.
                for (int a = 0; a < blockList.size(); a++) {
                    if (a == position) {
                        strBlockId = blockList.get(a).getBlockNo();

                        Log.v("strBlockId", strBlockId);
                        Log.v("strBlockName", strBlockName);
                        // The first dialog is dismissed and a new one made; this one keeps the
                        // default cancelable setting, unlike the dialog from initUIFirstTime.
                        pdialog.dismiss();
                        pdialog = new ProgressDialog(mContext);
                        pdialog.setMessage("Fetching Data...");
                        pdialog.show();
                        // Called once per selection, since only one index in the loop equals
                        // position.
                        addViewMember();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Counts member requests; each response compares its own number with the current value to
     * decide whether it is still wanted.
     */
    private int memberRequest;

    private void addViewMember() {
        // Example: picking block A gives request 1 and then block B gives request 2; when A's
        // reply arrives, 1 differs from 2 and the reply is dropped, so B's members are not
        // overwritten.
        final int request = ++memberRequest;
        String strUrl = Society360AdminDataStore.URL + "ApproveUserBindInfo";
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;

        try {

            // The member request body is {"SocietyId": strSId, "Ref_AddBlock_ID": strBlockId},
            // using the block chosen in the spinner.
            JSONStringer login = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .key("Ref_AddBlock_ID").value(strBlockId)
                    .endObject();
            entity = new StringEntity(login.toString());
            Log.e("Approve Fragment", login.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {
                // A stale reply returns before touching the dialog or the list, so the dialog
                // shown for the newer request stays up.
                if (request != memberRequest) {
                    return;
                }
                FeedResponse feedResponse = (FeedResponse) response;
                Log.v("Response", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            String response1 = feedResponse.getResonseString().replaceAll("\\\\", "");

                            // A body of two characters or fewer is treated as "no members" and
                            // shows the blank view instead of parsing.
                            if (response1.length() > 2 && response1 != null) {

                                response1 = response1.substring(2, response1.length() - 2);

                                JSONArray jsonArray = new JSONArray(response1);
                                Log.v("View Member", jsonArray.toString());
                                // Clearing first keeps only the members of the block whose reply
                                // was accepted.
                                ListApprove.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    ApproveModel approveModel = new ApproveModel();
                                    // Each field is copied only when its key is present, so
                                    // missing keys leave that part of the row empty.
                                    if (jsonObject.has("Fullname")) {
                                        approveModel.setFullName(jsonObject.getString("Fullname"));
                                    }
                                    if (jsonObject.has("mobilenumber")) {
                                        approveModel.setMobNo(jsonObject.getString("mobilenumber"));
                                    }
                                    if (jsonObject.has("intercomno")) {
                                        approveModel.setInterCom(jsonObject.getString("intercomno"));
                                    }
                                    if (jsonObject.has("ref_user_id")) {
                                        approveModel.setRefUesrId(jsonObject.getString("ref_user_id"));
                                    }
                                    if (jsonObject.has("emailid")) {
                                        approveModel.setEmailId(jsonObject.getString("emailid"));
                                    }

                                    if (jsonObject.has("blockname")) {
                                        approveModel.setBlockName(jsonObject.getString("blockname"));
                                    }
                                    if (jsonObject.has("flatno")) {
                                        approveModel.setFlatNo(jsonObject.getString("flatno"));
                                    }
                                    if (jsonObject.has("TenantOwner")) {
                                        approveModel.setTenantOwner(jsonObject.getString("TenantOwner"));
                                    }

                                    if (jsonObject.has("CreatedDate")) {
                                        approveModel.setCreateDate(jsonObject.getString("CreatedDate"));
                                    }
                                    ListApprove.add(approveModel);
                                }
                                // An empty array still goes here and leaves the container empty
                                // instead of showing the blank view.
                                loadCustomer();

                            } else {

                                pdialog.dismiss();
                                ll_unapprov.removeAllViews();
                                blankView();
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            // blankView also dismisses the dialog, so the parse error path does
                            // not leave it on screen.
                            blankView();
                            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //failure code
                    pdialog.dismiss();
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }


    /**
     * Replaces whatever rows are shown with a single blank_view row and dismisses the dialog.
     */
    private void blankView() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        BlankView bav = new BlankView(mContext);
        ll_unapprov.addView(bav.getNewView(R.layout.blank_view, ll_unapprov));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * A single ApproveView builds every row, one view_member_listview row for each ApproveModel in
     * list order, after the old rows are removed.
     */
    protected void loadCustomer() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        ApproveView itemDispView = new ApproveView(mContext);
        Log.e("List size", String.valueOf(ListApprove.size()));
        for (int i = 0; i < ListApprove.size(); i++) {
            Log.e("Number", String.valueOf(i));
            ll_unapprov.addView(itemDispView.getNewView(R.layout.view_member_listview, ll_unapprov, ListApprove.get(i)));
        }
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }
}
