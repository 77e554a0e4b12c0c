/*
 * Shows coupon cards, each with a grouped card number, an image whose height comes from a width
 * supplied by PublicMethod, a state badge and a selection check mark. The selection lives in
 * selectedCardIds, a list owned by the caller. getView reads that list to draw the check mark.
 * When isUsable is set, clicking the image adds or removes the card id in that list and updates
 * the mark at once. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.CouponBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

import me.maxwin.view.RoundImageView;

/**
 * Coupon list adapter; when isUsable is true, tapping a coupon image toggles its card id in the
 * shared selectedCardIds list passed in by the caller.
 */
public class CouponAdatapter extends BaseAdapter {
	private List<CouponBean> list;
	private Context context;
	private List<String> selectedCardIds;
	/**
	 * Fixed for the adapter's lifetime, so either every row gets a click listener or none does.
	 */
	private boolean isUsable;
	private String fileUrl;
	private ImageLoader imageLoader;
	private PublicMethod publicMethod;
	
	public CouponAdatapter(List<CouponBean> list, Context context,List<String> selectedCardIds,
			boolean isUsable,String fileUrl , ImageLoader imageLoader,PublicMethod publicMethod) {
		this.list = list;
		this.selectedCardIds=selectedCardIds;
		this.context = context;
		this.fileUrl = fileUrl;
		this.isUsable = isUsable;//是否可点击选择代金券
		this.imageLoader=imageLoader;
		this.publicMethod=publicMethod;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the item id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
			viewHolder.ivShopImg = (RoundImageView) convertView.findViewById(R.id.iv_goods);//产品图片
		
			viewHolder.iv_queren=(ImageView) convertView.findViewById(R.id.queren);
			viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			viewHolder.CouponId = (TextView) convertView.findViewById(R.id.CouponId);
			viewHolder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.relativeLayout1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CouponBean couponBean = list.get(position);
		String cardNum=couponBean.getCardnum();
		// Numbers longer than 12 characters are split into groups of four with the rest appended,
		// so "1234567890123456" becomes "1234 5678 9012 3456" and a 13-digit number ends in a
		// one-digit group; shorter numbers are shown unchanged.
		if (cardNum.length() > 12) {
			cardNum = cardNum.substring(0, 4) + " " + cardNum.substring(4, 8) + " " + cardNum.substring(8, 12)+" "+cardNum.substring(12);
		}
		viewHolder.CouponId.setText(cardNum);
		String imgKey=couponBean.getImage();
		String imageUrl;
		// Without an image key the recycled view's previous image is cleared.
		if(imgKey==null||"".equals(imgKey)){
			viewHolder.ivShopImg.setImageUrl(null, imageLoader);
		}else{//设置了图片，那么就下载
			imageUrl=publicMethod.getImageUrl(fileUrl, "", imgKey, "1");
			viewHolder.ivShopImg.setImageUrl(imageUrl, imageLoader);
		}
		/*
		 *在这里动态的给ivShopImg设置大小
		 */
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int)(publicMethod.getWidth()*1.0*23/68));
		viewHolder.ivShopImg.setLayoutParams(lp);
		
		// The check mark shows whether selectedCardIds holds this coupon's card id, also on a
		// recycled row.
		viewHolder.iv_queren.setVisibility(selectedCardIds.contains(couponBean.getCard_id()) ? View.VISIBLE : View.INVISIBLE);
		if (isUsable) {
			final ViewHolder holder = viewHolder;
			// A new listener is set on every bind, so a recycled image view always acts on the
			// coupon and holder of its current row.
			viewHolder.ivShopImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The caller's selectedCardIds list is changed directly; contains() keeps each
					// id at most once.
					if (selectedCardIds.contains(couponBean.getCard_id())) {
						selectedCardIds.remove(couponBean.getCard_id());
						holder.iv_queren.setVisibility(View.INVISIBLE);
					} else {
						selectedCardIds.add(couponBean.getCard_id());
						holder.iv_queren.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		// States "1" to "3" each show their own badge drawable and "0" hides the badge; any other
		// value leaves the badge as the recycled view last had it.
		switch (couponBean.getState()) {
		case "0":
			viewHolder.iv_state.setVisibility(View.INVISIBLE);
			break;
		case "1":
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_state.setImageResource(R.drawable.haved);
			break;
		case "2":
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_state.setImageResource(R.drawable.given);
			break;
		case "3":
			viewHolder.iv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_state.setImageResource(R.drawable.outtime);
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Holds the row views, which are looked up once at inflation.
	 */
	class ViewHolder {
		private TextView CouponId;
		private ImageView iv_queren;
		private RoundImageView ivShopImg;
		private ImageView iv_state;
		private RelativeLayout relativeLayout;
	}

}
