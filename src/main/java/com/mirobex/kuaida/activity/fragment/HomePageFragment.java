package com.mirobex.kuaida.activity.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.service.LocationMoveService;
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
		bindLocationService();
		return view;
	}

	/**
	 * 小区已知后绑定定位服务，进入别的小区时由它提示
	 */
	private void bindLocationService() {
		getActivity().getApplicationContext().bindService(
				new Intent(getActivity(), LocationMoveService.class), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
	}
}
