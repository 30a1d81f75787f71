/*
 * Gives every table helper the same SQLite file and version, so whichever helper opens the
 * database first creates all four tables, including ones it never uses.
 */
package com.library.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's one database; onCreate creates every table it needs, and may run again.
 */
public abstract class BaseDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "library.db";

    private static final int DB_VERSION = 1;

    public BaseDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade run these statements again on a database that already has
        // the tables. The url primary key is what lets FeedDBHelper's replace-on-conflict
        // overwrite a url's row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + FeedDBHelper.FEED_TABLE + " (" + FeedDBHelper.COL_URL + " TEXT PRIMARY KEY, "
                + FeedDBHelper.COL_DATA + " TEXT, " + FeedDBHelper.COL_TIME + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ReadDBHelper.READ_TABLE + " (" + ReadDBHelper.COL_READ_ID + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BookmarkDBHelper.BOOKMARK_TABLE + " (" + BookmarkDBHelper.COL_ID + " TEXT PRIMARY KEY, "
                + BookmarkDBHelper.COL_DATA + " TEXT, " + BookmarkDBHelper.COL_JSON + " TEXT, " + BookmarkDBHelper.COL_TYPE + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GenericDBHelper.GENERIC_TABLE + " (" + GenericDBHelper.COL_TYPE + " TEXT, "
                + GenericDBHelper.COL_DATA + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only adds tables that are missing; existing tables keep their old columns, so
        // changing a column needs more than raising DB_VERSION.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper keeps the database open between calls and opens it again after closeDB.
     */
    public synchronized SQLiteDatabase getDB() {
        return getWritableDatabase();
    }

    public void closeDB() {
        close();
    }

}
