/*
 * Confirms an order built from two preference files that the goods screens write: goodslist gives
 * the items and the order content string, and totleprice gives the goods total. onCreate adds a
 * delivery fee when the total is under the shop's limit, restores the last address from a per-user
 * file and requests the shop's vouchers. The address screen and the voucher dialog change
 * addressId and vouncherIndex, and showMoney recomputes realPay from them. submit signs every
 * order field, posts it as JSON, and on success sets result 11, opens the order list and finishes.
 */
package com.mirobex.kuaida.activity.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.account.IndentList;
import com.mirobex.kuaida.activity.account.MyAddressManager;
import com.mirobex.kuaida.adapter.SubmitPaymentDetailItemAdapter;
import com.mirobex.kuaida.adapter.VouncherSelectAdapter;
import com.mirobex.kuaida.bean.MyCouponItem;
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
 * 确认订单：买菜页选的商品（goodslist）、收货地址、代金券，提交下单。
 */
public class SubmitPaymentDetail extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The voucher request and the order both use this channel and signing secret, so they are
	 * signed the same way.
	 */
	private static final String CHANNEL = "YOUR_CHANNEL_ID";
	private static final String SIG_SECRET = "YOUR_SIGNING_SECRET";

	private LinearLayout ll_backpage;
	private TextView tv_username, tv_userphone, tv_useraddress, tv_noaddress, tv_yunfei, tv_nocoupon, tv_havecoupon,
			tv_realpay;
	private EditText et_comment;
	private RequestQueue queue;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	private SharedPreferences preferences;
	/**
	 * userName and userPhone start empty because order sends them even before an address is
	 * chosen; a null addressId means no address is chosen.
	 */
	private String mid, sId, addressId, userName = "", userAddress, userPhone = "";
	// 订单内容：商品id,数量,服务id|…
	private String content = "";
	/**
	 * Goods total from totleprice, the delivery fee, and the amount sent as money; showMoney is
	 * the only place realPay is set.
	 */
	private float totle, express, realPay;
	/**
	 * getVounchers replaces this list as a whole on success, and vouncherIndex points into it.
	 */
	private List<MyCouponItem> vounchers = new ArrayList<MyCouponItem>();
	private VouncherSelectAdapter vouncherAdapter;
	/**
	 * Built on the first open and reused afterwards.
	 */
	private AlertDialog vouncherDialog;
	// 选中的代金券，-1为不用
	private int vouncherIndex = -1;

	// 代金券列表选中的一行画出时重算实付
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message contents are ignored; any message reruns showMoney. The no-argument
			// Handler binds to the thread that created the activity.
			showMoney();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentdetail);
		queue = SingleRequestQueue.getRequestQueue(this);
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		// Address choices are kept in a preferences file named by the user id, so each account
		// remembers its own.
		preferences = getSharedPreferences(publicMethod.getUserId(), MODE_PRIVATE);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_userphone = (TextView) findViewById(R.id.tv_userphone);
		tv_useraddress = (TextView) findViewById(R.id.tv_useraddress);
		tv_noaddress = (TextView) findViewById(R.id.tv_noaddress);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_nocoupon = (TextView) findViewById(R.id.tv_nocoupon);
		tv_havecoupon = (TextView) findViewById(R.id.tv_havecoupon);
		tv_realpay = (TextView) findViewById(R.id.tv_realpay);
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.ll_userinfo).setOnClickListener(this);
		findViewById(R.id.ll_usecoupon).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);

		// Extras are required; mid and sId come from the caller and feed both the voucher request
		// and the order.
		Bundle extras = getIntent().getExtras();
		mid = extras.getString("mid");
		sId = extras.getString("sId");
		((TextView) findViewById(R.id.tv_shopname)).setText(extras.getString("shopname"));
		((TextView) findViewById(R.id.tv_number)).setText("共" + extras.getString("number") + "件");

		// 买菜页记下的商品：goodslist里 id → "数量,名称,价格,图片,规格"
		List<String> lines = new ArrayList<String>();
		// Example: goodslist entries 12 → "2,n,3.5,a.jpg,s" and 15 → "1,m,2,b.jpg,s" with sId "4"
		// give content "12,2,4|15,1,4". The entry order follows the map from getAll and is not
		// fixed.
		for (Map.Entry<String, ?> e : getSharedPreferences("goodslist", MODE_PRIVATE).getAll().entrySet()) {
			lines.add((String) e.getValue());
			content += ("".equals(content) ? "" : "|") + e.getKey() + "," + ((String) e.getValue()).split(",")[0] + "," + sId;
		}
		ImageLoader loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		((ListView) findViewById(R.id.lv_payment_dishes)).setAdapter(new SubmitPaymentDetailItemAdapter(lines, this,
				publicMethod.getFileUrl(), loader, publicMethod));

		// 不满起送金额时收配送费
		totle = getSharedPreferences("totleprice", MODE_PRIVATE).getFloat("totleprice", 0);
		// A total of 25 with a limit of 30 and expressMoney "5" gives a fee of 5; a total of 30 or
		// more gives 0. getFloat returns 0 when the limit is absent, and then no fee is charged.
		express = totle < extras.getFloat("expressMoneyLimit") ? Float.parseFloat(extras.getString("expressMoney")) : 0;
		tv_yunfei.setText("￥" + publicMethod.formatNumber00((double) express, null));

		// 上次选的收货地址
		addressId = preferences.getString("addressId", null);
		// A stored addressId restores the saved name, address and phone; otherwise the no-address
		// hint shows and submit refuses to send until an address is picked.
		if (addressId != null) {
			showAddress(preferences.getString("name", ""), preferences.getString("address", ""),
					preferences.getString("phone", ""));
		} else {
			tv_noaddress.setVisibility(View.VISIBLE);
		}
		// Shows goods plus fee right away. The voucher request is asynchronous, so no voucher is
		// counted yet.
		showMoney();
		getVounchers();
	}

	private void showAddress(String name, String address, String phone) {
		userName = name;
		userAddress = address;
		userPhone = phone;
		tv_noaddress.setVisibility(View.GONE);
		tv_username.setText(name);
		tv_useraddress.setText(address);
		tv_userphone.setText(phone);
	}

	/** 实付 = 商品合计 + 配送费 − 代金券，不小于0 */
	private void showMoney() {
		// Example: 25 goods + 5 fee − a 40 voucher = −10, clamped to 0. With no voucher, use is 0
		// and the discount text is blank. money_use is parsed as a float, so it must be numeric
		// text.
		float use = vouncherIndex < 0 ? 0 : Float.parseFloat(vounchers.get(vouncherIndex).getDetail().getMoney_use());
		tv_havecoupon.setText(vouncherIndex < 0 ? "" : "-￥" + publicMethod.formatNumber00((double) use, null));
		realPay = Math.max(0, totle + express - use);
		tv_realpay.setText("￥" + publicMethod.formatNumber00((double) realPay, null));
	}

	/** 用户在这家店可用的代金券 */
	private void getVounchers() {
		// Signed the same way as the home page request, but with the user token and shop id. No
		// progress dialog is shown, and offline nothing is sent, so the count text stays as it
		// was.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + CHANNEL);
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("mid=" + mid);
		sigList.add("timestamp=" + timestamp);
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList) + SIG_SECRET).trim());
		String url = publicMethod.getEntry() + "/user/myvouncher?channel=" + CHANNEL + "&token=" + publicMethod.getToken()
				+ "&app_ver=" + StaticData.appVer + "&mid=" + mid + "&timestamp=" + timestamp + "&sig=" + sig.toLowerCase();
		if (publicMethod.checkNetwork()) {
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response);
					com.alibaba.fastjson.JSONObject info = object.getJSONObject("info");
					if ("0".equals(info.getString("result"))) {
						// The field is reassigned to a new list rather than filled in place.
						vounchers = JSONArray.parseArray(object.getString("data"), MyCouponItem.class);
						tv_nocoupon.setText(vounchers.isEmpty() ? "无可用代金券" : vounchers.size() + "张可用");
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), SubmitPaymentDetail.this);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					publicMethod.toastError(error);
				}
			}));
		}
	}

	/** 选代金券的弹窗，再点选中的一行为不用 */
	private void showVounchers() {
		// The adapter receives the list that vounchers refers to at the first open; later opens
		// reuse that dialog and adapter.
		if (vouncherDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
			ListView lv = (ListView) view.findViewById(R.id.lv_couponList);
			vouncherAdapter = new VouncherSelectAdapter(this, vounchers, "1", null, handler, null,
					publicMethod.getFileUrl(), publicMethod);
			lv.setAdapter(vouncherAdapter);
			// Row taps go to this activity's onItemClick and the close icon goes to its onClick.
			lv.setOnItemClickListener(this);
			view.findViewById(R.id.iv_close).setOnClickListener(this);
			vouncherDialog = new AlertDialog.Builder(this).setView(view).create();
		}
		vouncherDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the selected row again clears the choice: from −1, tapping row 2 selects 2,
		// tapping 2 again gives −1, and tapping 3 then gives 3. The total is not recomputed here;
		// showMoney runs when the adapter messages the handler.
		boolean off = position == vouncherIndex;
		vouncherIndex = off ? -1 : position;
		vouncherAdapter.setSelectItem(position, off, false);
		vouncherAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.ll_userinfo:
			Intent addressIntent = new Intent(this, MyAddressManager.class);
			addressIntent.putExtra("needResult", true);
			// Request code 1 is matched in onActivityResult, which accepts only result code 100.
			startActivityForResult(addressIntent, 1);
			break;
		case R.id.ll_usecoupon:
			showVounchers();
			break;
		case R.id.iv_close:
			// iv_close exists only inside the dialog view and is wired when the dialog is built,
			// so vouncherDialog is set whenever this branch runs.
			vouncherDialog.dismiss();
			break;
		case R.id.tv_submit:
			// An empty or missing addressId stops the order before any request is made.
			if (addressId == null || "".equals(addressId)) {
				publicMethod.toast("请选择收货地址！");
			} else {
				submit();
			}
			break;

		default:
			break;
		}
	}

	/** 下单的请求参数，签名与内容同一组值 */
	private JSONObject order(String timeStamp) {
		// Every field that is sent is also signed, including the comment, name and phone. The
		// pairs are listed in HashMap iteration order before packageStringToUrl joins them, and
		// sig is added only after signing, so it is not part of its own input.
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("channel", CHANNEL);
		fields.put("token", publicMethod.getToken());
		fields.put("app_ver", StaticData.appVer);
		fields.put("zid", publicMethod.getZid());
		fields.put("mid", mid);
		fields.put("service_id", sId);
		// money is the clamped realPay, so it already includes the fee and the voucher.
		fields.put("money", publicMethod.formatNumber00((double) realPay, null));
		fields.put("express_money", publicMethod.formatNumber00((double) express, null));
		fields.put("content", content);
		fields.put("address_id", addressId);
		// Sends "0" when no voucher is selected, and otherwise the selected voucher's id.
		fields.put("coupon_id", vouncherIndex < 0 ? "0" : vounchers.get(vouncherIndex).getId());
		fields.put("comment", et_comment.getText().toString());
		fields.put("name", userName);
		fields.put("phone", userPhone);
		fields.put("timestamp", timeStamp);
		List<String> sigList = new ArrayList<String>();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sigList.add(e.getKey() + "=" + e.getValue());
		}
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList) + SIG_SECRET).trim());
		fields.put("sig", sig.toLowerCase());
		// This is org.json's JSONObject, not fastjson's, because Volley's JsonObjectRequest takes
		// that type as its POST body.
		return new JSONObject(fields);
	}

	private void submit() {
		dialog.show();
		// Captured once, it goes into both the signed body and the user-agent header, so the two
		// always carry the same second.
		final String timeStamp = System.currentTimeMillis() / 1000 + "";
		queue.add(new JsonObjectRequest(Request.Method.POST, publicMethod.getEntry() + "/user/neworder", order(timeStamp),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						LogMsg.i("下单response = " + response);
						try {
							JSONObject info = response.getJSONObject("info");
							if ("0".equals(info.getString("result"))) {
								publicMethod.toast("下单成功！");
								// 买菜页收到11后清空已选的商品
								setResult(11);
								// Opens the order list for the new order_id and then finishes, so
								// Back does not return to the submitted form.
								Intent intent = new Intent(SubmitPaymentDetail.this, IndentList.class);
								intent.putExtra("sId", sId);
								intent.putExtra("oId", response.getJSONObject("data").getString("order_id"));
								startActivity(intent);
								finish();
							} else {
								publicMethod.analyResult(info.getString("result"), info.getString("msg"),
										SubmitPaymentDetail.this);
							}
						} catch (JSONException e) {
							// A malformed response is only logged; the dialog was already
							// dismissed before parsing.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						publicMethod.toastError(error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Replaces Volley's default headers with a single user-agent made of version,
				// channel and timestamp joined by |.
				Map<String, String> head = new HashMap<String, String>();
				head.put("user-agent", StaticData.appVer + "|" + CHANNEL + "|" + timeStamp);
				return head;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地址管理选回的地址，记下供下次使用
		if (requestCode == 1 && resultCode == 100) {
			// data must carry extras when result 100 comes back; getStringExtra reads from those
			// same extras.
			addressId = data.getExtras().getString("address_id");
			showAddress(data.getExtras().getString("name"), data.getStringExtra("address"),
					data.getExtras().getString("phone"));
			// Saved to the per-user file so the next onCreate restores this address; commit writes
			// synchronously.
			preferences.edit().putString("addressId", addressId).putString("name", userName)
					.putString("address", userAddress).putString("phone", userPhone).commit();
		}
	}
}
