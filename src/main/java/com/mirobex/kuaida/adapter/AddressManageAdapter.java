/*
 * Adapts a list of address entries to rows that show name, address and phone, and marks one
 * selected row by colouring its top and bottom divider views. The selected position is set from
 * outside through setSelectItem and read on every getView call, so the caller must refresh the
 * list after changing it. Tapping a row's edit icon does nothing locally. It posts a message with
 * what 2 and the row position to the handler given at construction.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.AddressListItemInfo;

import java.util.List;

public class AddressManageAdapter extends BaseAdapter {
	private Context mContext;
	private List<AddressListItemInfo> infos;
	private Handler mHandler;
	/**
	 * Position of the highlighted row. It defaults to 0, so the first row is highlighted until
	 * setSelectItem is called.
	 */
	private int index;

	public AddressManageAdapter(Context context,
			List<AddressListItemInfo> data, Handler handler) {
		mContext = context;
		mHandler = handler;
		infos = data;
	}

	public void setSelectItem(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entry, so callers that need the entry must
		// index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single holder field is shared by all getView calls and reassigned at the start of each
	 * call before use.
	 */
	private ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bj_addressmanage, null, false);
			holder.receiveName = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.address = (TextView) convertView
					.findViewById(R.id.tv_useraddress);
			holder.phone = (TextView) convertView
					.findViewById(R.id.tv_userphone);
			holder.ivEditaddress = (ImageView) convertView
					.findViewById(R.id.iv_editaddress);
			holder.topView = (View) convertView.findViewById(R.id.top_view);
			holder.bottomView = (View) convertView
					.findViewById(R.id.bottom_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the colours, so a recycled row never keeps the highlight of the row it
		// showed before.
		if (index == position) {
			holder.topView
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.all_green));
			holder.bottomView.setBackgroundColor(mContext.getResources()
					.getColor(R.color.all_green));
		} else {
			holder.topView.setBackgroundColor(mContext.getResources().getColor(
					R.color.color_divider_title));
			holder.bottomView.setBackgroundColor(mContext.getResources()
					.getColor(R.color.color_divider_title));
		}
		holder.receiveName.setText(infos.get(position).getName());
		holder.address.setText(infos.get(position).getAddress());
		holder.phone.setText(infos.get(position).getPhone());
		// A new listener is set on each bind, so the captured position matches the row shown now,
		// not the row the view first held.
		holder.ivEditaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView receiveName;
		private TextView address;
		private TextView phone;
		private ImageView ivEditaddress;
		private View topView;
		private View bottomView;
	}
}
