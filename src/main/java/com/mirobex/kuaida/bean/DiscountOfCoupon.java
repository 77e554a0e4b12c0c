/*
 * Holds one coupon offer for a shop as seven string fields with getters and setters. The two money
 * fields stay text and need parsing before any sum or comparison.
 */
package com.mirobex.kuaida.bean;

/**
 * Coupon on sale in a shop.
 */
public class DiscountOfCoupon {
	private String id;
	private String name;
	private String address;
	private String discount;
	private String logo;
	/**
	 * Kept as a string; parse it before any arithmetic.
	 */
	private String money_buy;
	/**
	 * Kept as a string like money_buy; parse it before any arithmetic.
	 */
	private String money_use;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMoney_buy() {
		return money_buy;
	}

	public void setMoney_buy(String money_buy) {
		this.money_buy = money_buy;
	}

	public String getMoney_use() {
		return money_use;
	}

	public void setMoney_use(String money_use) {
		this.money_use = money_use;
	}

}
