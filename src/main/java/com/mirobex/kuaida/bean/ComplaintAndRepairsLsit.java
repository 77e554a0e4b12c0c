/*
 * Holds one complaint or repair record with id, content and send time, all as strings.
 */
package com.mirobex.kuaida.bean;

/**
 * Complaint or repair of the property list.
 */
public class ComplaintAndRepairsLsit {
	/**
	 * Kept as text; nothing here parses or checks it.
	 */
	private String id;
	private String content;
	// epoch seconds
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
