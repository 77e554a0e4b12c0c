/*
 * Holds one goods entry of a shop, with the regular fields first and a group of special_* fields
 * for an offer. Every field is a string or a string array, so amounts, counts and times need
 * parsing by the caller. Nothing here ties the two groups together; a caller decides whether an
 * offer applies, for example by checking special_id.
 */
package com.mirobex.kuaida.bean;

/**
 * One goods entry of a shop; image[0] is the picture token, special_* are set for special offers.
 */
public class GoodsItemBean {
	private String id;
	private String name;
	private String price;
	private String sku;
	private String barcode;
	/**
	 * Stock count as text; parse it before comparing.
	 */
	private String inventory;
	/**
	 * null until setImage is called; guard the array before reading index 0.
	 */
	private String[] image;
	/**
	 * Each offer field stays null until it is set, so an entry without an offer has all of them
	 * null unless the source fills them.
	 */
	private String special_id;
	private String special_price;
	private String special_quota;
	private String special_inventory;
	/**
	 * Text like the other counts; parse it before comparing it with special_quota or
	 * special_inventory.
	 */
	private String special_sold;
	/**
	 * Start and end of the offer as strings; this class does no comparison with the current time.
	 */
	private String special_start_time;
	private String special_end_time;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}

	public String[] getImage() {
		return image;
	}

	public void setImage(String[] image) {
		this.image = image;
	}

	public String getSpecial_id() {
		return special_id;
	}

	public void setSpecial_id(String special_id) {
		this.special_id = special_id;
	}

	public String getSpecial_price() {
		return special_price;
	}

	public void setSpecial_price(String special_price) {
		this.special_price = special_price;
	}

	public String getSpecial_quota() {
		return special_quota;
	}

	public void setSpecial_quota(String special_quota) {
		this.special_quota = special_quota;
	}

	public String getSpecial_inventory() {
		return special_inventory;
	}

	public void setSpecial_inventory(String special_inventory) {
		this.special_inventory = special_inventory;
	}

	public String getSpecial_sold() {
		return special_sold;
	}

	public void setSpecial_sold(String special_sold) {
		this.special_sold = special_sold;
	}

	public String getSpecial_start_time() {
		return special_start_time;
	}

	public void setSpecial_start_time(String special_start_time) {
		this.special_start_time = special_start_time;
	}

	public String getSpecial_end_time() {
		return special_end_time;
	}

	public void setSpecial_end_time(String special_end_time) {
		this.special_end_time = special_end_time;
	}

}
