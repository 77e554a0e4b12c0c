package com.mirobex.kuaida.utils;

import android.app.Application;

/**
 * Application subclass with no extra startup work.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {

		super.onCreate();
	}

}
