package com.melmenix.library.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The two views of a MultiItemListView's rows: one entry per row for MultiItemRowAdapter, and one
 * entry per item for SingleItemListAdapter.
 */
public class AdapterParamInfo {

	private List<AdapterParams> mRows;

	private List<AdapterParams> mItems = new ArrayList<AdapterParams>();

	private boolean mIsAllRowSingleItem = true;

	public AdapterParamInfo(ArrayList<AdapterParams> arrListAdapterParams) {
		mRows = arrListAdapterParams;
		for (AdapterParams row : arrListAdapterParams) {
			if (row.getDataObject() instanceof List<?>) {
				mIsAllRowSingleItem = false;
				// Each item keeps the same object reference, since the adapters match items by ==.
				for (Object item : (List<?>) row.getDataObject()) {
					AdapterParams params = new AdapterParams(item, row.mViewClassName);
					params.mScrollPositionListner = row.mScrollPositionListner;
					params.mIsFirstLast = row.mIsFirstLast;
					params.mStickyHeaderObject = row.mStickyHeaderObject;
					mItems.add(params);
				}
			} else {
				mItems.add(row);
			}
		}
	}

	public List<AdapterParams> getListForSingleItemAdapter() {
		return mItems;
	}

	public List<AdapterParams> getListForMultiItemAdapter() {
		return mRows;
	}

	public boolean isAllRowSingleItem() {
		return mIsAllRowSingleItem;
	}

}
