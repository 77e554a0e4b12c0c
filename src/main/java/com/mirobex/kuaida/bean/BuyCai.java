/*
 * Holds nine string fields, each with a getter and setter. No setter checks or converts its value,
 * so times and amounts stay as text, and any of them may be null.
 */
package com.mirobex.kuaida.bean;

public class BuyCai {
	private String name;
	private String service;
	private String mid;
	/**
	 * open_time and close_time are kept as given; no format is checked here.
	 */
	private String open_time;
	private String close_time;
	/**
	 * Both money values are text and must be parsed before any arithmetic.
	 */
	private String express_money;
	private String order_money;
	private String special;
	private String special_service;
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getOpen_time() {
		return open_time;
	}
	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}
	public String getClose_time() {
		return close_time;
	}
	public void setClose_time(String close_time) {
		this.close_time = close_time;
	}
	public String getExpress_money() {
		return express_money;
	}
	public void setExpress_money(String express_money) {
		this.express_money = express_money;
	}
	public String getOrder_money() {
		return order_money;
	}
	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}
	public String getSpecial() {
		return special;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
	public String getSpecial_service() {
		return special_service;
	}
	public void setSpecial_service(String special_service) {
		this.special_service = special_service;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
