/*
 * Opens the SQLite file friendDb and keeps one writable handle to it for the whole process. The
 * first getWritableDatabase call creates the file and runs FriendTable.CREATE_TABLE. The private
 * constructor opens the handle at once, and getDatabase hands it out from the single instance that
 * getInstance builds lazily, so every caller shares one connection.
 */
package com.allanix.yyst.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.allanix.yyst.db.FriendTable;

public class FriendUtil {
	public static final String TAG = FriendUtil.class.getSimpleName();
	public static final String DB_NAME = "friendDb";
	public static final int DB_VER = 1;
	private MyHelper mhelper;
	private SQLiteDatabase fDb;
	/**
	 * Built from the Context passed to the first getInstance call; Context arguments of later
	 * calls are not used.
	 */
	public static FriendUtil mInstance;

	public SQLiteDatabase getDatabase() {
		return fDb;
	}

	private FriendUtil(Context cx) {
		try {
			mhelper = new MyHelper(cx);
		} catch (Exception e) {
			Log.i("----------------------------------------------------------",e.toString());
		}
		fDb = mhelper.getWritableDatabase();
	}

	public static FriendUtil getInstance(Context cx) {
		if (mInstance == null) {
			mInstance = new FriendUtil(cx);
		}
		return mInstance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mhelper.close();
		fDb.close();
		Log.i(TAG, "--Db close");
	}

	private class MyHelper extends SQLiteOpenHelper {

		public MyHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(FriendTable.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs the versions, so raising DB_VER leaves existing tables as they are.
			Log.i(TAG, "DB Upgrade,oldversion=" + oldVersion + ",newVersion="
					+ newVersion);
		}
	};
}
