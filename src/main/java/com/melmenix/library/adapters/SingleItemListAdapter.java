/*
 * Adapts a flat list of row descriptors, derived from AdapterParams by AdapterParamInfo, to a
 * ListView, and hands the building of each row to the OnMultiListGetViewCalledListner stored in
 * that row's descriptor. Each distinct listener becomes one view type, and its index in
 * mListViewClassName is the type number. Binding the last row asks the load-more listener for the
 * next page. The scroll listener tracks whether the list is moving, refreshes rows when it stops,
 * and reports a sticky header object for the first visible row. setAdapterParams must run before
 * counts, view types or rows are read.
 */
package com.melmenix.library.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import com.melmenix.library.MultiItemListView;
import com.melmenix.library.helpers.AdapterParamInfo;
import com.melmenix.library.helpers.AdapterParams;
import com.melmenix.library.interfaces.MultiListInterfaces;
import com.melmenix.library.interfaces.MultiListInterfaces.OnMultiListGetViewCalledListner;
import com.melmenix.library.interfaces.MultiListInterfaces.OnMultiListScrollPositionListner;

import java.util.ArrayList;
import java.util.List;

/**
 * List view's adapter to add different types of data in single List view
 *
 */
public class SingleItemListAdapter extends BaseAdapter {
	
	/**
	 * Receives loadMoreData calls from getView; null disables paging.
	 */
	protected  MultiListLoadMoreListner onLoadMoreListner;
	private Boolean hasLoadMoreListnerRemoved = false;
	private final String TAG = "SingleItemAdapter";
	private Boolean isDebuggingEnabled = false ,isScrolling= false; 
	private ArrayList<AdapterParams> mArrListAdpaterParams; 
	private int mCurrentPageNumber = 0;
	/**
	 * Item count at which the last page request was made, so the same count never triggers a
	 * second request.
	 */
	private int mLoadRequestedAtCount = -1;
	private List<AdapterParams> mArrListSingleItemAdpaterParams;
	private AdapterParamInfo mAdapterParamInfo;
	private int mLastFirstVisibleItem = -1;
	private List<OnMultiListGetViewCalledListner> mListViewClassName;
	private MultiItemListView multiItemListView;
	/**
	 * Data index of the first visible row flagged isFirstLast; -1 until such a row scrolls to the
	 * top, and it is not reset afterwards.
	 */
	private int mStartStickyIndex = -1;
	private OnMultiListScrollPositionListner mMultiScrollListner=null ;
	
