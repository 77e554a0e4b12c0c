/*
 * Holds order_money and express_money as strings with plain accessors. Neither value is parsed or
 * checked here.
 */
package com.mirobex.kuaida.bean;

public class Express {
	private String order_money;
	private String express_money;

	public String getOrder_money() {
		return order_money;
	}

	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}

	public String getExpress_money() {
		return express_money;
	}

	public void setExpress_money(String express_money) {
		this.express_money = express_money;
	}

}
