/*
 * Gives the app one shared writable handle to the SQLite file uyang. Its table is created by
 * MessageTable.CREATE_TABLE when the file is first made. getInstance builds the object on the
 * first call and the constructor opens the database at once, so every later caller gets the same
 * SQLiteDatabase through getDatabase.
 */
package com.allanix.yyst.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.allanix.yyst.db.MessageTable;

public class LocalUtil {
	public static final String TAG = LocalUtil.class.getSimpleName();
	public static final String DB_NAME = "uyang";
	public static final int DB_VER = 1;
	private MyHelper mhelper;
	private SQLiteDatabase mDb;
	public static LocalUtil mInstance;

	public SQLiteDatabase getDatabase() {
		return mDb;
	}

	private LocalUtil(Context cx) {
		try {
			mhelper = new MyHelper(cx);
		} catch (Exception e) {
			Log.i("----------------------------------------------------------",e.toString());
		}
		mDb = mhelper.getWritableDatabase();
	}

	/**
	 * Returns the cached instance without using the Context of later calls.
	 */
	public static LocalUtil getInstance(Context cx) {
		if (mInstance == null) {
			mInstance = new LocalUtil(cx);
		}
		return mInstance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mhelper.close();
		mDb.close();
		Log.i(TAG, "--Db close");
	}

	private class MyHelper extends SQLiteOpenHelper {

		public MyHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(MessageTable.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version changes are only logged; no table is altered or dropped.
			Log.i(TAG, "DB Upgrade,oldversion=" + oldVersion + ",newVersion="
					+ newVersion);
		}
	};
}
