/*
 * Lists the current zone's complaint or repair records in a pull-to-refresh, load-more XListView,
 * 15 at a time. When the intent type is "0" the list shows complaints, and any other value shows
 * repairs. The fields curPage, isRefresh, isFirstLoad and complaints are shared between
 * getComplaintData and the response listeners. These fields decide whether a page replaces or
 * extends the list and whether the adapter is created or just notified. Tapping a row opens
 * ComplaintInfo with its id and type. The submit button opens the Complaint form for a result, and
 * page 1 is reloaded when that form reports success.
 */
package com.mirobex.kuaida.activity.property;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.RepairsAndComplaintAdapter;
import com.mirobex.kuaida.bean.ComplaintAndRepairsLsit;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉列表页
 */
public class ComplaintList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_backpage;
	private LinearLayout llNoData;
	private TextView tvNoData;

	private RequestQueue queue;
	private PublicMethod publicMethod;
	private CustomProgressDialog proDialog;

	private String curZid;
	private String pEntry;
	private String type;
	private List<ComplaintAndRepairsLsit> pageItems;
	private RepairsAndComplaintAdapter adapter;
	private TextView tv_complaint;
	private TextView tv_title;
	private TextView tv_address;
	/**
	 * One-based number of the page last requested.
	 */
	private int curPage = 1;
	/**
	 * Page size, sent as "nums" both in the signature and in the URL.
	 */
	private String num = "15";
	private boolean isRefresh = false;
	private List<ComplaintAndRepairsLsit> complaints;
	private boolean isFirstLoad = true;
	/**
	 * XListView puts a header row at position 0, so data rows start at position 1.
	 */
	private int headerCount = 1;

	private XListView lv_complaint;

	/** 初始化视图 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_list);
		initComponent();
		getComplaintData(curPage);

	}

	private void initComponent() {
		queue = SingleRequestQueue.getRequestQueue(ComplaintList.this);
		proDialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		llNoData = (LinearLayout) findViewById(R.id.ll_nodata);
		tvNoData = (TextView) findViewById(R.id.tv_nodata);

		lv_complaint = (XListView) findViewById(R.id.lv_complaint);
		tv_complaint = (TextView) findViewById(R.id.tv_complaint);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		
		ll_backpage.setOnClickListener(this);
		tv_complaint.setOnClickListener(this);

		lv_complaint.setOnItemClickListener(this);
		lv_complaint.setXListViewListener(this);

		SharedPreferences spMyProperty = getSharedPreferences("mypropertis",
				MODE_PRIVATE);
		String zAddress = spMyProperty.getString("curZaddress", "");
		curZid = spMyProperty.getString("curZid", "");
		pEntry = spMyProperty.getString("p_entry", "");
		tv_address.setText(zAddress);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");

		// The launching intent must supply "type"; anything other than "0" is treated as repair.
		if (type.equals("0")) {
			tv_title.setText("投诉");
			tv_complaint.setText("我要投诉");
			tvNoData.setText("暂无投诉");
		} else {
			tv_title.setText("报修");
			tv_complaint.setText("我要报修");
			tvNoData.setText("暂无报修");
		}

		// Created before any response; the adapter later wraps this same list, so adding to or
		// clearing it changes what is shown.
		complaints = new ArrayList<ComplaintAndRepairsLsit>();
	}

	/**
	 * 投诉记录
	 * 
	 * @param page 页码
	 */
	private void getComplaintData(int page) {
		List<String> sigList = new ArrayList<String>();
		String timestamp = System.currentTimeMillis() / 1000 + "";
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("timestamp=" + timestamp);
		sigList.add("app_ver=" + StaticData.appVer);
		// The URL below must carry the same values as this signed list, or the signature no longer
		// matches them.
		sigList.add("type=" + type);
		sigList.add("page=" + page);
		sigList.add("zid=" + curZid);
		sigList.add("nums=" + num);
		sigList.add("token=" + publicMethod.getToken());
		LogMsg.i("sig = " + publicMethod.packageStringToUrl(sigList));
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + "YOUR_SIGN_KEY").trim());
		String url = (pEntry + "/property/advicelist?channel="
				+ "YOUR_CHANNEL_ID" + "&sig=" + sig.toLowerCase() + "&page="
				+ page + "&nums=" + num + "&type=" + type + "&token="
				+ publicMethod.getToken() + "&zid=" + curZid + "&app_ver="
				+ StaticData.appVer + "&timestamp=" + timestamp).trim();

		LogMsg.i("投诉url = " + url);
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			StringRequest myReq = new StringRequest(publicMethod.encodeUrl(url),
					createMyReqSuccessListener(), createMyReqErrorListener());
			queue.add(myReq);
		} else {
			// Only the page counter rolls back; no dialog is shown and the list is left as it was.
			curPage--;
			Toast.makeText(ComplaintList.this, "网络未连接，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.i("投诉列表response = " + response);
				// Dismissed before parsing, so a malformed response cannot leave the dialog on
				// screen.
				proDialog.dismiss();

				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsonObject_info = jsonObject.getJSONObject("info");
					int result = jsonObject_info.getInt("result");
					if (result == 0) {
						if (jsonObject.has("data")) {
							 // The envelope is read with org.json, but the rows are mapped to
							 // beans with fastjson's parseArray.
							 pageItems = JSONArray.parseArray(jsonObject.getString("data"), ComplaintAndRepairsLsit.class);
							// A refresh replaces the accumulated rows; otherwise the page is
							// appended to complaints, which the adapter holds.
							if (isRefresh) {
								complaints.clear();
								isRefresh = false;
							}
							// A page with no rows adds nothing yet still switches the list to
							// visible.
							complaints.addAll(pageItems);
							lv_complaint.setVisibility(View.VISIBLE);
							llNoData.setVisibility(View.GONE);
							// The adapter is created once over complaints; later pages only notify
							// it.
							if (isFirstLoad) {
								adapter = new RepairsAndComplaintAdapter(
										ComplaintList.this, complaints, publicMethod);
								lv_complaint.setAdapter(adapter);
								isFirstLoad = false;
							} else {
								adapter.notifyDataSetChanged();
							}
						} else if (complaints.isEmpty()) {
							// A missing "data" key hides the list only when no rows are shown.
							lv_complaint.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
						}
					} else {
						// On an error code the list and no-data views are left as they were.
						publicMethod.analyResult(result + "",
								jsonObject_info.getString("msg"),
								ComplaintList.this);
					}
				} catch (JSONException e) {
					// Parse failures are only logged; the list keeps its current rows.
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				proDialog.dismiss();
				// A failed request gives back the page that onLoadMore or the no-network path
				// advanced.
				curPage--;
				publicMethod.toastError(error);
			}
		};
	}

	/**
	 * Stops both spinners right after the request is sent, not when its response arrives.
	 */
	private void onLoad() {
		lv_complaint.stopRefresh();
		lv_complaint.stopLoadMore();
		lv_complaint.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The list is cleared at once so old rows vanish. The flag makes the response clear again,
		// dropping rows that an earlier load-more response may have added in between.
		isRefresh = true;
		complaints.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		curPage = 1;
		getComplaintData(curPage);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request; one never sent or failed gives it back.
		curPage++;
		getComplaintData(curPage);
		onLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.tv_complaint:
			Intent intent = new Intent(ComplaintList.this, Complaint.class);
			if (type.equals("0")) {
				intent.putExtra("type", "0");
			} else {
				intent.putExtra("type", "1");
			}
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10 is the result code treated as a successful submission; page 1 is then reloaded
		// into a cleared list.
		boolean isComplaintRequest = requestCode == 1;
		boolean isSubmitted = resultCode == 10;
		if (isComplaintRequest & isSubmitted) {
			LogMsg.i("StartActivityForResult执行了");
			// Unlike onRefresh the list is not cleared here; the flag makes the arriving page 1
			// replace the current rows.
			isRefresh = true;
			curPage = 1;
			getComplaintData(curPage);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// With headerCount = 1 this checks position <= size; positions past the data (the footer
		// row) trigger loading more. complaints.get(position - 1) skips the header row.
		if (position - headerCount + 1 <= complaints.size()) {
			Intent intent = new Intent(ComplaintList.this, ComplaintInfo.class);
			intent.putExtra("id", complaints.get(position - 1).getId());
			intent.putExtra("type", type);
			startActivity(intent);
		} else {
			onLoadMore();
		}
	}

	@Override
	protected void onResume() {
		// Resuming triggers no reload; new records appear only through refresh or a successful
		// submission.
		super.onResume();
	}

}
