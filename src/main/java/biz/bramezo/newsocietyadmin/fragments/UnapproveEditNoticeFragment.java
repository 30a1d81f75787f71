/*
 * Shows one notice awaiting approval and lets an admin approve or deactivate it through three JSON
 * POST calls that share one request shape. onCreateView reads the notice id from the arguments and
 * starts a view request whose callback copies the notice fields into the form's EditTexts. Each
 * action button opens a confirmation dialog, and pressing OK shows a blocking progress dialog and
 * sends the approve or deactivate request. That request's callback dismisses the dialog, shows the
 * server's message and disables both buttons. Every request body carries the society id from
 * shared preferences and the notice id, and the widgets the callbacks write to are bound in
 * initUIFirstTime.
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

public class UnapproveEditNoticeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced by a new non-cancelable dialog each time a confirmation is accepted; the approve
     * and deactivate callbacks dismiss whichever instance the field holds when they run.
     */
    private ProgressDialog pdialog;
    private EditText noticeType, briefDesp, expDate, email, detailDesp;
    private Button btnDeaUser, btnApprove;
    /**
     * ref_id comes from the fragment arguments in onCreateView and is reused by both confirmation
     * handlers; strSId is the SocietyId sent in every request body, and strUserId and userName are
     * loaded from shared preferences alongside it.
     */
    private String ref_id, strSId, strUserId, userName, strDesignationName, strDesignationId,
            strAccessName, strAccessId, strDob, strCityId, strCityName, strCountryId, strCountryName,
            strStateId, strStateName, strBlockName, strBlockId;
    private TextView tvError;

    public UnapproveEditNoticeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.unapp_edit_notice, null);
        // getArguments must return a bundle holding "Ref_Id", so the fragment has to be created
        // with arguments or this line throws a NullPointerException.
        Bundle b = getArguments();
        ref_id = b.getString("Ref_Id");
        // The view request starts while the view is being created; its callback later fills the
        // EditTexts bound in initUIFirstTime, so they must be found before the response arrives.
        getEditMember(ref_id);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        // Form fields that the view callback fills; each is set to empty text when the server
        // sends that value as JSON null.
        noticeType = (EditText) mView.findViewById(R.id.notice_type);
        briefDesp = (EditText) mView.findViewById(R.id.brief_description);
        expDate = (EditText) mView.findViewById(R.id.exp_date);
        email = (EditText) mView.findViewById(R.id.email);
        detailDesp = (EditText) mView.findViewById(R.id.detail_desp);

        btnDeaUser = (Button) mView.findViewById(R.id.btn_DeNoti);
        btnApprove = (Button) mView.findViewById(R.id.btn_AppNot);

        pdialog = new ProgressDialog(mContext);

        tvError = (TextView) mView.findViewById(R.id.notice_error);

        // Both buttons go to onClick below, which tells them apart by view id.
        btnDeaUser.setOnClickListener(this);
        btnApprove.setOnClickListener(this);

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        // getEditMember reads the same three preference keys itself, so its request has a society
        // id even if it runs before this method.
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        userName = deviceResourceManager.getDataFromSharedPref("UserName", true);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
    }

    /**
     * Builds a body of SocietyId and Ref_NoticeId, posts it to the UnApprovalViewcommand endpoint
     * and fills the form from the reply. The ref_id parameter shadows the field, but onCreateView
     * passes that field in, so both hold the same value.
     */
    private void getEditMember(String ref_id) {
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        userName = deviceResourceManager.getDataFromSharedPref("UserName", true);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        // The endpoint name is appended to the shared base URL held in Society360AdminDataStore;
        // the approve and deactivate calls build their URLs the same way.
        String strURL = Society360AdminDataStore.URL + "UnApprovalViewcommand";

        // These Accept and Content-type headers mark the body as JSON; all three requests in this
        // fragment send the same pair.
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {

            // JSONStringer writes the two keys in this order, so a society id "12" and notice id
            // "7" give the body {"SocietyId":"12","Ref_NoticeId":"7"}.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .key("Ref_NoticeId").value(ref_id)
                    .endObject();
            Log.e("Login user", jsonStringer.toString());

            // If building the JSON or the entity fails, the catch only prints the trace and
            // stringEntity stays null for the request below.
            stringEntity = new StringEntity(jsonStringer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StringEntity se = null;
        try {
            se = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback runs when the request completes; success with a non-null body goes on to
        // parsing, and the other outcomes write the same error text to tvError.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response _response) {
                FeedResponse feedResponse = (FeedResponse) _response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
                            String response = feedResponse.getResonseString();
                            // Every backslash is removed before parsing, so escaped quotes in the
                            // reply become plain quotes.
                            response = response.replaceAll("\\\\", "");
                            // Replies of two characters or fewer cannot be unwrapped and go to the
                            // error branch instead.
                            if(response.length() > 2 && response != null) {
                                // Two characters are dropped from each end and the rest must parse
                                // as a JSON array; a 30-character reply keeps indexes 2 through
                                // 27, the middle 26.
                                response = response.substring(2, response.length() - 2);
                                JSONArray jArray = new JSONArray(response);
                                Log.v("Edit Notice", jArray.toString());
                                // Each element is applied in turn, so when several objects carry
                                // the same key, the last one's value is what stays in the field.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json_obj = jArray.getJSONObject(i);
                                    if (json_obj.has("DetailedDescription")) {
                                        String st = json_obj.getString("DetailedDescription");
                                        // Two fixed fragments are removed from the description
                                        // text before it is shown; the rest of the text is left as
                                        // it is.
                                        st = st.replace("u003cpu003ernt", "");
                                        st = st.replace("u003c/pu003ern", "");
                                        // org.json's getString returns the text "null" for a JSON
                                        // null, and that case shows an empty field instead of the
                                        // word.
                                        if (st.equals("null") || st.equals(null)) {
                                            detailDesp.setText("");
                                        } else {
                                            detailDesp.setText(st);
                                        }
                                    }
                                    if (json_obj.has("ReplyToMail")) {
                                        String st = json_obj.getString("ReplyToMail").toString();
                                        if (st.equals("null") || st.equals(null)) {
                                            email.setText("");
                                        } else {
                                            email.setText(st);
                                        }
                                    }
                                    if (json_obj.has("NoticeType")) {
                                        String st = json_obj.getString("NoticeType");
                                        if (st.equals("null") || st.equals(null)) {
                                            noticeType.setText("");
                                        } else {
                                            noticeType.setText(st);
                                        }
                                    }
                                    if (json_obj.has("BriefDescription")) {
                                        String st = json_obj.getString("BriefDescription");
                                        if (st.equals("null") || st.equals(null)) {
                                            briefDesp.setText("");
                                        } else {
                                            briefDesp.setText(st);
                                        }
                                    }
                                    // The key must match the reply's spelling exactly,
                                    // NoticeExpirtyDate; any other spelling makes has() false and
                                    // this block is skipped, leaving the date field untouched.
                                    if (json_obj.has("NoticeExpirtyDate")) {
                                        String st = json_obj.getString("NoticeExpirtyDate");
                                        if (st.equals("null") || st.equals(null)) {
                                            expDate.setText("");
                                        } else {
                                            expDate.setText(st);
                                        }
                                    }
                                }
                            }else {
                                pdialog.dismiss();
                                tvError.setText("Something went wrong.");
                                Log.e("response", "onDataProcessed: " + response.toString());
                            }
                        } catch (JSONException e) {
                            tvError.setText("Something went wrong.");
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        tvError.setText("Something went wrong.");
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setText("Something went wrong.");
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        // Sends the JSON body as the POST entity; the request is tagged with this fragment's hash
        // code and its result arrives in onDataProcessed above.
        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        switch (item.getItemId()) {
        }
    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }


    @Override
    public void onResume() {
        // The cast requires the hosting context to be MainActivity, which is then asked to update
        // its title for this fragment.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void setActionBar() {
    }

    /**
     * Both buttons ask for confirmation first; each dialog has only an OK button, so closing it
     * any other way sends nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_AppNot:
                AlertDialog builder = new AlertDialog.Builder(mContext).create();
                builder.setTitle("Proceed");
                builder.setMessage("Do you want to Approve Notice?");
                builder.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A new dialog is made for each confirmation and cannot be cancelled by
                        // back or an outside touch, so the screen stays blocked until the
                        // request's callback dismisses it.
                        pdialog = new ProgressDialog(mContext);
                        pdialog.setMessage("Processing.");
                        pdialog.setCancelable(false);
                        pdialog.setCanceledOnTouchOutside(false);
                        pdialog.show();
                        // Sends the approve request for the notice id taken from the arguments.
                        approveUser(ref_id);
                    }
                });
                builder.show();
                break;
            case R.id.btn_DeNoti:
                AlertDialog b = new AlertDialog.Builder(mContext).create();
                b.setTitle("Proceed");
                b.setMessage("Do you want to De-activate Notice?");
                b.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same blocking dialog as the approve path, followed by the deactivate
                        // request for the same notice id.
                        pdialog = new ProgressDialog(mContext);
                        pdialog.setMessage("Processing.");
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
     * Posts the same SocietyId and Ref_NoticeId body to UnApprovalNoticeDeactive and reports the
     * server's reply from the Column1 key of the first object.
     */
    private void deactivteUser(String ref_id) {

        String strURL = Society360AdminDataStore.URL + "UnApprovalNoticeDeactive";

        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {

            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .key("Ref_NoticeId").value(ref_id)
                    .endObject();
            Log.e("Deactivate Notice", jsonStringer.toString());

            stringEntity = new StringEntity(jsonStringer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StringEntity se = null;
        try {
            se = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each branch of this callback dismisses the progress dialog shown by the confirmation
        // handler; only the success branch shows text from the server, and the others show a fixed
        // toast.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response _response) {
                FeedResponse feedResponse = (FeedResponse) _response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
                            String response = feedResponse.getResonseString();
                            response = response.replaceAll("\\\\", "");
                            // Replies shorter than four characters are sent to the JSONException
                            // catch, because the substring below would throw for them: a
                            // 3-character reply would need substring(2, 1). A 4-character reply
                            // gives an empty string, which the JSONArray constructor also rejects.
                            if (response.length() < 4) throw new JSONException("Unexpected response");
                            response = response.substring(2, response.length() - 2);
                            JSONArray jArray = new JSONArray(response);
                            Log.v("Deactivate Notice", jArray.toString());
                            // The dialog is dismissed before element 0 is read; an empty array
                            // then makes getJSONObject(0) throw a JSONException, which the catch
                            // handles.
                            pdialog.dismiss();
                            JSONObject json_obj = jArray.getJSONObject(0);
                            String st = json_obj.getString("Column1");
                            tvError.setText(st);
                            // The same Column1 text goes both to tvError and to a long toast.
                            Toast.makeText(getContext(), json_obj.getString("Column1"), Toast.LENGTH_LONG).show();
                            // Both buttons are disabled once a reply is parsed, so the notice
                            // cannot be approved or deactivated again from this screen.
                            btnApprove.setEnabled(false);
                            btnDeaUser.setEnabled(false);
                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }

    /**
     * Same request shape as deactivteUser, sent to UnApprovalNoticeApprove; the reply text is read
     * from the Message key instead of Column1.
     */
    private void approveUser(String ref_id) {
        String strURL = Society360AdminDataStore.URL + "UnApprovalNoticeApprove";

        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity stringEntity = null;
        try {

            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSId)
                    .key("Ref_NoticeId").value(ref_id)
                    .endObject();
            Log.e("Unapprove Notice", jsonStringer.toString());

            stringEntity = new StringEntity(jsonStringer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StringEntity se = null;
        try {
            se = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(strURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response _response) {
                FeedResponse feedResponse = (FeedResponse) _response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
                            String response = feedResponse.getResonseString();
                            response = response.replaceAll("\\\\", "");
                            // Same length guard and two-character trim as in the deactivate
                            // callback.
                            if (response.length() < 4) throw new JSONException("Unexpected response");
                            response = response.substring(2, response.length() - 2);
                            JSONArray jArray = new JSONArray(response);
                            Log.v("Unapprove Notice", jArray.toString());
                            pdialog.dismiss();
                            JSONObject json_obj = jArray.getJSONObject(0);
                            // A missing Message key makes getString throw; the dialog is already
                            // dismissed just above and the catch only logs.
                            String st = json_obj.getString("Message");
                            tvError.setText(st);
                            Toast.makeText(getContext(), json_obj.getString("Message"), Toast.LENGTH_LONG).show();
                            btnApprove.setEnabled(false);
                            btnDeaUser.setEnabled(false);
                        } catch (JSONException e) {
                            pdialog.dismiss();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pdialog.dismiss();
                    Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        FeedManager.getInstance().executeRequest(feedParams.build(), stringEntity);
    }
}
