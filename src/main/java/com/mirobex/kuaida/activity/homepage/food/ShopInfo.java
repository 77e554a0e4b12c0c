/*
 * Fetches one merchant's details from /merchant/info by mid and fills every section from the
 * single "data" object: name, address and phone, an image pager, the service grid, coupons and
 * vouchers, recommended goods and reviews. show() keeps that object in the shop field, which the
 * phone dialog, the search button, openService and orderSeeHouse all read later. openService
 * routes a tapped service: process "H" opens the vegetable list, or just finishes when this page
 * was reached from it. Service id "4" opens online booking, and ids "7" and "8" book a row from
 * the house list through OrderSeeHouse.
 */
package com.mirobex.kuaida.activity.homepage.food;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.SearchGoodActivity;
import com.mirobex.kuaida.activity.buyfood.VegetableLists;
import com.mirobex.kuaida.activity.homepage.OrderOnline;
import com.mirobex.kuaida.activity.house.OrderSeeHouse;
import com.mirobex.kuaida.adapter.GoodsAdapter;
import com.mirobex.kuaida.adapter.HomePageIndustryAdapter;
import com.mirobex.kuaida.adapter.HouseInfoAdapter;
import com.mirobex.kuaida.adapter.OnSaleDiscountAdapter;
import com.mirobex.kuaida.adapter.OnSaleVouncherAdapter;
import com.mirobex.kuaida.adapter.ServiceTypeAdapter;
import com.mirobex.kuaida.adapter.convenient.CInfoAdapter;
import com.mirobex.kuaida.bean.BuyCai;
import com.mirobex.kuaida.bean.DiscountOfCoupon;
import com.mirobex.kuaida.bean.EvaluateBean;
import com.mirobex.kuaida.bean.GoodsBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家详情：名称、地址、电话、图片、服务、优惠、推荐商品和评价，来自一次商家请求。
 */
