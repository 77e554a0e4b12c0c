/*
 * Sends a complaint or a repair request with the typed text to pEntry + /property/addadvice. The
 * "type" extra chooses between them: "0" is a complaint, anything else a repair. The zone id and
 * property entry address are read from the "mypropertis" preferences written at login. On result
 * "0" it shows a toast, sets result 10 and finishes. Other results go to analyResult.
 */
package com.mirobex.kuaida.activity.property;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 投诉报修
 */
public class Complaint extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_title;
	private EditText et_complain;
	private PublicMethod publicMethod;
	private RequestQueue queue;
	private CustomProgressDialog proDialog;
	private String type;
	private String curZid;
	private String pEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		publicMethod = PublicMethod.getInstance(this);
		queue = SingleRequestQueue.getRequestQueue(this);
		proDialog = CustomProgressDialog.createDialog(this);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_complain = (EditText) findViewById(R.id.et_complain);
		SharedPreferences spMyProperty = getSharedPreferences("mypropertis",
				MODE_PRIVATE);
		// Both values are read once, here, and are not refreshed if the preferences change while
		// the page is open.
		curZid = spMyProperty.getString("curZid", "");
		pEntry = spMyProperty.getString("p_entry", "");
		// The type string is sent unchanged in both the signature and the body.
		type = getIntent().getStringExtra("type");
		// "0"为投诉，其他为报修
		if ("0".equals(type)) {
			tv_title.setText("投诉");
		} else {
			tv_title.setText("报修");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交投诉或报修
	 */
	private void submit() {
		// There is no length check, so an empty text is submitted as is.
		String content = et_complain.getText().toString().trim();
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		// The signature list has its own order, different from the body's put order. It lists the
		// same seven values plus the key.
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("timestamp=" + timestamp);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("type=" + type);
		sigList.add("zid=" + curZid);
		sigList.add("content=" + content);
		sigList.add("token=" + publicMethod.getToken());
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + "YOUR_SIGN_KEY").trim());
		JSONObject params = new JSONObject();
		try {
			params.put("channel", "YOUR_CHANNEL_ID");
			params.put("token", publicMethod.getToken());
			params.put("app_ver", StaticData.appVer);
			params.put("timestamp", timestamp);
			params.put("zid", curZid);
			params.put("type", type);
			params.put("content", content);
			// Only the signature is lowercased; every other value is sent as read.
			params.put("sig", sig.toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This request goes to the property entry saved at login, not to publicMethod.getEntry().
		String url = pEntry + "/property/addadvice";
		LogMsg.i("投诉报修url = " + url + " " + params);
		// Without a network nothing is sent and nothing is shown.
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST, url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogMsg.i("投诉报修response = " + response);
							proDialog.dismiss();
							try {
								JSONObject info = response.getJSONObject("info");
								String result = info.getString("result");
								if ("0".equals(result)) {
									publicMethod.toast("提交成功");
									// Result code 10 tells the caller that a submission succeeded.
									setResult(10);
									finish();
								} else {
									publicMethod.analyResult(result,
											info.getString("msg"), Complaint.this);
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
					});
			queue.add(request);
		}
	}
}
