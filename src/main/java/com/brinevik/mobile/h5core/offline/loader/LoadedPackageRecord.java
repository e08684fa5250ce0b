/*
 * Keeps a database of installed offline package versions and the files each one extracted, so that
 * a newer version can delete the old files. One table holds number, version and type for each
 * package number. The other holds one row per extracted file with its path, MD5 and package
 * number. All instances share one static helper, created on first construction, for the database
 * at cacheDir/LoadedPackage/package-list. BasePackageLoader calls isLoadedPackage first, may then
 * call getResources and deleteLoadedPackage, and after extraction calls updateLoadedPackage.
 */
package com.brinevik.mobile.h5core.offline.loader;

import android.content.ContentValues;

import com.brinevik.mobile.h5core.offline.OfflineEngine;
import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.entity.OfflineResourceVo;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;
import com.brinevik.utils.sputil.configdb.YTSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class LoadedPackageRecord {
    /**
     * Status codes returned by isLoadedPackage. OTHER is what remains when the lookup throws.
     */
    static final int PACKAGE_LOAD_STATUS_NOT_LOAD = -2;   //没有加载过
    static final int PACKAGE_LOAD_STATUS_NEED_UPDATE = -1; //版本不符合 需要更新
    static final int PACKAGE_LOAD_STATUS_OK = 0;           //无需操作
    static final int PACKAGE_LOAD_STATUS_OTHER = -3;       //其它错误
    private static final int OFFLINE_DB_VERSION = 1;
    private static final String PACKAGE_VERSION_TABLE = "PackageVersion";
    private static final String PACKAGE_RESOURCE_TABLE = "PackageResource";
    private static final String OFFLINE_LOADING_PACKAGE_RECORD = "/package-list";
    /**
     * The helper is static and created once. The first engine's context and cacheDir fix the
     * database path for every later instance, even if a later engine has a different cacheDir.
     */
    private static YTSQLiteOpenHelper dbHelper;

    public LoadedPackageRecord(OfflineEngine engine) {
        String dbPath = engine.getConfig().cacheDir + "/LoadedPackage" + OFFLINE_LOADING_PACKAGE_RECORD;
        if (dbHelper == null) {
            dbHelper = new YTSQLiteOpenHelper(engine.getConfig().context, dbPath, OFFLINE_DB_VERSION, CreateDbSql());
        }
    }

    /**
     * The helper receives both CREATE TABLE statements as one string joined by ';'.
     */
    private String CreateDbSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("");

        //记录离线包版本信息 唯一主键 离线包编号 离线包版本号 离线包类型
        sql.append("CREATE TABLE ").append(PACKAGE_VERSION_TABLE).append("(ID TEXT PRIMARY KEY,").
                append("VERSION TEXT,").
                append("TYPE TEXT)");
        sql.append(";");

        //记录离线包里每个文件的md5 唯一主键 离线包编号 文件路径 文件MD5
        sql.append("CREATE TABLE ").append(PACKAGE_RESOURCE_TABLE).append("(ID TEXT PRIMARY KEY,").
                append("PACKAGE_ID TEXT,").
                append("PATH TEXT,").
                append("FILE_MD5 TEXT)");

        return sql.toString();
    }

    /**
     * 判断包是否存在
     *
     * @param offlinePackageVo 上传包信息
     * @return 判断检测结果 -2：没有加载过 -1：版本不符合 0：无需操作 -3：其它故障
     */
    public int isLoadedPackage(OfflinePackageVo offlinePackageVo) {
        String packageId = "";
        String packageVersion = "";
        // Starts as OTHER, so any exception before a row is read leaves this status.
        int packageStatus = PACKAGE_LOAD_STATUS_OTHER;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = String.format("select * from %s where ID = ?", PACKAGE_VERSION_TABLE);
            // Looks up by package number only. Since ID is the primary key, at most one row can
            // come back.
            cursor = db.rawQuery(sql, new String[]{offlinePackageVo.getPackNo()});
            if (cursor.moveToFirst()) {
                /**
                 * 判断已经记录中是否已存在
                 */
                packageId = cursor.getString(cursor.getColumnIndex("ID"));
                packageVersion = cursor.getString(cursor.getColumnIndex("VERSION"));
                cursor.getString(cursor.getColumnIndex("TYPE"));
                // The version is compared as exact text, so a stored '1.0' against a requested
                // '1.00' gives NEED_UPDATE.
                if (offlinePackageVo.getPackNo().equals(packageId) && offlinePackageVo.getPackVersion().equals(packageVersion)) {
                    packageStatus = PACKAGE_LOAD_STATUS_OK;
                } else {
                    packageStatus = PACKAGE_LOAD_STATUS_NEED_UPDATE;
                }
            } else {
                // No row for the number means the package was never recorded.
                packageStatus = PACKAGE_LOAD_STATUS_NOT_LOAD;
            }
        } catch (Exception e) {
            OfflineLog.e("OfflineLog", String.format("[load-package] isLoadedPackage，error:%s", e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return packageStatus;
    }

    /**
     * 通过包id，获取包中所有的资源
     */
    public List<OfflineResourceVo> getResources(OfflinePackageVo offlinePackageVo) {
        // Returns an empty list, never null, when nothing matches or the query fails.
        List<OfflineResourceVo> resourceVoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = String.format("select * from %s where PACKAGE_ID = ?", PACKAGE_RESOURCE_TABLE);
            // Rows are selected by package number, not version, so they cover whichever version
            // was last recorded.
            cursor = db.rawQuery(sql, new String[]{offlinePackageVo.getPackNo()});
            if (cursor == null) {
                return resourceVoList;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("PATH"));
                String fileMd5 = cursor.getString(cursor.getColumnIndex("FILE_MD5"));
                String packageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                resourceVoList.add(new OfflineResourceVo(path, fileMd5, packageId));
            }
        } catch (Exception e) {
            OfflineLog.e("OfflineLog", String.format("[load-package] getListRestPath，错误原因:%s", e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resourceVoList;
    }

    /**
     * 删除已安装的离线包
     * @param offlinePackageVo 上传包信息
     */
    public void deleteLoadedPackage(OfflinePackageVo offlinePackageVo) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Both deletes run in one transaction. endTransaction commits only if
            // setTransactionSuccessful was reached, so any failure rolls back both.
            db.beginTransaction();
            db.delete(PACKAGE_VERSION_TABLE, "ID = ?", new String[]{offlinePackageVo.getPackNo()});
            db.delete(PACKAGE_RESOURCE_TABLE, "PACKAGE_ID = ?", new String[]{offlinePackageVo.getPackNo()});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            OfflineLog.e("OfflineLog", String.format("[load-package] deleteLoadedPackage，error:%s", ex.getMessage()));
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 更新已安装的离线包
     * @param offlinePackageVo 上传包信息
     */
    public void updateLoadedPackage(OfflinePackageVo offlinePackageVo, List<OfflineResourceVo> resourceVoList) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The version row and the file rows change in one transaction. An exception is logged
            // and rolls back everything, leaving the earlier record as it was.
            db.beginTransaction();

            /**
             *  如果该表已存，更新当前信息
             */
            String sql = String.format("select * from %s where ID = ?", PACKAGE_VERSION_TABLE);
            cursor = db.rawQuery(sql, new String[]{offlinePackageVo.getPackNo()});
            // An existing row for the number has its version and type updated in place. If there
            // is no row, a new one is inserted.
            if (cursor.moveToFirst()) {
                String packageId = cursor.getString(cursor.getColumnIndex("ID"));
                cursor.getString(cursor.getColumnIndex("VERSION"));
                cursor.getString(cursor.getColumnIndex("TYPE"));
                if (offlinePackageVo.getPackNo().equals(packageId)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("VERSION", offlinePackageVo.getPackVersion());
                    contentValues.put("TYPE", offlinePackageVo.getPackType());
                    db.update(PACKAGE_VERSION_TABLE, contentValues, "ID = ?", new String[]{offlinePackageVo.getPackNo()});
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ID", offlinePackageVo.getPackNo());
                    contentValues.put("VERSION", offlinePackageVo.getPackVersion());
                    contentValues.put("TYPE", offlinePackageVo.getPackType());
                    db.insert(PACKAGE_VERSION_TABLE, null, contentValues);
                }
            } else {
                /**
                 * 插入数据
                 */
                ContentValues contentValues = new ContentValues();
                contentValues.put("ID", offlinePackageVo.getPackNo());
                contentValues.put("VERSION", offlinePackageVo.getPackVersion());
                contentValues.put("TYPE", offlinePackageVo.getPackType());
                db.insert(PACKAGE_VERSION_TABLE, null, contentValues);
            }

            // The package's old file rows are removed first, so the table ends up holding just the
            // list passed in. For example, 12 old rows and 9 passed files leave 9 rows.
            db.delete(PACKAGE_RESOURCE_TABLE, "PACKAGE_ID = ?", new String[]{offlinePackageVo.getPackNo()});
            // One compiled statement is reused for every row, with its bindings cleared after each
            // execute.
            statement = db.compileStatement(String.format("INSERT INTO %s (PACKAGE_ID, PATH, FILE_MD5) VALUES (?, ?, ?)", PACKAGE_RESOURCE_TABLE));
            /**
             * 将文件插入到PACKAGE_RESOURCE_TABLE表中
             */
            for (int i = 0; i < resourceVoList.size(); i++) {
                OfflineResourceVo resourceVo = resourceVoList.get(i);
                statement.bindString(1, resourceVo.getPackageId());
                statement.bindString(2, resourceVo.getPath());
                statement.bindString(3, resourceVo.getFileMd5());
                statement.execute();
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            OfflineLog.e("OfflineLog", String.format("[load-package] updateLoadedPackage，error:%s", ex.getMessage()));
        } finally {
            // The cursor and statement are closed before the transaction ends.
            if (cursor != null) {
                cursor.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }

}
