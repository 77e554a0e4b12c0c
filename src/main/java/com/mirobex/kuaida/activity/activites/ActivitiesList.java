/*
 * Shows a paged list of activities from the server's zone/actilist endpoint, eight per page, with
 * pull-to-refresh and load-more on an XListView. onCreate wires the views through initComponent
 * and then requests page 1 with getData, which signs the query and queues a Volley request. The
 * success listener parses the "data" array into ActivityDetailBean items and appends them to
 * mlist, which the adapter also holds. curPage, isRefresh and isFirstLoad are shared between the
 * list callbacks and the response listeners, and they decide which page is asked for and whether a
 * response replaces or extends the list. Tapping an item opens ActivitesDetail with the item's id.
 */
package com.mirobex.kuaida.activity.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.ActivitiesListAdapter;
import com.mirobex.kuaida.bean.ActivityDetailBean;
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

public class ActivitiesList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageLoader loader;
	private ActivitiesListAdapter adapter;
	private XListView lvActList;
	private LinearLayout llBackPage,llNoData;
	private List<ActivityDetailBean> mlist;
	/**
	 * One-based number of the last page requested: onLoadMore advances it, onRefresh resets it to
	 * 1, and it is decremented again when a request fails or cannot be sent.
	 */
	private int curPage = 1;
	private CustomProgressDialog dialog;
	private RequestQueue queue;
	private PublicMethod publicMethod;
	/**
	 * Page size, sent both in the signature and as the "nums" query value.
	 */
	private String num = "8";
	/**
	 * Set by onRefresh so that the next successful response with data replaces the list instead of
	 * appending to it; it is cleared once used.
	 */
	private boolean isRefresh = false;
	/**
	 * Stays true until the first response with data has created the adapter; while it is true, a
	 * response without data shows the no-data view.
	 */
	private boolean isFirstLoad=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitieslist);
		initComponent();
		getData(curPage);
	}

	private void initComponent() {
		queue = SingleRequestQueue.getRequestQueue(this);
		// Images for the rows load through the same request queue as the page requests.
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		llBackPage = (LinearLayout) findViewById(R.id.ll_backpage);
		llBackPage.setOnClickListener(this);
		llNoData = (LinearLayout) findViewById(R.id.ll_nodata);
		lvActList = (XListView) findViewById(R.id.lv_myorderlist);
		lvActList.setPullLoadEnable(true);
		lvActList.setXListViewListener(this);
		lvActList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent(ActivitiesList.this,ActivitesDetail.class);
				// positions are shifted by the list header; past the last item is the load-more footer
				if(position <= mlist.size() ){
					String actId = mlist.get(position - 1).getId();
					intent.putExtra("id", actId);
					startActivity(intent);
				}else{
					onLoadMore();
				}
			}
		});
		// The adapter is later built on this same list, so clear and addAll followed by
		// notifyDataSetChanged are enough to update the view.
		mlist = new ArrayList<ActivityDetailBean>();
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

	private void getData(int page) {
		List<String> sigList = new ArrayList<String>();
		// The time in seconds goes into both the signature and the URL, so the two carry the same
		// value.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("page=" + page);
		sigList.add("nums=" + num);
		sigList.add("zid=" + publicMethod.getZid());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timestamp);
		LogMsg.i("sig = " + publicMethod.packageStringToUrl(sigList));
		// The hash covers the seven parameters in the order they were added, joined by
		// packageStringToUrl with a fixed suffix; the URL carries the lowercased result.
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList)
				+ "YOUR_SIGN_SECRET").trim());
		// The URL repeats the signed values and is passed through encodeUrl before it is queued.
		String url = (publicMethod.getEntry() + "/zone/actilist?channel="
				+ "YOUR_CHANNEL_ID" + "&zid=" + publicMethod.getZid()
				+ "&nums=" + num + "&token=" + publicMethod.getToken()
				+ "&app_ver=" + StaticData.appVer + "&page=" + page + "&sig="
				+ sig.toLowerCase() + "&timestamp=" + timestamp).trim();
		LogMsg.i("活动列表url = " + url);
		// When offline, a toast is shown and no request is made; the page advanced by onLoadMore
		// is given back so that the next load asks for it again.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			StringRequest request = new StringRequest(
					publicMethod.encodeUrl(url),
					createMyReqSuccessListener(), createMyReqErrorListener());
			request.setTag(this);
			queue.add(request);
		} else {
			curPage--;
			Toast.makeText(this, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.i("活动列表response = " + response);
				JSONObject object;
				try {
					object = new JSONObject(response);
					JSONObject infoObject = object.getJSONObject("info");
					String result = infoObject.getString("result");
					// A result of "0" means success; any other code, together with the server
					// message, is handed to analyResult.
					if("0".equals(result)){
						if(object.has("data")){
							String dataString = object.getString("data");
							List<ActivityDetailBean> itemList = JSONArray
									.parseArray(dataString,
											ActivityDetailBean.class);
							// For example, after pages 1 and 2 have loaded 16 rows, a refresh
							// clears all 16 and shows only the up to 8 rows of page 1.
							if (isRefresh) {
								mlist.clear();
								isRefresh = false;
							}
							mlist.addAll(itemList);
							
							if (isFirstLoad) {
								adapter = new ActivitiesListAdapter(mlist,
										ActivitiesList.this, loader,publicMethod);
								lvActList.setAdapter(adapter);
								isFirstLoad = false;
							} else {
								adapter.notifyDataSetChanged();
							}
						}else if(isFirstLoad){
							lvActList.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
						}
					}else{
						publicMethod.analyResult(result, infoObject.getString("msg"), ActivitiesList.this);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				dialog.dismiss();
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// This gives back the page advanced by onLoadMore. After a failed refresh curPage
				// drops to 0, so the next load-more asks for page 1.
				curPage--;
				publicMethod.toastError(error);
				dialog.dismiss();
			}
		};
	}

	private void onLoad() {
		lvActList.stopRefresh();
		lvActList.stopLoadMore();
		lvActList.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		curPage = 1;
		getData(curPage);
		// The header and footer indicators stop as soon as the request is queued, while the
		// progress dialog stays up until the response arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getData(curPage);
		onLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the page requests, which getData tags with this activity.
		queue.cancelAll(this);
	}

}
