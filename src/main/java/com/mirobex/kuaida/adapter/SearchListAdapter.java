package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.SearchResultBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

/**
 * Search results in one list: a row with no mid and no goods id is a section header and shows
 * only its name; goods rows (with a goods id) and shop rows show name and image.
 */
public class SearchListAdapter extends BaseAdapter {
	private List<SearchResultBean> data;
	private Context context;
	private ImageLoader loader;
	private PublicMethod publicMethod;

	public SearchListAdapter(List<SearchResultBean> data, Context context,
			ImageLoader loader) {
		this.data = data;
		this.context = context;
		this.loader = loader;
		// Fetched once here rather than passed in, and then reused for every row's image URL.
		publicMethod = PublicMethod.getInstance(context);
	}

	/**
	 * Called after the caller has refilled the list it passed in.
	 */
	public void setChanged() {
		// Same as notifyDataSetChanged. The adapter reads the caller's list directly, so nothing
		// is copied.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 and 1), or recycling breaks.
		return 2;
	}

	// 0: header or shop (search_list_item1), 1: goods (search_list_good)
	@Override
	public int getItemViewType(int position) {
		// A null goods id means header or shop. Both share one layout and getView tells them apart
		// by mid.
		return data.get(position).getGoods_id() != null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// search_list_good has no title view, so tvTitle stays null for type 1 and only type 0
			// rows may touch it.
			if (type == 1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_good, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_item1, null);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.search_tv_title);
			}
			// Both layouts must contain search_iv_merphoto and search_tv_mername.
			holder.ivPhoto = (NetworkImageView) convertView
					.findViewById(R.id.search_iv_merphoto);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.search_tv_mername);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultBean bean = data.get(position);
		// Headers and shops share recycled views, so all three visibilities are set each time.
		if (type == 0) {
			boolean isHeader = TextUtils.isEmpty(bean.getMid());
			holder.tvTitle.setVisibility(isHeader ? View.VISIBLE : View.GONE);
			holder.ivPhoto.setVisibility(isHeader ? View.GONE : View.VISIBLE);
			holder.tvName.setVisibility(isHeader ? View.GONE : View.VISIBLE);
			if (isHeader) {
				holder.tvTitle.setText(bean.getName());
				// A header sets no name or image. Those views stay hidden and may keep stale
				// content.
				return convertView;
			}
		}
		holder.tvName.setText(bean.getName());
		// An empty URL makes the view drop any image left from a recycled row.
		String imageUrl = publicMethod.getImageUrl(publicMethod.getFileUrl(),
				"", bean.getImage(), "1");
		holder.ivPhoto.setImageUrl(imageUrl, loader);
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle, tvName;
		NetworkImageView ivPhoto;
	}
}
