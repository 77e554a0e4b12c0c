package com.mirobex.kuaida.activity.property;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.kuaida.R;

/**
 * 投诉报修
 */
public class Complaint extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_title;
	private EditText et_complain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_complain = (EditText) findViewById(R.id.et_complain);
		// "0"为投诉，其他为报修
		if ("0".equals(getIntent().getStringExtra("type"))) {
			tv_title.setText("投诉");
		} else {
			tv_title.setText("报修");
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
