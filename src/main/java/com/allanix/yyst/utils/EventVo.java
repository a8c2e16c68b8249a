/*
 * Plain holder for one joined-activity row. Every field is a String with an unchecked getter and
 * setter, so times and state stay in the server's text form.
 */
package com.allanix.yyst.utils;

/**
 * 我参加的活动（/user/myattendactivitys 的一行）
 */
public class EventVo {
	private String id;
	private String eid;
	private String title;
	private String headimg;
	private String sTime;
	private String eTime;
	private String state;
	private String address;

	public EventVo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/**
	 * Accessor names such as getsTime and geteTime keep the lowercase first letter of the field
	 * name.
	 */
	public String getsTime() {
		return sTime;
	}

	public void setsTime(String sTime) {
		this.sTime = sTime;
	}

	public String geteTime() {
		return eTime;
	}

	public void seteTime(String eTime) {
		this.eTime = eTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
