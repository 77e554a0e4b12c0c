package com.mirobex.kuaida.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.utils.PublicMethod;

/**
 * 我的
 */
public class MineFragment extends Fragment {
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
		// 已登录显示手机号，未登录显示"登录"
		if (publicMethod.isLoad()) {
			tv_nickname.setText(publicMethod.getPhone());
		} else {
			tv_login.setText("登录");
		}
		return view;
	}
}
