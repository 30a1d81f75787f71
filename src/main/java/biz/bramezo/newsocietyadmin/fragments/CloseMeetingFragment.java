/*
 * Lists the society's closed meetings that match a search type passed in the fragment's arguments.
 * onCreateView reads that search type. initUIFirstTime reads the society id and other login values
 * from shared preferences, shows a blocking progress dialog and starts callGenDataList. That
 * method posts a JSON filter to the CloseSearch endpoint. Its callback turns the reply into
 * MeetingModel objects in listUnapprov, then either loadMeeting draws one row per meeting or
 * blankView draws the no-data layout. Every path of the callback dismisses the dialog, so the
 * dialog must exist before the request is sent.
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
import android.widget.Toast;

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

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * For each meeting it displays, loadMeeting appends the id to the static
 * UnapproveSwitchModel.ListReferenceId list, which lives as long as that class rather than this
 * fragment.
 */
public class CloseMeetingFragment extends BaseFragment {

    /**
     * strSelection comes from the arguments and is sent as SearchType. strSId is read from
     * preferences and is sent as SocietyId.
     */
    private String strLevel, strLoginType, strSocName, strSId, strUserId, strSelection;
    /**
     * Holds either the meeting rows or the no-data view; loadMeeting and blankView both clear it
     * before adding.
     */
    private LinearLayout ll_unapprov;

