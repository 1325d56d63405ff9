/*
 * Creates and versions the local SQLite database, which holds a single key-value table, app_info,
 * with an id key, a unique code, a name and a value. Any version change drops and recreates the
 * table, so stored rows are lost on upgrade.
 */
package com.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppDB  extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "app.db";
	/**
	 * Raising this makes the helper call onUpgrade, which wipes app_info.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String TABLE_APPSTATUS = "app_info";

	public AppDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping app_info and the older app_status table first lets onCreate rebuild from any
		// state when onUpgrade calls it.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_APPSTATUS);
		db.execSQL("DROP TABLE IF EXISTS app_status");
		String sql = "CREATE TABLE IF NOT EXISTS "+ TABLE_APPSTATUS
					+ "(id nvarchar(32) PRIMARY KEY, [code] nvarchar(32) UNIQUE, [name] nvarchar(128), [value] nvarchar(128))";
		db.execSQL(sql);
		Log.v("test","创建数据库");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE_APPSTATUS;
		db.execSQL(sql);
		onCreate(db);
		Log.v("test","升级数据库");
	}
}
