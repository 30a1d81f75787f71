/*
 * Tests the About screen behind home tile 7 and its profile, gallery and map tabs, fed by the
 * server's society_profile row. open() starts MainActivity, taps the tile and one tab, and keeps
 * the activity in main for text(), shared() and the assertions. Some tests edit that server row
 * before open() so the fragment loads the changed data. The last test points the static
 * Society360AdminDataStore.URL at a path the server does not serve to reach the failure message.
 * It restores the URL in finally because the field outlives the test.
 */
package biz.bramezo.newsocietyadmin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import biz.bramezo.newsocietyadmin.AppTestSupport;
import biz.bramezo.newsocietyadmin.R;
import biz.bramezo.newsocietyadmin.activities.MainActivity;
import biz.bramezo.newsocietyadmin.models.Image;
import biz.bramezo.newsocietyadmin.utils.Society360AdminDataStore;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest extends AppTestSupport {

    private MainActivity main;

    /** Home tile 7, then one of its tabs. */
    private void open(int tab) {
        main = startMain();
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 7, 7);
        // The tab views exist only after the About fragment is attached, so the test polls for
        // them before clicking.
        waitFor(() -> view(main, tab) != null);
        view(main, tab).performClick();
    }

    private String text(int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** The intent a share button hands to the chooser. */
    private Intent shared(int button) {
        view(main, button).performClick();
        // The share button starts a chooser, and the intent being shared travels inside it under
        // EXTRA_INTENT, so it is unwrapped here. Reading it also removes it from the
        // started-activity queue.
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheProfileAndSharesTheAddress() {
        open(R.id.tb_aboutProfile);
        assertEquals("About Society", main.getSupportActionBar().getTitle().toString());
        // Both fields are filled when the server's reply arrives, so asserting before this wait
        // would read empty text.
        waitFor(() -> text(R.id.tv_aboutUsDetail_pinCode).length() > 0 && text(R.id.tv_aboutUsDetail_WelcomeText).length() > 0);
        assertEquals("Welcome to Green Park Residency.\nA green and friendly home for 120 families.", text(R.id.tv_aboutUsDetail_WelcomeText));
        assertEquals("Green Park Residency", text(R.id.tv_aboutUsDetail_societyName));
        assertEquals("020-2555 0101", text(R.id.tv_aboutUsDetail_landLineNo));
        Intent share = shared(R.id.abt_us_Share);
        assertEquals("Sharing My Address via Society360 Admin", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text puts "My Address: " first, then the society name, address line, city,
        // state and pin code, each on its own line.
        assertEquals("My Address: \nGreen Park Residency\nPlot 14, Baner Road, Near Green Park Circle\nPune\nMaharashtra\n411045",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void galleryShowsTheServedImagesAndATapOpensTheSlideshow() throws Exception {
        open(R.id.tb_aboutGallery);
        RecyclerView grid = view(main, R.id.recycler_view);
        // Items arrive from the server after the list is created, so the wait needs both the count
        // of two and a laid-out holder at position 1 before that tile is touched.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        View tile = grid.findViewHolderForAdapterPosition(1).itemView;
        // getLeft and getTop are relative to the tile's parent, the grid itself, so this gives the
        // tile's centre in the coordinates the grid's touch events use.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The tap is delivered as a down and an up at the same point, 10 ms apart, going through
        // the grid's touch handling as a finger would.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();

        assertTrue(main.getCurrentFragment() instanceof SlideshowDialogFragment);
        ViewPager pager = view(main, R.id.viewpager);
        // The slideshow opens on the tapped image, index 1.
        assertEquals(1, pager.getCurrentItem());
        String medium = ((ArrayList<Image>) main.getCurrentFragment().getArguments().getSerializable("images")).get(1).getMedium();
        // The image URL is URLForImg joined with the second gallery upload's path. The next line
        // checks that the server really serves it.
        assertEquals(Society360AdminDataStore.URLForImg + "/Uploads/Gallery/gallery2.png", medium);
        assertTrue(new URL(medium).openStream().read() >= 0);
    }

    @Test
    public void mapMarksTheSocietyAndSharesItsLocation() {
        open(R.id.tb_aboutMap);
        // getMapAsync hands the map to a callback later; the AtomicReference carries it out to the
        // waitFor condition.
        AtomicReference<GoogleMap> map = new AtomicReference<GoogleMap>();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.map) != null);
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        waitFor(() -> map.get() != null && map.get().getMarkers().size() == 1);
        Marker marker = map.get().getMarkers().get(0);
        // The marker takes the profile's latitude and longitude unchanged, so a tolerance of 1e-9
        // is enough.
        assertEquals(18.559, marker.getPosition().latitude, 1e-9);
        assertEquals(73.7868, marker.getPosition().longitude, 1e-9);
        assertEquals("Green Park Residency", marker.getTitle());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.get().getMapType());
        assertEquals(10f, map.get().getCameraPosition().zoom, 0f);
        // With coordinates present, the message view stays hidden and the map is shown.
        assertEquals(View.GONE, view(main, R.id.tvMsg).getVisibility());
        // The shared text carries the coordinates as a "center=lat,lng&" parameter.
        assertTrue(shared(R.id.btnShareLocation).getStringExtra(Intent.EXTRA_TEXT).contains("center=18.559,73.7868&"));

        // Going back and reopening the tab checks that the map's share button is shown again on a
        // second visit.
        main.onBackPressed();
        ((GridView) view(main, R.id.simpleGridView)).performItemClick(null, 7, 7);
        idle();
        view(main, R.id.tb_aboutMap).performClick();
        assertTrue(view(main, R.id.btnShareLocation).isShown());
    }

    @Test
    public void quotesInTheWelcomeTextAndAddressAreShownAndMapped() throws Exception {
        // Double quotes inside Description and Address1 must survive the reply's parsing and
        // appear unchanged. The map below must still get its latitude.
        server.find("society_profile", "SocietyID", "1").put("Description", "Welcome to \"Green Park\".")
                .put("Address1", "Plot 14, \"Sunrise\" Lane");
        open(R.id.tb_aboutProfile);
        waitFor(() -> text(R.id.tv_aboutUsDetail_pinCode).length() > 0 && text(R.id.tv_aboutUsDetail_WelcomeText).length() > 0);
        assertEquals("Welcome to \"Green Park\".", text(R.id.tv_aboutUsDetail_WelcomeText));
        assertEquals("Plot 14, \"Sunrise\" Lane", text(R.id.tv_aboutUsDetail_address1));

        view(main, R.id.tb_aboutMap).performClick();
        AtomicReference<GoogleMap> map = new AtomicReference<GoogleMap>();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.map) != null);
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        waitFor(() -> map.get() != null && map.get().getMarkers().size() == 1);
        assertEquals(18.559, map.get().getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void missingDetailsAndAFailureAreShownPlainly() throws Exception {
        // An empty Description falls back to "Welcome !". An empty Latitude hides the map layout
        // and shows tvMsg instead.
        server.find("society_profile", "SocietyID", "1").put("Description", "").put("Latitude", "");
        open(R.id.tb_aboutProfile);
        waitFor(() -> text(R.id.tv_aboutUsDetail_WelcomeText).length() > 0);
        assertEquals("Welcome !", text(R.id.tv_aboutUsDetail_WelcomeText));
        view(main, R.id.tb_aboutMap).performClick();
        waitFor(() -> view(main, R.id.tvMsg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(main, R.id.lLMap).getVisibility());

        String url = Society360AdminDataStore.URL;
        Society360AdminDataStore.URL = server.url() + "/nowhere/";
        try {
            // Clicking both tabs again makes them reload from the redirected URL, whose failure
            // ends in the generic toast.
            view(main, R.id.tb_aboutProfile).performClick();
            view(main, R.id.tb_aboutMap).performClick();
            waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Society360AdminDataStore.URL = url;
        }
    }

}
