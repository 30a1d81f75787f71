/*
 * Stores bookmarked BusinessObjects through BookmarkDBHelper and keeps an in-memory copy of them
 * that is reloaded from the database after every insert or delete. One lazily created instance
 * holds both the helper and the list. Duplicate checks compare ids against that in-memory list, so
 * each add depends on the list having been refreshed after the previous write. The Context given
 * to the first getInstance call is the one the helper keeps.
 */
package com.library.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.library.basemodels.BusinessObject;
import com.library.constants.AppConstants;
import com.library.db.helper.BookmarkDBHelper;
import com.library.util.Serializer;

import java.util.ArrayList;

public class BookmarkManager {

	// ===========================================================
	// Fields
	// ===========================================================
	private static BookmarkManager mBookmarkManager;

	private BookmarkDBHelper mBookmarkDBHelper;

	/**
	 * Replaced wholesale by updateList and scanned by isBookmarked; getBookmarksList substitutes
	 * an empty list when it is null.
	 */
	private ArrayList<BusinessObject> mBookarkedItemList;

	// ===========================================================
	// Constructors/Singleton Methods
	// ===========================================================

	public enum BusinessObjectType {
		NEWS, PHOTO, VIDEO, MOVIEW_REVIEW
	}

	private BookmarkManager(Context context) {
		mBookarkedItemList = null;
		mBookmarkDBHelper = null;
		mBookmarkDBHelper = new BookmarkDBHelper(context);

		// Loads existing bookmarks right away, so the first add can already detect duplicates.
		updateList();
	}

	private void updateList() {
		mBookarkedItemList = mBookmarkDBHelper.getAllBookmarks();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls ignore
	 * their Context.
	 */
	public static synchronized BookmarkManager getInstance(Context context) {
		if (mBookmarkManager == null) {
			mBookmarkManager = new BookmarkManager(context);
		}
		return mBookmarkManager;
	}

	public ArrayList<String> getRawBookmarkList() {
		return mBookmarkDBHelper.getRawBookmarks();
	}

	public ArrayList<BusinessObject> getBookmarksList() {
		if (mBookarkedItemList == null) {
			mBookarkedItemList = new ArrayList<BusinessObject>();
		}
		return mBookarkedItemList;
	}

	/**
	 * Serializes the object and stores it under its id only when no bookmark with that id exists.
	 * It returns true on insert and false on a duplicate, and an object whose id is null throws
	 * from isBookmarked.
	 */
	public boolean addBookmark(BusinessObject businessObject) {
		boolean result = false;
		if (!isBookmarked(businessObject)) {
			mBookmarkDBHelper.insert(Serializer.serialize(businessObject),
					businessObject.getId());
			updateList();
			result = true;
		} else {
			if (AppConstants.DBG_LEVEL) {
				Log.d("Test",
						"BusinessObject is already present in Bookmarked list");
			}
		}
		return result;
	}

	public boolean addBookmark(BusinessObject businessObject,
			BusinessObjectType type) {
		boolean result = false;
		if (!isBookmarked(businessObject)) {
			// Stores both the Serializer form and a Gson JSON copy together with the type's
			// ordinal, so PHOTO is saved as 1.
			mBookmarkDBHelper.insert(Serializer.serialize(businessObject),
					new Gson().toJson(businessObject), businessObject.getId(),
					type.ordinal());
			updateList();
			result = true;
		} else {
			if (AppConstants.DBG_LEVEL) {
				Log.d("Test",
						"BusinessObject is already present in Bookmarked list");
			}
		}
		return result;
	}

	public boolean deleteBookmark(BusinessObject businessObject) {
		// Returns true for any non-null object, whether or not a row with that id existed.
		boolean result = false;
		if (businessObject != null) {
			mBookmarkDBHelper.delete(businessObject.getId());
			updateList();
			result = true;
		}
		return result;
	}

	public boolean isBookmarked(BusinessObject businessObject) {
		boolean returnValue = false;

		String boID = businessObject.getId();
		if (boID == null) {
			throw new NullPointerException(
					"BusinessObject id should not be null.. businessObject.getId() returning null.. ");
		}

		// Linear scan by id, so the cost grows with the number of bookmarks.
		for (BusinessObject eachBO : mBookarkedItemList) {
			if (boID.equals(eachBO.getId())) {
				returnValue = true;
				break;
			}
		}

		return returnValue;
	}

	public void clearBookMark() {
		mBookmarkDBHelper.clearData();
		// Guarded because the list can still be null if the helper returned null.
		if (mBookarkedItemList != null) {
			mBookarkedItemList.clear();
		}
	}
}
