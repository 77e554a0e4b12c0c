/*
 * Runs a keyword search within the zone given by the launching intent's "zid" and shows the
 * matching shops and goods in one list. Each press of the search button clears the shared result
 * list, sends the URL-encoded keyword and zid in a tagged Volley request, and refills the list
 * from the response. Shop results come first, then goods, each group after a header row whose mid
 * is empty. Tapping a row opens the product screen or the shop screen, chosen by the row's fields;
 * header rows open nothing. Pending "search" requests are cancelled when the activity is
 * destroyed.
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
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.login.LoginSecret;
import com.mirobex.kuaida.adapter.SearchListAdapter;
import com.mirobex.kuaida.bean.SearchResultBean;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.SingleRequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements OnClickListener,
		TextWatcher, OnItemClickListener {
	private EditText searchText;
	private ListView listView;
	private ImageButton clear, search;
	private ProgressDialog dialog;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private SearchListAdapter adapter;
	/**
	 * Created once and handed to the adapter, then cleared and refilled in place, so the adapter
	 * keeps the same list and only needs setChanged; onItemClick reads it by list position, so
	 * rows and indices stay aligned.
	 */
	private List<SearchResultBean> searchResultBeans;
	/**
	 * Read once from the launching intent and appended unchanged to every search URL.
	 */
	private String zid;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		zid = getIntent().getStringExtra("zid");
		// initView must run first: initQueue sets the adapter on listView, which stays null until
		// initView looks it up.
		initView();
		initQueue();
	}

	private void initQueue() {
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

	/**
	 * Clears the previous results before checking the key, so an empty or blank search leaves the
	 * list empty.
	 */
	private void getData() {
		searchResultBeans.clear();
		// Notifying straight away blanks the old results on screen while the new request is
		// pending.
		adapter.setChanged();
		// Hides any earlier "no result" message; it is shown again only when the server answers
		// with result false.
		textView.setVisibility(View.GONE);
		String keyString = searchText.getText().toString().trim();
		if (!TextUtils.isEmpty(keyString)) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("搜索中,请稍等...");
			dialog.show();
			try {
				// If encoding throws, the trimmed key is sent as typed. For example, "tea cup"
				// becomes "tea+cup", so the URL is SearchPath + "tea+cup&&zid=" + zid.
				keyString = URLEncoder.encode(keyString, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			String urlString = LoginSecret.SearchPath + keyString + "&&zid="
					+ zid;
			StringRequest request = new StringRequest(urlString,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Dismissed first so the dialog closes on every response path,
							// including the early return for result false.
							dialog.dismiss();
							JSONObject jsonObject = JSONObject.parseObject(response
									.toString());
							// A missing "result" key counts as success, and parsing carries on to
							// the arrays.
							if (jsonObject.containsKey("result")) {
								boolean result = jsonObject
										.getBooleanValue("result");
								if (!result) {
									// The list was already cleared in getData, so this shows the
									// message over an empty list.
									textView.setVisibility(View.VISIBLE);
									adapter.setChanged();
									return;
								}
							}
							// section header rows carry an empty mid
							if (jsonObject.containsKey("merchants")) {
								SearchResultBean bean = new SearchResultBean();
								bean.setMid("");
								bean.setName("搜索到的商铺");
								// The array is read as raw JSON text and parsed into beans below;
								// the header row is added only when that text is non-empty.
								String jsonArray = jsonObject
										.getString("merchants");
								if (!TextUtils.isEmpty(jsonArray)) {
									searchResultBeans.add(bean);
									List<SearchResultBean> list1 = JSONArray
											.parseArray(jsonArray,
													SearchResultBean.class);
									searchResultBeans.addAll(list1);
								}
							}
							if (jsonObject.containsKey("goods")) {
								SearchResultBean bean = new SearchResultBean();
								bean.setMid("");
								bean.setName("搜索到的商品");
								String jsonArray = jsonObject.getString("goods");
								if (!TextUtils.isEmpty(jsonArray)) {
									searchResultBeans.add(bean);
									List<SearchResultBean> list2 = JSONArray
											.parseArray(jsonArray,
													SearchResultBean.class);
									searchResultBeans.addAll(list2);
								}
							}
							// Called once after both groups are added, so shops and goods appear
							// together.
							adapter.setChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure only the dialog closes: the list stays empty from the
							// earlier clear, and the "no result" text stays hidden.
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
		// INVISIBLE rather than GONE keeps the clear button's space in the layout, so the field
		// does not shift as text is typed or erased.
		if (s.length() > 0) {
			clear.setVisibility(View.VISIBLE);
		} else {
			clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending search requests so that no response listener runs after the activity is
		// gone.
		queue.cancelAll("search");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SearchResultBean cBean = searchResultBeans.get(position);
		// Header rows have an empty mid and are ignored.
		if (!TextUtils.isEmpty(cBean.getMid())) {
			// A row with a goods id is a product and opens the product screen; any other row with
			// a mid is treated as a shop.
			if (cBean.getGoods_id() != null) {
				Intent intent = new Intent(this, ActivityCommodityInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("mid", cBean.getMid());
				bundle.putString("id", cBean.getGoods_id());
				bundle.putString("shopname", cBean.getName());
				// service_id must hold a decimal integer string, or parseInt throws
				// NumberFormatException and no screen opens.
				int serId=Integer.parseInt(cBean.getService_id());
				bundle.putInt("serId", serId);
				bundle.putString("image", cBean.getImage());
				bundle.putString("oTime", cBean.getOpen_time());
				bundle.putString("cTime", cBean.getClose_time());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// The shop screen takes separate extras rather than a Bundle, and isVegetables is
				// always false from this search.
				Intent cIntent = new Intent(SearchActivity.this, ShopInfo.class);
				cIntent.putExtra("name", cBean.getName());
				cIntent.putExtra("mid", cBean.getMid());
				cIntent.putExtra("isVegetables", false);
				cIntent.putExtra("oTime", cBean.getOpen_time());
				cIntent.putExtra("cTime", cBean.getClose_time());
				cIntent.putExtra("tradeId", cBean.getTrade_id());
				startActivity(cIntent);
			}
		}
	}
}
