/*
 * Stores LocalMessageModel rows in the localmsg table of the database from
 * MainFragmentActivity.getMDB(). add inserts one message, queryAll returns only the current user's
 * messages ordered by msgtime descending, and delete removes one message by msgid.
 */
package com.allanix.yyst.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.model.LocalMessageModel;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;

/**
 * 本地消息对象
 *
 *  
 */
public class LocalMessageDao implements MessageTable {
    public static final String TAG = LocalMessageDao.class.getSimpleName();

    private ArrayList<LocalMessageModel> messages;

    private SQLiteDatabase mDb;

    public LocalMessageDao() {
        this.mDb = MainFragmentActivity.getMDB();
    }

    /**
     * msgid is left out so SQLite assigns it. Returns the new rowid, or -1 when local is null or
     * the insert fails.
     */
    public long add(LocalMessageModel local) {
        long id = 0;
        if (local == null) {
            id = -1;//操作失败
        } else {
            ContentValues values = new ContentValues();
            values.put(MSG_CONTENT, local.getMsgContent());
            values.put(MSG_TIME, local.getMsgTime());
            values.put(MSG_NSDATA, local.getMsgnsdata());
            values.put(MSG_CULB, local.getIsculb());
            values.put(MSG_USERID, local.getUid());


            id = mDb.insert(TABLE_NAME, null, values);
        }

        return id;
    }

    public ArrayList<LocalMessageModel> queryAll() {
        messages = new ArrayList<>();
        // Parsed outside the try, so a non-numeric uid throws NumberFormatException instead of
        // returning an empty list.
        int uids = Integer.valueOf(UserInfoUtil.uid);
        try {

            // The number is placed directly in the where clause, e.g. uid "42" gives "uid = 42".
            // Because the column is TEXT, SQLite compares the literal as the text "42", so a row
            // stored as "042" would not match. msgtime is TEXT, so DESC sorts character by
            // character: "9" comes before "10".
            Cursor cursor = mDb.query(TABLE_NAME, null,MSG_USERID +" = "+uids, null,
                    null, null, MSG_TIME+"  DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(MSG_ID));
                        String content = cursor.getString(cursor.getColumnIndex(MSG_CONTENT));
                        String time = cursor.getString(cursor.getColumnIndex(MSG_TIME));
                        String nstime = cursor.getString(cursor.getColumnIndex(MSG_NSDATA));
                        String uid = cursor.getString(cursor.getColumnIndex(MSG_USERID));
                        String isculb = cursor.getString(cursor.getColumnIndex(MSG_CULB));
                        LocalMessageModel message = new LocalMessageModel();
                        message.setMsgId(id);
                        message.setMsgContent(content);
                        message.setUid(uid);
                        message.setIsculb(isculb);
                        message.setMsgTime(time);
                        message.setMsgnsdata(nstime);
                        messages.add(message);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            // Errors are only logged; the caller gets whatever rows were read before the failure.
            Log.e(TAG, "queryAll failed", e);
        }
        return messages;
    }


    /**
     * Deletes by msgid and returns the count removed, which is 0 when no row matches; a null id
     * becomes the string "null".
     */
    public int delete(String id) {
        String where = MSG_ID + "=?";
        String[] whereValue = {String.valueOf(id)};
        return mDb.delete(TABLE_NAME, where, whereValue);
    }

}
