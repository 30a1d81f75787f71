/*
 * Supplies a fixed number of grid cells and hands each cell's view building to a get-view
 * listener. When the last cell is built, it also asks a load-more listener for more data. The
 * count comes only from the constructor or setCount, while getItem always returns null and
 * getItemId always returns 0.
 */
package com.melmenix.library.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmenix.library.CustomGridView;

public class CustomGridViewAdapter extends BaseAdapter{

	protected CustomGridView.OnGetViewCalledListner onGetViewCalledListner = null;
	protected CustomGridView.OnLoadMoreCalledListner onLoadMoreCalledListner = null;

	protected int mItemCount = 0;
	private CustomGridView mGrid;
	/**
	 * To remove the load more listner.
	 */
	protected Boolean hasLoadMoreListnerRemoved = false;

	public CustomGridViewAdapter(int itemCount, CustomGridView.OnGetViewCalledListner onGetViewCalledListner) {
		this.mItemCount = itemCount;
		this.onGetViewCalledListner = onGetViewCalledListner;

	}


	public void removeOnLoadMoreListner(){
		hasLoadMoreListnerRemoved = true;
	}

	public void setOnLoadMoreListner(CustomGridView.OnLoadMoreCalledListner obj) {
		onLoadMoreCalledListner = obj;
	}

	public void setGridView(CustomGridView grid){
		mGrid = grid;
	}

	@Override
	public int getCount() {
		return mItemCount;
	}

	public void setCount(int count) {
		this.mItemCount = count;
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a count of 20, building position 19 calls loadMoreData(20). Once
		// removeOnLoadMoreListner has set the flag, this call stops even though the listener field
		// is still set.
		if (onLoadMoreCalledListner != null && ((position == getCount() - 1)) && !hasLoadMoreListnerRemoved) {
			// Check whether the position is equal to the last item or not.
			onLoadMoreCalledListner.loadMoreData(getCount());
		}

		return onGetViewCalledListner.onGetViewCalled(convertView, position,
				parent);
	}

}
