package com.melmenix.library.helpers;

import com.melmenix.library.interfaces.MultiListInterfaces;

/**
 * One row of a MultiItemListView: a data object, or a List of data objects shown side by side,
 * and the listener that builds each item's view.
 */
public class AdapterParams {

	Object mDataObject;

	MultiListInterfaces.OnMultiListGetViewCalledListner mViewClassName;

	MultiListInterfaces.OnMultiListScrollPositionListner mScrollPositionListner;

	boolean mIsFirstLast;

	Object mStickyHeaderObject;

	public AdapterParams(Object dataObject, MultiListInterfaces.OnMultiListGetViewCalledListner viewClassName) {
		mDataObject = dataObject;
		mViewClassName = viewClassName;
	}

	public Object getDataObject() {
		return mDataObject;
	}

	public MultiListInterfaces.OnMultiListGetViewCalledListner getViewClassName() {
		return mViewClassName;
	}

	public MultiListInterfaces.OnMultiListScrollPositionListner getOnMultiListItemScrollPositionListner() {
		return mScrollPositionListner;
	}

	public void setOnMultiListItemScrollPositionListner(MultiListInterfaces.OnMultiListScrollPositionListner listner) {
		mScrollPositionListner = listner;
	}

	/**
	 * True for the item where the sticky-header region starts.
	 */
	public boolean isFirstLast() {
		return mIsFirstLast;
	}

	public void setFirstLast(boolean isFirstLast) {
		mIsFirstLast = isFirstLast;
	}

	public Object getStickyHeaderObject() {
		return mStickyHeaderObject;
	}

	public void setStickyHeaderObject(Object stickyHeaderObject) {
		mStickyHeaderObject = stickyHeaderObject;
	}

}
