/*
 * Lists discount coupons and lets the user claim one from its row. getView binds the name,
 * address, discount rate and logo, and sets a click listener on the row's claim view that calls
 * downDiscount with that coupon's id. downDiscount posts the token and id to the coupon/buy
 * endpoint through the shared RequestQueue and shows the progress dialog passed in. The success
 * and error listeners built below both dismiss that dialog.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.DiscountOfCoupon;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OnSaleDiscountAdapter extends BaseAdapter{

	private List<DiscountOfCoupon> cutDiscountList;
	private Context context;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	/**
	 * Shown before each request and dismissed only by the two response listeners.
	 */
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	
	public OnSaleDiscountAdapter(List<DiscountOfCoupon> cutDiscountList,Context context,ImageLoader imageLoader,RequestQueue queue,CustomProgressDialog dialog,PublicMethod publicMethod){
		this.cutDiscountList = cutDiscountList;
		this.context = context;
		this.imageLoader = imageLoader;
		this.queue = queue;
		this.dialog = dialog;
		this.publicMethod = publicMethod;
	}

	@Override
	public int getCount() {
		return cutDiscountList.size();
	}

	@Override
	public Object getItem(int position) {
		return cutDiscountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		if(convertView == null){
			view = LayoutInflater.from(context).inflate(R.layout.item_onsalediscount, null);
			holder = new ViewHolder();
			holder.ivDishImg = (NetworkImageView) view.findViewById(R.id.iv_dishimg);
			holder.tvDishName = (TextView) view.findViewById(R.id.tv_dishname);
			holder.tvDishContent = (TextView) view.findViewById(R.id.tv_dishcontent);
			holder.tvNumDiscount = (TextView) view.findViewById(R.id.tv_numDiscount);
			holder.tvDown = (TextView) view.findViewById(R.id.tv_down);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		DiscountOfCoupon discountOfCoupon = cutDiscountList.get(position);
		final String id = discountOfCoupon.getId();
		holder.tvDishName.setText(discountOfCoupon.getName());
		holder.tvDishContent.setText("地址："+discountOfCoupon.getAddress());
		// The discount value gets the 折 suffix, so a discount of 8.5 reads 8.5折.
		holder.tvNumDiscount.setText(discountOfCoupon.getDiscount()+"折");
		// The listener is replaced on every bind, so a recycled claim view always acts on the
		// coupon it now shows, whose id is captured in a final local.
		holder.tvDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downDiscount(id);
			}
		});
		String logo = discountOfCoupon.getLogo();
		if(!"".equals(logo)&&logo!=null){
			 logo = publicMethod.getImageUrl(publicMethod.getFileUrl(), "", logo, "1");
			 holder.ivDishImg.setImageUrl(logo, imageLoader);
		}else{
			holder.ivDishImg.setImageUrl(null, imageLoader);
		}
		return view;
	}

	class ViewHolder{
		NetworkImageView ivDishImg;
		TextView tvDishName,tvDishContent,tvNumDiscount,tvDown;
	}
	
	private void downDiscount(String id){
		Map<String,String> map = new HashMap<String,String>();
		map.put("token_agent", publicMethod.getToken());
		map.put("id", id);
		// The map is serialized with fastjson and then parsed back into an org.json object,
		// because JsonObjectRequest takes its body as org.json.
		String  params = JSONObject.toJSONString(map);
		org.json.JSONObject jsonObject = null;
		try {
			jsonObject = new org.json.JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a network nothing is sent and the dialog is not shown, so the tap has no visible
		// effect.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				publicMethod.getEntry()+"/coupon/buy",
					jsonObject,
					createMyJsonReqSuccessListener(),
					createMyJsonReqErrorListener()){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> head = new HashMap<String, String>();
					// The user-agent header joins a version tag, the token and the current time in
					// whole seconds, so a clock reading of 1234567 ms gives 1.0|tok|1234.
					head.put("user-agent", "1.0|"+publicMethod.getToken()+"|"+(System.currentTimeMillis()/1000));
					return head;
				}
			};
			queue.add(request);
		}
	}

	/**下载折扣成功回调*/
	private Response.Listener<org.json.JSONObject> createMyJsonReqSuccessListener() {
		return new Response.Listener<org.json.JSONObject>() {
			@Override
			public void onResponse(org.json.JSONObject response) {
				LogMsg.i("下载优惠券 = "+response);
				try {
					// The info field holds a JSON string that is parsed a second time; result 0
					// means success, and any other code is passed with its msg to analyResult.
					String info = response.getString("info");
					org.json.JSONObject infojson = new org.json.JSONObject(info);
					int result = infojson.getInt("result");
					if(result==0){//成功
						publicMethod.toast("下载成功，可在我的优惠券里查看！");
					}else{//其他错误
						publicMethod.analyResult(String.valueOf(result),infojson.getString("msg"),context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismissal sits outside the try, so the dialog also closes when the reply cannot
				// be parsed.
				dialog.dismiss();
			}
		};
	}

	/**下载折扣错误回调*/
	private Response.ErrorListener createMyJsonReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				//post请求返回错误时调用
				publicMethod.toast("服务端无响应，请稍后重试！");
				dialog.dismiss();
			}
		};
	}
}
