/*
 * Gives one shared access point to a per-user SQLite database, with thin wrappers for insert,
 * update, delete, raw SQL and queries. getInstance must run first. It builds the static helper and
 * names the database file after MyApplication.phoneNumber, reading the number from local storage
 * if that field is empty. Writable and readable handles are cached in static fields and reopened
 * when found closed. closeDb closes both handles and drops the helper, so the next getInstance
 * builds a new one.
 */
package com.obderio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obderio.application.MyApplication;
import com.obderio.util.LocalFileUtil;
import com.obderio.util.StringUtil;

public class SQLiteDBHelperManager {

    /**
     * The instance has no fields of its own. All state is static, so every caller shares the same
     * helper and handles.
     */
    private static SQLiteDBHelperManager dbHelperUtil = new SQLiteDBHelperManager();

    public static SqliteDbHelper helper;
    private static final int dbVersion = 1;
    public static SQLiteDatabase writeDb;
    public static SQLiteDatabase readDb;

    private SQLiteDBHelperManager() {

    }

    /**
     * c is used only while helper is null. Later calls ignore it and return the same object.
     */
    public static SQLiteDBHelperManager getInstance(Context c) {
        if (helper == null) {
            if(StringUtil.isNullOrEmpty(MyApplication.phoneNumber)){
                MyApplication.phoneNumber= LocalFileUtil.getInstance().setContext(c).readUserMobile();
            }
            helper = new SqliteDbHelper(c,MyApplication.phoneNumber, dbVersion);
        }
        return dbHelperUtil;
    }

    /**
     * Returns the cached handle if it is open, otherwise fetches and caches a new one. helper must
     * already be set by getInstance, or this call throws a NullPointerException.
     */
    public SQLiteDatabase getWriteableDataBase() {
        if (null != writeDb) {
            if (!writeDb.isOpen()) {
                writeDb = helper.getWritableDatabase();
            }else{
                return writeDb;
            }
        } else {
            writeDb = helper.getWritableDatabase();
        }
        return writeDb;
    }


    /**
     * Same caching as getWriteableDataBase, applied to the read handle.
     */
    public SQLiteDatabase getReadableDataBase() {
        if (null != readDb) {
            if (!readDb.isOpen()) {
                readDb = helper.getReadableDatabase();
            }else{
                return readDb;
            }
        } else {
            readDb = helper.getReadableDatabase();
        }
        return readDb;
    }


    //插入数据
    public long insert(String tableName, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        long tag = getWriteableDataBase().insert(tableName, null, values);
        return tag;
    }

    public void insertWithSQL(String sql) {
        getWriteableDataBase().execSQL(sql);
    }

    //更新数据
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        int result = getWriteableDataBase().update(tableName, values, whereClause, whereArgs);
        return result;
    }

    //查询数据分页
    public Cursor queryLimit(String tableName, String[] columns, String whereClause,
                             String[] whereArgs, String groupBy, String orderBy,String limit) {
        // The having argument is always null. limit follows SQLite syntax, e.g. "20" or "40,20"
        // for offset 40 and count 20.
        Cursor cursor = getReadableDataBase().query(tableName, columns, whereClause, whereArgs, groupBy, null,
                orderBy,limit);
        return cursor;
    }
    //查询数据
    public Cursor query(String tableName, String[] columns, String whereClause,
                        String[] whereArgs, String groupBy, String orderBy) {
        Cursor cursor = getReadableDataBase().query(tableName, columns, whereClause, whereArgs, groupBy, null, orderBy);
        return cursor;
    }

    /**
     * Each query method returns the cursor open. The caller must close it.
     */
    public Cursor queryWithSql(String sql, String[] args) {
        Cursor cursor = getReadableDataBase().rawQuery(sql, args);
        return cursor;
    }


    public void delete(String tableName, String whereClause, String[] whereArgs) {
        getWriteableDataBase().delete(tableName, whereClause, whereArgs);
    }

    public void deleteWithSql(String sql) {
        getWriteableDataBase().execSQL(sql);
    }


    public void updateSql(String sql) {
        getWriteableDataBase().execSQL(sql);
    }

    /**
     * Handles are closed before the helper. All three fields are nulled, so getters fail until
     * getInstance runs again.
     */
    public void closeDb() {
        if (null != writeDb) {
            writeDb.close();
            writeDb = null;
        }

        if (null != readDb) {
            readDb.close();
            readDb = null;
        }

        if (null != helper) {
            helper.close();
            helper = null;
        }
    }


}
