/*
 * Holds one wallet card with id, number, image token and state, all as strings.
 */
package com.mirobex.kuaida.bean;

/**
 * Card of the user's card wallet; state "0" is usable.
 */
public class CouponBean {
	private String card_id;
	private String cardnum;
	private String image;
	/**
	 * Compared as a string, so the text "0", not the number 0, marks a usable card.
	 */
	private String state;

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
