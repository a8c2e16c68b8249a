/*
 * Stores FriendVo objects as rows of the friend table in the database returned by
 * MainFragmentActivity.getFDB(), reads every row back as FriendVo objects, and deletes rows by uid
 * or all at once. The class redeclares the FriendTable column constants with the same values, so
 * both names refer to the same columns. The table is not created here, so it has to exist in that
 * database before add or queryAll is called.
 */
package com.allanix.yyst.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.utils.FriendVo;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地好友表
 *
 *  
 */
public class LocalFriendDao implements FriendTable {
    public static final String TAG = LocalFriendDao.class.getSimpleName();

    public static final String TABLE_NAME = "friend";

    public static final String FRIEND_ID = "friendid";

    public static final String FRIEND_SEX = "sex";


    public static final String FRIEND_NAME = "username";


    public static final String FRIEND_UID = "uid";


    public static final String FRIEND_HEADIMG = "headimg";

    /**
     * Replaced with a new list on each queryAll call; callers get this same list object back.
     */
    private ArrayList<FriendVo> friends;

    private SQLiteDatabase mDb;


    public LocalFriendDao() {
        new StringBuffer()
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append("(")
                .append(FRIEND_ID).append(" INTEGER PRIMARY KEY,")
                .append(FRIEND_NAME).append(" TEXT,")
                .append(FRIEND_UID).append(" TEXT,")
                .append(FRIEND_HEADIMG).append(" TEXT,")
                .append(FRIEND_SEX).append(" TEXT")
                .append(");").toString();
        // Every call on this object uses the database held when it was constructed.
        this.mDb = MainFragmentActivity.getFDB();
    }


    /**
     * Inserts each friend in order, leaving friendid out so SQLite assigns it. Returns only the
     * last insert's rowid, e.g. 6 after three rows get 4, 5 and 6, or -1 if the last insert fails.
     * An empty list returns -1 without touching the database. A failure before the last insert
     * does not show in the result.
     */
    public long add(List<FriendVo> friends) {
        long id = 0;
        if (friends.size() != 0) {
            for (int i = 0; i < friends.size(); i++) {
                FriendVo local = friends.get(i);
                ContentValues values = new ContentValues();
                values.put(FRIEND_NAME, local.getNickname());
                values.put(FRIEND_UID, local.getFuid());
                values.put(FRIEND_HEADIMG, local.getHeadimg());
                values.put(FRIEND_SEX, local.getSex());
                id = mDb.insert(TABLE_NAME, null, values);
            }

        } else {
            id = -1;//操作失败
        }

        return id;
    }

    /**
     * Returns the new rowid, or -1 if local is null or the insert fails.
     */
    public long add(FriendVo local) {
        long id = 0;
        if (local == null) {
            id = -1;//操作失败
        } else {
            ContentValues values = new ContentValues();
            values.put(FRIEND_NAME, local.getNickname());
            values.put(FRIEND_UID, local.getFuid());
            values.put(FRIEND_HEADIMG, local.getHeadimg());
            values.put(FRIEND_SEX, local.getSex());
            id = mDb.insert(TABLE_NAME, null, values);
        }

        return id;
    }

    /**
     * Returns every row in the table; the query has no uid filter. UserInfoUtil.uid is converted
     * before the try, so a non-numeric uid throws NumberFormatException to the caller, whereas
     * query errors are only logged and return the rows read so far.
     */
    public ArrayList<FriendVo> queryAll() {
        friends = new ArrayList<>();
        int uids = Integer.valueOf(UserInfoUtil.uid);
        try {

            Cursor cursor = mDb.query(TABLE_NAME, null, null, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(FRIEND_ID));
                        String username = cursor.getString(cursor.getColumnIndex(FRIEND_NAME));
                        String uid = cursor.getString(cursor.getColumnIndex(FRIEND_UID));
                        String headimg = cursor.getString(cursor.getColumnIndex(FRIEND_HEADIMG));
                        String sex = cursor.getString(cursor.getColumnIndex(FRIEND_SEX));
                        FriendVo friend = new FriendVo();
                        friend.setFriendId(id);
                        friend.setFuid(uid);
                        friend.setHeadimg(headimg);
                        friend.setNickname(username);
                        friend.setSex(sex);
                        friends.add(friend);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "queryAll failed", e);
        }
        return friends;
    }


    /**
     * Removes every row whose uid column equals the given text and returns how many were removed.
     * More than one row can match, since uid is not unique. A null argument becomes the string
     * "null".
     */
    public int delete(String uid) {
        String where = FRIEND_UID + "=?";
        String[] whereValue = {String.valueOf(uid)};
        return mDb.delete(TABLE_NAME, where, whereValue);
    }

    /**
     * A null where clause removes every row in the table.
     */
    public int deleteAll(){
        return mDb.delete(TABLE_NAME, null, null);
    }

}
