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
 * 首页
 */
public class HomePageFragment extends Fragment {
	private View view;
	private TextView tv_zonename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_homepage, null);
		tv_zonename = (TextView) view.findViewById(R.id.tv_zonename);
		// 当前小区名称
		tv_zonename.setText(PublicMethod.getInstance(getActivity())
				.getVillageName());
		return view;
	}
}
