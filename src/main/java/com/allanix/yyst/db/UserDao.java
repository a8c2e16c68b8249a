/*
 * Keeps a snapshot of chat contacts in the users table of FriendUtil's database, creating the
 * table on construction if it is missing. Saving replaces the whole table with the given list.
 */
package com.allanix.yyst.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allanix.yyst.utils.FriendUtil;
import com.allanix.yyst.utils.User;

import java.util.List;

/**
 * 本地聊天联系人表（申请与通知、群聊、机器人），与好友表同在friendDb中
 */
public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String USER_NAME = "username";
	public static final String USER_NICK = "nick";
	public static final String USER_HEADER = "header";

	private SQLiteDatabase mDb;

	public UserDao(Context context) {
		mDb = FriendUtil.getInstance(context).getDatabase();
		mDb.execSQL(new StringBuffer()
				.append("CREATE TABLE IF NOT EXISTS ")
				.append(TABLE_NAME)
				.append("(")
				.append(USER_NAME).append(" TEXT PRIMARY KEY,")
				.append(USER_NICK).append(" TEXT,")
				.append(USER_HEADER).append(" TEXT")
				.append(");").toString());
	}

	/**
	 * 保存联系人列表，替换原有的
	 */
	public void saveContactList(List<User> contactList) {
		// All rows are deleted first, so afterwards the table holds only the given list, and an
		// empty list leaves it empty. The inserts run one by one with no transaction. A repeated
		// username fails on the primary key, so insert returns -1 for that row and the first one
		// stays.
		mDb.delete(TABLE_NAME, null, null);
		for (User user : contactList) {
			ContentValues values = new ContentValues();
			values.put(USER_NAME, user.getUsername());
			values.put(USER_NICK, user.getNick());
			values.put(USER_HEADER, user.getHeader());
			mDb.insert(TABLE_NAME, null, values);
		}
	}
}
