/*
 * Hosts a pull-to-refresh ListView inflated from view_multiitem_listview, with a progress bar
 * shown until an adapter is set. setAdapter hides the bar, attaches the adapter and completes any
 * pending refresh. For a MultiItemRowAdapter, it also links the adapter back to this view, adds a
 * loading footer when the adapter has a load-more listener, and installs the adapter's scroll
 * listener. A pull fires OnPullToRefreshListener after 50 ms, and the refresh indicator stays
 * until the next setAdapter or pullToRefreshComplete call. setScrollListnerBelowICS must be called
 * before setAdapter to affect it.
 */
package com.melmenix.library;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmenix.library.adapters.MultiItemRowAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MultiItemListView {

    Handler handler;

    private Context mContext;

    private LayoutInflater mInflater = null;


    private View mView = null;
    private ListAdapter mAdapter;

    /**
     * True from the time a pull is delivered until pullToRefreshComplete ends it.
     */
    private Boolean isPullToRefreshCalled = false;
    private OnPullToRefreshListener mPullToRefreshListener = null;
    private PullToRefreshListView pullToRefreshlistView = null;

    protected ProgressBar mParentLoadingRow;

    protected ListView mListView;

    protected View mListFooterView = null;

    /**
     * When true, the adapter's scroll listener is installed only on devices older than Ice Cream
     * Sandwich.
     */
    private Boolean isScrollListnerOnlyBelowICS = false;

    public MultiItemListView(Context context) {
        mContext = context;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.view_multiitem_listview, null);
        pullToRefreshlistView = (PullToRefreshListView) mView
                .findViewById(R.id.listViewHome);

        mParentLoadingRow = (ProgressBar) mView
                .findViewById(R.id.progress_image_topbar);
        mParentLoadingRow.setVisibility(View.VISIBLE);

        mListView = pullToRefreshlistView.getRefreshableView();

        setPullRefreshListner();

    }

    public void setScrollListnerBelowICS(Boolean isScrollListnerOnlyBelowICS) {
        this.isScrollListnerOnlyBelowICS = isScrollListnerOnlyBelowICS;
    }

    public void setAdapter(ListAdapter adapter) {
        hideProgressBar();
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);

        // Ends a pending pull-to-refresh now that new data is attached. On the first load the flag
        // is false, so the refresh state is left alone.
        pullToRefreshComplete();

        if (mAdapter instanceof MultiItemRowAdapter) {
            setMultiItemRowAdapterSpecificParams();
        }

    }

    /**
     * Guarded by the flag, so onRefreshComplete runs only after a pull has actually been
     * delivered.
     */
    public void pullToRefreshComplete() {
        if (isPullToRefreshCalled) {
            isPullToRefreshCalled = false;
            pullToRefreshlistView.onRefreshComplete();
        }
    }

    public void isPullRefrshEnabled(Boolean isEnabled) {
        if (isEnabled)
            pullToRefreshlistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            pullToRefreshlistView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    public void hideProgressBar() {
        mParentLoadingRow.setVisibility(View.GONE);
    }

    public ListView getListView() {
        return mListView;
    }

    public View getPopulatedView() {
        return mView;
    }

    public PullToRefreshListView getPullToRefreshListView() {
        return pullToRefreshlistView;
    }

    /**
     * The footer view is inflated once and reused.
     */
    private void addFooterLoader() {
        if (mListFooterView == null) {
            mListFooterView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.list_loading_row, null);
        }
        // Removing before adding keeps a single footer when this runs for each new adapter.
        mListView.removeFooterView(mListFooterView);
        mListView.addFooterView(mListFooterView);
    }

    public void removeFooterLoader() {
        if (mListFooterView != null)
            mListView.removeFooterView(mListFooterView);
    }

    /* MultiItemRowAdapter specific API */
    private void setMultiItemRowAdapterSpecificParams() {
        MultiItemRowAdapter multiAdapter = (MultiItemRowAdapter) mAdapter;
        multiAdapter.setMultiItemListView(this);

        if (multiAdapter.getOnLoadMoreListner() != null) {
            addFooterLoader();
        }

        // With the flag set on Ice Cream Sandwich or later, no scroll listener is installed here.
        if (isScrollListnerOnlyBelowICS) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mListView
                        .setOnScrollListener(((MultiItemRowAdapter) mAdapter)
                                .getListOnScrollListner());
            }
        }

        else {
            mListView.setOnScrollListener(((MultiItemRowAdapter) mAdapter)
                    .getListOnScrollListner());
        }

    }

    private void setPullRefreshListner() {
        pullToRefreshlistView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            final PullToRefreshBase<ListView> refreshView) {

                        // The 50 ms delay posts the callback after the refresh event returns. The
                        // flag is set before the listener runs so that a setAdapter made inside
                        // the listener completes the refresh.
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isPullToRefreshCalled = true;
                                if(mPullToRefreshListener != null)
                                	mPullToRefreshListener.onPulltoRefreshCalled();
                            }
                        }, 50);

                    }
                });
    }
    
    public void setPullToRefreshListener(OnPullToRefreshListener mPullToRefreshListener_) {
        mPullToRefreshListener = mPullToRefreshListener_;
    }

    public interface OnPullToRefreshListener {
        public void onPulltoRefreshCalled();
    }
}
