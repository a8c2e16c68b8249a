/*
 * Plain holder for one club message row. All fields are unchecked Strings except longtime.
 */
package com.allanix.yyst.utils;

/**
 * 社团留言（/corporation/clubmessagelist 的一行）
 */
public class LeaveCommentsVo {
	private String from; // 来源：club 社团的回复，user 用户的留言
	private String content;
	private String nickName;
	/**
	 * Kept alongside longtime; no conversion between the two happens here.
	 */
	private String createtime;
	private String image; // 图片留言的地址，文字留言为""
	private String handImage; // 用户头像
	private String sex;
	private long longtime; // 留言时间(秒)

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHandImage() {
		return handImage;
	}

	public void setHandImage(String handImage) {
		this.handImage = handImage;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public long getLongtime() {
		return longtime;
	}

	public void setLongtime(long longtime) {
		this.longtime = longtime;
	}
}
