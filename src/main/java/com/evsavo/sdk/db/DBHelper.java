/*
 * Opens the SQLite database named evsavo at version 1 and defines two tables. login holds
 * username, password, mem_id and date_time rows. flydown holds a downlength for each downpath and
 * threadid. The constructors chain down to SQLiteOpenHelper with a null cursor factory.
 * SQLiteOpenHelper calls onCreate when the file is first created and onUpgrade when DB_VERSION is
 * higher than the stored version.
 */
package com.evsavo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Name of the database file; the constructor that takes only a Context always uses it together
	 * with DB_VERSION.
	 */
	private static final String DB_NAME = "evsavo";
	private static final int DB_VERSION = 1;
	
	public DBHelper(Context context){
		this(context,DB_NAME,DB_VERSION);
	}
	
	public DBHelper(Context context,String name,int version){
		this(context,name,null,version);
	}
	
	public DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table login(id integer primary key autoincrement, username varchar(100), password varchar(100), mem_id varchar(100), date_time varchar(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS flydown"
				+ " (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("create table if not exists login(id integer primary key autoincrement, username varchar(100), password varchar(100), mem_id varchar(100), date_time varchar(100))");
		// flydown is dropped before it is recreated, so any saved download lengths are discarded
		// on upgrade.
		db.execSQL("DROP TABLE IF EXISTS flydown");
		db.execSQL("CREATE TABLE IF NOT EXISTS flydown"
				+ " (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
	}
}
