package com.mirobex.kuaida.utils;

import android.app.Application;

/**
 * Application subclass: sets the app version and the screen width that every screen reads.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {

		super.onCreate();
		StaticData.appVer = new PublicMethod(this).getVerName();
		getSharedPreferences("display", MODE_PRIVATE).edit()
				.putInt("width", getResources().getDisplayMetrics().widthPixels).commit();
	}

}
