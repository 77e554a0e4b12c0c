/*
 * A third stateless guide screen that only inflates its own layout with a null root, so the
 * layout_ attributes on the XML root are dropped.
 */
package com.mirobex.kuaida.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirobex.kuaida.R;

/**
 * Guide page 3 of four.
 */
public class GuidePager2 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guidepager2, null);
	}
}
