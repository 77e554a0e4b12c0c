/*
 * One class carries every kind of search hit, so which fields are filled decides how a row is
 * read; all eight fields are strings and null until set.
 */
package com.mirobex.kuaida.bean;

/**
 * Search hit: a shop, a goods row (goods_id set) or a section header (name only).
 */
public class SearchResultBean {
	private String mid;
	private String name;
	/**
	 * A non-null goods_id marks a goods row, and a header row leaves every field but name null, so
	 * readers must allow nulls in the rest.
	 */
	private String goods_id;
	private String service_id;
	private String image;
	/**
	 * open_time and close_time are kept as received text; nothing here compares them with the
	 * current time.
	 */
	private String open_time;
	private String close_time;
	private String trade_id;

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

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public String getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(String trade_id) {
		this.trade_id = trade_id;
	}

}
