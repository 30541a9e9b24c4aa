/*
 * Thin wrapper over the evsavo SQLite database opened by DBHelper. Each write method fetches a
 * writable handle and each query a readable one. Every handle is stored in db so that closeDB can
 * close the last one opened. select hands back the live Cursor, which the caller must read before
 * calling closeDB.
 */
package com.evsavo.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBDao {

	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	
	public DBDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * Closes only the most recently obtained handle, and does nothing if no method has run yet.
	 */
	public void closeDB(){
		if(db != null){
			db.close();
		}
	}
	
	public void delete(String table,String whereClause,String[] whereArgs){
		db = dbHelper.getWritableDatabase();
		db.delete(table, whereClause, whereArgs);
	}
	
	public void insert(String table,ContentValues contentValues){
		db = dbHelper.getWritableDatabase();
		db.insert(table, null, contentValues);
	}
	
	/**
	 * 根据指定sql语句查询数据
	 * @param sql
	 * @param selectionArgs 查询参数，sql语句涉及多种参数时用
	 * @return
	 */
	public Cursor select(String sql,String[] selectionArgs){
		// The Cursor is returned unread and also kept in the cursor field, which is never closed
		// here.
		db = dbHelper.getReadableDatabase();
		cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}
	
	public void update(String table,ContentValues contentValues,String whereClause,String[] whereArgs){
		db = dbHelper.getWritableDatabase();
		db.update(table, contentValues, whereClause, whereArgs);
	}
}
