/*
 * Books a viewing or service appointment for the item described by the launching Intent, and posts
 * it as a signed JSON order. onCreate preloads the user's last address from a SharedPreferences
 * file named by the user id. The address row opens MyAddressManager and the date row opens
 * Distribution, both through startActivityForResult, and onActivityResult stores what they return.
 * Submit checks that an address id and a date are set, then netWorkVisit posts the object built by
 * submitOrder along with a user-agent header. On result "0" the screen opens IndentList for the
 * returned order id and finishes.
 */
package com.mirobex.kuaida.activity.house;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.BaseActivity;
import com.mirobex.kuaida.activity.account.IndentList;
import com.mirobex.kuaida.activity.account.MyAddressManager;
import com.mirobex.kuaida.activity.homepage.Distribution;
import com.mirobex.kuaida.utils.Base64;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 预约看房
 */
public class OrderSeeHouse extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Sent in the signed parameters, in the JSON body and in the user-agent header.
	 */
	private static final String CHANNEL = "YOUR_CHANNEL_ID";
	/**
	 * Appended to the joined parameters before hashing into sig. It is not put in the body or in
	 * the headers.
	 */
	private static final String SIG_SECRET = "YOUR_SIG_SECRET";

	private LinearLayout ll_backpage;
	private Button btn_submit;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	private PublicMethod publicMethod;
	private TextView tv_name, tv_phone, tv_address, tv_shopname;
	private EditText et_remarks;
	private TextView tvGoodsName, tvPrice,tvHeadTitle,tv_date,tv_noaddress;
	private NetworkImageView ivShop;
	private CustomProgressDialog dialog;
	private String name, image, mid, shopname, sku, price;
	/**
	 * Stays empty until Distribution returns a time, and an empty date blocks submission.
	 */
	private String date="";
	private String address_id;
	private String sId;
	/**
	 * Prefix of the content field, placed before the Base64 name. It is switched to "RC|" when sId
	 * is "7".
	 */
	private String serviceType = "RH|";
	private String userName = "", userAddress, userPhone = "";
	private String oTime, cTime, timeStamp, url;
	private RelativeLayout ll_userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderseehouse);
		initComponent();
		// A stored addressId shows that an address was picked before, and onActivityResult writes
		// these fields. Otherwise the no-address hint shows and address_id stays null, which
		// blocks submit.
		if (preferences.getString("addressId", null) != null) {
			address_id = preferences.getString("addressId", "");
			userName = preferences.getString("name", "");
			userAddress = preferences.getString("address", "");
			userPhone = preferences.getString("phone", "");
			tv_name.setText(userName);
			tv_address.setText(userAddress);
			tv_phone.setText(userPhone);
		}else{
			tv_noaddress.setVisibility(View.VISIBLE);
		}
	}

	private void initComponent() {
		queue = SingleRequestQueue.getRequestQueue(this);
		dialog = CustomProgressDialog.createDialog(this);
		imageLoader = new ImageLoader(queue,NewsImageCache.getInstance(getApplicationContext()));
		publicMethod = PublicMethod.getInstance(this);
		// 获取preferences
		preferences = getSharedPreferences(publicMethod.getUserId(), MODE_PRIVATE);
		editor = preferences.edit();

		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_date.setOnClickListener(this);
		et_remarks = (EditText) findViewById(R.id.et_remarks);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ll_userInfo = (RelativeLayout) findViewById(R.id.ll_userInfo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tvGoodsName = (TextView) findViewById(R.id.tv_houAdd);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		ivShop = (NetworkImageView) findViewById(R.id.iv_shop);
		tvHeadTitle = (TextView) findViewById(R.id.tv_headtitle);
		tv_noaddress = (TextView) findViewById(R.id.tv_noaddress);
		btn_submit.setOnClickListener(this);
		ll_backpage.setOnClickListener(this);
		ll_userInfo.setOnClickListener(this);

		Intent intent = getIntent();
		mid = intent.getStringExtra("mid");
		sku = intent.getStringExtra("sku");
		shopname = intent.getStringExtra("shopname");
		name = intent.getStringExtra("name");
		price = intent.getStringExtra("price");
		image = intent.getStringExtra("image");
		oTime = intent.getStringExtra("oTime");
		cTime = intent.getStringExtra("cTime");
		
		tvGoodsName.setText(name);
		tv_shopname.setText(shopname);

		sId = intent.getStringExtra("sId");
		LogMsg.i("sId = " + sId);
		// An sId of "7" changes the title and the content prefix. Every other value, "8" included,
		// keeps the defaults.
		if ("7".equals(sId)) {
			tvHeadTitle.setText("预约服务");
			serviceType = "RC|";
		} else if ("8".equals(sId)) {
		}
		
		// For example, price "50" and sku "x" show ￥50/x. A missing extra is concatenated as the
		// text null.
		tvPrice.setText("￥" + price + "/" + sku);
		if (image != null && !"".equals(image)) {
			String imageUrl = publicMethod.getImageUrl(
					publicMethod.getFileUrl(), "", image, "1");
			ivShop.setImageUrl(imageUrl, imageLoader);
		}
		// Seconds since the epoch, fixed once here. Every submit from this screen reuses it in the
		// sig, the body and the header.
		timeStamp = System.currentTimeMillis() / 1000 + "";

		url = publicMethod.getEntry() + "/user/neworder";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.btn_submit:
			// Submit needs a non-empty address id and a non-empty date; otherwise only a toast is
			// shown.
			boolean flag = (address_id != null && !"".equals(address_id))&(!"".equals(date));
			if (flag) {
				netWorkVisit(url);
			} else {
				publicMethod.toast("请选择时间或地址！");
			}
			break;
		case R.id.tv_date:
			Intent seltime = new Intent(OrderSeeHouse.this, Distribution.class);
			LogMsg.i("otime:"+oTime+",ctime:"+cTime);
			seltime.putExtra("oTime", oTime);
			seltime.putExtra("cTime", cTime);
			// Request code 98. onActivityResult reads any result other than the address result as
			// the chosen date.
			OrderSeeHouse.this.startActivityForResult(seltime, 98);
			break;
		case R.id.ll_userInfo:
			Intent addressIntent = new Intent(this, MyAddressManager.class);
			addressIntent.putExtra("needResult", true);
			// Request code 1. The address screen must answer with result code 100 and the extras
			// read in onActivityResult.
			startActivityForResult(addressIntent, 1);
			break;
		}
	}


	// 生成预约订单请求参数
	public JSONObject submitOrder() {
		// The signed list and the JSON object carry the same fields with the same values. A field
		// changed in one but not the other leaves the sig computed over data that differs from
		// what is sent.
		List<String> sigList = new ArrayList<String>();
		String nameBase64 = "";
		try {
			// If encoding fails, nameBase64 stays empty and content is just the prefix.
			nameBase64 = Base64.encode(name, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		sigList.add("channel=" + CHANNEL);
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("zid=" + publicMethod.getZid());
		sigList.add("mid=" + mid);
		sigList.add("service_id=" + sId);
		sigList.add("money=0");
		sigList.add("user_time=" + date);
		sigList.add("content=" + serviceType + nameBase64);
		sigList.add("timestamp=" + timeStamp);
		sigList.add("address_id=" + address_id);
		sigList.add("express_money=0");
		sigList.add("comment=" + et_remarks.getText());
		sigList.add("name=" + userName);
		sigList.add("phone=" + userPhone);
		sigList.add("payment=0");

		// The joined parameters plus SIG_SECRET, trimmed, go through CipherUtil.generatePassword.
		// The result is lower-cased when stored in the object.
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + SIG_SECRET).trim());
		JSONObject object = new JSONObject();
		try {
			object.put("channel", CHANNEL);
			object.put("token", publicMethod.getToken());
			object.put("app_ver", StaticData.appVer);
			object.put("zid", publicMethod.getZid());
			object.put("mid", mid);
			object.put("service_id", sId);
			object.put("money", "0");
			object.put("user_time", date);
			object.put("content", serviceType + nameBase64);
			object.put("timestamp", timeStamp);
			object.put("address_id", address_id);
			object.put("express_money", "0");
			object.put("comment", et_remarks.getText());
			object.put("name", userName);
			object.put("phone", userPhone);
			object.put("payment", 0);
			object.put("sig", sig.toLowerCase());
		} catch (JSONException e) {
			// Any put failure makes this return null, which netWorkVisit passes on as the request
			// body.
			object = null;
			e.printStackTrace();
		}
		return object;
	}

	public void netWorkVisit(String url) {
		// The progress dialog is dismissed in both the success callback and the error callback.
		dialog.show();
		// submitOrder runs here, so the remarks, date and address are read at the moment of
		// submitting.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, submitOrder(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						LogMsg.i("看房response = " + response);
						try {
							JSONObject infoObject = response
									.getJSONObject("info");
							String result = infoObject.getString("result");
							// "0" means success. Any other result code, together with its msg,
							// goes to publicMethod.analyResult.
							if ("0".equals(result)) {
								publicMethod.toast("预约成功！");
								if (response.has("data")) {
									// The data field arrives as a JSON string and is parsed again
									// to read order_id, which is passed with sId to IndentList.
									String data = response.getString("data");
									JSONObject object = new JSONObject(data);
									Intent intent = new Intent(
											OrderSeeHouse.this,
											IndentList.class);
									intent.putExtra("sId", sId);
									intent.putExtra("oId",
											object.getString("order_id"));
									startActivity(intent);
								}
								// The screen closes on success whether or not data was present.
								finish();
							} else {
								publicMethod.analyResult(result,
										infoObject.getString("msg"),
										OrderSeeHouse.this);
							}
						} catch (JSONException e) {
							// A missing or mistyped response field lands here and is only logged;
							// the dialog has already been dismissed.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						LogMsg.i("看房："+error);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> head = new HashMap<String, String>();
				// The header value is the app version, the channel and the timestamp joined by |.
				head.put("user-agent", StaticData.appVer + "|"
						+ CHANNEL + "|" + timeStamp);
				return head;
			}
		};
		queue.add(jsonObjectRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent changes nothing.
		if (data != null) {
			if (requestCode == 1 & resultCode == 100) {
				tv_noaddress.setVisibility(View.INVISIBLE);
				address_id = data.getExtras().getString("address_id");
				userName = data.getExtras().getString("name");
				userPhone = data.getExtras().getString("phone");
				userAddress = data.getStringExtra("address");
				tv_address.setText(userAddress);
				tv_name.setText(userName);
				tv_phone.setText(userPhone);
				// The chosen address is saved so that the next onCreate preloads it.
				editor.putString("name", userName);
				editor.putString("address", userAddress);
				editor.putString("phone", userPhone);
				editor.putString("addressId", address_id);
				editor.commit();
			} else {
				// Every other request that returns data, including code 98, is read as the date
				// and shown.
				date = data.getStringExtra("date");
				tv_date.setText(date);
			}
		}
	}
}
