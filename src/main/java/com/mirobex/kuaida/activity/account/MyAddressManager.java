/*
 * Lists the user's saved addresses and opens the add and edit screens. getAddresses fetches the
 * list with a signed GET and refills the list shared with AddressManageAdapter. The adapter posts
 * message 2 with a row index to the handler, which opens EditAddress with request code 2; the add
 * button opens AddAddress with code 1. When either returns RESULT_OK the list is fetched again.
 * Launched with needResult true, tapping a row hands that address back to the caller with result
 * code 100.
 */
package com.mirobex.kuaida.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.AddressManageAdapter;
import com.mirobex.kuaida.bean.AddressListItemInfo;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理：needResult为true时点选的地址以结果码100返回（address_id、name、phone、address）
 */
public class MyAddressManager extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private LinearLayout ll_backpage, ll_addaddress;
	private ListView lv_address;
	private PublicMethod publicMethod;
	private RequestQueue queue;
	private CustomProgressDialog proDialog;
	private List<AddressListItemInfo> list = new ArrayList<AddressListItemInfo>();
	private AddressManageAdapter adapter;
	/**
	 * Read from the launching intent; when false, row taps do nothing and the screen only manages
	 * addresses.
	 */
	private boolean needResult;

	// 行的编辑图标：what 2，arg1为行号
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 2 is handled; arg1 indexes list directly, so it must be within range.
			if (msg.what == 2) {
				AddressListItemInfo info = list.get(msg.arg1);
				Intent intent = new Intent(MyAddressManager.this, EditAddress.class);
				intent.putExtra("address_id", info.getAddress_id());
				intent.putExtra("name", info.getName());
				intent.putExtra("phone", info.getPhone());
				intent.putExtra("address", info.getAddress());
				// The request code is not checked on return; only RESULT_OK decides whether the
				// list reloads.
				startActivityForResult(intent, 2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress_manager);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		ll_addaddress = (LinearLayout) findViewById(R.id.ll_addaddress);
		ll_addaddress.setOnClickListener(this);
		needResult = getIntent().getBooleanExtra("needResult", false);
		publicMethod = PublicMethod.getInstance(this);
		queue = SingleRequestQueue.getRequestQueue(this);
		proDialog = CustomProgressDialog.createDialog(this);
		lv_address = (ListView) findViewById(R.id.lv_address);
		// The adapter gets the handler so its edit icons can message back to this activity.
		adapter = new AddressManageAdapter(this, list, handler);
		lv_address.setAdapter(adapter);
		lv_address.setOnItemClickListener(this);
		getAddresses();
	}

	/**
	 * 用户的地址列表
	 */
	private void getAddresses() {
		// Seconds since the epoch as text, used in both the signature and the query.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timestamp);
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + "YOUR_SIGN_KEY").trim());
		String url = publicMethod.getEntry() + "/user/addresslist?channel=" + "YOUR_CHANNEL_ID"
				+ "&token=" + publicMethod.getToken() + "&app_ver=" + StaticData.appVer
				+ "&timestamp=" + timestamp + "&sig=" + sig.toLowerCase();
		LogMsg.i("地址列表url = " + url);
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogMsg.i("地址列表response = " + response);
					proDialog.dismiss();
					JSONObject object = JSON.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					if ("0".equals(info.getString("result"))) {
						list.clear();
						// The list is cleared and refilled in place, so a reload after add or edit
						// replaces the rows rather than duplicating them.
						list.addAll(JSON.parseArray(object.getString("data"), AddressListItemInfo.class));
						adapter.notifyDataSetChanged();
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), MyAddressManager.this);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					proDialog.dismiss();
					publicMethod.toastError(error);
				}
			}));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without needResult the tap is ignored; otherwise the chosen address is copied into
		// extras under the same keys EditAddress reads.
		if (needResult) {
			AddressListItemInfo info = list.get(position);
			Intent data = new Intent();
			data.putExtra("address_id", info.getAddress_id());
			data.putExtra("name", info.getName());
			data.putExtra("phone", info.getPhone());
			data.putExtra("address", info.getAddress());
			// Returns with result code 100 rather than RESULT_OK.
			setResult(100, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.ll_addaddress:
			startActivityForResult(new Intent(this, AddAddress.class), 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 新增（1）或编辑（2）保存后重新读取地址列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes reload on RESULT_OK, which AddAddress sets only after the server
		// reports "0"; a cancelled screen leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			getAddresses();
		}
	}
}
