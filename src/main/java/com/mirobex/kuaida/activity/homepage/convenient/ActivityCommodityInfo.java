package com.mirobex.kuaida.activity.homepage.convenient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.kuaida.R;

/**
 * 商品详情
 */
public class ActivityCommodityInfo extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_info);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// VegetableLists不传shopname，此时保留默认标题
		String shopname = getIntent().getStringExtra("shopname");
		if (shopname != null) {
			tv_title.setText(shopname);
		}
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
