/*
 * Shows the user's orders from the entry server's /user/orderlist. onCreate builds an
 * IndentListAdapter over a list this activity owns, then getOrders sends a signed GET. On success
 * it first stores each process's state names in SharedPreferences, then replaces the list contents
 * and notifies the adapter. The adapter also receives the services preferences, the file URL, the
 * request queue and an image loader backed by NewsImageCache.
 */
package com.mirobex.kuaida.activity.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.convenient.IndentListAdapter;
import com.mirobex.kuaida.bean.MyOrderFormItemBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class IndentList extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private ListView lv_orderformlist;
	private PublicMethod publicMethod;
	private RequestQueue queue;
	private CustomProgressDialog proDialog;
	/**
	 * Shared with the adapter and refilled in place, so the adapter keeps the same reference
	 * across reloads.
	 */
	private List<MyOrderFormItemBean> list = new ArrayList<MyOrderFormItemBean>();
	private IndentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indent_list);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		publicMethod = PublicMethod.getInstance(this);
		queue = SingleRequestQueue.getRequestQueue(this);
		proDialog = CustomProgressDialog.createDialog(this);
		lv_orderformlist = (ListView) findViewById(R.id.lv_orderformlist);
		adapter = new IndentListAdapter(list, this, getSharedPreferences("services", MODE_PRIVATE),
				publicMethod.getFileUrl(), queue,
				new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext())), publicMethod);
		lv_orderformlist.setAdapter(adapter);
		getOrders();
	}

	/**
	 * 订单列表，新的在前
	 */
	private void getOrders() {
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timestamp);
		// Signs channel, token, app_ver and timestamp with the sign key appended before hashing;
		// the query sends the same values in the same order with sig lowercased.
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + "YOUR_SIGN_KEY").trim());
		String url = publicMethod.getEntry() + "/user/orderlist?channel=" + "YOUR_CHANNEL_ID"
				+ "&token=" + publicMethod.getToken() + "&app_ver=" + StaticData.appVer
				+ "&timestamp=" + timestamp + "&sig=" + sig.toLowerCase();
		LogMsg.i("订单列表url = " + url);
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogMsg.i("订单列表response = " + response);
					proDialog.dismiss();
					// fastjson parses the body; a result of "0" continues, any other code goes to
					// analyResult and the method returns.
					JSONObject object = JSON.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					if (!"0".equals(info.getString("result"))) {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), IndentList.this);
						return;
					}
					JSONObject data = object.getJSONObject("data");
					// 各服务流程的订单状态名称，以流程为文件名，状态为键，供IndentListAdapter读取
					JSONObject states = data.getJSONObject("states");
					// Example: states {"p1": {"1": "paid"}} writes key "1" with value "paid" into
					// the preferences file named p1; each process gets its own file.
					for (String process : states.keySet()) {
						SharedPreferences.Editor editor = getSharedPreferences(process, MODE_PRIVATE).edit();
						for (Map.Entry<String, Object> state : states.getJSONObject(process).entrySet()) {
							editor.putString(state.getKey(), state.getValue().toString());
						}
						// The state names are committed before the orders are set, so they are
						// stored by the time the adapter redraws.
						editor.commit();
					}
					// Clearing first makes a reload replace the rows instead of appending
					// duplicates.
					list.clear();
					list.addAll(JSON.parseArray(data.getString("orders"), MyOrderFormItemBean.class));
					adapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a Volley error the dialog closes and the current list stays as it was.
					proDialog.dismiss();
					publicMethod.toastError(error);
				}
			}));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;

		default:
			break;
		}
	}
}
