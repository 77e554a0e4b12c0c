/*
 * Holds one newly opened shop: its mid, name, address, star text and an array of picture tokens.
 */
package com.mirobex.kuaida.bean;

/**
 * Newly opened shop; images holds up to three picture tokens.
 */
public class NewShopItemBean {
	private String mid;
	private String name;
	private String address;
	private String star;
	/**
	 * setImages keeps the caller's array itself, not a copy, so later edits to it show through
	 * getImages; it may also be null.
	 */
	private String[] images;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

}
