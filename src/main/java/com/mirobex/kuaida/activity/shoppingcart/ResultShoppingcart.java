/*
 * Activity that only inflates the shopping-cart result layout when created and adds no further
 * behaviour.
 */
package com.mirobex.kuaida.activity.shoppingcart;

import android.app.Activity;
import android.os.Bundle;

import com.mirobex.kuaida.R;

public class ResultShoppingcart extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_shoppingcart);
	}

}
