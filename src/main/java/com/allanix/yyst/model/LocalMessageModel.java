/*
 * Holds one message record as six public string fields, each also read and written through a plain
 * getter and setter that touch the same field with no checks or conversion.
 */
package com.allanix.yyst.model;

/**
 * Every field starts null until set, and because the fields are public, code that skips the
 * accessors sees the same values.
 */
public class LocalMessageModel {
	public String msgId;
	public String msgnsdata;
	public String uid;
	public String isculb;
	public String msgContent;
	public String msgTime;
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getMsgnsdata() {
		return msgnsdata;
	}
	public void setMsgnsdata(String msgnsdata) {
		this.msgnsdata = msgnsdata;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getIsculb() {
		return isculb;
	}
	public void setIsculb(String isculb) {
		this.isculb = isculb;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
