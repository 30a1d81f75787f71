/*
 * Provides a pull-to-refresh grid whose cells are produced by a caller-supplied callback through a
 * CustomGridViewAdapter. The caller can set a load-more listener first, then call setAdapterParams
 * to create and attach the adapter, and later call updateGridContent to change the item count and
 * refresh. The load-more listener is copied into the adapter when it is created and again on each
 * update, so a listener set after setAdapterParams takes effect only at the next
 * updateGridContent.
 */
package com.melmenix.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melmenix.library.adapters.CustomGridViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class CustomGridView extends PullToRefreshGridView {
    
    protected OnGetViewCalledListner onGetViewCalledListner;
    
    protected OnLoadMoreCalledListner onLoadMoreListner;

    private CustomGridViewAdapter mAdapter = null;
    
    protected int mItemCount = 0;
    
    /**
     * Page size stored by setOnLoadMoreListner; defaults to 10.
     */
    private int mCountPerPage = 10;

    public CustomGridView(Context context) {
        super(context);
    }
    
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Number of column to be specified
     * @param intCol
     */
    public void setNumColumns(int intCol){
        // Applied to the inner grid returned by getRefreshableView, not to the pull-to-refresh
        // wrapper.
        getRefreshableView().setNumColumns(intCol);
    }
    
    /**
     * Using Infinite Scrolling. Setting this onLoadMoreListner is optional for this class
     * @param loadMoreListener
     * @param countPerPage
     */
    public void setOnLoadMoreListner(OnLoadMoreCalledListner loadMoreListener, int countPerPage){
        this.onLoadMoreListner = loadMoreListener;
        mCountPerPage = countPerPage;
    }
    
    /**
     * Indicates whether a load-more listener has been set.
     * @return
     */
    public Boolean isLoadMoreImplemented(){
        if(onLoadMoreListner == null){
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Removes the listener only from the adapter. The onLoadMoreListner field keeps its value, so
     * the next updateGridContent attaches it again.
     */
    public void removeOnLoadMoreListner(){
        if(mAdapter != null){
            mAdapter.removeOnLoadMoreListner();
        }
    }
    
    /**
     * Creates the grid adapter with the given item count and view callback.
     * @param itemCount
     * @param onGetViewCalledListner
     */
    public void setAdapterParams(int itemCount, OnGetViewCalledListner onGetViewCalledListner){
        // Each call builds a new adapter, replacing any earlier adapter and its state.
        mItemCount = itemCount;
        this.onGetViewCalledListner = onGetViewCalledListner;
        mAdapter = new CustomGridViewAdapter(mItemCount, onGetViewCalledListner);
        mAdapter.setOnLoadMoreListner(onLoadMoreListner);
        mAdapter.setGridView(this);
        // The adapter is attached only after its listener and grid reference are set, so the grid
        // never asks it for views before it is configured.
        setAdapter(mAdapter); // keep this in last
    }
    
    /**
     * Does nothing before setAdapterParams has created an adapter.
     */
    public void updateGridContent(int itemCount){
        if(mAdapter != null){
            mAdapter.setCount(itemCount);

            if(onLoadMoreListner != null ) {
                mAdapter.setOnLoadMoreListner(onLoadMoreListner);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Returns null until setAdapterParams has been called.
     */
    public CustomGridViewAdapter getPagerAdapter(){
        return mAdapter;
    }
    
    public interface OnGetViewCalledListner{
        public View onGetViewCalled(View convertView, int position, ViewGroup parent);
    }
    
    public interface OnLoadMoreCalledListner{
        public void loadMoreData(int startIndex);
    }

}
