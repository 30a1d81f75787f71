/*
 * Lists closed tickets filtered by category, issue type, strService, strSupervise, a date range,
 * ticket number and flat, all taken from the fragment's arguments. onCreateView copies the filters
 * into fields. initUIFirstTime adds the society id from shared preferences, shows a blocking
 * progress dialog and calls callGenDataList, which posts the filter to the
 * ClosedTickets_GetBindFilter endpoint. The callback turns the reply into TicketModel objects in
 * listUnapprov, then loadMeeting draws one clickable row per ticket or blankView shows the no-data
 * layout. Tapping a row swaps the main content to EditCloseTicketFragment for that ticket.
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
import biz.bramezo.newsocietyadmin.models.TicketModel;
import biz.bramezo.newsocietyadmin.models.UnapproveSwitchModel;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;
import biz.bramezo.newsocietyadmin.views.NoDataAvailableView;
import biz.bramezo.newsocietyadmin.views.OpenTicketSingleView;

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

public class CloseTicketFragment extends BaseFragment {


    /**
     * strSId is read from preferences in initUIFirstTime and sent as SocietyId.
     */
    private String strLevel, strLoginType, strSocName, strSId, strUserId;
    /**
     * onCreateView replaces these defaults with the argument values. Bundle.getString returns null
     * for an absent key, so a missing argument becomes null, not the default shown here.
     */
    private String strtTicCat="0", strtTicSubCat="0", strtType="All", strService, strSupervise, strFromDate, strToDate, strTickNo, strFlat;
    /**
     * Holds either the ticket rows or the no-data view; loadMeeting and blankView both clear it
     * first.
     */
    private LinearLayout ll_unapprov;

    /**
     * Cleared at the start of each request, filled in reply order by the callback and read by
     * index in loadMeeting.
     */
    private ArrayList<TicketModel> listUnapprov = new ArrayList<>();
    /**
     * Created in initUIFirstTime before each request; callback paths, loadMeeting and blankView
     * dismiss it.
     */
    private ProgressDialog pdialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.list_fragment, null);

        // getArguments() must not be null here, so the fragment has to be created with a bundle
        // holding these filter keys.
        strtTicCat = getArguments().getString("strtTicCat");
        strtTicSubCat = getArguments().getString("strtTicSubCat");
        strtType = getArguments().getString("strtType");
        strService = getArguments().getString("strService");
        strSupervise = getArguments().getString("strSupervise");
        strFromDate = getArguments().getString("strFromDate");
        strToDate = getArguments().getString("strToDate");
        strTickNo = getArguments().getString("strTickNo");
        strFlat = getArguments().getString("strFlat");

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

        ll_unapprov = (LinearLayout) mView.findViewById(R.id.fragmentViewMerge);

        DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
        strSId = deviceResourceManager.getDataFromSharedPref("SocietyID", true);
        strUserId = deviceResourceManager.getDataFromSharedPref("Ref_User_ID", true);
        strSocName = deviceResourceManager.getDataFromSharedPref("SocietyName", true);
        strLoginType = deviceResourceManager.getDataFromSharedPref("LoginType", true);
        // An empty or absent ticket number is replaced by "0"; otherwise it is sent as given. Both
        // branches then show the dialog before calling callGenDataList, because the callback
        // dismisses it.
        if (!TextUtils.isEmpty(strTickNo)&&strTickNo!=null)
        {
            pdialog = new ProgressDialog(mContext);
            pdialog.setMessage("Fetching Data...");
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.show();
            callGenDataList();
        }
        else
        {
            strTickNo="0";

            pdialog = new ProgressDialog(mContext);
            pdialog.setMessage("Fetching Data...");
            pdialog.setCancelable(false);
            pdialog.setCanceledOnTouchOutside(false);
            pdialog.show();
            callGenDataList();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }

    protected void callGenDataList() {
        
        // The callback only appends, so clearing here keeps a repeated fetch from listing earlier
        // results again.
        listUnapprov.clear();

        // The request goes to ClosedTickets_GetBindFilter under the base URL, with JSON Accept and
        // Content-type headers.
        String url = Society360AdminDataStore.URL + "ClosedTickets_GetBindFilter";
        List headerElements = new ArrayList<>();
        headerElements.add(new BasicNameValuePair("Accept", "application/json"));
        headerElements.add(new BasicNameValuePair("Content-type", "application/json"));


        StringEntity requestEntity = null;
        try {
            // Builds the filter object: strtTicCat goes under Category, strtType under IssueType
            // and strTickNo under Ticket, with the society id under SocietyId. If anything throws,
            // the trace is printed, and requestEntity stays null and is still passed to
            // executeRequest.
            JSONStringer Imageobject = new JSONStringer().object()
                    .key("Ticket").value(strTickNo)
                        .key("Category").value(strtTicCat)
                    .key("FromDate").value(strFromDate)
                    .key("ToDate").value(strToDate)
                    .key("IssueType").value(strtType)
                    .key("SocietyId").value(strSId)
                    .key("servicesBy").value(strService)
                    .key("SupBy").value(strSupervise)
                    .key("FlatNo").value(strFlat)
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


        // The callback covers five cases: HTTP failure, a null body, a body too short, an
        // unparsable body and a list of tickets, and each case dismisses the dialog.
        FeedParams.PostParamBuilder builder =
                new FeedParams.PostParamBuilder(url, new FeedManager.OnDataProcessed() {
                    @Override
                    public void onDataProcessed(Response response) {
                        FeedResponse feedResponse = (FeedResponse) response;

                        Log.e("Statuscode", String.valueOf(feedResponse.getStatusCode()));
                        // On failure only a toast is shown, and the container keeps whatever it
                        // held.
                        if (feedResponse.hasSucceeded()) {

                            if (feedResponse.getResonseString() != null) {
                                Log.e("Open Meeting", feedResponse.getResonseString().toString());

                                try {
                                    // The pattern matches a single backslash, so every backslash
                                    // in the reply is removed; for example \"Note\" becomes
                                    // "Note".
                                    String p = feedResponse.getResonseString().replaceAll("\\\\","");

                                    Log.e("Open Meeting", p);
                                    // A body longer than two characters loses two characters at
                                    // each end. For example, a 12-character body keeps indices 2
                                    // to 9, eight characters, and that text must parse as a JSON
                                    // array. Shorter bodies show the no-data layout.
                                    if (p.length() > 2&&p!=null) {
                                        p = p.substring(2, p.length() - 2);

                                        Log.v("Filter", p);

                                        // Text that is not a JSON array, or an element that is not
                                        // an object, throws JSONException into the catch below.
                                        JSONArray jArr = new JSONArray(p);

                                        for (int i = 0; i < jArr.length(); i++) {
                                            JSONObject obj = jArr.getJSONObject(i);
                                            TicketModel model = new TicketModel();

                                            // Each field is copied only when its key is present;
                                            // an absent key leaves that TicketModel field as the
                                            // model initializes it.
                                            if (obj.has("TicketId")) {
                                               model.setTicketId(obj.getString("TicketId"));
                                            }
                                            if (obj.has("TicketNo")) {
                                               model.setTicketNo(obj.getString("TicketNo"));
                                            }
                                            if (obj.has("Category")) {
                                               model.setCategory(obj.getString("Category"));
                                            }
                                            if (obj.has("Days")) {
                                               model.setDays(obj.getString("Days"));
                                            }
                                            if (obj.has("HelpSubCatName")) {
                                               model.setHelpSubCatName(obj.getString("HelpSubCatName"));
                                            }
                                            if (obj.has("Note")) {
                                               model.setNote(obj.getString("Note"));
                                            }
                                            if (obj.has("IsUrgent")) {
                                               model.setIsUrgent(obj.getString("IsUrgent"));
                                            }
                                            if (obj.has("OpenedOn")) {
                                               model.setOpenedOn(obj.getString("OpenedOn"));
                                            }
                                            if (obj.has("CreateBy")) {
                                               model.setCreateBy(obj.getString("CreateBy"));
                                            }
                                            if (obj.has("FlatNo")) {
                                               model.setFlatNo(obj.getString("FlatNo"));
                                            }
                                            if (obj.has("Status")) {
                                               model.setStatus(obj.getString("Status"));
                                            }
                                            if (obj.has("Name")) {
                                               model.setName(obj.getString("Name"));
                                            }
                                            if (obj.has("ServiceBy")) {
                                               model.setServiceBy(obj.getString("ServiceBy"));
                                            }
                                            if (obj.has("SupervisedBy")) {
                                               model.setSupervisedBy(obj.getString("SupervisedBy"));
                                            }
                                            if (obj.has("LastUpdated")) {
                                               model.setLastUpdated(obj.getString("LastUpdated"));
                                            }
                                            if (obj.has("LastUpdated1")) {
                                               model.setLastUpdated1(obj.getString("LastUpdated1"));
                                            }
                                            if (obj.has("CreatedDate")) {
                                               model.setCreatedDate(obj.getString("CreatedDate"));
                                            }
                                            if (obj.has("WatchTicket")) {
                                               model.setWatchTicket(obj.getString("WatchTicket"));
                                            }
                                            if (obj.has("IssueType")) {
                                               model.setIssueType(obj.getString("IssueType"));
                                            }


                                            // The model is appended even when none of the keys
                                            // matched.
                                            listUnapprov.add(model);
                                        }

                                        // Called once after the whole array is parsed, so all rows
                                        // are drawn together.
                                        loadMeeting();
                                    } else {
                                        pdialog.dismiss();
                                        blankView();
                                    }

                                } catch (JSONException ex) {

                                    // A parse failure only dismisses the dialog and logs. The
                                    // container is left as it was, and tickets added before the
                                    // failure stay in listUnapprov until the next request clears
                                    // them.
                                    pdialog.dismiss();
                                    Log.e("Error", ex.getMessage());

                                    ex.printStackTrace();
                                }

                            } else {
                                // A null body only shows a toast and leaves the container
                                // unchanged.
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

    private void loadMeeting() {

        // Clearing first makes a repeat call redraw the rows; one OpenTicketSingleView builds
        // every row from the ticket_single_view layout.
        pdialog.dismiss();
        ll_unapprov.removeAllViews();

        OpenTicketSingleView cView = new OpenTicketSingleView(mContext);
        Log.e("List size", String.valueOf(listUnapprov.size()));
        for (int k = 0; k < listUnapprov.size(); k++) {
            Log.e("Number", String.valueOf(k));

            View vw = cView.getNewView(R.layout.ticket_single_view, ll_unapprov, listUnapprov.get(k));

            // The tag is the row's index in listUnapprov as text, for example "2" for the third
            // ticket.
            vw.setTag(String.valueOf(k));
            // Each ticket must carry a TicketId here, and a TicketNo for the log line below,
            // because both are dereferenced. Each id is appended to the static list, which this
            // class never clears.
            UnapproveSwitchModel.ListReferenceId.add(listUnapprov.get(k).getTicketId().toString());
            // A final local lets the anonymous listener capture this row's ticket; the listener
            // then keeps it in its own field, so each row opens its own ticket.
            final TicketModel ticketModel = listUnapprov.get(k);
            Log.e("array add", listUnapprov.get(k).getTicketNo().toString());

            vw.setOnClickListener(new View.OnClickListener() {
                TicketModel model = ticketModel;

                @Override
                public void onClick(View v) {

                    // The edit screen receives the ticket id as "id", its number as "no" and the
                    // Days value as "openFor"; the host MainActivity then replaces the main
                    // content with it.
                    EditCloseTicketFragment fragment = new EditCloseTicketFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", model.getTicketId());
                    bundle.putString("no", model.getTicketNo());
                    bundle.putString("openFor", model.getDays());

                    fragment.setArguments(bundle);

                    ((MainActivity) getContext()).changeFragmentMain(fragment);
                }
            });
            ll_unapprov.addView(vw);
        }
    }

    private void blankView() {
        // Dismisses the dialog too, then replaces the container's content with the nodata layout
        // from NoDataAvailableView.
        pdialog.dismiss();
        ll_unapprov.removeAllViews();

        NoDataAvailableView availableView = new NoDataAvailableView(mContext);

        View vw = availableView.getNewView(R.layout.nodata, ll_unapprov);
        ll_unapprov.addView(vw);
    }

    @Override
    public void actionBarItemClickEvent(MenuItem item) {

    }
}
