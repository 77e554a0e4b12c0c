/*
 * Holds a payment result as fifteen strings, each with a plain getter and setter that store and
 * return the value unchanged. They cover the order id, payment type, money, notify, alipay,
 * subject, a partner id with private and public keys, and six fields marked by their own comments
 * as aggregate parameters. A toString prints them all.
 */
package com.mirobex.kuaida.bean;

public class PayResultBean {
	private String order_id;
	private String payment_type;
	/**
	 * money is text with no fixed scale here, so callers must parse it before any arithmetic.
	 */
	private String money;
	private String notify;
	private String alipay;
	private String partner_id;
	/**
	 * Both partner keys are stored as plain strings; nothing here encodes or checks them.
	 */
	private String partner_private_key;
	private String partner_public_key;
	private String subject;
	private String merchant_id;                //聚合参数
	private String merchant_pwd;               //聚合参数
	private String customer_id;                //聚合参数
	private String merchant_key;               //聚合参数
	private String divdetails;                 //聚合参数
	private String user_ip;                    //聚合参数
	/**
	 * @return the merchant_id
	 */
	public String getMerchant_id() {
		return merchant_id;
	}

	/**
	 * @param merchant_id the merchant_id to set
	 */
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	/**
	 * @return the merchant_pwd
	 */
	public String getMerchant_pwd() {
		return merchant_pwd;
	}

	/**
	 * @param merchant_pwd the merchant_pwd to set
	 */
	public void setMerchant_pwd(String merchant_pwd) {
		this.merchant_pwd = merchant_pwd;
	}

	/**
	 * @return the customer_id
	 */
	public String getCustomer_id() {
		return customer_id;
	}

	/**
	 * @param customer_id the customer_id to set
	 */
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	/**
	 * @return the merchant_key
	 */
	public String getMerchant_key() {
		return merchant_key;
	}

	/**
	 * @param merchant_key the merchant_key to set
	 */
	public void setMerchant_key(String merchant_key) {
		this.merchant_key = merchant_key;
	}

	/**
	 * @return the divdetails
	 */
	public String getDivdetails() {
		return divdetails;
	}

	/**
	 * @param divdetails the divdetails to set
	 */
	public void setDivdetails(String divdetails) {
		this.divdetails = divdetails;
	}

	/**
	 * @return the user_ip
	 */
	public String getUser_ip() {
		return user_ip;
	}

	/**
	 * @param user_ip the user_ip to set
	 */
	public void setUser_ip(String user_ip) {
		this.user_ip = user_ip;
	}

	/**
	 * These accessors have no javadoc but work the same way, each returning or replacing its field
	 * as is.
	 */
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getPartner_private_key() {
		return partner_private_key;
	}

	public void setPartner_private_key(String partner_private_key) {
		this.partner_private_key = partner_private_key;
	}

	public String getPartner_public_key() {
		return partner_public_key;
	}

	public void setPartner_public_key(String partner_public_key) {
		this.partner_public_key = partner_public_key;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Fields are printed in declaration order, with the six aggregate parameters after subject.
	 */
	@Override
	public String toString() {
		return "PayResultBean [order_id=" + order_id + ", payment_type=" + payment_type + ", money=" + money + ", notify=" + notify
				+ ", alipay=" + alipay + ", partner_id=" + partner_id + ", partner_private_key=" + partner_private_key
				+ ", partner_public_key=" + partner_public_key + ", subject=" + subject+ ", merchant_id=" + merchant_id+", merchant_pwd=" 
						+ merchant_pwd+", customer_id=" + customer_id+", merchant_key=" + merchant_key
						+", divdetails=" + divdetails+", user_ip=" + user_ip+ "]";
	}

}
