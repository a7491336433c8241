/*
 * Stores, per user id, which phone, email and Facebook accounts are bound, in one SQLite table
 * created through GDSQLiteHelper. The public save and query methods each open the database, do
 * their work and close it again, so callers need no open or close calls of their own. save looks
 * the user up with queryInner and then either inserts a new row or lets updateInner merge the new
 * values into the existing row. Those private helpers therefore assume the shared database field
 * is already open.
 */
package com.gd.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gd.platform.dto.GDBindingUserRecord;
import com.gd.sdk.db.GDSQLiteHelper;

/**
 * 本地用户绑定帐号记录数据库
 *
 */
public class GDBindingUserRecordDb {

    /**
     * Table name, handed to GDSQLiteHelper together with the creation SQL.
     */
    public static final String TABLE_NAME = "gd_user_binding_account";

    /**
     * Passed unchanged to GDSQLiteHelper as the version for login_binding_record.db.
     */
    private final static int VERSION = 4;

    /**
     * Creation statement built once in the static block below and given to the helper by the
     * constructor; being a mutable static, the constructor uses whatever value it holds at that
     * moment.
     */
    public static String sql;

    // 用户ID
    public static String USER_BINDING_USER_ID = "gd_user_user_id";

    // 绑定帐号类型
    public static String USER_BINDING_TYPE_PHONE = "gd_user_type_phone";
    public static String USER_BINDING_TYPE_EMAIL = "gd_user_type_email";
    public static String USER_BINDING_TYPE_FACEBOOK = "gd_user_type_facebook";

    // 绑定帐号
    public static String USER_BINDING_PHONE_ACCOUNT = "gd_user_phone_account";
    public static String USER_BINDING_EMAIL_ACCOUNT = "gd_user_email_account";
    public static String USER_BINDING_FACEBOOK_ACCOUNT = "gd_user_facebook_account";


    static {
        // Every column except the auto-increment id is declared varchar, including the three type
        // columns that queries read back with getInt; SQLite's type affinity lets such stored
        // values be read as integers.
        sql = " CREATE TABLE " + TABLE_NAME + " ("
                + GDSQLiteHelper.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + USER_BINDING_USER_ID + " varchar, "
                + USER_BINDING_TYPE_PHONE + " varchar, "
                + USER_BINDING_PHONE_ACCOUNT + " varchar, "
                + USER_BINDING_TYPE_EMAIL + " varchar, "
                + USER_BINDING_EMAIL_ACCOUNT + " varchar, "
                + USER_BINDING_TYPE_FACEBOOK + " varchar, "
                + USER_BINDING_FACEBOOK_ACCOUNT + " varchar "
                + ");";
    }

    private GDSQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public GDBindingUserRecordDb(Context context, boolean productEnv) {
        // Only builds the helper; no database is opened until open() is called.
        dbHelper = new GDSQLiteHelper(context, VERSION, "login_binding_record.db", TABLE_NAME, sql, productEnv);
    }

    public void open() {
        // Keeps the writable handle in database, which queryInner, updateInner and clear use
        // directly.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper, leaving database pointing at a closed handle until the next
        // open().
        dbHelper.close();
    }

    /**
     * 添加或修改绑定帐号信息
     */
    public void save(GDBindingUserRecord bindingUserRecord) {
        // Opened here because the lookup and the insert or update below run on the shared database
        // field.
        open();
        // An existing row for the same user id decides between insert and merge, so save adds no
        // second row for an id it can find.
        GDBindingUserRecord oldBindingUserRecord = queryInner(bindingUserRecord.getUserId());
        if (oldBindingUserRecord == null) {
            ContentValues values = new ContentValues();
            values.put(USER_BINDING_USER_ID, bindingUserRecord.getUserId());
            values.put(USER_BINDING_TYPE_PHONE, bindingUserRecord.getUserTypePhone());
            values.put(USER_BINDING_PHONE_ACCOUNT, bindingUserRecord.getUserPhoneName());
            values.put(USER_BINDING_TYPE_EMAIL, bindingUserRecord.getUserTypeEmail());
            values.put(USER_BINDING_EMAIL_ACCOUNT, bindingUserRecord.getUserEmailName());
            values.put(USER_BINDING_TYPE_FACEBOOK, bindingUserRecord.getUserTypeFacebook());
            values.put(USER_BINDING_FACEBOOK_ACCOUNT, bindingUserRecord.getUserFacebookName());
            // First save for this user stores all six fields as given, nulls included.
            database.insert(TABLE_NAME, null, values);
        } else {
            // Existing user: fields are merged rather than overwritten, see updateInner.
            updateInner(oldBindingUserRecord, bindingUserRecord);
        }
        close();
    }

    /**
     * Same lookup as query but without opening or closing, for use inside save while the database
     * is open. Returns null when no row matches or the query fails before a row is read.
     */
    private GDBindingUserRecord queryInner(String userId) {
        GDBindingUserRecord record = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from "
                    + TABLE_NAME + " where " + USER_BINDING_USER_ID
                    + "=?", new String[]{userId});

