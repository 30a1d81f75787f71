/*
 * Stores read ids as rows in a single-column SQLite table. insert adds one id, delete removes
 * matching rows inside a transaction, getAllRead returns every stored id in a list, and clearData
 * drops the table and runs onCreate again. Every method goes through getDB, which shares one
 * static connection among all instances and reopens it after it has been closed.
 */
package com.library.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class ReadDBHelper extends BaseDBHelper {

    /**
     * Table Name
     */
    public static final String READ_TABLE = "read_table";

    /**
     * Table columns
     */
    public static final String COL_READ_ID = "read_id";

    /**
     * Static, so all ReadDBHelper instances use the same connection; closeDB on any of them closes
     * it for the others too, and the next getDB call opens a new writable one.
     */
    private static SQLiteDatabase mDB;

    public ReadDBHelper(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        super.onCreate(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Dropping the table on any version change discards all stored ids; onCreate then
        // recreates whatever the base class defines.
        db.execSQL("DROP TABLE IF EXISTS " + READ_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + READ_TABLE);
        onCreate(db);
    }

    @Override
    public synchronized SQLiteDatabase getDB() {

        if(mDB == null || !mDB.isOpen()){
            mDB = this.getWritableDatabase();
        }
        return mDB;

    }

    @Override
    public void closeDB() {

        if(mDB != null && mDB.isOpen()){
            mDB.close();
        }
    }

    public void clearData() {

        SQLiteDatabase lDB = getDB();
        lDB.execSQL("DROP TABLE IF EXISTS " + READ_TABLE);
        onCreate(lDB);
    }

    public void insert(String readId) {

        SQLiteDatabase lDB = getDB();

        ContentValues lValues = new ContentValues();
        lValues.put(COL_READ_ID, readId);

        // COL_READ_ID is passed as the nullColumnHack, so SQLite can still build a valid INSERT
        // when the values would otherwise be empty; a null readId is stored as NULL.
        lDB.insert(READ_TABLE, COL_READ_ID, lValues);
    }

    public void delete(String readId) {

        SQLiteDatabase lDB = null;

        try {
            lDB = getDB();
            lDB.beginTransaction();

            // Removes every row equal to readId, so the same id inserted twice goes in one call;
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached, otherwise it rolls back.
            lDB.delete(READ_TABLE, COL_READ_ID + "=?", new String[]{readId});

            lDB.setTransactionSuccessful();

        } finally {
            if (lDB != null) {
                lDB.endTransaction();
            }
        }

    }

    public ArrayList<String> getAllRead() {

        SQLiteDatabase lDB = getDB();
        ArrayList<String> lReadIds = new ArrayList<String>();

        Cursor lCursor = null;

        try {

            // An SQLiteException here, such as a missing table, is caught and ignored, so the
            // method returns whatever ids were read before it, often an empty list.
            lCursor = lDB.rawQuery("SELECT * FROM " + READ_TABLE, null);

            if ((lCursor).moveToFirst()) {

                while (!lCursor.isAfterLast()) {

                    lReadIds.add(lCursor.getString(lCursor.getColumnIndex(COL_READ_ID)));
                    lCursor.moveToNext();

                }
            }
        } catch (SQLiteException e) {

        } finally {
            if (lCursor != null) {
                lCursor.close();
            }
        }

        return lReadIds;
    }

}
