/*
 * Shows an admin screen of closed meetings. It builds the layout, fetches the society's
 * closed-meeting list as soon as the view is created, and lets the user pick a search type with
 * radio buttons. The chosen type lives in strTypeSelected, which both search buttons read: one
 * reruns the query against the search endpoint in place, and the other opens CloseMeetingFragment
 * with the type in its arguments after a confirmation. Both network calls post a JSON body, then
 * unescape and trim the reply and parse it into OpenMeetingModel rows held in dataList. They hand
 * that list to loadCloseMeetList, while an empty reply or a failure dismisses the progress dialog
 * and reveals tvError instead.
 */
package biz.bramezo.newsocietyadmin.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.adapters.OpenMeetingAdapter;
import biz.bramezo.newsocietyadmin.fragments.CloseMeetingFragment;
import biz.bramezo.newsocietyadmin.fragments.MeetingFragment;
import biz.bramezo.newsocietyadmin.models.OpenMeetingModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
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
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Builds its content through getNewView and also acts as a click listener; of the buttons shown,
 * only meeting_btnSearch hands its clicks to onClick below.
 */
public class CloseMeetingView extends BaseView{
    View view_home;

    private RadioGroup rgMeetingType;
    private RadioButton rbtnAgenda, rbtnMinutes, rbtnTopic, rbtnResolution, rbtnAll;
    private Button btnSearch, bnSearch;
    /**
     * Label of the chosen search type, posted as SearchType and passed to CloseMeetingFragment.
     * The empty string means nothing is chosen yet, and either search button then shows a prompt
     * instead of searching.
     */
    private String strTypeSelected = "";
    private RecyclerView rVCloseMeeting;
    /**
     * Rows of the current load. Each load or search replaces this with a new list, and the initial
     * load's callback compares identities against it to drop a reply that a later search has
     * overtaken.
     */
    private List<OpenMeetingModel> dataList;
    private ProgressDialog pdialog;
    private TextView tvError;
    /**
     * Error text as defined in the layout, kept so a search can restore it after a failed load has
     * overwritten it with a generic message.
     */
    private CharSequence strLayoutErrorText;
    private EditText etSearch;
    private LinearLayout ll_unapprov;
    /**
     * Handed to every OpenMeetingAdapter built here.
     */
    private MeetingFragment meetingFragment;
    public CloseMeetingView(Context context, MeetingFragment meetingFragment) {
        super(context);
        this.meetingFragment = meetingFragment;
    }

