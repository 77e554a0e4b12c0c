/*
 * Holds three strings, id, money_buy and money_addtion, with plain accessors. No value is parsed
 * or checked here.
 */
package com.mirobex.kuaida.bean;

public class PrepaidMoney {
	private String id;
	private String money_buy;
	private String money_addtion;

	public String getMoney_buy() {
		return money_buy;
	}

	public void setMoney_buy(String money_buy) {
		this.money_buy = money_buy;
	}

	public String getMoney_addtion() {
		return money_addtion;
	}

	public void setMoney_addtion(String money_addtion) {
		this.money_addtion = money_addtion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
