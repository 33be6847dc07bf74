/*
 * Stores drawable ids under a category name in the pic table of facedb.db and reads them back.
 * initData inserts, in one transaction, each id that is not already present. getAllPicIds lists
 * the ids stored for one category. Each public method opens its own connection through DbHelper
 * and closes it before returning.
 */
package cn.brirovia.fingerface.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	private static final String DATABASE_TABLE = "pic";
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "facedb.db";
	/**
	 * Schema for version 3 of facedb.db. It is a file of its own: ManageDB keeps a different pic
	 * layout in picdb.db, and two helpers on one file would leave one of them without its tables.
	 */
	private static final String DATABASE_CREATE = "create table pic(" +
			"_id integer primary key autoincrement, " +
			"face_flag integer not null, " +
			"which_category text not null);";
	private DbHelper dbHelper;
	private SQLiteDatabase db;
	public DBAdapter(Context context) {
		dbHelper = new DbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Returns the face_flag of every row whose which_category equals mCategory, in the order the
	 * query yields them, or an empty list if none match.
	 */
	public List<Integer> getAllPicIds(String mCategory) {
		List<Integer> mIds = new ArrayList<Integer>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DATABASE_TABLE, new String[] {"face_flag"}, "which_category=?", 
				new String[] {mCategory}, null, null, null);
		while(cursor.moveToNext()) {
			int mId = cursor.getInt(cursor.getColumnIndex("face_flag"));
			mIds.add(mId);
		}
		cursor.close();
		db.close();
		return mIds;
	}
	
	public void initData(String category, int[] drawableIds) throws Exception {
		try {
			// If a writable database cannot be opened, a readable one is used instead.
			db = dbHelper.getWritableDatabase();
		}catch (SQLiteException e) {
			db = dbHelper.getReadableDatabase();
		}
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("which_category", category);
			for (int i = 0; i < drawableIds.length; i++) {
				// The duplicate check looks at face_flag alone, across all categories. For
				// example, initData("a", {5}) followed by initData("b", {5}) leaves a single row,
				// filed under "a".
				Cursor cursor = db.query(DATABASE_TABLE, new String[]{"face_flag"}, "face_flag=?", 
						new String[]{String.valueOf(drawableIds[i])}, null, null, null);
				if (cursor.getCount() == 0) {
					values.put("face_flag", drawableIds[i]);
					db.insert(DATABASE_TABLE, null, values);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			db.endTransaction();
			throw e;
		}
		db.endTransaction();
		db.close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and recreates it empty, discarding every stored id.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
		
	}
	
	
}
