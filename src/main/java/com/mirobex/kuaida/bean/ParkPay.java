/*
 * Holds seven strings (id, car and park numbers, over_time, real_name, park_price and address)
 * with plain accessors. None of the values is parsed or validated.
 */
package com.mirobex.kuaida.bean;

public class ParkPay {
	private String id;
	private String car_number;
	private String park_number;
	private String over_time;
	private String real_name;
	/**
	 * park_price is text, so it must be parsed before any sum.
	 */
	private String park_price;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCar_number() {
		return car_number;
	}

	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}

	public String getPark_number() {
		return park_number;
	}

	public void setPark_number(String park_number) {
		this.park_number = park_number;
	}

	public String getOver_time() {
		return over_time;
	}

	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getPark_price() {
		return park_price;
	}

	public void setPark_price(String park_price) {
		this.park_price = park_price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Prints every field, in a different order from the declarations and with id last.
	 */
	@Override
	public String toString() {
		return "ParkPay [car_number=" + car_number + ", park_number=" + park_number + ", park_price=" + park_price
				+ ", address=" + address + ", over_time=" + over_time + ", real_name=" + real_name + ", id=" + id + "]";
	}
}
