/*
 * Shows a flat list of items as a grid inside a pull-to-refresh list, with each list row holding
 * several items. setAdapterParams turns an item count and a per-row width into a row count and
 * installs a TwoDimenListViewAdapter. If a load-more listener was set first, it also adds a
 * loading footer. populateEmptyMsgInListView swaps in a one-row adapter that shows a message
 * instead. A paging scroll listener tracks which rows are on screen and, once scrolling stops,
 * hands a range to the adapter through setIndex; a sticky-header listener, when set, takes its
 * place. A pull-to-refresh calls the caller's refresh listener one second later.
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

import com.melmenix.library.adapters.TwoDimenListViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TwoDimenListView {

    private LayoutInflater mInflater = null;
    private LinearLayout mEmptyView = null;
    private FrameLayout.LayoutParams mLayoutParams = null;
    private View mView = null;
    private TwoDimenListViewAdapter mAdapter = null;
    private PullToRefreshListView pullToRefreshlistView = null;

    private LinearLayout mParentLoadingRow;
    private ListView mListViewHome;

    private String mStrHeaderText = "";

    /**
     * Set by callers through setHasDataEnded and cleared only when a delayed pull-to-refresh task
     * reaches a listener; this class never branches on it.
     */
    private Boolean hasDataEnded = false;
    /**
     * Guards onLoadMoreStarted and onLoadMoreComplete so the progress footer is added at most once
     * and removed only after being added.
     */
    private boolean mIsLoadMoreProgressBarVisible = false;
    public View mLoadMoreProgressBar;

    public Boolean mIsQueryDone = true;

    /**
     * Rewritten on every scroll event by the paging listener; scroll-state changes reach the
     * adapter only while it is true.
     */
    private Boolean isGridStarted = false;

    protected View mListFooterView = null;

    private int mCountPerPage = 10;
    private Context mContext;

    private OnPullToRefreshListener mPullToRefreshListener = null;

    /**
     * Position the visible range must pass before the paging listener starts tracking rows.
     */
    private int mStartIndex = 0;

    private int mColumnCount = 0;

    /**
     * Row count from the last setAdapterParams call, which callers can read or override.
     */
    private int listViewRowCount;

    /**
     * While true, an idle scroll state does not push the final visible range to the adapter.
     */
    boolean updatingGridViewContent = false;

    /**
     * Inflates the layout and wires the paging scroll listener and refresh handler at once, so the
     * view from getPopulatedView can be placed before any adapter exists. The loading row starts
     * hidden.
     */
    public TwoDimenListView(Context context) {
        this.mContext = context;
        mEmptyView = new LinearLayout(this.mContext);
        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mEmptyView.setLayoutParams(mLayoutParams);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.view_custom_listview, null);
        pullToRefreshlistView = (PullToRefreshListView) mView.findViewById(R.id.listViewHome);
        mParentLoadingRow = (LinearLayout) mView.findViewById(R.id.llParentLoading);
        mParentLoadingRow.setVisibility(View.GONE);
        mListViewHome = pullToRefreshlistView.getRefreshableView();
        mListViewHome.setOnScrollListener(onScrollListener);
        mListViewHome.setClickable(false);
        setPullRefreshListner();
    }

    public void setPullToRefreshListener(OnPullToRefreshListener pullToRefreshListener) {
        this.mPullToRefreshListener = pullToRefreshListener;
    }

    public PullToRefreshListView getRefreshableView() {
        return pullToRefreshlistView;
    }

    /**
     * setAdapterParams makes the same null check to decide whether the adapter gets load-more and
     * a footer.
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

    public interface OnLoadMoreCalledListner {
        public void loadMoreData(int index);
    }

    protected OnLoadMoreCalledListner onLoadMoreListner;

    /**
     * Takes effect only if called before setAdapterParams, since only that method passes the
     * listener to the adapter and adds the loading footer.
     */
    public void setOnLoadMoreListner(OnLoadMoreCalledListner onLoadMoreListner, int mCountPerPage) {
        this.onLoadMoreListner = onLoadMoreListner;
        this.mCountPerPage = mCountPerPage;
    }

    /**
     * The listener field stays set, so isLoadMoreImplemented still returns true and a later
     * setAdapterParams attaches load-more again.
     */
    public void removeOnLoadMoreListner() {
        if (mAdapter != null) {
            mAdapter.removeOnLoadMoreListner();
        }
        if (mListViewHome != null) {
            mListViewHome.removeFooterView(mListFooterView);
        }
    }

    public void showHideLoading(boolean mIsVisible) {
        if (mIsVisible == true) {
            mParentLoadingRow.setVisibility(View.VISIBLE);
        } else {
            mParentLoadingRow.setVisibility(View.GONE);
        }
    }

    private OnGetViewCalledListner onGetViewCalledListner;

    public interface OnGetViewCalledListner {
        public View onGetViewCalled(int position, View mView, ViewGroup viewGroup);
    }

    public void setOnGetViewCalledListner(OnGetViewCalledListner onGetViewCalledListner) {
        this.onGetViewCalledListner = onGetViewCalledListner;
    }

    private OnGetStickyHeaderViewCalledListner onGetStickyHeaderViewCalledListner;

    public interface OnGetStickyHeaderViewCalledListner {
        public String getHeader(int header_text);
    }

    public void setRemoveListViewDivider() {
        mListViewHome.setDivider(null);
        mListViewHome.setDividerHeight(0);
    }

    /**
     * A null listener is ignored. Otherwise the header TextView is looked up and the sticky-header
     * listener replaces the paging scroll listener, since a ListView holds a single scroll
     * listener.
     */
    public void setOnGetStickyHeaderCalledListner(
            OnGetStickyHeaderViewCalledListner onGetStickyHeaderViewCalledListner) {
        if (onGetStickyHeaderViewCalledListner != null) {
            mHeaderText = (TextView) mView.findViewById(R.id.tvHeaderText);
            mListViewHome.setOnScrollListener(onScrollListner);
            this.onGetStickyHeaderViewCalledListner = onGetStickyHeaderViewCalledListner;
        }
    }

    public void setLoadMoreProgressBar(View mProgressBar) {
        this.mLoadMoreProgressBar = mProgressBar;
    }

    /**
     * Shows the view given to setLoadMoreProgressBar as a footer, so that setter must run first.
     */
    public void onLoadMoreStarted() {
        if (mIsLoadMoreProgressBarVisible == false) {
            mIsLoadMoreProgressBarVisible = true;
            mListViewHome.addFooterView(mLoadMoreProgressBar);
            mLoadMoreProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless onLoadMoreStarted added the footer, so repeated calls remove it only
     * once.
     */
    public void onLoadMoreComplete() {
        if (mIsLoadMoreProgressBarVisible == true) {
            mIsLoadMoreProgressBarVisible = false;
            mListViewHome.removeFooterView(mLoadMoreProgressBar);
        }
    }

    public ListView getListView() {
        return mListViewHome;
    }

    public View getPopulatedView() {
        return mView;
    }

    public TwoDimenListViewAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Stores the new text before returning true, so the caller can show mStrHeaderText directly.
     * Passing the same text twice gives true, then false.
     */
    private Boolean hasHeaderTextChanged(String text) {
        if (mStrHeaderText.compareTo(text) == 0) {
            return false;
        } else {
            mStrHeaderText = text;
            return true;
        }
    }

    public interface OnPullToRefreshListener {
        void onPulltoRefreshCalled();
    }

    private TextView mHeaderText;

    /**
     * Asks the caller for a header string for the first visible position and shows it in the
     * header TextView when it changes.
     */
    AbsListView.OnScrollListener onScrollListner = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Position 0 is skipped, so the header keeps its last text while the top row is first.
            if (firstVisibleItem > 0) {
                String headerText = onGetStickyHeaderViewCalledListner
                        .getHeader(firstVisibleItem);
                if (headerText == null) {

                    // A null header would fail in the compareTo inside hasHeaderTextChanged, so it
                    // is rejected here with a message.
                    throw new IllegalStateException(
                            "You can't return null from onGetStickyHeaderViewCalledListner.getHeader.Please init with empty string.");
                } else {
                    if (hasHeaderTextChanged(headerText) == true) {
                        mHeaderText.setText(mStrHeaderText);
                    } else {
                        mStrHeaderText.length();
                    }
                }
            }
        }
    };

    /**
     * Each refresh makes a new Handler on the calling thread and posts a task one second later. If
     * no refresh listener is set, the task does nothing, and hasDataEnded stays as it was.
     */
    public void setPullRefreshListner() {
        pullToRefreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPullToRefreshListener != null) {
                            hasDataEnded = false;
                            mPullToRefreshListener.onPulltoRefreshCalled();
                        }
                    }
                }, 1000);
            }
        });
    }

    Handler handler;

    /**
     * Rebuilds the adapter on every call. For example, 7 items at 2 per row give listViewRowCount
     * 4. mItemPerRow must be positive, because zero throws ArithmeticException in the row count.
     */
    public void setAdapterParams(Context context, int mArraySize, int mItemPerRow,
            TwoDimenListViewAdapter.OnGetViewCalledListener listener) {
        int mRowCount;
        mParentLoadingRow.setVisibility(View.GONE);
        // The rows the items fill, the last one maybe part full: 10 items at 3 per row give 4 rows.
        mRowCount = (mArraySize + mItemPerRow - 1) / mItemPerRow;
        // Only an empty list gives zero rows and is rejected.
        if (mRowCount == 0) {
            throw new NullPointerException("Please make sure your arraylist is not null and empty.");
        }
        this.listViewRowCount = mRowCount;
        mAdapter = new TwoDimenListViewAdapter(mContext, mArraySize, mRowCount, listener);
        if (onLoadMoreListner != null) {
            this.mAdapter.setOnLoadMoreListner(onLoadMoreListner);
            // Checking for zero footers keeps repeated calls from stacking loading rows. Any
            // existing footer, such as a load-more progress bar, also means none is added.
            if (mListViewHome.getFooterViewsCount() == 0) {
                LayoutInflater mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mListFooterView = mInflater.inflate(R.layout.list_loading_row, null);
                mListViewHome.addFooterView(mListFooterView);
            }
        }
        mListViewHome.setAdapter(mAdapter);
        // Once the adapter is in place, ends any pull-to-refresh in progress and hides the loading
        // row.
        pullToRefreshlistView.onRefreshComplete();
        showHideLoading(false);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private Boolean isScrolling = false;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // One past the last visible position: first 5 with 4 visible gives 9.
            int lastInScreen = firstVisibleItem + visibleItemCount;

            // With mStartIndex 0, tracking starts once the screen ends past position 1. For
            // example, first 0 with 3 visible gives 3, which is greater than 1.
            if (lastInScreen > mStartIndex + 1) {
                isGridStarted = true;
            } else {
                isGridStarted = false;
            }
            if (isGridStarted) {
                // firstVisibleIndex is 0 after each idle reset, so the first tracked event records
                // the starting window. While the list sits at position 0, it is recorded again on
                // every event.
                if (firstVisibleIndex == 0) {
                    firstVisibleIndex = firstVisibleItem;
                    endVisibleIndex = firstVisibleIndex + visibleItemCount;
                    visibleCount = visibleItemCount;
                }
                // Scrolling up from the recorded start sets the end to the first position minus
                // the visible count, for example first 6 with 4 visible gives 2. Otherwise it is
                // the position one past the last.
                if (firstVisibleIndex > firstVisibleItem) {
                    endVisibleIndex = firstVisibleItem - visibleItemCount;
                } else {
                    endVisibleIndex = lastInScreen;
                }
            }
        }

        // Ignored until an adapter exists and the scroll has passed mStartIndex.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mAdapter != null) {
                if (isGridStarted) {
                    switch (scrollState) {
                        // The view is not scrolling.
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                            firstVisibleIndex = 0;
                            endVisibleIndex = 0;
                            isScrolling = false;
                            int firstValue = 0;
                            int visibleValue = 0;
                            mAdapter.setIndex(firstValue, visibleValue, true);
                            break;
                        }

                        // The user is scrolling using touch, and their finger
                        // is still on the screen.
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            isScrolling = false;
                            mAdapter.setIndex(firstValue, visibleValue, true);
                            break;

                        // The user had previously been scrolling using touch
                        // and had performed a fling.
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            isScrolling = false;
                            break;
                        default:
                            break;
                    }
                    // The range is handed over only when the list is idle, no content update is in
                    // progress, and the local scrolling flag differs from the adapter's. Syncing
                    // the adapter's flag afterwards stops the same state from being sent again.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && !updatingGridViewContent) {

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                && isScrolling != mAdapter.isScrolling()) {
                            // The second argument is the end minus 4, floored at 0: an end of 10
                            // gives 10 and 6, and an end of 2 gives 2 and 0.
                            if (endVisibleIndex > 3) {
                                mAdapter.setIndex(endVisibleIndex, endVisibleIndex - 4, false);
                            } else {
                                mAdapter.setIndex(endVisibleIndex, 0, false);
                            }
                            mAdapter.setScrolling(isScrolling);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shared by the paging listener's two callbacks: the first position recorded when tracking
     * starts, and the current end of the range.
     */
    int firstVisibleIndex = 0;
    int endVisibleIndex = 0;
    int visibleCount = 0;
    int firstValue = 0;
    int visibleValue = 0;

    public int getListViewRowCount() {
        return listViewRowCount;
    }

    public void setListViewRowCount(int listViewRowCount) {
        this.listViewRowCount = listViewRowCount;
    }

    /**
     * Callers set this around their own content changes to hold back the idle handoff in the
     * paging listener.
     */
    public void setUpdatingGridViewContent(boolean updatingGridViewContent) {
        this.updatingGridViewContent = updatingGridViewContent;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int column_count) {
        this.mColumnCount = column_count;
    }

    public void setHasDataEnded(boolean hasDataEnded) {
        this.hasDataEnded = hasDataEnded;
    }

    public boolean getHasDataEnded() {
        return hasDataEnded;
    }

    /**
     * Inflates against parent without attaching, so the parent's layout params apply while the
     * adapter places the returned view.
     */
    private View getEmptyView(String msg, ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.view_user_msg, parent, false);
        TextView tvUserMsg = (TextView) convertView.findViewById(R.id.tvUserMsg);
        tvUserMsg.setText(msg);
        return convertView;
    }

    /**
     * Clears the old adapter, then installs a one-item, one-row adapter whose row shows msg with
     * view type 0. listViewRowCount and any load-more footer are left as they were.
     */
    public void populateEmptyMsgInListView(final String msg) {
        if (mAdapter != null) {
            mAdapter.clearAdapter();
        }
        mAdapter = new TwoDimenListViewAdapter(mContext, 1, 1,
                new TwoDimenListViewAdapter.OnGetViewCalledListener() {

            @Override
            public View onGetViewCalled(int index, View mConvertView, ViewGroup viewGroup,
                    Boolean isScrolling) {
                return getEmptyView(msg, viewGroup);
            }

            @Override
            public int getItemViewType(int index) {
                return 0;
            }
        });

        mListViewHome.setAdapter(mAdapter);
    }

}
