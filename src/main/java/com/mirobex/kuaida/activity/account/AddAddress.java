/*
 * Collects a recipient name, phone and address, checks them and posts them as a signed JSON body
 * to the entry server. addressId selects the mode: null means a new address, the add layout and
 * /user/addaddress; otherwise the edit layout and /user/editaddress, with address_id added to both
 * the signature and the body. Subclasses must set addressId before calling onCreate. On result "0"
 * the activity returns RESULT_OK, which MyAddressManager uses to reload its list.
 */
package com.mirobex.kuaida.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址；保存成功后以RESULT_OK返回地址管理
 */
public class AddAddress extends Activity implements View.OnClickListener {

	/**
	 * Protected so EditAddress can prefill them once super.onCreate has bound them.
	 */
	protected EditText et_address_name, et_address_phone, et_address_address;
	private PublicMethod publicMethod;
	private RequestQueue queue;
	private CustomProgressDialog proDialog;
	/**
	 * 编辑的地址id（EditAddress），新增时为null
	 */
	protected String addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen from addressId at this point, so a subclass that set it after
		// super.onCreate would get the add layout.
		setContentView(addressId == null ? R.layout.activity_add_address : R.layout.activity_edit_address);
		publicMethod = PublicMethod.getInstance(this);
		queue = SingleRequestQueue.getRequestQueue(this);
		proDialog = CustomProgressDialog.createDialog(this);
		et_address_name = (EditText) findViewById(R.id.et_address_name);
		et_address_phone = (EditText) findViewById(R.id.et_address_phone);
		et_address_address = (EditText) findViewById(R.id.et_address_address);
		findViewById(R.id.ll_backpage).setOnClickListener(this);
		findViewById(R.id.tv_address_save).setOnClickListener(this);
		findViewById(R.id.tv_address_cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address_save:
			save();
			break;
		default:
			// Back and cancel both fall into default and close without saving.
			finish();
			break;
		}
	}

	/**
	 * 保存到服务器：新增 /user/addaddress，编辑 /user/editaddress（带address_id）
	 */
	private void save() {
		String name = et_address_name.getText().toString().trim();
		String phone = et_address_phone.getText().toString().trim();
		String address = et_address_address.getText().toString().trim();
		// Name and address must be non-empty after trimming; the phone is checked separately by
		// publicMethod.isMobileNO.
		if ("".equals(name) || "".equals(address)) {
			publicMethod.toast("请输入收货人和地址！");
			return;
		}
		if (!publicMethod.isMobileNO(phone)) {
			publicMethod.toast("请正确输入您的手机号码！");
			return;
		}
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timestamp);
		sigList.add("name=" + name);
		sigList.add("phone=" + phone);
		sigList.add("address=" + address);
		// address_id is appended last when editing, so the signed list and the posted body carry
		// the same fields.
		if (addressId != null) {
			sigList.add("address_id=" + addressId);
		}
		// Unlike the GET screens, these parameters travel in a JSON body; sig is lowercased only
		// when it is put into params.
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + "YOUR_SIGN_KEY").trim());
		JSONObject params = new JSONObject();
		try {
			params.put("channel", "YOUR_CHANNEL_ID");
			params.put("token", publicMethod.getToken());
			params.put("app_ver", StaticData.appVer);
			params.put("timestamp", timestamp);
			params.put("name", name);
			params.put("phone", phone);
			params.put("address", address);
			if (addressId != null) {
				params.put("address_id", addressId);
			}
			params.put("sig", sig.toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getEntry supplies the saved server base, for example base plus /user/editaddress when
		// addressId is set.
		String url = publicMethod.getEntry() + (addressId == null ? "/user/addaddress" : "/user/editaddress");
		LogMsg.i("保存地址url = " + url + " " + params);
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			queue.add(new JsonObjectRequest(Request.Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogMsg.i("保存地址response = " + response);
							proDialog.dismiss();
							try {
								JSONObject info = response.getJSONObject("info");
								String result = info.getString("result");
								if ("0".equals(result)) {
									publicMethod.toast("保存成功");
									// RESULT_OK makes MyAddressManager.onActivityResult reload its
									// list; on failure the activity stays open for another
									// attempt.
									setResult(RESULT_OK);
									finish();
								} else {
									publicMethod.analyResult(result, info.getString("msg"), AddAddress.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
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
}
