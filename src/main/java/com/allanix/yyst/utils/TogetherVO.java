/*
 * Plain holder for one row with an id, title, image and two counts, all kept as unchecked Strings.
 */
package com.allanix.yyst.utils;

/**
 * 扎堆
 */
public class TogetherVO {
	private String id;
	private String title;
	private String img;
	private String follow_count;
	private String post_count;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}

	public String getPost_count() {
		return post_count;
	}

	public void setPost_count(String post_count) {
		this.post_count = post_count;
	}
}
