/*
 * Lists coupons for selection, each row showing the shop name, closing date, value or discount
 * text, a round logo and a selected or unselected marker. The caller picks a row with
 * setSelectItem. When getView next draws that row, it writes the coupon id and discount to the
 * preferences editor under "d", commits it and sends message 0 to the handler, and it does this
 * again every time the selected row is rebound. Logos come through getUserHead, which tries
 * NewsImageCache before queueing a Volley ImageRequest and uses the view tag to drop responses
 * that arrive after the row was reused.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.custom.CircularImage;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.MyCouponItem;
import com.mirobex.kuaida.bean.MyCouponItemDetail;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class CouponSelectAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyCouponItem>mList;
	private String type;//代金券类型  1：代金券    0：折扣券
	/**
	 * The value -1 matches no position, so until setSelectItem is called every row draws the
	 * unselected marker.
	 */
	private int selectItem=-1;
	private SharedPreferences.Editor editor;
	private Handler handler;
	private String filUrl;
	private PublicMethod publicMethod;
	private RequestQueue queue;
	public CouponSelectAdapter(Context mContext,List<MyCouponItem>list,String type
		,SharedPreferences.Editor editor,Handler handler,String filUrl,PublicMethod publicMethod,RequestQueue queue){
		this.mContext = mContext;
		mList=list;
		this.type=type;
		this.editor=editor;
		this.handler=handler;
		this.filUrl=filUrl;
		this.publicMethod=publicMethod;
		this.queue=queue;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_select_coupon, null);
			holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_buymoney=(TextView) convertView.findViewById(R.id.tv_buymoney);
			holder.tv_usemoney=(TextView) convertView.findViewById(R.id.tv_usemoney);
			holder.ll_daijin=(LinearLayout) convertView.findViewById(R.id.ll_daijin);
			holder.ll_zhekou=(LinearLayout) convertView.findViewById(R.id.ll_zhekou);
			holder.iv_icon=(CircularImage) convertView.findViewById(R.id.iv_icon);
			holder.tv_zhekou=(TextView) convertView.findViewById(R.id.tv_zhekou);
			holder.iv_select=(ImageView) convertView.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		MyCouponItem myCouponItem=mList.get(position);
		MyCouponItemDetail detail=myCouponItem.getDetail();
		holder.tv_address.setText(detail.getName());
		// close_time is passed to formatDate1000 and shown in yyyy-MM-dd form.
		holder.tv_date.setText(publicMethod.formatDate1000(detail.getClose_time(), "yyyy-MM-dd"));
		judgeStype(holder.ll_daijin, holder.ll_zhekou, holder.tv_buymoney, holder.tv_usemoney, holder.tv_zhekou, detail);
		String logoKey=detail.getLogo();
		String logoUrl;
		if(logoKey==null||"".equals(logoKey)){
			// Clearing the tag makes any request still pending for this recycled view fail the url
			// check in getUserHead, so its late image is not shown.
			holder.iv_icon.setTag(null);
			holder.iv_icon.setImageBitmap(null);
		}else{
			logoUrl=publicMethod.getImageUrl(filUrl, "", logoKey, "2");
			getUserHead(logoUrl, holder.iv_icon);
		}
		if(position==selectItem){
			holder.iv_select.setImageResource(R.drawable.icon_select_coupon);
			String cid=myCouponItem.getId();//卡券id
			String discount=detail.getDiscount();//折扣
			// The stored value is the id and discount joined by a comma, so id 12 with discount 85
			// is stored as "12,85".
			editor.putString("d", cid + "," + discount);
			editor.commit();
			handler.sendEmptyMessage(0);
		}else{
			holder.iv_select.setImageResource(R.drawable.icon_noselect_coupon);//未选中
		}
		return convertView;
	}
	
	/**
	 * Only stores the index; the marker and the preferences write change when getView next draws
	 * the rows.
	 */
	public void setSelectItem(int index){
        selectItem = index;
    }
	
	/**
	 * Type "1" shows the voucher layout with the buy amount and a struck-through use amount, and
	 * type "0" fills tv_zhekou with the discount; any other type leaves all these views as they
	 * were.
	 */
	public void judgeStype(LinearLayout ll_daijin,LinearLayout ll_zhekou,TextView tv_buymoney,TextView tv_usemoney,TextView tv_zhekou,MyCouponItemDetail detail){
		if("1".equals(type)){//代金券
			ll_zhekou.setVisibility(View.GONE);
			ll_daijin.setVisibility(View.VISIBLE);
			tv_buymoney.setText(detail.getMoney_buy());
			tv_usemoney.setText(detail.getMoney_use());
			tv_usemoney.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给使用金额添加删除线
		}else if("0".equals(type)){//折扣券
			tv_zhekou.setText(detail.getDiscount());
			// The discount is read as a whole number in tenths: "85" leaves remainder 5 and is
			// shown as "8.5", while "80" leaves 0 and is shown as "8". A non-integer string throws
			// NumberFormatException.
			int discout=Integer.parseInt(detail.getDiscount())%10;//取个位的余数
			if(discout>0){//折扣为小数
				tv_zhekou.setText(String.valueOf(Double.parseDouble(detail.getDiscount())/10));
			}else{
				tv_zhekou.setText(String.valueOf(Integer.parseInt(detail.getDiscount())/10));	
			}
		}
	}
	//获取圆形头像
	private void getUserHead(final String url, final CircularImage iv_icon) {
		iv_icon.setTag(url);//记下这一行的图片，复用后迟到的图片不再显示
		// A cached bitmap is shown at once, and no request is made.
		Bitmap bitmap = NewsImageCache.getInstance(mContext).getBitmap(url);
		
		if (bitmap != null) {
			iv_icon.setImageBitmap(bitmap);
		} else {
			// The decoded image is limited to 300 by 300 pixels in ARGB_8888; errors are ignored,
			// so the view keeps whatever bitmap it had.
			ImageRequest request = new ImageRequest(url,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (url.equals(iv_icon.getTag())) {
								iv_icon.setImageBitmap(response);
							}
							NewsImageCache cache = NewsImageCache.getInstance(mContext);
							// The bitmap is cached even when the row has since moved on, so a
							// later bind for the same url finds it in the cache.
							cache.putBitmap(url, response);
						}
					}, 300, 300, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			queue.add(request);
		}
	}
	
	/**
	 * Row views kept in the view tag so they are looked up only at inflation.
	 */
	class ViewHolder{
		private TextView tv_address,tv_usemoney,tv_date,tv_buymoney,tv_zhekou;
		private CircularImage iv_icon;
		private ImageView iv_select;
		private LinearLayout ll_daijin,ll_zhekou;
	}
}
