/*
 * Fetches the society's notices from a server and shows them as a list of tappable rows.
 * getNewView inflates the screen, shows a progress dialog and starts the request. The callback
 * parses the reply into NoticeCategoryModel objects, then loadNotices rebuilds the LinearLayout
 * using one NoticeCategorySingleView for all rows. Each notice's reference id is also copied into
 * the static NoticeCategorySwitchModel.ListReferenceId. A tap on a row hands the notice's fields
 * to the NoticeCategoryClickListener in a Bundle. As the DeleteNoticeListener for its rows, the
 * class refetches the whole list after a delete.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.listener.DeleteNoticeListener;
import biz.bramezo.newsocietyadmin.listener.NoticeCategoryClickListener;
import biz.bramezo.newsocietyadmin.models.NoticeCategoryModel;
import biz.bramezo.newsocietyadmin.models.NoticeCategorySwitchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Must have getNewView called before the network callback fires, since that call assigns
 * ll_notices, tvMsg and pdialog, which the callback uses.
 */
public class NoticeCategoryView extends BaseView implements DeleteNoticeListener {

    private LinearLayout ll_notices;
    private TextView tvMsg;
    /**
     * Replaced with a new dialog in onDeleteNotice. The callbacks dismiss whichever dialog the
     * field holds at that time.
     */
    private ProgressDialog pdialog;

    private String userName;
    private String userId;
    private Context baseFragmentContext;

    /**
     * Cleared and refilled on each fetch, and read by loadNotices to build rows in server order.
     */
    private ArrayList<NoticeCategoryModel> noticeCategoryModels = new ArrayList<>();
    private NoticeCategoryClickListener mNoticeClickListener;

    public NoticeCategoryView(Context context, NoticeCategoryClickListener noticeClickListener) {
        super(context);
        mNoticeClickListener = noticeClickListener;
    }

    @Override
    public View getNewView(int resource, ViewGroup root) {
        // The layout is inflated with attachToRoot false, so the caller is responsible for adding
        // the returned view.
        View sSMainView = mInflater.inflate(resource, root, false);

        ll_notices = (LinearLayout) sSMainView.findViewById(R.id.fragmentViewMerge);
        tvMsg = (TextView) sSMainView.findViewById(R.id.tvMsg);
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Data...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before the request starts, and every outcome of the callback
        // dismisses it.
        pdialog.show();

        addNotice();

        return sSMainView;
    }

