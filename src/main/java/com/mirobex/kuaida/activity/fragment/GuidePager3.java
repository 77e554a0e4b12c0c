/*
 * Shows the last guide page, whose button leaves the guide for either the main screen or the city
 * picker. The choice depends on the "target" extra of the hosting activity's intent, and the guide
 * activity is finished after the new screen starts.
 */
package com.mirobex.kuaida.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.CitySelector;
import com.mirobex.kuaida.activity.Main;

public class GuidePager3 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_guidepager3, null);
		ImageView tv_experience = (ImageView) view.findViewById(R.id.tv_experience);
		// Read once when the view is created, so the click handler uses the value the activity was
		// started with.
		final String target = getActivity().getIntent().getStringExtra("target");
		tv_experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// Only "1" goes to Main; a missing or any other value goes to CitySelector.
				if("1".equals(target))
					intent = new Intent(getActivity(), Main.class);
				else
					intent = new Intent(getActivity(),CitySelector.class);
				
				if(intent!=null){
					startActivity(intent);
					// Finishing the host removes the guide from the back stack, so Back does not
					// return to it.
					getActivity().finish();
				}
			}
		});
		return view;
	}
}
