/*
 * Stores heart-rate readings in one SQLite table where every column except the autoincrement id is
 * text. Writes go through the add, update, sync-update and delete methods, and each write opens
 * the writable database and closes it for add and update. Reads run a raw query and map cursor
 * columns by position, so the column order declared in onCreate is what the readers depend on. The
 * sync column doubles as a state flag: queries exclude or select rows with '2', and select rows
 * with '0'.
 */
package com.dalvitix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "ultimateheartrate";

    // table name
    public static final String TABLE_HEART_RATE = "heart_rate";

    // Table column names
    public static final String KEY_ID = "id";
    public static final String KEY_HEART_RATE = "heart_beat";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_FEEL = "feel";
    public static final String KEY_NOTE = "note";
    /**
     * getSync and the tag 4 and 5 queries write the column name "sync" literally instead of using
     * this constant, so renaming it means changing those strings too.
     */
    public static final String KEY_ISSYNC = "sync";
    public static final String KEY_MONTH = "month";
    public static final String KEY_YEAR = "year";

    /**
     * The helper creates or opens the database named DATABASE_NAME at version 1. onCreate runs
     * only when no database file exists yet.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    public void onCreate(SQLiteDatabase db) {

        // This column order fixes the cursor indexes 0 to 9 read in getHeartBeat, so adding or
        // reordering columns shifts every index there.
        String CREATE_RATE_TABLE = "CREATE TABLE " + TABLE_HEART_RATE + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                + KEY_HEART_RATE + " TEXT NULL,"
                + KEY_TYPE + " TEXT NULL,"
                + KEY_DATE + " TEXT NULL,"
                + KEY_TIME + " TEXT NULL,"
                + KEY_FEEL + " TEXT NULL,"
                + KEY_NOTE + " TEXT NULL,"
                + KEY_ISSYNC + " TEXT NULL,"
                + KEY_MONTH + " TEXT NULL,"
                + KEY_YEAR + " TEXT NULL)";
        db.execSQL(CREATE_RATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The id is bound as a query argument. An id with no matching row deletes nothing.
     */
    public void deleterow(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HEART_RATE, KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * With a null where clause every row is deleted, but the table itself remains.
     */
    public void deletetable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HEART_RATE, null, null);
    }

    /**
     * Overwrites all nine data columns of the row with this id, including sync, month and year. An
     * unmatched id updates nothing.
     */
    public void UpdateBeat(String id, String heart_beat, String type, String date, String time, String feel, String note, String sync, String month, String year) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_HEART_RATE, heart_beat);
        values.put(KEY_TYPE, type);
        values.put(KEY_DATE, date);
        values.put(KEY_TIME, time);
        values.put(KEY_FEEL, feel);
        values.put(KEY_NOTE, note);
        values.put(KEY_ISSYNC, sync);
        values.put(KEY_MONTH, month);
        values.put(KEY_YEAR, year);

        // Updating row
        db.update(TABLE_HEART_RATE, values, "" + KEY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close(); // Closing database connection
    }

    // Adding new Beat
    public void addBeat(String heart_beat, String type, String date, String time, String feel, String note, String sync, String month, String year) {
        // The new row gets the next autoincrement id. Tag 2 in getHeartBeat reads the row with the
        // highest id to get the latest insert back.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_HEART_RATE, heart_beat);
        values.put(KEY_TYPE, type);
        values.put(KEY_DATE, date);
        values.put(KEY_TIME, time);
        values.put(KEY_FEEL, feel);
        values.put(KEY_NOTE, note);
        values.put(KEY_ISSYNC, sync);
        values.put(KEY_MONTH, month);
        values.put(KEY_YEAR, year);
        db.insert(TABLE_HEART_RATE, null, values);
        db.close(); // Closing database connection
    }

    // Getting beats by query tag
    public List<Heart_Rate> getHeartBeat(int tag, String month, String year) {
        List<Heart_Rate> hlist = new ArrayList<Heart_Rate>();
        String selectQuery = "";
        String[] selectionArgs = null;
        // Tag selects the query: 0 is one month and year excluding sync '2', 1 is one row per
        // month, 2 is the newest row, 3 is a row by id, 4 is rows with sync '0', and 5 is rows
        // with sync '2'.
        if (tag == 0) {

            // Month and year are fixed by the WHERE clause, so the effective ordering is by date
            // descending, compared as text because the column is TEXT.
            selectQuery = "SELECT  * FROM " + TABLE_HEART_RATE + " WHERE " + KEY_MONTH + "=? AND "
                    + KEY_YEAR + "=? AND " + KEY_ISSYNC + "!='2'"
                    + "  ORDER BY " + KEY_YEAR + " DESC," + KEY_MONTH + " DESC," + KEY_DATE + " DESC";
            selectionArgs = new String[]{String.valueOf(month), String.valueOf(year)};

        } else if (tag == 1) {

            // one whole row for each distinct month, as the loop below reads every column
            selectQuery = "SELECT * FROM " + TABLE_HEART_RATE + " GROUP BY " + KEY_MONTH;

        } else if (tag == 2) {

            // With AUTOINCREMENT the highest id is the most recently inserted row, so this returns
            // at most one reading.
            selectQuery = "SELECT * FROM " + TABLE_HEART_RATE + " ORDER BY "
                    + KEY_ID + " DESC LIMIT 1";

        } else if (tag == 3) {

            // the month argument carries the row id here
            selectQuery = "SELECT * FROM " + TABLE_HEART_RATE + " WHERE id=?";
            selectionArgs = new String[]{String.valueOf(month)};
        } else if (tag == 4) {

            selectQuery = "SELECT * FROM " + TABLE_HEART_RATE + " WHERE sync='0'";
        } else if (tag == 5) {

            selectQuery = "SELECT * FROM " + TABLE_HEART_RATE + " WHERE sync='2'";
        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        // An empty result makes moveToFirst return false, so the method returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                Heart_Rate mrate = new Heart_Rate();
                // SELECT * returns all ten columns in the onCreate order: id, heart_beat, type,
                // date, time, feel, note, sync, month, year.
                mrate.setId(cursor.getString(0));
                mrate.setHeart_beat(cursor.getString(1));
                mrate.setType(cursor.getString(2));
                mrate.setDate(cursor.getString(3));
                mrate.setTime(cursor.getString(4));
                mrate.setFeel(cursor.getString(5));
                mrate.setNote(cursor.getString(6));
                mrate.setSync(cursor.getString(7));
                mrate.setMonth(cursor.getString(8));
                mrate.setYear(cursor.getString(9));
                // Adding rate to list
                hlist.add(mrate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return hlist;
    }


    public List<Heart_Rate_Month> getHeartBeatMonth() {
        List<Heart_Rate_Month> hlist = new ArrayList<Heart_Rate_Month>();
        String selectQuery = "";

        // AVG treats numeric text as numbers, e.g. readings "70" and "75" give 72.5, returned by
        // getString as "72.5". The id is a bare column in a grouped query, so SQLite takes it from
        // one row of each month group.
        selectQuery = "SELECT " + KEY_YEAR + "," + KEY_MONTH + ",AVG(" + KEY_HEART_RATE + ")," + KEY_ID
                + "  FROM " + TABLE_HEART_RATE + " WHERE " + KEY_ISSYNC + "!='2'"
                + " GROUP BY " + KEY_YEAR + "," + KEY_MONTH + " ORDER BY " + KEY_YEAR + " DESC," + KEY_MONTH + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Heart_Rate_Month mrate = new Heart_Rate_Month();
                // The result column positions follow the SELECT list: 0 is year, 1 is month, 2 is
                // the average and 3 is id.
                mrate.setMonth(cursor.getString(1));
                mrate.setYear(cursor.getString(0));
                mrate.setAvg(cursor.getString(2));
                mrate.setId(cursor.getString(3));
                // Adding month summary to list
                hlist.add(mrate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return hlist;
    }

    /**
     * Changes only the sync flag of one row and leaves the reading data as it is.
     */
    public void updatetable(String id, String sync) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ISSYNC, sync);

        // Updating row
        db.update(TABLE_HEART_RATE, values, "" + KEY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close(); // Closing database connection
    }

    // Checks whether any row has the given sync state
    public boolean getSync(String post_id) {
        // The post_id argument is compared with the sync column, not the id column, so this
        // answers whether any row has that sync value.
        String selectQuery = "SELECT * FROM " + TABLE_HEART_RATE + " WHERE "
                + "sync" + "=?";
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(post_id)});
        // The result is true as soon as one matching row exists. The rest of the cursor is not
        // read.
        if (cursor.moveToFirst()) {
            cursor.getString(0);
            result = true;
        }
        cursor.close();
        return result;
    }

}
