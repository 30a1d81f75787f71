/*
 * Loads the staff list for the current society and shows one tappable row per staff member.
 * initUIFirstTime finds the views, reads the society id from shared preferences, shows a progress
 * dialog and starts a JSON POST through FeedManager. The asynchronous callback parses the reply
 * into mSearchData and then either renders it with loadSearchResults or shows a message through
 * closeProgressDialog. The view lookups and the dialog must exist before the request starts,
 * because the callback uses them. Tapping a row opens MemberProfileFragment with that row's staff
 * id.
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

/**
 * mView and mContext are not declared here, so they come from BaseFragment. This class assigns
 * both of them in onCreateView and onAttach.
 */
public class ShowAllMemberDetailsFragment extends BaseFragment {

    private LinearLayout ll_searchResult;
    private Activity mActivity;
    private TextView tv_errorText;
    private ProgressDialog mProgressDialog;
    /**
     * These fields are static, so every instance of this fragment shares the same values. Of the
     * four, only mSocietyId is assigned in this class.
     */
    private static String mSearchTerm;
    private static String mSearchType;
    private static String mSearchBy;
    private static String mSocietyId;
    DeviceResourceManager mDeviceResourceManager;
    /**
     * The fields from here to languageSpoken are scratch values for the row being parsed. They are
     * overwritten for each JSON object and then passed to a MemberSearchModel constructor.
     */
    private String staffId;
    private String badgeNo;
    private String flat;
    private String name;
    private String category;
    private String gender;
    private String contactNo;
    private String skills;
    private String languageSpoken;
    /**
     * The callback fills this list, loadSearchResults reads it, and each row's click listener
     * looks up its entry by index. That lookup only works while the list still matches the order
     * of the rendered views.
     */
    private ArrayList<MemberSearchModel> mSearchData = new ArrayList<MemberSearchModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is stored in mView so that initUIFirstTime can look up the result
        // container and the error label inside it.
        mView = inflater.inflate(R.layout.list_fragment_helper, null);
        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload keeps only the Activity. mContext is set separately by the Context
        // overload below.
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used to build the dialog and DeviceResourceManager, and it is cast to
        // MainActivity when a row is tapped.
        mContext = context;
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    protected void initUIFirstTime() {
        ll_searchResult = (LinearLayout) mView.findViewById(R.id.fragmentViewMerge);
        tv_errorText = (TextView) mView.findViewById(R.id.tv_listFragment_errorText);
        // The manager is created here, before getAllMemberDetails runs, because that method reads
        // the society id through it.
        mDeviceResourceManager = new DeviceResourceManager(mContext);
        mSocietyId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
        // The dialog is indeterminate and stays up until closeProgressDialog dismisses it. Every
        // success and failure branch of the callback makes that call.
        mProgressDialog = ProgressDialog.show(mContext, "Society 360",
                "Loading, Please wait...", true);

        getAllMemberDetails();
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public void onResume() {
        // Both this cast and the one in the row click listener require the host to be
        // MainActivity; any other host throws ClassCastException.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    /**
     * Builds the POST body {"SocietyId": <id>} with JSON Accept and Content-type headers, then
     * hands both to FeedManager. The request is tagged with this fragment's hashCode as the
     * activity task id. Results arrive only through the callback below.
     */
    private void getAllMemberDetails() {
        String strBindingUrl = "";
        StringEntity stringEntity = null;

        // If building the body throws, the stack trace is printed and the request is still sent
        // with whatever URL and entity were assigned before the failure.
        try {
            strBindingUrl = Society360AdminDataStore.URL + "HelpersMngt_BindStaffList";
            mSocietyId = mDeviceResourceManager.getDataFromSharedPref("SocietyID", true);
            String jsonText = new JSONStringer().object()
                    .key("SocietyId").value(mSocietyId)
                    .endObject().toString();

            stringEntity = new StringEntity(jsonText);

        } catch (Exception e) {
            e.printStackTrace();
        }

        List<BasicNameValuePair> headerParams = new ArrayList<>();
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Accept", "application/json");
        headerParams.add(basicNameValuePair);
        basicNameValuePair = new BasicNameValuePair("Content-type", "application/json");
        headerParams.add(basicNameValuePair);

        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(strBindingUrl,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        // This cast assumes FeedManager always delivers a FeedResponse to this
                        // callback.
                        FeedResponse feedResponse = (FeedResponse) response;

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                        if (feedResponse.hasSucceeded()) {

                            if (feedResponse.getResonseString() != null) {
                                // The literal text "[]" is treated as an empty list and shows "No
                                // data available" instead of being parsed.
                                if (!feedResponse.getResonseString().equals("[]")) {
                                    try {
                                        // Removing every backslash unescapes quotes, so \"Name\"
                                        // becomes "Name". It also strips any backslash that
                                        // belongs inside a value.
                                        String javaCode = feedResponse.getResonseString().replaceAll("\\\\", "");

                                        // Strip the wrapping quote and bracket characters around the JSON array
                                        javaCode = javaCode.substring(2, javaCode.length() - 2);

                                        // If the reply is shorter than four characters, substring
                                        // throws. If the trimmed text is not a JSON array, the
                                        // JSONArray constructor throws. Either exception reaches
                                        // the catch and shows "Something went wrong".
                                        Log.e("raw data", "onDataProcessed: " + javaCode.toString());
                                        JSONArray jsonArray = new JSONArray(javaCode);
                                        // The list is cleared before refilling, so a repeated
                                        // request replaces the rows instead of appending to them.
                                        mSearchData.clear();

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Log.e("response", "onDataProcessed: " + jsonObject.toString());

                                            // These fields belong to the fragment and are reset
                                            // per row, so a key missing from a row leaves that
                                            // field empty.
                                            staffId = badgeNo = flat = name = category = gender = contactNo = skills = languageSpoken = "";
                                            // The same pattern repeats for each key: an absent key
                                            // stays "". A JSON null is also mapped to "", because
                                            // getString renders it as the text "null".
                                            if (jsonObject.has("StaffId")) {
                                                staffId = jsonObject.getString("StaffId");
                                                if (staffId.equals("") || staffId.equals(null) || staffId.equals("null"))
                                                    staffId = "";
                                            }
                                            if (jsonObject.has("BadgeNo")) {
                                                badgeNo = jsonObject.getString("BadgeNo");
                                                Log.e(badgeNo, "onDataProcessed: " + badgeNo);
                                                if (badgeNo.equals("") || badgeNo.equals(null) || badgeNo.equals("null"))
                                                    badgeNo = "";

                                            }
                                            if (jsonObject.has("Flat")) {
                                                flat = jsonObject.getString("Flat");
                                                if (flat.equals("") || flat.equals(null) || flat.equals("null"))
                                                    flat = "";
                                            }
                                            if (jsonObject.has("Name")) {
                                                name = jsonObject.getString("Name");
                                                if (name.equals("") || name.equals(null) || name.equals("null"))
                                                    name = "";
                                            }
                                            if (jsonObject.has("CategoryName")) {
                                                category = jsonObject.getString("CategoryName");
                                                if (category.equals("") || category.equals(null) || category.equals("null"))
                                                    category = "";
                                            }
                                            if (jsonObject.has("Gender")) {
                                                gender = jsonObject.getString("Gender");
                                                if (gender.equals("") || gender.equals(null) || gender.equals("null"))
                                                    gender = "";
                                            }
                                            if (jsonObject.has("ContactNo")) {
                                                contactNo = jsonObject.getString("ContactNo");
                                                if (contactNo.equals("") || contactNo.equals(null) || contactNo.equals("null"))
                                                    contactNo = "";
                                            }
                                            if (jsonObject.has("Skills")) {
                                                skills = jsonObject.getString("Skills");
                                                if (skills.equals("") || skills.equals(null) || skills.equals("null"))
                                                    skills = "";
                                            }
                                            if (jsonObject.has("Languages")) {
                                                languageSpoken = jsonObject.getString("Languages");
                                                if (languageSpoken.equals("") || languageSpoken.equals(null) || languageSpoken.equals("null"))
                                                    languageSpoken = "";
                                            }
                                            // Rows are added in array order, so index i in
                                            // mSearchData matches the i-th view that
                                            // loadSearchResults adds.
                                            mSearchData
                                                    .add(new MemberSearchModel(staffId, badgeNo, flat,
                                                            name, category, gender, contactNo, skills, languageSpoken));


                                        }

                                        // The dialog is dismissed and any earlier error label is
                                        // hidden before the parsed rows are drawn.
                                        closeProgressDialog(mProgressDialog, false, null);
                                        loadSearchResults();


                                    } catch (Exception e) {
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
                .setHttpHeaderParams(headerParams);

        FeedParams params = feedParamBuilder.build();

        FeedManager.getInstance().executeRequest(params, stringEntity);
    }

    /**
     * This method always dismisses the dialog if it is showing. When caseArisen is true, the error
     * label is made visible and its text is replaced only if text is non-empty. A null or ""
     * therefore leaves the previous message on screen. When caseArisen is false, the label is
     * hidden.
     */
    public void closeProgressDialog(final ProgressDialog progressDialog, boolean caseArisen, String text) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (caseArisen) {
            if (tv_errorText.getVisibility() != View.VISIBLE) {
                tv_errorText.setVisibility(View.VISIBLE);
            }
            if (text != null && text.length() > 0) {
                tv_errorText.setText(text);
            }
        } else {
            if (tv_errorText.getVisibility() == View.VISIBLE) {
                tv_errorText.setVisibility(View.GONE);
            }
        }
    }

    private void loadSearchResults() {
        // The container is cleared first, so re-rendering does not leave rows from an earlier
        // load.
        ll_searchResult.removeAllViews();
        View nextChild;
        // A single SearchResultSingleView instance builds every row view from the row layout and
        // that row's model.
        SearchResultSingleView searchResultSingleView = new SearchResultSingleView(mContext);

        Log.e("List size", String.valueOf(mSearchData.size()));
        for (int iList = 0; iList < mSearchData.size(); iList++) {
            Log.e("Number", String.valueOf(iList));
            // The loop index is copied into a final variable so that the anonymous listener can
            // capture it. Each listener then reads its own entry when tapped.
            final int pos = iList;
            nextChild = searchResultSingleView.getNewView(R.layout.search_result_single_row,
                    ll_searchResult, mSearchData.get(pos));
            nextChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle mBundle = new Bundle();
                    // The tapped row's staff id is passed to the profile fragment under the key
                    // "strSelection".
                    mBundle.putString("strSelection", mSearchData.get(pos).getStaffId());
                    MemberProfileFragment memberProfileFragment = new MemberProfileFragment();
                    memberProfileFragment.setArguments(mBundle);
                    ((MainActivity) mContext).changeFragmentMain(memberProfileFragment);
                }
            });
            // Rows are appended in list order, which keeps view positions aligned with mSearchData
            // indices.
            ll_searchResult.addView(nextChild);
        }
    }

}
