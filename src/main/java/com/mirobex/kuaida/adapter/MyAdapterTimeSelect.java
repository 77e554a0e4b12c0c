/*
 * Lists time-slot strings with at most one highlighted row, inflating item_select_time and keeping
 * its TextView in the view tag for reuse. The first selection comes from the constructor and later
 * ones from selectPosition; getView compares each position with it while drawing, so a change
 * shows only after a redraw.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirobex.kuaida.R;

import java.util.List;

/**
 * The "HH:mm" time slots of one part of the day; the selected slot is drawn green with white
 * text, and -1 selects none.
 */
public class MyAdapterTimeSelect extends BaseAdapter {
	private List<String> slots;
	private Context context;
	/**
	 * A position in slots, or any value that matches none, such as -1, which leaves every row
	 * unhighlighted.
	 */
	private int selected;

	public MyAdapterTimeSelect(List<String> slots, Context context, int selected) {
		this.slots = slots;
		this.context = context;
		this.selected = selected;
	}

	/**
	 * Only stores the position; the caller calls notifyDataSetChanged.
	 */
	public void selectPosition(int position) {
		selected = position;
	}

	@Override
	public int getCount() {
		return slots.size();
	}

	@Override
	public Object getItem(int position) {
		return slots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvSelect;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_time, null);
			tvSelect = (TextView) convertView.findViewById(R.id.tv_select);
			// The tag holds the TextView itself rather than a holder object, so the getTag result
			// below is cast straight to TextView.
			convertView.setTag(tvSelect);
		} else {
			tvSelect = (TextView) convertView.getTag();
		}
		tvSelect.setText(slots.get(position));
		// Both branches set the background and the text color, so a recycled view never keeps the
		// previous row's highlight.
		if (position == selected) {
			tvSelect.setBackgroundColor(0xff3cb371);
			tvSelect.setTextColor(Color.WHITE);
		} else {
			tvSelect.setBackgroundColor(Color.WHITE);
			tvSelect.setTextColor(0xff333333);
		}
		return convertView;
	}
}
