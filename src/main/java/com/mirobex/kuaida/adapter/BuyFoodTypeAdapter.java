/*
 * Adapts a list of service keys to quarter-width tiles. Each key is looked up in SharedPreferences
 * to get a comma-separated record whose first field is the displayed name and whose fourth field
 * is the image name. A tile is highlighted with a green background and arrow only when its
 * position equals selectItem and this adapter's num equals the global StaticData.curI. So only the
 * adapter matching curI shows a highlight. setSelectItem changes the highlight, and the list must
 * be refreshed before the change shows.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.utils.DensityUtil;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.StaticData;

import java.util.List;

public class BuyFoodTypeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Highlighted position. It is 0 by default, and -1 marks no selection.
	 */
	private int selectItem = 0;
	private int num;
	private int width;
	private List<String> serList;
	private SharedPreferences dsp;
	private ImageLoader loader;
	private PublicMethod publicMethod; // 生成图片地址

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public BuyFoodTypeAdapter(int num, Context ctx, int width,
			List<String> serList, SharedPreferences dsp, ImageLoader loader,PublicMethod publicMethod) {
		this.context = ctx;
		this.num = num;
		this.width = width;
		this.serList = serList;
		this.dsp = dsp;
		this.loader = loader;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		return serList.size();
	}

	@Override
	public Object getItem(int position) {
		return serList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化布局上的组件
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_buyfood_type, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_type);
			holder.llBg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			holder.iv = (NetworkImageView) convertView.findViewById(R.id.iv_title);
			holder.ivGreen = (ImageView) convertView.findViewById(R.id.iv_greenarraw);
			 // Tile width is the container width minus 40 dp, split four ways. For example, if 40
			 // dp converts to 120 px, a width of 1080 gives (1080-120)/4 = 240 px.
			 int dip2px=DensityUtil.dip2px(context, 40.0F);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llBg.getLayoutParams();
			params.width = (width-dip2px)/4;
			holder.llBg.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A key with no stored record yields an empty string, and the tile's text and image are
		// left as they were.
		String serContent = dsp.getString(serList.get(position), "");
		if (!"".equals(serContent)) {
			// The record must hold at least four comma-separated fields, otherwise reading
			// strArr[3] throws ArrayIndexOutOfBoundsException.
			String[] strArr = serContent.split(",");
			holder.tvName.setText(strArr[0]); // 设置服务名称

			String imageurl=publicMethod.getImageUrl(publicMethod.getFileUrl(), "", strArr[3], "1");
			if (!"".equals(imageurl))
			holder.iv.setImageUrl(imageurl, loader);
		}
		if (position == selectItem && num == StaticData.curI) { // 选中选项背景色设置为绿色
			holder.llBg.setBackgroundResource(R.drawable.buyfood_conor_select);
			holder.ivGreen.setVisibility(View.VISIBLE);
		} else if(selectItem == -1){ // 还原初始颜色
			holder.llBg.setBackgroundResource(R.drawable.buyfood_conor_unselect);
			holder.ivGreen.setVisibility(View.INVISIBLE);

		}else{
			holder.llBg.setBackgroundResource(R.drawable.buyfood_conor_unselect);
			holder.ivGreen.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		LinearLayout llBg;
		NetworkImageView iv;
		ImageView ivGreen;
	}

}
