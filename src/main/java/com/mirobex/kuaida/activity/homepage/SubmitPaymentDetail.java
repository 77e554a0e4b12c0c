package com.mirobex.kuaida.activity.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.kuaida.R;

/**
 * 确认订单
 */
public class SubmitPaymentDetail extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_shopname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_payment);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_shopname.setText(getIntent().getStringExtra("shopname"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;

		default:
			break;
		}
	}
}
