/*
 * Stores popup ads as text rows in a local SQLite table, keyed by popup type and creation time. A
 * single instance and a shared helper are created by the first getInstance call. Every read, save
 * and cleanup runs under the instance lock, opens the database and closes the helper in finally.
 * SQLite errors are logged and swallowed: callers get null or -1 instead of an exception.
 */
package net.prinevan.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.prinevan.ad.constant.AdLayoutConstant.PopupType;

/**
 * <p>Title: MenueAdDBAdapter.java</p>
 * <p>Description: 应用列表弹出广告数据库操作</p>
 */
public class MenueAdDBAdapter {

	/**
	 * Static and built once with the context of the first getInstance call; contexts passed in
	 * later calls are ignored.
	 */
	private static AdDBHelper dbHelper;

	/* 数据库相关的常量 */
	static final String KEY_DATA = "data";
	static final String KEY_POPUP_TYPE = "popup_type";
	static final String KEY_CREATED_AT = "create_at";
	static final String KEY_PRIMAARY = "_id";

	static final String DATABASE_NAME = "menue_ad.db";
	static final String DATABASE_TABLE = "app_ad";
	static final int DATABASE_VERSION = 1;

	private static MenueAdDBAdapter instance;

	/**
	 * Always true here, so each caught SQLiteException is logged.
	 */
	private static boolean debuggable = true;

	private MenueAdDBAdapter() {
	}

