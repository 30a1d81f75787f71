package com.library.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.library.util.Serializer;

import java.util.Date;
import java.util.HashMap;

/**
 * The database cache of GET feeds: one row per url with its data and the time it was stored.
 */
public class FeedDBHelper extends BaseDBHelper {

    public static final String FEED_TABLE = "feed_table";

    public static final String COL_URL = "url";

    public static final String COL_DATA = "data";

    public static final String COL_TIME = "time";

    public FeedDBHelper(Context context) {
        super(context);
    }

    /**
     * Stores or replaces the url's row with the current time. Every caller passes false for the
     * flag, and it changes nothing in the row.
     */
    public void insertFeed(String url, String data, boolean flag) {
        ContentValues values = new ContentValues();
        values.put(COL_URL, url);
        values.put(COL_DATA, data);
        values.put(COL_TIME, new Date().getTime());
        getDB().insertWithOnConflict(FEED_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Fills cache and timeStamps with the url's row; false when there is none.
     */
    public boolean getFeed(String url, HashMap<String, Object> cache, HashMap<String, String> timeStamps, Boolean isModelClass) {
        Cursor cursor = getDB().query(FEED_TABLE, new String[]{COL_DATA, COL_TIME}, COL_URL + "=?", new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            String data = cursor.getString(0);
            cache.put(url, isModelClass ? Serializer.deserialize(data) : data);
            timeStamps.put(url, String.valueOf(cursor.getLong(1)));
            return true;
        } finally {
            cursor.close();
        }
    }

    public void clearData() {
        getDB().delete(FEED_TABLE, null, null);
    }

}
