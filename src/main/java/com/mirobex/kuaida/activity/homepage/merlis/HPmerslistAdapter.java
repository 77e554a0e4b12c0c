/*
 * Binds a mixed list of section-title rows and merchant rows to a ListView. Each element reports
 * its row type through ListItems, and getViewTypeCount and getItemViewType keep view recycling
 * within a single type. getView inflates or reuses the matching layout and keeps its widgets in a
 * holder stored in the view's tag. Merchant rows show a name, an address, a distance from
 * PublicMethod, grey styling when closed, a special-offer icon, a photo loaded through Volley's
 * ImageLoader, service markers and a star rating. Views are reused, so each row's visual state is
 * reset before the conditional styling is applied.
 */
package com.mirobex.kuaida.activity.homepage.merlis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

import me.maxwin.view.RoundImageView;

/**
 * 商家列表适配器
 */
@SuppressLint("InflateParams")  
public class HPmerslistAdapter extends BaseAdapter{

	/**
	 * The caller's list, held as given. getView casts by view type, so an element of type 0 must
	 * be a LabelItem and an element of type 1 must be a ConvenientItemBean.
	 */
	private List<ListItems> mList;
	private Context context;
	private ImageLoader loader;
	private PublicMethod publicMethod;
	private SharedPreferences servicesSp;

