/*
 * Stores and reads settings in the app_info table as rows of id, code, name and value, looked up
 * by code through the AppDB helper. Each method opens the database, does one operation and closes
 * it again. isInner uses the row with code currentState to tell inner users from outer ones.
 */
package com.app.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.app.db.AppDB;
import com.app.entity.AppInfo;

/**
 * Sqlite业务类
 * @ClassName: SqliteAppInfoBusiness 
 *
 */
public class SqliteAppInfoBusiness {
	private AppDB appDB = null;
	public SqliteAppInfoBusiness(Context context){
		appDB = new AppDB(context);
	}
	
	public void insertAppInfo(AppInfo appInfo){
		// The database is closed right after the insert, so every call reopens it through the
		// helper.
		SQLiteDatabase db = appDB.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("id", appInfo.getId());
		cv.put("code", appInfo.getCode());
		cv.put("name", appInfo.getName());
		cv.put("value", appInfo.getValue());
		db.insert("app_info", null, cv);
		db.close();
	}
	
	public void removeAppInfoByCode(String code){
		SQLiteDatabase db = appDB.getWritableDatabase();
		db.delete("app_info", "code=?", new String[]{code});
		db.close();
	}
	

	public AppInfo getAppInfoByCode(String code){
		SQLiteDatabase db = appDB.getReadableDatabase();
		// Only the first matching row is read, because of the break. null is returned when no row
		// has the code.
		Cursor c = db.query("app_info", null, "code=?", new String[]{code}, null, null, null);
		AppInfo appInfo = null;
		while(c.moveToNext()){
			appInfo = new AppInfo();
			appInfo.setId(c.getString(c.getColumnIndex("id")));
			appInfo.setCode(c.getString(c.getColumnIndex("code")));
			appInfo.setName(c.getString(c.getColumnIndex("name")));
			appInfo.setValue(c.getString(c.getColumnIndex("value")));
			System.out.println("-->"+appInfo.getId()+"::::::::::"+appInfo.getName());
			break;
		}
		c.close();
		db.close();
		return appInfo;
	}
	
	
	public boolean isInner(){
		SQLiteDatabase db = appDB.getReadableDatabase();
		// The state comes from the first currentState row. No row at all, or any value other than
		// inner, counts as outer and returns false.
		Cursor c = db.query("app_info", null, "code=?", new String[]{"currentState"}, null, null, null);
		String innerornot = "";
		while(c.moveToNext()){
			innerornot=c.getString(c.getColumnIndex("value"));
			break;
		}
		c.close();
		db.close();
		if("inner".equals(innerornot)){
			Log.e("isinner", "是内部用户");
			return true;
		}else{
			Log.e("isinner", "是外部用户");
			return false;
		}
	}
	
}
