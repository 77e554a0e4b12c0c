/*
 * Shows the account page and routes its entries. onResume sets the header from the login state
 * each time the page returns, and onClick picks a screen for each entry but sends users who are
 * not logged in to the login screen instead.
 */
package com.mirobex.kuaida.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.MyCoupon;
import com.mirobex.kuaida.activity.account.IndentList;
import com.mirobex.kuaida.activity.account.MyAddressManager;
import com.mirobex.kuaida.activity.login.UserLogintwo;
import com.mirobex.kuaida.utils.PublicMethod;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	private View view;
	private PublicMethod publicMethod;
	private TextView tv_login;
	private TextView tv_nickname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account, null);
		publicMethod = PublicMethod.getInstance(getActivity());
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_login.setOnClickListener(this);
		view.findViewById(R.id.ll_MyCoupon).setOnClickListener(this);
		view.findViewById(R.id.ll_my_orderform).setOnClickListener(this);
		view.findViewById(R.id.ll_myaddress).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		// The check runs on every resume rather than once, so coming back from the login screen
		// shows the phone number without recreating the view.
		super.onResume();
		// 已登录显示手机号，未登录显示"登录"
		if (publicMethod.isLoad()) {
			tv_nickname.setText(publicMethod.getPhone());
			tv_login.setVisibility(View.GONE);
		} else {
			tv_nickname.setText("");
			tv_login.setText("登录");
			tv_login.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.ll_MyCoupon:
			target = MyCoupon.class;
			break;
		case R.id.ll_my_orderform:
			target = IndentList.class;
			break;
		case R.id.ll_myaddress:
			target = MyAddressManager.class;
			break;
		default:
			// The default branch covers tv_login, the only other view with this listener, so
			// tapping it opens login.
			target = UserLogintwo.class;
			break;
		}
		// 未登录先登录
		if (!publicMethod.isLoad()) {
			target = UserLogintwo.class;
		}
		// The replaced target is not passed on, so the login screen does not receive which entry
		// was tapped.
		startActivity(new Intent(getActivity(), target));
	}
}