    /**
     * Inflates the layout without attaching it, looks up the widgets, and wires the buttons and
     * the radio group. It starts the initial closed-meeting fetch before returning the view. The
     * dialog and dataList are created here, so getCloseMeetingList and searchResult must not run
     * before this method.
     */
    @Override
    public View getNewView(int layoutID, ViewGroup viewGroup) {
        View v = mInflater.inflate(layoutID, viewGroup, false);
        // One progress dialog serves the initial load and every search, and each branch of the
        // reply handlers dismisses it.
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading!!");
        dataList = new ArrayList<>();

        tvError = (TextView) v.findViewById(R.id.tvError);
        strLayoutErrorText = tvError.getText();
        etSearch = (EditText) v.findViewById(R.id.etSearch);
        ll_unapprov = (LinearLayout) v.findViewById(R.id.fragmentViewMerge_sel);
        rgMeetingType = (RadioGroup) v.findViewById(R.id.rg_meetType);
        rbtnResolution = (RadioButton) v.findViewById(R.id.rbtn_resolution);
        rbtnTopic = (RadioButton) v.findViewById(R.id.rbtn_topic);
        rbtnAgenda = (RadioButton) v.findViewById(R.id.rbtn_agenda);
        rbtnMinutes = (RadioButton) v.findViewById(R.id.rbtn_min);
        rbtnAll = (RadioButton) v.findViewById(R.id.rbtn_all);
        btnSearch = (Button) v.findViewById(R.id.meeting_btnSearch);
        bnSearch = (Button) v.findViewById(R.id.bnSearch);
        // Runs the in-place search. With no type chosen it only shows an alert whose OK dismisses
        // it, so this button never posts an empty SearchType.
        bnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strTypeSelected.equals("")) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setMessage("Please Select the option to search for meetings.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    searchResult();
                }
            }
        });

        rVCloseMeeting = (RecyclerView) v.findViewById(R.id.rVOpenMeeting);
        btnSearch.setOnClickListener(this);
        // Fired before the radio listener is attached. The first list therefore ignores any type
        // and sends only the society id.
        getCloseMeetingList();

        // Each case unchecks the other four buttons itself and stores a fixed label. For example,
        // choosing rbtn_min leaves strTypeSelected as Minutes, which a later search posts as
        // SearchType. An id that is not listed leaves the previous label in place.
        rgMeetingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_agenda:
                        rbtnResolution.setChecked(false);
                        rbtnAll.setChecked(false);
                        rbtnTopic.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        strTypeSelected = "Agenda";
                        break;
                    case R.id.rbtn_all:
                        rbtnAgenda.setChecked(false);
                        rbtnTopic.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        rbtnResolution.setChecked(false);
                        strTypeSelected = "All";
                        break;
                    case R.id.rbtn_min:
                        rbtnResolution.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        rbtnTopic.setChecked(false);
                        strTypeSelected = "Minutes";
                        break;
                    case R.id.rbtn_resolution:
                        rbtnTopic.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        strTypeSelected = "Resolution";
                        break;
                    case R.id.rbtn_topic:
                        rbtnResolution.setChecked(false);
                        rbtnMinutes.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        strTypeSelected = "Topic";
                        break;
                }
            }
        });
        return v;
    }

    /**
     * Handles only meeting_btnSearch. With a type chosen it asks for confirmation and, on OK,
     * swaps in a new CloseMeetingFragment. Without a type it shows a prompt whose OK handler is
     * empty.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meeting_btnSearch) {
            Log.v("meeting type", String.valueOf(rgMeetingType.isSelected()));
            if (!TextUtils.isEmpty(strTypeSelected)) {
                final AlertDialog ad = new AlertDialog.Builder(mContext).create();
                ad.setTitle("Proceed :");
                ad.setMessage("Do you want to proceed.");
                ad.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // strTypeSelected is read when OK is pressed, not when the dialog opened,
                        // so the bundle carries whatever type is selected at that moment.
                        Bundle bundle = new Bundle();
                        bundle.putString("strSelection", strTypeSelected);
                        // The view's context must be a MainActivity, since the OK handler casts it
                        // to reach changeFragmentMain.
                        CloseMeetingFragment frag = new CloseMeetingFragment();
                        frag.setArguments(bundle);
                        ((MainActivity) mContext).changeFragmentMain(frag);
                    }
                });
                ad.show();
            } else {
                AlertDialog ad = new AlertDialog.Builder(mContext).create();
                ad.setTitle("Selection :");
                ad.setMessage("Please Select the option to search for meetings.");
                ad.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.show();
            }
        }

    }

    /**
     * Loads the closed meetings for the stored society id. It shows the progress dialog, posts an
     * object holding only SocietyId to the ListClosedMeeting endpoint, and fills a list captured
     * as loadList when the reply arrives.
     */
    private void getCloseMeetingList() {
        pdialog.show();
        final List<OpenMeetingModel> loadList = new ArrayList<>();
        // Publishing loadList as dataList lets the callback tell whether it is still the newest
        // load. searchResult swaps in another list, and the identity check then discards this
        // reply.
        dataList = loadList;
        DeviceResourceManager drm = new DeviceResourceManager(getContext());
        String strSocietyID = drm.getDataFromSharedPref("SocietyID", true);
        StringEntity params = null;
        String strHttpUrl = Society360AdminDataStore.URL + "ListClosedMeeting";
        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            // If building the body or wrapping it in a StringEntity throws, the error is only
            // printed and params stays null when it reaches executeRequest.
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSocietyID)
                    .endObject();
            Log.e("Login user", jsonStringer.toString());
            params = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The callback does all parsing and UI updates. The builder tags the request with this
        // view's hash code and sends JSON Accept and Content-type headers.
        FeedParams.PostParamBuilder postParamBuilder = new FeedParams.PostParamBuilder(strHttpUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                // A reply whose list is no longer dataList belongs to a load that a search has
                // overtaken. It is dropped without touching the dialog or the error view.
                if (loadList != dataList) {
                    return;
                }
                if (feedResponse != null && feedResponse.hasSucceeded()) {
                    // A literal [] reply means no meetings and only reveals tvError with its
                    // current text.
                    if (feedResponse.getResonseString() != null && !feedResponse.getResonseString().equals("[]")) {
                        try {
                            // Unescapes the quotes of JSON sent inside a string, as ProfileView
                            // does; a quote inside a field value keeps its backslash.
                            String resp = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            // Replies of four characters or fewer are treated as empty and only
                            // show the error text.
                            if (resp.length() > 4 && resp != null) {
                                // the array arrives wrapped in two extra characters on each side
                                String strJson = resp.substring(2, resp.length() - 2);
                                // A five-character reply passes the length test yet leaves a
                                // single character here. That cannot parse as an array, so it
                                // lands in the JSONException branch.
                                JSONArray jsonArray = new JSONArray(strJson);
                                Log.v("openMeeting", jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    OpenMeetingModel openMeetingModel = new OpenMeetingModel();
                                    // optString yields an empty id when Ref_Meeting_Id is absent.
                                    // The other three fields are set only when their keys exist,
                                    // otherwise the model keeps its own defaults.
                                    openMeetingModel.setRefMeetingId(jsonObject.optString("Ref_Meeting_Id"));
                                    if (jsonObject.has("MeetingTopic")) {
                                        openMeetingModel.setTopic(jsonObject.getString("MeetingTopic"));
                                    }
                                    if (jsonObject.has("Date")) {
                                        openMeetingModel.setDate(jsonObject.getString("Date"));
                                    }
                                    if (jsonObject.has("AttendeesType")) {
                                        openMeetingModel.setAttendees(jsonObject.getString("AttendeesType"));
                                    }
                                    // Appends to dataList, which the check above proved is this
                                    // load's own list.
                                    dataList.add(openMeetingModel);
                                }
                                // The adapter is built only after every row has parsed, so a
                                // JSONException part way through shows no rows at all.
                                loadCloseMeetList();
                                pdialog.dismiss();
                            } else {
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                Log.e("response", "onDataProcessed: " + resp);
                            }
                        } catch (JSONException e) {
                            // One malformed row aborts the whole parse. The generic message
                            // replaces the layout text and stays until searchResult restores it.
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText("Something went wrong!!");
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An unsuccessful reply gets the same generic message as a parse failure.
                    pdialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!!");
                }
            }
        })
                .setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headers);
        FeedParams params1 = postParamBuilder.build();
        // params carries the JSON body built above.
        FeedManager.getInstance().executeRequest(params1, params);
    }

    /**
     * Searches closed meetings by the text in etSearch and the chosen type, posting SocietyId,
     * Meeting and SearchType to the CloseSearch endpoint. It first clears the old rows and the
     * error state, so the screen shows only the outcome of this search.
     */
    private void searchResult() {
        pdialog.show();
        // Replacing dataList makes any reply from the initial load that is still in flight fail
        // its identity check.
        dataList = new ArrayList<>();
        // Detaching the adapter empties the list on screen while the request runs.
        rVCloseMeeting.setAdapter(null);
        tvError.setVisibility(View.GONE);
        // Restores the layout's error text in case an earlier failure replaced it, so an empty
        // result shows the original message.
        tvError.setText(strLayoutErrorText);
        DeviceResourceManager drm = new DeviceResourceManager(getContext());
        String strSocietyID = drm.getDataFromSharedPref("SocietyID", true);
        StringEntity params = null;
        String strHttpUrl = Society360AdminDataStore.URL + "CloseSearch";
        List headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        headers.add(new BasicNameValuePair("Content-type", "application/json"));
        try {
            JSONStringer jsonStringer = new JSONStringer()
                    .object()
                    .key("SocietyId").value(strSocietyID)
                    .key("Meeting").value(etSearch.getText().toString())
                    .key("SearchType").value(strTypeSelected)
                    .endObject();
            Log.e("Login user", jsonStringer.toString());
            params = new StringEntity(jsonStringer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FeedParams.PostParamBuilder postParamBuilder = new FeedParams.PostParamBuilder(strHttpUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                // Reply handling mirrors getCloseMeetingList, but rows go into whatever list
                // dataList holds when the reply arrives.
                if (feedResponse != null && feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null && !feedResponse.getResonseString().equals("[]")) {
                        try {
                            // Same unescaping as the initial load. For example, \"Topic\":\"A
                            // \\\"B\\\"\" becomes "Topic":"A \"B\"", with the outer escapes
                            // dropped and the inner quote keeping one backslash; a run of four
                            // backslashes is removed entirely.
                            String resp = feedResponse.getResonseString().replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            if (resp.length() > 4 && resp != null) {
                                // the array arrives wrapped in two extra characters on each side
                                String strJson = resp.substring(2, resp.length() - 2);
                                JSONArray jsonArray = new JSONArray(strJson);
                                Log.v("openMeeting", jsonArray.toString());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    OpenMeetingModel openMeetingModel = new OpenMeetingModel();
                                    openMeetingModel.setRefMeetingId(jsonObject.optString("Ref_Meeting_Id"));
                                    if (jsonObject.has("MeetingTopic")) {
                                        openMeetingModel.setTopic(jsonObject.getString("MeetingTopic"));
                                    }
                                    if (jsonObject.has("Date")) {
                                        openMeetingModel.setDate(jsonObject.getString("Date"));
                                    }
                                    if (jsonObject.has("AttendeesType")) {
                                        openMeetingModel.setAttendees(jsonObject.getString("AttendeesType"));
                                    }
                                    // Appends to the list created at the start of this search,
                                    // unless a newer search has replaced dataList since.
                                    dataList.add(openMeetingModel);
                                }
                                // Binds only after every row has parsed, so a failing row leaves
                                // the cleared list empty on screen.
                                loadCloseMeetList();
                                pdialog.dismiss();
                            } else {
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                Log.e("response", "onDataProcessed: " + resp);
                            }
                        } catch (JSONException e) {
                            pdialog.dismiss();
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText("Something went wrong!!");
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        pdialog.dismiss();
                        tvError.setVisibility(View.VISIBLE);
                    }
                } else {
                    pdialog.dismiss();
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Something went wrong!!");
                }
            }
        })
                .setActivityTaskId(this.hashCode())
                .setHttpHeaderParams(headers);
        FeedParams params1 = postParamBuilder.build();
        FeedManager.getInstance().executeRequest(params1, params);

    }

    /**
     * Binds dataList to a new OpenMeetingAdapter with a fresh LinearLayoutManager on every call.
     * Both callers run it only after the parsing loop has finished filling dataList.
     */
    private void loadCloseMeetList(){
        OpenMeetingAdapter openMeetingAdapter = new OpenMeetingAdapter(mContext, dataList,meetingFragment);
        rVCloseMeeting.setLayoutManager(new LinearLayoutManager(mContext));
        rVCloseMeeting.setAdapter(openMeetingAdapter);
    }
}
