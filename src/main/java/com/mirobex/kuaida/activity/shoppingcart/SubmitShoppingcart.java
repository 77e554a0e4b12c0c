/*
 * Builds the order page for one merchant and one service from the cart and places the order.
 * onCreate turns the extras into rows (the merchant header, each goods line with a non-zero
 * quantity, and a delivery-fee and voucher row) and into the content string. It then restores the
 * last chosen address and fetches this user's vouchers for the merchant. realPay is totalMoney
 * minus the chosen voucher's value, floored at 0, and showMoney recomputes it whenever the voucher
 * changes. Submitting needs an address; order() builds the signed fields from the current state,
 * and on success ResultShoppingcart opens and this page closes.
 */
package com.mirobex.kuaida.activity.shoppingcart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.account.MyAddressManager;
import com.mirobex.kuaida.adapter.CouponSelectAdapter;
import com.mirobex.kuaida.bean.BtnshoppintcartYouhui;
import com.mirobex.kuaida.bean.MyCouponItem;
import com.mirobex.kuaida.bean.ShoppingcarMerchants;
import com.mirobex.kuaida.bean.ShoppingcartGoods;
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
 * 提交订单：购物车里一家店一项服务的商品、收货地址、代金券，提交下单。
 */
public class SubmitShoppingcart extends Activity implements View.OnClickListener {

	/**
	 * Used by both the voucher request and the order request.
	 */
	private static final String CHANNEL = "YOUR_CHANNEL_ID";
	private static final String SIG_SECRET = "YOUR_SIGNING_SECRET";

	private LinearLayout ll_backpage;
	private TextView tv_noaddress, tv_username, tv_useraddress, tv_realpay;
	private EditText et_comment;
	private RequestQueue queue;
	private ImageLoader loader;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	private SharedPreferences preferences;
	private ShoppingcarMerchants merchant;
	/**
	 * sId is added to every content entry and sent as service_id. addressId stays null until an
	 * address is saved or picked.
	 */
	private String sId, addressId, userName = "", userPhone = "";
	// 订单内容：商品id,数量,服务id|…
	private String content = "";
	/**
	 * Shown in the merchant row as the total item count.
	 */
	private int nums;
	/**
	 * use is the value of the chosen voucher. It is 0 when no voucher is chosen, and realPay is
	 * derived from it.
	 */
	private double totalMoney, express, use, realPay;
	/**
	 * The order is the merchant first, then the goods, then the voucher row last. The list adapter
	 * and the click listener both index into it.
	 */
	private List<ListItems> items = new ArrayList<ListItems>();
	private MyAdapter adapter = new MyAdapter();
	private List<MyCouponItem> coupons = new ArrayList<MyCouponItem>();
	private CouponSelectAdapter couponAdapter;
	private AlertDialog couponDialog;
	// 选中的代金券，-1为不用
	private int couponIndex = -1;
	/**
	 * "0" is what goes out as coupon_id when no voucher is used.
	 */
	private String couponId = "0";

