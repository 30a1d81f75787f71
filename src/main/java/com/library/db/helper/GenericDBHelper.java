/*
 * Stores BusinessObjects as Base64 serialised text, each row tagged by a type name, and reads back
 * one type's objects in the order they were stored, up to a limit.
 */
package com.library.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.library.basemodels.BusinessObject;
import com.library.util.Serializer;

import java.util.ArrayList;

/**
 * Serialised BusinessObjects stored under a type name.
 */
public class GenericDBHelper extends BaseDBHelper {

    public static final String GENERIC_TABLE = "generic_table";

    public static final String COL_TYPE = "type";

    public static final String COL_DATA = "data";

    public GenericDBHelper(Context context) {
        super(context);
    }

    public void insertObject(String type, BusinessObject businessObject) {
        ContentValues values = new ContentValues();
        values.put(COL_TYPE, type);
        // Serializer returns null when the object cannot be serialised, so such a row is stored
        // with null data and reads back as a null entry.
        values.put(COL_DATA, Serializer.serialize(businessObject));
        getDB().insert(GENERIC_TABLE, null, values);
    }

    /**
     * The first limit objects stored under type, in the order they were stored.
     */
    public ArrayList<BusinessObject> getSerializedObjectByObjectType(String type, int limit) {
        ArrayList<BusinessObject> objects = new ArrayList<BusinessObject>();
        // Ordering by rowid keeps the order of insertion. The limit is passed to SQL as text, so a
        // limit of 5 returns at most the 5 oldest rows of that type.
        Cursor cursor = getDB().query(GENERIC_TABLE, new String[]{COL_DATA}, COL_TYPE + "=?", new String[]{type}, null, null,
                "rowid", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                objects.add((BusinessObject) Serializer.deserialize(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return objects;
    }

}
