/*
 * Adapts a list of activity beans to list rows, inflating the row layout only when no view is
 * offered for reuse and keeping its children in a ViewHolder stored as the view's tag. Each row
 * shows the name, a formatted end date, the address and up to three images. The image slots are
 * all hidden first and then shown with a fade-in as usable names are found. Image URLs are built
 * by the supplied PublicMethod and loaded through the shared Volley ImageLoader.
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
import com.mirobex.kuaida.bean.ActivityDetailBean;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

import me.maxwin.view.RoundImageView;

public class ActivitiesListAdapter extends BaseAdapter {

	private List<ActivityDetailBean> mList;
	private Context mContext;
	private ImageLoader loader;
	private PublicMethod publicMethod; // 生成图片地址

	public ActivitiesListAdapter(List<ActivityDetailBean> mList,
			Context mContext, ImageLoader loader, PublicMethod publicMethod) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		this.loader = loader;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		// The row count follows the live list, so the list passed in must not be null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its children looked up once. Otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_activities, null);
			holder = new ViewHolder();
			holder.tvActivityname = (TextView) convertView
					.findViewById(R.id.tv_activityname);
			holder.tvLimittime = (TextView) convertView
					.findViewById(R.id.tv_limittime);
			holder.tvActAddress = (TextView) convertView
					.findViewById(R.id.tv_act_address);
			holder.ll_images = (ViewGroup) convertView
					.findViewById(R.id.ll_images);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 先将所有图片设置为不可见（解决listView复用问题）
		for (int i = 0; i < 3; i++) {
			((RoundImageView) holder.ll_images.getChildAt(i))
					.setVisibility(View.INVISIBLE);
		}
		ActivityDetailBean itemBean = mList.get(position);
		holder.tvActivityname.setText(itemBean.getName());
		// An end time that is null or empty shows no date, so a recycled row keeps no older date.
		if (itemBean.getEnd_time() != null
				&& !"".equals(itemBean.getEnd_time())) {
			// The end time must be a numeric string, because parseLong throws
			// NumberFormatException on anything else. The parsed value is turned back into a
			// string before formatting.
			holder.tvLimittime.setText(publicMethod.formatDate1000("" + Long.parseLong(itemBean.getEnd_time()), "yyyy-MM-dd"));
		} else {
			holder.tvLimittime.setText("");
		}
		holder.tvActAddress.setText(itemBean.getAddress());
		// getImages must not return null, because its length is read directly.
		String[] image = itemBean.getImages();
		LogMsg.i("imaglendtht:" + image.length);

		if (image.length > 0) // 有图片就显示
		{
			for (int i = 0; i < image.length; i++) {
				// The row has only three image slots, so entries past index 2 are ignored. For
				// example, five image names show only the first three.
				if (i == 3) {
					break;
				} else {
					RoundImageView riv = (RoundImageView) holder.ll_images
							.getChildAt(i);
					LogMsg.i("imagurl:" + image[i]);

					// A null or empty entry leaves its slot invisible from the reset above.
					if (image[i] != null & !"".equals(image[i])) {
						String imageUrl = publicMethod.getImageUrl(
								publicMethod.getFileUrl(), "", image[i], "1");
						riv.setImageUrl(imageUrl, loader);
						riv.setVisibility(View.VISIBLE);
						// Alpha goes from 0 to 1 over 700 ms, so each newly shown image fades in.
						Animation animation = new AlphaAnimation(0, 1);
						animation.setDuration(700);
						riv.startAnimation(animation);
					}
				}
			}

		}
		return convertView;

	}

	class ViewHolder {
		TextView tvActivityname, tvLimittime, tvActAddress;
		ViewGroup ll_images;
	}
}