	public HPmerslistAdapter(List<ListItems> mList, Context context,
			ImageLoader loader, PublicMethod publicMethod) {
		this.servicesSp = context.getSharedPreferences("services", Context.MODE_PRIVATE);
		this.mList = mList ;
		this.context = context;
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

	/**
	 * There are two row types, 0 and 1. ListView requires getItemViewType to return a value from 0
	 * to this count minus one, and it recycles a view only into rows of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Delegates to the element, so ListView hands getView a convertView of the matching layout and
	 * the holder casts below succeed.
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getItemViewType();
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1;
		ViewHolder2 holder2 ;
		//获得数据源items的ViewType类型值，根据该值加载不同item布局文件
		int itemViewType = getItemViewType(position) ; 
		
		//根据ViewType类型值分别对convertView赋值，并将holder1或holder2与convertView关联
		switch (itemViewType) {
			case 0:
				if (convertView == null) {//第一次加载，创建convertView对象并与holder关联
					holder1 = new ViewHolder1();
					// Inflating with a null parent drops the layout_* attributes of the item's
					// root view, which is the case the InflateParams suppression covers.
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_mctitle, null);
					holder1.tvTitle = (TextView) convertView
							.findViewById(R.id.tv_title);
	
					// The holder rides in the tag, so a recycled view returns its widgets without
					// another findViewById.
					convertView.setTag(holder1);
					
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				//由于两个convertView赋值的代码的布局文件不同，所以必须得另外赋值（属性相同但可以重复赋值！）
				LabelItem lItem = (LabelItem) mList.get(position);
				holder1.tvTitle.setText(lItem.getmLabel());
				break;
			case 1:
				if (convertView == null) {//第一次加载，创建convertView对象并与holder关联
					
					holder2 = new ViewHolder2();
	
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_merlis, null);
	
					holder2.tvMername = (TextView) convertView
							.findViewById(R.id.tv_mername);
					holder2.tvAddress = (TextView) convertView
							.findViewById(R.id.tv_address);
					holder2.tvDistance = (TextView) convertView
							.findViewById(R.id.tv_distance);
					
					convertView.setTag(holder2);
					
					holder2.ivImageView = (RoundImageView) convertView
							.findViewById(R.id.iv_merphoto);
					holder2.llStars = (LinearLayout) convertView
							.findViewById(R.id.ll_stars);
					holder2.llProcess=(LinearLayout)convertView.findViewById(R.id.ll_process);
					holder2.llSleep=(LinearLayout)convertView.findViewById(R.id.ll_sleep);
					holder2.ivTejia=(ImageView)convertView.findViewById(R.id.iv_tejia);
	        	} else {
	
					holder2 = (ViewHolder2) convertView.getTag();
	
				}
				//由于两个convertView赋值的代码的布局文件不同，所以必须得另外赋值（属性相同但可以重复赋值！）
				ConvenientItemBean mConvenientItemBean  = (ConvenientItemBean) mList.get(position);

				holder2.tvMername.setText(mConvenientItemBean .getName());
				
				// Both coordinates must be numeric strings. These parses sit outside the try
				// below, so only the distance call is guarded.
				double coordX = Double.parseDouble(mConvenientItemBean.getCoord_x());
				double coordY = Double.parseDouble(mConvenientItemBean.getCoord_y());
				holder2.tvAddress.setText("地址:" + mConvenientItemBean.getAddress());
				// With no stored location yet getDistance throws; the row then shows no distance.
				try {
					holder2.tvDistance.setText(publicMethod.getDistance(coordX, coordY)+"km");
				} catch (NumberFormatException e) {
				}
				// These resets come before the conditional styling because holders are reused.
				// Without them, a recycled row would keep the special-offer icon, the text colours,
				// the hidden stars or the sleep marker of a previous merchant.
				holder2.ivTejia.setVisibility(View.GONE);
				holder2.tvMername.setTextColor(context.getResources().getColor(R.color.color_text_title));
				holder2.tvAddress.setTextColor(Color.parseColor("#888888"));
				holder2.tvDistance.setTextColor(Color.parseColor("#888888"));
				holder2.llStars.setVisibility(View.VISIBLE);
				holder2.llSleep.setVisibility(View.GONE);
				String image = mConvenientItemBean.getImage();
				// When the business-time check returns false, the row is greyed, its stars are
				// hidden and the sleep marker is shown.
				boolean analyBusinessTime = publicMethod.analyBusinessTime(mConvenientItemBean.getOpen_time(), mConvenientItemBean.getClose_time());
				if (!analyBusinessTime) {
					holder2.tvMername.setTextColor(Color.parseColor("#BDBDBD"));
					holder2.tvAddress.setTextColor(Color.parseColor("#BDBDBD"));
					holder2.tvDistance.setTextColor(Color.parseColor("#BDBDBD"));
					holder2.llStars.setVisibility(View.GONE);
					holder2.llSleep.setVisibility(View.VISIBLE);
				} 
				// The special check runs after the closed styling, so a closed special merchant
				// still gets the red name and the icon.
				if ("1".equals(mConvenientItemBean.getSpecial())) {
					holder2.tvMername.setTextColor(context.getResources().getColor(R.color.f85151));
					holder2.ivTejia.setVisibility(View.VISIBLE);
				} 
				// The image is only requested for a non-null, non-empty name. Otherwise the view is
				// cleared, so a recycled row shows no earlier merchant's photo.
				if (image != null && !"".equals(image)) {
					String imageUrl = publicMethod.getImageUrl(
							publicMethod.getFileUrl(), "", image, "2");
					holder2.ivImageView.setImageUrl(imageUrl, loader);
					// Fades the photo in from alpha 0 to 1 over 700 ms each time the row is bound,
					// recycled rows included.
					Animation animation = new AlphaAnimation(0, 1);
					animation.setDuration(700);
					holder2.ivImageView.startAnimation(animation);
				} else {
					holder2.ivImageView.setImageUrl(null, loader);
				}
				// 根据服务类型显示对应的标识
				// Child 0 is the "服务:" label; the markers after it are hidden first, as holders are
				// reused. An empty service string has no markers.
				for (int j = 1; j < holder2.llProcess.getChildCount(); j++) {
					holder2.llProcess.getChildAt(j).setVisibility(View.GONE);
				}
				String services = mConvenientItemBean.getService();
				String[] service = "".equals(services) ? new String[0] : services.split(",");
				for (int j = 0; j < service.length; j++) {
					// Each code maps to one llProcess child. For example, "1,15" shows children 2
					// and 7, "8" shows child 9, and an unlisted code such as "0" shows child 4.
					// The highest index used is 10, so llProcess needs at least 11 children.
					if ("1".equals(service[j])) {
						holder2.llProcess.getChildAt(2).setVisibility(View.VISIBLE);
					} else if ("3".equals(service[j])) {
						holder2.llProcess.getChildAt(3).setVisibility(View.VISIBLE);
					} else if ("5".equals(service[j])){
						holder2.llProcess.getChildAt(10).setVisibility(View.VISIBLE);
					}else if("2".equals(service[j])){
						holder2.llProcess.getChildAt(6).setVisibility(View.VISIBLE);
					} else if ("15".equals(service[j])) {
						holder2.llProcess.getChildAt(7).setVisibility(View.VISIBLE);
					} else if ("14".equals(service[j])) {
						holder2.llProcess.getChildAt(8).setVisibility(View.VISIBLE);
					} else if (",7,8,4,".contains("," + service[j] + ",")) {
						holder2.llProcess.getChildAt(9).setVisibility(View.VISIBLE);
					} else if (",6,13,27,".contains("," + service[j] + ",")) {
						holder2.llProcess.getChildAt(5).setVisibility(View.VISIBLE);
					} else if (",23,22,18,17,16,12,10,".contains("," + service[j] + ",")) {
						holder2.llProcess.getChildAt(1).setVisibility(View.VISIBLE);
					} else {
						holder2.llProcess.getChildAt(4).setVisibility(View.VISIBLE);
					}
				}
				// The star value must parse as a float. A value such as 3.5 runs the loop for j =
				// 0..3 and fills 4 stars. llStars must hold at least ceil(star) ImageView
				// children. All five are emptied first, as a recycled row keeps its stars.
				float star = Float.parseFloat(mConvenientItemBean.getStar());
				starInit(holder2.llStars);
				if (star > 0.0f) {
					for (int j = 0; j < star; j++) {
						ImageView iv = (ImageView) holder2.llStars.getChildAt(j);
						iv.setImageResource(R.drawable.star1);
					}
				} else
					starInit(holder2.llStars);
				break;
		}//switch end
		
		return convertView;
	}
	
	/**
	 * Sets the first five children to the empty star image. The layout must have five ImageView
	 * children there, because getChildAt returns null past the end.
	 */
	public void starInit(LinearLayout ll_star) {
		for (int j = 0; j < 5; j++) {
			ImageView iv = (ImageView) ll_star.getChildAt(j);
			iv.setImageResource(R.drawable.star);
		}
	}

	/**
	 * Widgets of the type-0 title row.
	 */
	class ViewHolder1 {
		private TextView tvTitle;
	}

	/**
	 * Widgets of the type-1 merchant row, looked up once when the row is inflated.
	 */
	class ViewHolder2 {
		private RoundImageView ivImageView;
		private TextView tvMername;
		private TextView tvAddress;
		private TextView tvDistance;
		private LinearLayout llStars;
		private LinearLayout llProcess;
		private LinearLayout llSleep;
		private ImageView ivTejia;
	}

}
