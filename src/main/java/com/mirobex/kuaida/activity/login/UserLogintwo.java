package com.mirobex.kuaida.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirobex.kuaida.R;

/**
 * 用户登录
 */
public class UserLogintwo extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private EditText et_login_user;
	private EditText et_login_pass;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		et_login_user = (EditText) findViewById(R.id.et_login_user);
		et_login_pass = (EditText) findViewById(R.id.et_login_pass);
		btn_login = (Button) findViewById(R.id.btn_login);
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
