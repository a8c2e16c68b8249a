/*
 * Plain holder for one friend row. All fields are Strings. sortLetters is not loaded with the row
 * but computed in SideFragment.loadFriends.
 */
package com.allanix.yyst.utils;

/**
 * 好友
 */
public class FriendVo {
	private String friendId;
	private String fuid;
	private String nickname;
	private String headimg;
	private String sex;
	private String blacktime;
	/**
	 * null until loadFriends sets it; the sort comparator there relies on it being set.
	 */
	private String sortLetters;

	/**
	 * friendId has a setter only; no getter reads it back.
	 */
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFuid() {
		return fuid;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	// 好友的用户id即fuid
	public void setUid(String uid) {
		this.fuid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBlacktime() {
		return blacktime;
	}

	public void setBlacktime(String blacktime) {
		this.blacktime = blacktime;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	// 好友列表的分组字母，在读取好友的地方设置（SideFragment）
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
