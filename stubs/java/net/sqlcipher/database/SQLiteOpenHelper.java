/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries are built for
 * Android only and do not load on the JVM. This replacement hands every call on to
 * android.database.sqlite; databases are NOT encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Opens (and creates or upgrades) a database on first use, as SQLCipher's helper does. The
 * password is accepted for API compatibility but not applied: the stand-in does not encrypt.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper delegate;
    /** Wrapper of the currently open Android database, reused while that database stays open. */
    private SQLiteDatabase wrapped;
    private android.database.sqlite.SQLiteDatabase wrappedDb;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (factory != null) {
            throw new IllegalArgumentException("custom cursor factories are not supported");
        }
        delegate = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            return wrap(delegate.getWritableDatabase());
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrappedDb != db) {
            wrappedDb = db;
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }
}
