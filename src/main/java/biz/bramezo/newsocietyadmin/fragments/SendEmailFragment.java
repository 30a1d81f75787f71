/*
 * Shows a form for emailing about one notice, whose id must arrive in the fragment arguments under
 * "noticeId". On setup it stores the arguments and posts the society and notice ids to fetch mail
 * details, then fills the To field with the returned ReplyToMail. The send button goes through
 * validateAndSendEmail, which requires all four fields to be non-blank and then calls sendEmail.
 * sendEmail posts the form along with the society and user ids from shared preferences. Its reply
 * text goes into the error text view, and the button is disabled.
 */
package biz.bramezo.newsocietyadmin.fragments;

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
import biz.bramezo.newsocietyadmin.utils.ServiceUtils;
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

public class SendEmailFragment extends BaseFragment implements View.OnClickListener {
    private EditText et_to, et_replyTo, et_subject, et_message;
    private TextView tv_errorText;
    private Button btn_sendMail;
    /**
     * The str fields hold trimmed copies made during validation; mReplyTo and mCreatedBy hold the
     * last values returned by the mail-details request.
     */
    private String strTo, strReplyTo, strSubject, strMessage, mReplyTo, mCreatedBy;

    /**
     * Arguments captured in initUIFirstTime; both requests read "noticeId" from it, so it must be
     * set before either runs.
     */
    private Bundle mData;
    private static final String TAG = "SendEmailFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.send_email_layout, null);
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {
        et_to = (EditText) mView.findViewById(R.id.et_noticeCatSendMail_to);
        et_replyTo = (EditText) mView.findViewById(R.id.et_noticeCatSendMail_replyTo);
        et_subject = (EditText) mView.findViewById(R.id.et_noticeCatSendMail_subject);
        et_message = (EditText) mView.findViewById(R.id.et_noticeCatSendMail_message);
        tv_errorText = (TextView) mView.findViewById(R.id.et_noticeCatSendMail_errorText);
        btn_sendMail = (Button) mView.findViewById(R.id.btn_noticeCatSendMail_sendEmail);
        btn_sendMail.setOnClickListener(this);
        // Assigned before bindMailDetails, which reads the notice id from it.
        mData = getArguments();
        bindMailDetails();

    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuItem) {
        int id = menuItem.getItemId();

    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener in initUIFirstTime.
        switch (v.getId()) {
            case R.id.btn_noticeCatSendMail_sendEmail:
                validateAndSendEmail();

                break;
        }
    }

    /**
     * Trims all four inputs and sends only when each is non-empty; otherwise it shows a fill-all
     * message and sends nothing.
     */
    public void validateAndSendEmail() {
        strTo = et_to.getText().toString().trim();
        strReplyTo = et_replyTo.getText().toString().trim();
        strSubject = et_subject.getText().toString().trim();
        strMessage = et_message.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty: a subject of "   " trims to length
        // 0 and blocks the send.
        if (strTo.length() > 0 && strReplyTo.length() > 0 && strSubject.length() > 0 && strMessage.length() > 0) {
            sendEmail();
            Log.e(TAG, "validateAndSendEmail: all ok");
        } else {
            tv_errorText.setText("Please fill all available field.");
            Log.e(TAG, "validateAndSendEmail: please fill all available fields");
        }
    }

    /**
     * Asynchronously fetches mail details for the notice and pre-fills the To field from the
     * reply; failures show a toast.
     */
    public void bindMailDetails() {
        String societyId;
        DeviceResourceManager deviceResourceManager= new DeviceResourceManager(getContext());
        StringEntity se_LoginDetails = null;

        // Start retrieving all data from SharedPreferences
        societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        // Throws if the fragment was created without arguments, because mData is then null.
        String noticeId = mData.getString("noticeId");
        String strParameter = Society360AdminDataStore.URL + "NoticeManagement_BindMailDtls";
        List<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // Make a JSONStringer
            JSONStringer jsonLoginDetails = new JSONStringer().object()
                    .key("SocietyId").value(societyId)
                    .key("Ref_NoticeId").value(noticeId)
                    .endObject();
            se_LoginDetails = new StringEntity(jsonLoginDetails.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            StringEntity setoken = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder myParams = new FeedParams.PostParamBuilder(strParameter, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            String resultSpace = feedResponse.getResonseString().replaceAll("\\\\", "");

                            // Parsing needs more than two characters; otherwise the reply is
                            // ignored without any message.
                            if (resultSpace != null && resultSpace.length() > 2) {

                                Log.v("response", resultSpace);
                                // Remove the two wrapping characters on each side
                                String rawData = resultSpace.substring(2, resultSpace.length() - 2);
                                JSONArray jsonArray = new JSONArray(rawData);

                                // Each row overwrites mReplyTo, mCreatedBy and the To field, so
                                // with several rows the last one's values remain.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    mReplyTo = ServiceUtils.getDataFromJsonObj(jsonObject, "ReplyToMail");
                                    mCreatedBy = ServiceUtils.getDataFromJsonObj(jsonObject, "CreatedBy");
                                    et_to.setText(mReplyTo);
                                }

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // A null body or a failed request shows a toast and leaves the form as it
                        // is.
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(myParams.build(), se_LoginDetails);

    }

    /**
     * Posts the form and shows the server's reply message. It reads the EditTexts again itself
     * rather than using the str fields from validation.
     */
    private void sendEmail() {
        String societyId, userId,noticeId;
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        StringEntity se_LoginDetails = null;

        // Start retrieving all data from SharedPreferences
        societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        userId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        noticeId = mData.getString("noticeId");
        String strParameter = Society360AdminDataStore.URL + "NoticeManagement_SendMail";
        List<BasicNameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // Make a JSONStringer
            JSONStringer jsonLoginDetails = new JSONStringer().object()
                    .key("SocietyId").value(societyId)
                    .key("MailReply").value(et_replyTo.getText().toString().trim())
                    .key("Subject").value(et_subject.getText().toString().trim())
                    .key("Message").value(et_message.getText().toString().trim())
                    .key("MailTo").value(et_to.getText().toString().trim())
                    .key("UserId").value(userId)
                    .endObject();
            se_LoginDetails = new StringEntity(jsonLoginDetails.toString());
            // Log the stringified JSON and check if it is created correctly or not.
            Log.e("Loginentity", jsonLoginDetails.toString());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            StringEntity setoken = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder myParams = new FeedParams.PostParamBuilder(strParameter, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {
                            String resultSpace = feedResponse.getResonseString().replaceAll("\\\\", "");

                            if (resultSpace != null && resultSpace.length() > 2) {

                                Log.v("response", resultSpace);
                                // Remove the two wrapping characters on each side
                                String rawData = resultSpace.substring(2, resultSpace.length() - 2);
                                JSONArray jsonArray = new JSONArray(rawData);

                                // Each returned row writes its Message into the error text and
                                // disables the button, so after any non-empty reply the form
                                // cannot be sent again.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String mMessage = ServiceUtils.getDataFromJsonObj(jsonObject, "Message");
                                    tv_errorText.setText(mMessage);
                                    btn_sendMail.setEnabled(false);
                                }

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A failed request shows a toast and leaves the button enabled for another
                    // attempt.
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headers);
        FeedManager.getInstance().executeRequest(myParams.build(), se_LoginDetails);


    }
}
