/*
 * Reads stored objects of one object type through GenericDBHelper into an in-memory list when an
 * instance is built. Each insert is written to the helper and appended to that list. The list is
 * loaded only at construction, so later inserts come only from this instance and can grow it past
 * the load limit.
 */
package com.library.managers;

import android.content.Context;

import com.library.basemodels.BusinessObject;
import com.library.db.helper.GenericDBHelper;

import java.util.ArrayList;

/**
 * A single instance, bound to the objectType of the latest getInstance call. A call with another
 * type replaces it with an instance for that type.
 */
public class GenericDBManger {

	// ===========================================================
	// Fields
	// ===========================================================
	private static GenericDBManger mGenericDBManager;

	private GenericDBHelper mGenericDBHelper;

	private ArrayList<BusinessObject> mGenericItems;

	/**
	 * Passed as the limit argument when the list is loaded at construction.
	 */
	private int limit = 10;

	private String objectType;

	// ===========================================================
	// Constructors/Singleton Methods
	// ===========================================================

	public enum BusinessObjectType {
		NEWS, PHOTO, VIDEO, MOVIEW_REVIEW
	}

	private GenericDBManger(Context context, String type) {
		mGenericItems = null;
		mGenericDBHelper = null;
		mGenericDBHelper = new GenericDBHelper(context);
		this.objectType = type;
		updateList(this.objectType);
	}

	private void updateList(String type) {
		mGenericItems = mGenericDBHelper.getSerializedObjectByObjectType(type, limit);
	}

	public static synchronized GenericDBManger getInstance(Context context, String objectType) {
		// Compared with String equals, so switching types discards the previous instance together
		// with its list.
		if (mGenericDBManager == null || !mGenericDBManager.objectType.equals(objectType)) {
			mGenericDBManager = new GenericDBManger(context, objectType);
		}
		return mGenericDBManager;
	}


	public void insertObject(BusinessObject businessObject) {
		mGenericDBHelper.insertObject(objectType, businessObject);
		// Guarded because the helper may have returned null at construction.
		if (mGenericItems == null) {
			mGenericItems = new ArrayList<BusinessObject>();
		}
		mGenericItems.add(businessObject);
	}

	public ArrayList<BusinessObject> getAllObjects() {
		if (mGenericItems == null) {
			mGenericItems = new ArrayList<BusinessObject>();
		}
		return mGenericItems;
	}

}
