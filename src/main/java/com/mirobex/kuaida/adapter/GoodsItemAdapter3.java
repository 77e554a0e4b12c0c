/*
 * A list adapter for goods without special offers. Each row shows the name, price, barcode and
 * image, plus a counter. Add and reduce taps change the count shown, the cart entry in
 * SharedPreferences keyed by item id, the stored "totleprice" float and the caller's total-count
 * and total-price views. Add has no upper limit. Reduce stops at 0 and deletes the cart entry once
 * the count reaches 0.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class GoodsItemAdapter3 extends BaseAdapter {

	private Context mContext;
	private List<GoodsItemBean> mList;
	private ImageLoader loader;
	private String fileUrl;
	/**
	 * Cart entries are written here and read through spGoodsList, so counts survive rebinding only
	 * when both refer to the same preferences file.
	 */
	private Editor editor;
	private Editor totlePriceEditor;
	private TextView tvTotlePrice;
	private SharedPreferences spGoodsList;
	private SharedPreferences spTotlePrice;
	private TextView tvTotleNum;
	private String process;
	private float expressMoneyLimit;
	private TextView tvExpress;
	private PublicMethod publicMethod;

	public GoodsItemAdapter3(Context context, List<GoodsItemBean> list,
			ImageLoader loader, String fileUrl, Editor editor,
			Editor totlePriceEditor, SharedPreferences spGoodsList,
			SharedPreferences spTotlePrice, TextView tvTotlePrice,
			TextView tvExpress, TextView tvTotleNum, String process,
			float expressMoneyLimit, PublicMethod publicMethod) {
		super();
		this.mContext = context;
		this.mList = list;
		this.loader = loader;
		this.fileUrl = fileUrl;
		this.editor = editor;
		this.totlePriceEditor = totlePriceEditor;
		this.tvTotlePrice = tvTotlePrice;
		this.tvExpress = tvExpress;
		this.spGoodsList = spGoodsList;
		this.spTotlePrice = spTotlePrice;
		this.tvTotleNum = tvTotleNum;
		this.process = process;
		this.expressMoneyLimit = expressMoneyLimit;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_goods3, null);
			holder.ivGoods = (NetworkImageView) convertView
					.findViewById(R.id.iv_goods);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tv_goodsname);
			holder.tvGoodsNum = (TextView) convertView
					.findViewById(R.id.tv_goodsnum);
			holder.tv_barcode = (TextView) convertView.findViewById(R.id.tv_barcode);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
			holder.llReduce = (LinearLayout) convertView
					.findViewById(R.id.ll_reduce);
			holder.llNum = (LinearLayout) convertView
					.findViewById(R.id.ll_goodsnum);
			holder.tv_lastnumber = (TextView) convertView
					.findViewById(R.id.tv_lastnumber);
			// Hidden once at inflation; getView never makes it visible again.
			holder.tv_lastnumber.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsItemBean itemBean = mList.get(position);
		final String id = itemBean.getId();
		// Cached entry format: count,name,price,imageKey,sku
		String cache = spGoodsList.getString(id, "");
		// Defaults to 0 when there is no cart entry; otherwise the first comma-separated field is
		// the count.
		holder.tvGoodsNum.setText("0");
		if (cache != null && !"".equals(cache)) {
			String[] split = cache.split(",");
			holder.tvGoodsNum.setText(split[0]);
		}
		final String name = itemBean.getName();
		holder.tvGoodsName.setText(name);
		final String price = itemBean.getPrice();
		final String sku = itemBean.getSku();
		holder.tvPrice.setText("\uffe5" + price);
		// getBarcode() must not be null; "0" hides the barcode view.
		if (itemBean.getBarcode().equals("0")) {
			holder.tv_barcode.setVisibility(View.GONE);
		} else {
		holder.tv_barcode.setVisibility(View.VISIBLE);
		holder.tv_barcode.setText(""+itemBean.getBarcode());
		}
		// getImage() must have at least one element. An empty key clears any image already on a
		// recycled row.
		final String imageKey = itemBean.getImage()[0];
		if (imageKey != null && !"".equals(imageKey)) {
			String imageUrl = publicMethod.getImageUrl(fileUrl, "", imageKey,
					"2");
			holder.ivGoods.setImageUrl(imageUrl, loader);
		} else {
			holder.ivGoods.setImageUrl(null, loader);
		}
		// Set again on each bind so a recycled row acts on its current item. The count comes from
		// the row's TextView, which must hold an integer.
		holder.llAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strNum = holder.tvGoodsNum.getText().toString();
				// There is no stock or quota check here, so each tap adds one unit and its price.
				int num = Integer.parseInt(strNum) + 1;
				String strTotleNum = tvTotleNum.getText().toString();
				tvTotleNum.setText(Integer.parseInt(strTotleNum) + 1 + "");
				holder.tvGoodsNum.setText(num + "");
				float totalPrice = spTotlePrice.getFloat("totleprice", 0f);
				totalPrice += Float.parseFloat(price);
				// The express view is hidden once the running total reaches the limit.
				if (totalPrice >= expressMoneyLimit) {
					tvExpress.setVisibility(View.INVISIBLE);
				}
				tvTotlePrice.setText(publicMethod.formatNumber00(null,
						totalPrice + ""));
				totlePriceEditor.putFloat("totleprice", totalPrice);
				totlePriceEditor.commit();
				editor.putString(id, num + "," + name + "," + price + ","
						+ imageKey + "," + sku);
				editor.commit();
			}
		});
		holder.llReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strNum = holder.tvGoodsNum.getText().toString();
				int num = Integer.parseInt(strNum);
				// A tap at 0 does nothing, which keeps the count from going negative.
				if (num > 0) {
					num -= 1;
					holder.tvGoodsNum.setText(num + "");
					float totalPrice = spTotlePrice.getFloat("totleprice", 0f);
					totalPrice -= Float.parseFloat(price);
					// The express view reappears only when the process is "h" and the total drops
					// below the limit.
					if (totalPrice < expressMoneyLimit
							&& "h".equals(process)) {
						tvExpress.setVisibility(View.VISIBLE);
					}
					tvTotlePrice.setText(publicMethod.formatNumber00(null,
							totalPrice + ""));
					String strTotleNum = tvTotleNum.getText().toString();
					tvTotleNum.setText(Integer.parseInt(strTotleNum) - 1 + "");
					totlePriceEditor.putFloat("totleprice", totalPrice);
					totlePriceEditor.commit();
					// A count of 0 deletes the cart entry rather than storing "0,...".
					if (num != 0) {
						editor.putString(id, num + "," + name + "," + price
								+ "," + imageKey + "," + sku);
						editor.commit();
					} else {
						// 清除本地存储
						editor.remove(id);
						editor.commit();
					}
				}
			}
		});
		holder.llNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


			}
		});
		return convertView;
	}

	/**
	 * Caches the row's view lookups, stored as the row's tag and reused when the row is recycled.
	 */
	class ViewHolder {

		NetworkImageView ivGoods;
		TextView tvGoodsName;
		TextView tvPrice;
		private TextView tvGoodsNum;
		LinearLayout llReduce;
		LinearLayout llNum;
		LinearLayout llAdd;
		TextView tv_lastnumber;
		TextView tv_barcode;
	}

}
