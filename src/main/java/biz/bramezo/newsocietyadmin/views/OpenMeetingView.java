/*
 * Builds and drives a screen that lists a society's open meetings and lets the user narrow them by
 * meeting type and typed text. getNewView inflates the layout, binds the widgets, wires the
 * listeners and at once posts an OpenMeeting request. The bnSearch button posts an OpenSearch
 * request with the typed text and selected type instead. Both requests handle the reply the same
 * way: the reply string is unescaped, trimmed, parsed as a JSON array into OpenMeetingModel items
 * in dataList and handed to a new OpenMeetingAdapter, or else tvError is shown. The chosen type
 * lives in strTypeSelected, which the radio listener sets and both search buttons require.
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
import biz.bramezo.newsocietyadmin.fragments.MeetingFragment;
import biz.bramezo.newsocietyadmin.fragments.OpenMeetingFragment;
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

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The listeners and both request callbacks read and write these fields, so they are shared state
 * for as long as the view exists.
 */
public class OpenMeetingView extends BaseView {
    private RecyclerView rVOpenMeeting;
    /**
     * Created once in getNewView and reused by both requests; it is shown when a request starts
     * and dismissed on each branch of the reply callback.
     */
    private ProgressDialog pdialog;
    /**
     * Read again from shared preferences at the start of each request rather than kept from an
     * earlier one.
     */
    private String strSId;

    /**
     * Replaced with a new empty list at the start of each request and filled by that request's
     * callback; loadOpenMeetList hands this list to the adapter.
     */
    private List<OpenMeetingModel> dataList;
    private EditText etSearch;
    private TextView tvError;
    /**
     * The error text as defined in the layout, kept so searchResult can put it back after a
     * failure has replaced it with a generic message.
     */
    private CharSequence strLayoutErrorText;

    /**
     * btnSearch confirms and opens a separate fragment, while bnSearch runs the search inside this
     * view.
     */
    private Button btnSearch, bnSearch;

    /**
     * An empty string means no type has been chosen yet; otherwise it is one of Resolution, Topic,
     * Minutes, Agenda or All, sent as SearchType or passed on as strSelection.
     */
    private String strTypeSelected = "";

    private RadioGroup rgMeetingType;

    private RadioButton rbtnResolution, rbtnTopic, rbtnMinutes, rbtnAgenda, rbtnAll;
    private MeetingFragment fragmentMeeting;
    View view_home;
    private LinearLayout ll_unapprov;

    /**
     * The fragment is kept so that each adapter built in loadOpenMeetList can be given it.
     */
    public OpenMeetingView(Context context, MeetingFragment fragment) {
        super(context);
        fragmentMeeting = fragment;
    }

