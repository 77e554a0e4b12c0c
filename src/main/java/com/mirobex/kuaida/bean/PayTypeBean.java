/*
 * Holds two PaymentOfUser arrays, user and property, with plain accessors. toString prints both
 * through Arrays.toString, which gives "null" for an array that was never set.
 */
package com.mirobex.kuaida.bean;

import java.util.Arrays;

public class PayTypeBean {
	private PaymentOfUser[] user;
	private PaymentOfUser[] property;

	public PaymentOfUser[] getUser() {
		return user;
	}

	/**
	 * Stores the caller's array itself, so later changes to its elements show here.
	 */
	public void setUser(PaymentOfUser[] user) {
		this.user = user;
	}

	public PaymentOfUser[] getProperty() {
		return property;
	}

	public void setProperty(PaymentOfUser[] property) {
		this.property = property;
	}

	@Override
	public String toString() {
		return "PayTypeBean [user=" + Arrays.toString(user) + ", property=" + Arrays.toString(property) + "]";
	}

}
