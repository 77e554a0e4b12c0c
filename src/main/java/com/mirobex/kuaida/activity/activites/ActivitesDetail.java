package com.mirobex.kuaida.activity.activites;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mirobex.kuaida.R;

/**
 * 活动详情
 */
public class ActivitesDetail extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitydetail);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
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
