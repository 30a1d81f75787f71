/*
 * Fills three text fields from the arguments bundle and reads SocietyID from shared preferences.
 * On the button, it asks for confirmation and then posts SocietyId and Ref_NoticeId as JSON to
 * UnApprovalNoticeDeactive. A non-cancelable progress dialog covers the request, from the OK press
 * until the FeedManager callback. On success the callback shows the server's text in the error
 * label and a toast, then disables the button; a failed request only shows a toast. ref_id, strSId
 * and pdialog are shared by initUIFirstTime, the confirmation dialog and the callback.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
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
 * Shows one active notice as its list row passed it ("Ref_Id", "NType", "NDesp", "AddCategory")
 * and lets the admin deactivate it, as UnapproveEditNoticeFragment does for a pending notice.
 */
public class ActiveEditNoticeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created only when OK is pressed, just before the request, and dismissed in its callback. The
     * callback relies on it having been set.
     */
    private ProgressDialog pdialog;
    private EditText noticeType, briefDesp, category;
    private Button btnDeaUser;
    /**
     * ref_id comes from the "Ref_Id" argument and strSId from the stored login's SocietyID. Both
     * go into the request body.
     */
    private String ref_id, strSId;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.active_edit_notice, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        noticeType = (EditText) mView.findViewById(R.id.notice_type);
        briefDesp = (EditText) mView.findViewById(R.id.brief_description);
        category = (EditText) mView.findViewById(R.id.notice_category);
        btnDeaUser = (Button) mView.findViewById(R.id.btn_DeNoti);
        tvError = (TextView) mView.findViewById(R.id.notice_error);
        btnDeaUser.setOnClickListener(this);

        // The fragment must be opened with arguments. With none, b is null and the lookups below
        // throw.
        Bundle b = getArguments();
        ref_id = b.getString("Ref_Id");
        // A missing key returns null, and setText(null) leaves the field empty.
        noticeType.setText(b.getString("NType"));
        briefDesp.setText(b.getString("NDesp"));
        category.setText(b.getString("AddCategory"));

        strSId = new DeviceResourceManager(getContext()).getDataFromSharedPref("SocietyID", true);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void setActionBar() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_DeNoti:
                // Only a neutral "OK" button is set. Closing the dialog with Back or an outside
                // touch sends no request.
                AlertDialog b = new AlertDialog.Builder(mContext).create();
                b.setTitle("Proceed");
                b.setMessage("Do you want to De-activate Notice?");
                b.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pdialog = new ProgressDialog(mContext);
                        pdialog.setMessage("Processing.");
                        // Non-cancelable, so the user cannot start another request while this one
                        // runs.
                        pdialog.setCancelable(false);
                        pdialog.setCanceledOnTouchOutside(false);
                        pdialog.show();
                        deactivteUser(ref_id);
                    }
                });
                b.show();
                break;
        }
    }

    /**
     * Deactivates the notice. The reply's first object carries the result text under "Column1".
     */
    private void deactivteUser(String ref_id) {
        String strURL = Society360AdminDataStore.URL + "UnApprovalNoticeDeactive";

        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {
            // Writes {"SocietyId":...,"Ref_NoticeId":...}. A null strSId is written as JSON null.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .key("Ref_NoticeId").value(ref_id)
                    .endObject();
            Log.e("Deactivate Notice", jsonStringer.toString());
            // If building the body throws, the exception is printed and stringEntity stays null.
            // That null is still passed to executeRequest below.
            stringEntity = new StringEntity(jsonStringer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response _response) {
                FeedResponse feedResponse = (FeedResponse) _response;
                // Dismissed before the outcome is checked, so the dialog closes on success, on
                // failure and on parse errors alike.
                pdialog.dismiss();
                if (feedResponse.hasSucceeded() && feedResponse.getResonseString() != null) {
                    try {
                        // Removes every backslash, then drops two characters from each end. For
                        // example, a 24-character cleaned reply keeps characters 2 to 21, which
                        // must parse as a JSON array whose first object has "Column1".
                        String response = feedResponse.getResonseString().replaceAll("\\\\", "");
                        response = response.substring(2, response.length() - 2);
                        JSONObject json_obj = new JSONArray(response).getJSONObject(0);
                        tvError.setText(json_obj.getString("Column1"));
                        Toast.makeText(getContext(), json_obj.getString("Column1"), Toast.LENGTH_LONG).show();
                        // Disabling the button after a parsed reply stops this screen from sending
                        // a second deactivation for the same notice.
                        btnDeaUser.setEnabled(false);
                    } catch (JSONException e) {
                        // A reply of another shape is only logged. The progress dialog is already
                        // closed and the button stays enabled.
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }
}
