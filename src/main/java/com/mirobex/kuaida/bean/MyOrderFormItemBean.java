/*
 * Holds one order of the user's order list as ten strings: service_id and service_process, the
 * order state, merchant name and image, creation time, eid, payment type, account_money and money.
 * Each field is null until its setter runs, and no accessor parses or checks the value it returns.
 */
package com.mirobex.kuaida.bean;

/**
 * Order of the user's order list; create_time is epoch seconds.
 */
public class MyOrderFormItemBean {
	private String service_id;
	private String service_process;
	private String state;
	private String merchant_name;
	/**
	 * Stored as text, so code that shows it as a date must parse it first.
	 */
	private String create_time;
	private String eid;
	private String payment_type;
	/**
	 * account_money and money are independent strings; nothing here adds them or checks that
	 * either is numeric.
	 */
	private String account_money;
	private String money;
	private String merchant_image;

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getService_process() {
		return service_process;
	}

	public void setService_process(String service_process) {
		this.service_process = service_process;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	public String getAccount_money() {
		return account_money;
	}

	public void setAccount_money(String account_money) {
		this.account_money = account_money;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMerchant_image() {
		return merchant_image;
	}

	public void setMerchant_image(String merchant_image) {
		this.merchant_image = merchant_image;
	}

}
