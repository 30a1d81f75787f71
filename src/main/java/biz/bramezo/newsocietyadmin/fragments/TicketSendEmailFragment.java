/*
 * Form for sending an email from a ticket. initUIFirstTime fills To and Reply To from the
 * "userName" and "emailId" arguments and keeps the arguments in mData. A tap on the send button
 * runs validateAndSendEmail, which requires all four trimmed fields to be non-empty before
 * sendEmail posts ReplyTo, Subject, MsgSMSBody and SocietyId to the OpenTicket_SendMail endpoint.
 * A parsed reply shows the server's "Response" text, disables the button and clears the fields.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.graphics.Color;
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

public class TicketSendEmailFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "SendEmailFragment";
    private Bundle mData;
    private EditText et_to,et_replyTo,et_subject,et_message;
    private TextView tv_errorText;
    private Button btn_sendMail;
    private String strTo,strReplyTo,strSubject,strMessage,mReplyTo,mCreatedBy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_ticket_send_email, null);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    @Override
    protected void initUIFirstTime() {
        et_to =(EditText)mView.findViewById(R.id.et_noticeCatSendMail_to);
        // getArguments() must be non-null here; a missing key falls back to "" and leaves the
        // field empty.
        et_to.setText(getArguments().getString("userName",""));
        et_replyTo =(EditText)mView.findViewById(R.id.et_noticeCatSendMail_replyTo);
        et_replyTo.setText(getArguments().getString("emailId",""));
        et_subject =(EditText)mView.findViewById(R.id.et_noticeCatSendMail_subject);
        et_message =(EditText)mView.findViewById(R.id.et_noticeCatSendMail_message);
        tv_errorText =(TextView)mView.findViewById(R.id.et_noticeCatSendMail_errorText);
        btn_sendMail =(Button)mView.findViewById(R.id.btn_noticeCatSendMail_sendEmail);

        btn_sendMail.setOnClickListener(this);

        // Kept so sendEmail can read the same arguments later.
        mData = getArguments();
    }

    @Override
    protected void setActionBar() {
        ((MainActivity) mContext).getSupportActionBar().setTitle("Notice");
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {
        int id = item.getItemId();


    }

    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    public void onClick(View v) {
        // The send button is the only view registered with this listener.
        switch (v.getId()){
            case R.id.btn_noticeCatSendMail_sendEmail:
                validateAndSendEmail();
                break;
        }
    }

    public void validateAndSendEmail() {
        strTo = et_to.getText().toString().trim();
        strReplyTo = et_replyTo.getText().toString().trim();
        strSubject = et_subject.getText().toString().trim();
        strMessage = et_message.getText().toString().trim();

        // Example: a subject of "   " trims to "" and fails the check, so the error text appears
        // and no request is sent.
        if ((strTo.length() > 0) && (strReplyTo.length() > 0) && (strSubject.length()>0) && (strMessage.length()>0)){
                sendEmail();
            Log.e(TAG, "validateAndSendEmail: all ok" );
        }else {
            tv_errorText.setText("Please fill all available field.");
            Log.e(TAG, "validateAndSendEmail: please fill all available fields" );
        }
    }

    /**
     * Re-reads the three sent fields from the EditTexts with the same trimming that validation
     * used, so the checked values are the ones posted.
     */
    private void sendEmail() {
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());
        String societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        String refUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        String noticeId = mData.getString("noticeId");

        String strUrl = Society360AdminDataStore.URL + "OpenTicket_SendMail";
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Accept", "application/json"));
        nameValuePairList.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {
            // The body has four keys; the To field is only checked by validation and is not part
            // of it.
            JSONStringer login = new JSONStringer().object()
                    .key("ReplyTo").value(et_replyTo.getText().toString().trim())
                    .key("Subject").value(et_subject.getText().toString().trim())
                    .key("MsgSMSBody").value(et_message.getText().toString().trim())
                    .key("SocietyId").value(societyId)
                    .endObject();
            entity = new StringEntity(login.toString());
            Log.e("Loginentity", login.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringEntity params = null;
        try {
            params = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(strUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(com.library.basemodels.Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));

                if (feedResponse.hasSucceeded()) {

                    if (feedResponse.getResonseString() != null) {

                        try {

                            String response1 = feedResponse.getResonseString().replaceAll("\\\\", "");

                            // A body of two characters or fewer is skipped silently, leaving the
                            // form unchanged.
                            if (response1.length() > 2 && response1 != null) {

                                Log.v("response",response1);

                                // Every backslash is removed and two characters are cut from each
                                // end before the rest is parsed as a JSON array.
                                response1 = response1.substring(2, response1.length() - 2);
                                JSONArray jsonArray = new JSONArray(response1);
                                // Each element overwrites the status text, so with several
                                // elements the last "Response" value is the one shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String strResponse = ServiceUtils.getDataFromJsonObj(jsonObject, "Response");
                                    tv_errorText.setText(strResponse);
                                    // Once a reply parses, the button is disabled and restyled;
                                    // nothing in this fragment enables it again.
                                    btn_sendMail.setEnabled(false);
                                    btn_sendMail.setBackgroundColor(Color.WHITE);
                                    btn_sendMail.setTextColor(Color.BLACK);
                                    et_to.setText("");
                                    et_replyTo.setText("");
                                    et_message.setText("");
                                    et_subject.setText("");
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
                    //failure code
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(this.hashCode()).setHttpHeaderParams(nameValuePairList);

        FeedManager.getInstance().executeRequest(paramBuilder.build(), entity);
    }
}
