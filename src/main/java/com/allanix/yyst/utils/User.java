/*
 * Chat contact holder. header defaults to "" rather than null. fuid and headimg have setters but
 * no getters in this class.
 */
package com.allanix.yyst.utils;

/**
 * 聊天联系人
 */
public class User {
	private String username;
	private String nick;
	private String header = "";
	private String fuid;
	private String headimg;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setFuid(String fuid) {
		this.fuid = fuid;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
}
