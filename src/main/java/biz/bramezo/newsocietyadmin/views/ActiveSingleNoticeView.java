/*
 * Builds one list row for an active notice and lets the user edit or delete it. getNewView caches
 * SocietyId and Username from shared preferences, shows the expiry date, brief description, notice
 * type and amount, and wires two buttons. Edit climbs five parents to the tagged row, looks up
 * that position in the shared UnapproveSwitchModel.ListReferenceId and opens
 * ActiveEditNoticeFragment. Delete shows a non-cancelable progress dialog and posts the notice's
 * own Ref_NoticeId. A parsed reply toasts Message and opens BroadcastNoticeFragment; the failure
 * branches shown dismiss the dialog and show a generic toast.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.fragments.ActiveEditNoticeFragment;
import biz.bramezo.newsocietyadmin.fragments.BroadcastNoticeFragment;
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

/**
 * Layout view for a single active notice in a list.
 */
public class ActiveSingleNoticeView extends BaseView {

    private Button btnApprove, btnDeactivate;
    /**
     * SocietyId is filled by getNewView and read later by DeleteUser, so a row must be built
     * before its delete can send a society id.
     */
    private String userId, userName, SocietyId, Username;
    private ImageButton btnEdit, btnDelete;
    private ActiveNoticeModel curUnApprove = null;
    private TextView email, et_notice_type, et_desp, et_expDate;
    /**
     * Each delete tap creates a new dialog, and the response callback dismisses whichever dialog
     * this field holds at that moment.
     */
    private ProgressDialog pdialog;

    public ActiveSingleNoticeView(Context context) {
        super(context);
    }

    /**
     * Helper method.
     * Inflates a new view and sets up the data in this new view
     *
     * @param viewLayoutId the layout id of the resource not inflated
     * @param parent       the root view group
     * @param feed         the notice shown in this view
     * @return view inflated
     */
    public View getNewView(int viewLayoutId, ViewGroup parent, ActiveNoticeModel feed) {
        //Inflate your view
        View newView = super.getNewView(viewLayoutId, parent);
        // Preferences are read once here and kept in fields; DeleteUser does not reread them.
        DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());
        userId = deviceRM.getDataFromSharedPref("Ref_User_ID", true);
        Username = deviceRM.getDataFromSharedPref("UserName", true);
        SocietyId = deviceRM.getDataFromSharedPref("SocietyID", true);

        et_expDate = (TextView) newView.findViewById(R.id.et_expDate);
        et_desp = (TextView) newView.findViewById(R.id.et_desp);
        et_notice_type = (TextView) newView.findViewById(R.id.et_notice_type);
        email = (TextView) newView.findViewById(R.id.et_email);
        btnEdit = (ImageButton) newView.findViewById(R.id.btnNotEdit);
        btnDelete = (ImageButton) newView.findViewById(R.id.btnDelete);

        this.curUnApprove = feed;
        et_expDate.setText(feed.getNoticeExpirtyDate());
        et_desp.setText(feed.getBriefDescription());
        et_notice_type.setText(feed.getNoticeType());
        email.setText(feed.getNoticeAmount());


        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list row carrying the position tag sits five levels above the button
                View tempview = (View) view.getParent().getParent().getParent().getParent().getParent();
                Log.v("parent.getTag()", tempview.getTag().toString());
                // The Ref_Id for editing comes from the shared list by row position, while delete
                // reads feed.getRef_NoticeId() directly.
                String strRId = UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(tempview.getTag().toString()));
                Bundle bundle = new Bundle();
                bundle.putString("Ref_Id", UnapproveSwitchModel.ListReferenceId.get(Integer.parseInt(tempview.getTag().toString())));
                // Type, description and category come from the model captured when the row was
                // built, not from the TextViews.
                bundle.putString("NType", feed.getNoticeType());
                bundle.putString("NDesp", feed.getBriefDescription());
                bundle.putString("AddCategory", feed.getCategoryname());


                ActiveEditNoticeFragment f = new ActiveEditNoticeFragment();
                f.setArguments(bundle);
                ((MainActivity) getContext()).changeFragmentMain(f);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog cannot be cancelled by back or by an outside touch, it stays
                // up until a callback branch dismisses it.
                pdialog = new ProgressDialog(mContext);
                pdialog.setMessage("Processing.");
                pdialog.setCancelable(false);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.show();
                DeleteUser(feed.getRef_NoticeId());
            }
        });

        return newView;
    }

    private void DeleteUser(String Ref_Id)
    {
        // The body holds only SocietyId and Ref_NoticeId; unlike the member requests, it has no
        // CreatedBy key.
        String url = Society360AdminDataStore.URL + "Active_DeleteMemberNotice";

        // Setup parameters
        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity entity = null;
        try {

            // With SocietyId S1 and Ref_Id N5, the body is {"SocietyId":"S1","Ref_NoticeId":"N5"}.
            JSONStringer myStringInGoogleForm = new JSONStringer()
                    .object()
                    .key("SocietyId").value(SocietyId)
                    .key("Ref_NoticeId").value(Ref_Id)
                    .endObject();


            Log.e("Delete Notice", myStringInGoogleForm.toString());
            // If the body cannot be built, entity stays null and the request is still passed to
            // executeRequest.
            entity = new StringEntity(myStringInGoogleForm.toString());

        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams feedParams = new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {

            @Override
            public void onDataProcessed(Response response) {

                FeedResponse result = (FeedResponse) response;
                Log.e("Status", String.valueOf(result.getStatusCode()));
                if (result.hasSucceeded()) {
                    if (result.getResonseString() != null) {

                        JSONArray jArr = null;
                        try {
                            DeviceResourceManager deviceRM = new DeviceResourceManager(getContext());

                            // Same unwrapping as the other list views: strip all backslashes, then
                            // drop two characters from each end. A body under four characters
                            // is caught below and gets the generic toast.
                            String resResponse = result.getResonseString().replaceAll("\\\\", "");
                            String resRes2 = resResponse.substring(2, resResponse.length() - 2);

                            jArr = new JSONArray(resRes2);

                            Log.v("Delete Notice", jArr.toString());
                            // The dialog is dismissed before the element is read. If getJSONObject
                            // or getString then throws, the catch dismisses it again, which has no
                            // effect on a dialog that is no longer showing.
                            pdialog.dismiss();
                            JSONObject jobjRes = jArr.getJSONObject(0);

                            // The reply key read here is Message, not Message_Description as in
                            // the member views.
                            Toast.makeText(getContext(), jobjRes.getString("Message"), Toast.LENGTH_LONG).show();

                            // On success a new BroadcastNoticeFragment is handed to MainActivity
                            // instead of removing this row from its list.
                            BroadcastNoticeFragment pager = new BroadcastNoticeFragment();
                            ((MainActivity) getContext()).changeFragmentMain(pager);
                        } catch (JSONException | StringIndexOutOfBoundsException e1) {
                            pdialog.dismiss();
                            Log.e("Error", e1.getMessage());
                            e1.printStackTrace();
                            Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Covers a successful status that arrives with a null body.
                        pdialog.dismiss();
                        Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Covers a response that hasSucceeded reports as failed; it gets the same
                    // message as a parse failure.
                    pdialog.dismiss();
                    Toast.makeText(getContext(), "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show();
                }

            }
        }).setActivityTaskId(hashCode())
                .setHttpHeaderParams(headerParams)
                .build();
        FeedManager.getInstance().
                executeRequest(feedParams, entity);
    }

}
