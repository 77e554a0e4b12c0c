/*
 * Builds the rows of a shop list from ConvenientItemBean items, which the constructor sorts in
 * place with ComparatorUser before keeping the list. getView reuses rows through a ViewHolder kept
 * in the view tag. It first restores default colours and visibilities, then applies the star
 * rating, discount line, special or hot badge, closed state, image, service markers, name, address
 * and distance. starInit and starNumbers work as a pair: every star is reset to the empty
 * drawable, then the first N are filled. PublicMethod supplies the opening-hours check, discount
 * text, image URLs and distance.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.ConvenientItemBean;
import com.mirobex.kuaida.utils.ComparatorUser;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.maxwin.view.RoundImageView;

public class ConvenientListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ConvenientItemBean> mList;
	private ImageLoader imageLoader;
	/**
	 * Used once, by the constructor, to order the list; the order itself is defined by
	 * ComparatorUser.
	 */
	private Comparator<ConvenientItemBean>cmp=new ComparatorUser();
	private PublicMethod publicMethod;
	public ConvenientListAdapter(Context context,List<ConvenientItemBean> list,ImageLoader imageLoader,PublicMethod publicMethod){
		mContext=context;
		// Collections.sort reorders the caller's list itself, so the caller sees the same order as
		// the adapter, and mList shares that list rather than holding a copy.
		Collections.sort(list, cmp);
		mList=list;
		this.imageLoader=imageLoader;
		this.publicMethod=publicMethod;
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
		// The id is just the row position, so it changes whenever the list order or contents
		// change.
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ConvenientItemBean cBean= mList.get(position);
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_convenient_list, null);
				holder.ivShopimg=(RoundImageView) convertView.findViewById(R.id.iv_shopimg);
				holder.tvIntroduction=(TextView) convertView.findViewById(R.id.tv_introduction);
				holder.tvDistance=(TextView) convertView.findViewById(R.id.tv_distance);
				holder.tvShopname=(TextView) convertView.findViewById(R.id.tv_shopname);
				holder.ll_star=(LinearLayout) convertView.findViewById(R.id.ll_star);
				holder.llSleep=(LinearLayout) convertView.findViewById(R.id.ll_sleep);
				holder.ivHot=(ImageView) convertView.findViewById(R.id.iv_hot);
				holder.tvDiscount=(TextView) convertView.findViewById(R.id.tv_discount);
				holder.llDiscount=(LinearLayout) convertView.findViewById(R.id.ll_discount);
				holder.llProcess=(LinearLayout) convertView.findViewById(R.id.ll_process);
				holder.ivTejia=(ImageView) convertView.findViewById(R.id.iv_tejia);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Resetting all five stars first stops a recycled row from keeping filled stars from
			// the shop it showed before.
			starInit(holder.ll_star);//初始化为没点的星星
			//计算并显示多少星星
			int numstar=(int)Double.parseDouble(cBean.getStar());
			if(numstar!=0){
				starNumbers(numstar, holder.ll_star);
			}
			boolean isOpen=publicMethod.analyBusinessTime(cBean.getOpen_time(),cBean.getClose_time());
			// These defaults undo what a recycled row last showed (red or grey name, hot or
			// special badge, discount line, hidden stars) before this item's own state is applied.
			holder.tvShopname.setTextColor(mContext.getResources().getColor(R.color.text_grey4));
			holder.tvIntroduction.setTextColor(Color.parseColor("#888888"));
			holder.tvDistance.setTextColor(Color.parseColor("#888888"));
			holder.ll_star.setVisibility(View.VISIBLE);
			holder.llSleep.setVisibility(View.GONE);
			holder.ivHot.setVisibility(View.GONE);
			holder.ivTejia.setVisibility(View.GONE);
			holder.llDiscount.setVisibility(View.GONE);
			if(cBean.getDiscount()!=null){
				holder.llDiscount.setVisibility(View.VISIBLE);
				holder.tvDiscount.setText("线上支付，立享"+publicMethod.getDiscout(cBean.getDiscount())+"折优惠。");
			}
			// The special check wins: a shop marked both special and hot shows only the special
			// badge.
			if("1".equals(cBean.getSpecial())){//判断是否为特价商家
				holder.tvShopname.setTextColor(mContext.getResources().getColor(R.color.f85151));//更改为红色字体
				holder.ivTejia.setVisibility(View.VISIBLE);
			}else if(cBean.getHot()==1){//判断是否是热点商家
				holder.ivHot.setVisibility(View.VISIBLE);
			}
			// This runs after the special check, so a closed shop's grey name replaces the red
			// one; any special or hot badge set above stays, while the stars give way to the
			// closed indicator.
			if(!isOpen){//商家不营业
				holder.tvShopname.setTextColor(Color.parseColor("#BDBDBD"));
				holder.tvIntroduction.setTextColor(Color.parseColor("#BDBDBD"));
				holder.tvDistance.setTextColor(Color.parseColor("#BDBDBD"));
				holder.ll_star.setVisibility(View.GONE);
				holder.llSleep.setVisibility(View.VISIBLE);
			}
			//begin image
			String mImage=cBean.getImage();
			String imageUrl;
			// With no image key the recycled view is cleared of the image it last showed.
			if(mImage==null||"".equals(mImage)){
				holder.ivShopimg.setImageUrl(null, imageLoader);
			}else{
				imageUrl=publicMethod.getImageUrl(publicMethod.getFileUrl(), "", cBean.getImage(), "1");
				holder.ivShopimg.setImageUrl(imageUrl, imageLoader);
				// Each bind fades the image in from fully transparent over 700 ms.
				Animation animation=new AlphaAnimation(0, 1);
				animation.setDuration(700);
				holder.ivShopimg.startAnimation(animation);
			}
			//end image
			// Child 0 is the "服务:" label; the markers after it are hidden first for a recycled
			// row. An empty service string has no markers.
			for(int i=1;i<holder.llProcess.getChildCount();i++){
				holder.llProcess.getChildAt(i).setVisibility(View.GONE);
			}
			// Codes are comma separated, so "1,5,23" makes children 2, 10 and 1 visible.
			String[] service="".equals(cBean.getService())?new String[0]:cBean.getService().split(",");
			int len=service.length;
			for(int i=0;i<len;i++){
				if("1".equals(service[i])){//停车场
					holder.llProcess.getChildAt(2).setVisibility(View.VISIBLE);
				}else if("3".equals(service[i])){//刷卡
					holder.llProcess.getChildAt(3).setVisibility(View.VISIBLE);
				}else if("5".equals(service[i])){//免费wifi
					holder.llProcess.getChildAt(10).setVisibility(View.VISIBLE);
				}else if("2".equals(service[i])){//外卖
					holder.llProcess.getChildAt(6).setVisibility(View.VISIBLE);
				}else if("15".equals(service[i])){//无烟区
					holder.llProcess.getChildAt(7).setVisibility(View.VISIBLE);
				}else if("14".equals(service[i])){//包厢
					holder.llProcess.getChildAt(8).setVisibility(View.VISIBLE);
				}else if(",7,8,4,".contains(","+service[i]+",")){//酒吧
					holder.llProcess.getChildAt(9).setVisibility(View.VISIBLE);
				}else if(",6,13,27,".contains(","+service[i]+",")){//茶楼
					holder.llProcess.getChildAt(5).setVisibility(View.VISIBLE);
				}else if(",23,22,18,17,16,12,10,".contains(","+service[i]+",")){//美食
					holder.llProcess.getChildAt(1).setVisibility(View.VISIBLE);
				}else{//其他
					holder.llProcess.getChildAt(4).setVisibility(View.VISIBLE);
				}				
			}
			holder.tvShopname.setText(cBean.getName());
			holder.tvIntroduction.setText("地址："+cBean.getAddress());
			// Coordinates are parsed from strings on every bind, and a non-numeric value throws
			// NumberFormatException here.
			double coordX=Double.parseDouble(cBean.getCoord_x());
            double coordY=Double.parseDouble(cBean.getCoord_y());
			holder.tvDistance.setText(publicMethod.getDistance(coordX, coordY) + "km");
		return convertView;
	}

	
	//展示对应数量的黄色五角星
	public void starNumbers(int count,LinearLayout ll_star){
		for(int j=0;j<count;j++){
			ImageView iv_star=(ImageView) ll_star.getChildAt(j);
			iv_star.setImageResource(R.drawable.star1);
		}
	}
	/**
	 * Sets each of the first five children of ll_star to the empty star, so the layout is expected
	 * to hold at least five ImageViews.
	 */
	public void starInit(LinearLayout ll_star){
		for(int j=0;j<5;j++){
			ImageView iv_star1=(ImageView) ll_star.getChildAt(j);
			iv_star1.setImageResource(R.drawable.star);
		}
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		RoundImageView ivShopimg;
		TextView tvIntroduction;
		TextView tvDistance;
		TextView tvShopname;
		ImageView ivHot;
		TextView tvDiscount;
		LinearLayout llDiscount;
		LinearLayout ll_star;
		LinearLayout llSleep;
		LinearLayout llProcess;
		ImageView ivTejia;
	}
}
