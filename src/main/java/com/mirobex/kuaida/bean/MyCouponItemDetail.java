/*
 * Carries one held coupon's display values (name, logo, discount, close_time, money_buy and
 * money_use) as strings that stay null until set; MyCouponItem wraps one of these as its detail.
 */
package com.mirobex.kuaida.bean;

/**
 * Details of a held coupon; discount is in tenths, close_time in epoch seconds.
 */
public class MyCouponItemDetail {
	private String name;
	/**
	 * Kept as text, so callers must parse it to a number before turning it into a date.
	 */
	private String close_time;
	private String logo;
	private String discount;
	private String money_buy;
	private String money_use;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClose_time() {
		return close_time;
	}

	public void setClose_time(String close_time) {
		this.close_time = close_time;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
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
