/*
 * Activity that only shows the village-change layout, with no logic beyond setting that view.
 */
package com.mirobex.kuaida.utils.location;

import android.app.Activity;
import android.os.Bundle;

import com.mirobex.kuaida.R;

public class NotifyVillageChangedAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_window_villagechange);
	}
}