	// 代金券列表选中的一行画出时，CouponSelectAdapter把"id,折扣"写在d下再发0
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The stored value is "id,discount", and split keeps the id. For example "12,0.9"
			// gives "12". If no voucher id matches, use keeps its previous value.
			couponId = getSharedPreferences("coupon", MODE_PRIVATE).getString("d", "0,").split(",")[0];
			for (MyCouponItem c : coupons) {
				if (c.getId().equals(couponId)) {
					use = Double.parseDouble(c.getDetail().getMoney_use());
				}
			}
			showMoney();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_shoppingcart);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		// The preferences file is named after the user id, so each user has their own saved
		// address.
		preferences = getSharedPreferences(publicMethod.getUserId(), MODE_PRIVATE);
		tv_noaddress = (TextView) findViewById(R.id.tv_noaddress);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_useraddress = (TextView) findViewById(R.id.tv_useraddress);
		tv_realpay = (TextView) findViewById(R.id.tv_realpay);
		et_comment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.ll_userinfo).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);

		// 购物车结算行给的：商品、商家、合计、服务id、件数；配送费在"true"键下时已算在合计里
		Intent intent = getIntent();
		merchant = (ShoppingcarMerchants) intent.getSerializableExtra("merchant");
		totalMoney = intent.getDoubleExtra("totalMoney", 0);
		sId = intent.getStringExtra("sId");
		nums = intent.getIntExtra("nums", 0);
		// The fee arrives as a float under the key "true". It is only shown and sent, never added
		// to realPay here.
		express = intent.getFloatExtra("true", 0);
		items.add(merchant);
		// Goods with quantity "0" are skipped. For example, goods 11 ×2 and goods 15 ×1 with sId 3
		// give content "11,2,3|15,1,3".
		for (ShoppingcartGoods goods : (List<ShoppingcartGoods>) intent.getSerializableExtra("content")) {
			if (!"0".equals(goods.getNums())) {
				items.add(goods);
				content += ("".equals(content) ? "" : "|") + goods.getGoods_id() + "," + goods.getNums() + "," + sId;
			}
		}
		items.add(new BtnshoppintcartYouhui());
		ListView lv = (ListView) findViewById(R.id.lv_payment_dishes);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the voucher row at the end reacts to taps.
				if (items.get(position) instanceof BtnshoppintcartYouhui) {
					showCoupons();
				}
			}
		});

		// 上次选的收货地址
		addressId = preferences.getString("addressId", null);
		// The last saved address is shown only when its id was saved.
		if (addressId != null) {
			showAddress(preferences.getString("name", ""), preferences.getString("address", ""),
					preferences.getString("phone", ""));
		}
		// Before any voucher is chosen, use is 0, so realPay equals totalMoney.
		showMoney();
		getCoupons();
	}

	private void showAddress(String name, String address, String phone) {
		userName = name;
		userPhone = phone;
		tv_noaddress.setVisibility(View.GONE);
		tv_username.setText(name + "  " + phone);
		tv_useraddress.setText(address);
	}

	/** 实付 = 合计 − 代金券，不小于0 */
	private void showMoney() {
		// For example, a total of 30 with a 50 voucher pays 0, not −20.
		realPay = Math.max(0, totalMoney - use);
		tv_realpay.setText("实付 ￥" + publicMethod.formatNumber00(realPay, null));
		// Refreshing the list redraws the voucher row, which shows the discount.
		adapter.notifyDataSetChanged();
	}

	/** 用户在这家店的代金券 */
	private void getCoupons() {
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + CHANNEL);
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("mid=" + merchant.getMid());
		sigList.add("timestamp=" + timestamp);
		// The token is part of both the signature and the query, so the request is tied to the
		// logged-in user.
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList) + SIG_SECRET).trim());
		String url = publicMethod.getEntry() + "/user/myvouncher?channel=" + CHANNEL + "&token=" + publicMethod.getToken()
				+ "&app_ver=" + StaticData.appVer + "&mid=" + merchant.getMid() + "&timestamp=" + timestamp + "&sig="
				+ sig.toLowerCase();
		if (publicMethod.checkNetwork()) {
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response);
					com.alibaba.fastjson.JSONObject info = object.getJSONObject("info");
					if ("0".equals(info.getString("result"))) {
						// The voucher dialog's adapter shares this same list. The refresh updates
						// the "n available" text in the voucher row.
						coupons.addAll(JSONArray.parseArray(object.getString("data"), MyCouponItem.class));
						adapter.notifyDataSetChanged();
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), SubmitShoppingcart.this);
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
	private void showCoupons() {
		// The dialog is built once and reused, so the selection survives closing and reopening it.
		if (couponDialog == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
			ListView lv = (ListView) view.findViewById(R.id.lv_couponList);
			// The adapter gets an editor for the "coupon" preferences and the handler, which is
			// how a selection reaches handleMessage.
			couponAdapter = new CouponSelectAdapter(this, coupons, "1", getSharedPreferences("coupon", MODE_PRIVATE).edit(),
					handler, publicMethod.getFileUrl(), publicMethod, queue);
			lv.setAdapter(couponAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping the selected row clears the selection. With couponIndex 2, tapping 2
					// gives -1 and tapping 1 gives 1.
					couponIndex = position == couponIndex ? -1 : position;
					couponAdapter.setSelectItem(couponIndex);
					couponAdapter.notifyDataSetChanged();
					// A deselect resets the amount right here. A new selection only takes effect
					// later, through the handler.
					if (couponIndex < 0) {
						couponId = "0";
						use = 0;
						showMoney();
					}
				}
			});
			view.findViewById(R.id.iv_close).setOnClickListener(this);
			couponDialog = new AlertDialog.Builder(this).setView(view).create();
		}
		couponDialog.show();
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
			// Request code 1 is matched with result code 100 in onActivityResult.
			startActivityForResult(addressIntent, 1);
			break;
		case R.id.iv_close:
			couponDialog.dismiss();
			break;
		case R.id.tv_submit:
			// An address id that is null or empty blocks the order before any request is made.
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
		// HashMap gives no fixed key order. The signature list is built from the same entries, so
		// the signature and the body always carry the same values.
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("channel", CHANNEL);
		fields.put("token", publicMethod.getToken());
		fields.put("app_ver", StaticData.appVer);
		fields.put("zid", publicMethod.getZid());
		fields.put("mid", merchant.getMid());
		fields.put("service_id", sId);
		// money is the amount actually paid after the voucher, formatted the same way as on
		// screen.
		fields.put("money", publicMethod.formatNumber00(realPay, null));
		fields.put("express_money", publicMethod.formatNumber00(express, null));
		fields.put("content", content);
		fields.put("address_id", addressId);
		fields.put("coupon_id", couponId);
		fields.put("comment", et_comment.getText().toString());
		fields.put("name", userName);
		fields.put("phone", userPhone);
		fields.put("timestamp", timeStamp);
		List<String> sigList = new ArrayList<String>();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sigList.add(e.getKey() + "=" + e.getValue());
		}
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList) + SIG_SECRET).trim());
		// sig is added after it is computed, so it is not part of its own input.
		fields.put("sig", sig.toLowerCase());
		return new JSONObject(fields);
	}

	/** 下单；服务端把这些商品移出购物车 */
	private void submit() {
		// Unlike getCoupons, this request does not check the network first. A failure comes back
		// through the error listener.
		dialog.show();
		queue.add(new JsonObjectRequest(Request.Method.POST, publicMethod.getEntry() + "/user/neworder",
				order(System.currentTimeMillis() / 1000 + ""), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						LogMsg.i("下单response = " + response);
						try {
							JSONObject info = response.getJSONObject("info");
							if ("0".equals(info.getString("result"))) {
								// The result page opens before this page finishes, so the user
								// does not land back on the cart form.
								startActivity(new Intent(SubmitShoppingcart.this, ResultShoppingcart.class));
								finish();
							} else {
								publicMethod.analyResult(info.getString("result"), info.getString("msg"),
										SubmitShoppingcart.this);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地址管理选回的地址，记下供下次使用
		if (requestCode == 1 && resultCode == 100) {
			// Result 100 from the address manager carries the id, name, address and phone. They
			// are saved to the per-user file for the next visit.
			addressId = data.getStringExtra("address_id");
			showAddress(data.getStringExtra("name"), data.getStringExtra("address"), data.getStringExtra("phone"));
			preferences.edit().putString("addressId", addressId).putString("name", userName)
					.putString("address", data.getStringExtra("address")).putString("phone", userPhone).commit();
		}
	}

	/** 商家、商品、配送费与代金券三种行，按各行的getItemViewType */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// The count must cover every value getItemViewType returns, because each type indexes
			// layouts.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).getItemViewType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Index 0 is the merchant, 1 the fee and voucher row, and 2 a goods line. Each row's
			// getItemViewType must match this order.
			int[] layouts = { R.layout.item_sbtshoppintcart_merchant, R.layout.item_sbtshoppintcart_youhui,
					R.layout.item_sbtshoppintcart_goods };
			int type = getItemViewType(position);
			// A recycled view always has the same type, so it already holds the right layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(SubmitShoppingcart.this).inflate(layouts[type], null);
			}
			if (type == 0) {
				((TextView) convertView.findViewById(R.id.tv_sname)).setText(merchant.getName());
				((TextView) convertView.findViewById(R.id.tv_number)).setText("共" + nums + "件");
			} else if (type == 1) {
				((TextView) convertView.findViewById(R.id.tv_yunfei)).setText("配送费 ￥" + publicMethod.formatNumber00(express, null));
				((TextView) convertView.findViewById(R.id.tv_nocoupon)).setText(coupons.isEmpty() ? "无可用代金券" : coupons.size() + "张可用");
				((TextView) convertView.findViewById(R.id.tv_havecoupon)).setText(use > 0 ? "-￥" + publicMethod.formatNumber00(use, null) : "");
			} else {
				ShoppingcartGoods goods = (ShoppingcartGoods) items.get(position);
				((TextView) convertView.findViewById(R.id.tv_goodsname)).setText(goods.getName());
				((TextView) convertView.findViewById(R.id.tv_num)).setText("X" + goods.getNums() + goods.getSku());
				((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + publicMethod.formatNumber00(
						Double.parseDouble(goods.getPrice()) * Integer.parseInt(goods.getNums()), null));
				NetworkImageView iv = (NetworkImageView) convertView.findViewById(R.id.iv_goods);
				// An empty image name passes a null URL, which leaves no image loaded.
				iv.setImageUrl("".equals(goods.getImage()) ? null
						: publicMethod.getImageUrl(publicMethod.getFileUrl(), "", goods.getImage(), "1"), loader);
			}
			return convertView;
		}
	}
}
