/*
 * Stores how far each download thread has got in the flydown table, one row per download path and
 * thread id. getData reads the rows for a path, save inserts them, update overwrites their lengths
 * and delete drops them. update only changes rows that save has already inserted, so save must run
 * first for a path. Each method gets its own handle from the shared DBHelper and closes it before
 * it returns.
 */
package com.evsavo.sdk.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evsavo.sdk.db.DBHelper;

import java.util.HashMap;
import java.util.Map;

public class UpdateDao {

    /**
     * Single helper shared by all methods; each call takes a fresh readable or writable database
     * from it and closes it afterwards.
     */
    private DBHelper openHelper;

    public UpdateDao(Context context) {
        openHelper = new DBHelper(context);
    }

    /**
     * 从数据库中获取指定下载路径下各线程的下载长度
     */
    public Map<Integer, Integer> getData(String path) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // Returns an empty map when the path has no rows. If two rows share a thread id for one
        // path, the later row wins, because HashMap.put keeps the last value.
        Cursor cursor = db.rawQuery("select threadid, downlength from flydown where downpath=?", new String[]{path});
        Map<Integer, Integer> data = new HashMap<>();
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return data;
    }

    /**
     * 将当前线程的下载长度及下载文件存到数据库
     */
    public void save(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // All inserts share one transaction. If any execSQL throws, endTransaction runs without
        // setTransactionSuccessful and every insert from this call is rolled back.
        db.beginTransaction();
        try {
            // Each entry becomes a new row; existing rows for the same path and thread are not
            // replaced.
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                Integer threadId = entry.getKey();
                Integer downLength = entry.getValue();
                db.execSQL(
                        "insert into flydown (downpath, threadid, downlength) values(?,?,?)",
                        new Object[]{path, threadId, downLength});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 更新当前线程的下载长度
     */
    public void update(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // A thread id with no stored row matches nothing in the UPDATE and gains no row, since
            // no insert follows.
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                Integer threadId = entry.getKey();
                Integer downLength = entry.getValue();
                db.execSQL("update flydown set downlength=? where downpath=? and threadid=?",
                        new Object[]{downLength, path, threadId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * 删除数据库中该下载路径的数据
     */
    public void delete(String path) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        // Removes every thread's row for the path in one statement, so no explicit transaction is
        // needed.
        db.execSQL("delete from flydown where downpath=?", new Object[]{path});
        db.close();
    }
}
