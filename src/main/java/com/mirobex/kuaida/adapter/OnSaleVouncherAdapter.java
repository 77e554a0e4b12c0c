/*
 * Lists cash vouchers, one row per DiscountOfCoupon, showing the name, address, purchase price,
 * the use amount struck through, and a logo loaded with Volley's ImageLoader. Rows are inflated
 * once and reused through a ViewHolder kept in the view tag.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.DiscountOfCoupon;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class OnSaleVouncherAdapter extends BaseAdapter{
	private List<DiscountOfCoupon> cutVouncherList;
	private Context context;
	private ImageLoader imageLoader;
	private PublicMethod publicMethod;
	
	public OnSaleVouncherAdapter(List<DiscountOfCoupon> cutVouncherList,Context context,ImageLoader imageLoader,PublicMethod publicMethod){
		this.cutVouncherList = cutVouncherList;
		this.context = context;
		this.imageLoader = imageLoader;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		return cutVouncherList.size();
	}

	@Override
	public Object getItem(int position) {

		return cutVouncherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.item_onsalevouncher, null);
			holder = new ViewHolder();
			holder.ivDishImg = (NetworkImageView) view.findViewById(R.id.iv_dishimg3);
			holder.tvDishName = (TextView) view.findViewById(R.id.tv_dishname3);
			holder.tvDishContent = (TextView) view.findViewById(R.id.tv_dishcontent3);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price1);
			holder.tvPrePrice = (TextView) view.findViewById(R.id.tv_prePrice1);
			// Set once at inflation, because the paint stays with the TextView through every reuse
			// of the row.
			holder.tvPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间加横线
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		DiscountOfCoupon discountOfCoupon = cutVouncherList.get(position);
		holder.tvDishName.setText(discountOfCoupon.getName());
		holder.tvDishContent.setText("地址："+discountOfCoupon.getAddress());
		// money_buy fills the price view and money_use fills the struck-through one, each prefixed
		// with the yen sign, so 50 shows ￥50.
		holder.tvPrice.setText("￥"+discountOfCoupon.getMoney_buy());
		holder.tvPrePrice.setText("￥"+discountOfCoupon.getMoney_use());
		String logo = discountOfCoupon.getLogo();
		// logo is compared with the empty string before the null check, and equals on a null
		// argument returns false, so a null logo still reaches logo!=null and skips loading.
		if(!"".equals(logo)&&logo!=null){
			logo = publicMethod.getImageUrl(publicMethod.getFileUrl(), "", logo, "1");
			holder.ivDishImg.setImageUrl(logo, imageLoader);
		}
		return view;
	}
	class ViewHolder{
		NetworkImageView ivDishImg;
		TextView tvDishName,tvDishContent,tvPrice,tvPrePrice;
	}
}