	/**
	 * initialize Single item adapter
	 * @param context Activity context
	 */
	public SingleItemListAdapter(Context context){
		// The debuggable flag of the app only gates the Log.i call in getView.
		isDebuggingEnabled =     (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	/**
	 * @param context
	 * @param mArrListAdapterParams
	 */
	public SingleItemListAdapter(Context context,ArrayList<AdapterParams> mArrListAdapterParams){
		// Unlike the one-argument constructor, this leaves the adapter ready to bind rows straight
		// away.
		isDebuggingEnabled =     (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		setAdapterParams(mArrListAdapterParams);
	}
	
	/**
	 * initialize adapter params
	 * @param mArrListAdpaterParams
	 */
	public void setAdapterParams(ArrayList<AdapterParams> mArrListAdpaterParams){
		this.mArrListAdpaterParams = mArrListAdpaterParams;
		mAdapterParamInfo = new AdapterParamInfo(this.mArrListAdpaterParams);
		mArrListSingleItemAdpaterParams = mAdapterParamInfo.getListForSingleItemAdapter();
		mListViewClassName = getListOfViewClassName();
	}
	
	/**
	 * Adds a row builder that no data row uses yet, giving it the next view type number. ListView
	 * reads getViewTypeCount when the adapter is set, so later additions would not be counted.
	 */
	public void addAdditionalView(OnMultiListGetViewCalledListner listner){
		if(mListViewClassName == null){
			throw new IllegalStateException("This must be called after setAdapterParams and before setAdapter to list view");
		}
		if(!mListViewClassName.contains(listner)){
			mListViewClassName.add(listner);
		}
	}
	
	 // Intentionally does nothing
	 public void  removeOnLoadMoreListner(){
	
	 }
	
	 @Override
	 public void notifyDataSetChanged() {
	     // Re-derives the row list from the same source list, so rows added to it show up.
	     // mListViewClassName is kept as is, so view type numbers stay fixed.
	     mAdapterParamInfo = new AdapterParamInfo(mArrListAdpaterParams);
	     mArrListSingleItemAdpaterParams = mAdapterParamInfo.getListForSingleItemAdapter();
	     super.notifyDataSetChanged();
	 }
	
	/**
	 * @param onLoadMoreListner
	 */
	public void setOnLoadMoreListner(MultiListLoadMoreListner onLoadMoreListner){
		this.onLoadMoreListner = onLoadMoreListner;
	}
	
	/**
	 * set scrolling status
	 * @param isScrolling
	 */
	public void setScrollStatus(Boolean isScrolling){
		this.isScrolling = isScrolling;
	}
	
	/*
	 * To get view type list
	 */
	private List<OnMultiListGetViewCalledListner> getListOfViewClassName(){
		// Collects the distinct listeners in order of first use. For rows using listeners A, A, B,
		// A: A is added, the second A equals listerVal and is skipped, B is added, and the last A
		// is already contained, giving [A, B] with types 0 and 1.
		List<OnMultiListGetViewCalledListner> listViewClassName = new ArrayList<MultiListInterfaces.OnMultiListGetViewCalledListner>();
		OnMultiListGetViewCalledListner listerVal = null;
		for(int pos = 0 ; pos < mArrListSingleItemAdpaterParams.size() ;pos++){
			OnMultiListGetViewCalledListner listenerUpdt = mArrListSingleItemAdpaterParams.get(pos).getViewClassName();
			if(listerVal == null ||( !listerVal.equals(listenerUpdt) && !listViewClassName.contains(listenerUpdt) )){
				listViewClassName.add(listenerUpdt);
				listerVal = listenerUpdt;
			}
		}
		return listViewClassName;
	}
	
	public void updateAdapterArrayList( ArrayList<?> menuPickArrayList){
		this.notifyDataSetChanged();
	}
	
	public List<AdapterParams> getAdapterArrayList(){
		return this.mArrListSingleItemAdpaterParams;
	}
	
	public int getCount() {
		return mArrListSingleItemAdpaterParams.size();
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter needs at least one view type, even with no rows.
		return Math.max(1, mListViewClassName.size());
	}
	
	@Override
	public int getItemViewType(int position) {
		// Uses equals-based indexOf, so it returns -1 for a listener not in the type list.
		return mListViewClassName.indexOf(mArrListSingleItemAdpaterParams.get(position).getViewClassName());
	}

	public Object getItem(int position) {
		return mArrListSingleItemAdpaterParams.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public int getPosition(Object dataObject)
	{
		int postion = 0;
		for(int index = 0 ;index <mArrListSingleItemAdpaterParams.size() ; index++ ){
			// Compares by reference, not equals. If no row matches, the result is 0, the same as a
			// match on the first row.
			if(mArrListSingleItemAdpaterParams.get(index).getDataObject() == dataObject){
				postion = index;
				break;
			}
		}
		return postion;
	}
	
	public void removeLoadMoreListner(){
		// Stops paging for good; nothing in this class sets the flag back.
		this.hasLoadMoreListnerRemoved = true;
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {
		// Binding the last row increments the page and requests it once per item count, until
		// removeLoadMoreListner is called.
		if (onLoadMoreListner!=null && position==(getCount()-1) && !hasLoadMoreListnerRemoved && getCount() != mLoadRequestedAtCount) {
			mLoadRequestedAtCount = getCount();
			mCurrentPageNumber++ ;
			onLoadMoreListner.loadMoreData(mCurrentPageNumber);
		}	
		OnMultiListGetViewCalledListner getViewCallListner =  mListViewClassName.get(getItemViewType(position));
		
		if(null!=convertView && isDebuggingEnabled )
		Log.i(TAG, "GetView called .Position : "+position);	
		// isScrolling is passed on so the row builder can pick lighter content while the list
		// moves.
		return getViewCallListner.onGetViewCalled(convertView, parent,  this.mArrListSingleItemAdpaterParams.get(position).getDataObject(), isScrolling);
	}
	
	/**
	 * To get view class name
	 * @param viewPosition View's position
	 * @return View class name
	 */
	public String getViewTypeClassName(int viewPosition){
		return mListViewClassName.get(viewPosition).getClass().getSimpleName();
	}
	
	/**
	 * Interface notifies list view to load more data
	 */
	public interface MultiListLoadMoreListner{
		/**
		 * Called when the last item is shown, to add additional data to list view
		 */
		public void loadMoreData(int pageNumber);
	}
	
	/**
	 * return list on scroll listner
	 * @return
	 */
	public OnScrollListener getListOnScrollListner(){
		return onScrollListner;
	}
	
	/**
	 * To get Multi item list view
	 * @return
	 */
	public MultiItemListView getMultiItemListView() {
		return multiItemListView;
	}

	/**
	 * 
	 * @param multiItemListView
	 */
	public void setMultiItemListView(MultiItemListView multiItemListView) {
		this.multiItemListView = multiItemListView;
	}
	
	/**
	 * Set on scroll listner to enable sticky header if provided by user
	 */
	private OnScrollListener onScrollListner = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any non-idle state counts as scrolling. On idle the rows are rebound through
			// notifyDataSetChanged, so builders get isScrolling false.
			if(scrollState != SCROLL_STATE_IDLE ){
				setScrollStatus(true); 
			}
			else{
				setScrollStatus(false);
				notifyDataSetChanged();
			} 
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			try{
			// onScroll fires repeatedly for the same top row. Only a change in it is processed.
			if(mLastFirstVisibleItem == firstVisibleItem){
				return;
			}
					mLastFirstVisibleItem = firstVisibleItem;
					if(firstVisibleItem == 0 && mMultiScrollListner!= null){
						// At the very top no row is shown as sticky, so an empty header object is
						// reported.
						mMultiScrollListner.onMultiListItemAtFirstVisiblePosition("",false);
					}
					if(firstVisibleItem > 0){
						// Converts the list position to a data index. With one header view,
						// position 5 maps to row 4.
						firstVisibleItem = firstVisibleItem - getMultiItemListView().getListView().getHeaderViewsCount();
						AdapterParams currentVisibleItem = mArrListSingleItemAdpaterParams.get(firstVisibleItem);
						if(mMultiScrollListner == null){
							// The scroll listener is taken once, from the first row that has one,
							// and then reused.
							mMultiScrollListner = currentVisibleItem.getOnMultiListItemScrollPositionListner();
						}
						if(mMultiScrollListner!= null){
							if(mStartStickyIndex == -1 && currentVisibleItem.isFirstLast()){
								mStartStickyIndex = firstVisibleItem;
							}
							//Get sticky header object from data and return first visible item
							Object dataObj = currentVisibleItem.getStickyHeaderObject();
							// Rows above the first isFirstLast row report their header as not
							// sticky. That row and all rows below it report it as sticky.
							if(mStartStickyIndex == -1 || firstVisibleItem < mStartStickyIndex){
								mMultiScrollListner.onMultiListItemAtFirstVisiblePosition(dataObj,false);	
							}
							else{
								mMultiScrollListner.onMultiListItemAtFirstVisiblePosition(dataObj,true);	
							}
						}
					}
			}
			catch(Exception e){
			}
		}
	};
	
}
