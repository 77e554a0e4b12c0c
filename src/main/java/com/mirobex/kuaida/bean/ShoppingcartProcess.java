/*
 * Holds a cart service heading's sId and type strings and reports view type 1, distinct from the
 * 0, 2 and 3 of the other cart rows.
 */
package com.mirobex.kuaida.bean;

import com.mirobex.kuaida.activity.shoppingcart.ListItems;

/**
 * Service heading row of the shopping cart (view type 1).
 */
public class ShoppingcartProcess implements ListItems {
	private String sId;
	private String type;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getItemViewType() {
		return 1;
	}

}