    /**
     * Parsed meetings in reply order; the callback appends to it, and loadMeeting reads it by
     * index, which also becomes each row's tag.
     */
    private ArrayList<MeetingModel> listUnapprov = new ArrayList<>();
    /**
     * Created in initUIFirstTime and dismissed on every callback path and in both render methods.
     */
    private ProgressDialog pdialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.list_fragment, null);
        // getArguments() must not be null here, so this fragment has to be created with an
        // arguments bundle.
        strSelection = getArguments().getString("strSelection");
        return mView;
    }

    @Override
    protected void setActionBar() {

    }


    @Override
    public void optionMenuCreated(Menu menu) {

    }

    @Override
    protected void initUIFirstTime() {

        // Rows are added to this LinearLayout from the list_fragment layout inflated in
        // onCreateView.
        ll_unapprov = (LinearLayout) mView.findViewById(R.id.fragmentViewMerge);

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType = deviceResourceManager.getDataFromSharedPref("LoginType", true);


        // Back presses and outside touches cannot cancel the dialog, so the screen stays blocked
        // until a callback path dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setMessage("Fetching Data...");
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();


        // Must run after pdialog is created, because every path of the request callback calls
        // pdialog.dismiss().
        callGenDataList();


    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    protected void callGenDataList() {

        // The request goes to CloseSearch under the base URL in Society360AdminDataStore, with
        // JSON Accept and Content-type headers.
        String url = Society360AdminDataStore.URL + "CloseSearch";
        List headerElements = new ArrayList<>();
        headerElements.add(new BasicNameValuePair("Accept", "application/json"));
        headerElements.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity requestEntity = null;
        try {
            // Builds {"SocietyId": strSId, "Meeting": "", "SearchType": strSelection}, and Meeting
            // is always sent empty. If building or encoding throws, the trace is only printed, and
            // requestEntity stays null and is still passed to executeRequest.
            JSONStringer Imageobject = new JSONStringer().object()
                    .key("SocietyId").value(strSId)
                    .key("Meeting").value("")
                    .key("SearchType").value(strSelection)
                    .endObject();

            requestEntity = new StringEntity(Imageobject.toString());
            Log.e("Filter", Imageobject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The callback covers five cases: HTTP failure, a null body, a body too short to hold
        // data, an unparsable body and a list of meetings, and each case dismisses the dialog.
        FeedParams.PostParamBuilder builder =
                new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = (FeedResponse) response;

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        // On failure only a toast is shown, and the container is left untouched
                        // rather than given the no-data layout.
                        if (feedResponse.hasSucceeded()) {

                            // A null body also only shows a toast and leaves the container as it
                            // was.
                            if (feedResponse.getResonseString() != null) {
                                Log.e("Open Meeting", feedResponse.getResonseString().toString());

                                try {
                                    // The reply is unescaped as ProfileView does, so a quote in
                                    // a field keeps its backslash; then two characters are cut
                                    // from each end. For example, a 10-character body keeps
                                    // indices 2 to 7, six characters, and that remainder must
                                    // parse as a JSON array.
                                    String p = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");

                                    Log.e("Open Meeting", p);
                                    // A body of four characters or fewer is treated as no data.
                                    if (p.length() > 4&&p!=null) {
                                        p = p.substring(2, p.length() - 2);

                                        Log.v("Filter", p);

                                        // The trimmed text must be a JSON array of objects. A
                                        // non-object element makes getJSONObject throw into the
                                        // catch below, and meetings added before that point stay
                                        // in listUnapprov.
                                        JSONArray jArr = new JSONArray(p);

                                        for (int i = 0; i < jArr.length(); i++) {
                                            JSONObject obj = jArr.getJSONObject(i);
                                            MeetingModel model = new MeetingModel();

                                            // Each field is copied only when its key is present,
                                            // so an absent key leaves that MeetingModel field as
                                            // the model initializes it.
                                            if (obj.has("Ref_Meeting_Id")) {
                                                model.setRef_Meeting_Id(obj.getString("Ref_Meeting_Id"));
                                            }
                                            if (obj.has("Ref_User_ID")) {
                                                model.setRef_User_ID(obj.getString("Ref_User_ID"));
                                            }
                                            if (obj.has("MeetingNO")) {
                                                model.setMeetingNO(obj.getString("MeetingNO"));
                                            }
                                            if (obj.has("Date")) {
                                                model.setDate(obj.getString("Date"));
                                            }
                                            if (obj.has("IsFinalize")) {
                                                model.setIsFinalize(obj.getString("IsFinalize"));
                                            }
                                            if (obj.has("Time")) {
                                                model.setTime(obj.getString("Time"));
                                            }
                                            if (obj.has("Duration")) {
                                                model.setDuration(obj.getString("Duration"));
                                            }
                                            if (obj.has("Reopen")) {
                                                model.setReopen(obj.getString("Reopen"));
                                            }
                                            if (obj.has("IsFinalize1")) {
                                                model.setIsFinalize1(obj.getString("IsFinalize1"));
                                            }
                                            if (obj.has("MeetingTopic")) {
                                                model.setMeetingTopic(obj.getString("MeetingTopic"));
                                            }
                                            if (obj.has("Invitedby")) {
                                                model.setInvitedby(obj.getString("Invitedby"));
                                            }
                                            if (obj.has("AttendeesType")) {
                                                model.setAttendeesType(obj.getString("AttendeesType"));
                                            }
                                            if (obj.has("SendMail")) {
                                                model.setSendMail(obj.getString("SendMail"));
                                            }
                                            if (obj.has("SendMailAndSMS")) {
                                                model.setSendMailAndSMS(obj.getString("SendMailAndSMS"));
                                            }


                                            // The model is appended even when none of the keys
                                            // matched.
                                            listUnapprov.add(model);
                                        }

                                        // Called once after the whole array is parsed, so all rows
                                        // are drawn in one pass.
                                        loadMeeting();
                                    } else {
                                        pdialog.dismiss();
                                        blankView();
                                    }

                                } catch (JSONException ex) {

                                    // A parse failure dismisses the dialog, shows the no-data
                                    // layout and logs.
                                    pdialog.dismiss();
                                    blankView();
                                    Log.e("Error", ex.getMessage());

                                    ex.printStackTrace();
                                }

                            } else {
                                pdialog.dismiss();
                                Toast.makeText(mContext, "No Data Available.", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            pdialog.dismiss();
                            Toast.makeText(mContext, "Something went wrong.", Toast.LENGTH_LONG).show();

                        }
                    }
                }).setActivityTaskId(hashCode());

        builder.setHttpHeaderParams(headerElements);

        FeedParams params = builder.build();
        FeedManager.getInstance().executeRequest(params, requestEntity);


    }

    private void blankView() {
        // Replaces whatever the container held with the nodata layout built by
        // NoDataAvailableView.
        pdialog.dismiss();
        ll_unapprov.removeAllViews();

        NoDataAvailableView availableView = new NoDataAvailableView(mContext);

        View vw = availableView.getNewView(R.layout.nodata, ll_unapprov);
        ll_unapprov.addView(vw);
    }

    private void loadMeeting() {

        // Clearing first makes a repeat call redraw the rows instead of adding to them; one
        // OpenMeetingSingleView builds every row.
        pdialog.dismiss();
        ll_unapprov.removeAllViews();

        OpenMeetingSingleView cView = new OpenMeetingSingleView(mContext);
        Log.e("List size", String.valueOf(listUnapprov.size()));
        for (int k = 0; k < listUnapprov.size(); k++) {
            Log.e("Number", String.valueOf(k));

            MeetingModel hMod = listUnapprov.get(k);

            // Each row uses the open_meetng_lst layout filled from the meeting at index k.
            View vw = cView.getNewView(R.layout.open_meetng_lst, ll_unapprov, hMod);

            // The tag is the row's index in listUnapprov as text, for example "0" for the first
            // meeting.
            vw.setTag(String.valueOf(k));
            // Each meeting must carry a Ref_Meeting_Id, because it is dereferenced here. The
            // static list is only appended to in this class and is never cleared.
            UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(k).getRef_Meeting_Id().toString());
            Log.e("array add", listUnapprov.get(k).getRef_Meeting_Id().toString());


            ll_unapprov.addView(vw);
        }
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }
}
