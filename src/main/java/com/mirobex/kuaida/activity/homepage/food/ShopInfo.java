package com.mirobex.kuaida.activity.homepage.food;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.kuaida.R;

/**
 * 商家详情
 */
public class ShopInfo extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 标题为商家名称
		tv_title.setText(getIntent().getStringExtra("name"));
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
