/*
 * Shows a society's active notices as a vertical list of rows, fetched from the server for either
 * members or non-members. getNewView inflates the layout, shows a blocking progress dialog and,
 * depending on memtype, calls Addmember or NonActiveMEmber; each posts the society id, read from
 * shared preferences, as a JSON body to its own endpoint. The response callback turns the reply
 * into ActiveNoticeModel objects in listUnapprov and then calls loadList, which rebuilds the row
 * container and fills the shared UnapproveSwitchModel.ListReferenceId. Each callback branch
 * dismisses the dialog, directly or through loadList, and the empty-result branch shows tvMsg
 * instead of rows.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.ActiveNoticeModel;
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

public class ActiveView extends BaseView {
    private String userId;
    private String userName;
    /**
     * Container that loadList fills with one row per notice; each rebuild removes its old rows
     * first.
     */
    private LinearLayout ll_unapprov;
    /**
     * Parsed notices in server order; the callbacks append to it and loadList reads it by index,
     * so row i, its tag and entry i of ListReferenceId all refer to the same model.
     */
    private ArrayList<ActiveNoticeModel> listUnapprov = new ArrayList<ActiveNoticeModel>();
    /**
     * Created and shown in getNewView before any request starts, so every callback branch can
     * assume it exists and dismiss it.
     */
    private ProgressDialog pdialog;
    /**
     * Set at construction; only the exact, case-sensitive text Member selects the member endpoint.
     */
    private String memtype;
    /**
     * Empty-state message, hidden while loading and shown when the server returns no usable array.
     */
    private TextView tvMsg;

    public ActiveView(Context context, String memtype) {
        super(context);
        this.memtype= memtype;
    }

    @Override
    public View getNewView(int res, ViewGroup root) {
        // Inflates with root as parent for layout parameters but does not attach; the caller adds
        // the returned view.
        View view = mInflater.inflate(res, root, false);
        ll_unapprov = (LinearLayout) view.findViewById(R.id.fragmentViewMerge);
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Data...");
        // Neither back press nor an outside touch can close the dialog, so it stays up until a
        // callback dismisses it.
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();
        tvMsg.setVisibility(View.GONE);

        // Any other value, including a different letter case, takes the non-member path; a null
        // memtype throws NullPointerException here.
        if(memtype.equals("Member")){
            tvMsg.setVisibility(View.GONE);
            Addmember();
        }else{
            tvMsg.setVisibility(View.GONE);
            NonActiveMEmber();
        }



        return view;
    }

    /**
     * Posts the society id to the member endpoint; all parsing and UI changes happen in the
     * onDataProcessed callback handed to FeedManager.
     */
    private void Addmember() {
        DeviceResourceManager drManager = new DeviceResourceManager(getContext());
        // The society id stored under SocietyID is the only value sent to the server.
        String societyId = drManager.getDataFromSharedPref("SocietyID", true);
        final String strURL = Society360AdminDataStore.URL + "Active_BindMemberNotice";

        // Both headers declare JSON, matching the body built below.
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;

        //JSON
        try {
            // Builds the body {"SocietyId":"<id>"}; if this or the entity constructor throws, the
            // exception is only printed and stringEntity stays null, which is then what
            // executeRequest receives.
            JSONStringer userJson = new JSONStringer()
                    .object().key("SocietyId").value(societyId)
                    .endObject();

            stringEntity = new StringEntity(userJson.toString());
            Log.e("UnapproveFragment", userJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Encoding
        try {
            StringEntity se = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback separates four outcomes: request failure (toast), null body (toast), a
        // cleaned reply of two characters or fewer (empty message), and a parseable array (rows);
        // a JSONException while parsing only dismisses the dialog and logs.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.v("Response", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {


                            DeviceResourceManager drManager = new DeviceResourceManager(mContext);

                            // Removes every backslash so escaped quotes inside the reply become
                            // plain quotes before the array is cut out.
                            String json = feedResponse.getResonseString().replaceAll("\\\\", "");

                            // A cleaned reply of two characters or fewer, such as [], counts as no
                            // data: the dialog closes, tvMsg appears and old rows are removed.
                            if (json.length() > 2 && json != null) {

                                // Drops two characters from each end to reach the inner array; for
                                // example the reply ["[{\"a\":1}]"] becomes ["[{"a":1}]"] after
                                // cleaning and then [{"a":1}], which parses as a one-element
                                // array.
                                String jsonObject = json.substring(2, json.length() - 2);
                                JSONArray data = new JSONArray(jsonObject);
                                Log.v("Unapprove Details", data.toString());

                                // Each array element becomes one model; a key missing from an
                                // element leaves that model field unset, and a present key is read
                                // as a string through getString.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dataobj = data.getJSONObject(i);
                                    ActiveNoticeModel model = new ActiveNoticeModel();

                                    if (dataobj.has("NoticeExpirtyDate")) {
                                        model.setNoticeExpirtyDate(dataobj.getString("NoticeExpirtyDate"));
                                    }
                                    if (dataobj.has("categoryname")) {
                                        model.setCategoryname(dataobj.getString("categoryname"));
                                    }
                                    if (dataobj.has("BriefDescription")) {
                                        model.setBriefDescription(dataobj.getString("BriefDescription"));
                                    }
                                    if (dataobj.has("FullName")) {
                                        model.setFullName(dataobj.getString("FullName"));
                                    }
                                    if (dataobj.has("NoticeAmount")) {
                                        model.setNoticeAmount(dataobj.getString("NoticeAmount"));
                                    }
                                    if (dataobj.has("Ref_NoticeId")) {
                                        model.setRef_NoticeId(dataobj.getString("Ref_NoticeId"));
                                    }
                                    if (dataobj.has("NoticeType")) {
                                        model.setNoticeType(dataobj.getString("NoticeType"));
                                    }
                                    if (dataobj.has("PublishedDate")) {
                                        model.setPublishedDate(dataobj.getString("PublishedDate"));
                                    }

                                    listUnapprov.add(model);

                                }
                                // Reached only after the whole array parses; an exception part-way
                                // leaves the models already appended in listUnapprov but builds no
                                // rows.
                                loadList();
                            } else {
                                pdialog.dismiss();
                                tvMsg.setVisibility(View.VISIBLE);
                                ll_unapprov.removeAllViews();
                            }

                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // A null body on a successful request only shows a toast; tvMsg and any
                        // existing rows are left as they were.
                        pdialog.dismiss();
                        Toast.makeText(mContext,"No Data Available",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed request leaves existing rows and tvMsg untouched and reports
                    // through a toast.
                    pdialog.dismiss();
                    Toast.makeText(mContext,"Something went wrong",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Tags the request with this view's hash code as its task id and attaches the JSON headers
        // before building the params.
        feedParamBuilder.setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);
        FeedParams params = feedParamBuilder.build();
        // The body entity is passed separately from the params; it is null if building it failed
        // above.
        FeedManager.getInstance().executeRequest(params, stringEntity);
    }

    /**
     * Rebuilds the whole list from listUnapprov: closes the dialog, clears old rows and the shared
     * id list, then adds one inflated row per model in list order.
     */
    private void loadList() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        View view;

        // One ActiveSingleNoticeView instance builds every row, each from its own model and with
        // ll_unapprov as the inflation parent.
        ActiveSingleNoticeView activeSingleNoticeView = new ActiveSingleNoticeView(mContext);
        UnapproveSwitchModel.ListReferenceId.clear();

        Log.e("List size", String.valueOf(listUnapprov.size()));

        for (int i = 0; i < listUnapprov.size(); i++) {

            Log.e("Number", String.valueOf(i));
            view = activeSingleNoticeView.getNewView(R.layout.app_notice_view, ll_unapprov, listUnapprov.get(i));
            // Tags each row with its index as text, so the third row carries "2", matching its
            // position in listUnapprov and in ListReferenceId.
            view.setTag(String.valueOf(i));
            // ListReferenceId is reached through the class, so it is shared across all views. It
            // was cleared above, so it holds this list's ids in row order.
            UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(i).getRef_NoticeId().toString());

            Log.e("array add", listUnapprov.get(i).getRef_NoticeId().toString());


            ll_unapprov.addView(view);
        }
    }

    /**
     * Same request and parsing as Addmember but against the non-member endpoint; it differs only
     * in how a null body and a failed request are reported.
     */
    private void NonActiveMEmber() {


        DeviceResourceManager drManager = new DeviceResourceManager(getContext());
        String societyId = drManager.getDataFromSharedPref("SocietyID", true);
        final String strURL = Society360AdminDataStore.URL + "Active_BindNonMemberNotice";
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;

        //JSON
        try {
            JSONStringer userJson = new JSONStringer()
                    .object().key("SocietyId").value(societyId)
                    .endObject();

            stringEntity = new StringEntity(userJson.toString());
            Log.e("UnapproveFragment", userJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Encoding
        try {
            StringEntity se = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(final Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.v("Response", String.valueOf(feedResponse.getResonseString()));

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {
                        try {


                            DeviceResourceManager drManager = new DeviceResourceManager(mContext);

                            String json = feedResponse.getResonseString().replaceAll("\\\\", "");

                            if (json.length() > 2 && json != null) {

                                String jsonObject = json.substring(2, json.length() - 2);
                                JSONArray data = new JSONArray(jsonObject);
                                Log.v("Unapprove Details", data.toString());

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dataobj = data.getJSONObject(i);
                                    ActiveNoticeModel model = new ActiveNoticeModel();

                                    if (dataobj.has("NoticeExpirtyDate")) {
                                        model.setNoticeExpirtyDate(dataobj.getString("NoticeExpirtyDate"));
                                    }
                                    if (dataobj.has("categoryname")) {
                                        model.setCategoryname(dataobj.getString("categoryname"));
                                    }
                                    if (dataobj.has("BriefDescription")) {
                                        model.setBriefDescription(dataobj.getString("BriefDescription"));
                                    }
                                    if (dataobj.has("FullName")) {
                                        model.setFullName(dataobj.getString("FullName"));
                                    }
                                    if (dataobj.has("NoticeAmount")) {
                                        model.setNoticeAmount(dataobj.getString("NoticeAmount"));
                                    }
                                    if (dataobj.has("Ref_NoticeId")) {
                                        model.setRef_NoticeId(dataobj.getString("Ref_NoticeId"));
                                    }
                                    if (dataobj.has("NoticeType")) {
                                        model.setNoticeType(dataobj.getString("NoticeType"));
                                    }
                                    if (dataobj.has("PublishedDate")) {
                                        model.setPublishedDate(dataobj.getString("PublishedDate"));
                                    }

                                    listUnapprov.add(model);

                                }
                                loadList();
                            } else {
                                pdialog.dismiss();
                                tvMsg.setVisibility(View.VISIBLE);
                                ll_unapprov.removeAllViews();
                            }

                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // Unlike the member path, a null body also hides tvMsg, so an earlier
                        // empty-state message does not stay beside the toast.
                        tvMsg.setVisibility(View.GONE);
                        pdialog.dismiss();
                        Toast.makeText(mContext,"No Data Available",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // This path shows no toast, unlike the member method.
                    pdialog.dismiss();
                    // tvMsg is shown with the error text so the user sees the failure.
                    tvMsg.setVisibility(View.VISIBLE);
                    tvMsg.setText("Something Went Wrong!!");
                }


            }
        });

        feedParamBuilder.setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);
        FeedParams params = feedParamBuilder.build();
        FeedManager.getInstance().executeRequest(params, stringEntity);
    }
}
