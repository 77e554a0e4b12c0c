/*
 * Holds one zone activity as parsed fields with getters and setters. Every value except images is
 * kept as a string, including the two times, so callers convert them themselves.
 */
package com.mirobex.kuaida.bean;

/**
 * Zone activity; start_time and end_time are epoch seconds. The list reads id, name, end_time,
 * address and images; the detail also start_time and introduction.
 */
public class ActivityDetailBean {
	private String id;
	private String name;
	/**
	 * Stored as text; parse it before comparing it with end_time, because string order differs
	 * from numeric order when the lengths differ.
	 */
	private String start_time;
	private String end_time;
	private String address;
	private String introduction;
	/**
	 * Picture tokens of the activity, one per element; null until setImages is called.
	 */
	private String[] images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

}
