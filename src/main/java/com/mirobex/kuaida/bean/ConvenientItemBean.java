/*
 * Describes one shop for the home page list and implements ListItems, so a mixed list can ask each
 * row for its view type, which is always 1 here. Most fields are strings as received, while hot is
 * an int and distance a double, and both are 0 until set.
 */
package com.mirobex.kuaida.bean;

import com.mirobex.kuaida.activity.homepage.merlis.ListItems;

/**
 * Shop row of the home page list (view type 1).
 */
public class ConvenientItemBean implements ListItems {
	private String mid;
	private String trade_id;
	private String name;
	private String address;
	private String image;
	/**
	 * Both coordinates are kept as strings; parse them before any numeric use.
	 */
	private String coord_x;
	private String coord_y;
	private String star;
	private String open_time;
	/**
	 * Open and close times are strings, and their format is not checked here.
	 */
	private String close_time;
	private String service;
	private String special;
	private String discount;
	private int hot;
	/**
	 * 0.0 until setDistance is called, so an unset distance looks the same as a shop at zero
	 * distance.
	 */
	private double distance;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(String trade_id) {
		this.trade_id = trade_id;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCoord_x() {
		return coord_x;
	}

	public void setCoord_x(String coord_x) {
		this.coord_x = coord_x;
	}

	public String getCoord_y() {
		return coord_y;
	}

	public void setCoord_y(String coord_y) {
		this.coord_y = coord_y;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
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

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public int getItemViewType() {
		return 1;
	}

}
