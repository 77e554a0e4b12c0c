/*
 * Reuses AddAddress for editing: it reads address_id before super.onCreate so the edit layout and
 * endpoint are chosen, then prefills the three fields from the intent extras.
 */
package com.mirobex.kuaida.activity.account;

import android.content.Intent;
import android.os.Bundle;

/**
 * 编辑地址：地址管理传入address_id、name、phone、address
 */
public class EditAddress extends AddAddress {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		addressId = intent.getStringExtra("address_id");
		super.onCreate(savedInstanceState);
		et_address_name.setText(intent.getStringExtra("name"));
		et_address_phone.setText(intent.getStringExtra("phone"));
		et_address_address.setText(intent.getStringExtra("address"));
	}
}
