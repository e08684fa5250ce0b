/*
 * Process-wide singleton around the SQLCipher open helper. init builds the helper from a DBConfig,
 * open returns its writable database, and closeCursor closes cursors without failing on null.
 */
package com.brinevik.mbank.app.android.sqlite;

import com.brinevik.utils.sputil.configdb.YTSQLiteOpenHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 应用数据库（加密）：在 Application 中以 DBConfig 初始化，之后通过 open() 取得数据库
 */
public class DBHelper {

    private static final DBHelper instance = new DBHelper();

    private YTSQLiteOpenHelper openHelper;

    private DBHelper() {
    }

    public static DBHelper getInstance() {
        return instance;
    }

    /**
     * 初始化数据库配置；数据库在第一次 open() 时创建
     */
    public synchronized void init(DBConfig config) {
        // Calling init again replaces the earlier helper. init and open lock the same instance, so
        // open never sees a helper that is only partly assigned.
        openHelper = new YTSQLiteOpenHelper(config.getContext(), config.getDBName(),
                config.getDBVersion(), config.getDBSQL());
    }

    /**
     * 打开（可写）数据库
     */
    public synchronized SQLiteDatabase open() {
        if (openHelper == null) {
            throw new IllegalStateException("DBHelper.init must be called first");
        }
        return openHelper.getWritableDatabase();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
