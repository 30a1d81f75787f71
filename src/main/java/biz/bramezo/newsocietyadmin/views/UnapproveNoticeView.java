/*
 * Loads a society's unapproved notices from a web service and shows them as a vertical list of
 * rows. getNewView inflates the layout, shows a blocking progress dialog and calls Addmember.
 * Addmember reads the society ID from shared preferences and posts it as JSON to the
 * UnApprovalNoticeOnLoad endpoint through FeedManager. The response callback cleans the returned
 * text, parses it into UnapproveNoticeModel objects in listUnapprov and calls loadCustomer, which
 * inflates one row per notice. loadCustomer also rebuilds the static
 * UnapproveSwitchModel.ListReferenceId list in row order, so a row's tag can be mapped back to its
 * notice ID.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.UnapproveNoticeModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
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

public class UnapproveNoticeView extends BaseView {

    private String userId, userName;
    private LinearLayout ll_unapprov;
    private TextView tvMsg;
    private ProgressDialog pdialog;
    /**
     * Parsed notices in response order. The list is cleared when a new view is built and again
     * before each parse, so a response replaces earlier results instead of adding to them.
     */
    private ArrayList<UnapproveNoticeModel> listUnapprov = new ArrayList<UnapproveNoticeModel>();

    public UnapproveNoticeView(Context context) {
        super(context);
    }

    /**
     * Returns the inflated view at once, before the request finishes. The rows are added to
     * ll_unapprov later, from the network callback.
     */
    @Override
    public View getNewView(int resource, ViewGroup root) {
        View view = mInflater.inflate(resource, root, false);
        ll_unapprov = (LinearLayout) view.findViewById(R.id.fragmentViewMerge);
        listUnapprov.clear();
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        // The dialog cannot be closed with the back key or by touching outside it. It stays up
        // until a callback branch or loadCustomer dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Data...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();
        // Started only after the dialog is showing and the container and message views are looked
        // up, because the callback uses pdialog, tvMsg and ll_unapprov.
        Addmember();
        return view;
    }

    /**
     * Builds and sends the POST request. The response is handled asynchronously by the
     * OnDataProcessed callback below.
     */
    private void Addmember() {
        DeviceResourceManager devManager = new DeviceResourceManager(
                getContext());
        userId = devManager.getDataFromSharedPref(
                "Ref_User_ID", true);
        devManager.getDataFromSharedPref(
                "UserName", true);
        String SocityId = devManager.getDataFromSharedPref(
                "SocietyID", true);
        // The endpoint name is appended directly to the base URL from Society360AdminDataStore.
        String requestURL = Society360AdminDataStore.URL
                + "UnApprovalNoticeOnLoad";

        List<NameValuePair> headerparams = new ArrayList<NameValuePair>();
        headerparams
                .add(new BasicNameValuePair("Accept", "application/json"));
        headerparams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity se = null;
        try {
            // Produces a body such as {"SocietyId":"12"}. If building the body throws, the catch
            // only logs it and se stays null when the request is executed.
            JSONStringer setv1 = new JSONStringer().object()
                    .key("SocietyId").value(SocityId).endObject();
            se = new StringEntity(setv1.toString());
            Log.e("Unapprove Notice", setv1.toString());
        } catch (Exception e1) {

            e1.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request is tagged with this view's hashCode as its task ID and sends JSON Accept and
        // Content-type headers.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(requestURL,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response r) {
                        FeedResponse feedResp = (FeedResponse) r;
                        Log.v("Response", String.valueOf(feedResp.getStatusCode()));
                        // A failed request only changes the message text; it does not touch any
                        // rows already shown.
                        if (feedResp.hasSucceeded()) {

                            // A literal "[]" or a null body counts as no notices, so the
                            // empty-state message is made visible instead of parsing.
                            if (feedResp.getResonseString() != null && !feedResp.getResonseString().equals("[]")) {
                                try {
                                    // The regex "\\\\" matches one backslash, so every backslash
                                    // in the body is removed before the text is parsed as JSON.
                                    String correctJSON = feedResp.getResonseString().replaceAll("\\\\", "");
                                    // Cleaned text of two characters or fewer is treated as empty:
                                    // the dialog is dismissed and the rows are cleared. Longer
                                    // text loses two characters at each end; for example, a
                                    // 10-character string keeps its characters 2 through 7.
                                    if (correctJSON.length() > 2 && correctJSON != null) {
                                        // Trim the two wrapping characters on each side of the payload
                                        correctJSON  = correctJSON.substring(2, correctJSON.length() - 2);
                                        JSONArray array = new JSONArray(correctJSON);
                                        Log.v("Unapprove Notice",array.toString());
                                        // Cleared again here so that a second response for the
                                        // same view does not append duplicates.
                                        listUnapprov.clear();
                                        for (int i = 0; i < array.length(); i++) {

                                            JSONObject jsonObj = array.getJSONObject(i);
                                            UnapproveNoticeModel unapprov = new UnapproveNoticeModel();

                                            // Each field is copied only when its key is present.
                                            // An object missing a key still produces a model, with
                                            // that field left at the model's default.
                                            if(jsonObj.has("NoticeExpirtyDate"))
                                            {
                                                unapprov.setNoticeExpirtyDate(jsonObj.getString("NoticeExpirtyDate"));
                                            }
                                            if(jsonObj.has("ReplyToMail"))
                                            {
                                                unapprov.setReplyToMail(jsonObj.getString("ReplyToMail"));
                                            }
                                            if(jsonObj.has("NoticeType"))
                                            {
                                                unapprov.setNoticeType(jsonObj.getString("NoticeType"));
                                            }
                                            if(jsonObj.has("BriefDescription"))
                                            {
                                                unapprov.setBriefDescription(jsonObj.getString("BriefDescription"));
                                            }
                                            if(jsonObj.has("Ref_NoticeId"))
                                            {
                                                unapprov.setRef_NoticeId(jsonObj.getString("Ref_NoticeId"));
                                            }

                                            listUnapprov.add(unapprov);

                                        }

                                        // loadCustomer dismisses the dialog and rebuilds every row
                                        // from listUnapprov.
                                        loadCustomer();

                                    } else {
                                        // The dialog must be dismissed in every branch, because it
                                        // is not cancelable by the user.
                                        pdialog.dismiss();
                                        ll_unapprov.removeAllViews();
                                    }

                                } catch (JSONException e) {
                                    // A parse error leaves the previous rows and the list in
                                    // whatever state parsing reached, and only dismisses the
                                    // dialog.
                                    pdialog.dismiss();
                                    Log.e("Error", e.getMessage());
                                    e.printStackTrace();
                                }


                            } else {
                                pdialog.dismiss();
                                tvMsg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            pdialog.dismiss();
                            tvMsg.setText("Something went wrong!!");
                        }

                    }
                }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(
                headerparams);

        FeedManager.getInstance().executeRequest(feedParams.build(), se);
    }

    /**
     * Replaces all rows in ll_unapprov with one inflated row per notice in listUnapprov.
     */
    protected void loadCustomer() {

        pdialog.dismiss();

        ll_unapprov.removeAllViews();

        // A single UnapproveNoticeSingleView instance is reused to inflate every row, each with
        // its own model.
        UnapproveNoticeSingleView objUnapprovSingle = new UnapproveNoticeSingleView(
                mContext);
        // The list is static, so other views see it. It is cleared before refilling so that
        // position i holds the notice shown in row i.
        UnapproveSwitchModel.ListReferenceId.clear();
        Log.e("List size",String.valueOf(listUnapprov.size()));
        for (int i = 0; i < listUnapprov.size(); i++) {

            View view = objUnapprovSingle.getNewView(
                    R.layout.unapp_notice_listview, ll_unapprov,
                    listUnapprov.get(i));
            // This shared static list was cleared above, so its indices match the row tags.
            UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(i)
                    .getRef_NoticeId());
            Log.e("Notice","Notice "+listUnapprov.get(i).getRef_NoticeId()+" @ "+i+" position");
            // Each row is tagged with its index as a string. For example, the third notice gets
            // tag "2", and ListReferenceId.get(2) holds its Ref_NoticeId.
            view.setTag(String.valueOf(i));
            ll_unapprov.addView(view);
        }

    }
}
