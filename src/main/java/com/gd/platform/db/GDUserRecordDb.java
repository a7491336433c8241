/*
 * Keeps a local SQLite table of login records and reads them back. save, update, both query
 * methods and delete each call open for a writable database, run their statements and then call
 * close, so callers never manage the connection themselves. The private queryInner and updateInner
 * use the already-open database and are called only from save. Rows are matched on user id plus
 * user name, the single-record query also matches the login type, and the list query returns every
 * row.
 */
package com.gd.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gd.platform.dto.GDUserRecordInfo;
import com.gd.sdk.db.GDSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class GDUserRecordDb {
    private SQLiteDatabase database;
    private GDSQLiteHelper dbHelper;
    private static final int VERSION = 1;


    public static final String TABLE_NAME = "gd_user_account";
    /**
     * These column names are non-final, but sql below is built from them when the class loads, so
     * reassigning one later changes the names used in queries but not the columns of the created
     * table.
     */
    public static String USER_ACCOUNT_ID = "gd_user_id";
    public static String USER_ACCOUNT_NAME = "gd_user_name";
    public static String USER_ACCOUNT_TOKAN = "gd_user_token";
    public static String USER_ACCOUNT_TYPE = "gd_user_login_type";
    public static String USER_FB_USER_ID = "fbUserID";


    /**
     * The schema has no unique constraint on user id and name; save keeps one row per pair by
     * checking for a match before it inserts.
     */
    public static String sql = " CREATE TABLE " + TABLE_NAME + " ("
            + GDSQLiteHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + USER_ACCOUNT_ID + " varchar ,"
            + USER_ACCOUNT_NAME + " varchar ," + USER_ACCOUNT_TOKAN + " varchar ," + USER_FB_USER_ID + " varchar ," + USER_ACCOUNT_TYPE
            + " integer );";

    public GDUserRecordDb(Context context, boolean isDebug) {
        dbHelper = new GDSQLiteHelper(context, VERSION, "login_record.db", TABLE_NAME, sql, isDebug);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Works as an upsert: if a row with the same user id and user name exists, only its name,
     * login type and token are rewritten, and fbUserID keeps its old value; otherwise a new row
     * with all five columns is inserted.
     */
    public void save(GDUserRecordInfo userInfo) {
        open();
        // queryInner reads from the database opened on the line above, so this call must stay
        // after open().
        GDUserRecordInfo info = queryInner(userInfo);
        if (info != null) {
            updateInner(userInfo);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(USER_ACCOUNT_ID, userInfo.getUserId());
            contentValues.put(USER_ACCOUNT_NAME, userInfo.getUserName());
            contentValues.put(USER_ACCOUNT_TOKAN, userInfo.getUserSessionid());
            contentValues.put(USER_ACCOUNT_TYPE, userInfo.getUserLoginType());
            contentValues.put(USER_FB_USER_ID, userInfo.getFbUserID());
            database.insert(TABLE_NAME, null, contentValues);
        }
        close();
    }

    private void updateInner(GDUserRecordInfo userInfo) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_ACCOUNT_NAME, userInfo.getUserName());
        contentValues.put(USER_ACCOUNT_TYPE, userInfo.getUserLoginType());
        contentValues.put(USER_ACCOUNT_TOKAN, userInfo.getUserSessionid());
        // The name is both set and used in the WHERE clause, so the stored name never actually
        // changes; only login type and token take new values.
        database.update(TABLE_NAME, contentValues, USER_ACCOUNT_ID + "=? and " + USER_ACCOUNT_NAME + "=?",
                new String[]{userInfo.getUserId(), userInfo.getUserName()});
    }

    /**
     * Same statement as updateInner but with its own open and close; when no row matches the id
     * and name, nothing is written and nothing is reported.
     */
    public void update(GDUserRecordInfo userInfo) {
        open();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_ACCOUNT_NAME, userInfo.getUserName());
        contentValues.put(USER_ACCOUNT_TYPE, userInfo.getUserLoginType());
        contentValues.put(USER_ACCOUNT_TOKAN, userInfo.getUserSessionid());
        database.update(TABLE_NAME, contentValues, USER_ACCOUNT_ID + "=? and " + USER_ACCOUNT_NAME + "=?",
                new String[]{userInfo.getUserId(), userInfo.getUserName()});
        close();
    }

    public GDUserRecordInfo query(GDUserRecordInfo userInfo) {
        open();
        GDUserRecordInfo info = null;
        Cursor cursor = null;
        try {
            // The login type is an int, so it is turned into a string with + "" to serve as a
            // bound argument.
            cursor = database.rawQuery("select * from " + TABLE_NAME + " where " + USER_ACCOUNT_ID + "=? and "
                    + USER_ACCOUNT_NAME + "=? and "+USER_ACCOUNT_TYPE+" =? ", new String[]{
                    userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserLoginType() + ""});
            // If several rows match, each pass replaces info, so the last row wins; the user id is
            // never copied into the result.
            while (cursor.moveToNext()) {
                // a partly filled record is still returned if reading a column fails
                info = new GDUserRecordInfo();
                info.setUserName(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NAME)));
                info.setUserSessionid(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_TOKAN)));
                info.setUserLoginType(cursor.getInt(cursor.getColumnIndex(USER_ACCOUNT_TYPE)));
                info.setFbUserID(cursor.getString(cursor.getColumnIndex(USER_FB_USER_ID)));
            }
        } catch (Exception e) {
            // Any failure is only printed, so the method returns null when the query itself fails,
            // or whatever record was built before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        close();
        return info;
    }

    /**
     * Unlike query(GDUserRecordInfo) it does not filter on login type; save only checks the result
     * for null.
     */
    private GDUserRecordInfo queryInner(GDUserRecordInfo userInfo) {
        GDUserRecordInfo info = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_NAME + " where " + USER_ACCOUNT_ID + "=? and "
                    + USER_ACCOUNT_NAME + "=?", new String[]{
                    userInfo.getUserId(), userInfo.getUserName()});
            while (cursor.moveToNext()) {
                // a partly filled record is still returned if reading a column fails
                info = new GDUserRecordInfo();
                info.setUserName(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NAME)));
                info.setUserSessionid(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_TOKAN)));
                info.setUserLoginType(cursor.getInt(cursor.getColumnIndex(USER_ACCOUNT_TYPE)));
                info.setFbUserID(cursor.getString(cursor.getColumnIndex(USER_FB_USER_ID)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public List<GDUserRecordInfo> query() {
        open();
        List<GDUserRecordInfo> list = new ArrayList<GDUserRecordInfo>();
        Cursor cursor = null;
        try {
            // ID DESC puts the most recently inserted row first, since ID is an autoincrement key.
            cursor = database.rawQuery("select * from " + TABLE_NAME+" ORDER BY " + GDSQLiteHelper.ID+" DESC", null);
            while (cursor.moveToNext()) {
                GDUserRecordInfo info = new GDUserRecordInfo();
                info.setUserId( cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_ID)));
                info.setUserName(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_NAME)));
                info.setUserSessionid(cursor.getString(cursor.getColumnIndex(USER_ACCOUNT_TOKAN)));
                info.setUserLoginType(cursor.getInt(cursor.getColumnIndex(USER_ACCOUNT_TYPE)));
                info.setFbUserID(cursor.getString(cursor.getColumnIndex(USER_FB_USER_ID)));
                list.add(info);
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the list, so an empty list means either no rows
            // or an early failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        close();
        return list;
    }

    public int delete(String userid,String name){
        open();
        // The return value is the number of rows removed, 0 when no row has that user id and name.
        int i = database.delete(TABLE_NAME,USER_ACCOUNT_ID + "=? and " + USER_ACCOUNT_NAME + "=?",
                new String[]{userid, name});
        close();
        return i;
    }

}
