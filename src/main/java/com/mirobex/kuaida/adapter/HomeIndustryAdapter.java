/*
 * Binds a list of TradeBean entries to grid or list cells, each showing the trade's icon, loaded
 * through Volley's ImageLoader, and its name. getView inflates item_homepageindustry only when no
 * cell is offered for reuse, and keeps the looked-up views in a ViewHolder stored in the view tag.
 * The trade array fixed at construction decides which rows can be clicked: isEnabled passes each
 * row's id to isHave, so only trades listed in that array accept taps.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.TradeBean;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

public class HomeIndustryAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader loader;
	private List<TradeBean> list;
	/**
	 * Ids matched against each row's id by isHave; every entry must be non-null, since each one
	 * has equals called on it.
	 */
	private String[] trade;
	private PublicMethod publicMethod;
	public HomeIndustryAdapter(Context context,List<TradeBean> list,String[] trade,PublicMethod publicMethod,ImageLoader loader){
		this.mContext=context;
		this.list=list;
		this.trade=trade;
		this.publicMethod=publicMethod;
		this.loader=loader;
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

	@Override
	public boolean isEnabled(int position) {

		// Returning false makes the AdapterView ignore clicks on the row, so only ids present in
		// trade react; a null id never matches and so returns false.
		return isHave(list.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String id=list.get(position).getId();

		// On first use the three views are looked up once and stored in the tag; later binds of
		// the same cell reuse them without calling findViewById again.
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_homepageindustry, null);
			holder.ivIndustryIcon=(NetworkImageView) convertView.findViewById(R.id.iv_industry_item);
			holder.tvIndustryName=(TextView) convertView.findViewById(R.id.tv_industry_item);
			holder.tvIsdredge=(TextView) convertView.findViewById(R.id.tv_isdredge);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The icon is requested only when the built URL is non-empty; otherwise the cell is
		// cleared, so a recycled cell shows no icon of another trade.
		String imageurl=publicMethod.getImageUrl(publicMethod.getFileUrl(),"",list.get(position).getImage(),"1");
		LogMsg.i("imageurl1:"+imageurl);
		if(!"".equals(imageurl))
			holder.ivIndustryIcon.setImageUrl(imageurl, loader);
		else
			holder.ivIndustryIcon.setImageUrl(null, loader);
		holder.tvIndustryName.setText(list.get(position).getName());

		return convertView;
	}
	
	class ViewHolder{
		NetworkImageView ivIndustryIcon;
		TextView tvIndustryName,tvIsdredge;
	}
	/**
	 * Whether an entry of trade, the ids of the trades the zone has shops of, equals the id.
	 * Returns false when trade is empty.
	 */
	public boolean isHave(String trad) {
		boolean isHave=false;
		for (int i = 0; i < trade.length; i++) {
			if (trade[i].equals(trad)) {
				isHave=true;
				break;
			}
		}
		return isHave;
	}
}
