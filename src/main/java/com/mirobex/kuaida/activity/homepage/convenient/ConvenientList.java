/*
 * Loads the merchants of one trade in the current zone from /zone/trademerchant and lists them.
 * Tapping a row opens the screen built by HomePageFragment.shopInfo for that row's bean. The
 * request is signed over the same channel, app_ver, zid, trade_id and timestamp values that make
 * up the query string. If the first record carries merchant_name, the rows are shown through
 * ShopListAdapter as ShopItem beans. Otherwise each ConvenientItemBean is given a distance worked
 * out from its coordinates and is shown through ConvenientListAdapter.
 */
package com.mirobex.kuaida.activity.homepage.convenient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.fragment.HomePageFragment;
import com.mirobex.kuaida.adapter.ConvenientListAdapter;
import com.mirobex.kuaida.adapter.ShopListAdapter;
import com.mirobex.kuaida.bean.ConvenientItemBean;
import com.mirobex.kuaida.bean.ShopItem;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

/**
 * 某行业在本小区的商家：餐馆用ShopListAdapter，其余按距离排序用ConvenientListAdapter。
 */
public class ConvenientList extends Activity implements View.OnClickListener {
	private ListView lv_convenientlist;
	private RequestQueue queue;
	private ImageLoader loader;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	/**
	 * Filled only by a successful response. Row positions in either adapter index into this list.
	 */
	private List<ConvenientItemBean> shops = new ArrayList<ConvenientItemBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenientlist);
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue, NewsImageCache.getInstance(this));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		findViewById(R.id.ll_backpage).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
		lv_convenientlist = (ListView) findViewById(R.id.lv_convenientlist);
		lv_convenientlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In the restaurant case the adapter holds its own ShopItem list. That list is
				// parsed from the same JSON array in the same order, so the positions still line
				// up with shops.
				startActivity(HomePageFragment.shopInfo(ConvenientList.this, shops.get(position)));
			}
		});
		// tradeId and the title name are both read from intent extras.
		getData(getIntent().getStringExtra("tradeId"));
	}

	private void getData(String tradeId) {
		// The timestamp is in whole seconds, and the same string goes into both the signature and
		// the query.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String channel = "YOUR_CHANNEL_ID";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("zid=" + publicMethod.getZid());
		sigList.add("trade_id=" + tradeId);
		sigList.add("timestamp=" + timestamp);
		// The signature input is the parameter list joined by packageStringToUrl with the key
		// appended, then trimmed. Every parameter added to the URL must also be added to sigList,
		// or the signature will not match.
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList)
				+ "YOUR_SIGNING_SECRET").trim());
		String url = publicMethod.getEntry() + "/zone/trademerchant?channel=" + channel + "&app_ver="
				+ StaticData.appVer + "&zid=" + publicMethod.getZid() + "&trade_id=" + tradeId
				+ "&timestamp=" + timestamp + "&sig=" + sig.toLowerCase();
		LogMsg.i("行业商家url = " + url);
		// Without a network nothing is requested and no dialog is shown, so the list stays empty.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					JSONObject object = JSONObject.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					// Any result other than "0" is handed to analyResult and no adapter is set.
					if (!"0".equals(info.getString("result"))) {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), ConvenientList.this);
						return;
					}
					String data = object.getString("data");
					shops.addAll(JSONArray.parseArray(data, ConvenientItemBean.class));
					// 餐馆的商家带有评分等字段
					if (!shops.isEmpty() && object.getJSONArray("data").getJSONObject(0).containsKey("merchant_name")) {
						lv_convenientlist.setAdapter(new ShopListAdapter(JSONArray.parseArray(data, ShopItem.class),
								ConvenientList.this, loader, publicMethod.getFileUrl(), publicMethod));
					} else {
						for (ConvenientItemBean shop : shops) {
							// getDistance returns a string, which is parsed back into a double.
							// The coordinates must be numeric strings, or Double.parseDouble
							// throws NumberFormatException.
							shop.setDistance(Double.parseDouble(publicMethod.getDistance(
									Double.parseDouble(shop.getCoord_x()), Double.parseDouble(shop.getCoord_y()))));
						}
						lv_convenientlist.setAdapter(new ConvenientListAdapter(ConvenientList.this, shops, loader, publicMethod));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The dialog is dismissed on both the success and the error path, so it never
					// stays on screen.
					dialog.dismiss();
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
