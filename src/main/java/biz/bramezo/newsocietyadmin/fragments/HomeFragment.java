/*
 * Builds the admin home screen: a nine-tile feature grid, four broadcast shortcuts, a welcome line
 * and an image slider. Each tile or shortcut opens another fragment through
 * MainActivity.changeFragmentMain. User name and society name come from shared preferences via
 * DeviceResourceManager. During setup, GetFlatNo posts to GetAdvertiseDetails through FeedManager.
 * Its callback fills flatList with full image URLs and calls showFlatSpinner to rebuild the
 * slider. The fragment must be hosted by MainActivity, because every navigation path and onResume
 * cast the context to it.
 */
package biz.bramezo.newsocietyadmin.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.adapters.MyGridAdapter;
import biz.bramezo.newsocietyadmin.models.Item;
import biz.bramezo.newsocietyadmin.utils.DeviceResourceManager;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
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

public class HomeFragment extends BaseFragment {
    private TextView tvWelcome, tvLastLogin;
    private LinearLayout ll_send_sms, ll_send_flash, ll_send_email, lLgrid, ll_view_member, ll_meeting, ll_notification,
            ll_remind_defaulter, ll_profile, ll_helpdesk, ll_approved_resident, ll_staff_manager, ll_purchase_request,
            ll_create_notice;

