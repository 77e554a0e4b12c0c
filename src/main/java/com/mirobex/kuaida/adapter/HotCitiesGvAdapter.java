/*
 * Fills a grid with the names of hot cities, one TextView per CityBean, and reuses inflated cells
 * through a ViewHolder held in the view tag.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.CityBean;
import com.mirobex.kuaida.utils.Base64;

import java.util.List;

public class HotCitiesGvAdapter extends BaseAdapter{
    private Context mContext;
    private List<CityBean> topCityList;

    public HotCitiesGvAdapter(Context context,List<CityBean> topCityList){
        mContext=context;
        this.topCityList=topCityList;
    }
    @Override
    public int getCount() {
        return topCityList.size();
    }
    @Override
    public Object getItem(int position) {
        return topCityList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when the grid offers none to recycle.
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_hotcities, null);
            holder.tvCityName=(TextView) convertView.findViewById(R.id.tv_cityname);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        CityBean cityBean =topCityList.get(position);
        // City names arrive Base64-encoded, and the decoded bytes become text in the platform
        // default charset, which on Android is UTF-8, so the encoded names must be UTF-8 to
        // display correctly.
        byte[] bs = Base64.decode(cityBean.getCity());
        String cityName = new String(bs);
        holder.tvCityName.setText(cityName);
        return convertView;
    }

    class ViewHolder{
        TextView tvCityName;
    }
}
