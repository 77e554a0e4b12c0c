/*
 * Fills a list of selectable days from maps keyed "date" and "week", inflating item_select_date
 * rows and reusing them through a ViewHolder kept in the view tag. getView decides the highlight
 * for each row by comparing its position with selected, so a call to selectPosition only shows
 * once the list is redrawn.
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
import java.util.Map;

/**
 * The seven days to choose from, each a map with "date" (MM-dd) and "week"; the selected day,
 * today until another is picked, is drawn green with white text.
 */
public class MyAdapterDate extends BaseAdapter {
	private List<Map<String, String>> dates;
	private Context context;
	/**
	 * Starts at 0, the first day in the list; any value that matches no position leaves every row
	 * unhighlighted.
	 */
	private int selected = 0;

	public MyAdapterDate(List<Map<String, String>> dates, Context context) {
		this.dates = dates;
		this.context = context;
	}

	/**
	 * Only stores the position; the caller calls notifyDataSetChanged.
	 */
	public void selectPosition(int position) {
		selected = position;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is passed in; on reuse, the holder stored
		// in the tag saves the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_date, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDate.setText(dates.get(position).get("date"));
		holder.tvWeek.setText(dates.get(position).get("week"));
		// Colors are set on every call, in both cases, so a recycled row that was once selected
		// loses its green; with selected at 2, row 2 gets green and white text and rows 0 and 1
		// get white and dark gray.
		int textColor = position == selected ? Color.WHITE : 0xff333333;
		convertView.setBackgroundColor(position == selected ? 0xff3cb371 : Color.WHITE);
		holder.tvDate.setTextColor(textColor);
		holder.tvWeek.setTextColor(textColor);
		return convertView;
	}

	class ViewHolder {
		TextView tvDate, tvWeek;
	}
}
