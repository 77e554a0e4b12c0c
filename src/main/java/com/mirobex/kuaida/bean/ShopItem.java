/*
 * Holds one shop of a shop list as fifteen strings: name, image, opening time, merchant_gdp, three
 * scores with a status for each, and the order, schedule, check, takeout and coupon states. The
 * class is a passive holder: each field starts null, and every getter returns exactly what its
 * setter last stored, with no parsing or defaults.
 */
package com.mirobex.kuaida.bean;

/**
 * Shop of a shop list with its scores and service states.
 */
public class ShopItem {
	private String merchant_name;
	/**
	 * taste, speed and serve are scores held as text; to compare or average them, parse each to a
	 * number first, and expect null when none was set.
	 */
	private String taste;
	private String speed;
	private String serve;
	private String merchant_opentime;
	private String merchant_gdp;
	/**
	 * Each _status field pairs with the score of the same prefix by name only; setting a score
	 * leaves its status unchanged, so update both together.
	 */
	private String taste_status;
	private String speed_status;
	private String serve_status;
	/**
	 * The five _state fields are independent strings; nothing here ties one to another or limits
	 * the values they may hold.
	 */
	private String order_state;
	private String schedule_state;
	private String check_state;
	private String takeout_state;
	private String coupon_state;
	private String merchant_image;

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getTaste() {
		return taste;
	}

	public void setTaste(String taste) {
		this.taste = taste;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getServe() {
		return serve;
	}

	public void setServe(String serve) {
		this.serve = serve;
	}

	public String getMerchant_opentime() {
		return merchant_opentime;
	}

	public void setMerchant_opentime(String merchant_opentime) {
		this.merchant_opentime = merchant_opentime;
	}

	public String getMerchant_gdp() {
		return merchant_gdp;
	}

	public void setMerchant_gdp(String merchant_gdp) {
		this.merchant_gdp = merchant_gdp;
	}

	public String getTaste_status() {
		return taste_status;
	}

	public void setTaste_status(String taste_status) {
		this.taste_status = taste_status;
	}

	public String getSpeed_status() {
		return speed_status;
	}

	public void setSpeed_status(String speed_status) {
		this.speed_status = speed_status;
	}

	public String getServe_status() {
		return serve_status;
	}

	public void setServe_status(String serve_status) {
		this.serve_status = serve_status;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getSchedule_state() {
		return schedule_state;
	}

	public void setSchedule_state(String schedule_state) {
		this.schedule_state = schedule_state;
	}

	public String getCheck_state() {
		return check_state;
	}

	public void setCheck_state(String check_state) {
		this.check_state = check_state;
	}

	public String getTakeout_state() {
		return takeout_state;
	}

	public void setTakeout_state(String takeout_state) {
		this.takeout_state = takeout_state;
	}

	public String getCoupon_state() {
		return coupon_state;
	}

	public void setCoupon_state(String coupon_state) {
		this.coupon_state = coupon_state;
	}

	public String getMerchant_image() {
		return merchant_image;
	}

	public void setMerchant_image(String merchant_image) {
		this.merchant_image = merchant_image;
	}

}
