package com.allanix.yyst.db;

/**
 * @description 消息表
 *
 */
public interface MessageTable {

    /**
     * 表名
     */
    String TABLE_NAME = "localmsg";
    /**
     * 消息ID
     */
    String MSG_ID = "msgid";

    /**
     * 消息内容
     */
    String MSG_CONTENT = "msgcontent";
    /**
     * 消息时间
     */
    String MSG_TIME = "msgtime";
    /**
     * 消息时间
     */
    String MSG_NSDATA = "nsdata";
    /**
     * 用户ID
     */
    String MSG_USERID = "uid";
    /**
     * 是否是课程表
     */
    String MSG_CULB = "isculb";
    /**
     * 创建表格
     */
    String CREATE_TABLE = new StringBuffer()
            .append("CREATE TABLE IF NOT EXISTS ")
            .append(TABLE_NAME)
            .append("(")
            .append(MSG_ID).append(" INTEGER PRIMARY KEY,")
            .append(MSG_CONTENT).append(" TEXT,")
            .append(MSG_TIME).append(" TEXT,")
            .append(MSG_NSDATA).append(" TEXT,")
            .append(MSG_USERID).append(" TEXT,")
            .append(MSG_CULB).append(" TEXT")
            .append(");").toString();
}
