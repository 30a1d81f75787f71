/*
 * Loads and lists the current user's notifications. Setup shows a blocking progress dialog, then
 * reads the user and society ids from shared preferences and posts them to the notification
 * endpoint. The reply callback parses a JSON array into NotificationModel objects. It then either
 * hands the list to NotificationAdapter in a vertical RecyclerView, or closes the dialog and shows
 * tvError.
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
import biz.bramezo.newsocietyadmin.adapters.NotificationAdapter;
import biz.bramezo.newsocietyadmin.models.NotificationModel;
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

public class NotificationFragment extends BaseFragment {

    private RecyclerView rVNotification;
    private ProgressDialog progressDialog;
    private TextView tvError;
    private String userId;

    /**
     * Rebuilt on each getNotifications call and filled by the reply callback. It is passed to the
     * adapter only after every element has been read.
     */
    private List<NotificationModel> list;

    public NotificationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification, container, false);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        rVNotification = (RecyclerView)mView.findViewById(R.id.rVNotification);
        tvError = (TextView)mView.findViewById(R.id.tvError);

        // The dialog cannot be cancelled by the user. Only the reply callback closes it, and each
        // of its shown branches calls dismiss.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Loading");
        progressDialog.setTitle("Soceity 360");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        getNotifications();

    }

    @Override
    protected void setActionBar() {}

    @Override
    public void optionMenuCreated(Menu menu) {}

    @Override
    public void actionBarItemClickEvent(MenuItem item) {}

    private void getNotifications() {
        list = new ArrayList<>();
        DeviceResourceManager manager = new DeviceResourceManager(getContext());
        // Kept in a field because loadList passes it on to NotificationAdapter.
        userId = manager.getDataFromSharedPref("Ref_User_ID", true);
        String societyId = manager.getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "GetUserNotification";
        StringEntity entity = null;

        List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));


        try {
            JSONStringer jsonStringer = new JSONStringer().object().
                    key("SocietyId").value(societyId).
                    key("RefUserId").value(userId).
                    endObject();
            Log.e("Login user", jsonStringer.toString());
            entity = new StringEntity(jsonStringer.toString());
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

                Log.e("Status", String.valueOf(output.getStatusCode())+""+output.getResonseString());
                if (output.hasSucceeded()) {
                    if (output.getResonseString() != null) {
                        // Compared against the raw reply before backslashes are removed, so only
                        // an exact "[]" takes the empty branch.
                        if(!output.getResonseString().equals("[]")) {
                            try {
                                DeviceResourceManager manager = new DeviceResourceManager(getContext());
                                final String replaced = output.getResonseString().replaceAll("\\\\", "");
                                // Two characters are cut from each end of the backslash-free text.
                                // A reply of only three characters makes substring(2, 1) throw
                                // StringIndexOutOfBoundsException, which the catch below handles.
                                final String strTrimmed = replaced.substring(2, replaced.length() - 2);
                                JSONArray jsonarray = new JSONArray(strTrimmed);
                                Log.v("Login Fragment", jsonarray.toString());

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    final JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    NotificationModel model = new NotificationModel();

                                    // Each field is copied only when present, so missing keys
                                    // leave that model field unset. The CreateDate value goes into
                                    // the model through setCreateBy.
                                    if(jsonobject.has("Description")) {
                                        model.setDesc(jsonobject.getString("Description"));
                                    }
                                    if(jsonobject.has("EmailID")) {
                                        model.setEmail(jsonobject.getString("EmailID"));
                                    }
                                    if(jsonobject.has("ID")) {
                                        model.setiD(jsonobject.getString("ID"));
                                    }
                                    if(jsonobject.has("CreateDate")) {
                                        model.setCreateBy(jsonobject.getString("CreateDate"));
                                    }
                                    list.add(model);

                                }
                                loadList();
                            } catch (JSONException | StringIndexOutOfBoundsException e) {
                                Log.e("Error", e.getMessage());
                                e.printStackTrace();
                                progressDialog.dismiss();
                                tvError.setText("Something went wrong !!");
                                tvError.setVisibility(View.VISIBLE);
                            }
                        }else {
                            progressDialog.dismiss();
                            // No text is set here, so tvError shows whatever text it already
                            // holds.
                            tvError.setVisibility(View.VISIBLE);
                        }
                    }else {
                        progressDialog.dismiss();
                        progressDialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                    }
                }else {
                    progressDialog.dismiss();
                    progressDialog.dismiss();
                    tvError.setText("Something went wrong !!");
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairList);
        FeedManager.getInstance().executeRequest(builder.build(), entity);

    }

    /**
     * Runs once per successful reply. It closes the dialog and attaches a new adapter and layout
     * manager, replacing any earlier ones.
     */
    private void loadList() {
        progressDialog.dismiss();
        NotificationAdapter notificationAdapter = new NotificationAdapter(mContext,list,userId);
        rVNotification.setLayoutManager(new LinearLayoutManager(mContext));
        rVNotification.setAdapter(notificationAdapter);
    }
}
