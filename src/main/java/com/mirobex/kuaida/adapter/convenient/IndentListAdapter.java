/*
 * Fills one list row per order from a List of MyOrderFormItemBean, reusing row views through a
 * ViewHolder kept in each view's tag. For every row, getView reads two labels from
 * SharedPreferences: the service type from serviceSp, keyed by the order's service id, and the
 * state text from a preferences file named by the order's service process, keyed by its state. The
 * order state then decides which extra marks show. The merchant picture loads through the given
 * Volley ImageLoader from a URL built by PublicMethod.getImageUrl.
 */
package com.mirobex.kuaida.adapter.convenient;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.MyOrderFormItemBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

import me.maxwin.view.RoundImageView;

public class IndentListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Maps a service id to a comma-separated string whose first part becomes the type label.
	 */
	private SharedPreferences serviceSp;
	/**
	 * Reassigned on every getView call to the file of the current order's process, so it carries
	 * nothing from one row to the next.
	 */
	private SharedPreferences orderSp;
	private List<MyOrderFormItemBean> list;
	private ImageLoader imageLoader;
	private String fileUrl;
	private PublicMethod publicMethod;
	public IndentListAdapter(List<MyOrderFormItemBean> list,Context context,SharedPreferences serviceSp,String fileUrl,RequestQueue queue,ImageLoader imageLoader,PublicMethod publicMethod){
		this.list=list;
		this.context=context;
		this.serviceSp=serviceSp;
		this.fileUrl=fileUrl;
		this.imageLoader=imageLoader;
		this.publicMethod=publicMethod;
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
	/**
	 * Caches a row's child views so a recycled row needs no new findViewById lookups.
	 */
	class ViewHolder{
		private TextView tv_date,tv_state,tv_money,tv_name,tv_type,tv_submit;
		private RoundImageView ivShopImg;
		private ImageView iv_finish;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder=null;
		if(convertView == null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_indentlist, null);
			mHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			mHolder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
			mHolder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			mHolder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
			mHolder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
			mHolder.ivShopImg=(RoundImageView)convertView.findViewById(R.id.iv_activity);
			mHolder.tv_submit=(TextView)convertView.findViewById(R.id.tv_submit);
			mHolder.iv_finish=(ImageView)convertView.findViewById(R.id.iv_finish);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		MyOrderFormItemBean myOderBean=list.get(position);
		// An unknown service id gives "", which leaves the type label empty.
		String serviceStr=serviceSp.getString(myOderBean.getService_id(), "");
		String tv_typeStr="";
		String tv_stateStr="";
		// Reopened per row because each order may name a different file; for example, process "H"
		// with state "6" reads key "6" from the file named "H".
		orderSp=context.getSharedPreferences(myOderBean.getService_process(), Context.MODE_PRIVATE);
		tv_stateStr=orderSp.getString(myOderBean.getState(), "");
		boolean hasService=serviceStr!=null;
		boolean isEmpty="".equals(serviceStr);
		boolean isZero="0".equals(serviceStr);
		// The label is set only when the service string is neither empty nor "0"; for example,
		// "a,b" gives "(a)".
		if (hasService&!isEmpty&!isZero) {
			tv_typeStr=serviceStr.split(",")[0];
			tv_typeStr="("+tv_typeStr+")";
		}
		mHolder.tv_name.setText(myOderBean.getMerchant_name());
		String dateStr=myOderBean.getCreate_time();
		// A null or empty create time leaves tv_date as it is.
		if (!"".equals(dateStr)&&dateStr!=null) {
			dateStr=publicMethod.formatDate1000(dateStr, "yyyy-MM-dd HH:mm");
			mHolder.tv_date.setText(dateStr);}
		// Submit, finish tick and state are reset before the branches so a recycled row keeps none
		// of its earlier order's marks.
		mHolder.tv_submit.setVisibility(View.INVISIBLE);
		//订单完成打钩
		mHolder.iv_finish.setVisibility(View.GONE);
		mHolder.tv_state.setText("");
		// State "8" shows only the finish tick; the state label read from orderSp is still set
		// below.
		if (("8").equals(myOderBean.getState())) {
			mHolder.iv_finish.setVisibility(View.VISIBLE);
		}else {
			// The submit view appears only for process "H" in state "6" or "4".
			if ("H".equals(myOderBean.getService_process())&&("6".equals(myOderBean.getState())||"4".equals(myOderBean.getState()))) {
				mHolder.tv_submit.setVisibility(View.VISIBLE);
			}
			// State "6" with eid "0" replaces the stored label with a fixed text.
			if (("6").equals(myOderBean.getState())&("0").equals(myOderBean.getEid())) {
				tv_stateStr="(自送)已接单";
			}
		}
		mHolder.tv_state.setText(tv_stateStr);
		mHolder.tv_type.setText(tv_typeStr);
		// Payment type "9" shows account_money; every other type shows money.
		if ("9".equals(myOderBean.getPayment_type())) {
			mHolder.tv_money.setText(myOderBean.getAccount_money());
		}else{
			mHolder.tv_money.setText(myOderBean.getMoney());
		}
		
		String smallPicKey=myOderBean.getMerchant_image();
		// A null or empty image key leaves the image view's URL unchanged.
		if (smallPicKey != null&&!"".equals(smallPicKey)) {
			String smallPicurl = publicMethod.getImageUrl(fileUrl, "", smallPicKey,"5");
			mHolder.ivShopImg.setImageUrl(smallPicurl, imageLoader);
		}
		return convertView;
	}
}
