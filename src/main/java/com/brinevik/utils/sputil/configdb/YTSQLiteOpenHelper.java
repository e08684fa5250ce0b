package com.brinevik.utils.sputil.configdb;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Encrypted (SQLCipher) database helper: creates the database from the given SQL on first open
 * and hands out the writable database, supplying the passphrase itself.
 */
public class YTSQLiteOpenHelper extends SQLiteOpenHelper {

    private final Context context;
    /** Create statements joined with ";" */
    private final String createSql;

    public YTSQLiteOpenHelper(Context context, String name, int version, String createSql) {
        super(context, name, null, version);
        this.context = context;
        this.createSql = createSql;
        // The SQLCipher native libraries must be loaded before any database is opened; doing it
        // here covers every helper.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * 获取可写数据库
     */
    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(context.getPackageName());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each statement on its own; blank pieces (e.g. after a trailing ";") are skipped.
        if (createSql == null) {
            return;
        }
        // The split is plain text splitting: a ";" inside a string literal would cut that
        // statement in two.
        for (String sql : createSql.split(";")) {
            if (sql.trim().length() > 0) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All databases are still at their first version; no migration is defined yet.
    }
}