public class ShopInfo extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage, ll_discount, ll_recommend;
	private TextView tv_title, tv_name, tv_address, tv_phone;
	private ViewPager vp_shopimg;
	private GridView gv_service, gv_goods;
	private ListView lv_mydiscount, lv_myvoucher, lv_comment;
	private RequestQueue queue;
	private ImageLoader loader;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	/**
	 * Built in show() by initCallDialog, once the phone number is known.
	 */
	private AlertDialog callDialog;
	// 从买菜页进来时，商品服务返回买菜页，不再新开一个（新开会清空购物车）
	private boolean isVegetables;
	/**
	 * Null until the first successful response, and read by every click path that launches another
	 * screen.
	 */
	private JSONObject shop;
	// 服务记录：名称,流程,代码,图片,排序,id
	private List<String> services = new ArrayList<String>();
	// 预约的商品（房源、家政服务）
	private List<Map<String, String>> houses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 标题为商家名称
		tv_title.setText(getIntent().getStringExtra("name"));
		// Defaults to false when the extra is absent.
		isVegetables = getIntent().getBooleanExtra("isVegetables", false);
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		vp_shopimg = (ViewPager) findViewById(R.id.vp_shopimg);
		gv_service = (GridView) findViewById(R.id.gv_service);
		ll_discount = (LinearLayout) findViewById(R.id.ll_discount);
		lv_mydiscount = (ListView) findViewById(R.id.lv_mydiscount);
		lv_myvoucher = (ListView) findViewById(R.id.lv_myvoucher);
		ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
		gv_goods = (GridView) findViewById(R.id.gv_goods);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		// The grid is wired early, but services is empty until show() fills it, so no row can be
		// tapped before the data arrives. openService reads index 1 as the process and index 5 as
		// the id, so no field may contain a comma.
		gv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openService(services.get(position).split(","));
			}
		});
		// mid comes from the intent extras; the title was already set from the "name" extra.
		getData(getIntent().getStringExtra("mid"));
	}

	private void getData(String mid) {
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String channel = "YOUR_CHANNEL_ID";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("mid=" + mid);
		sigList.add("timestamp=" + timestamp);
		// The signature covers channel, app_ver, mid and timestamp, which is the same set of
		// values as the query string, in that order.
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList)
				+ "YOUR_SIGNING_SECRET").trim());
		String url = publicMethod.getEntry() + "/merchant/info?channel=" + channel + "&app_ver="
				+ StaticData.appVer + "&mid=" + mid + "&timestamp=" + timestamp + "&sig=" + sig.toLowerCase();
		LogMsg.i("商家详情url = " + url);
		// Without a network nothing is requested and the page stays empty apart from the title.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					JSONObject object = JSONObject.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					// Only result "0" fills the page. Any other code goes to analyResult with the
					// server message.
					if ("0".equals(info.getString("result"))) {
						show(object.getJSONObject("data"));
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), ShopInfo.this);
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

	private void show(JSONObject data) {
		shop = data;
		tv_name.setText(data.getString("name"));
		tv_address.setText(data.getString("address"));
		tv_phone.setText(data.getString("phone"));
		initCallDialog(data.getString("phone"));
		// The phone row and the search button are wired only here, because their handlers read
		// shop.
		findViewById(R.id.ll_tel).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);

		List<View> pages = new ArrayList<View>();
		// Each image name becomes one CENTER_CROP page of the pager, loaded through the shared
		// ImageLoader.
		for (String image : data.getJSONArray("images").toJavaList(String.class)) {
			NetworkImageView iv = new NetworkImageView(this);
			iv.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
			iv.setImageUrl(publicMethod.getImageUrl(publicMethod.getFileUrl(), "", image, "2"), loader);
			pages.add(iv);
		}
		vp_shopimg.setAdapter(new HomePageIndustryAdapter(pages));

		// Each service is flattened into one comma-joined string of six fields: name, process,
		// code, image, sort, id.
		JSONArray serviceArray = data.getJSONArray("services");
		for (int i = 0; i < serviceArray.size(); i++) {
			JSONObject s = serviceArray.getJSONObject(i);
			services.add(s.getString("name") + "," + s.getString("process") + "," + s.getString("code") + ","
					+ s.getString("image") + "," + s.getString("sort") + "," + s.getString("id"));
		}
		// 1、2、4个服务每行两个，其他每行三个（与ServiceTypeAdapter的布局选择一致）
		gv_service.setNumColumns("1,2,4".contains(services.size() + "") ? 2 : 3);
		gv_service.setAdapter(new ServiceTypeAdapter(services, this, publicMethod, loader,
				publicMethod.getWidth() / 3, data.getString("special_service")));

		// Coupons and vouchers go to separate lists, and the whole discount block is hidden only
		// when their combined count is 0.
		List<DiscountOfCoupon> coupons = JSONArray.parseArray(data.getString("coupon"), DiscountOfCoupon.class);
		List<DiscountOfCoupon> vounchers = JSONArray.parseArray(data.getString("vouncher"), DiscountOfCoupon.class);
		lv_mydiscount.setAdapter(new OnSaleDiscountAdapter(coupons, this, loader, queue, dialog, publicMethod));
		lv_myvoucher.setAdapter(new OnSaleVouncherAdapter(vounchers, this, loader, publicMethod));
		ll_discount.setVisibility(coupons.size() + vounchers.size() > 0 ? View.VISIBLE : View.GONE);

		// The goods list is turned into an array because GoodsAdapter takes one. The recommend
		// block is hidden when that array is empty.
		GoodsBean[] goods = JSONArray.parseArray(data.getString("goods"), GoodsBean.class).toArray(new GoodsBean[0]);
		gv_goods.setAdapter(new GoodsAdapter(goods, this, loader, publicMethod));
		ll_recommend.setVisibility(goods.length > 0 ? View.VISIBLE : View.GONE);

		EvaluateBean[] evaluate = JSONArray.parseArray(data.getString("evaluate"), EvaluateBean.class)
				.toArray(new EvaluateBean[0]);
		// The review list is always set, even when it is empty.
		lv_comment.setAdapter(new CInfoAdapter(evaluate, this, loader, queue, publicMethod.getFileUrl(), publicMethod));

		// House rows are kept as string maps, keyed by fields such as service_id, sku, name, price
		// and image. Only services "7" and "8" use them.
		houses = JSONObject.parseObject(data.getString("house"), new TypeReference<List<Map<String, String>>>() {
		});
	}

	/** 拨打商家电话的提示框 */
	private void initCallDialog(String phone) {
		// Both buttons of the inflated view report to this activity's onClick, through
		// tv_queryphone and tv_cancletel.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("是否拨打商家电话");
		((TextView) view.findViewById(R.id.tv_phonenum1)).setText("电话:" + phone);
		view.findViewById(R.id.tv_queryphone).setOnClickListener(this);
		view.findViewById(R.id.tv_cancletel).setOnClickListener(this);
		callDialog = new AlertDialog.Builder(this).setView(view).create();
	}

	/** 打开服务：商品服务买菜页，订座，看房（房源列表），家政服务预约 */
	private void openService(String[] service) {
		// Index 5 of the flattened record is the service id, and the branches below test it.
		String sid = service[5];
		String oTime = shop.getString("open_time");
		String cTime = shop.getString("close_time");
		if ("H".equals(service[1])) {
			// Finishing returns to the existing vegetable page rather than stacking a new one on
			// top.
			if (isVegetables) {
				finish();
				return;
			}
			// The merchant JSON is re-parsed into BuyCai by matching field names, then stamped
			// with the tapped service id.
			BuyCai buyCai = JSONObject.parseObject(shop.toJSONString(), BuyCai.class);
			buyCai.setService(sid);
			Intent intent = new Intent(this, VegetableLists.class);
			intent.putExtra("data", JSONObject.toJSONString(buyCai));
			intent.putExtra("style", shop.getString("trade_id"));
			startActivity(intent);
		} else if ("4".equals(sid)) {
			Intent intent = new Intent(this, OrderOnline.class);
			intent.putExtra("mid", shop.getString("mid"));
			intent.putExtra("shopname", shop.getString("name"));
			intent.putExtra("oTime", oTime);
			intent.putExtra("cTime", cTime);
			intent.putExtra("analyBusinessTime", publicMethod.analyBusinessTime(oTime, cTime));
			startActivity(intent);
		} else if ("7".equals(sid) || "8".equals(sid)) {
			// Only the house rows whose service_id equals the tapped id are kept.
			final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> house : houses) {
				if (sid.equals(house.get("service_id"))) {
					rows.add(house);
				}
			}
			if ("7".equals(sid)) {
				// For "7" the first matching row is booked at once, with no picker. At least one
				// matching row must exist, or get(0) throws.
				orderSeeHouse(rows.get(0));
				return;
			}
			// For "8" the user picks a row, and which is the position of that row in rows.
			new AlertDialog.Builder(this).setTitle("房源")
					.setAdapter(new HouseInfoAdapter(this, loader, rows, publicMethod.getFileUrl(), publicMethod),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									orderSeeHouse(rows.get(which));
								}
							}).show();
		}
	}

	/** 预约看房或服务 */
	private void orderSeeHouse(Map<String, String> house) {
		// Merchant fields come from shop and item fields come from the chosen row. sId carries the
		// row's own service_id.
		Intent intent = new Intent(this, OrderSeeHouse.class);
		intent.putExtra("mid", shop.getString("mid"));
		intent.putExtra("sku", house.get("sku"));
		intent.putExtra("shopname", shop.getString("name"));
		intent.putExtra("name", house.get("name"));
		intent.putExtra("price", house.get("price"));
		intent.putExtra("image", house.get("image"));
		intent.putExtra("oTime", shop.getString("open_time"));
		intent.putExtra("cTime", shop.getString("close_time"));
		intent.putExtra("sId", house.get("service_id"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.ll_tel:
			callDialog.show();
			break;
		case R.id.tv_queryphone:
			callDialog.dismiss();
			// ACTION_CALL dials straight away instead of opening the dialer, and it needs the
			// CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.getString("phone"))));
			break;
		case R.id.tv_cancletel:
			callDialog.dismiss();
			break;
		case R.id.tv_search:
			Intent intent = new Intent(this, SearchGoodActivity.class);
			intent.putExtra("mid", shop.getString("mid"));
			intent.putExtra("shopname", shop.getString("name"));
			intent.putExtra("oTime", shop.getString("open_time"));
			intent.putExtra("cTime", shop.getString("close_time"));
			intent.putExtra("style", shop.getString("trade_id"));
			// Only the first id of the comma-separated service field is passed to the search page.
			intent.putExtra("service_id", shop.getString("service").split(",")[0]);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
