/*
 * Holds twelve string fields for a merchant entry: two phone numbers, name, opening time, address,
 * image, coordinates, id, content, service and order state. Each has a plain getter and setter,
 * and toString prints all twelve. Because the class implements Serializable and every field is a
 * String, a whole instance can be written by Java serialization, which also lets Android carry it
 * in a Bundle.
 */
package com.mirobex.kuaida.bean;

import java.io.Serializable;

public class IndustryHomeBean implements Serializable{
	/**
	 * phone and mobile_phone are separate fields; neither is checked for format.
	 */
	private String phone;
	private String order_state;
	private String merchant_name;
	private String merchant_opentime;
	/**
	 * longitude and latitude are text and must be parsed to numbers before use as coordinates.
	 */
	private String longitude;
	private String merchant_addr;
	private String merchant_image;
	private String latitude;
	private String mobile_phone;
	private String merchant_id;
	private String merchant_content;
	private String merchant_service;
	
	
	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getMerchant_content() {
		return merchant_content;
	}

	public void setMerchant_content(String merchant_content) {
		this.merchant_content = merchant_content;
	}

	public String getMerchant_service() {
		return merchant_service;
	}

	public void setMerchant_service(String merchant_service) {
		this.merchant_service = merchant_service;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getMerchant_opentime() {
		return merchant_opentime;
	}

	public void setMerchant_opentime(String merchant_opentime) {
		this.merchant_opentime = merchant_opentime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMerchant_addr() {
		return merchant_addr;
	}

	public void setMerchant_addr(String merchant_addr) {
		this.merchant_addr = merchant_addr;
	}

	public String getMerchant_image() {
		return merchant_image;
	}

	public void setMerchant_image(String merchant_image) {
		this.merchant_image = merchant_image;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	@Override
	public String toString() {
		return "IndustryHomeBean [phone=" + phone + ", order_state=" + order_state + ", merchant_name=" + merchant_name
				+ ", merchant_opentime=" + merchant_opentime + ", longitude=" + longitude + ", merchant_addr="
				+ merchant_addr + ", merchant_image=" + merchant_image + ", latitude=" + latitude + ", mobile_phone="
				+ mobile_phone + ", merchant_id=" + merchant_id + ", merchant_content=" + merchant_content
				+ ", merchant_service=" + merchant_service + "]";
	}
	
}
