/*
 * Shows house listings held as string maps, one row per map with a price, an address and a
 * picture. getView reads the keys price, address and image from each map. The picture path is
 * turned into a full URL with the base URL passed to the constructor and loaded by Volley's
 * ImageLoader. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;
import java.util.Map;

public class HouseInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;
	private ImageLoader imageLoader;
	/**
	 * Base URL handed to getImageUrl for every row's picture.
	 */
	private String filUrl;
	private PublicMethod publicMethod;

	public HouseInfoAdapter(Context context, ImageLoader imageLoader,
			List<Map<String, String>> list, String filUrl,
			PublicMethod publicMethod) {
		this.mContext = context;
		this.imageLoader = imageLoader;
		this.mList = list;
		this.filUrl = filUrl;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_houseinfo, null);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.ivShopimg = (NetworkImageView) convertView
					.findViewById(R.id.iv_shopimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The price gets a per-month suffix, so a map holding price 3000 shows 3000/月.
		holder.tvPrice.setText(mList.get(position).get("price")+"/月");
		holder.tvAddress.setText(mList.get(position).get("address"));
		String imageurl = mList.get(position).get("image");
		// Null or empty image skips loading and clears the view, so a recycled row shows no
		// picture of the previous row.
		if (imageurl != null && !"".equals(imageurl)) {
			// Only a non-empty path is expanded, so getImageUrl is never given an empty image name
			// from this adapter.
			imageurl = publicMethod
					.getImageUrl(filUrl, "", imageurl, "2");
			holder.ivShopimg.setImageUrl(imageurl, imageLoader);
		} else {
			holder.ivShopimg.setImageUrl(null, imageLoader);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvPrice, tvAddress;
		NetworkImageView ivShopimg;
	}
}
