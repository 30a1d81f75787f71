/*
 * Runs a helper search for one society and lists the matches as clickable rows. setSearchData
 * stores the search type, field and term in static fields, so they must be set before
 * initUIFirstTime runs. initUIFirstTime shows a progress dialog and posts a JSON body to the
 * endpoint for that type. The response callback strips the reply and parses it into mSearchData.
 * It then either draws one row per entry or puts a message in the error text, and closes the
 * dialog on every path. Tapping a row opens MemberProfileFragment with that row's staff id.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.MemberSearchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.views.SearchResultSingleView;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchDetailsFragment extends BaseFragment {
    private LinearLayout ll_searchResult;
    private TextView tv_errorText;
    /**
     * These three fields are static, so they are shared by every instance of this fragment, and
     * the last setSearchData call wins for any instance that loads afterwards.
     */
    private static String mSearchType, mSearchBy, mSearchTerm;
    private Activity mActivity;
    DeviceResourceManager mDeviceResourceManager;
    /**
     * Static like the search fields; read from the "SocietyID" preference in initUIFirstTime and
     * sent with every search body.
     */
    private static String mSocietyId;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the rows of the latest parsed reply. It is cleared at the start of each parse, and row
     * click listeners index into it when tapped.
     */
    private ArrayList<MemberSearchModel> mSearchData = new ArrayList<>();
    /**
     * Scratch fields that are overwritten for each JSON row before that row's MemberSearchModel is
     * built.
     */
    private String staffId, badgeNo, flat, category, name, gender, contactNo, skills, languageSpoken;

    /**
     * Must run before initUIFirstTime, which reads these values to choose the endpoint and build
     * the body.
     */
    public void setSearchData(String searchType, String searchBy, String searchTerm) {
        mSearchType = searchType;
        mSearchBy = searchBy;
        mSearchTerm = searchTerm;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.list_fragment_helper, null);
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    protected void initUIFirstTime() {
        ll_searchResult = (LinearLayout) mView.findViewById(R.id.fragmentViewMerge);
        tv_errorText = (TextView) mView.findViewById(R.id.tv_listFragment_errorText);
        mDeviceResourceManager = new DeviceResourceManager(mContext);
        mSocietyId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        // The dialog is shown before the request goes out. Every response path closes it through
        // closeProgressDialog, including an exception while parsing.
        mProgressDialog = ProgressDialog.show(mContext, "Society 360", "Loading, Please wait...", true);
        getSearchResult(mSearchType, mSearchBy);

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuItem) {

    }

    @Override
    public void onResume() {
        // The host must be a MainActivity; any other host makes this cast throw.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    /**
     * Chooses the endpoint from searchType and a JSON body from searchBy, then posts the body
     * asynchronously; the result is handled in the callback below.
     */
    private void getSearchResult(String searchType, String searchBy) {
        String strParameter = "";
        StringEntity se_SearchDetails = null;
        try {
            // Only "Active", "Temp" and "Retired" select an endpoint; any other type leaves
            // strParameter as the empty string.
            if (searchType.equals("Active")) {
                strParameter = Society360AdminDataStore.URL + "HelpersManagement_SearchData";
            } else if (searchType.equals("Temp")) {
                strParameter = Society360AdminDataStore.URL + "HelpersManagement_SearchDataTemp";
            } else if (searchType.equals("Retired")) {
                strParameter = Society360AdminDataStore.URL + "HelpersManagement_SearchDataRetired";
            }
            // Every body carries the same seven keys. The one matching searchBy holds the term,
            // the other search keys are empty strings, and SocietyID is always set. For example,
            // searchBy "Flat" with term "A-101" sends FlatNo "A-101" and BadgeNo, Name, ContactNo,
            // Category and Any as "". A searchBy outside these six leaves the body null.
            if (searchBy.equals("Badge")) {
                JSONStringer jsonStringer = new JSONStringer()
                        .object()
                        .key("BadgeNo").value(mSearchTerm)
                        .key("Name").value("")
                        .key("ContactNo").value("")
                        .key("Category").value("")
                        .key("FlatNo").value("")
                        .key("Any").value("")
                        .key("SocietyID").value(mSocietyId)
                        .endObject();
                se_SearchDetails = new StringEntity(jsonStringer.toString());
            } else if (searchBy.equals("Flat")) {
                JSONStringer jsonStringer = new JSONStringer()
                        .object()
                        .key("BadgeNo").value("")
                        .key("Name").value("")
                        .key("ContactNo").value("")
                        .key("Category").value("")
                        .key("FlatNo").value(mSearchTerm)
                        .key("Any").value("")
                        .key("SocietyID").value(mSocietyId)
                        .endObject();
                se_SearchDetails = new StringEntity(jsonStringer.toString());
            } else if (searchBy.equals("Name")) {
                JSONStringer jsonStringer = new JSONStringer()
                        .object()
                        .key("BadgeNo").value("")
                        .key("Name").value(mSearchTerm)
                        .key("ContactNo").value("")
                        .key("Category").value("")
                        .key("FlatNo").value("")
                        .key("Any").value("")
                        .key("SocietyID").value(mSocietyId)
                        .endObject();
                se_SearchDetails = new StringEntity(jsonStringer.toString());
            } else if (searchBy.equals("Category")) {
                JSONStringer jsonStringer = new JSONStringer()
                        .object()
                        .key("BadgeNo").value("")
                        .key("Name").value("")
                        .key("ContactNo").value("")
                        .key("Category").value(mSearchTerm)
                        .key("FlatNo").value("")
                        .key("Any").value("")
                        .key("SocietyID").value(mSocietyId)
                        .endObject();
                se_SearchDetails = new StringEntity(jsonStringer.toString());
            } else if (searchBy.equals("Phone")) {
                JSONStringer jsonStringer = new JSONStringer()
                        .object()
                        .key("BadgeNo").value("")
                        .key("Name").value("")
                        .key("ContactNo").value(mSearchTerm)
                        .key("Category").value("")
                        .key("FlatNo").value("")
                        .key("Any").value("")
                        .key("SocietyID").value(mSocietyId)
                        .endObject();
                se_SearchDetails = new StringEntity(jsonStringer.toString());
            } else if (searchBy.equals("Any")) {
                JSONStringer jsonStringer = new JSONStringer()
                        .object()
                        .key("BadgeNo").value("")
                        .key("Name").value("")
                        .key("ContactNo").value("")
                        .key("Category").value("")
                        .key("FlatNo").value("")
                        .key("Any").value(mSearchTerm)
                        .key("SocietyID").value(mSocietyId)
                        .endObject();
                se_SearchDetails = new StringEntity(jsonStringer.toString());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Both headers declare JSON for the request and the reply.
        List<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        // Callback for the asynchronous reply. Each branch ends in closeProgressDialog, either
        // with no error or with a message for the error text.
        FeedParams.FeedParamBuilder myParams = new FeedParams.PostParamBuilder(strParameter, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        // Compared against the reply exactly as received, before backslashes are
                        // stripped, so only a bare "[]" takes the no-data branch.
                        if (!feedResponse.getResonseString().equals("[]")) {
                            try {
                                // Remove escape backslashes and the two wrapping characters on each side
                                String resultSpace = feedResponse.getResonseString().replaceAll("\\\\", "");
                                // Drops two characters from each end: a 12-character string keeps
                                // indices 2 to 9. A string shorter than four characters throws
                                // here, and the catch below reports "Something went wrong".
                                String rawData = resultSpace.substring(2, resultSpace.length() - 2);
                                Log.e("raw data", "onDataProcessed: " + rawData.toString());
                                JSONArray jsonArray = new JSONArray(rawData);
                                // Cleared before filling so a repeated reply does not duplicate
                                // rows. If a later row throws, the list keeps the rows parsed so
                                // far, but the on-screen rows stay as they were because
                                // loadSearchResults is skipped.
                                mSearchData.clear();
                                for(int i = 0 ; i < jsonArray.length() ; i++){

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                   Log.e("response", "onDataProcessed: "+jsonObject.toString());
                                    // Resets all nine values so a key missing from this row yields
                                    // "" instead of the previous row's value.
                                    staffId = badgeNo = flat = name = category = gender = contactNo = skills = languageSpoken = "";
                                    if(jsonObject.has("StaffId")){
                                        staffId = jsonObject.getString("StaffId");
                                        // getString turns a JSON null into the text "null", which
                                        // is mapped to "" here; the same pattern repeats for each
                                        // field below.
                                        if (staffId.equals("") || staffId.equals(null) || staffId.equals("null")){
                                            staffId = "";
                                        }
                                    }if(jsonObject.has("BadgeNo")){
                                    badgeNo = jsonObject.getString("BadgeNo");
                                    Log.e(badgeNo, "onDataProcessed: " + badgeNo);
                                    if (badgeNo.equals("") || badgeNo.equals(null) || badgeNo.equals("null")){
                                        badgeNo = "";
                                    }
                                    }if(jsonObject.has("Flat")){
                                    flat = jsonObject.getString("Flat");
                                    if (flat.equals("") || flat.equals(null) || flat.equals("null")){
                                        flat = "";
                                    }
                                    }if(jsonObject.has("Name")){
                                    name = jsonObject.getString("Name");
                                    if (name.equals("") || name.equals(null) || name.equals("null")){
                                        name = "";
                                    }
                                    }if(jsonObject.has("CategoryName")){
                                    category = jsonObject.getString("CategoryName");
                                    if (category.equals("") || category.equals(null) || category.equals("null")){
                                        category = "";
                                    }
                                    }if(jsonObject.has("Gender")){
                                    gender = jsonObject.getString("Gender");
                                    if (gender.equals("") || gender.equals(null) || gender.equals("null")){
                                        gender = "";
                                    }
                                    }if(jsonObject.has("ContactNo")){
                                    contactNo = jsonObject.getString("ContactNo");
                                    if (contactNo.equals("") || contactNo.equals(null) || contactNo.equals("null")){
                                        contactNo = "";
                                    }
                                    }if(jsonObject.has("Skills")){
                                    skills = jsonObject.getString("Skills");
                                    if (skills.equals("") || skills.equals(null) || skills.equals("null")){
                                        skills = "";
                                    }
                                    }if(jsonObject.has("Languages")){
                                    languageSpoken = jsonObject.getString("Languages");
                                    if (languageSpoken.equals("") || languageSpoken.equals(null) || languageSpoken.equals("null")){
                                        languageSpoken = "";
                                    }
                                }
                                    // Argument order is staffId, badgeNo, flat, name, category,
                                    // gender, contactNo, skills, languageSpoken.
                                    mSearchData.add(new MemberSearchModel(staffId, badgeNo, flat,name, category, gender, contactNo, skills, languageSpoken));

                                    }

                                // Reached only after every row parsed. Any exception above skips
                                // both calls, and the catch closes the dialog with an error instead.
                                closeProgressDialog(mProgressDialog, false, null);
                                loadSearchResults();

                            }catch (Exception e){
                                        e.printStackTrace();
                                        closeProgressDialog(mProgressDialog, true, "Something went wrong");
                            }

                        } else {
                            closeProgressDialog(mProgressDialog, true, "No data available");
                        }
                    } else {
                        closeProgressDialog(mProgressDialog, true, "No data available");
                    }
                } else {
                    closeProgressDialog(mProgressDialog, true, "Something went wrong");
                }

            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);

        // Sends the built POST with the JSON body; the reply arrives through onDataProcessed
        // above.
        FeedManager.getInstance().executeRequest(myParams.build(), se_SearchDetails);

    }
    /**
     * Dismisses the dialog only if it is still showing. With an error it shows the error text;
     * without one it hides that text.
     */
    public void closeProgressDialog(ProgressDialog progressDialog, boolean isErrorToShow, String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        if (isErrorToShow) {
            if (tv_errorText.getVisibility() != View.VISIBLE)
                tv_errorText.setVisibility(View.VISIBLE);
            // A null or empty msg leaves whatever text the view already had.
            if (msg != null && msg.length() > 0)
                tv_errorText.setText(msg);
        } else {
            if (tv_errorText.getVisibility() == View.VISIBLE)
                tv_errorText.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilds the result rows from mSearchData, removing the old rows first so repeated loads do
     * not stack.
     */
    private void loadSearchResults() {
        ll_searchResult.removeAllViews();
        // One SearchResultSingleView instance produces every row view through getNewView.
        SearchResultSingleView memberLstSingleView = new SearchResultSingleView(mContext);
        Log.e("List size", String.valueOf(mSearchData.size()));
        for (int i = 0; i < mSearchData.size(); i++) {
            Log.e("Number", String.valueOf(i));
            View view = memberLstSingleView.getNewView(R.layout.search_result_single_row, ll_searchResult, mSearchData.get(i));
            // The index is captured, and the model is looked up in mSearchData only when tapped,
            // so a row reads the list as it is at click time.
            final int pos = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The profile screen receives the row's staff id under the key "strSelection";
                    // the host must be a MainActivity for the switch below.
                    bundle.putString("strSelection", mSearchData.get(pos).getStaffId());
                    MemberProfileFragment fragment = new MemberProfileFragment();
                    fragment.setArguments(bundle);
                    ((MainActivity) mContext).changeFragmentMain(fragment);

                }
            });
            ll_searchResult.addView(view);
        }
    }
}