	/**
	 * <p>Title: getInstance</p>
	 * @param context
	 * @return
	 */
	public static synchronized MenueAdDBAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new MenueAdDBAdapter();
			dbHelper = new AdDBHelper(context);
		}
		return instance;
	}

	/**
	 * <p>Title: isValidPopupType</p>
	 * <p>Description: 判断类型是不是弹出类型</p>
	 * @param popupType
	 * @return
	 */
	private boolean isValidPopupType(final int popupType) {
		// Accepts 1 through 3 (POPUP_AD1, POPUP_AD2, POPUP_APP_LIST). JUMP (0) and any other value
		// count as invalid.
		return popupType >= PopupType.POPUP_AD1
				&& popupType <= PopupType.POPUP_APP_LIST;
	}

	/**
	 * 得到最近的一条广告
	 * 
	 * @param popupType
	 *            弹出类型
	 * @return 广告数据
	 */
	public String getLatestAd(final int popupType) {
		synchronized (this) {
			Cursor c = null;
			String appAd = null;
			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				final boolean valid = isValidPopupType(popupType);
				// For popupType 2 the query filters on popup_type = '2' and takes the newest row.
				// For an invalid type such as 0 the WHERE clause is dropped, so the newest row of
				// any type is returned.
				c = db.rawQuery("SELECT * FROM " + DATABASE_TABLE
						+ (valid ? " WHERE " + KEY_POPUP_TYPE + " = ? " : " ")
						+ " ORDER BY " + KEY_CREATED_AT + " DESC LIMIT 1",
						valid ? new String[] { String.valueOf(popupType) }
								: null);

				// An empty result leaves appAd null, the same value returned after an SQLite
				// error.
				if (c.moveToFirst())
					appAd = c.getString(c.getColumnIndex(KEY_DATA));

			} catch (SQLiteException sqlLiteExp) {
				if (debuggable)
					Log.d(this.getClass().getSimpleName(), "getLatestAd",
							sqlLiteExp);
			} finally {
				dbHelper.close();
				if (c != null)
					c.close();
			}
			return appAd;
		}
	}

	/**
	 * int <p>Title: saveAd</p>
	 * @param popupType
	 * @param data
	 * @return
	 */
	public int saveAd(final int popupType, final String data) {
		synchronized (this) {
			if (debuggable) {
				Log.d(this.getClass().getSimpleName(), "saveAd");
			}
			Cursor c = null;
			int count = -1;
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// Delete, insert and count share one transaction. If any step throws,
				// endTransaction runs without setTransactionSuccessful, so the changes roll back
				// and count stays -1.
				db.beginTransaction();
				try {
					//删除相同类型的以前广告
					if (isValidPopupType(popupType))
						db.delete(DATABASE_TABLE, KEY_POPUP_TYPE + " = ?",
									new String[] { String.valueOf(popupType) });
					
					//插入广告数据
					ContentValues cv = new ContentValues();
					cv.put(KEY_DATA, data);
					cv.put(KEY_POPUP_TYPE,
						isValidPopupType(popupType) ? popupType : -1);
					cv.put(KEY_CREATED_AT, System.currentTimeMillis());
					
					db.insert(DATABASE_TABLE, null, cv);
					//获取广告数量
					c = db.rawQuery("SELECT COUNT(*) FROM " + DATABASE_TABLE
							+ ";", null);
					c.moveToFirst();
					// The count covers the whole table, not just this type. Example: with rows of
					// types 1 and 2 plus two -1 rows, saving type 1 replaces its row and returns
					// 4.
					count = c.getInt(0);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (SQLiteException sqlLiteExp) {
				if (debuggable)
					Log.d(this.getClass().getSimpleName(), "saveAd",
							sqlLiteExp);
			} finally {
				if (c != null)
					c.close();
				dbHelper.close();
			}
			return count;
		}
	}

	/**
	 * <p>
	 * Title: cleanupAds
	 * </p>
	 * <p>
	 * Description: 删除指定id之前的广告
	 * </p>
	 * 
	 * @param adId
	 */
	public void cleanupAds(final String adId) {
		synchronized (this) {
			if (debuggable) {
				Log.d(this.getClass().getSimpleName(), "cleanupAds last Id "
						+ adId);
			}
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// 比较空值不会删除任何记录
				if (adId != null)
					db.delete(DATABASE_TABLE, KEY_PRIMAARY
							+ " <= CAST(? AS INTEGER)", new String[] { adId });
			} catch (SQLiteException sqlLiteExp) {
				if (debuggable)
					Log.e(this.getClass().getSimpleName(), "cleanupAds",
							sqlLiteExp);
			} finally {
				dbHelper.close();
			}
		}
	}
	/**
	 * <p>
	 * Title: cleanupAds
	 * </p>
	 * <p>
	 * Description: 删除指定时间之前的所有广告
	 * </p>
	 * @param time
	 */
	public void cleanupAds(final long time) {
		synchronized (this) {
			if (debuggable) {
				Log.d(this.getClass().getSimpleName(), "cleanupAds time " + time);
			}
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// The time is in milliseconds, matching System.currentTimeMillis used in saveAd.
				// Passing now minus 3600000 removes rows created more than an hour ago.
				db.delete(DATABASE_TABLE, KEY_CREATED_AT + " <= " + time, null);
			} catch (SQLiteException sqlLiteExp) {
				if (debuggable)
					Log.e(this.getClass().getSimpleName(), "cleanupAds",
							sqlLiteExp);
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * @ClassName: AdDBHelper
	 * @Description: 获得DB和创建表
	 */
	private static class AdDBHelper extends SQLiteOpenHelper {

		public AdDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

		}

		public AdDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public final void onCreate(SQLiteDatabase db) {

			if (debuggable)
				Log.d(this.getClass().getSimpleName(),
						this.getClass().getSimpleName() + " onCreate");
			createTables(db);

		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (debuggable)
				Log.d(this.getClass().getSimpleName(),
						this.getClass().getSimpleName() + " onUpgrade");
			// Any version change drops the table and its stored ads before recreating the table.
			dropTables(db);
			this.onCreate(db);
		}

		private void createTables(SQLiteDatabase db) {

			// AUTOINCREMENT keeps ids from being reused, so an id threshold in cleanupAds(String)
			// cannot catch newer rows.
			String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE
					+ "(" + KEY_PRIMAARY
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATA
					+ " TEXT NOT NULL, " + KEY_POPUP_TYPE
					+ " INTEGER default 1, " + KEY_CREATED_AT
					+ " INTEGER NOT NULL);";
			db.execSQL(CREATE_TABLE);

		}

		private void dropTables(SQLiteDatabase db) {

			String DROP_TABLE = "DROP TABLE IF EXISTS " + DATABASE_TABLE + " ;";
			db.execSQL(DROP_TABLE);

		}
	}
}