    /**
     * Both lists are emptied before fetching, so a refresh does not duplicate rows or reference
     * ids.
     */
    private void addNotice() {
        if (!noticeCategoryModels.isEmpty()) {
            noticeCategoryModels.clear();
        }
        // The reference-id list is static and shared, so this clear also affects any other code
        // reading it.
        if (!NoticeCategorySwitchModel.ListReferenceId.isEmpty()) {
            NoticeCategorySwitchModel.ListReferenceId.clear();
        }

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        String societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        String Url = Society360AdminDataStore.URL + "NoticeManagement_CategoryBindDtls";

        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        JSONStringer stringer;
        StringEntity se = null;

        try {
            // The body is only {"SocietyId":"..."} with the id stored in shared preferences.
            stringer = new JSONStringer().object().key("SocietyId").value(societyId)
                    .endObject();

            se = new StringEntity(stringer.toString());
            Log.e("Unapprove Notice", stringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(Url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.v("Response", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    // An exact "[]" reply is treated as no notices: rows are removed and tvMsg is
                    // made visible.
                    if (feedResponse.getResonseString() != null && !feedResponse.getResonseString().equals("[]")) {
                        try {
                            String dcResponse = feedResponse.getResonseString();
                            // The same trimming is used as in the delete call: backslashes are
                            // removed, then two characters are cut from each end before parsing.
                            dcResponse = dcResponse.replaceAll("\\\\", "");
                            if (dcResponse.length() > 2 && dcResponse != null) {
                                dcResponse = dcResponse.substring(2, dcResponse.length() - 2);

                                JSONArray jsonArray = new JSONArray(dcResponse);
                                Log.v("NoticeCatResp: ", jsonArray.toString());
                                // Each array element becomes one model, filled from the keys
                                // Ref_NoticeId, PublishedDate, FullName, BriefDescription and
                                // NoticeType.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    NoticeCategoryModel noticeCategoryModel = new NoticeCategoryModel();
                                    noticeCategoryModel.setRefNoticeId(ServiceUtils.getDataFromJsonObj(jsonObject, "Ref_NoticeId"));
                                    noticeCategoryModel.setPostedOn(ServiceUtils.getDataFromJsonObj(jsonObject, "PublishedDate"));
                                    noticeCategoryModel.setNoticeBy(ServiceUtils.getDataFromJsonObj(jsonObject, "FullName"));
                                    noticeCategoryModel.setBriefDescription(ServiceUtils.getDataFromJsonObj(jsonObject, "BriefDescription"));
                                    noticeCategoryModel.setType(ServiceUtils.getDataFromJsonObj(jsonObject, "NoticeType"));

                                    noticeCategoryModels.add(noticeCategoryModel);
                                }
                                // Rows are rebuilt only after every element has parsed, so a
                                // JSONException midway adds no rows.
                                loadNotices();
                            } else {
                                // A reply of two characters or fewer clears the rows but leaves
                                // tvMsg as it was.
                                pdialog.dismiss();
                                ll_notices.removeAllViews();
                            }
                        } catch (JSONException e) {
                            // On a parse error only the dialog is dismissed, and any rows already
                            // on screen stay.
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        ll_notices.removeAllViews();
                        tvMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    pdialog.dismiss();
                    // A failed request changes tvMsg's text but not its visibility.
                    tvMsg.setText("Something went wrong!!");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        // Execute request by Feed Manager
        FeedManager feedManager = FeedManager.getInstance();
        feedManager.executeRequest(paramBuilder.build(), se);
    }

    /**
     * Dismisses the progress dialog and replaces every row with one built from the current model
     * list.
     */
    protected void loadNotices() {
        Log.e("", "loadNotices: load notice method");
        pdialog.dismiss();
        ll_notices.removeAllViews();

        // One helper instance builds all rows, and this view is passed as its DeleteNoticeListener
        // so a delete triggers onDeleteNotice.
        NoticeCategorySingleView noticeCatSingleView = new NoticeCategorySingleView(mContext, this);

        Log.e("List size", String.valueOf(noticeCategoryModels.size()));


        // Add events to view
        for (int i = 0; i < noticeCategoryModels.size(); i++) {
            Log.e("Notice SrNo.", String.valueOf(i));
            View noticeCatSingleViewInstance = noticeCatSingleView.getNewView(R.layout.notice_category_list_item, ll_notices, noticeCategoryModels.get(i));
            // The tag is the row's index as text, so the third row gets "2". The reference ids are
            // appended in the same order, so ListReferenceId index i matches row i.
            noticeCatSingleViewInstance.setTag(String.valueOf(i));

            // creating list of notice ref.ids
            NoticeCategorySwitchModel.ListReferenceId.add(noticeCategoryModels.get(i).getRefNoticeId().toString());
            Log.e("Added: ", noticeCategoryModels.get(i).getRefNoticeId().toString());

            // A final copy is taken so the click listener keeps this row's model rather than the
            // loop variable.
            final NoticeCategoryModel tempModel = noticeCategoryModels.get(i);


            noticeCatSingleViewInstance.setOnClickListener(new View.OnClickListener() {
                NoticeCategoryModel model = tempModel;

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();

                    // Keys noticeId, noticeBy, desc, postedOn and type carry the model's fields to
                    // the click listener.
                    bundle.putString("noticeId", model.getRefNoticeId());
                    bundle.putString("noticeBy", model.getNoticeBy());
                    bundle.putString("desc", model.getBriefDescription());
                    bundle.putString("postedOn", model.getPostedOn());
                    bundle.putString("type", model.getType());

                    mNoticeClickListener.onNoticeClicked(bundle);
                }
            });

            ll_notices.addView(noticeCatSingleViewInstance);
        }
    }

    @Override
    public void onDeleteNotice() {
        // A fresh indeterminate dialog is assigned to pdialog before refetching, so addNotice's
        // callback dismisses this one.
        pdialog = ProgressDialog.show(mContext, "", "Refreshing...",true);
        addNotice();
    }
}
