package com.gd.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database file holding one table of the SDK: it creates the table with the given SQL and,
 * on a new version, drops and creates it again. With the flag set the file's name starts with
 * "debug_", so the records kept with and without it stay apart.
 */
public class GDSQLiteHelper extends SQLiteOpenHelper {

    /** The key column every SDK table starts with. */
    public static final String ID = "_id";

    private final String tableName;
    private final String createSql;

    public GDSQLiteHelper(Context context, int version, String dbName, String tableName, String createSql, boolean debug) {
        super(context, debug ? "debug_" + dbName : dbName, null, version);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
