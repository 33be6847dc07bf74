/*
 * Keeps two tables in picdb.db. pic maps a category and sub-category to integer resource ids, and
 * download maps them to URI strings. Every insert and query method works on the shared db field,
 * so openDB must run first. insertDownloadData closes the connection itself in its finally block.
 * insertDefaultData and the two getters leave it open until closeDB is called. Neither insert
 * method checks for existing rows.
 */
package cn.brirovia.fingerface.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import cn.brirovia.fingerface.utils.Constant;
import cn.brirovia.fingerface.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ManageDB {
	private static final String DEFAULT_TABLE = "pic";
	private static final String DOWNLOAD_TABLE = "download";
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "picdb.db";
	private static final String CATEGORY = "category";
	private static final String SUB_CATEGORY = "sub_category";
	private static final String ID = "id";
	private static final String RESOURCE_ID = "resource_id";
	/**
	 * This constant is the column name in the download table's schema and in every insert and
	 * query on that table, so the three must stay in agreement.
	 */
	private static final String RESOURCE_URI = "resouce_uri";
	// 默认表格创建语句
	private static final String DATABASE_DEFAULT = "create table "+DEFAULT_TABLE+"(" +
					ID+" integer primary key autoincrement," +
					CATEGORY+" text not null, " +
					SUB_CATEGORY+" text not null," +
					RESOURCE_ID+" Integer not null);";
	// 下载数据库创建语句
	private static final String DATABASE_DOWNLOAD="create table "+DOWNLOAD_TABLE+"(" +
					ID+" integer primary key autoincrement," +
					CATEGORY+" text not null, " +
					SUB_CATEGORY+" text not null," +
					RESOURCE_URI+" text not null);";
	
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	public ManageDB(Context context) {
		dbHelper = new DbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * 插入默认分类的数据
	 * @param category
	 * @param subCategory
	 * @param resouceIds
	 */
	public void insertDefaultData(String category, String subCategory, int[] resouceIds) {
		// db is only set by openDB, so this call needs a connection opened beforehand.
		db.beginTransaction();      
		try {   
			ContentValues values = new ContentValues();
			values.put(CATEGORY, category);
			values.put(SUB_CATEGORY, subCategory);
			for (int i = 0; i < resouceIds.length; i++) {
				values.put(RESOURCE_ID, resouceIds[i]);
				// The same ContentValues is reused, and only RESOURCE_ID changes per row. Nothing
				// checks for duplicates, so calling twice with {1, 2} stores four rows.
				db.insert(DEFAULT_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (LogUtil.isShowLog()) {
				e.printStackTrace();
			}
		}
		// The connection stays open after this, so several inserts can follow before closeDB.
		db.endTransaction();
	}
	
	/**
	 * 插入下载表情的数据
	 * @param category
	 * @param subCategory
	 * @param uris
	 */
	public void insertDownloadData(String category, String subCategory, Uri[] uris) {
		db.beginTransaction();      
		try {   
			// 插入新数据
			ContentValues values = new ContentValues();
			values.put(CATEGORY, category);
			values.put(SUB_CATEGORY, subCategory);
			for (int i = 0; i < uris.length; i++) {
				// The URI is stored as its string form, and getDownloadData returns these same
				// strings.
				values.put(RESOURCE_URI, uris[i].toString());
				db.insert(DOWNLOAD_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			if (LogUtil.isShowLog()) {
				e.printStackTrace();
			}
		} finally {
			// Because the connection is closed here, openDB must be called again before any
			// further use of this object.
			db.endTransaction();
			if (db.isOpen()) {
				db.close();
			}
		}
	}
	
	public void openDB() {
		try {
			// If a writable database cannot be opened, a readable one is used instead.
			db = dbHelper.getWritableDatabase();
		}catch (SQLiteException e) {
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public void closeDB() {
		// The isOpen check makes closeDB harmless after insertDownloadData has already closed the
		// connection.
		if (db.isOpen()) {
			db.close();
		}
	}
	
	public List<Integer> getDefaultData(String category, String subCategory) {
		List<Integer> resourceList = new ArrayList<Integer>();
		// Both category and subCategory must match. The result is empty when no row matches.
		Cursor cursor = db.query(DEFAULT_TABLE, 
				new String[] {RESOURCE_ID}, 
				CATEGORY + "=? and " + SUB_CATEGORY + "=?", 
				new String[] {category, subCategory}, 
				null, null, null);
		while(cursor.moveToNext()) {
			int resourceId = cursor.getInt(cursor.getColumnIndex(RESOURCE_ID));
			resourceList.add(resourceId);
		}
		cursor.close();
		return resourceList;
	}

	public List<String> getDownloadData(String category, String subCategory) {
		List<String> resourceList = new ArrayList<String>();
		Cursor cursor = db.query(DOWNLOAD_TABLE, 
				new String[] {RESOURCE_URI}, 
				CATEGORY + "=? and " + SUB_CATEGORY + "=?", 
				new String[] {category, subCategory}, 
				null, null, null);
		while(cursor.moveToNext()) {
			String resourceUri = cursor.getString(cursor.getColumnIndex(RESOURCE_URI));
			resourceList.add(resourceUri);
		}
		cursor.close();
		return resourceList;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_DEFAULT);
			db.execSQL(DATABASE_DOWNLOAD);
			if (LogUtil.isShowLog())
				Log.v(Constant.TAG, "Log在执行中^——^");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops both tables before recreating them, discarding all stored default
			// and download entries.
			db.execSQL("DROP TABLE IF EXISTS "+DEFAULT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+DOWNLOAD_TABLE);
			onCreate(db);
		}
		
	}
}
