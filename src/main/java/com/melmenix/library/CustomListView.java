/*
 * Builds a list screen around a pull-to-refresh ListView inflated from view_custom_listview; the
 * caller places getPopulatedView() in its own layout. A loading row shows until items arrive. The
 * caller must set an OnGetViewCalledListner before setUpdateListItems. Load-more and sticky-header
 * listeners are optional and are set the same way. setUpdateListItems creates the
 * CustomListAdapter on the first call or when pagination is requested, and otherwise swaps the
 * adapter's list. It drops infinite scrolling once a batch is smaller than the page size. Pull to
 * refresh only hides the refresh indicator after one second; it triggers no reload.
 */
package com.melmenix.library;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenix.library.adapters.CustomListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class CustomListView {

    Handler handler;

    private Context mContext;

    private LayoutInflater mInflater = null;

    private LinearLayout mEmptyView = null;
    private FrameLayout.LayoutParams mLayoutParams = null;
    private View mView = null;
    protected CustomListAdapter mAdapter = null;

    private PullToRefreshListView pullToRefreshlistView = null;

    // Some variables for Handling our stickyheader functionality
    private OnGetStickyHeaderViewCalledListner onGetStickyHeaderViewCalledListner;
    private LinearLayout mParentStickyHeaedr;
    private TextView mHeaderText;
    /**
     * Last header text shown. It starts empty, so the first non-empty header from getHeader counts
     * as a change.
     */
    private String mStrHeaderText = "";

    /**
     * Loading row, visible from construction until hideProgressBar or setUpdateListItems hides it.
     */
    protected LinearLayout mParentLoadingRow;

    protected OnGetViewCalledListner onGetViewCalledListner;

    protected OnLoadMoreCalledListner onLoadMoreListner;

    protected ArrayList<?> mListItems;

    protected ListView mListViewHome;

    protected View mListFooterView = null;

    /**
     * Lists with fewer items than this drop infinite scrolling; defaults to 10.
     */
    private int mCountPerPage = 10;

    public CustomListView(Context context) {
        mContext = context;
        mEmptyView = new LinearLayout(mContext);

        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mEmptyView.setLayoutParams(mLayoutParams);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.view_custom_listview, null);

        pullToRefreshlistView = (PullToRefreshListView) mView
                .findViewById(R.id.listViewHome);

        mParentLoadingRow = (LinearLayout) mView
                .findViewById(R.id.llParentLoading);
        mParentLoadingRow.setVisibility(View.VISIBLE);

        mListViewHome = pullToRefreshlistView.getRefreshableView();

        // The refresh listener is attached once, here, for the life of this object.
        setPullRefreshListner();

        mParentStickyHeaedr = (LinearLayout) mView
                .findViewById(R.id.llParentStickyHeader);

    }

    /**
     * PULL_FROM_START allows pulling down from the top; DISABLED turns pull to refresh off.
     */
    public void isPullRefrshEnabled(Boolean isEnabled) {
        if (isEnabled)
            pullToRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            pullToRefreshlistView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    public void setOnGetViewCalledListner(
            OnGetViewCalledListner onGetViewCalledListner) {
        this.onGetViewCalledListner = onGetViewCalledListner;
    }

    /**
     * Indicates whether a load-more listener has been set.
     * 
     * @return
     */
    public Boolean isLoadMoreImplemented() {
        if (onLoadMoreListner == null) {
            return false;
        } else {
            return true;
        }
    }

    public void hideProgressBar() {
        mParentLoadingRow.setVisibility(View.GONE);
    }

    /**
     * Using Infinite Scrolling. Setting this onLoadMoreListner is optional for
     * this class
     * 
     * @param loadMoreListener
     * @param countPerPage
     */
    public void setOnLoadMoreListner(OnLoadMoreCalledListner loadMoreListener,
            int countPerPage) {
        this.onLoadMoreListner = loadMoreListener;
        mCountPerPage = countPerPage;
    }

    /**
     * Removes the adapter's listener and the loading footer. The onLoadMoreListner field stays
     * set, so a later setUpdateListItems with pagination reattaches it and adds a footer again.
     */
    public void removeOnLoadMoreListner() {
        if (mAdapter != null) {
            mAdapter.removeOnLoadMoreListner();
        }
        if (mListViewHome != null) {
            mListViewHome.removeFooterView(mListFooterView);
        }
    }

    /**
     * A null listener is ignored and no scroll listener is installed. A non-null one replaces any
     * scroll listener already set on the ListView.
     */
    public void setOnGetStickyHeaderCalledListner(
            OnGetStickyHeaderViewCalledListner onGetStickyHeaderViewCalledListner) {
        if (onGetStickyHeaderViewCalledListner != null) {
            mHeaderText = (TextView) mView.findViewById(R.id.tvHeaderText);

            mListViewHome.setOnScrollListener(onScrollListner);

            this.onGetStickyHeaderViewCalledListner = onGetStickyHeaderViewCalledListner;
        }
    }

    /**
     * SetUpdateListItem is conditional. If user wants to implement Pagination
     * in his project then implement this API
     * 
     * @param mListItems
     * @param isPaginationRequested
     */
    public void setUpdateListItems(ArrayList<?> mListItems,
            Boolean isPaginationRequested) {

        // Hidden before validation, so the loading row disappears even when the call throws.
        mParentLoadingRow.setVisibility(View.GONE);

        // Null or empty input throws NullPointerException, so an empty result must be handled by
        // the caller instead of being passed here.
        if (mListItems == null || mListItems.size() == 0)
            throw new NullPointerException(
                    "Please make sure your arraylist is not null and empty.");

        this.mListItems = mListItems;

        // For example, the first call creates an adapter; a later call with false updates the same
        // adapter in place; a call with true replaces the adapter.
        if (mAdapter == null || isPaginationRequested) {
            if (onGetViewCalledListner == null)
                throw new NullPointerException(
                        "Please make sure to call setOnGetViewCalledListner before calling setUpdateListItems.");

            mAdapter = new CustomListAdapter(mContext);
            mAdapter.setParamaters(this.mListItems, onGetViewCalledListner);

            if (onLoadMoreListner != null) {
                mAdapter.setOnLoadMoreListner(onLoadMoreListner);
                // The footer is added only when the list has none, so repeated paginated calls do
                // not stack loading footers.
                if (mListViewHome.getFooterViewsCount() == 0) {
                    mListFooterView = ((LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.list_loading_row, null);
                    mListViewHome.addFooterView(mListFooterView);
                }
            }
            mListViewHome.setAdapter(mAdapter);
        }
        /* Support in case of not using pagination */
        else {
            mAdapter.updateAdapterArrayList(this.mListItems);
        }

        // remove the infinite scrolling if no more record exists.
        if (mListItems.size() < mCountPerPage) {
            removeOnLoadMoreListner();
        }
    }

    public ListView getListView() {
        return mListViewHome;
    }

    public View getPopulatedView() {
        return mView;
    }

    public CustomListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Drives the sticky header; installed only by setOnGetStickyHeaderCalledListner.
     */
    AbsListView.OnScrollListener onScrollListner = new AbsListView.OnScrollListener() {

        /**
         * Note that the functionality remains similer for both below and above
         * Ics versions.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, final int totalItemCount) {

            // At position 0 nothing changes, so the header bar keeps whatever visibility and text
            // it last had.
            if (firstVisibleItem > 0) {
                String mStrText = onGetStickyHeaderViewCalledListner
                        .getHeader(firstVisibleItem);
                if (mStrText == null)
                    throw new IllegalStateException(
                            "You can't return null from onGetStickyHeaderViewCalledListner.getHeader."
                                    + "Please init with empty string.");

                // hasHeaderTextChanged has already stored the new text in mStrHeaderText, so that
                // field now holds the header to show.
                if (hasHeaderTextChanged(mStrText) == true) {
                    mParentStickyHeaedr.setVisibility(View.VISIBLE);
                    mHeaderText.setText(mStrHeaderText);

                    onGetStickyHeaderViewCalledListner
                            .onStickyHeaderListner(mHeaderText);
                } else {
                    // An unchanged header hides the bar only while the stored text is empty.
                    if (mStrHeaderText.length() == 0)
                        mParentStickyHeaedr.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * One thing to be noted that below header functionality doesn't depend on
     * Ics api. It works with old versions too.
     * 
     * @param mStrText
     * @return
     */
    private Boolean hasHeaderTextChanged(String mStrText) {

        // Besides comparing, this stores the new text whenever it differs, so each change is
        // reported once.
        if (mStrHeaderText.compareTo(mStrText) == 0)
            return false;
        else {
            mStrHeaderText = mStrText;
            return true;
        }
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return pullToRefreshlistView;
    }

    /**
     * Completes the refresh one second after the pull. The Handler is created when the refresh
     * fires, so it uses the thread delivering that callback.
     */
    private void setPullRefreshListner() {
        pullToRefreshlistView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                pullToRefreshlistView.onRefreshComplete();

                            }
                        }, 1000);
                    }
                });
    }

    public interface OnGetViewCalledListner {
        public View onGetViewCalled(int pos, Object object, View convertView,
                ViewGroup parent);
    }

    public interface OnLoadMoreCalledListner {
        public void loadMoreData(int startIndex);
    }

    public interface OnGetStickyHeaderViewCalledListner {
        public void onStickyHeaderListner(TextView mHeaderText);

        public String getHeader(int pos);
    }
}
