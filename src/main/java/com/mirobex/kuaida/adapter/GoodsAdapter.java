/*
 * Adapts a fixed GoodsBean array to list rows, each showing an item's name, price and image.
 * getView reuses rows through a ViewHolder in the view tag and builds the image URL through
 * PublicMethod, fading the image in over 700 ms whenever one is set.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.GoodsBean;
import com.mirobex.kuaida.utils.PublicMethod;

import me.maxwin.view.RoundImageView;

public class GoodsAdapter extends BaseAdapter {
	private GoodsBean[]goodsBeans;
	private Context context;
	private ImageLoader loader;
	private PublicMethod publicMethod;
	public GoodsAdapter(GoodsBean[]goodsBeans,Context context,ImageLoader loader,PublicMethod publicMethod){
		this.goodsBeans = goodsBeans;
		this.context = context;
		this.loader = loader;
		this.publicMethod = publicMethod;
		
	}
	@Override
	public int getCount() {
		// The array is used as given, and its length is the row count.
		return goodsBeans.length ;
	}

	@Override
	public Object getItem(int arg0) {
		return goodsBeans[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the item id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_houseinfo, null);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.iv_shopimg = (RoundImageView) convertView.findViewById(R.id.iv_shopimg);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_address.setText(goodsBeans[position].getName());//商品名称
		viewHolder.tv_money.setText(goodsBeans[position].getPrice());//商品价格
		String imageurl=goodsBeans[position].getImage();//获取图片的key
		String imageUrl;//完整的图片的URL
		// The literal "null" is also treated as no image; in that case the recycled view's old image
		// is cleared.
		if(imageurl!=null&&!"".equals(imageurl)&&!"null".equals(imageurl)){
		// The key becomes a full URL from the file base URL held by PublicMethod, with "3" as the
		// last argument where the shop and coupon lists pass "1".
		imageUrl=publicMethod.getImageUrl(publicMethod.getFileUrl(), "", imageurl, "3");
		viewHolder.iv_shopimg.setImageUrl(imageUrl, loader);
		/*显示图片过程中的动画*/
		Animation animation=new AlphaAnimation(0, 1);
		animation.setDuration(700);
		viewHolder.iv_shopimg.startAnimation(animation);
		}else{
			viewHolder.iv_shopimg.setImageUrl(null, loader);
		}
		return convertView;
	}
	/**
	 * Holds the row views found once when the row is inflated.
	 */
	class ViewHolder{
		TextView tv_address,tv_money;
		RoundImageView iv_shopimg;
	}

}
