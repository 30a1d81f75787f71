/*
 * Loads the society's meetings for one search type and lists them as row views. onCreateView reads
 * the search type from the arguments, and initUIFirstTime reads society and user values from
 * shared preferences. It then shows a modal progress dialog and posts the search through
 * FeedManager. The OnDataProcessed callback parses the reply into MeetingModel entries held in
 * listUnapprov. Then loadMeeting builds one row per meeting or blankView shows the nodata layout,
 * and both dismiss the dialog. Each rendered meeting id is also appended to the static
 * UnapproveSwitchModel.ListReferenceId list.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.MeetingModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.views.NoDataAvailableView;
import biz.bramezo.newsocietyadmin.views.OpenMeetingSingleView;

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

public class OpenMeetingFragment extends BaseFragment{

    /**
     * Search type taken from the arguments and sent as SearchType in the request body.
     */
    private String strSelection;
    /**
     * Parsed meetings. This class only appends to it, and loadMeeting renders every entry it
     * holds.
     */
    private ArrayList<MeetingModel> listUnapprov = new ArrayList<MeetingModel>();
    private String strSId, strUserId, strSocName, strLoginType, strLevel;
    /**
     * Modal dialog shown before the request; each branch of the callback dismisses it, directly or
     * through loadMeeting or blankView.
     */
    private ProgressDialog pdialog;
    /**
     * Container whose children are replaced by either the meeting rows or the nodata view.
     */
    private LinearLayout ll_unapprov;
    private TextView tvMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so no container layout parameters are applied to the root
        // view.
        mView = inflater.inflate(R.layout.list_fragment, null);
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this line throws.
        strSelection = getArguments().getString("strSelection");
        Log.v("strSelection",strSelection);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {
        // Views are looked up before the request is made, since the callback writes into
        // ll_unapprov.
        ll_unapprov = (LinearLayout) mView.findViewById(R.id.fragmentViewMerge);
        tvMsg = (TextView) mView.findViewById(R.id.tvMsg);
        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        // Preferences are read before callGenDataList runs because strSId goes into the request
        // body.
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType = deviceResourceManager.getDataFromSharedPref("LoginType",true);
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Data...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        // Non-cancelable, so the user waits until a branch of the callback dismisses it.
        pdialog.show();
        callGenDataList();
    }

    @Override
    protected void setActionBar() {

    }

    /**
     * Posts a JSON object with SocietyId, an empty Meeting and SearchType to the OpenSearch
     * endpoint, and handles the reply in the OnDataProcessed callback below.
     */
    protected void callGenDataList() {
        String serviceURL = Society360AdminDataStore.URL+"OpenSearch";
        List<NameValuePair> httpHeaderParams = new ArrayList<NameValuePair>();
        httpHeaderParams.add(new BasicNameValuePair("Accept", "application/json"));
        httpHeaderParams.add(new BasicNameValuePair("Content-type", "application/json"));
        StringEntity stringEntity = null;
        try{
            // A null strSId or strSelection is written as JSON null; Meeting is always the empty
            // string.
            JSONStringer  body = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .key("Meeting").value("")
                    .key("SearchType").value(strSelection)
                    .endObject();
            stringEntity = new StringEntity(body.toString());
            Log.e("Filter",body.toString());
        }catch (Exception e1) {
            // If the body cannot be built, stringEntity stays null and the request is still
            // executed with it.
            e1.printStackTrace();
        }

        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // Rows are parsed only when the request succeeded, the body is non-null, and it is longer
        // than four characters after backslashes are removed. Every other outcome, a JSON parse
        // error included, ends in the nodata view.
        FeedParams.FeedParamBuilder feedParams = new FeedParams.PostParamBuilder(serviceURL, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                Log.e("Statuscode", String.valueOf(((FeedResponse) response).getStatusCode()));
                if (((FeedResponse) response).hasSucceeded()) {
                    if (((FeedResponse) response).getResonseString() != null) {
                        Log.e("Open Meeting",((FeedResponse) response).getResonseString().toString());
                        try {
                            String strRes = ((FeedResponse) response).getResonseString();
                            // Unescaped as ProfileView reads its reply: an escaped quote like \"
                            // becomes a plain quote, and a quote inside a field value keeps its
                            // backslash.
                            strRes = strRes.replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            Log.e("Open Meeting",strRes);
                            if(strRes.length()>4&&strRes != null){
                                // strip the two wrapping characters on each side of the JSON array
                                strRes = strRes.substring(2, strRes.length()-2);
                                Log.v("Filter",strRes);
                                // The trimmed text must be a JSON array of objects; otherwise
                                // JSONException is thrown and the catch shows the nodata view.
                                JSONArray array = new JSONArray(strRes);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jo = array.getJSONObject(i);
                                    MeetingModel rio = new MeetingModel();
                                    // Each key is copied only when present, so an absent key
                                    // leaves that setter uncalled; getString returns a number such
                                    // as 12 as the text "12".
                                    if(jo.has("Ref_Meeting_Id")) {
                                        rio.setRef_Meeting_Id(jo.getString("Ref_Meeting_Id"));
                                    }
                                    if(jo.has("Ref_User_ID")){
                                        rio.setRef_User_ID(jo.getString("Ref_User_ID"));
                                    }
                                    if(jo.has("MeetingNO")){
                                        rio.setMeetingNO(jo.getString("MeetingNO"));
                                    }
                                    if(jo.has("Date")){
                                        rio.setDate(jo.getString("Date"));
                                    }
                                    if(jo.has("IsFinalize")){
                                        rio.setIsFinalize(jo.getString("IsFinalize"));
                                    }
                                    if(jo.has("Time")){
                                        rio.setTime(jo.getString("Time"));
                                    }
                                    if(jo.has("Duration")){
                                        rio.setDuration(jo.getString("Duration"));
                                    }
                                    if(jo.has("Reopen")){
                                        rio.setReopen(jo.getString("Reopen"));
                                    }
                                    if(jo.has("IsFinalize1")){
                                        rio.setIsFinalize1(jo.getString("IsFinalize1"));
                                    }
                                    if(jo.has("MeetingTopic")){
                                        rio.setMeetingTopic(jo.getString("MeetingTopic"));
                                    }
                                    if(jo.has("Invitedby")){
                                        rio.setInvitedby(jo.getString("Invitedby"));
                                    }
                                    if(jo.has("AttendeesType")){
                                        rio.setAttendeesType(jo.getString("AttendeesType"));
                                    }
                                    if(jo.has("SendMail")){
                                        rio.setSendMail(jo.getString("SendMail"));
                                    }
                                    if(jo.has("SendMailAndSMS")){
                                        rio.setSendMailAndSMS(jo.getString("SendMailAndSMS"));
                                    }
                                    listUnapprov.add(rio);
                                }
                                // Rendering starts only after every element has parsed. If a later
                                // element fails, no rows are shown for this reply, though the
                                // entries parsed before it stay in listUnapprov.
                                loadMeeting();
                            } else {
                                pdialog.dismiss();
                                blankView();
                            }

                        } catch (JSONException e) {
                            // A parse error is logged and the nodata view is shown.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            blankView();
                        }
                    }else {
                        pdialog.dismiss();
                        blankView();
                    }
                }else {
                    pdialog.dismiss();
                    blankView();
                }
            }
        }).setActivityTaskId(hashCode()).setHttpHeaderParams(httpHeaderParams);
        FeedManager.getInstance().executeRequest(feedParams.build(),stringEntity);
    }

    /**
     * Replaces whatever the container holds with the nodata layout. The callback often dismisses
     * the dialog first, and a second dismiss of a Dialog does nothing.
     */
    private void blankView() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        NoDataAvailableView noDataAvailableView = new NoDataAvailableView(mContext);
        ll_unapprov.addView(noDataAvailableView.getNewView(R.layout.nodata, ll_unapprov));
    }

    /**
     * Clears the container and inflates one open_meetng_lst row per entry of listUnapprov, using a
     * single OpenMeetingSingleView for all rows.
     */
    private void loadMeeting() {
        pdialog.dismiss();
        ll_unapprov.removeAllViews();
        OpenMeetingSingleView unapprov = new OpenMeetingSingleView(mContext);
        Log.e("List size",String.valueOf(listUnapprov.size()));
        for (int i = 0; i < listUnapprov.size(); i++) {
            Log.e("Number",String.valueOf(i));
            View ll_tt = unapprov.getNewView(R.layout.open_meetng_lst, ll_unapprov, listUnapprov.get(i));
            // Each row is tagged with its list index as a string; for example, the third row gets
            // "2".
            ll_tt.setTag(String.valueOf(i));
            // The static UnapproveSwitchModel.ListReferenceId list is appended to, not reset, so
            // ids from every load build up there in row order.
            UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(i).getRef_Meeting_Id().toString());
            Log.e("array add",listUnapprov.get(i).getRef_Meeting_Id().toString());
            ll_unapprov.addView(ll_tt);
        }
    }

    @Override
    public void actionBarItemClickEvent(MenuItem menuElement) {

    }

    @Override
    public void optionMenuCreated(Menu menu) {
    }

    @Override
    public void onResume() {
        // The host activity must be MainActivity, or the cast after this call throws
        // ClassCastException; changeTitle receives this fragment.
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }
}
