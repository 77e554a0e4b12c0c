/*
 * Holds a goods name, price and image for a shop page as three strings with getters and setters.
 */
package com.mirobex.kuaida.bean;

/**
 * Goods shown on a shop page.
 */
public class GoodsBean {
	private String name;
	/**
	 * The price stays text; parse it before any arithmetic.
	 */
	private String price;
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
