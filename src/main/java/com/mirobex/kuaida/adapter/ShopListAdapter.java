/*
 * Binds ShopItem objects to item_shoplist rows: name, three scores, opening time, average price,
 * five service labels and a shop image. getView reuses rows through a ViewHolder kept in the view
 * tag. It resets each row's icons and label colours, then applies the item's flags, so a status of
 * "0" marks a score with the down icon or greys out a service label. The shop image URL comes from
 * PublicMethod.getImageUrl with the file URL given at construction. The shared Volley ImageLoader
 * loads it, and it fades in each time it is bound.
 */
package com.mirobex.kuaida.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.ShopItem;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private List<ShopItem> mList;
	private Context mContext;
	private ImageLoader loader;
	/**
	 * Base file URL passed to getImageUrl for every shop image.
	 */
	private String filUrl;
	private PublicMethod publicMethod;

	public ShopListAdapter(List<ShopItem> mList, Context mContext, ImageLoader loader, String filUrl,
			PublicMethod publicMethod) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		this.loader = loader;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once, when a row is inflated, and cached in the tag; recycled rows
		// skip the lookups and only rebind.
		if (convertView == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_shoplist, null);
			holder = new ViewHolder();
			holder.tvShopName = (TextView) view.findViewById(R.id.tv_shopname);
			holder.tvTaste = (TextView) view.findViewById(R.id.tv_score_taste);
			holder.tvSpeed = (TextView) view.findViewById(R.id.tv_score_speed);
			holder.tvService = (TextView) view.findViewById(R.id.tv_score_service);
			holder.tvDistance = (TextView) view.findViewById(R.id.tv_distance);
			holder.tvBusinessTime = (TextView) view.findViewById(R.id.tv_businesstime);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_ave);
			holder.ivShopImg = (NetworkImageView) view.findViewById(R.id.iv_shopimg);
			holder.ivScoreTaste = (ImageView) view.findViewById(R.id.iv_score_taste);
			holder.ivScoreSpeed = (ImageView) view.findViewById(R.id.iv_score_speed);
			holder.ivScoreServe = (ImageView) view.findViewById(R.id.iv_score_service);
			holder.tvDiancai = (TextView) view.findViewById(R.id.tv_orderdish);
			holder.tvYuding = (TextView) view.findViewById(R.id.tv_orderonline);
			holder.tvMaidan = (TextView) view.findViewById(R.id.tv_buy);
			holder.tvWaimai = (TextView) view.findViewById(R.id.tv_takeout);
			holder.tvYouhui = (TextView) view.findViewById(R.id.tv_coupon);
			convertView = view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopItem s = mList.get(position);
		holder.tvShopName.setText(s.getMerchant_name());
		holder.tvTaste.setText(s.getTaste());
		holder.tvSpeed.setText(s.getSpeed());
		holder.tvService.setText(s.getServe());
		// The opening time gets a fixed label prefix; the other texts are shown as the item gives
		// them.
		holder.tvBusinessTime.setText("营业时间:" + s.getMerchant_opentime());
		holder.tvPrice.setText(s.getMerchant_gdp());

		// Only the "0" case sets an icon or colour, so the icons and service colours are reset
		// first: a recycled row would keep the down icon or grey text from an earlier shop.
		holder.ivScoreTaste.setImageDrawable(null);
		holder.ivScoreSpeed.setImageDrawable(null);
		holder.ivScoreServe.setImageDrawable(null);
		holder.tvDiancai.setTextColor(Color.parseColor("#4CAF50"));
		holder.tvYuding.setTextColor(Color.parseColor("#4CAF50"));
		holder.tvMaidan.setTextColor(Color.parseColor("#4CAF50"));
		holder.tvWaimai.setTextColor(Color.parseColor("#4CAF50"));
		holder.tvYouhui.setTextColor(Color.parseColor("#4CAF50"));
		// Each check is written as "0".equals, so a null status causes no exception and leaves the
		// reset state: no icon.
		if ("0".equals(s.getTaste_status())) {
			holder.ivScoreTaste.setImageResource(R.drawable.icon_score_down);
		}
		if ("0".equals(s.getSpeed_status())) {
			holder.ivScoreSpeed.setImageResource(R.drawable.icon_score_down);
		}
		if ("0".equals(s.getServe_status())) {
			holder.ivScoreServe.setImageResource(R.drawable.icon_score_down);
		}

		// Each service label is greyed only when its own state is "0". Any other value, null
		// included, keeps the green set above.
		if ("0".equals(s.getOrder_state())) {
			holder.tvDiancai.setTextColor(Color.parseColor("#CDCDCD"));
		}
		if ("0".equals(s.getSchedule_state())) {
			holder.tvYuding.setTextColor(Color.parseColor("#CDCDCD"));
		}

		if ("0".equals(s.getCheck_state())) {
			holder.tvMaidan.setTextColor(Color.parseColor("#CDCDCD"));
		}

		if ("0".equals(s.getTakeout_state())) {
			holder.tvWaimai.setTextColor(Color.parseColor("#CDCDCD"));
		}

		if ("0".equals(s.getCoupon_state())) {
			holder.tvYouhui.setTextColor(Color.parseColor("#CDCDCD"));
		}

		String mImage = s.getMerchant_image();

		// With no image key, the recycled view is cleared of the previous shop's image and gets
		// no animation.
		if (mImage != null && !"".equals(mImage)) {
			String imgUrl = publicMethod.getImageUrl(filUrl, "", s.getMerchant_image(), "2");
			// The full URL is logged before the load starts.
			LogMsg.i(imgUrl);
			holder.ivShopImg.setImageUrl(imgUrl, loader);
			// A 0-to-1 alpha fade over 700 ms restarts every time a row is bound with an image,
			// including a recycled row scrolled back into view.
			Animation animation = new AlphaAnimation(0, 1);
			animation.setDuration(700);
			holder.ivShopImg.startAnimation(animation);
		} else {
			holder.ivShopImg.setImageUrl(null, loader);
		}

		return convertView;
	}

	/**
	 * Caches one row's views; the fields are set only in getView, when the row is inflated.
	 */
	class ViewHolder {
		TextView tvShopName;
		ImageView ivScoreTaste;
		ImageView ivScoreSpeed;
		ImageView ivScoreServe;
		TextView tvTaste;
		TextView tvSpeed;
		TextView tvService;
		TextView tvDistance;
		TextView tvBusinessTime;
		TextView tvPrice;
		NetworkImageView ivShopImg;
		TextView tvDiancai;
		TextView tvYuding;
		TextView tvMaidan;
		TextView tvWaimai;
		TextView tvYouhui;
	}
}
