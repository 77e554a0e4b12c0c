/*
 * Holds five strings, cbanner, zbanner, merchant, trade and trade_merchant, each with a plain
 * getter and setter. A toString prints all five.
 */
package com.mirobex.kuaida.bean;

public class HomepageBean {
	/**
	 * Each field stays null until its setter runs, and nothing here reads into their contents.
	 */
	private String cbanner;
	private String zbanner;
	private String merchant;
	private String trade;
	private String trade_merchant;

	public String getZbanner() {
		return zbanner;
	}

	public void setZbanner(String zbanner) {
		this.zbanner = zbanner;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getTrade() {
		return trade;
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}

	public String getTrade_merchant() {
		return trade_merchant;
	}

	public void setTrade_merchant(String trade_merchant) {
		this.trade_merchant = trade_merchant;
	}

	public String getCbanner() {
		return cbanner;
	}

	public void setCbanner(String cbanner) {
		this.cbanner = cbanner;
	}

	@Override
	public String toString() {
		return "HomepageBean [cbanner=" + cbanner + ", zbanner=" + zbanner + ", merchant=" + merchant + ", trade=" + trade
				+ ", trade_merchant=" + trade_merchant + "]";
	}

}
