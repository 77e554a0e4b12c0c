package com.mirobex.kuaida.bean;

/**
 * Banner of the activities page; banner is an image token.
 */
public class BannerBean {
	/**
	 * Holds a token, not a full URL, so it cannot be loaded as it is.
	 */
	private String banner;

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

}
