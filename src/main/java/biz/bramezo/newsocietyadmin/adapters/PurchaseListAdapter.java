/*
 * Lists purchase requests for CreatePurchaseRequestFragment and lets the user tick or delete each
 * one. Binding copies the model's text fields into the row and keeps the checkbox state in the
 * model, so the state survives view recycling. Delete asks for confirmation, then deleteRecord
 * posts the request id as JSON through FeedManager. Its callback reads the reply, shows the
 * reply's message and, on the exact success text, asks the fragment to reload its list. The
 * fragment's baseProgDialog is shared state: it is shown before the post and dismissed from the
 * callback.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.fragments.CreatePurchaseRequestFragment;
import biz.bramezo.newsocietyadmin.models.PurchaseListModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.vH> {

    /**
     * Backing data owned by the caller; the checkbox listener writes into these models directly.
     */
    private List<PurchaseListModel> list;
    private Context context;
    private CreatePurchaseRequestFragment fragment;

    public PurchaseListAdapter(Context context, List<PurchaseListModel> list, CreatePurchaseRequestFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public vH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_list, parent, false);
        vH viewHolder = new vH(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(vH holder, final int position) {

        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvDesc.setText(list.get(position).getDesc());
        holder.tvVendorName.setText(list.get(position).getVendor());
        holder.tvAppNeeded.setText(list.get(position).getAppNeeded());
        holder.tvApprovers.setText(list.get(position).getApprovers());
        holder.tvTerms.setText(list.get(position).getTerms());

        // Detaching the listener first matters because the holder may be recycled: otherwise
        // setChecked below would fire the listener bound for the previous row and overwrite that
        // row's model with this row's state.
        holder.checkbox.setOnCheckedChangeListener(null);

        //if true, your checkbox will be selected, else unselected
        holder.checkbox.setChecked(list.get(position).isCheckbox());

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stores the new checked state in the model at the position captured at bind time.
                list.get(position).setCheckbox(b);
            }
        });

        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                // Setting Dialog Title
                alertDialog.setTitle("Delete");

                // Setting Dialog Message
                alertDialog.setMessage("Are you sure?");

                // Setting OK Button
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only after the user confirms; the id comes from the row
                        // at the bind-time position.
                        deleteRecord(list.get(position).getiD());
                        alertDialog.dismiss();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        });
    }

    /**
     * Sends a delete for one purchase request. The result arrives in the OnDataProcessed callback,
     * which is where the progress dialog shown here is dismissed.
     */
    private void deleteRecord(String id) {
        fragment.baseProgDialog.show();

        DeviceResourceManager drm = new DeviceResourceManager(context);
        drm.getDataFromSharedPref("Ref_User_ID", true);
        drm.getDataFromSharedPref("SocietyID", true);


        String postUrl = Society360AdminDataStore.URL + "DeletePurchaseRequest";

        HttpEntity postEntity = null;
        String bodyText = "";

        List<NameValuePair> headersPost = new ArrayList<>();
        // Both headers declare JSON, for the request body and for the expected reply.
        headersPost.add(new BasicNameValuePair("Accept", "application/json"));
        headersPost.add(new BasicNameValuePair("Content-type", "application/json"));

        JSONStringer SignupInfoStringer = null;
        try {

            // The body is a single object; for id "42" it is {"Purchaserequestid":"42"}, with
            // JSONStringer quoting and escaping the value.
            SignupInfoStringer = new JSONStringer()
                    .object()
                    .key("Purchaserequestid").value(id)
                    .endObject();

            Log.e("Login user", SignupInfoStringer.toString());
            // If building the JSON or the entity throws, the exception is only printed and
            // postEntity stays null when it is passed to executeRequest.
            postEntity = new StringEntity(SignupInfoStringer.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            new StringEntity(bodyText);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        FeedParams.PostParamBuilder paramBuilder = new FeedParams.PostParamBuilder(postUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response mResponse) {
                FeedResponse response = (FeedResponse) mResponse;
                Log.e("Status", String.valueOf(response.getStatusCode()));
                // A failure reported by the feed layer dismisses the dialog and shows a generic
                // toast; nothing is retried.
                if (response.hasSucceeded()) {
                    if (response.getResonseString() != null) {
                        try {
                            // The reply text is treated as escaped JSON: all backslashes are
                            // removed, so an escaped quote becomes a plain quote before parsing.
                            String ab = response.getResonseString().replaceAll("\\\\", "");
                            Log.v("Image path with slash", response.getResonseString());
                            Log.v("Image without slash", ab);

                            // Drops two characters from each end before parsing the rest as a JSON
                            // array; for a 10-character string this keeps indexes 2 through 7, six
                            // characters.
                            String result = ab.substring(2, (ab.length() - 2));
                            JSONArray array = new JSONArray(result);
                            Log.v("vendor result", array.toString());
                            // Only the first element of the array is inspected.
                            JSONObject jsonObject = array.getJSONObject(0);
                            if (jsonObject.has("Response")) {
                                Toast.makeText(context, jsonObject.getString("Response"), Toast.LENGTH_LONG).show();

                                Log.v("response", jsonObject.getString("Response"));

                                // Exact, case-sensitive match: any other Response text is only
                                // shown as a toast and the list is not reloaded.
                                if (jsonObject.getString("Response").equals("Request Deleted Successfully")) {
                                    fragment.requestCreatedgetList();
                                }
                            }

                            // Dismissed whether or not a Response key was present.
                            fragment.baseProgDialog.dismiss();

                        } catch (JSONException ex) {
                            Log.e("Error", ex.getMessage());
                            ex.printStackTrace();
                            fragment.baseProgDialog.dismiss();
                        }
                    } else {
                        fragment.baseProgDialog.dismiss();
                    }
                } else {
                    fragment.baseProgDialog.dismiss();
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(headersPost);
        // The builder carries the URL, the callback, this adapter's hashCode as the task id and
        // the JSON headers; the body entity is passed separately to executeRequest.
        FeedParams postFeedParam = paramBuilder.build();
        FeedManager.getInstance().executeRequest(postFeedParam, postEntity);
    }

    /**
     * Holds each row's views, looked up once per inflated view, so binding does not repeat
     * findViewById calls.
     */
    class vH extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDesc, tvVendorName, tvAppNeeded, tvApprovers, tvTerms;
        CheckBox checkbox;
        Button btnEdit, btnDelete;

        public vH(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvVendorName = (TextView) itemView.findViewById(R.id.tvVendorName);
            tvAppNeeded = (TextView) itemView.findViewById(R.id.tvAppNeeded);
            tvApprovers = (TextView) itemView.findViewById(R.id.tvApprovers);
            tvTerms = (TextView) itemView.findViewById(R.id.tvTerms);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            btnEdit = (Button) itemView.findViewById(R.id.btnEdit);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);

        }
    }
}
