/*
 * Gives a ListView a row count and a view type count supplied by the caller, and lets an
 * OnGetViewCalledListener build every row and choose its type, with no data held here. The caller
 * passes in visible indices and scroll state through setIndex. Each bind turns these into the
 * isScrolling flag handed to the listener. Binding the last row asks the load-more listener for
 * the current page. The caller advances or resets that page number.
 */
package com.melmenix.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmenix.library.TwoDimenListView;

public class TwoDimenListViewAdapter extends BaseAdapter{
 
	private int mViewCount=-1;
    private int mCount=-1;
    protected TwoDimenListView.OnLoadMoreCalledListner onLoadMoreCalledListner;
    protected Boolean hasLoadMoreListnerRemoved = false;
    private OnGetViewCalledListener mListener;
    private boolean isScrolling = false ;
    private int firstVisibleIndex = -1 , endVisibleIndex = -1;
    
    /**
     * Page passed to loadMoreData. getView does not change it, so the caller must call
     * incListPageNumber after each page loads.
     */
    private int listPageNumber = 1;
	boolean scrollingState = false;
    
    public TwoDimenListViewAdapter(Context context) {
    	
    	
    }
    public TwoDimenListViewAdapter(Context context,int viewCount,int  Count ,OnGetViewCalledListener listener) {
        mViewCount = viewCount;
        mCount = Count;
        mListener = listener;
    }
    public void setScrolling(Boolean isScrolling) {
    	this.isScrolling = isScrolling;
	}
    /**
     * The end index comes first and the first index second.
     */
    public void setIndex(int endVisibleIndex , int firstVisibleIndex, boolean scrollingState )
    {
    	this.firstVisibleIndex = firstVisibleIndex ;
    	this.endVisibleIndex  = endVisibleIndex ;
    	this.scrollingState = scrollingState ;
    }
    public Boolean isScrolling() {
    	return isScrolling;
	}
    
	public void setOnLoadMoreListner(TwoDimenListView.OnLoadMoreCalledListner onLoadMoreListner){
		this.onLoadMoreCalledListner = onLoadMoreListner;
	}
	
	public void  removeOnLoadMoreListner(){
		hasLoadMoreListnerRemoved = true;
	}
	
	public void addOnLoadMoreListner (){
		hasLoadMoreListnerRemoved = false ; 
	}
	
	public int getListPageNumber() {
		return listPageNumber;
	}
	public void resetListPageNumber() {
		this.listPageNumber = 1;
	}
	public void incListPageNumber() {
		this.listPageNumber++;
	}
      
    public int getCount() {
        return mCount;
    }
    /**
     * Changing the count and notifying is the only way rows are added. clearAdapter does the same
     * with zero.
     */
    public void updateGaanaAdapter(int count){
    	this.mCount=count;
    	this.notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each bind recomputes the flag, so a value set through setScrolling is replaced.
        isScrolling = shouldBindDefaultImage(position);
        // No guard against repeats here: every bind of the last row calls loadMoreData again with
        // the same page number until the caller changes it or removes the listener.
        if (onLoadMoreCalledListner!=null && position==(getCount()-1) && !hasLoadMoreListnerRemoved) {
        	onLoadMoreCalledListner.loadMoreData(listPageNumber);
		}
        
            return mListener.onGetViewCalled(position, convertView, parent,isScrolling);
    }
    private boolean shouldBindDefaultImage(int position) {
    	// True unless the caller has passed (0, 0, false) to setIndex. With the initial -1 indices
    	// it stays true.
    	return scrollingState || firstVisibleIndex != 0 || endVisibleIndex != 0;
    }
    
    public void clearAdapter(){
    	this.mCount = 0;
    	notifyDataSetChanged();
    }

    public interface OnGetViewCalledListener {
        public View onGetViewCalled(int position, View convertView, ViewGroup parent,Boolean isScrolling);
        public int getItemViewType(int position);
    }
    @Override
    public int getItemViewType(int position) {
    	if(mListener!=null){
    		return mListener.getItemViewType(position);
    	}
    	
        return 0;
    }
    @Override
    public int getViewTypeCount() {
    	return mViewCount;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public boolean isEnabled(int position) {
        // Makes every row non-clickable and non-selectable in the ListView.
        return false ;
    }
  

}
