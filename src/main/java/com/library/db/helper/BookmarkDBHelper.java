package com.library.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.library.basemodels.BusinessObject;
import com.library.util.Serializer;

import java.util.ArrayList;

/**
 * The bookmark table: one row per id with the serialised object, its Gson JSON (when given) and
 * its BookmarkManager.BusinessObjectType ordinal (when given).
 */
public class BookmarkDBHelper extends BaseDBHelper {

    public static final String BOOKMARK_TABLE = "bookmark_table";

    public static final String COL_ID = "id";

    public static final String COL_DATA = "data";

    public static final String COL_JSON = "json";

    public static final String COL_TYPE = "type";

    public BookmarkDBHelper(Context context) {
        super(context);
    }

    public void insert(String serialized, String id) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_DATA, serialized);
        getDB().insert(BOOKMARK_TABLE, null, values);
    }

    public void insert(String serialized, String gsonJson, String id, int type) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_DATA, serialized);
        values.put(COL_JSON, gsonJson);
        values.put(COL_TYPE, type);
        getDB().insert(BOOKMARK_TABLE, null, values);
    }

    public void delete(String id) {
        getDB().delete(BOOKMARK_TABLE, COL_ID + "=?", new String[]{id});
    }

    public void clearData() {
        getDB().delete(BOOKMARK_TABLE, null, null);
    }

    /**
     * The stored objects, in the order they were bookmarked.
     */
    public ArrayList<BusinessObject> getAllBookmarks() {
        ArrayList<BusinessObject> bookmarks = new ArrayList<BusinessObject>();
        for (String data : getColumn(COL_DATA)) {
            bookmarks.add((BusinessObject) Serializer.deserialize(data));
        }
        return bookmarks;
    }

    /**
     * The stored Gson JSON texts, in the order they were bookmarked; null for a row stored
     * without one.
     */
    public ArrayList<String> getRawBookmarks() {
        return getColumn(COL_JSON);
    }

    private ArrayList<String> getColumn(String column) {
        ArrayList<String> values = new ArrayList<String>();
        Cursor cursor = getDB().query(BOOKMARK_TABLE, new String[]{column}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }

}
