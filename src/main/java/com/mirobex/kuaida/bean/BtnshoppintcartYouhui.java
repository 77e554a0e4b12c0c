/*
 * A ListItems entry whose view type is always 1.
 */
package com.mirobex.kuaida.bean;

import com.mirobex.kuaida.activity.shoppingcart.ListItems;

public class BtnshoppintcartYouhui implements ListItems{

	@Override
	public int getItemViewType() {
		return 1;
	}
	

}
