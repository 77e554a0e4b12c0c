/*
 * Binds comma-separated service records to rows of item_service_type, each showing a label, a
 * network image and a badge. getView picks one of two view groups inside that item by the list
 * size, fills a ViewHolder with the views of that group, and binds the record to them using the
 * same test again. A record's sixth field is matched against the ids in speService to show the
 * badge. Its fourth field becomes an image URL through PublicMethod, loaded by the shared
 * ImageLoader.
 */
package com.mirobex.kuaida.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class ServiceTypeAdapter extends BaseAdapter {

	/**
	 * Raw records: field 0 is the label, field 3 the image key, and field 5 the id matched for the
	 * badge.
	 */
	private List<String> list;
	private Context context;
	private ImageLoader loader;
	private PublicMethod publicMethod;
	private String speService;

	/**
	 * Height from the caller; the three-item group is sized to four fifths of it.
	 */
	private int height;

	public ServiceTypeAdapter(List<String> list, Context context, PublicMethod publicMethod, ImageLoader loader,
			int height, String speService) {
		super();
		this.list = list;
		this.context = context;
		this.publicMethod = publicMethod;
		this.loader = loader;
		this.height = height;
		this.speService = speService;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_service_type, null);
			mHolder.llTwo = (LinearLayout) convertView.findViewById(R.id.ll_two);
			mHolder.llThree = (LinearLayout) convertView.findViewById(R.id.ll_three);
			// This is a substring test. The only digit-only substrings of "1,2,4" are 1, 2 and 4,
			// so counts of 0, 3, 5 or 12 take the other branch. The holder only gets the views of
			// the branch chosen here.
			if ("1,2,4".contains(getCount() + "")) {
				mHolder.ivType = (NetworkImageView) convertView.findViewById(R.id.iv_type);
				mHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
				mHolder.ivTejia = (ImageView) convertView.findViewById(R.id.iv_tejia);
			} else {
				mHolder.llTwo.setVisibility(View.GONE);
				mHolder.llThree.setVisibility(View.VISIBLE);
				mHolder.tvTtype = (TextView) convertView.findViewById(R.id.tv_Ttype);
				mHolder.ivTtype = (NetworkImageView) convertView.findViewById(R.id.iv_Ttype);
				mHolder.ivTejiathree = (ImageView) convertView.findViewById(R.id.iv_tejiathree);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.llThree.getLayoutParams();

				// Integer division: a height of 500 gives 500 - 100 = 400, and a height of 7 gives
				// 7 - 1 = 6.
				params.height = height - height / 5;

				mHolder.llThree.setLayoutParams(params);

			}

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String[] strArr = list.get(position).split(",");
		String[] speIds = speService.split(",");
		if ("1,2,4".contains(getCount() + "")) {
			mHolder.ivTejia.setVisibility(View.GONE);
			// An id equal to field 5 anywhere in speIds turns the badge on, and later ids never
			// turn it off.
			for (String speId : speIds) {

				// Records with five or fewer fields never show the badge. It is hidden first, so a
				// recycled view keeps no badge from an earlier row.
				if (strArr.length > 5) {
					if (speId.equals(strArr[5])) {
						mHolder.ivTejia.setVisibility(View.VISIBLE);

					}
				}

			}

			mHolder.tvType.setText(strArr[0]);
			// Only records with at least four fields get an image. An empty URL from getImageUrl
			// leaves the view as it is.
			if (strArr.length > 3) {
				String imageurl = publicMethod.getImageUrl(publicMethod.getFileUrl(), "", strArr[3], "1");
				if (!"".equals(imageurl)) {
					mHolder.ivType.setImageUrl(imageurl, loader);
				}
			}
		} else {
			mHolder.ivTejiathree.setVisibility(View.GONE);
			for (String speId : speIds) {

				if (strArr.length > 5) {
					if (speId.equals(strArr[5])) {
						mHolder.ivTejiathree.setVisibility(View.VISIBLE);

					}
				}

			}
			mHolder.tvTtype.setText(strArr[0]);
			if (strArr.length > 3) {
				String imageurl = publicMethod.getImageUrl(publicMethod.getFileUrl(), "", strArr[3], "1");
				if (!"".equals(imageurl)) {
					mHolder.ivTtype.setImageUrl(imageurl, loader);
				}
			}

		}

		return convertView;
	}

	class ViewHolder {
		private TextView tvType;
		private NetworkImageView ivType;
		private ImageView ivTejia;
		private LinearLayout llTwo;
		private LinearLayout llThree;
		private TextView tvTtype;
		private NetworkImageView ivTtype;
		private ImageView ivTejiathree;
	}
}
