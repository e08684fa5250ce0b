package com.brinevik.utils.sputil.configdb;

import android.content.Context;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.utils.sputil.ISharePreference;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * ISharePreference kept in an encrypted database: one row per key in table TConfig, every value
 * stored as text and converted back by the typed getters.
 */
public class DBSharedPreference implements ISharePreference {

    private static final String DB_NAME = "YTConfig.db";
    /**
     * YTSQLiteOpenHelper.onUpgrade changes nothing, so a changed CREATE statement reaches only
     * databases created after it.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "TConfig";

    private final Context context;
    private YTSQLiteOpenHelper dbHelper;

    public DBSharedPreference(Context context) {
        // The database is opened on first use, not here.
        this.context = context;
    }

    /**
     * Synchronized so that two threads on first use build only one helper.
     */
    private synchronized SQLiteDatabase db() {
        if (dbHelper == null) {
            // SharedPreferenceUtil builds this in a static initializer, where the application may
            // not exist yet (null context); it is then taken once it does.
            Context ctx = context != null ? context : YTBaseApplication.getInstance();
            // put, get and the removes catch this, so writes before the application exists return
            // false and reads give null or the default.
            if (ctx == null) {
                throw new IllegalStateException("no application context yet");
            }
            dbHelper = new YTSQLiteOpenHelper(ctx, DB_NAME, DB_VERSION,
                    "CREATE TABLE " + TABLE + "(KEY TEXT PRIMARY KEY, VALUE TEXT)");
        }
        return dbHelper.getWritableDatabase();
    }

    /** Stores the value under key, replacing any earlier value; false if the write failed. */
    private boolean put(String key, String value) {
        try {
            // KEY is the primary key, so "insert or replace" keeps exactly one row per key.
            db().execSQL(
                    "insert or replace into " + TABLE + "(KEY, VALUE) values(?, ?)",
                    new Object[]{key, value});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The stored text for key, or null if there is none. */
    private String get(String key) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(
                    "select VALUE from " + TABLE + " where KEY = ?", new String[]{key});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Read failures count as "no value".
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public boolean setInfoToShared(String key, String value) {
        return put(key, value);
    }

    @Override
    public boolean setInfoToShared(String key, boolean value) {
        // Stored as "true"/"false"; the type is not recorded, so reading it back with the int
        // getter gives the default.
        return put(key, String.valueOf(value));
    }

    @Override
    public boolean setInfoToShared(String key, int value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public boolean setInfoToShared(String key, long value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public boolean removeData(String key) {
        try {
            // Removing a key that has no row still returns true.
            db().delete(TABLE, "KEY = ?", new String[]{key});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean removeAllData() {
        try {
            db().delete(TABLE, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Null when the key has no value (callers test for null). */
    @Override
    public String getInfoFromShared(String key) {
        return get(key);
    }

    @Override
    public String getInfoFromShared(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public boolean getInfoFromShared(String key, boolean defaultValue) {
        String value = get(key);
        // Any text but "true" (case ignored) reads false, e.g. a stored "1".
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    @Override
    public int getInfoFromShared(String key, int defaultValue) {
        String value = get(key);
        try {
            // Text that is not an int, or is out of range such as a long 3000000000 stored
            // earlier, gives defaultValue.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public long getInfoFromShared(String key, long defaultValue) {
        String value = get(key);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