    @Override
    public View getNewView(int resId, ViewGroup root) {
        // pdialog must be created and the widgets bound before getOpenMeetingList runs below,
        // because it shows the dialog straight away and its callback uses tvError and
        // rVOpenMeeting.
        View v = mInflater.inflate(resId, root, false);
        pdialog = new ProgressDialog(mContext);
        pdialog.setTitle("Society 360!!");
        pdialog.setMessage("Loading!!");


        ll_unapprov = (LinearLayout) v.findViewById(R.id.fragmentViewMerge_sel);

        rgMeetingType = (RadioGroup) v.findViewById(R.id.rg_meetType);
        rbtnResolution = (RadioButton) v.findViewById(R.id.rbtn_resolution);
        rbtnTopic = (RadioButton) v.findViewById(R.id.rbtn_topic);
        rbtnAgenda = (RadioButton) v.findViewById(R.id.rbtn_agenda);
        rbtnMinutes = (RadioButton) v.findViewById(R.id.rbtn_min);
        rbtnAll = (RadioButton) v.findViewById(R.id.rbtn_all);

        btnSearch = (Button) v.findViewById(R.id.meeting_btnSearch);

        bnSearch = (Button) v.findViewById(R.id.bnSearch);
        bnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the search until a radio button has set a type; the alert's only button
                // just closes it.
                if (strTypeSelected.equals("")) {
                    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                    dialog.setMessage("Please Select the option to search for meetings.");
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    dialog.show();
                } else {
                    searchResult();
                }
            }
        });
        rVOpenMeeting = (RecyclerView) v.findViewById(R.id.rVOpenMeeting);
        tvError = (TextView) v.findViewById(R.id.tvError);
        // Saved now, while it still holds the layout text, because failed replies overwrite it
        // with a generic message.
        strLayoutErrorText = tvError.getText();

        etSearch = (EditText) v.findViewById(R.id.etSearch);

        // The unfiltered list starts loading as soon as the view is built, before the user has
        // chosen anything.
        getOpenMeetingList();

        rgMeetingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each case clears the other four buttons and records the matching type string; an
                // id outside these five leaves strTypeSelected unchanged. Example: checking
                // rbtn_min sets strTypeSelected to Minutes, which searchResult then sends as
                // SearchType.
                switch (i) {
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
                    case R.id.rbtn_min:
                        rbtnResolution.setChecked(false);
                        rbtnAgenda.setChecked(false);
                        rbtnAll.setChecked(false);
                        rbtnTopic.setChecked(false);
                        strTypeSelected = "Minutes";
                        break;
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
                }
            }
        });

        // This view's own onClick handles this button, unlike bnSearch, which has its own listener
        // above.
        btnSearch.setOnClickListener(this);
        return v;
    }

    /**
     * Posts the society ID to the OpenMeeting endpoint and fills the list from the reply. The body
     * is a JSON object with the single key SocietyId, for example {"SocietyId":"12"} for a stored
     * ID of 12, and the Accept and Content-type pairs go as HTTP headers. The list and the error
     * view are changed only inside the callback.
     */
    private void getOpenMeetingList() {
        pdialog.show();
        dataList = new ArrayList<OpenMeetingModel>();
        DeviceResourceManager pref = new DeviceResourceManager(getContext());
        strSId = pref.getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "OpenMeeting";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Accept", "application/json"));
        params.add(new BasicNameValuePair("Content-type", "application/json"));

        JSONStringer json;
        StringEntity stringEntity = null;

        // If building the body throws, the exception is only printed, stringEntity stays null, and
        // the request below is still sent with it.
        try {
            json = (new JSONStringer()).object().key("SocietyId").value(strSId).endObject();
            Log.e("Login user", json.toString());
            stringEntity = new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedManager.OnDataProcessed callBack = new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                // There are four outcomes. A failed request or a JSON error shows the generic
                // message. An empty, missing or very short reply shows tvError with its current
                // text. Any other reply draws the list.
                if (feedResponse.hasSucceeded()) {
                    // A reply of exactly [] means there are no meetings, so tvError is shown
                    // without its text being changed.
                    if (feedResponse.getResonseString() != null && !feedResponse.getResonseString().equals("[]")) {
                        try {
                            String response1 = feedResponse.getResonseString();
                            // Unescaped as ProfileView reads its reply: \"Date\" becomes "Date",
                            // and a quote inside a field value keeps its backslash.
                            response1 = response1.replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            // Trace of the unescape above: three backslashes followed by a quote
                            // lose the first backslash and keep the escaped quote, four
                            // backslashes in a row are removed outright, and any other lone
                            // backslash is removed; a result of two characters or fewer skips
                            // parsing.
                            if ((response1.length() > 2) && (response1 != null)) {
                                // Drop the two wrapping characters at each end before parsing
                                response1 = response1.substring(2, response1.length() - 2);

                                // If the trimmed text is not a JSON array, parsing throws a
                                // JSONException, which the catch below turns into the generic
                                // error.
                                JSONArray array = new JSONArray(response1);
                                Log.v("openMeeting", array.toString());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    OpenMeetingModel openMeetingModel = new OpenMeetingModel();
                                    // A missing key leaves that model field unset; any value that
                                    // is present is read through getString, so numbers arrive as
                                    // their string form.
                                    if (obj.has("Ref_Meeting_Id"))
                                        openMeetingModel.setRefMeetingId(obj.getString("Ref_Meeting_Id"));
                                    if (obj.has("MeetingTopic"))
                                        openMeetingModel.setTopic(obj.getString("MeetingTopic"));
                                    if (obj.has("Date"))
                                        openMeetingModel.setDate(obj.getString("Date"));
                                    if (obj.has("AttendeesType"))
                                        openMeetingModel.setAttendees(obj.getString("AttendeesType"));
                                    dataList.add(openMeetingModel);
                                }
                                // The adapter is built only after every element has been added, so
                                // the whole parsed list is shown at once.
                                loadOpenMeetList();
                                pdialog.dismiss();

                            } else {
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                Log.e("response", "onDataProcessed: " + response1);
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
        };
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, callBack)
                .setActivityTaskId(this.hashCode()).setHttpHeaderParams(params);
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), stringEntity);
    }

    /**
     * Builds a new adapter and layout manager on each call, so the list shown is the dataList
     * filled by the request that called it.
     */
    private void loadOpenMeetList() {
        OpenMeetingAdapter pendingMeetingAdapter = new OpenMeetingAdapter(mContext, dataList, fragmentMeeting);
        rVOpenMeeting.setLayoutManager(new LinearLayoutManager(mContext));
        rVOpenMeeting.setAdapter(pendingMeetingAdapter);
    }

    /**
     * Handles only meeting_btnSearch. With a type selected, it asks for confirmation and, on OK,
     * replaces the main fragment with a new OpenMeetingFragment whose arguments carry the type
     * under strSelection. With no type, it shows a prompt whose OK only closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_btnSearch:
                Log.v("meeting type", String.valueOf(rgMeetingType.isSelected()));
                if (!TextUtils.isEmpty(strTypeSelected)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Proceed :");
                    alertDialog.setMessage("Do you want to proceed.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString("strSelection", strTypeSelected);

                            OpenMeetingFragment openMeetingFragment = new OpenMeetingFragment();
                            openMeetingFragment.setArguments(bundle);
                            ((MainActivity) mContext).changeFragmentMain(openMeetingFragment);

                        }
                    });
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.setTitle("Selection :");
                    alertDialog.setMessage("Please Select the option to search for meetings.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.show();
                }

                break;
            default:
                break;
        }
    }


    /**
     * Works like getOpenMeetingList but posts to OpenSearch, adding the typed text as Meeting and
     * strTypeSelected as SearchType. Before sending, it clears the shown list and hides tvError
     * with its layout text restored, so nothing from a previous request stays on screen while this
     * one runs.
     */
    private void searchResult() {
        pdialog.show();
        dataList = new ArrayList<OpenMeetingModel>();
        rVOpenMeeting.setAdapter(null);
        tvError.setVisibility(View.GONE);
        tvError.setText(strLayoutErrorText);
        DeviceResourceManager pref = new DeviceResourceManager(getContext());
        strSId = pref.getDataFromSharedPref("SocietyID", true);
        String url = Society360AdminDataStore.URL + "OpenSearch";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Accept", "application/json"));
        params.add(new BasicNameValuePair("Content-type", "application/json"));

        JSONStringer json;
        StringEntity stringEntity = null;

        try {
            // With ID 12, the text board and the type Agenda, the body is
            // {"SocietyId":"12","Meeting":"board","SearchType":"Agenda"}; an empty search box
            // sends an empty Meeting string.
            json = (new JSONStringer()).object().key("SocietyId").value(strSId).
                    key("Meeting").value(etSearch.getText().toString()).key("SearchType").value(strTypeSelected).endObject();
            Log.e("Login user", json.toString());
            stringEntity = new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The reply is handled the same way as in getOpenMeetingList; only the endpoint and the
        // body differ.
        FeedManager.OnDataProcessed callBack = new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {
                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                if (feedResponse.hasSucceeded()) {
                    if (feedResponse.getResonseString() != null && !feedResponse.getResonseString().equals("[]")) {
                        try {
                            String response1 = feedResponse.getResonseString();
                            // Unescaped as ProfileView reads its reply, so a quote in a field
                            // value keeps its backslash.
                            response1 = response1.replaceAll("\\\\{4}|\\\\(\\\\\")?", "$1");
                            // As in getOpenMeetingList, a reply of two characters or fewer after
                            // unescaping skips parsing and only shows tvError.
                            if ((response1.length() > 2) && (response1 != null)) {
                                // Drop the two wrapping characters at each end before parsing
                                response1 = response1.substring(2, response1.length() - 2);

                                JSONArray array = new JSONArray(response1);
                                Log.v("openMeeting", array.toString());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    OpenMeetingModel openMeetingModel = new OpenMeetingModel();
                                    if (obj.has("Ref_Meeting_Id"))
                                        openMeetingModel.setRefMeetingId(obj.getString("Ref_Meeting_Id"));
                                    if (obj.has("MeetingTopic"))
                                        openMeetingModel.setTopic(obj.getString("MeetingTopic"));
                                    if (obj.has("Date"))
                                        openMeetingModel.setDate(obj.getString("Date"));
                                    if (obj.has("AttendeesType"))
                                        openMeetingModel.setAttendees(obj.getString("AttendeesType"));
                                    dataList.add(openMeetingModel);
                                }
                                loadOpenMeetList();
                                pdialog.dismiss();

                            } else {
                                pdialog.dismiss();
                                tvError.setVisibility(View.VISIBLE);
                                Log.e("response", "onDataProcessed: " + response1);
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
        };
        // The request is tagged with this view's hashCode through setActivityTaskId, the same tag
        // that getOpenMeetingList uses.
        FeedParams.FeedParamBuilder feedParamBuilder = new FeedParams.PostParamBuilder(url, callBack)
                .setActivityTaskId(this.hashCode()).setHttpHeaderParams(params);
        FeedManager.getInstance().executeRequest(feedParamBuilder.build(), stringEntity);
    }

}
