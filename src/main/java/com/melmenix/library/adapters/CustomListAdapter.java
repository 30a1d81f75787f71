package com.melmenix.library.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmenix.library.CustomListView;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter{

	protected ArrayList<Object> mArrrListItems;
	protected CustomListView.OnLoadMoreCalledListner onLoadMoreCalledListner = null;
	protected CustomListView.OnGetViewCalledListner onGetViewCalledListner = null; 

	/**
	 * To remove the load more listner.
	 */
	protected Boolean hasLoadMoreListnerRemoved = false;


	/**
	 * Constructor
	 * @param context
	 */
	public CustomListAdapter(Context context) {

	}

	/**
	 * Methods can use to set the OnGetView listner to the adapter.
	 * @param onGetViewListner
	 */
	public void setOnGetViewCalledListner(CustomListView.OnGetViewCalledListner onGetViewListner){
		onGetViewCalledListner = onGetViewListner;
	}

	/**
	 * Methods can use to set the OnLoadMore listner for get the notification when user is at the end of the list for
	 * next paging.
	 * @param onLoadMore
	 */
	public void setOnLoadMoreListner(CustomListView.OnLoadMoreCalledListner onLoadMore){
		onLoadMoreCalledListner = onLoadMore;
	}

	/**
	 * Methods can be used to remove the load more listner.
	 */
	public void removeOnLoadMoreListner(){
		hasLoadMoreListnerRemoved = true;
	}


	public void setParamaters(ArrayList<?> arrListClassObjects,CustomListView.OnGetViewCalledListner objOnGetViewCalledListner){
		// Copies the given items into a new list, so later changes to the caller's list are not
		// seen. This must run before getCount, getItem or updateAdapterArrayList, which all read
		// this list.
		mArrrListItems = new ArrayList<Object>();
		mArrrListItems.addAll(arrListClassObjects);
		onGetViewCalledListner = objOnGetViewCalledListner;
	}

	/**
	 * Use this method for set the  custom list adpater array which use for frame list items.
	 * @param arrListItems To set the arrylist for frame the list .
	 */
	public void updateAdapterArrayList(ArrayList<?> arrListItems){
		// A null or empty list appends nothing, but the list is still notified.
		if(arrListItems != null && arrListItems.size() != 0){
			for (int count = 0; count < arrListItems.size(); count++) {
				Object obj = arrListItems.get(count);
				mArrrListItems.add(obj);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Return the Arraylist for repective adapter.
	 * @return ArrayList<Object>
	 */
	public ArrayList<Object> getAdapterArrayList(){
		// Returns the live backing list. Edits made through it show up only after
		// notifyDataSetChanged.
		return mArrrListItems;
	}

	/**
	 * Methods can use for remove the specific feeds from the adapter.
	 * @param obj
	 */
	public void removeItem(Object obj){
		// Removes the first element equal to obj and does not notify the list.
		mArrrListItems.remove(obj);
	}

	/**
	 * Methods can use to clear the entire ciewadpter feeds.
	 */
	public void clearAdapter() {
		mArrrListItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fires whenever the last row is bound. With 0 items, no position equals -1, so it never
		// fires.
		if(onLoadMoreCalledListner != null && ((position == getCount()-1)) && !hasLoadMoreListnerRemoved){
			// Check whether the position is equal to the last item or not.

			onLoadMoreCalledListner.loadMoreData(getCount());
		}

		return onGetViewCalledListner.onGetViewCalled(position, getItem(position),convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are removed.
		return position;
	}

	@Override
	public int getCount() {
		return mArrrListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrrListItems.get(position);
	}
}
