/*
 * Keeps the local H5 cache bookkeeping in a SQLCipher database with three tables: a key/value
 * config table holding the offline package version, a version table with one row per block, and a
 * resource table mapping each URL to a file MD5 and its block. Each method opens the writable
 * database through the shared helper, runs one query or one transaction and catches every
 * exception itself, logging it and returning an empty, null, partial or false result instead of
 * throwing. Block rows and resource rows are written separately, and clean() empties both while
 * leaving the config table alone.
 */
package com.brinevik.h5cache;

import android.content.ContentValues;
import android.content.Context;

import com.brinevik.h5cache.bean.H5CacheResourceVo;
import com.brinevik.h5cache.bean.H5CacheVersionVo;
import com.brinevik.h5cache.utils.H5CacheLog;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.utils.sputil.configdb.YTSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 缓存数据库管理类
 */
public class H5CacheDbMgr {
  //<editor-fold desc="数据库相关定义">
  /** 数据库名称 */
  private final static String H5CACHE_DB_NAME = "YTH5Cache.db";
  /** 数据库版本 */
  private final static int H5CACHE_DB_VERSION = 1;
  //</editor-fold>
  //<editor-fold desc="表名定义">
  /** 配置表名 */
  private final static String H5CACHE_TABLE_CONFIG     = "TH5CacheConfig";
  /** 版本信息表 */
  private final static String H5CACHE_TABLE_VERSION    = "TH5CacheVersion";
  /** 资源表 */
  private final static String H5CACHE_TABLE_RESOURCE   = "TH5CacheResource";
  //</editor-fold>
  //<editor-fold desc="关键字定义">
  /** 本地缓存离线包版本关键字 */
  private final static String H5CACHE_OFFLINE_VERSION     = "H5CACHE_OFFLINE_VERSION";
  //</editor-fold>

  /** 数据库 */
  private YTSQLiteOpenHelper dbHelper;

  /**
   * Public constructor
   */
  public H5CacheDbMgr(Context context) {
    // The whole schema is handed over as one string, so the helper decides when the three CREATE
    // statements run.
    dbHelper = new YTSQLiteOpenHelper(
        context,
        H5CACHE_DB_NAME,
        H5CACHE_DB_VERSION,
        CreateDbSql()
    );
  }

  private String CreateDbSql() {
    // The three CREATE statements are joined by ";" with no trailing separator after the last one.
    String sql = "";
    sql += "CREATE TABLE " + H5CACHE_TABLE_CONFIG + "(" + "KEY TEXT PRIMARY KEY," + "VALUE TEXT)";
    sql += ";";
    sql += "CREATE TABLE " + H5CACHE_TABLE_VERSION + "(" + "BLOCK_ID INTEGER PRIMARY KEY," + "VERSION TEXT," + "STATUS INTEGER)";
    sql += ";";
    sql += "CREATE TABLE " + H5CACHE_TABLE_RESOURCE + "(" + "URL TEXT PRIMARY KEY," + "FILE_MD5 TEXT," + "IN_BLOCK_ID INTEGER)";
    return sql;
  }

