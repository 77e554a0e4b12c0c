/*
 * Adapts home-page recommendation beans to a grid of at most four cells, each with a name, a
 * coloured title and an image. Divider views are switched per position to draw two columns and up
 * to two rows. The right column hides its vertical bar and the bottom row hides its horizontal
 * bar. Image URLs are built by PublicMethod from the file URL passed in and loaded through the
 * shared Volley ImageLoader with a fade-in.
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
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.HomeRecommendBean;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class BBHomeRecommendAdapter extends BaseAdapter {

	private Context mContext;
	private List<HomeRecommendBean> mList;
	private ImageLoader mLoader;
	private PublicMethod publicMethod;
	private String filUrl;
	/**
	 * Title colour resource. It is reassigned per position in getView, so between calls it holds
	 * the colour of the last bound cell.
	 */
	private int color = R.color.recommend1 ;

	public BBHomeRecommendAdapter(Context mContext, List<HomeRecommendBean> list,
			ImageLoader loader, String filUrl,PublicMethod pm) {
		super();
		this.mContext = mContext;
		mList = list;
		mLoader = loader;
        this.filUrl=filUrl;
        this.publicMethod=pm;
	}

	@Override
	public int getCount() {
		// Caps the grid at four cells; for example, a list of 7 beans shows only the first 4.
		return mList.size() <= 4 ? mList.size() : 4;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_homerecommend, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.tv_shopname);
			holder.iv=(NetworkImageView) convertView.findViewById(R.id.iv_recommend_item);
			holder.horbar = convertView.findViewById(R.id.horbar);
			holder.verbar = convertView.findViewById(R.id.verbar);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
			// With two or fewer items there is only one row, so the horizontal bar is removed from
			// the layout at inflation. The per-position check below sets its visibility again on
			// every bind.
			if (mList.size()<=2) {
				holder.horbar.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Odd positions (1, 3) are the right-hand column, so their vertical bar is hidden; a
		// recycled view shows it again for the left-hand column.
		if ((position + 1) % 2 == 0) {
			LogMsg.i("position1:"+position);
			holder.verbar.setVisibility(View.INVISIBLE); // 在奇数位置去掉verbar
		} else {
			holder.verbar.setVisibility(View.VISIBLE);
		}
		// Positions 2 and 3 form the bottom row and get no horizontal bar; the top row has it
		// when there is a second row.
		if (position > 1) {
			holder.horbar.setVisibility(View.INVISIBLE); // 前2项之后去掉horbar

		} else {
			holder.horbar.setVisibility(mList.size() <= 2 ? View.GONE : View.VISIBLE);
		}
		
		HomeRecommendBean bean=mList.get(position);
		String imgUrl=bean.getImage();
		// A null or empty image name skips both the load and the fade-in.
		if (imgUrl!=null&&!"".equals(imgUrl)) {
			 String imageUrl=publicMethod.getImageUrl(filUrl, "", imgUrl, "2");
			 holder.iv.setImageUrl(imageUrl, mLoader);
			 Animation animation = new AlphaAnimation(0, 1);
		        animation.setDuration(700);
		     holder.iv.startAnimation(animation);
		}
		
		holder.tvName.setText(bean.getName());
		holder.tvTitle.setText(bean.getTitle());
		//设置4个抬头标题颜色不同
			 
		 switch (position) {
		case 0:
			color=R.color.recommend1;
			break;
		case 1:
			color=R.color.recommend2;
			break;
		case 2:
			color=R.color.recommend3;
			break;
		case 3:
			color=R.color.recommend4;
			break;
			
		default:
			break;
		}
		holder.tvTitle.setTextColor(mContext.getResources().getColor(color));

		return convertView;
	}

	class ViewHolder {
		TextView tvName,tvTitle;
		NetworkImageView iv;
		View horbar, verbar;
	}
}
