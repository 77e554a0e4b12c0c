/*
 * Holds one merchant heading of the cart list: mid, name and two money amounts as strings, plus an
 * add flag; as a Serializable it can be written out with Java serialization.
 */
package com.mirobex.kuaida.bean;

import com.mirobex.kuaida.activity.shoppingcart.ListItems;
import java.io.Serializable;

/**
 * Merchant row of the shopping cart (view type 0); add is client state, not JSON.
 */
public class ShoppingcarMerchants implements ListItems, Serializable {
	private String mid;
	private String name;
	private String express_money;
	private String order_money;
	/**
	 * Starts false, as every boolean field does, until setAdd(true) is called.
	 */
	private boolean add;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpress_money() {
		return express_money;
	}

	public void setExpress_money(String express_money) {
		this.express_money = express_money;
	}

	public String getOrder_money() {
		return order_money;
	}

	public void setOrder_money(String order_money) {
		this.order_money = order_money;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	@Override
	public int getItemViewType() {
		// Must stay distinct from the 1, 2 and 3 the other cart row classes return, so an adapter
		// can tell the row kinds apart.
		return 0;
	}

}
