/*
 * Manages one table in LocalUtil's database, creating it on construction if it is absent, and
 * deletes all rows from a given sender.
 */
package com.allanix.yyst.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allanix.yyst.utils.LocalUtil;

/**
 * 邀请、申请与通知消息（按发送者保存），删除会话时一并删除
 *
 */
public class InviteMessgeDao {
    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_TIME = "time";

    private SQLiteDatabase mDb;

    public InviteMessgeDao(Context context) {
        mDb = LocalUtil.getInstance(context).getDatabase();
        // IF NOT EXISTS makes building the DAO repeatedly harmless, but an existing table keeps
        // its old columns even if this schema changes.
        mDb.execSQL(new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append("(")
                .append(COLUMN_NAME_ID).append(" INTEGER PRIMARY KEY,")
                .append(COLUMN_NAME_FROM).append(" TEXT,")
                .append(COLUMN_NAME_REASON).append(" TEXT,")
                .append(COLUMN_NAME_TIME).append(" TEXT")
                .append(");").toString());
    }

    /**
     * 删除某个用户的邀请消息，返回删除的条数
     */
    public int deleteMessage(String from) {
        // Matches the username column exactly through a bound argument; a sender with no rows
        // returns 0.
        return mDb.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
    }
}
