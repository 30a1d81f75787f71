/*
 * Robolectric tests of the library's pull-to-refresh list widgets: a list, a grid, a row list with
 * a sticky header, and a multi-item row list. Each test builds a widget on a live activity and
 * installs anonymous listeners that render plain TextViews and record page requests in loadMore.
 * It then shows the widget and runs the main looper through idle, so that posted layout and
 * adapter work is done before the assertions. Touch gestures from pull start refreshes, and the
 * simulated time given to idle decides whether a refresh has ended.
 */
package com.melmenix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.melmenix.library.adapters.MultiItemRowAdapter;
import com.melmenix.library.adapters.SingleItemListAdapter;
import com.melmenix.library.adapters.TwoDimenListViewAdapter;
import com.melmenix.library.helpers.AdapterParams;
import com.melmenix.library.interfaces.MultiListInterfaces;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working Activity, views and main looper on the JVM, which the Android
 * classes here need in order to run.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    private Activity activity;
    /**
     * Page requests from every load-more listener land here. JUnit makes a new test instance for
     * each test method, so the list starts empty in each test.
     */
    private final ArrayList<Integer> loadMore = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so content set on it is
        // attached and can be laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        activity.setContentView(view);
        // Running the due looper tasks right away lets the view attach and lay out its children
        // before the test reads them.
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then. A
        // value of 0 runs only the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TextView text(String value) {
        TextView view = new TextView(activity);
        view.setText(value);
        return view;
    }

    private static String textAt(ViewGroup group, int index) {
        // Assumes the child at index is a TextView, as every renderer here returns one. Any other
        // view type gives a ClassCastException.
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    /** A downward drag from the top of the list, as a user pulls to refresh. */
    private static void pull(PullToRefreshBase<?> view) {
        // All three events share the down time t. The finger starts at y 5, passes y 150 and lifts
        // at y 300, a 295-pixel downward drag over 200 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    private static boolean spinning(PullToRefreshBase<?> view) {
        // A refresh counts as running only while the first child is VISIBLE.
        return view.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void customListShowsItemsPagesAndRefreshes() {
        CustomListView list = new CustomListView(activity);
        // The test expects an empty item list, given before any listener is set, to throw
        // NullPointerException.
        try {
            list.setUpdateListItems(new ArrayList<String>(), false);
            fail("an empty list is refused");
        } catch (NullPointerException expected) {
        }
        list.setOnGetViewCalledListner(new CustomListView.OnGetViewCalledListner() {
            @Override
            public View onGetViewCalled(int pos, Object object, View convertView, ViewGroup parent) {
                // A fresh TextView is made on each call and convertView is ignored, so each row's
                // text comes straight from its item.
                return text((String) object);
            }
        });
        list.setOnLoadMoreListner(new CustomListView.OnLoadMoreCalledListner() {
            @Override
            public void loadMoreData(int startIndex) {
                loadMore.add(startIndex);
            }
        }, 3);
        // The list is shown before any items arrive, so it is already attached when it is filled.
        show(list.getPopulatedView());
        list.setUpdateListItems(new ArrayList<String>(Arrays.asList("Flat 101", "Flat 102", "Flat 103")), false);
        idle(0);
        ListView listView = list.getListView();
        assertEquals("Flat 101", textAt(listView, 0));
        assertEquals(1, listView.getFooterViewsCount());
        // Three items fill one page of 3. The list is expected to add a loading footer and ask
        // once for the next page, starting at index 3.
        assertEquals(Arrays.asList(3), loadMore);

        list.setUpdateListItems(new ArrayList<String>(Arrays.asList("Flat 104")), false);
        idle(0);
        // The second call appends rather than replaces: 3 + 1 = 4 items, with Flat 104 at index 3.
        assertEquals(4, list.getListAdapter().getCount());
        assertEquals("Flat 104", textAt(listView, 3));
        // One item is less than a page, and the footer is expected to be gone, so paging stops.
        assertEquals(0, listView.getFooterViewsCount());

        pull(list.getPullToRefreshListView());
        // No refresh listener is set here, yet the pull is expected to start a refresh and one
        // simulated second is expected to end it.
        assertTrue(spinning(list.getPullToRefreshListView()));
        idle(1000);
        assertFalse(spinning(list.getPullToRefreshListView()));
    }

    @Test
    public void customGridShowsCellsAndAsksForMore() {
        // An empty attribute set is passed, since this constructor takes one.
        CustomGridView grid = new CustomGridView(activity, Robolectric.buildAttributeSet().build());
        grid.setNumColumns(2);
        grid.setOnLoadMoreListner(new CustomGridView.OnLoadMoreCalledListner() {
            @Override
            public void loadMoreData(int startIndex) {
                loadMore.add(startIndex);
            }
        }, 4);
        grid.setAdapterParams(4, new CustomGridView.OnGetViewCalledListner() {
            @Override
            public View onGetViewCalled(View convertView, int position, ViewGroup parent) {
                return text("Staff " + position);
            }
        });
        show(grid);
        // Four cells fill one page of 4, so showing the grid alone is expected to bring one
        // request, at index 4.
        assertEquals(Arrays.asList(4), loadMore);
        grid.updateGridContent(6);
        idle(0);
        assertEquals(6, grid.getRefreshableView().getChildCount());
        assertEquals("Staff 5", textAt(grid.getRefreshableView(), 5));
        // Growing to 6 cells lays all six out in three rows of 2 and brings a second request, at
        // 6.
        assertEquals(Arrays.asList(4, 6), loadMore);
    }

    @Test
    public void twoDimenListShowsRowsPagesRefreshesAndShowsHeaderAndEmptyMessage() {
        final TwoDimenListView list = new TwoDimenListView(activity);
        // A one-element array lets the anonymous listener change a count that the test can read,
        // which a captured local variable could not allow.
        final int[] refreshes = {0};
        list.setPullToRefreshListener(new TwoDimenListView.OnPullToRefreshListener() {
            @Override
            public void onPulltoRefreshCalled() {
                refreshes[0]++;
            }
        });
        list.setOnLoadMoreListner(new TwoDimenListView.OnLoadMoreCalledListner() {
            @Override
            public void loadMoreData(int index) {
                loadMore.add(index);
            }
        }, 10);
        show(list.getPopulatedView());
        // Four items at two per row make two rows.
        list.setAdapterParams(activity, 4, 2, new TwoDimenListViewAdapter.OnGetViewCalledListener() {
            @Override
            public View onGetViewCalled(int position, View convertView, ViewGroup parent, Boolean isScrolling) {
                return text("Row " + position);
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        idle(0);
        assertEquals(2, list.getListViewRowCount());
        assertEquals("Row 0", textAt(list.getListView(), 0));
        // Here the single request carries 1, unlike the item indexes that the list and the grid
        // pass.
        assertEquals(Arrays.asList(1), loadMore);

        pull(list.getRefreshableView());
        // One simulated second lets the pull finish and reach the refresh listener exactly once.
        idle(1000);
        assertEquals(1, refreshes[0]);

        list.setOnGetStickyHeaderCalledListner(new TwoDimenListView.OnGetStickyHeaderViewCalledListner() {
            @Override
            public String getHeader(int position) {
                // Position 2, for example, gives 'A' + 2 = 'C', so the header reads Block C.
                return "Block " + (char) ('A' + position);
            }
        });
        list.removeOnLoadMoreListner();
        // Sixty items at one per row give a list long enough to scroll.
        list.setAdapterParams(activity, 60, 1, new TwoDimenListViewAdapter.OnGetViewCalledListener() {
            @Override
            public View onGetViewCalled(int position, View convertView, ViewGroup parent, Boolean isScrolling) {
                return text("Row " + position);
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        });
        idle(0);
        // A 100-pixel scroll moves at least one row above the top, so the first visible position
        // is expected to be past 0.
        list.getListView().scrollListBy(100);
        idle(0);
        int first = list.getListView().getFirstVisiblePosition();
        assertTrue(first > 0);
        TextView header = (TextView) list.getPopulatedView().findViewById(R.id.tvHeaderText);
        // The sticky header is expected to name the block of the first visible row.
        assertEquals("Block " + (char) ('A' + first), header.getText().toString());

        list.populateEmptyMsgInListView("No notices yet");
        idle(0);
        // The empty message is expected to take the first row of the list.
        assertEquals("No notices yet", textAt(list.getListView(), 0));
    }

    /**
     * Shared renderer for multi-item cells. Each data object it receives must be a String.
     */
    private final MultiListInterfaces.OnMultiListGetViewCalledListner cell = new MultiListInterfaces.OnMultiListGetViewCalledListner() {
        @Override
        public View onGetViewCalled(View convertView, ViewGroup parent, Object dataObject, Boolean isScrolling) {
            return text((String) dataObject);
        }
    };

    /** Shows the rows in the list through a new adapter whose page requests go to loadMore. */
    private MultiItemRowAdapter showMultiList(MultiItemListView list, ArrayList<AdapterParams> rows) {
        MultiItemRowAdapter adapter = new MultiItemRowAdapter(activity);
        adapter.setOnLoadMoreListner(new SingleItemListAdapter.MultiListLoadMoreListner() {
            @Override
            public void loadMoreData(int pageNumber) {
                loadMore.add(pageNumber);
            }
        });
        adapter.setAdapterParams(rows);
        show(list.getPopulatedView());
        // The listener and the rows are set before the adapter is attached, and the list is
        // already on screen. This lets the first layout draw rows and ask for a page.
        list.setAdapter(adapter);
        idle(0);
        return adapter;
    }

    @Test
    public void multiItemListShowsRowsSideBySidePagesAndRefreshes() {
        MultiListInterfaces.OnMultiListGetViewCalledListner title = new MultiListInterfaces.OnMultiListGetViewCalledListner() {
            @Override
            public View onGetViewCalled(View convertView, ViewGroup parent, Object dataObject, Boolean isScrolling) {
                return text("# " + dataObject);
            }
        };
        ArrayList<AdapterParams> rows = new ArrayList<AdapterParams>();
        // A single object makes a title row drawn by title. A list makes a row with one cell per
        // item.
        rows.add(new AdapterParams("Block A", title));
        rows.add(new AdapterParams(Arrays.asList("A-101", "A-102"), cell));
        rows.add(new AdapterParams(Arrays.asList("A-201", "A-202"), cell));

        final MultiItemListView list = new MultiItemListView(activity);
        final MultiItemRowAdapter adapter = showMultiList(list, rows);
        ListView listView = list.getListView();
        // Each row is a ViewGroup, so the title is the first child of row 0.
        assertEquals("# Block A", textAt((ViewGroup) listView.getChildAt(0), 0));
        LinearLayout flats = (LinearLayout) listView.getChildAt(1);
        assertEquals(2, flats.getChildCount());
        assertEquals("A-102", textAt(flats, 1));
        // One footer and a request for page 1 are expected after the first layout.
        assertEquals(1, listView.getFooterViewsCount());
        assertEquals(Arrays.asList(1), loadMore);

        final int[] refreshes = {0};
        list.setPullToRefreshListener(new MultiItemListView.OnPullToRefreshListener() {
            @Override
            public void onPulltoRefreshCalled() {
                refreshes[0]++;
                // Setting the adapter again from inside the refresh listener is expected to end
                // the refresh within the 50 ms that follow.
                list.setAdapter(adapter);
            }
        });
        pull(list.getPullToRefreshListView());
        assertTrue(spinning(list.getPullToRefreshListView()));
        idle(50);
        assertEquals(1, refreshes[0]);
        assertFalse(spinning(list.getPullToRefreshListView()));
    }

    @Test
    public void multiItemListAsksForEachPageOnceReusesRowsCleanlyAndTakesAnEmptyList() {
        ArrayList<AdapterParams> rows = new ArrayList<AdapterParams>();
        rows.add(new AdapterParams(Arrays.asList("A-101", "A-102"), cell));
        rows.add(new AdapterParams(Arrays.asList("A-201"), cell));
        MultiItemListView list = new MultiItemListView(activity);
        MultiItemRowAdapter adapter = showMultiList(list, rows);
        ListView listView = list.getListView();
        // Calls the scroll listener by hand, as if scrolling had stopped. loadMore staying at [1]
        // shows that page 1 is not asked for twice.
        adapter.getListOnScrollListner().onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(0);
        assertEquals(Arrays.asList(1), loadMore);

        // Row 0's view, which holds two cells, is handed back as convertView for row 1, which has
        // one cell. The reused view is expected to hold only A-201, so the cells left over from
        // row 0 must be cleared.
        ViewGroup reused = (ViewGroup) adapter.getView(1, adapter.getView(0, null, listView), listView);
        assertEquals(1, reused.getChildCount());
        assertEquals("A-201", textAt(reused, 0));

        MultiItemRowAdapter empty = new MultiItemRowAdapter(activity);
        empty.setAdapterParams(new ArrayList<AdapterParams>());
        list.setAdapter(empty);
        idle(0);
        // ListView wraps its adapter when it has footers, and the wrapper counts them. Equal
        // counts therefore mean the empty adapter gives no rows.
        assertEquals(listView.getFooterViewsCount(), listView.getAdapter().getCount());
    }
}