            // If several rows share the id, each pass replaces record, so the last row read is
            // returned.
            while (cursor.moveToNext()) {
                record = new GDBindingUserRecord();
                record.setUserId(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_USER_ID)));
                record.setUserTypePhone(cursor.getInt(cursor
                        .getColumnIndex(USER_BINDING_TYPE_PHONE)));
                record.setUserPhoneName(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_PHONE_ACCOUNT)));
                record.setUserTypeEmail(cursor.getInt(cursor
                        .getColumnIndex(USER_BINDING_TYPE_EMAIL)));
                record.setUserEmailName(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_EMAIL_ACCOUNT)));
                record.setUserTypeFacebook(cursor.getInt(cursor
                        .getColumnIndex(USER_BINDING_TYPE_FACEBOOK)));
                record.setUserFacebookName(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_FACEBOOK_ACCOUNT)));
            }

        } catch (Exception e) {
            // Errors are only printed; the caller then receives whatever record held, possibly
            // null.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return record;
    }

    /**
     * Builds the row to write from the new record, falling back to the old one per account kind: a
     * kind comes from the new record only when its account name is non-null, and its type travels
     * with the name. Example: old phone p1, email e1; new phone null, email e2, Facebook f2 gives
     * stored phone p1, email e2, Facebook f2.
     */
    private void updateInner(GDBindingUserRecord oldBindingUserRecord, GDBindingUserRecord newBindingUserRecord) {

        ContentValues values = new ContentValues();
        GDBindingUserRecord bindingUserRecord = new GDBindingUserRecord();
        // A null name means no change for this kind, so save cannot clear a stored account.
        if (newBindingUserRecord.getUserPhoneName() != null) {
            bindingUserRecord.setUserTypePhone(newBindingUserRecord.getUserTypePhone());
            bindingUserRecord.setUserPhoneName(newBindingUserRecord.getUserPhoneName());
        } else if (oldBindingUserRecord != null) {
            bindingUserRecord.setUserTypePhone(oldBindingUserRecord.getUserTypePhone());
            bindingUserRecord.setUserPhoneName(oldBindingUserRecord.getUserPhoneName());
        }
        if (newBindingUserRecord.getUserEmailName() != null) {
            bindingUserRecord.setUserTypeEmail(newBindingUserRecord.getUserTypeEmail());
            bindingUserRecord.setUserEmailName(newBindingUserRecord.getUserEmailName());
        } else if (oldBindingUserRecord != null) {
            bindingUserRecord.setUserTypeEmail(oldBindingUserRecord.getUserTypeEmail());
            bindingUserRecord.setUserEmailName(oldBindingUserRecord.getUserEmailName());
        }
        if (newBindingUserRecord.getUserFacebookName() != null) {
            bindingUserRecord.setUserTypeFacebook(newBindingUserRecord.getUserTypeFacebook());
            bindingUserRecord.setUserFacebookName(newBindingUserRecord.getUserFacebookName());
        } else if (oldBindingUserRecord != null) {
            bindingUserRecord.setUserTypeFacebook(oldBindingUserRecord.getUserTypeFacebook());
            bindingUserRecord.setUserFacebookName(oldBindingUserRecord.getUserFacebookName());
        }

        // The user id column is left out of values, so the matched row keeps its id.
        values.put(USER_BINDING_TYPE_PHONE, bindingUserRecord.getUserTypePhone());
        values.put(USER_BINDING_PHONE_ACCOUNT, bindingUserRecord.getUserPhoneName());
        values.put(USER_BINDING_TYPE_EMAIL, bindingUserRecord.getUserTypeEmail());
        values.put(USER_BINDING_EMAIL_ACCOUNT, bindingUserRecord.getUserEmailName());
        values.put(USER_BINDING_TYPE_FACEBOOK, bindingUserRecord.getUserTypeFacebook());
        values.put(USER_BINDING_FACEBOOK_ACCOUNT, bindingUserRecord.getUserFacebookName());

        // Matches on the new record's user id, the same id save used for the lookup, so the row
        // found there is the one updated.
        database.update(TABLE_NAME, values, USER_BINDING_USER_ID + "=?", new String[]{newBindingUserRecord.getUserId()});
    }


    /**
     * 查询
     */
    public GDBindingUserRecord query(String userId) {
        // Opens and later closes the database itself, so it can be called without a prior open().
        open();
        GDBindingUserRecord record = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from "
                    + TABLE_NAME + " where " + USER_BINDING_USER_ID
                    + "=?", new String[]{userId});

            // With duplicate rows the last one read wins, as in queryInner.
            while (cursor.moveToNext()) {
                record = new GDBindingUserRecord();
                record.setUserId(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_USER_ID)));
                record.setUserTypePhone(cursor.getInt(cursor
                        .getColumnIndex(USER_BINDING_TYPE_PHONE)));
                record.setUserPhoneName(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_PHONE_ACCOUNT)));
                record.setUserTypeEmail(cursor.getInt(cursor
                        .getColumnIndex(USER_BINDING_TYPE_EMAIL)));
                record.setUserEmailName(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_EMAIL_ACCOUNT)));
                record.setUserTypeFacebook(cursor.getInt(cursor
                        .getColumnIndex(USER_BINDING_TYPE_FACEBOOK)));
                record.setUserFacebookName(cursor.getString(cursor
                        .getColumnIndex(USER_BINDING_FACEBOOK_ACCOUNT)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Still reached when the query threw, because the catch above swallows the exception.
        close();
        return record;
    }

    /**
     * 清空本地绑定帐号记录
     */
    private void clear() {
        // Removes every binding record for all users.
        String sql = "DELETE FROM " + TABLE_NAME + ";";
        // SQLite keeps AUTOINCREMENT counters in sqlite_sequence; setting seq to 0 makes the next
        // inserted row get id 1 again.
        String update_seq_sql = "update sqlite_sequence set seq=0 where name='" + TABLE_NAME + "'";
        // Both statements run on the database field without opening it, so open() must have been
        // called first.
        database.execSQL(sql);
        database.execSQL(update_seq_sql);
    }

}
