/*
 * Logs a user in by phone and password. The button first checks the phone with isMobileNO, then
 * login() signs the values and POSTs them as JSON to LoginSecret.LoginPath. On result "0",
 * saveUser writes the user to the "userinfo" preferences and the zone to "mypropertis", and the
 * activity finishes with RESULT_OK. Any other result goes to analyResult and the page stays open.
 */
package com.mirobex.kuaida.activity.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录
 */
public class UserLogintwo extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private EditText et_login_user;
	private EditText et_login_pass;
	private Button btn_login;
	private RequestQueue queue;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	/**
	 * These values feed both the signature and the request body.
	 */
	private String channel = "YOUR_CHANNEL_ID";
	private String secret = "YOUR_SIGN_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		queue = SingleRequestQueue.getRequestQueue(this);
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		et_login_user = (EditText) findViewById(R.id.et_login_user);
		et_login_pass = (EditText) findViewById(R.id.et_login_pass);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.btn_login:
			// Only the phone is trimmed. The password is sent exactly as typed, spaces included.
			String phone = et_login_user.getText().toString().trim();
			if (publicMethod.isMobileNO(phone)) {
				login(phone, et_login_pass.getText().toString());
			} else {
				publicMethod.toast("请输入正确的手机号");
			}
			break;

		default:
			break;
		}
	}

	private void login(String phone, String password) {
		// The timestamp is in whole seconds and is shared by the signature and the body.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("phone=" + phone);
		sigList.add("password=" + password);
		sigList.add("timestamp=" + timestamp);
		// The signature covers the same five values that go into the body, and it is lowercased
		// before being added.
		String sig = CipherUtil.generatePassword(
				(publicMethod.packageStringToUrl(sigList) + secret).trim())
				.toLowerCase();
		JSONObject params = new JSONObject();
		try {
			params.put("channel", channel);
			params.put("app_ver", StaticData.appVer);
			params.put("phone", phone);
			params.put("password", password);
			params.put("timestamp", timestamp);
			params.put("sig", sig);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogMsg.i("登录url = " + LoginSecret.LoginPath);
		// Without a network nothing is sent and no message is shown.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new JsonObjectRequest(Request.Method.POST, LoginSecret.LoginPath,
					params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							dialog.dismiss();
							try {
								JSONObject info = response.getJSONObject("info");
								if ("0".equals(info.getString("result"))) {
									// The user is saved before RESULT_OK is set, so the caller can
									// read the new token and zone as soon as it regains control.
									saveUser(response.getJSONObject("data"));
									setResult(RESULT_OK);
									finish();
								} else {
									publicMethod.analyResult(info.getString("result"),
											info.getString("msg"), UserLogintwo.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							publicMethod.toastError(error);
						}
					}));
		}
	}

	/**
	 * 保存登录用户及其物业小区
	 */
	private void saveUser(JSONObject data) throws JSONException {
		SharedPreferences.Editor editor = getSharedPreferences("userinfo",
				MODE_PRIVATE).edit();
		// If any of id, token or phone is missing, getString throws before commit, and nothing in
		// "userinfo" is written.
		editor.putString("id", data.getString("id"));
		editor.putString("token", data.getString("token"));
		editor.putString("phone", data.getString("phone"));
		editor.commit();
		// This keeps the in-memory phone in step with the stored one.
		StaticData.phone = data.getString("phone");
		// Complaint reads curZid and p_entry back from this file. A missing zid, address or
		// p_entry field throws after "userinfo" has already been committed.
		SharedPreferences.Editor spEditor = getSharedPreferences("mypropertis",
				MODE_PRIVATE).edit();
		spEditor.putString("curZid", data.getString("zid"));
		spEditor.putString("curZaddress", data.getString("address"));
		spEditor.putString("p_entry", data.getString("p_entry"));
		spEditor.commit();
	}
}