    private String userId, strSocName;
    private GridView gridList;
    private String userName;
    private SliderLayout sliderShow;
    View view_home;
    TextSliderView textSliderView;
    private ImageView imgBuildings;
    /**
     * Full image URLs for the slider. The network callback writes this list and showFlatSpinner
     * reads it.
     */
    private ArrayList<String> flatList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mView is assigned here, and initUIFirstTime looks up every view through it, so it must
        // be set before that setup runs.
        mView = inflater.inflate(R.layout.home_layout, null);
        return mView;
    }

    @Override
    protected void initUIFirstTime() {

        tvWelcome = (TextView) mView.findViewById(R.id.tvWelcome);
        tvLastLogin = (TextView) mView.findViewById(R.id.tvLoginTime);
        ll_send_sms = (LinearLayout) mView.findViewById(R.id.send_sms);
        ll_send_flash = (LinearLayout) mView.findViewById(R.id.send_flash);
        ll_send_email = (LinearLayout) mView.findViewById(R.id.send_email);
        ll_create_notice = (LinearLayout) mView.findViewById(R.id.create_notice);
        lLgrid = (LinearLayout) mView.findViewById(R.id.lLgrid);

        sliderShow = (SliderLayout) mView.findViewById(R.id.slider);


        gridList = (GridView) mView.findViewById(R.id.simpleGridView);

        // The order of these entries fixes each tile's grid position, and the click listener below
        // maps positions 0 to 8 back to fragments. If you add, remove or reorder a tile, change
        // the matching position check too, or taps will open the wrong screen.
        ArrayList<Item> itemArrayList = new ArrayList<>();
        itemArrayList.add(new Item("User Management", R.mipmap.approved_residents));
        itemArrayList.add(new Item("Meetings", R.mipmap.meeting));
        itemArrayList.add(new Item("Ticket Management", R.mipmap.helpdesk));
        itemArrayList.add(new Item("Helpers Management", R.mipmap.staff_manager));
        itemArrayList.add(new Item("View Member",R.mipmap.view_member));
        itemArrayList.add(new Item("Remind Defaulters", R.mipmap.remind_defaulders));
        itemArrayList.add(new Item("Purchase Request", R.mipmap.purchase_request));
        itemArrayList.add(new Item("About Society", R.mipmap.profile));
        itemArrayList.add(new Item("Notification", R.mipmap.notification));


        MyGridAdapter itemView = new MyGridAdapter(getActivity(), R.layout.grid_view_items_home, itemArrayList);

        gridList.setAdapter(itemView);


        // Raises the grid container above its sibling views in drawing order, so siblings that
        // overlap it do not cover the tiles.
        lLgrid.bringToFront();

        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Each branch builds a fresh fragment instance and hands it to the hosting
                // activity. A position with no matching check, such as a tenth tile, does nothing
                // when tapped.
                if (position == 0) {
                    Approved_Resident_Fragment approved_resident_fragment = new Approved_Resident_Fragment();
                    ((MainActivity) getContext()).changeFragmentMain(approved_resident_fragment);

                }

                if (position == 1) {
                    MeetingFragment meetingFragment = new MeetingFragment();
                    ((MainActivity) getContext()).changeFragmentMain(meetingFragment);

                }


                if (position == 2) {
                    TicketManagementFragment ticketManagement = new TicketManagementFragment();
                    ((MainActivity) getContext()).changeFragmentMain(ticketManagement);

                }

                if (position == 3) {
                    HelpersManagementFrangment helpersManagement = new HelpersManagementFrangment();
                    ((MainActivity) getContext()).changeFragmentMain(helpersManagement);

                }
                if (position == 4) {
                    View_Member_Fragment viewMember = new View_Member_Fragment();
                    ((MainActivity) getContext()).changeFragmentMain(viewMember);

                }

                if (position == 5) {
                    RemindDefaultersFragment remindDefaulters = new RemindDefaultersFragment();
                    ((MainActivity) getContext()).changeFragmentMain(remindDefaulters);

                }

                // The tile labelled Purchase Request opens ExpenseTransaction.
                if (position == 6) {
                    ExpenseTransaction purchase_request = new ExpenseTransaction();
                    ((MainActivity) getContext()).changeFragmentMain(purchase_request);
                }

                if (position == 7) {
                    AboutUsFragment aboutUsFragment = new AboutUsFragment();
                    ((MainActivity) getContext()).changeFragmentMain(aboutUsFragment);
                }

                if (position == 8) {
                    NotificationFragment notificationFragment = new NotificationFragment();
                    ((MainActivity) getContext()).changeFragmentMain(notificationFragment);
                }


            }
        });


        // Starts the slider image request now. The preference reads below run without waiting for
        // it, because the response arrives later through the callback.
        GetFlatNo();

        DeviceResourceManager resource = new DeviceResourceManager(getContext());
        userId = resource.getDataFromSharedPref("Ref_User_ID", true);
        String strWelcome = resource.getDataFromSharedPref("FirstName", true);
        strSocName = resource.getDataFromSharedPref("SocietyName", true);

        // Shows the stored first name in the welcome line. The second text view shows the society
        // name, not a login time.
        tvWelcome.setText("Welcome, " + strWelcome);
        tvLastLogin.setText(strSocName);

        Log.wtf("welcome", strWelcome);
        Log.wtf("lastLogin", strSocName);

        // The four broadcast shortcuts work like the grid tiles: each click creates a new fragment
        // and swaps it in through MainActivity.
        ll_send_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastSmsFragment broadcastSms = new BroadcastSmsFragment();
                ((MainActivity) getContext()).changeFragmentMain(broadcastSms);
            }
        });

        ll_send_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastFlashFragment broadcastFlash = new BroadcastFlashFragment();
                ((MainActivity) getContext()).changeFragmentMain(broadcastFlash);
            }
        });

        ll_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastEmailFragment broadcastEmail = new BroadcastEmailFragment();
                ((MainActivity) getContext()).changeFragmentMain(broadcastEmail);
            }
        });

        ll_create_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastNoticeFragment broadcastNotice = new BroadcastNoticeFragment();
                ((MainActivity) getContext()).changeFragmentMain(broadcastNotice);
            }
        });

    }


    private void GetFlatNo() {

        // Clears the old URLs when the request is issued, so a later call does not append the same
        // images a second time.
        flatList.clear();

        String jsonUrl;

        DeviceResourceManager resource = new DeviceResourceManager(getContext());
        userId = resource.getDataFromSharedPref("Ref_User_ID", true);
        resource.getDataFromSharedPref("SocietyID", true);

        // The endpoint name is appended directly to the base URL from Society360AdminDataStore.
        jsonUrl = Society360AdminDataStore.URL + "GetAdvertiseDetails";

        List<NameValuePair> customHeaders = new ArrayList<>();
        customHeaders.add(new BasicNameValuePair("Accept", "application/json"));
        // Both headers declare JSON, to match the JSON request body built below.
        customHeaders.add(new BasicNameValuePair("Content-type", "application/json"));

        StringEntity se = null;
        try {

            // An empty JSON object, so the request body is the text {}.
            JSONStringer jsonLogin = new JSONStringer()
                    .object()
                    .endObject();

            android.util.Log.e("Login user", jsonLogin.toString());

            // If building the entity throws, se stays null and that null is what executeRequest
            // receives.
            se = new StringEntity(jsonLogin.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            StringEntity shiftData = new StringEntity("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FeedParams.FeedParamBuilder postPickChks = new FeedParams.PostParamBuilder(jsonUrl, new FeedManager.OnDataProcessed() {
            @Override
            public void onDataProcessed(Response response) {

                FeedResponse feedResponse = (FeedResponse) response;
                Log.e("Status", String.valueOf(feedResponse.getStatusCode()));
                // The callback does anything only when the request succeeded and a body is
                // present. Otherwise it only logs the status code, and the slider keeps its
                // current images.
                if (feedResponse.hasSucceeded() && feedResponse.getResonseString() != null) {

                    try {
                        String str = feedResponse.getResonseString();
                        // Strips every backslash from the body, so escaped quotes inside it become
                        // plain quotes before parsing.
                        str = str.replaceAll("\\\\", "");

                        Log.v("Image path with slash", feedResponse.getResonseString());
                        Log.v("Image without slash", str);
                        // Drops two characters from each end before parsing the array. For
                        // example, a 40-character body keeps characters 2 through 37. A body
                        // shorter than four characters makes substring throw
                        // StringIndexOutOfBoundsException, which the JSONException catch below
                        // does not handle.
                        str = str.substring(2, str.length() - 2);

                        JSONArray array = new JSONArray(str);
                        Log.v("Login Fragment", array.toString());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // Objects without an ImgPath key are skipped. Each kept path loses its
                            // first two characters before the image base URL is prefixed, so a
                            // path "xy/a.png" becomes URLForImg + "/a.png".
                            if (obj.has("ImgPath")) {
                                flatList.add(Society360AdminDataStore.URLForImg + obj.getString("ImgPath").substring(2));
                            }
                        }

                        // The slider is rebuilt only after the whole array parses. A JSONException
                        // part-way through leaves the URLs added so far in flatList, but the
                        // slider is not refreshed.
                        showFlatSpinner();
                    } catch (JSONException ex) {
                        Log.e("Error", ex.getMessage());
                        ex.printStackTrace();
                    }

                }
            }
        });

        // Tags the request with this fragment instance's hash code as its task id and attaches the
        // JSON headers, before build() freezes the parameters.
        postPickChks.setActivityTaskId(this.hashCode()).setHttpHeaderParams(customHeaders);
        FeedParams feedParams = postPickChks.build();
        FeedManager.getInstance().executeRequest(feedParams, se);
    }


    public void showFlatSpinner() {

        // Removes the existing slides first, so each call replaces the slider contents instead of
        // adding to them. An empty flatList leaves the slider with no slides.
        sliderShow.removeAllSliders();

        for (int i = 0; i < flatList.size(); i++) {
            Log.e("Urls", flatList.get(i));
            // One TextSliderView is made per URL in list order. The textSliderView field ends up
            // holding only the last one created.
            textSliderView = new TextSliderView(getContext());
            textSliderView.image(flatList.get(i));
            sliderShow.addSlider(textSliderView);
        }

    }


    @Override
    public void actionBarItemClickEvent(MenuItem item) {

        int id = item.getItemId();
    }

    @Override
    public void optionMenuCreated(Menu menu) {
        // Makes the logout action visible on this screen. The menu must contain action_logout, or
        // findItem returns null and this line throws.
        menu.findItem(R.id.action_logout).setVisible(true);
    }

    @Override
    protected void setActionBar() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).changeTitle(this);
    }


}
