/*
 * Keeps the metadata of offline H5 packages in one table of a local SQLCipher database and
 * converts between its rows and OfflinePackageVo objects. The single YTSQLiteOpenHelper field is
 * shared by every method, and each call asks it for a writable database. setPackages and clean
 * rewrite the whole table inside a transaction. The find methods run a select, copy every column
 * of each matching row into a new value object, and close the cursor in finally. No method throws
 * to its caller: failures are logged and reported as false, null or a list that may be empty.
 */
package com.brinevik.mobile.h5core.offline.info;

import android.content.Context;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;
import com.brinevik.utils.sputil.configdb.YTSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Every column is read and written as text, so callers compare type and strategy values as strings
 * rather than numbers.
 */
public class DbPackageInfoMgr implements IPackageInfoMgr {
    /**
     * Name of the only table; every SQL statement in the class is built by formatting this name
     * in.
     */
    private static final String H5CACHE_TABLE_VERSION = "TH5CacheVersion";
    /**
     * Database file name handed to the helper, which resolves it against the given Context.
     */
    private static final String H5CACHE_DB_NAME = "YTH5Offline" + ".db";
    /**
     * Schema version passed to the helper; the only schema it is given is the CREATE TABLE text
     * from CreateDbSql.
     */
    private static final int H5CACHE_DB_VERSION = 1;

    /**
     * Created once in the constructor and never replaced, so all instances of this class reach the
     * database only through it.
     */
    private YTSQLiteOpenHelper dbHelper;

    /**
     * Builds only the helper; no database is opened here, since each method calls
     * getWritableDatabase itself.
     */
    public DbPackageInfoMgr(Context context) {
        dbHelper = new YTSQLiteOpenHelper(context, H5CACHE_DB_NAME, H5CACHE_DB_VERSION,
                CreateDbSql());
    }

    /**
     * OFL_PACK_NO is the primary key, so a package number can appear in at most one row; the other
     * nine columns are untyped TEXT with no constraints.
     */
    private String CreateDbSql() {
        String sql = "";
        sql += "CREATE TABLE " + H5CACHE_TABLE_VERSION
                + "(OFL_PACK_NO TEXT PRIMARY KEY,OFL_PACK_NAME TEXT,OFL_PACK_TYPE TEXT,OFL_PACK_VERSION TEXT"
                + ",VIRTUAL_HOST TEXT,RES_MD5 TEXT,RES_URL TEXT,PUBLISH_STRATEGY TEXT"
                + ",DOWNLOAD_STRATEGY TEXT,INSTALL_STRATEGY TEXT)";
        return sql;
    }


    /**
     * Replaces the whole table with the given list, so after success the table holds exactly these
     * packages and nothing from before.
     */
    @Override
    public boolean setPackages(List<OfflinePackageVo> packages) {
        // Stays true unless an exception reaches the catch block, so an empty list still returns
        // true after clearing the table.
        boolean bool = true;
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            // The delete and all inserts share this transaction, so a failure at any point leaves
            // the previous rows in place.
            db.beginTransaction();
            // 删除
            db.delete(H5CACHE_TABLE_VERSION, null, null);
            // 插入
            String sql = String
                    .format("INSERT INTO %s " +
                                    "(OFL_PACK_NO, OFL_PACK_NAME, OFL_PACK_TYPE, OFL_PACK_VERSION, VIRTUAL_HOST, RES_MD5, RES_URL, PUBLISH_STRATEGY, DOWNLOAD_STRATEGY, INSTALL_STRATEGY) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            H5CACHE_TABLE_VERSION);

            // Compiled once and reused for every row, with clearBindings resetting the ten
            // parameters between executions.
            statement = db.compileStatement(sql);
            // Example: two packages with the same OFL_PACK_NO make the second execute fail on the
            // primary key, so the transaction rolls back, the earlier delete is undone too, and
            // the method returns false.
            for (int i = 0; i < packages.size(); i++)
            {
                OfflinePackageVo vo = packages.get(i);
                // Parameter positions 1 to 10 follow the column order in the INSERT text above;
                // changing one order requires changing the other.
                statement.bindString(1, vo.getPackNo());
                statement.bindString(2, vo.getPackName());
                statement.bindString(3, vo.getPackType());
                statement.bindString(4, vo.getPackVersion());
                statement.bindString(5, vo.getVirtualHost());
                statement.bindString(6, vo.getResMd5());
                statement.bindString(7, vo.getResUrl());
                statement.bindString(8, vo.getPublishStrategy());
                statement.bindString(9, vo.getDownloadStrategy());
                statement.bindString(10, vo.getInstallStrategy());
                OfflineLog.d("OfflineLog",
                        String.format("[dbmgr] 写入离线包 (编号: %s、版本: %s)",
                                vo.getPackNo(), vo.getPackVersion()));
                statement.execute();
                statement.clearBindings();
            }

            // Reached only after every row was inserted; without this call, endTransaction in
            // finally would roll everything back.
            db.setTransactionSuccessful();
            OfflineLog.d("OfflineLog",
                    String.format("[dbmgr] 更新本地离线信息成功"));
        }
        catch (Exception ex)
        {
            OfflineLog.e("OfflineLog",
                    String.format("[dbmgr] 更新本地离线信息失败，错误原因:%s", ex.getMessage()));
            // A null list also lands here, because packages.size() throws inside the try and the
            // delete is rolled back.
            bool = false;
        }
        finally
        {
            if (db != null)
            {
                // Commits if setTransactionSuccessful ran and rolls back otherwise; it is skipped
                // only when getWritableDatabase itself failed.
                db.endTransaction();
            }
            if (statement != null)
            {
                statement.close();
            }
        }
        return bool;
    }


