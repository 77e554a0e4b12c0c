/*
 * Carries one delivery address as four string fields with plain getters and setters and no
 * validation.
 */
package com.mirobex.kuaida.bean;

/**
 * Delivery address.
 */
public class AddressListItemInfo {
	/**
	 * Identifier of the address record, kept as text and never parsed here.
	 */
	private String address_id;
	private String name;
	private String address;
	private String phone;

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
