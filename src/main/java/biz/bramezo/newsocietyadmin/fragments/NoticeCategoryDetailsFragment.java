/*
 * Shows one notice's details and lets the admin file it under a category. On setup, the fragment
 * fills the detail labels from its argument bundle and then posts the society id to the category
 * endpoint. The reply fills map_noticeCategory, and that map fills the spinner. When the save
 * button is pressed, the chosen category name is looked up in the same map to find its key. The
 * key is split into two parts and posted together with the notice, user and society ids. Both
 * network replies come back through FeedManager callbacks, which write any failure into tvError.
 * The options menu can also forward the same argument bundle to SendEmailFragment.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NoticeCategoryDetailsFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "NoticeCatDetailFrag";
    private Context mContext;
    private Activity mActivity;
    private TextView tv_postedBy, tv_postedOn, tv_desc, tv_type, tvError;
    /**
     * Argument bundle read in initUIFirstTime. It is later forwarded as is to SendEmailFragment,
     * and validateAndSaveNotice reads "noticeId" from it without a null check.
     */
    private Bundle mData;
    private ProgressDialog mProgressDialog;
    /**
     * Category key (the reply's NoticeType) mapped to its display name (CategoriesNameon). It is
     * refilled by each bindNoticeCategory reply and read back by validateAndSaveNotice to turn a
     * spinner label into a key.
     */
    private Map<String, String> map_noticeCategory = new HashMap<String, String>();
    private Spinner spn_noticeType;
    private String strNoticeCategory;
    private Button btn_saveNotice;

    @Override
    protected void setActionBar() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting this here makes the host build the options menu for this fragment, which reaches
        // onCreateOptionsMenu below.
        setHasOptionsMenu(true);
    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only changes visibility, so the menu must already contain action_send_email when this
        // runs.
        menu.findItem(R.id.action_send_email).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.notice_category_details_layout, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        /*Initializing widgets*/
        tv_postedBy = (TextView) mView.findViewById(R.id.tv_noticeCatDetails_postedBy);
        tv_postedOn = (TextView) mView.findViewById(R.id.tv_noticeCatDetails_postedOn);
        tv_desc = (TextView) mView.findViewById(R.id.tv_noticeCatDetails_desc);
        tv_type = (TextView) mView.findViewById(R.id.tv_noticeCatDetails_type);
        tvError = (TextView) mView.findViewById(R.id.tv_noticeCatDetails_errorText);

        spn_noticeType = (Spinner) mView.findViewById(R.id.spn_noticeCatDetails_noticeType);
        btn_saveNotice = (Button) mView.findViewById(R.id.btn_noticeCatDetails_saveNotice);
        btn_saveNotice.setOnClickListener(this);

        // Each label is filled from a fixed bundle key. Without arguments the labels keep their
        // layout text, but a later save still reads mData.
        mData = getArguments();
        if(mData!=null){
            tv_postedBy.setText(mData.getString("noticeBy"));
            tv_desc.setText(mData.getString("desc"));
            tv_postedOn.setText(mData.getString("postedOn"));
            tv_type.setText(mData.getString("type"));
        }

        // Starts an asynchronous request, so the spinner stays empty until the reply arrives.
        bindNoticeCategory();
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_send_email:

                SendEmailFragment sendMailFragment = new SendEmailFragment();
                // The same Bundle instance is handed on, so the email screen sees the notice
                // fields under the keys used above.
                sendMailFragment.setArguments(mData);
                changeFragmentMain(sendMailFragment);
                Log.e("data", "onOptionsItemSelected: Clicked" );
                return true;
        }
        return false;
    }

    public void changeFragmentMain(Fragment frag) {
        FragmentManager fragManager = getActivity().getSupportFragmentManager();
        // Replaces whatever is in content_frame and adds the change to the back stack, so Back
        // returns here. commitAllowingStateLoss lets the commit go through even after the activity
        // has saved its state.
        fragManager.beginTransaction().addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim
                                .slide_out_to_left, R.anim.slide_in_from_left, R.anim
                                .slide_out_to_right).replace(R.id.content_frame, frag, "tag")
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btn_noticeCatDetails_saveNotice:
                validateAndSaveNotice();
                break;
        }
    }

    public void validateAndSaveNotice(){
        // Null when the spinner has no adapter or no items, for example if the category reply has
        // not arrived yet or held an empty array. In that case nothing is sent.
        Object selectedCategory = spn_noticeType.getSelectedItem();
        if (selectedCategory == null) {
            return;
        }
        strNoticeCategory = selectedCategory.toString();

        //find category Id
        String Id = "";
        boolean isCorrectId = false;
        // Reverse lookup from display name to key. It compares case-insensitively and stops at the
        // first match in the map's iteration order.
        Iterator entry_category  = map_noticeCategory.entrySet().iterator();
        while(entry_category.hasNext()){
            Map.Entry category = (Map.Entry)entry_category.next();
            if(((String) category.getValue()).equalsIgnoreCase(strNoticeCategory)){
                Id = (String) category.getKey();
                isCorrectId = true;
                break;
            }
        }
        Log.e(TAG, "validateAndSaveNotice: ID: "+Id );
        // If no map value matches the selected text, no request is made and nothing is shown to
        // the user.
        if(isCorrectId){
            DeviceResourceManager manager = new DeviceResourceManager(getContext());
            String societyId = manager.getDataFromSharedPref("SocietyID", true);
            String userId = manager.getDataFromSharedPref("Ref_User_ID", true);
            String noticeId = mData.getString("noticeId");
            // The key must hold two parts separated by '|'. For a key "7|1", categoryId is "7" and
            // isCategorySet is "1".
            String[] itemId = Id.split("\\|");
            saveNotice(noticeId, itemId[0], userId, societyId, itemId[1]);
        }
    }

    /**
     * Posts the notice-to-category assignment as a JSON body with the headers below. The reply is
     * handled in the callback, which runs after this method returns.
     */
    private void saveNotice(String noticeId, String categoryId, String createdBy, String societyId, String isCategorySet) {
        String url = Society360AdminDataStore.URL + "NoticeManagement_SaveCategoryNotice";
        StringEntity entity = null;

        List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));


        try {
            JSONStringer jsonStringer = new JSONStringer().object().
                    key("Ref_NoticeId").value(noticeId).
                    key("Category").value(categoryId).
                    key("CreatedBy").value(createdBy).
                    key("SocietyId").value(societyId).
                    key("IsCategorySet").value(isCategorySet)
                    .endObject();
            // If building the JSON or the entity fails, entity stays null and the request below is
            // still issued.
            entity = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse output = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(output.getStatusCode()));
                Log.v("response", String.valueOf(output.getResonseString()));
                if (output.hasSucceeded()) {
                    if (output.getResonseString()!=null){
                        try {
                            // Every backslash is removed, then two characters are cut from each
                            // end before the rest is parsed as a JSON array. For a cleaned string
                            // of length 12, characters 2 through 9 are kept.
                            final String replaced = output.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", replaced);
                            if(replaced.length()>2 && replaced!=null){
                                final String strTrimmed = replaced.substring(2, replaced.length() - 2);
                                JSONArray jsonarray = new JSONArray(strTrimmed);

                                Log.e(TAG, "onDataProcessed: " + strTrimmed.toString());


                                // Each array element writes its "Response" text into tvError and
                                // opens its own dialog. With several elements, the last text stays
                                // in tvError.
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    final JSONObject jsonobject = jsonarray.getJSONObject(i);

                                    tvError.setText(ServiceUtils.getDataFromJsonObj(jsonobject, "Response"));
                                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                                    alertDialog.setTitle(ServiceUtils.getDataFromJsonObj(jsonobject, "Response"));
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                    // After a successful reply the button stays disabled, so the
                                    // notice can be saved only once while this view lives.
                                    btn_saveNotice.setEnabled(false);
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }else {
                        tvError.setText("Something went wrong.");
                    }
                }else {
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), entity);

    }

    /**
     * Loads the society's notice categories, looking the society id up from shared preferences. It
     * posts that id, then fills map_noticeCategory and the spinner from the reply.
     */
    private void bindNoticeCategory() {
        DeviceResourceManager manager = new DeviceResourceManager(getContext());
        String societyId = manager.getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "NoticeManagement_BindCategory";
        StringEntity entity = null;

        List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));


        try {
            JSONStringer jsonStringer = new JSONStringer().object().
                    key("SocietyId").value(societyId).
                    endObject();
            entity = new StringEntity(jsonStringer.toString());
            Log.e("Send EMail", jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse output = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(output.getStatusCode()));
                Log.v("response", String.valueOf(output.getResonseString()));
                if (output.hasSucceeded()) {
                    if (output.getResonseString()!=null){
                        try {
                            final String replaced = output.getResonseString().replaceAll("\\\\", "");
                            Log.v("response", replaced);
                            if(replaced.length()>2 && replaced!=null){
                                // The trimming matches saveNotice: two characters come off each
                                // end of the backslash-free text.
                                final String strTrimmed = replaced.substring(2, replaced.length() - 2);
                                JSONArray jsonarray = new JSONArray(strTrimmed);
                                // Cleared before refilling, so a reload replaces the categories
                                // instead of adding to them.
                                map_noticeCategory.clear();

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    final JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    final String type = ServiceUtils.getDataFromJsonObj(jsonobject, "NoticeType");
                                    final String category = ServiceUtils.getDataFromJsonObj(jsonobject, "CategoriesNameon");
                                    // Entries with the same NoticeType overwrite each other, so
                                    // only the last one read survives.
                                    map_noticeCategory.put(type,category);
                                }
                                populateNoticeCatSpinner(map_noticeCategory);
                            }

                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }else {
                        tvError.setText("Something went wrong.");
                    }
                }else {
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), entity);

    }

    /**
     * Lists the map's values in HashMap iteration order, not the order the server sent them. The
     * spinner shows names only; keys are found again by name at save time.
     */
    private void populateNoticeCatSpinner(Map<String, String> map_noticeCategory) {
        List<String> spinnerArray =  new ArrayList<String>();
        Iterator entry_noticeCat  = map_noticeCategory.entrySet().iterator();
        while(entry_noticeCat.hasNext()){
            Map.Entry noticeCat = (Map.Entry)entry_noticeCat.next();
            spinnerArray.add((String) noticeCat.getValue());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_noticeType.setAdapter(adapter);
    }
}
