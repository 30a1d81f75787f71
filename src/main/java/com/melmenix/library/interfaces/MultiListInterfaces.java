package com.melmenix.library.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * The callbacks a MultiItemListView's items carry in their AdapterParams.
 */
public interface MultiListInterfaces {

	/**
	 * Builds an item's view; each distinct listener is one view type of the list.
	 */
	public interface OnMultiListGetViewCalledListner {
		public View onGetViewCalled(View convertView, ViewGroup parent, Object dataObject, Boolean isScrolling);
	}

	/**
	 * Told the sticky-header object of the first visible item, and whether the header shows.
	 */
	public interface OnMultiListScrollPositionListner {
		public void onMultiListItemAtFirstVisiblePosition(Object stickyHeaderObj, boolean showHeader);
	}

}
