/*
 * Renders one notice row from a NoticeCategoryModel and handles deleting that notice. A tap on the
 * row's delete button opens a confirmation dialog. Choosing Delete posts the society id and the
 * notice's reference id as JSON to a delete endpoint. The reply is trimmed, parsed as a JSON
 * array, and each element's "Response" text is shown in a dialog. Pressing OK there, or a parse
 * failure, calls back the DeleteNoticeListener given at construction so the owner can reload its
 * list.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.listener.DeleteNoticeListener;
import biz.bramezo.newsocietyadmin.models.NoticeCategoryModel;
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

public class NoticeCategorySingleView extends BaseView {

    /**
     * These fields are reassigned on every getNewView call, so after several rows are inflated
     * they point at the views of the last row only.
     */
    private TextView tv_type;
    private TextView tv_desc;
    private TextView tv_noticeBy;
    private TextView tv_postedOn;
    private ImageButton btn_delete;

    /**
     * Notified after the server's message is acknowledged or the reply fails to parse. It is not
     * notified on a null body or a failed request.
     */
    private DeleteNoticeListener mDeleteNoticeListener;

    public NoticeCategorySingleView(Context context, DeleteNoticeListener deleteNoticeListener) {
        super(context);
        mDeleteNoticeListener = deleteNoticeListener;
    }


    /**
     * Inflates the row through the base class, binds its four text fields from the model, and
     * wires the delete button. The caller adds the returned view to its own layout.
     */
    public View getNewView(int resource, ViewGroup root, final NoticeCategoryModel noticeCategoryModel) {

        View noticeCatSingleView = super.getNewView(resource, root);

        tv_noticeBy = (TextView) noticeCatSingleView.findViewById(R.id.tv_noticeCatSingleView_noticeBy);
        tv_postedOn = (TextView) noticeCatSingleView.findViewById(R.id.tv_noticeCatSingleView_postedOn);
        tv_desc = (TextView) noticeCatSingleView.findViewById(R.id.tv_noticeCatSingleView_desc);
        tv_type = (TextView) noticeCatSingleView.findViewById(R.id.tv_noticeCatSingleView_type);
        btn_delete = (ImageButton) noticeCatSingleView.findViewById(R.id.btn_noticeCatSingleView_deleteNotice);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            // The id is copied into the anonymous listener when it is created. Each row's button
            // therefore deletes its own notice, even though the view fields above are overwritten
            // by later rows.
            String refNoticeId = noticeCategoryModel.getRefNoticeId();
            @Override
            public void onClick(View view) {
                deleteNoticeConfirmDialog(refNoticeId);
            }
        });

        tv_noticeBy.setText(noticeCategoryModel.getNoticeBy());
        tv_postedOn.setText(noticeCategoryModel.getPostedOn());
        tv_desc.setText(noticeCategoryModel.getBriefDescription());
        tv_type.setText(noticeCategoryModel.getType());

        return noticeCatSingleView;
    }

    /**
     * Only the positive button leads to a network call. Cancel just closes the dialog.
     */
    public void deleteNoticeConfirmDialog(String refNoticeId) {
        final String reference_Notice_Id = refNoticeId;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Log.e("alert", "onClick: LOGIN DELETE BUTTON");
                        deleteNotice(reference_Notice_Id);
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.e("alert", "onClick: LOGIN CANCEL BUTTON");
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // With cancelable off, back or an outside tap does not close the dialog, so the user must
        // pick one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle("Society 360");
        builder.setMessage("Delete Notice ?");
        builder.setPositiveButton("Delete", dialogClickListener);
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.create().show();
    }

    public void deleteNotice(String refNoticeId) {

        final String refNoticeID = refNoticeId;

        // The society id comes from shared preferences under "SocietyID" and is sent with every
        // delete request.
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(getContext());

        String societyId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        String Url = Society360AdminDataStore.URL + "NoticeManagement_DeleteCategory";

        List<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));

        JSONStringer stringer;
        StringEntity se = null;

        // Builds a body such as {"SocietyId":"12","Ref_NoticeId":"34"}. If building it throws, the
        // exception is only printed and se stays null.
        try {
            stringer = new JSONStringer().object().key("SocietyId").value(societyId)
                    .key("Ref_NoticeId").value(refNoticeID).endObject();

            se = new StringEntity(stringer.toString());
            Log.e("Unapprove Notice", stringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback below runs when FeedManager finishes. The request is tagged with this
        // view's hashCode as its activity task id.
        FeedParams.FeedParamBuilder paramBuilder = new FeedParams.PostParamBuilder(Url, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.v("Response", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null) {
                        try {
                            String dcResponse = feedResponse.getResonseString();
                            // All backslashes are removed first. The substring then drops the
                            // first two and last two characters, so a 10-character string keeps
                            // indices 2 to 7, six characters in all.
                            dcResponse = dcResponse.replaceAll("\\\\", "");
                            // A string of two characters or fewer skips parsing, and no dialog or
                            // callback follows.
                            if (dcResponse.length() > 2 && dcResponse != null) {
                                dcResponse = dcResponse.substring(2, dcResponse.length() - 2);

                                JSONArray jsonArray = new JSONArray(dcResponse);
                                Log.v("deleteNoticeResponse: ", jsonArray.toString());
                                // One dialog is built per array element, and each dialog's OK
                                // calls onDeleteNotice. An array of three elements therefore asks
                                // the owner to refresh three times.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    final String message = ServiceUtils.getDataFromJsonObj(jsonObject, "Response");

                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setCancelable(false);
                                    builder.setTitle("Society360");
                                    builder.setMessage(message);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            mDeleteNoticeListener.onDeleteNotice();
                                        }
                                    });
                                    builder.create().show();
                                }

                            }
                        } catch (JSONException e) {
                            // On malformed JSON the user sees a toast, and the listener is still
                            // called so the list is reloaded from the server.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                            mDeleteNoticeListener.onDeleteNotice();
                        }
                    } else {
                        // A successful call with no body shows a toast only, and the list is not
                        // refreshed.
                        Toast.makeText(mContext, "No Data Available", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headerParams);

        // Execute request by Feed Manager
        FeedManager feedManager = FeedManager.getInstance();
        // Sends the POST with the entity built above, which is null if building the body failed.
        feedManager.executeRequest(paramBuilder.build(), se );
    }
}
