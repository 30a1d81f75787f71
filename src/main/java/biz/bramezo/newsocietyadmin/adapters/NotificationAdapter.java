/*
 * Lists notifications, each row showing the description, the sender email and the getCreateBy
 * value, with a Delete button. Delete opens a Yes/No dialog, and Yes calls deleteNotifications.
 * That method shows a shared progress dialog, reads the user and society ids from shared
 * preferences, and posts the society id and notification id as JSON to the DeleteNotification
 * endpoint through FeedManager. Only a reply carrying the exact success text removes the row and
 * refreshes the list. Other handled replies dismiss the progress dialog and show a toast or
 * dialog, while a null reply body only dismisses it. The progress and alert dialogs are fields
 * shared by all rows.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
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

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.viewHolder>{
    private Context context;
    private List<NotificationModel> not;
    /**
     * Reassigned for each delete confirmation and each result message, so it refers to the most
     * recently built dialog.
     */
    private AlertDialog alertDialog;
    /**
     * Rebuilt in onCreateViewHolder every time a row is created, so deleteNotifications shows
     * whichever instance was built last. deleteNotifications is reached only from a row's button,
     * so at least one instance exists by then.
     */
    private ProgressDialog progressDialog;
    /**
     * Set from the constructor, then overwritten from shared preferences on each delete request.
     * It is not part of the request body.
     */
    private String userId;

    public NotificationAdapter(Context context, List<NotificationModel> not, String userId) {
        this.userId=userId;
        this.context = context;
        this.not = not;

    }

    @Override
    public NotificationAdapter.viewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_notification, parent, false);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading");
        progressDialog.setTitle("Soceity 360");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        viewHolder myViewHolder = new viewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {
        holder.tvDesciptionValue.setText(not.get(position).getDesc());
        holder.tvSenderEmlValue.setText(not.get(position).getEmail());
        holder.tvCreateDateValue.setText(not.get(position).getCreateBy());
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Society 360");
                alertDialog.setMessage("Are you sure to Delete the record?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the position captured when this row was bound. The id is read from
                        // the list at that index when Yes is tapped.
                        deleteNotifications(not.get(position).getiD(), position);

                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });

    }


    @Override
    public int getItemCount() {
        return not.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        TextView tvDesciptionValue, tvSenderEmlValue, tvCreateDateValue;
        Button btnDelete;

        viewHolder(View itemView) {
            super(itemView);

            tvDesciptionValue = (TextView) itemView.findViewById(R.id.tvDesciptionValue);
            tvSenderEmlValue = (TextView) itemView.findViewById(R.id.tvSenderEmlValue);
            tvCreateDateValue = (TextView) itemView.findViewById(R.id.tvCreateDateValue);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
        }
    }

    private void deleteNotifications(String notId, final int position) {
        // Shown before the request is built and dismissed only inside the callback, so every reply
        // branch below must dismiss it.
        progressDialog.show();
        DeviceResourceManager sharedPref = new DeviceResourceManager(context);
        // Both ids are read from shared preferences on every call rather than kept from the
        // constructor.
        userId = sharedPref.getDataFromSharedPref("Ref_User_ID", true);
        String societyId = sharedPref.getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "DeleteNotification";

        List<NameValuePair> headerParams = new ArrayList<>();
        headerParams.add(new BasicNameValuePair("Accept", "application/json"));
        headerParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity input = null;
        JSONStringer json = null;
        try {

            // Builds a body such as {"SocietyId":"12","ID":"345"}.
            json = new JSONStringer().object().key("SocietyId").value(societyId).key("ID").value(notId).
                    endObject();

            Log.e("Login user", json.toString());

            // If building the body throws, input stays null and the request below is still
            // executed with it.
            input = new StringEntity(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback passed here receives the reply. The headers added below declare JSON for
        // both the request and the expected response.
        FeedParams.FeedParamBuilder builder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = (FeedResponse) response;
                        Log.e("Status", String.valueOf(feedResponse.getStatusCode()) + feedResponse.getResonseString());
                        if (feedResponse.hasSucceeded()) {
                            if (feedResponse.getResonseString() != null) {
                                // A body of exactly "[]" skips parsing and shows the No Record
                                // Found dialog.
                                if (!feedResponse.getResonseString().equals("[]")) {

                                    try {
                                        // The reply is unwrapped before parsing: every backslash
                                        // is removed, then two characters are cut from each end. A
                                        // 10-character result keeps indices 2 to 7, which is six
                                        // characters. The body must be at least four characters
                                        // long for substring to succeed.
                                        String dataResponse = feedResponse.getResonseString().replaceAll("\\\\", "");
                                        dataResponse = dataResponse.substring(2, dataResponse.length() - 2);
                                        JSONArray jsonArray = new JSONArray(dataResponse);
                                        Log.v("Login Fragment", jsonArray.toString());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // Each object in the array is checked in turn. A
                                            // missing Response key leaves res empty, which takes
                                            // the toast branch with empty text.
                                            String res = "";
                                            if (jsonObject.has("Response")) {
                                                res = jsonObject.getString("Response");

                                            }

                                            // Only this exact response text removes the row. Any
                                            // other text closes the progress dialog, is shown and
                                            // leaves the list unchanged.
                                            if (res.equals("Notification Deleted Successfully")) {
                                                // Removes the row by its captured index.
                                                // notifyDataSetChanged then rebinds the visible rows
                                                // so each listener captures its current index.
                                                not.remove(position);
                                                notifyDataSetChanged();
                                                Log.v("deltedItem",String.valueOf(position));
                                                progressDialog.dismiss();
                                                alertDialog = null;
                                                alertDialog = new AlertDialog.Builder(context).create();
                                                alertDialog.setTitle("Society 360");
                                                alertDialog.setMessage("Notification deleted!!");
                                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                alertDialog.show();


                                            } else {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed array or object ends here, where the
                                        // progress dialog is dismissed and a generic toast is
                                        // shown.
                                        Log.e("Error", e.getMessage());
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                        Toast.makeText(context, "Something went wrong!!", Toast.LENGTH_LONG).show();
                                    }


                                } else {
                                    progressDialog.dismiss();
                                    alertDialog = null;
                                    alertDialog = new AlertDialog.Builder(context).create();
                                    alertDialog.setTitle("Society 360");
                                    alertDialog.setMessage("No Record Found!!");
                                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();


                                }
                            } else {
                                // A successful status with a null body only dismisses the progress
                                // dialog and shows nothing to the user.
                                progressDialog.dismiss();


                            }
                        } else {
                            // Any reply the library reports as not succeeded ends in the generic
                            // error dialog, whatever its status code.
                            progressDialog.dismiss();
                            alertDialog = null;
                            alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle("Society 360");
                            alertDialog.setMessage("Something went wrong!!");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();


                        }

                    }
                }).setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headerParams);

        // The list and dialogs change only inside the callback given above, not in this method.
        FeedManager.getInstance().executeRequest(builder.build(), input);
    }

}
