/*
 * Binds complaint or repair records to item_repairs_and_complaint rows that show the content and a
 * formatted send time. The list and the PublicMethod helper both come from the caller; getView
 * reads the record at a position and passes its create_time through formatDate1000 with the
 * pattern yyyy-MM-dd HH:mm. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.ComplaintAndRepairsLsit;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

/**
 * The user's complaints or repair requests: content and the date it was sent.
 */
public class RepairsAndComplaintAdapter extends BaseAdapter {
	private Context context;
	private List<ComplaintAndRepairsLsit> rows;
	/**
	 * Supplied by the caller rather than looked up here; only its formatDate1000 is used, to build
	 * the time text.
	 */
	private PublicMethod publicMethod;

	public RepairsAndComplaintAdapter(Context context,
			List<ComplaintAndRepairsLsit> rows, PublicMethod publicMethod) {
		this.context = context;
		this.rows = rows;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated only when no recycled view is given; on reuse, the holder in the
		// tag skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_repairs_and_complaint, null);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a reused row shows only the current record and
		// nothing from the row it held before.
		ComplaintAndRepairsLsit row = rows.get(position);
		holder.tvContent.setText(row.getContent());
		// create_time is epoch seconds
		holder.tvTime.setText(publicMethod.formatDate1000(row.getCreate_time(),
				"yyyy-MM-dd HH:mm"));
		return convertView;
	}

	class ViewHolder {
		TextView tvContent, tvTime;
	}
}
