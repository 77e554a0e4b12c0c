/*
 * Holds one shop review with star, nickname, time, text, pictures and user id, all as strings with
 * plain accessors.
 */
package com.mirobex.kuaida.bean;

/**
 * Shop review; image is comma-separated picture tokens.
 */
public class EvaluateBean {
	private String star;
	private String nickname;
	/**
	 * Stored as text; nothing here checks its format.
	 */
	private String create_time;
	private String content;
	/**
	 * One string, not an array as in the goods review; split it on commas to get the tokens, so
	 * "a,b" gives two.
	 */
	private String image;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
