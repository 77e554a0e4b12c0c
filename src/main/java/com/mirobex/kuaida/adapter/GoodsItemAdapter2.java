/*
 * Binds a list of goods to rows whose add and reduce taps change a shopping cart kept in
 * SharedPreferences, a stored running total under "totleprice", and the total-count, total-price
 * and express TextViews the caller passes in. getView reuses rows through a ViewHolder and reads
 * each row's count from the cart entry keyed by item id. It shows a special-offer layout when the
 * item has a special id and a regular price layout otherwise. For special items, add taps check
 * the purchase map, the quota and the remaining special stock before counting up. Each successful
 * add or reduce commits both the cart entry and the new total.
 */
package com.mirobex.kuaida.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.utils.DensityUtil;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;
import java.util.Map;

public class GoodsItemAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<GoodsItemBean> mList;
	private ImageLoader loader;
	private String fileUrl;
	/**
	 * Cart entries are written through this editor but read back through spGoodsList, so the
	 * counts shown after rebinding only match when both refer to the same preferences file.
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
	/**
	 * Maps a special id to how many of that offer were already bought; a missing key counts as 0.
	 */
	private Map<String, Integer> map;
	/**
	 * Shared by every row, so the special-item notice appears on the first such add tap for this
	 * adapter instance and never again.
	 */
	private boolean isFirst;

	public GoodsItemAdapter2(Context context, List<GoodsItemBean> list,
			ImageLoader loader, String fileUrl, Editor editor,
			Editor totlePriceEditor, SharedPreferences spGoodsList,
			SharedPreferences spTotlePrice, TextView tvTotlePrice,
			TextView tvExpress, TextView tvTotleNum, String process,
			float expressMoneyLimit, PublicMethod publicMethod, Map<String, Integer> map) {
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
		this.map = map;
		isFirst = true;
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
		// The position doubles as the id, so ids are not stable if the list changes.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_goods2, null);
			holder.ivGoods = (NetworkImageView) convertView
					.findViewById(R.id.iv_goods);
			holder.tvGoodsName = (TextView) convertView
					.findViewById(R.id.tv_goodsname);
			holder.tvOmoney = (TextView) convertView
					.findViewById(R.id.tv_omoney);
			holder.tvTejia = (TextView) convertView.findViewById(R.id.tv_tejia);
			holder.tvNums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvGoodsNum = (TextView) convertView
					.findViewById(R.id.tv_goodsnum);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
			holder.llReduce = (LinearLayout) convertView
					.findViewById(R.id.ll_reduce);
			holder.tv_barcode = (TextView) convertView.findViewById(R.id.tv_barcode);

			holder.rlBg = (RelativeLayout) convertView
					.findViewById(R.id.rl_bg);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.textView4 = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.textView6 = (TextView) convertView
					.findViewById(R.id.textView6);
			holder.ivTejia = (ImageView) convertView.findViewById(R.id.iv_tejia);
			SharedPreferences spDisplay = mContext.getSharedPreferences(
					"display", Context.MODE_PRIVATE);
			// Runs only when a row is first inflated, so recycled rows keep the size they were
			// given then. For example, a width of 1080 with 20dp = 60px gives 810 - 60 = 750px
			// wide and 375px high. A missing "width" of 0 gives a negative size. The cast needs
			// rlBg's parent to be a LinearLayout.
			int width = spDisplay.getInt("width", 0);
			int dip2px = DensityUtil.dip2px(mContext, 20);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rlBg
					.getLayoutParams();
			layoutParams.width = width * 3 / 4 - dip2px;
			layoutParams.height = (width * 3 / 4 - dip2px) / 2;
			holder.rlBg.setLayoutParams(layoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsItemBean itemBean = mList.get(position);
		final String id = itemBean.getId();
		// Cached entry format: count,name,price,imageKey,sku
		String cache = spGoodsList.getString(id, "");
		final String name = itemBean.getName();
		final String sku = itemBean.getSku();
		final String price = itemBean.getPrice();
		final String tejia = itemBean.getSpecial_price();
		// Remaining special stock is inventory minus sold, floored at 0; 10 and 12 give 0. When
		// the inventory is present, the sold value must also parse as an int.
		int remaining = 0;
		if (itemBean.getSpecial_inventory() != null) {
			remaining = Integer.parseInt(itemBean.getSpecial_inventory())
					- Integer.parseInt(itemBean.getSpecial_sold());
		}
		final int inventory = remaining < 0 ? 0 : remaining;
		// Every special-only view is reset to the regular layout first, because a recycled row may
		// still show the previous item's offer.
		holder.ivTejia.setVisibility(View.GONE);
		holder.tvPrice.setVisibility(View.VISIBLE);
		holder.tvOmoney.setVisibility(View.GONE);
		holder.tvNums.setVisibility(View.GONE);
		holder.tvTejia.setVisibility(View.GONE);
		holder.tvDate.setVisibility(View.GONE);
		holder.textView2.setVisibility(View.GONE);
		holder.textView4.setVisibility(View.GONE);
		holder.textView6.setVisibility(View.GONE);
		if (itemBean.getSpecial_id() != null) {
			holder.ivTejia.setVisibility(View.VISIBLE);
			holder.tvPrice.setVisibility(View.GONE);
			holder.tvOmoney.setVisibility(View.VISIBLE);
			holder.tvTejia.setVisibility(View.VISIBLE);
			holder.tvNums.setVisibility(View.VISIBLE);
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.textView2.setVisibility(View.VISIBLE);
			holder.textView4.setVisibility(View.VISIBLE);
			holder.textView6.setVisibility(View.VISIBLE);
			holder.tvOmoney.setText("\uffe5" + price);
			// setFlags replaces all paint flags with strike-through only. The flag stays on this
			// view after recycling, but the view is hidden for regular items.
			holder.tvOmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tvTejia.setText("\uffe5" + tejia);
			holder.tvNums.setText(inventory + "");
			holder.tvDate.setText(publicMethod.getTjtime(
					itemBean.getSpecial_start_time(),
					itemBean.getSpecial_end_time()));
		} else {
			// Regular items show the price per sku in one view.
			holder.tvPrice.setText("\uffe5" + price + "/" + sku);
		}
		final String quota = itemBean.getSpecial_quota();
		// Defaults to 0 when the item has no cart entry; the first comma-separated field is the
		// stored count.
		holder.tvGoodsNum.setText("0");
		if (cache != null && !"".equals(cache)) {
			String[] split = cache.split(",");
			holder.tvGoodsNum.setText(split[0]);
		}
		// getBarcode() must not be null; a barcode of "0" hides the barcode view.
		if (itemBean.getBarcode().equals("0")) {
			holder.tv_barcode.setVisibility(View.GONE);
		} else {
		holder.tv_barcode.setVisibility(View.VISIBLE);
		holder.tv_barcode.setText(""+itemBean.getBarcode());
		}
		holder.tvGoodsName.setText(name);
		// getImage() must be non-null and have at least one element. An empty or null first key
		// clears any image a recycled row already had.
		final String imageKey = itemBean.getImage()[0];
		if (imageKey != null && !"".equals(imageKey)) {
			String imageUrl = publicMethod.getImageUrl(fileUrl, "", imageKey,
					"4");
			holder.ivGoods.setImageUrl(imageUrl, loader);
		} else {
			holder.ivGoods.setImageUrl(null, loader);
		}
		// Listeners are set again on each bind, so a recycled row acts on the item now shown. The
		// current count is read from the row's TextView, not from the cart.
		holder.llAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strNum = holder.tvGoodsNum.getText().toString();
				int num = Integer.parseInt(strNum);
				int speNums = 0;
				if (itemBean.getSpecial_id() != null) {
					if (map.get(itemBean.getSpecial_id()) != null) {
						speNums = map.get(itemBean.getSpecial_id());
					}
					// The dialog does not stop the tap; the quota and stock checks below still run
					// and may add the item.
					if (isFirst) {
						isFirst = false;
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setTitle("请注意:");
						dialog.setMessage("特价商品不能加入购物车,请点击提交付款!");
						dialog.setPositiveButton("确定", new AlertDialog.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						dialog.create().show();
					}
					// The quota counts what was bought before (speNums) and this order's count.
					// getSpecial_quota() must parse as an int.
					if (speNums < Integer.parseInt(itemBean
							.getSpecial_quota())) {
						if (num < Integer.parseInt(itemBean
								.getSpecial_quota()) - speNums) {
							if (num < inventory) {
								num += 1;
								String strTotleNum = tvTotleNum.getText()
										.toString();
								// tvTotleNum must hold an integer, or parseInt throws.
								tvTotleNum.setText(Integer.parseInt(strTotleNum) + 1
										+ "");
								holder.tvGoodsNum.setText(num + "");
								float totalPrice = spTotlePrice.getFloat(
										"totleprice", 0f);
								// Special items add the special price, and the cart entry stores
								// that price instead of the regular one.
								totalPrice += Float.parseFloat(tejia);
								editor.putString(id, num + "," + name + ","
										+ tejia + "," + imageKey + "," + sku);
								// The express view is hidden once the total reaches the limit.
								// Only the reduce path shows it again.
								if (totalPrice >= expressMoneyLimit) {
									tvExpress.setVisibility(View.INVISIBLE);
								}
								tvTotlePrice.setText(publicMethod
										.formatNumber00(null, totalPrice + ""));
								totlePriceEditor.putFloat("totleprice",
										totalPrice);
								totlePriceEditor.commit();
								editor.commit();

							} else {
								publicMethod.toast("库存不足");
							}
						} else {
							publicMethod.toast("限购" + quota + "件");
						}
					} else {
						publicMethod.toast("您已经购买过该商品");
					}
				} else {
					// Regular items have no quota or stock limit.
					num += 1;
					String strTotleNum = tvTotleNum.getText().toString();
					tvTotleNum.setText(Integer.parseInt(strTotleNum) + 1 + "");
					holder.tvGoodsNum.setText(num + "");
					float totalPrice = spTotlePrice.getFloat("totleprice", 0f);
					totalPrice += Float.parseFloat(price);
					editor.putString(id, num + "," + name + "," + price + ","
							+ imageKey + "," + sku);
					if (totalPrice >= expressMoneyLimit) {
						tvExpress.setVisibility(View.INVISIBLE);
					}
					tvTotlePrice.setText(publicMethod.formatNumber00(null,
							totalPrice + ""));
					totlePriceEditor.putFloat("totleprice", totalPrice);
					totlePriceEditor.commit();
					editor.commit();
				}
			}
		});
		holder.llReduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strNum = holder.tvGoodsNum.getText().toString();
				int num = Integer.parseInt(strNum);
				// A tap at 0 does nothing, so neither the count nor the total can go below the
				// row's own contribution.
				if (num > 0) {
					num -= 1;
					holder.tvGoodsNum.setText(num + "");
					float totalPrice = spTotlePrice.getFloat("totleprice", 0f);
					// The price to subtract is chosen by whether a quota is set, while the add
					// path decides by the special id.
					if (quota != null) {
						totalPrice -= Float.parseFloat(tejia);
					} else {
						totalPrice -= Float.parseFloat(price);
					}
					// The express view comes back only when the process is "h" and the total falls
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
					// At 0 the cart entry is removed, so the next bind falls back to the default
					// count of 0.
					if (num != 0) {
						if (quota != null) {
							editor.putString(id, num + "," + name + "," + tejia
									+ "," + imageKey + "," + sku);
						} else {
							editor.putString(id, num + "," + name + ","
									+ price + "," + imageKey + "," + sku);
						}

						editor.commit();
					} else {
						editor.remove(id);
						editor.commit();
					}
				}

			}
		});
		return convertView;
	}

	/**
	 * Holds the view lookups made once per inflated row, stored as the row's tag.
	 */
	class ViewHolder {

		NetworkImageView ivGoods;
		TextView tvGoodsName;
		TextView tvPrice;
		TextView tvOmoney;
		TextView tvTejia;
		TextView tvNums;
		TextView tvDate;
		TextView tvGoodsNum;
		LinearLayout llReduce;
		LinearLayout llAdd;
		TextView tv_barcode;

		RelativeLayout rlBg;
		TextView textView2;
		TextView textView4;
		TextView textView6;
		ImageView ivTejia;		
	}

}
