/*
 * Lists purchase requests in a RecyclerView and lets the user tick rows, type a remark on each
 * row, reject one row, or approve every ticked row in one batch. Each row's tick and remark are
 * stored on its ExpenseTransactionModel in the shared list, so approve() reads them from the list
 * rather than from the views. Rejecting and approving both post JSON to
 * Society360AdminDataStore.URL plus an endpoint name through FeedManager, with the shared
 * ProgressDialog shown while they work. On a matching reply they remove rows from the list and
 * call notifyDataSetChanged. The count field follows ticks through binds, rejects and approvals,
 * and approve() uses it to decide how many replies to wait for.
 */
package biz.bramezo.newsocietyadmin.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.models.ExpenseTransactionModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.library.basemodels.Response;
import com.library.helpers.FeedParams;
import com.library.helpers.FeedResponse;
import com.library.managers.FeedManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UnApprovedByMeAdapter extends RecyclerView.Adapter<UnApprovedByMeAdapter.viewHolder>  {

    private Context context;
    /**
     * Holds the caller's list itself, so rows removed by rejectRequest and approve also leave the
     * caller's list. The checkbox and remark listeners write into these models as well.
     */
    private List<ExpenseTransactionModel> list;
    /**
     * Supplied by the caller and shared by both actions. It is shown when a reject or approve
     * starts and dismissed once the replies to that action are handled.
     */
    private ProgressDialog pdialog;
    /**
     * Starts at -1 so it holds the zero-based ordinal of the last ticked box, not a plain count.
     * For example, ticking three boxes leaves it at 2. approve() waits for count + 1 replies, one
     * for each ticked item, counted when it starts.
     */
    private int count = -1;
    /**
     * Indexes into list, stored as strings, of the items the server reported as approved in the
     * current approve() batch. They are resolved to models and cleared when the batch's last reply
     * arrives.
     */
    private List<String> removeList = new ArrayList<>();
    public UnApprovedByMeAdapter(Context context, List<ExpenseTransactionModel> list, ProgressDialog pdialog) {
        this.context = context;
        this.list = list;
        this.pdialog = pdialog;
    }

    @Override
    public  viewHolder onCreateViewHolder(ViewGroup parent, int  viewType) {
        // The last argument is false because RecyclerView attaches the row view itself, and
        // attaching it here as well would add it to the parent twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unapproved_by_me, parent, false);
        // Each holder gets its own TextWatcher, created once. On every bind it is pointed at the
        // holder's current row, so no extra watchers are added when a holder is recycled.
        return new viewHolder(v, new MyCustomEditTextListener());
    }

    @Override
    public void onBindViewHolder(final  viewHolder holder, int position) {
        // Captured at bind time and kept final, so the reject click below sends this row's id.
        final String purchaseRequestId = list.get(holder.getAdapterPosition()).getsNo();

        holder.tvSno.setText(list.get(holder.getAdapterPosition()).getsNo());
        holder.tvTitle.setText(list.get(holder.getAdapterPosition()).getTitle());
        holder.tvVendorName.setText(list.get(holder.getAdapterPosition()).getVendorName());
        holder.tvDesc.setText(list.get(holder.getAdapterPosition()).getDescr());
        holder.tvAmount.setText(list.get(holder.getAdapterPosition()).getAmt());
        // This must run before the setText call below. setText fires onTextChanged, which writes
        // into list at the watcher's stored position, and a recycled holder still points at its
        // old row. With the order reversed, that old row's remark would be overwritten with this
        // row's text.
        holder.myCustomEditTextListener.updatePosition(holder.getAdapterPosition());
        holder.etRemark.setText(list.get(holder.getAdapterPosition()).getRemark());

        // The old listener is cleared first. Otherwise setChecked on a recycled holder would fire
        // the previous listener, changing the stored state and the count for a tap that never
        // happened.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(list.get(holder.getAdapterPosition()).getCheckboxState());
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The tick is stored on the model so that it survives view recycling and approve()
                // can find the ticked rows without their views.
                list.get(holder.getAdapterPosition()).setCheckboxState(isChecked);
                if (isChecked){
                    // Example: from the start value of -1, three ticks give 0, 1 and then 2, and
                    // approve() later waits for 2 + 1 = 3 replies.
                    count = count+1;
                    Log.e("countTotal",count+"");
                }else{
                    count = count-1;
                    Log.e("countTotal",count+"");
                }
            }
        });

        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter position is read at click time, so it reflects moves since this row
                // was bound.
                rejectRequest(purchaseRequestId,holder.getAdapterPosition());
            }
        });

    }

    /**
     * Posts RejectPurchaseRequest for one request id. On a "Rejected Successfully" reply it
     * removes the row at position, first lowering count if that row was ticked, so that approve()
     * still waits for the right number of replies.
     */
    private void rejectRequest(String purchaseRequestId, final int position) {
        pdialog.show();
        String url;
        HttpEntity entity = null;

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(context);
        String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

        String loginUserID = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);

        url = Society360AdminDataStore.URL + "RejectPurchaseRequest";

        List<NameValuePair> httpHeaderParams = new ArrayList<>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));

        try {
            // Produces a body of the form {"Purchaserequestid": id, "UserID": user}.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("Purchaserequestid").value(purchaseRequestId)
                    .key("UserID").value(loginUserID)
                    .endObject();
            Log.e("Login user", jsonStringer.toString());
            String json = jsonStringer.toString();
            entity = new StringEntity(json);


        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpEntity entity2 = null;
        try {
            entity2 = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.PostParamBuilder postParamBuilder = new FeedParams.PostParamBuilder(url,
                new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse responseWithHeaders = (FeedResponse) response;
                        Log.e("Status", String.valueOf(responseWithHeaders.getStatusCode()));
                        // There are four outcomes. A failed request shows a generic toast, a null
                        // body shows "No Record Found!!", a body of exactly "[]" only closes the
                        // dialog, and any other body is parsed below.
                        if (responseWithHeaders.hasSucceeded()) {
                            if (responseWithHeaders.getResonseString() != null) {
                                if (responseWithHeaders.getResonseString().equals("[]"))  {
                                    pdialog.dismiss();
                                    Log.v("UnApprovedBYMe", responseWithHeaders.getResonseString());
                                }else{
                                    try {
                                        // In Java source "\\\\" is the regex \\, which matches one
                                        // backslash, so replaceAll strips every backslash from the
                                        // reply before it is parsed.
                                        final String regex = "\\\\";
                                        final String subst = "";

                                        final Pattern soapPattern = Pattern.compile(regex);
                                        final Matcher soapMatcher = soapPattern.matcher(responseWithHeaders.getResonseString());
                                        String result = soapMatcher.replaceAll(subst);

                                        // strip the two wrapper characters at each end of the response
                                        String responseData = result.substring(2,result.length()-2);
                                        // A cleaned result of exactly 4 characters leaves an empty
                                        // string, which makes JSONArray throw JSONException. Fewer
                                        // than 4 characters makes substring throw. Both cases land
                                        // in the catch below.
                                        final JSONArray responseArray = new JSONArray(responseData);
                                        Log.v("UnApprovedBYMe", responseArray.toString());
                                        for (int i = 0; i < responseArray.length(); i++) {
                                            JSONObject c = responseArray.getJSONObject(i);
                                            if (c.has("Response")) {
                                                    // Every Response text is shown in a toast, whether
                                                    // or not it reports success.
                                                    Toast.makeText(context, c.getString("Response"), Toast.LENGTH_SHORT).show();
                                                if (c.getString("Response").equals("Rejected Successfully")) {

                                                    // The tick is checked before the model is removed,
                                                    // because afterwards the row at position is a
                                                    // different item.
                                                    if (list.get(position).getCheckboxState()) {
                                                        count = count - 1;
                                                    }
                                                    // Removing the row shifts every later row down by
                                                    // one. notifyDataSetChanged then rebinds all visible
                                                    // rows, so their stored positions are refreshed.
                                                    list.remove(position);
                                                    notifyDataSetChanged();
                                                }
                                           }

                                        }

                                        pdialog.dismiss();

                                    } catch (JSONException | StringIndexOutOfBoundsException ex) {
                                        Log.e("Error", ex.getMessage());
                                        ex.printStackTrace();
                                        pdialog.dismiss();
                                        Toast.makeText(context, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } else {
                                pdialog.dismiss();
                                Toast.makeText(context, "No Record Found!!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            pdialog.dismiss();
                            Toast.makeText(context, "Something went wrong!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setActivityTaskId(this.hashCode()).
                setHttpHeaderParams(httpHeaderParams);

        // The dialog shown at the start stays up until one of the callback's branches dismisses
        // it.
        FeedManager.getInstance().executeRequest(postParamBuilder.build(), entity);
    }


    /**
     * Sends one SaveApproveServices request for each ticked item, in list order. The dialog is
     * closed and the approved rows removed once a reply has arrived for every ticked item.
     */
    public void approve() {
        pdialog.show();
        String url;
        // Stays true only if no row is ticked, in which case no request is sent and the check
        // after the loop closes the dialog.
        boolean isEmpty = true;
        HttpEntity entity = null;
        // Replies received so far for this batch, and the ticked items it waits for.
        final int[] replies = {0};
        // Taken before any request is sent, so ticks changed while replies are pending do not move
        // the target.
        final int ticked = count + 1;
        // Only ticked items produce a request.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCheckboxState()) {

                DeviceResourceManager deviceResourceManager = new DeviceResourceManager(context);
                String loginUserID = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
                String SocietyID = deviceResourceManager.getDataFromSharedPref("SocietyID", true);

                url = Society360AdminDataStore.URL + "SaveApproveServices";

                List<NameValuePair> httpHeaderParams = new ArrayList<>();
                httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
                httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));

                try {
                    // ApproverRemark carries the text that the TextWatcher copied onto the model.
                    // The Response key carries the society id read above.
                    JSONStringer jsonStringer = new JSONStringer()
                            .object()
                            .key("Purchaserequestid").value(list.get(i).getsNo())
                            .key("UserID").value(loginUserID)
                            .key("ApproverRemark").value(list.get(i).getRemark())
                            .key("Response").value(SocietyID)
                            .endObject();
                    Log.e("approve user", jsonStringer.toString());
                    String json = jsonStringer.toString();
                    entity = new StringEntity(json);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting to null stops a failed build from sending the previous ticked
                    // item's body again.
                    entity = null;
                }

                HttpEntity entity2 = null;
                try {
                    entity2 = new StringEntity("");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // A copy is taken because the callback runs later, after i has moved on.
                final int finalI = i;
                // Every ticked item gets its own callback. All of them share replies, ticked and
                // removeList, and they coordinate through those values.
                final FeedParams.PostParamBuilder postParamBuilder = new FeedParams.PostParamBuilder(url,
                        new FeedManager.OnDataProcessed() {
                            @Override
                            public void onDataProcessed(Response response) {

                                FeedResponse responseWithHeaders = (FeedResponse) response;
                                Log.e("Status", String.valueOf(responseWithHeaders.getStatusCode()));
                                Log.e("approveditem", String.valueOf(responseWithHeaders.getResonseString()));
                                // Failed, null and unparseable replies skip this block but still
                                // reach the counter below, so the batch finishes even when some
                                // requests fail.
                                if (responseWithHeaders.hasSucceeded()) {
                                    if (responseWithHeaders.getResonseString() != null) {

                                        try {
                                            final String regex = "\\\\";
                                            final String subst = "";

                                            final Pattern soapPattern = Pattern.compile(regex);
                                            final Matcher soapMatcher = soapPattern.matcher(responseWithHeaders.getResonseString());
                                            String result = soapMatcher.replaceAll(subst);

                                            Log.v("approveResponse", result);

                                            // strip the two wrapper characters at each end of the response
                                            String responseData = result.substring(2,result.length()-2);
                                            final JSONArray responseArray = new JSONArray(responseData);
                                            Log.v("approveResponse", responseArray.toString());
                                            for (int i = 0; i < responseArray.length(); i++) {
                                                JSONObject c = responseArray.getJSONObject(i);
                                                if (c.has("Response")) {
                                                    String responseText = c.getString("Response");
                                                    // Only these two exact texts count as approval. Any
                                                    // other text leaves the item in the list, and no
                                                    // toast is shown for it.
                                                    if (responseText.equals("Approved Sucessfully") || responseText.equals("Approved SucessfullyApproved Sucessfully")) {
                                                        // finalI is the item's index in list at the time
                                                        // approve() ran.
                                                        removeList.add(String.valueOf(finalI));
                                                        Log.e("additemtoremove",finalI+"");
                                                    }
                                                }

                                            }
                                        } catch (JSONException | StringIndexOutOfBoundsException ex) {
                                            Log.e("Error", ex.getMessage());
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                // once every ticked item has had a reply, drop all approved items
                                replies[0] = replies[0] + 1;
                                // Example: with two ticked rows, ticked is 2. The first reply
                                // raises replies to 1 and nothing happens, and the second raises
                                // it to 2, so the cleanup runs once.
                                if (replies[0] == ticked) {
                                    List<ExpenseTransactionModel> removeItems = new ArrayList<>();
                                    for (int j = 0; j < removeList.size(); j++) {
                                        String removeitem = removeList.get(j);
                                        // All items are looked up by index before any is
                                        // removed, so a removal cannot shift the indexes
                                        // still to be read.
                                        removeItems.add(list.get(Integer.parseInt(removeitem)));
                                        Log.e("removeitem",removeitem);
                                     }
                                    // Removal is by model rather than by index, so the index
                                    // shifts caused by one removal cannot hit the wrong row.
                                    list.removeAll(removeItems);
                                    // The removed rows were ticked: they leave the count,
                                    // and their indexes are not kept for the next approval.
                                    count = count - removeList.size();
                                    removeList.clear();
                                    notifyDataSetChanged();
                                    pdialog.dismiss();
                                    // No confirmation is shown when nothing was approved, and the
                                    // progress dialog has already been closed above.
                                    if (removeItems.isEmpty()) {
                                        return;
                                    }
                                    // A confirmation with one "ok" button that only closes it.
                                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                                    dialog.setTitle("Approved Sucessfully");
                                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }).setActivityTaskId(this.hashCode()).
                        setHttpHeaderParams(httpHeaderParams);

                // Sends this item's own body, which was built earlier in this loop pass.
                FeedManager.getInstance().executeRequest(postParamBuilder.build(), entity);
               isEmpty = false;
            }
        }
        if (isEmpty) {
            // Reached only when the loop found no ticked row, so no callback exists that would
            // dismiss the dialog.
            pdialog.dismiss();
            Toast.makeText(context, "please check the box!!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // One row for each entry in list, so removals from list shrink the view after
        // notifyDataSetChanged.
        return list.size();
    }

    /**
     * Looks up the row's views once. Binding then only sets their contents and listeners.
     */
    class viewHolder extends  RecyclerView.ViewHolder {

        TextView tvSno, tvTitle, tvVendorName,tvDesc,tvAmount;
        CheckBox checkbox;
        EditText etRemark;
        Button btnReject;
        MyCustomEditTextListener myCustomEditTextListener;

        viewHolder(View itemView, MyCustomEditTextListener customEditTextListener) {
            super(itemView);
            tvSno = (TextView) itemView.findViewById(R.id.tvSno);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvVendorName = (TextView) itemView.findViewById(R.id.tvVendorName);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            etRemark = (EditText) itemView.findViewById(R.id.etRemark);
            btnReject = (Button) itemView.findViewById(R.id.btnReject);
            myCustomEditTextListener = customEditTextListener;
            // The watcher is attached here, once per holder, rather than in onBindViewHolder, so
            // recycled holders do not collect duplicate watchers.
            etRemark.addTextChangedListener(myCustomEditTextListener);

        }
    }

    /**
     * Copies the remark field's text into the model at its stored position on every edit. This
     * keeps remarks across recycling and passes them to approve().
     */
    private class MyCustomEditTextListener implements TextWatcher {
        private int position;

        void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Also fires when onBindViewHolder calls setText, which is why the position is updated
            // before that call.
            list.get(position).setRemark(charSequence.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // no op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //  no op
        }
    }

}
