/*
 * Searches the goods of a single shop whose mid and details come from the launching intent, and
 * lists the matching goods under one header row. As in the zone-wide search, each search press
 * clears the shared result list, sends the URL-encoded keyword with the mid in a Volley request
 * tagged "search", and refills the list from the response. Only the "goods" array is read. Tapping
 * a goods row opens the product screen, combining the row's goods id and image with the shop
 * fields copied from the intent in initQueue. Pending tagged requests are cancelled in onDestroy.
 */
package com.mirobex.kuaida.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.homepage.convenient.ActivityCommodityInfo;
import com.mirobex.kuaida.activity.login.LoginSecret;
import com.mirobex.kuaida.adapter.SearchListAdapter;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.bean.SearchResultBean;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.SingleRequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchGoodActivity extends Activity implements OnClickListener,
		TextWatcher, OnItemClickListener {
	private EditText searchText;
	private ListView listView;
	private ImageButton clear, search;
	private ProgressDialog dialog;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private SearchListAdapter adapter;
	private List<SearchResultBean> searchResultBeans;
	/**
	 * Declared but never assigned or read here; results go into searchResultBeans.
	 */
	private List<GoodsItemBean> goodsItemBeans;
	private String mid;
	private TextView textView;
	/**
	 * Filled from the launching intent in initQueue and passed on unchanged with each product tap,
	 * so every product opened from this screen carries the same shop name, hours, style and
	 * service id.
	 */
	private String shopname, oTime, cTime, style, service_id,tradeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_good);
		mid = getIntent().getStringExtra("mid");
		// initView must come first because initQueue sets the adapter on listView, which initView
		// looks up.
		initView();
		initQueue();
	}

	private void initQueue() {
		Intent intent = getIntent();
		// mid is read from the intent again here, with the same key and so the same value as in
		// onCreate.
		mid = intent.getStringExtra("mid");
		oTime = intent.getStringExtra("oTime");
		cTime = intent.getStringExtra("cTime");
		shopname = intent.getStringExtra("shopname");
		style = intent.getStringExtra("style");
		// Read under the key "service_id" and later parsed as an int in onItemClick, so the
		// launching screen must pass a numeric string.
		service_id = intent.getStringExtra("service_id");
		searchResultBeans = new ArrayList<SearchResultBean>();
		queue = SingleRequestQueue.getRequestQueue(this);
		imageLoader = new ImageLoader(queue, NewsImageCache.getInstance(this));
		adapter = new SearchListAdapter(searchResultBeans, this, imageLoader);
		listView.setAdapter(adapter);
	}

	private void initView() {
		textView = (TextView) findViewById(R.id.search_text_text);
		findViewById(R.id.search_backpage).setOnClickListener(this);
		searchText = (EditText) findViewById(R.id.search_edit);
		searchText.addTextChangedListener(this);
		clear = (ImageButton) findViewById(R.id.search_clear);
		search = (ImageButton) findViewById(R.id.search_search);
		listView = (ListView) findViewById(R.id.search_list);
		listView.setOnItemClickListener(this);
		clear.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_backpage:
			finish();
			break;
		case R.id.search_clear:
			searchText.setText("");
			break;
		case R.id.search_search:
			getData();
			break;
		}
	}

	private void getData() {
		searchResultBeans.clear();
		// Notifying right away removes old results from view before the new request is sent.
		adapter.setChanged();
		textView.setVisibility(View.GONE);
		String keyString = searchText.getText().toString().trim();
		if (!TextUtils.isEmpty(keyString)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("搜索中,请稍等...");
			dialog.show();
			try {
				// If encoding fails, the trimmed text is sent as typed; "tea cup" becomes
				// "tea+cup", giving SearchPath + "tea+cup&&mid=" + mid.
				keyString = URLEncoder.encode(keyString, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			String urlString = LoginSecret.SearchPath + keyString + "&&mid="
					+ mid;
			StringRequest request = new StringRequest(urlString,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Dismissed before parsing so the dialog closes on both the success
							// and the "result false" paths.
							dialog.dismiss();
							JSONObject jsonObject = JSONObject.parseObject(response
									.toString());
							// Without a "result" key the response is treated as a success.
							if (jsonObject.containsKey("result")) {
								boolean result = jsonObject
										.getBooleanValue("result");
								if (!result) {
									textView.setVisibility(View.VISIBLE);
									adapter.setChanged();
									return;
								}
							}

							// Any other arrays in the response, such as shops, are ignored on this
							// screen.
							if (jsonObject.containsKey("goods")) {
								SearchResultBean bean = new SearchResultBean();
								// Only the name is set on the header row, so its goods id stays
								// null.
								bean.setName("搜索到的商品");
								String jsonArray = jsonObject.getString("goods");
								// The header row is added only when the goods text is non-empty,
								// and always just before the parsed goods.
								if (!TextUtils.isEmpty(jsonArray)) {
									searchResultBeans.add(bean);
									List<SearchResultBean> list2 = JSONArray
											.parseArray(jsonArray,
													SearchResultBean.class);
									searchResultBeans.addAll(list2);
								}
							}
							adapter.setChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The list stays cleared and the "no result" message hidden, so a
							// failed request leaves an empty screen.
							dialog.dismiss();
						}
					});
			request.setTag("search");
			queue.add(request);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button is shown only while the field holds text; INVISIBLE keeps its space in
		// the layout.
		if (s.length() > 0) {
			clear.setVisibility(View.VISIBLE);
		} else {
			clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any unfinished search so its listener does not run after the activity is gone.
		queue.cancelAll("search");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every goods row opens the product screen; the header row has no goods id and opens
		// nothing. Only the goods id and image come from the row, and the shop fields come from
		// this screen's intent.
		SearchResultBean cBean=searchResultBeans.get(position);
		if (cBean.getGoods_id() == null) {
			return;
		}
		Intent intent = new Intent(this, ActivityCommodityInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("mid", mid);
		bundle.putString("id", cBean.getGoods_id());
		bundle.putString("image", cBean.getImage());
		bundle.putString("shopname", shopname);
		bundle.putString("oTime", oTime);
		bundle.putString("cTime", cTime);
		// parseInt throws NumberFormatException if service_id is null or not a decimal integer,
		// and the product screen then does not open.
		bundle.putInt("serId", Integer.parseInt(service_id));
		bundle.putString("style", style);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
