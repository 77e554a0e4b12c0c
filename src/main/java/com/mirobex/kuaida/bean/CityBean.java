/*
 * Holds a city name, a numeric city id, a top value and a loc_entry string, with plain accessors
 * and a toString that prints all four.
 */
package com.mirobex.kuaida.bean;

public class CityBean {

	private String city;
	/**
	 * city_id and top are ints, so they are 0 until set, while the String fields start as null.
	 */
	private int city_id;
	private int top;
	private String loc_entry;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getLoc_entry() {
		return loc_entry;
	}

	public void setLoc_entry(String loc_entry) {
		this.loc_entry = loc_entry;
	}

	@Override
	public String toString() {
		return "CityBean [city=" + city + ", city_id=" + city_id + ", top=" + top + ", loc_entry=" + loc_entry + "]";
	}

}
