/*
 * Shows a paged list of newly opened shops from the server's zone/newsmerchant endpoint, eight per
 * page, with pull-to-refresh and load-more. onCreate requests page 1, and getNewShopsData signs
 * the parameters, builds the URL from a parameter list and queues a Volley request. The success
 * listener appends the parsed NewShopItemBean items to shopArray, clearing it first after a
 * refresh, and creates the adapter on the first response with data. Tapping a row opens ShopInfo
 * with the shop's mid and name, and tapping the footer loads the next page.
 */
package com.mirobex.kuaida.activity.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.BaseActivity;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.adapter.NewShopAdapter;
import com.mirobex.kuaida.bean.NewShopItemBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewShopList extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private NewShopAdapter adapter;
	private XListView lvNewShops;
	private List<NewShopItemBean> shopArray;
	/**
	 * One-based page counter, shared by the list callbacks and the error listener.
	 */
	private int curPage = 1;
	private RequestQueue queue;
	private CustomProgressDialog dialog;
	private ImageLoader loader;
	private LinearLayout ll_backpage,llNoData;
	private String num = "8";
	private PublicMethod publicMethod;
	private boolean isRefresh = false;
	/**
	 * True until the first response with data creates the adapter.
	 */
	private boolean isFirstLoad=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newshoplist);
		initComponent();
		getNewShopsData(1);
	}

	private void initComponent() {
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue,NewsImageCache.getInstance(getApplicationContext()));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		llNoData = (LinearLayout) findViewById(R.id.ll_nodata);
		// The adapter is built on this same list, so later changes only need notifyDataSetChanged.
		shopArray = new ArrayList<NewShopItemBean>();
		lvNewShops = (XListView) findViewById(R.id.lv_newshops);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		lvNewShops.setXListViewListener(this);
		lvNewShops.setOnItemClickListener(this);
		lvNewShops.setPullLoadEnable(true);
	}

	private void getNewShopsData(int page) {
		List<String> sigList = new ArrayList<String>();
		// Each entry carries its own leading &, because these parameters follow the channel value
		// that is already in the base URL.
		List<String> urlList = new ArrayList<String>();
		String timeStamp = System.currentTimeMillis() / 1000 + "";
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("page=" + page);
		sigList.add("zid=" + publicMethod.getZid());
		sigList.add("nums=" + num);
		sigList.add("timestamp=" + timeStamp);
		// The signature covers the seven sigList parameters in their listed order with a fixed
		// suffix, and uses the same timestamp that goes into the URL.
		String sig = CipherUtil
				.generatePassword((publicMethod.packageStringToUrl(sigList)
						+ "YOUR_SIGN_SECRET").trim());
		LogMsg.i("sig = " + sig);
		urlList.add("&token=" + publicMethod.getToken());
		urlList.add("&page=" + page);
		urlList.add("&nums=" + num);
		urlList.add("&zid=" + publicMethod.getZid());
		urlList.add("&app_ver=" + StaticData.appVer);
		urlList.add("&timestamp=" + timeStamp);
		urlList.add("&sig=" + sig.toLowerCase());
		String url = publicMethod.getEntry() + "/zone/newsmerchant?channel="
				+ "YOUR_CHANNEL_ID";
		url = (url + publicMethod.packageStringToUrl(urlList)).trim();
		// This method does no network check, so an offline attempt ends in the error listener,
		// which gives the page back.
		dialog.show();
		LogMsg.i("新开张列表Url = " + url);
		StringRequest request = new StringRequest(url,
				createMyReqSuccessListener(), createMyReqErrorListener());
		queue.add(request);
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.i("新开张列表response = " + response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					JSONObject infoObject = jsonObject.getJSONObject("info");
					String result = infoObject.getString("result");
					if("0".equals(result)){
						if (jsonObject.has("data")) {
							String data = jsonObject.getString("data");
							List<NewShopItemBean> pageShops = JSONArray.parseArray(
									data, NewShopItemBean.class);
							// For example, after three pages of 8 shops, a refresh clears all 24
							// and keeps only the shops from page 1.
							if (isRefresh) {
								shopArray.clear();
								isRefresh = false;
							}
							shopArray.addAll(pageShops);
							if (isFirstLoad) {
								adapter = new NewShopAdapter(shopArray, NewShopList.this, loader,publicMethod);
								lvNewShops.setAdapter(adapter);
								isFirstLoad = false;
							} else {
								adapter.notifyDataSetChanged();
							}
						}
						// The branch above clears this flag when data arrives, so the no-data view
						// appears only when the first successful response has no data.
						if(isFirstLoad){
							lvNewShops.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
						}
					}else{
						// A result other than "0" is handed, with the server message, to
						// analyResult; the dialog is dismissed either way.
						publicMethod.analyResult(result, infoObject.getString("msg"), NewShopList.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogMsg.i("========error:" + error);
				// This undoes the increment made by onLoadMore, so the same page is asked for
				// again on the next load.
				curPage--;
				publicMethod.toastError(error);
				dialog.dismiss();
			}
		};
	}

	private void onLoad() {
		lvNewShops.stopRefresh();
		lvNewShops.stopLoadMore();
		lvNewShops.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and marks that the response should replace the list.
		isRefresh = true;
		curPage = 1;
		getNewShopsData(curPage);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request; a failed request gives it back, so the next
		// load-more asks for it again.
		curPage++;
		getNewShopsData(curPage);
		onLoad();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(this,ShopInfo.class);
		// positions are shifted by the list header; past the last item is the load-more footer
		if(position <= shopArray.size() ){
			// position - 1 skips the list header row, so position 1 maps to shopArray index 0.
			String mid = shopArray.get(position-1).getMid();
			String name = shopArray.get(position-1).getName();
			intent.putExtra("mid", mid);
			intent.putExtra("name", name);
			startActivity(intent);
		}else{
			onLoadMore();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled; it closes the screen.
		switch(view.getId()){
		case R.id.ll_backpage:
			finish();
			break;
		}
	}
}
