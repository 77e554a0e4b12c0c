/*
 * Lists the logged-in user's coupons and lets the user give selected ones to another phone number.
 * On creation it requests the coupon list for the user's phone and splits the returned array by
 * state into usable (state "0") and unusable lists. It shows the usable list through a
 * CouponAdatapter that is given the shared selectedCardIds list. changeButton switches between the
 * two lists by building a new adapter and toggles the tab styling and the give button. The give
 * button opens a phone-entry dialog; Given then sends all selected ids and, on success, clears the
 * selection and reloads. The back area sets StaticData.sign and returns to Main.
 */
package com.mirobex.kuaida.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.CouponAdatapter;
import com.mirobex.kuaida.bean.CouponBean;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡包
 *
 */
public class MyCoupon extends Activity implements View.OnClickListener {

	private LinearLayout llBackpage;
	private XListView lvOrderFormList;
	/**
	 * Both lists are cleared and refilled on every successful load.
	 */
	private List<CouponBean> usableCoupons;
	private List<CouponBean> unusableCoupons;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	private CouponAdatapter adapter;
	private PublicMethod publicMethod;

	/**
	 * The same list object is passed to every adapter built here and is read by the give button
	 * and by Given.
	 */
	private List<String> selectedCardIds;//储存选中要赠送的卡券id
	private int curPage = 1;
	private String num = "7";
	private LinearLayout llNoData;
	/**
	 * True while the usable list is shown; passed to each new adapter.
	 */
	private boolean isUsable;
	private TextView tv_hyod;
	private ImageView iv_tbc;
	private ImageView iv_hyod;
	private TextView tv_tbc;
	private TextView tv_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		innitview();
		
	}

	private void innitview() {
		llBackpage = (LinearLayout) findViewById(R.id.ll_backpage);
		llBackpage.setOnClickListener(this);
		queue = SingleRequestQueue.getRequestQueue(MyCoupon.this);
        publicMethod=PublicMethod.getInstance(this);
        imageLoader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
        lvOrderFormList=(XListView) findViewById(R.id.lv_orderformlist);
        llNoData = (LinearLayout) findViewById(R.id.ll_nodata);
        tv_hyod=(TextView) findViewById(R.id.tv_hyod);
        iv_tbc=(ImageView) findViewById(R.id.iv_tbc);
        iv_hyod=(ImageView) findViewById(R.id.iv_hyod);
        tv_tbc=(TextView) findViewById(R.id.tv_tbc);
        tv_search=(TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        tv_hyod.setOnClickListener(this);
        tv_tbc.setOnClickListener(this);
        selectedCardIds=new ArrayList<String>();
        usableCoupons=new ArrayList<CouponBean>();
        unusableCoupons=new ArrayList<CouponBean>();
        
        getCoupons();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			// Setting sign makes Main's onResume open its mine tab; a new Main is started and this
			// screen finishes.
			StaticData.sign = true;
			Intent intent = new Intent(MyCoupon.this, Main.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_search:
			// The dialog opens only when at least one coupon id is selected; otherwise a toast
			// asks the user to pick one.
			if(selectedCardIds.size()!=0){
				creatDialog();
			}else{
				publicMethod.toast("请选择要赠送的卡券");
			}
			break;
		case R.id.tv_tbc:
			changeButton(0);
			break;
		case R.id.tv_hyod:
			changeButton(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Each call queues a new GET request with the phone appended unencoded. Volley delivers the
	 * result to one of the two listeners built below on the main thread.
	 */
	private void getCoupons() {

		String listUrl = "http://m.coupons.example/getcarduserinfo.php?phone="
				+ publicMethod.getPhone();
		LogMsg.i("卡券列表Url = " + listUrl);

		StringRequest sr = new StringRequest(listUrl,
				createMyReqSuccessListener(), createMyReqErrorListener());
		queue.add(sr);
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				publicMethod.toastError(error);
			}
		};
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.sc("订单列表response = " + response);


				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");

					// "0" marks success; any other result is passed, with the server's "msg", to
					// analyResult.
					if ("0".equals(result)) {
						String data = jsonObject.getString("data");
                        // fastjson maps the "data" array straight onto CouponBean objects.
                        List<CouponBean> CouponBeanlist=JSONArray.parseArray(data, CouponBean.class);
						// 重新加载时先清空旧的分类
						usableCoupons.clear();
						unusableCoupons.clear();
						//获取到列表，在进行按状态的分类
						Iterator<CouponBean> iterator = CouponBeanlist.iterator();
						while (iterator.hasNext()) {
							CouponBean couponBean = iterator.next();
							String state = couponBean.getState();
							// Any state other than "0" counts as unusable.
							if(state.equals("0")){
								//可用
								usableCoupons.add(couponBean);
							}else{
								//不可用
								unusableCoupons.add(couponBean);
							}
						}
						// Each successful load shows the usable list in a new adapter.
						isUsable=true;
						adapter = new CouponAdatapter(usableCoupons, MyCoupon.this,selectedCardIds,isUsable,publicMethod.getFileUrl(),imageLoader,publicMethod);
						lvOrderFormList.setAdapter(adapter);

					}  else {
							publicMethod.analyResult(
									result,
									jsonObject.getString("msg"),
									MyCoupon.this);
						
						
					} 
				} catch (JSONException e) {
					// Reached when the response is not valid JSON or lacks "result", "data" or
					// "msg".
					e.printStackTrace();
					publicMethod.toast("服务端无响应，请稍后重试！");
				}
			}
		};
	}
	
	
	/**
	 * Tab 0 shows usable coupons; any other value shows unusable ones. Disabling the active tab's
	 * view blocks repeat clicks, and the give button is hidden on the unusable tab.
	 */
	public void changeButton(int tab){
		if(tab==0){
			tv_tbc.setEnabled(false);
			tv_hyod.setEnabled(true);
			tv_tbc.setTextColor(getResources().getColor(R.color.all_green));
			tv_hyod.setTextColor(getResources().getColor(R.color.text_grey2));
			iv_tbc.setVisibility(View.VISIBLE);
			iv_hyod.setVisibility(View.INVISIBLE);
			isUsable=true;
			adapter = new CouponAdatapter(usableCoupons, MyCoupon.this,selectedCardIds,isUsable,publicMethod.getFileUrl(),imageLoader,publicMethod);
			lvOrderFormList.setAdapter(adapter);
			tv_search.setVisibility(View.VISIBLE);
		}else{
			tv_hyod.setEnabled(false);
			tv_tbc.setEnabled(true);
			tv_tbc.setTextColor(getResources().getColor(R.color.text_grey2));
			tv_hyod.setTextColor(getResources().getColor(R.color.all_green));
			iv_tbc.setVisibility(View.INVISIBLE);
			iv_hyod.setVisibility(View.VISIBLE);
			isUsable=false;
			adapter = new CouponAdatapter(unusableCoupons, MyCoupon.this,selectedCardIds,isUsable,publicMethod.getFileUrl(),imageLoader,publicMethod);
			lvOrderFormList.setAdapter(adapter);
			tv_search.setVisibility(View.INVISIBLE);
		}
	}
	private void Given(String NewPhone){
		// The list's toString gives "[12, 34]" for ids 12 and 34; removing the brackets and spaces
		// leaves "12,34". The new phone is URI-encoded, while the old phone and the ids are
		// appended as they are.
		String card_id = selectedCardIds.toString().replace("[", "").replace("]", "").replace(" ", "");
		LogMsg.i("卡券列表Url = " + card_id);
		String giveUrl = "http://m.coupons.example/changecarduser.php?old_phone="
				+ publicMethod.getPhone() + "&new_phone="+Uri.encode(NewPhone)+"&card_id="+card_id;
		LogMsg.i("卡券列表Url = " + giveUrl);
		StringRequest sr = new StringRequest(giveUrl,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					LogMsg.i("respons"+response);
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					if ("0".equals(result)) {
						publicMethod.toast("赠送成功");
						// 送出的卡券不再可选，重新加载列表
						selectedCardIds.clear();
						getCoupons();
					}else{
						// For a non-zero result, the server's msg text is shown directly.
						publicMethod.toast(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
					publicMethod.toast("服务端无响应，请稍后重试！");
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				publicMethod.toastError(error);
			}
		});
		
		queue.add(sr);
	}
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void creatDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyCoupon.this);
		builder.setTitle("请输入要赠送的手机号");
		final EditText etPhone = new EditText(MyCoupon.this);
		etPhone.setBackgroundResource(R.drawable.edittext_color);
		etPhone.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
		builder.setView(etPhone);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String s = etPhone.getText().toString();
				// The text is passed without any check, so an empty entry is sent as an empty
				// new_phone.
				Given( s);
			     dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
