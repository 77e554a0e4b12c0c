/*
 * Contract for list rows that report which view type they render.
 */
package com.mirobex.kuaida.activity.shoppingcart;

public interface ListItems {
	public int getItemViewType();

}
