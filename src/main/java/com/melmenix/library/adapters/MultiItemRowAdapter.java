/*
 * Groups the items of a SingleItemListAdapter into rows shown side by side. AdapterParamInfo turns
 * the AdapterParams list into rows, and each row's data object is either one item or a List of
 * items. getView asks the inner adapter for each cell's view, places the views in a horizontal
 * LinearLayout and fills cells past the inner adapter's end with PlaceholderView. Calls must come
 * in order: setOnLoadMoreListner before setAdapterParams, then setAdapterParams before
 * addAdditionalView, notifyDataSetChanged, setScrollStatus, setMultiItemListView or any row
 * lookup. Row and inner positions are mapped by comparing data object references.
 */
package com.melmenix.library.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.WrapperListAdapter;

import com.melmenix.library.MultiItemListView;
import com.melmenix.library.R;
import com.melmenix.library.helpers.AdapterParamInfo;
import com.melmenix.library.helpers.AdapterParams;
import com.melmenix.library.interfaces.MultiListInterfaces;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiItemRowAdapter implements WrapperListAdapter  {

	private final String TAG = "MultiRowAdapter";

	private final WeakReference<Context> mContextReference;

	private ArrayList<AdapterParams> mArrListAdpaterParams;
	private AdapterParamInfo mAdapterParamInfo;
	private Boolean isDebuggingEnabled = false;

	private Context mContext;
	/**
	 * Stays null until setAdapterParams, which is why many overrides check it.
	 */
	private SingleItemListAdapter mSingleItemAdapter = null;
	private int mCellSpacing = 0;

	// Layout params for the items within this row/list.
	private final AbsListView.LayoutParams mRowLayoutParams;
	private final LinearLayout.LayoutParams mItemLayoutParams;
	private final LinearLayout.LayoutParams m1stItemLayoutParams;
	private final LinearLayout.LayoutParams mLastItemLayoutParams;
	private final LinearLayout.LayoutParams mRestItemLayoutParams;

	private Boolean isAllRowSingleItem = false;
	/**
	 * Row list: each entry's data object is a single item or a List holding the cells of one row.
	 */
	private List<AdapterParams> mArrListMultiItemAdpaterParams;
	protected SingleItemListAdapter.MultiListLoadMoreListner onLoadMoreListner = null;
	private MultiItemListView multiItemListView;
	public MultiItemRowAdapter(Context context) {
        mContext = context;
		// Reads the debuggable flag from the application info; it only gates the getView log.
		isDebuggingEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		mCellSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.multirowadapter_cell_spacing);
		
		mContextReference = new WeakReference<Context>(context);

		// Zero width with weight 1 lets a lone cell fill the whole row.
		mItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		mItemLayoutParams.weight = 1f;

		m1stItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

		mLastItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

		mRestItemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

		// Half the spacing goes on each inner edge and none on the row's outer edges. A spacing of
		// 8 px gives 4 + 4 between neighbours. Integer division makes an odd 7 px give 3 + 3.
		m1stItemLayoutParams.setMargins(0, 0, mCellSpacing / 2, 0);
		mLastItemLayoutParams.setMargins(mCellSpacing / 2, 0, 0, 0);
		mRestItemLayoutParams.setMargins(mCellSpacing / 2, 0, mCellSpacing / 2, 0);

		m1stItemLayoutParams.weight = 1f;
		mLastItemLayoutParams.weight = 1f;
		mRestItemLayoutParams.weight = 1f;

		mRowLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
	}


	public void setSingleItemRow(Boolean value) {
		isAllRowSingleItem = value;
	}

	/**
	 * Use this method for set the  custom list adpater arraylist which use for frame list items.
	 * @param arrListInfo To set the arrylist for frame the root list.
	 */
	public void setAdapterParams(ArrayList<AdapterParams> arrListInfo){
		// The list is kept by reference, so notifyDataSetChanged regroups whatever the caller has
		// since changed in it.
		mArrListAdpaterParams = arrListInfo;
		
		mAdapterParamInfo = new AdapterParamInfo(mArrListAdpaterParams);
		mArrListMultiItemAdpaterParams = mAdapterParamInfo.getListForMultiItemAdapter();
		isAllRowSingleItem = mAdapterParamInfo.isAllRowSingleItem();
		// Each call builds a fresh inner adapter. Observers, additional views and other settings
		// on the previous inner adapter are not carried over.
		mSingleItemAdapter =(SingleItemListAdapter)getListAdapter();

	}

	/**
	 * Use this method for set the multi list load more listner for get the call back when user scrolled the list to the end.
	 * @param obj
	 */
    public void setOnLoadMoreListner(SingleItemListAdapter.MultiListLoadMoreListner obj) {
    	// The listener is copied into the inner adapter only when that adapter is created, so
    	// setting it afterwards would have no effect.
    	if(mSingleItemAdapter != null){
    		throw new IllegalStateException("You must call setOnLoadMoreListner before calling setAdapterParams.");
    	}
		onLoadMoreListner = obj;
	}
    

    public void removeLoadMoreListner(){
    	if(mSingleItemAdapter != null){
    		mSingleItemAdapter.removeLoadMoreListner();
    		// Needs setMultiItemListView to have been called first.
    		multiItemListView.removeFooterLoader();
    	}    	
    }

    /**
     * Use this method for continue this method after initialize the list adapter content or arraylist to show the content.
     * @param listner
     */
	public void addAdditionalView(MultiListInterfaces.OnMultiListGetViewCalledListner listner) {
		if(mSingleItemAdapter == null){
			throw new IllegalStateException("This must be called after setAdapterParams and before setAdapter to list view");
		}
		mSingleItemAdapter.addAdditionalView(listner);
	}

	/**
	 * Use this method for notify the adpater that content of the adapater changed. 
	 */
	public void notifyDataSetChanged() {
		// Rebuilds the rows from the same list, so added or removed items are regrouped before the
		// inner adapter notifies its observers.
		mAdapterParamInfo = new AdapterParamInfo(mArrListAdpaterParams);
		mArrListMultiItemAdpaterParams = mAdapterParamInfo.getListForMultiItemAdapter();
		isAllRowSingleItem = mAdapterParamInfo.isAllRowSingleItem();
        mSingleItemAdapter.notifyDataSetChanged();

    }
	public SingleItemListAdapter.MultiListLoadMoreListner getOnLoadMoreListner(){
		return onLoadMoreListner;
	}
	
	public void setScrollStatus(Boolean bool){
		mSingleItemAdapter.setScrollStatus(bool);
	}
	
	public AbsListView.OnScrollListener getListOnScrollListner(){
		return mSingleItemAdapter.getListOnScrollListner();
	}

	/**
	 * The inner adapter works over the full flat list of params, not over the rows.
	 */
	private BaseAdapter getListAdapter(){
		SingleItemListAdapter adapter = new SingleItemListAdapter(mContext,mArrListAdpaterParams);
		if(onLoadMoreListner != null){
		adapter.setOnLoadMoreListner(onLoadMoreListner);
		}
		return adapter;
	}
	
	@Override
	public boolean isEmpty() {
		// Reports the inner adapter's emptiness rather than the row count.
		return mSingleItemAdapter == null || mSingleItemAdapter.isEmpty();
	}

	@Override
	public int getCount() {
		// Counts rows, not items. For example, five items grouped 2 + 2 + 1 give 3.
		return mArrListMultiItemAdpaterParams.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		if (mSingleItemAdapter != null) {
		    return mSingleItemAdapter.areAllItemsEnabled();
		}else{
			return true;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// A row's enabled state and view type are decided by its first cell.
		return mSingleItemAdapter.isEnabled(getPositionOfSingleAdapter(position, 0));
	}

	@Override
	public Object getItem(int position) {
		return mArrListMultiItemAdpaterParams.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (mSingleItemAdapter != null) {
			return position;
		} else {
			return -1;
		}
	}

	@Override
	public boolean hasStableIds() {
		if (mSingleItemAdapter != null) {
			return mSingleItemAdapter.hasStableIds();
		}
		return false;
	}

	@Override
	public int getItemViewType(int position) {

		if (mSingleItemAdapter != null) {
			return mSingleItemAdapter.getItemViewType(getPositionOfSingleAdapter(position, 0));
		} else {
			return -1;
		}
	}

	@Override
	public int getViewTypeCount() {
		if (mSingleItemAdapter != null) {
			return mSingleItemAdapter.getViewTypeCount();
		} else {
			return 1;
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (mSingleItemAdapter != null) {
			// Observers are attached to the inner adapter, so its notifyDataSetChanged (reached
			// through this class's notifyDataSetChanged) refreshes the list. Unregistering does
			// nothing, so observers stay attached.
			mSingleItemAdapter.registerDataSetObserver(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Do nothing
	}

	@Override
	public View getView(int position, View convertViewOld, ViewGroup parent) {
		Context context = mContextReference.get();
		// The context is held weakly and is null once it has been collected.
		if (context == null || mSingleItemAdapter == null) {
			return null;
		}
			// In this mode the inner adapter's view for the same position is returned directly,
			// with no row wrapper.
			if (isAllRowSingleItem) {
				return mSingleItemAdapter.getView(position, convertViewOld,parent);
			}		
		
		int itemCount = getItemCountInRow(position);
		// A row is tagged with the view-type class name of its first cell, and a recycled row is
		// reused only when that tag matches. Otherwise a new horizontal LinearLayout is built.
		String className = mSingleItemAdapter.getViewTypeClassName(getItemViewType(position));
		LinearLayout convertView;
		// If the cell is reusable it should have both the tag and proper id for
		// the corresponding position.
		if (convertViewOld != null && convertViewOld instanceof LinearLayout
				&& (((String) convertViewOld.getTag()).equals(className))) {
			if (isDebuggingEnabled) {
				Log.i(TAG, "GetView called .Position : " + position);
			}

			convertView = (LinearLayout) convertViewOld;
		} else {
			convertView = new LinearLayout(context);

			// Assign the row layout params.
			convertView.setLayoutParams(mRowLayoutParams);

			// Set orientation as horizontal. We dont have views placed
			// vertically at present.
			LinearLayout layout = convertView;
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setTag(className);
		}

		LinearLayout layout = convertView;

		// The existing child at each index is handed to the inner getView for recycling.
		for (int count = 0; count < itemCount; count++) {
			View childView;

			// If we have the child view already use it otherwise return null.
			if (count < layout.getChildCount()) {
				childView = layout.getChildAt(count);
			} else {
				childView = null;
			}
			int positionInSingleAdapter = getPositionOfSingleAdapter(position, count);

			View cellView;
			//Because this can changed when call getCount method of list adapter
			if(positionInSingleAdapter < mSingleItemAdapter.getCount()){
			    cellView = mSingleItemAdapter.getView(positionInSingleAdapter, childView, layout);
			}else{
				if ((childView != null) && (childView instanceof PlaceholderView)) {
					// Keep the existing pending view.
					cellView = childView;
				} else {
					// If there is no data left and there is no pending view
					// then show empty place holder.
					cellView = new PlaceholderView(context);
				}
			}
			
			// If cell view is not equal to child it must be new view or placeholder view and
			// the item count is lower than child count then only remove child view and put new
			// one.
			if (cellView != childView || count >= layout.getChildCount()) {
				if (count < layout.getChildCount()) {
					layout.removeView(childView);
				}

				// For a 3-cell row, cell 0 gets the first-cell params, cell 2 the last-cell params
				// and cell 1 the middle params.
				if (itemCount > 1) {
					if (count == 0) {
						cellView.setLayoutParams(m1stItemLayoutParams);
					} else if (count == itemCount - 1) {
						cellView.setLayoutParams(mLastItemLayoutParams);
					} else {
						cellView.setLayoutParams(mRestItemLayoutParams);
					}
				} else {
					// The margins are reset to zero before the shared single-cell params are
					// applied.
					mItemLayoutParams.setMargins(0, 0, 0, 0);
					cellView.setLayoutParams(mItemLayoutParams);
				}

				layout.addView(cellView, count);
			}
		}
		// Trims leftover children from a recycled row that had more cells. For example, a 3-cell
		// row reused for 2 cells loses its third child.
		if (layout.getChildCount() > itemCount) {
			layout.removeViews(itemCount, layout.getChildCount() - itemCount);
		}
		return layout;
	}
	
	
	/**
	 * Maps a row and a cell index to an inner position through the inner getPosition of that
	 * cell's data object. For a single-object row the cell index is ignored; for a List row it
	 * must be below the list size.
	 */
	public int getPositionOfSingleAdapter(int position, int count){
		AdapterParams obj = mArrListMultiItemAdpaterParams.get(position);
		Object dataObj = obj.getDataObject();
		int index = 0;
		
		if(dataObj instanceof List<?>){
			List<?> dataObjList = (List<?>) dataObj;
			index = mSingleItemAdapter.getPosition(dataObjList.get(count));
		}else{
			index = mSingleItemAdapter.getPosition(dataObj);
		}
		
		return index;		
	}
	
	/**
	 * Goes the other way: it takes the inner item as AdapterParams and compares its data object by
	 * reference with the first cell of each row. Only first cells can match, and no match gives 0.
	 */
	public int getPositionOfMultiRowAdapter(int singleItemListViewPosition){
		AdapterParams obj = (AdapterParams) mSingleItemAdapter.getItem(singleItemListViewPosition);
		Object dataObj = obj.getDataObject();
		Object dataObj2 = null;
		int index = 0;
		for(int count = 0; count < mArrListMultiItemAdpaterParams.size(); count++){
			obj = mArrListMultiItemAdpaterParams.get(count);
			dataObj2 = obj.getDataObject();
			if(dataObj2 instanceof List<?>){
				dataObj2 = ((List<?>) dataObj2).get(0);				
			}
			
			if(dataObj == dataObj2){
				index = count;
				break;
			}			
		}		
		return index;
	}
	
	
	/**
	 * Finds the row holding obj by reference. A single-object row match returns at once. A match
	 * inside a List row only records the row and breaks the inner loop, so a later match replaces
	 * it. No match gives 0.
	 */
	public int getPositionInCurrentAdapter(Object obj){		
		int index = 0;
		for(int count = 0; count < mArrListMultiItemAdpaterParams.size(); count++){			
			Object dataObj = mArrListMultiItemAdpaterParams.get(count).getDataObject();
			
			if(dataObj instanceof List<?>){
				List<?> dataObjList = (List<?>) dataObj;
				
				for (int i = 0; i < dataObjList.size(); i++) {
					if(dataObjList.get(i) == obj){
						index = count;
						break;
					}
				}	
			}else{
				if(dataObj == obj){
					return count;
				}
			}		
		}
		return index;
	}
	
	/**
	 * Returns null when there are no rows. Otherwise it returns the row's item, or the first item
	 * of a List row.
	 */
	public Object getDataObjectAtFirstColumn(int position){
		if(mArrListMultiItemAdpaterParams == null || mArrListMultiItemAdpaterParams.size() == 0){
			return null;
		}
	 Object obj = mArrListMultiItemAdpaterParams.get(position).getDataObject();
	 if(obj instanceof List<?>)
	 return ((List<?>)obj).get(0);
	 else
		 return obj;
	}

	@Override
	public BaseAdapter getWrappedAdapter() {
		return mSingleItemAdapter;
	}

	/**
	 * A List row holds one cell per element; any other row holds one cell.
	 */
	private int getItemCountInRow(int position) {
		AdapterParams obj = mArrListMultiItemAdpaterParams.get(position);
		Object dataObj = obj.getDataObject();

		if (dataObj instanceof List<?>) {
			return ((List<?>) dataObj).size();
		} else {
			return 1;
		}
	}

	// Empty view that fills the cells of a row that have no data.
	public static class PlaceholderView extends View {

		public PlaceholderView(Context context) {
			super(context);
		}
	}


	public MultiItemListView getMultiItemListView() {
		return multiItemListView;
	}


	public void setMultiItemListView(MultiItemListView multiItemListView) {
		this.multiItemListView = multiItemListView;
		// Needs setAdapterParams first, since the view is forwarded to the inner adapter.
		mSingleItemAdapter.setMultiItemListView(this.multiItemListView);
	}


}