    /**
     * Returns every stored package in cursor order. On error it returns whatever rows were already
     * copied before the exception, so the result can be partial.
     */
    @Override
    public List<OfflinePackageVo> findAllPackages() {
        // The list is created before the try so the method never returns null.
        List<OfflinePackageVo> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            String sql = String.format("select * from %s", H5CACHE_TABLE_VERSION);
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns are looked up by name on each row, so this works with select *
                    // whatever the physical column order.
                    String packId = cursor.getString(cursor.getColumnIndex("OFL_PACK_NO"));
                    String packName = cursor.getString(cursor.getColumnIndex("OFL_PACK_NAME"));
                    String packType = cursor.getString(cursor.getColumnIndex("OFL_PACK_TYPE"));
                    String packVersion = cursor.getString(cursor.getColumnIndex("OFL_PACK_VERSION"));
                    String virtualHost = cursor.getString(cursor.getColumnIndex("VIRTUAL_HOST"));
                    String resMd5 = cursor.getString(cursor.getColumnIndex("RES_MD5"));
                    String resUrl = cursor.getString(cursor.getColumnIndex("RES_URL"));
                    String publishStrategy = cursor.getString(cursor.getColumnIndex("PUBLISH_STRATEGY"));
                    String downloadStrategy = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STRATEGY"));
                    String installStrategy = cursor.getString(cursor.getColumnIndex("INSTALL_STRATEGY"));

                    OfflinePackageVo vo = new OfflinePackageVo();
                    vo.setPackNo(packId);
                    vo.setPackName(packName);
                    vo.setPackType(packType);
                    vo.setPackVersion(packVersion);
                    vo.setVirtualHost(virtualHost);
                    vo.setResMd5(resMd5);
                    vo.setResUrl(resUrl);
                    vo.setPublishStrategy(publishStrategy);
                    vo.setDownloadStrategy(downloadStrategy);
                    vo.setInstallStrategy(installStrategy);

                    list.add(vo);
                }
            }
        } catch (Exception e) {
            // The error is only logged, so a caller cannot tell a failed read from an empty table.
            OfflineLog.e("OfflineLog",
                    String.format("[dbmgr] 获取全部本地离线信息失败，错误原因:%s",
                            e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Looks up one package by its primary key and returns null when no row matches or the query
     * fails.
     */
    @Override
    public OfflinePackageVo findPackageByBid(String packNo) {
        OfflinePackageVo vo = null;
        Cursor cursor = null;
        try {
            String sql = String.format("select * from %s where OFL_PACK_NO = ?", H5CACHE_TABLE_VERSION);
            cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[]{packNo});
            if (cursor != null) {
                // A single moveToNext is enough because the primary key allows at most one
                // matching row.
                if (cursor.moveToNext()) {
                    String packId = cursor.getString(cursor.getColumnIndex("OFL_PACK_NO"));
                    String packName = cursor.getString(cursor.getColumnIndex("OFL_PACK_NAME"));
                    String packType = cursor.getString(cursor.getColumnIndex("OFL_PACK_TYPE"));
                    String packVersion = cursor.getString(cursor.getColumnIndex("OFL_PACK_VERSION"));
                    String virtualHost = cursor.getString(cursor.getColumnIndex("VIRTUAL_HOST"));
                    String resMd5 = cursor.getString(cursor.getColumnIndex("RES_MD5"));
                    String resUrl = cursor.getString(cursor.getColumnIndex("RES_URL"));
                    String publishStrategy = cursor.getString(cursor.getColumnIndex("PUBLISH_STRATEGY"));
                    String downloadStrategy = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STRATEGY"));
                    String installStrategy = cursor.getString(cursor.getColumnIndex("INSTALL_STRATEGY"));

                    vo = new OfflinePackageVo();
                    vo.setPackNo(packId);
                    vo.setPackName(packName);
                    vo.setPackType(packType);
                    vo.setPackVersion(packVersion);
                    vo.setVirtualHost(virtualHost);
                    vo.setResMd5(resMd5);
                    vo.setResUrl(resUrl);
                    vo.setPublishStrategy(publishStrategy);
                    vo.setDownloadStrategy(downloadStrategy);
                    vo.setInstallStrategy(installStrategy);
                }
            }
        } catch (Exception e) {
            OfflineLog.e("OfflineLog",
                    String.format("[dbmgr] 查找离线信息失败，离线包编号:%s, 错误原因:%s",
                            packNo, e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vo;
    }

    /**
     * Returns the packages whose numbers appear in the list. Unknown numbers are skipped, and the
     * results follow the order of the table scan, not the order of the input.
     */
    @Override
    public List<OfflinePackageVo> findPackagesByBids(List<String> packNos) {
        List<OfflinePackageVo> list = new ArrayList<>();
        // A null or empty list returns an empty list without opening the database, which also
        // avoids an invalid "in ()" clause.
        if (packNos != null && packNos.size() > 0) {
            // Comma-joined copy of the numbers, used only in the error log.
            String ids = "";
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String placeholders = "";
                // Example: for ["a","b","c"], the last index gets no trailing comma, giving ids
                // "a,b,c" and placeholders "?,?,?".
                for (int i = 0; i < packNos.size(); i++) {
                    if (i == packNos.size() - 1) {
                        ids += packNos.get(i);
                        placeholders += "?";
                    } else {
                        ids += packNos.get(i) + ",";
                        placeholders += "?,";
                    }
                }
                // one bound placeholder per package number
                String sql = String.format("select * from %s where OFL_PACK_NO in (%s)", H5CACHE_TABLE_VERSION, placeholders);
                // The array keeps the list order, so the n-th value binds to the n-th placeholder.
                // Repeated numbers still match their single row once.
                cursor = db.rawQuery(sql, packNos.toArray(new String[0]));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String packId = cursor.getString(cursor.getColumnIndex("OFL_PACK_NO"));
                        String packName = cursor.getString(cursor.getColumnIndex("OFL_PACK_NAME"));
                        String packType = cursor.getString(cursor.getColumnIndex("OFL_PACK_TYPE"));
                        String packVersion = cursor.getString(cursor.getColumnIndex("OFL_PACK_VERSION"));
                        String virtualHost = cursor.getString(cursor.getColumnIndex("VIRTUAL_HOST"));
                        String resMd5 = cursor.getString(cursor.getColumnIndex("RES_MD5"));
                        String resUrl = cursor.getString(cursor.getColumnIndex("RES_URL"));
                        String publishStrategy = cursor.getString(cursor.getColumnIndex("PUBLISH_STRATEGY"));
                        String downloadStrategy = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STRATEGY"));
                        String installStrategy = cursor.getString(cursor.getColumnIndex("INSTALL_STRATEGY"));

                        OfflinePackageVo vo = new OfflinePackageVo();
                        vo.setPackNo(packId);
                        vo.setPackName(packName);
                        vo.setPackType(packType);
                        vo.setPackVersion(packVersion);
                        vo.setVirtualHost(virtualHost);
                        vo.setResMd5(resMd5);
                        vo.setResUrl(resUrl);
                        vo.setPublishStrategy(publishStrategy);
                        vo.setDownloadStrategy(downloadStrategy);
                        vo.setInstallStrategy(installStrategy);
                        list.add(vo);
                    }
                }
            } catch (Exception e) {
                OfflineLog.e("OfflineLog",
                        String.format("[dbmgr] 查找离线信息失败，离线包编号:%s, 错误原因:%s",
                                ids, e.getMessage()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns the rows whose OFL_PACK_TYPE is the text "0"; the constant is bound as a parameter
     * rather than placed in the SQL.
     */
    @Override
    public List<OfflinePackageVo> findCommonPackages() {
        List<OfflinePackageVo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = String.format("select * from %s where OFL_PACK_TYPE = ?", H5CACHE_TABLE_VERSION);
            // The value is a String because the column is TEXT, so it compares as text.
            cursor = db.rawQuery(sql, new String[]{"0"});
            if (cursor != null) {
                // This reads every matching row into the list.
                while (cursor.moveToNext()) {
                    String packId = cursor.getString(cursor.getColumnIndex("OFL_PACK_NO"));
                    String packName = cursor.getString(cursor.getColumnIndex("OFL_PACK_NAME"));
                    String packType = cursor.getString(cursor.getColumnIndex("OFL_PACK_TYPE"));
                    String packVersion = cursor.getString(cursor.getColumnIndex("OFL_PACK_VERSION"));
                    String virtualHost = cursor.getString(cursor.getColumnIndex("VIRTUAL_HOST"));
                    String resMd5 = cursor.getString(cursor.getColumnIndex("RES_MD5"));
                    String resUrl = cursor.getString(cursor.getColumnIndex("RES_URL"));
                    String publishStrategy = cursor.getString(cursor.getColumnIndex("PUBLISH_STRATEGY"));
                    String downloadStrategy = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STRATEGY"));
                    String installStrategy = cursor.getString(cursor.getColumnIndex("INSTALL_STRATEGY"));

                    OfflinePackageVo vo = new OfflinePackageVo();
                    vo.setPackNo(packId);
                    vo.setPackName(packName);
                    vo.setPackType(packType);
                    vo.setPackVersion(packVersion);
                    vo.setVirtualHost(virtualHost);
                    vo.setResMd5(resMd5);
                    vo.setResUrl(resUrl);
                    vo.setPublishStrategy(publishStrategy);
                    vo.setDownloadStrategy(downloadStrategy);
                    vo.setInstallStrategy(installStrategy);
                    list.add(vo);
                }
            }
        } catch (Exception e) {
            // The empty string fills the package-number slot of the shared log format, since this
            // query has no package number.
            OfflineLog.e("OfflineLog",
                    String.format("[dbmgr] 查找离线信息失败，离线包编号:%s, 错误原因:%s",
                            "", e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the rows where both OFL_PACK_TYPE and INSTALL_STRATEGY are the text "1".
     */
    @Override
    public List<OfflinePackageVo> findPreloadPackages() {
        List<OfflinePackageVo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = String.format("select * from %s where OFL_PACK_TYPE = ? and INSTALL_STRATEGY = ?", H5CACHE_TABLE_VERSION);
            // The first value binds to OFL_PACK_TYPE and the second to INSTALL_STRATEGY, in the
            // order the placeholders appear.
            cursor = db.rawQuery(sql, new String[]{"1", "1"});
            if (cursor != null) {
                // As above, every matching row is read into the list.
                while (cursor.moveToNext()) {
                    String packId = cursor.getString(cursor.getColumnIndex("OFL_PACK_NO"));
                    String packName = cursor.getString(cursor.getColumnIndex("OFL_PACK_NAME"));
                    String packType = cursor.getString(cursor.getColumnIndex("OFL_PACK_TYPE"));
                    String packVersion = cursor.getString(cursor.getColumnIndex("OFL_PACK_VERSION"));
                    String virtualHost = cursor.getString(cursor.getColumnIndex("VIRTUAL_HOST"));
                    String resMd5 = cursor.getString(cursor.getColumnIndex("RES_MD5"));
                    String resUrl = cursor.getString(cursor.getColumnIndex("RES_URL"));
                    String publishStrategy = cursor.getString(cursor.getColumnIndex("PUBLISH_STRATEGY"));
                    String downloadStrategy = cursor.getString(cursor.getColumnIndex("DOWNLOAD_STRATEGY"));
                    String installStrategy = cursor.getString(cursor.getColumnIndex("INSTALL_STRATEGY"));

                    OfflinePackageVo vo = new OfflinePackageVo();
                    vo.setPackNo(packId);
                    vo.setPackName(packName);
                    vo.setPackType(packType);
                    vo.setPackVersion(packVersion);
                    vo.setVirtualHost(virtualHost);
                    vo.setResMd5(resMd5);
                    vo.setResUrl(resUrl);
                    vo.setPublishStrategy(publishStrategy);
                    vo.setDownloadStrategy(downloadStrategy);
                    vo.setInstallStrategy(installStrategy);
                    list.add(vo);
                }
            }
        } catch (Exception e) {
            OfflineLog.e("OfflineLog",
                    String.format("[dbmgr] 查找离线信息失败，离线包编号:%s, 错误原因:%s",
                            "", e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Empties the table but keeps it and its schema. Returns false only if opening the database or
     * the delete throws.
     */
    @Override
    public boolean clean() {
        boolean bool = true;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            // The transaction is what lets endTransaction below discard the delete when it fails
            // partway.
            db.beginTransaction();
            // 删除
            db.delete(H5CACHE_TABLE_VERSION, null, null);
            // Without this, endTransaction would roll back and the rows would survive even though
            // true is returned.
            db.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            OfflineLog.e("OfflineLog",
                    String.format("[dbmgr] 清空离线包信息失败，错误原因:%s", ex.getMessage()));
            bool = false;
        }
        finally
        {
            if (db != null)
            {
                // Runs on both paths, committing after success and rolling back after an
                // exception.
                db.endTransaction();
            }
        }
        return bool;
    }
}
