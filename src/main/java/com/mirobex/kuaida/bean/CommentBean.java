/*
 * Holds one goods review as plain fields; star and time stay strings, so callers parse them before
 * any arithmetic or formatting.
 */
package com.mirobex.kuaida.bean;

/**
 * Goods review; time is epoch seconds, image[0] "" means no photos.
 */
public class CommentBean {
	private String star;
	private String nickname;
	private String time;
	private String content;
	/**
	 * null until setImage is called, so guard both the array and its first element before reading
	 * image[0].
	 */
	private String[] image;
	private String uid;

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String[] getImage() {
		return image;
	}

	public void setImage(String[] image) {
		this.image = image;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