  /**
   * 获取当前本地缓存离线包版本号
   * @return 版本文件的字符串内容
   */
  public String getOfflineVersion() {
    // Stays empty when no config row exists, when the stored JSON cannot be parsed or when the
    // query fails.
    String result = "";
    Cursor cursor = null;

    try {
      // The config key column holds the MD5 of the keyword, not the keyword itself, so lookups
      // must hash it the same way.
      cursor = dbHelper.getWritableDatabase().rawQuery(
          String.format("select * from %s where KEY = ?", H5CACHE_TABLE_CONFIG),
          new String[]{Md5Util.encode(H5CACHE_OFFLINE_VERSION) }
      );

      if (cursor.moveToFirst()) {
        String jsonStr = cursor.getString(cursor.getColumnIndex("VALUE"));
        try {
          JSONObject jsonObject = new JSONObject(jsonStr);
          // The column stores a JSON object, and the version is its "VALUE" field; the plain
          // keyword saved under "KEY" is not read back.
          result = jsonObject.getString("VALUE");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 获取当前离线包版本失败，错误原因：%s" , e.getMessage()));

    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * 设置当前本地缓存离线包版本
   * @param offlineVersion 离线包版本
   */
  public void setOfflineVersion(String offlineVersion) {
    Cursor cursor = null;
    try {
      JSONObject jsonObject = new JSONObject();
      // The JSON keeps the unhashed keyword, while the KEY column gets Md5Util.encode of it.
      jsonObject.put("KEY", H5CACHE_OFFLINE_VERSION);
      jsonObject.put("VALUE", offlineVersion);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      String sql;
      // Looks the row up first to choose between update and insert, since KEY is the primary key
      // and a second insert would conflict.
      cursor = db.rawQuery(
          String.format("select * from %s where KEY = ?", H5CACHE_TABLE_CONFIG),
          new String[]{Md5Util.encode(H5CACHE_OFFLINE_VERSION) }
      );
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        sql = String.format("update %s set VALUE = ? where KEY = ?", H5CACHE_TABLE_CONFIG);
        db.execSQL(sql, new Object[]{ jsonObject.toString(), Md5Util.encode(H5CACHE_OFFLINE_VERSION) });
      } else {
        sql = String.format("insert into %s(KEY, VALUE) values(?, ?)", H5CACHE_TABLE_CONFIG);
        db.execSQL(sql, new Object[]{ Md5Util.encode(H5CACHE_OFFLINE_VERSION), jsonObject.toString() });
      }
    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 设置当前离线包版本失败，错误原因：%s" , e.getMessage()));
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
  }

  /**
   * 查找本地离线缓存版本信息
   * @return 每个离线包的版本信息列表
   */
  public List<H5CacheVersionVo> findLocalVersion() {
    // Rows read before a failure stay in the list, so an exception can return a partial result.
    List<H5CacheVersionVo> list = new ArrayList<>();

    Cursor cursor = null;
    try {
      cursor = dbHelper.getWritableDatabase().rawQuery(
          String.format("select * from %s order by BLOCK_ID ASC" , H5CACHE_TABLE_VERSION),
          null
      );
      if (null != cursor) {
        while (cursor.moveToNext()) {
          int blockId = cursor.getInt(cursor.getColumnIndex("BLOCK_ID"));
          String version = cursor.getString(cursor.getColumnIndex("VERSION"));
          int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
          list.add(new H5CacheVersionVo(blockId, version, status));
        }
      }

    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 查找本地缓存版本信息失败，错误原因：%s" , e.getMessage()));

    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * 更新单个离线包缓存版本信息
   * @param h5CacheVersionVo 需要更新的单个离线包缓存版本记录
   */
  public void updateLocalVersion(H5CacheVersionVo h5CacheVersionVo) {
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      // Delete and insert share one transaction, so if either fails, endTransaction rolls both
      // back and the old row survives.
      db.beginTransaction();
      // 删除原离线包记录
      db.delete(H5CACHE_TABLE_VERSION, "BLOCK_ID=?", new String[]{h5CacheVersionVo.getBlockId()+""});

      // 添加新的离线包记录
      ContentValues values = new ContentValues();
      // The row is deleted before it is inserted so the new values never clash with the BLOCK_ID
      // primary key.
      values.put("BLOCK_ID", h5CacheVersionVo.getBlockId());
      values.put("VERSION", h5CacheVersionVo.getVersion());
      values.put("STATUS", h5CacheVersionVo.getStatus());

      db.insert(H5CACHE_TABLE_VERSION, null, values);
      // Without this mark, endTransaction in finally would discard the delete and the insert.
      db.setTransactionSuccessful();
    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 更新本地缓存版本失败(blockid:%d)，错误原因:%s" , h5CacheVersionVo.getBlockId(), e.getMessage()));
    } finally {
      if (db != null) {
        db.endTransaction();
      }
    }
  }

  /**
   * 更新本地缓存资源文件记录
   * @param blockId 更新的离线包ID
   * @param list 离线资源文件列表
   * @return true-更新成功，false-更新失败
   */
  public boolean updateLocalResource(int blockId, List<H5CacheResourceVo> list) {
    // Replaces every resource row tagged with blockId by the given list and returns true only when
    // the whole set committed.
    SQLiteDatabase db = null;
    SQLiteStatement fileInsertStatement = null;
    boolean result = false;
    try {
      db = dbHelper.getWritableDatabase();
      db.beginTransaction();

      // 删除以前此离线包记录
      db.delete(H5CACHE_TABLE_RESOURCE, "IN_BLOCK_ID=?", new String[]{blockId+""});

      // 使用预编译语句添加记录
      String sql = String.format("INSERT INTO %s (URL, FILE_MD5, IN_BLOCK_ID) VALUES (?, ?, ?)" , H5CACHE_TABLE_RESOURCE);
      // The statement is compiled once and rebound per row, which keeps large lists inside one
      // transaction cheap.
      fileInsertStatement = db.compileStatement(sql);
      for (int i = 0; i < list.size(); i++) {
        H5CacheResourceVo h5CacheResourceVo = list.get(i);
        fileInsertStatement.bindString(1, h5CacheResourceVo.getUrl());
        fileInsertStatement.bindString(2, h5CacheResourceVo.getFileMd5());
        fileInsertStatement.bindLong(3, h5CacheResourceVo.getInBlockId());
        // URL is the primary key, so a URL already stored, even under another block, throws here;
        // the catch then returns false and the transaction rolls back, undoing the delete as well.
        fileInsertStatement.execute();
        // Clears the bound values so nothing carries over to the next row.
        fileInsertStatement.clearBindings();
      }

      db.setTransactionSuccessful();
      // An empty list still succeeds: the block's old rows are deleted and true is returned.
      result = true;
    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 更新本地缓存资源失败(blockid:%d)，错误原因:%s" , blockId, e.getMessage()));
    } finally {
      if (db != null) {
        // Ends the transaction before closing the statement; it commits only if
        // setTransactionSuccessful ran.
        db.endTransaction();
      }
      if (fileInsertStatement != null) {
        fileInsertStatement.close();
      }
    }
    return result;
  }

  /**
   * 获取所有的离线缓存文件资源记录
   * @return 资源列表
   */
  public Queue<H5CacheResourceVo> findAllResources() {
    // A LinkedList keeps rows in cursor order for FIFO polling; without ORDER BY, that order is
    // whatever SQLite returns.
    Queue<H5CacheResourceVo> list = new LinkedList<>();
    Cursor cursor = null;
    try {
      cursor = dbHelper.getWritableDatabase().rawQuery(
          String.format("select * from %s", H5CACHE_TABLE_RESOURCE),
          null
      );

      if (null == cursor) {
        return list;
      }

      while (cursor.moveToNext()) {
        String url = cursor.getString(cursor.getColumnIndex("URL"));
        String fileMd5 = cursor.getString(cursor.getColumnIndex("FILE_MD5"));
        int inBlockId = cursor.getInt(cursor.getColumnIndex("IN_BLOCK_ID"));

        list.add(new H5CacheResourceVo(url, fileMd5, inBlockId));
      }

    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 获取全部缓存信息失败，错误原因:%s", e.getMessage()));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * 按 URL 查找缓存资源记录
   * @param url 资源地址
   * @return 资源记录，未找到时为 null
   */
  public H5CacheResourceVo findResources(String url) {
    H5CacheResourceVo result = null;
    Cursor cursor = null;
    try {
      cursor = dbHelper.getWritableDatabase().rawQuery(
          String.format("select * from %s where URL = ?", H5CACHE_TABLE_RESOURCE),
          new String[]{url}
      );

      // URL is the primary key, so at most one row matches and only the first is read.
      if (cursor != null && cursor.moveToNext()) {
        String url2 = cursor.getString(cursor.getColumnIndex("URL"));
        String fileMd5 = cursor.getString(cursor.getColumnIndex("FILE_MD5"));
        int inBlockId = cursor.getInt(cursor.getColumnIndex("IN_BLOCK_ID"));

        result = new H5CacheResourceVo(url2, fileMd5, inBlockId);
      }
    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 查找缓存文件失败，错误原因:%s", e.getMessage()) );
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Null means no row for the URL or a failed query; callers cannot tell these apart.
    return result;
  }

  /**
   * 清空版本表和资源表
   * @return true-清空成功，false-清空失败
   */
  public boolean clean() {
    // Starts true and turns false only in the catch, when neither table has been cleared because
    // the rollback undoes both deletes.
    boolean result = true;
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      // The config table, and with it the stored offline version, is left untouched.
      db.delete(H5CACHE_TABLE_VERSION, null, null);
      db.delete(H5CACHE_TABLE_RESOURCE, null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      H5CacheLog.e("H5CacheLog", String.format("[dbmgr] 清空缓存文件失败，错误原因:%s", e.getMessage()) );
      result = false;
    } finally {
      if (db != null) {
        db.endTransaction();
      }
    }
    return result;
  }
}
