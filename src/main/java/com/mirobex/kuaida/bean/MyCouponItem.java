/*
 * Pairs a coupon's id with its detail object; setDetail keeps the object itself, not a copy, so
 * later changes to it show through getDetail.
 */
package com.mirobex.kuaida.bean;

/**
 * Coupon the user holds, with its details.
 */
public class MyCouponItem {
	private String id;
	private MyCouponItemDetail detail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MyCouponItemDetail getDetail() {
		return detail;
	}

	public void setDetail(MyCouponItemDetail detail) {
		this.detail = detail;
	}

}
