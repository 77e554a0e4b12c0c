/*
 * Binds order-line records to item_submitpayment rows for a payment summary. Each record is a
 * comma-separated string of quantity, name, unit price and image key, with an optional fifth
 * field. getView splits it, shows name, unit price and quantity, and computes the line total. It
 * then loads the goods image through PublicMethod and the shared ImageLoader. Rows are reused
 * through a ViewHolder kept in the view tag.
 */
package com.mirobex.kuaida.adapter;

import android.annotation.SuppressLint;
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

public class SubmitPaymentDetailItemAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;
	private String fileUrl;
	private ImageLoader loader;
	private PublicMethod publicMethod;

	public SubmitPaymentDetailItemAdapter(List<String> mList, Context mContext, String fileUrl, ImageLoader loader,
			PublicMethod publicMethod) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		this.fileUrl = fileUrl;
		this.loader = loader;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_submitpayment, null);
			holder.iv = (NetworkImageView) convertView.findViewById(R.id.iv_goods);
			holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goodsname);
			holder.tvSinglePrice = (TextView) convertView.findViewById(R.id.tv_singleprice);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tvTotlePrice = (TextView) convertView.findViewById(R.id.tv_totleprice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fewer than four fields throws ArrayIndexOutOfBoundsException; empty image and sku fields
		// are kept. A sixth or later field drops the sku, because only exactly five fields are read.
		String[] split = mList.get(position).split(",", -1);
		String num = split[0];
		String name = split[1];
		String price = split[2];
		String imageKey = split[3];
		String sku = "";
		if (split.length == 5) {
			sku = split[4];
		}
		holder.tvGoodsName.setText(name);
		holder.tvSinglePrice.setText("￥" + price);
		// The fifth field is appended with no separator: "2,Tea,3.5,k,L" shows X2L, and with four
		// fields it shows X2.
		holder.tvNum.setText("X" + num + sku);

		// Price is parsed as a double and quantity as an int; either throws NumberFormatException
		// if it is not numeric. For 3.5 and 2 the total is 7.0, which is passed to formatNumber00
		// with a null second argument.
		double totalPrice = Double.parseDouble(price) * Integer.parseInt(num);

		holder.tvTotlePrice.setText("￥" + publicMethod.formatNumber00(totalPrice, null));

		// split never yields null elements, so only the empty check matters. An empty key clears
		// the recycled view's previous image.
		if (imageKey != null && !"".equals(imageKey)) {
			// The URL is built from the base file URL given at construction.
			String imageUrl = publicMethod.getImageUrl(fileUrl, "", imageKey, "1");
			holder.iv.setImageUrl(imageUrl, loader);
		} else {
			holder.iv.setImageUrl(null, loader);
		}

		return convertView;
	}

	class ViewHolder {
		NetworkImageView iv;
		TextView tvGoodsName;
		TextView tvSinglePrice;
		TextView tvNum;
		TextView tvTotlePrice;
	}
}
