/*
 * Plain holder for one published-activity row; all fields, including signCount, are unchecked
 * Strings.
 */
package com.allanix.yyst.utils;

/**
 * 我发布的活动（/user/mypublishactivitys 的一行）
 */
public class PublishactivitysVo {
	private String id;
	private String title;
	private String headimg;
	private String create_time;
	private String signCount;
	private String status;

	public PublishactivitysVo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSignCount() {
		return signCount;
	}

	public void setSignCount(String signCount) {
		this.signCount = signCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
