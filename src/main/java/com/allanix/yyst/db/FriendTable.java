/*
 * Names the columns of the SQLite "friend" table and builds the statement that creates it if it is
 * absent.
 */
package com.allanix.yyst.db;

/** 
 * @description 好友表 
 *  
 */  
public interface FriendTable {  
      
    String TABLE_NAME = "friend";
    String FRIEND_SEX = "sex";
 
    String FRIEND_ID = "friendid";  
    String FRIEND_NAME = "username";  
    String FRIEND_UID = "uid";  
    String FRIEND_HEADIMG = "headimg";  
    /**
     * Produces "CREATE TABLE IF NOT EXISTS friend(friendid INTEGER PRIMARY KEY,username TEXT,uid
     * TEXT,headimg TEXT,sex TEXT);", where friendid is the rowid and SQLite assigns it when an
     * insert omits it.
     */
    String CREATE_TABLE = new StringBuffer()  
            .append("CREATE TABLE IF NOT EXISTS ")  
            .append(TABLE_NAME)  
            .append("(")  
            .append(FRIEND_ID).append(" INTEGER PRIMARY KEY,")  
            .append(FRIEND_NAME).append(" TEXT,")  
            .append(FRIEND_UID).append(" TEXT,")  
            .append(FRIEND_HEADIMG).append(" TEXT,")  
            .append(FRIEND_SEX).append(" TEXT")
            .append(");").toString();  
}
