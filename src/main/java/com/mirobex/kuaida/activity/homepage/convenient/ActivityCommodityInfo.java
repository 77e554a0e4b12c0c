/*
 * Shows one product and lets the user change how many of it are in the order kept in shared
 * preferences. onCreate shows the passed shop name and image, then sends a signed request when a
 * product id is given. show fills the views, picks the special or regular price and reads the
 * current count from goodslist. The add and reduce buttons are wired only in show, and each change
 * rewrites the goodslist entry and the running total in totleprice, the two files
 * SubmitPaymentDetail reads. A tap on a comment image, reported through the handler, opens that
 * comment's pictures in a dialog pager.
 */
package com.mirobex.kuaida.activity.homepage.convenient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.CommentListAdapter;
import com.mirobex.kuaida.adapter.HomePageIndustryAdapter;
import com.mirobex.kuaida.bean.CommentBean;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情：图片、名称、价格、评价；加减的数量与商品列表记在同一个订单里（goodslist）。
 */
public class ActivityCommodityInfo extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_title, tv_dish_name, tv_dish_price, tv_goodsnum, tv_intro;
	private ViewPager vp_adver;
	private ListView lv_comment;
	private RequestQueue queue;
	private ImageLoader loader;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	/**
	 * goodslist maps a goods id to "count,name,price,image,sku"; totleprice holds one running
	 * float total.
	 */
	private SharedPreferences spGoodsList, spTotlePrice;
	private GoodsItemBean goods;
	private List<CommentBean> comments;
	// 特价商品按特价计
	private boolean special;
	/**
	 * Unit price text used for the display, the running total and the stored entry; it is set in
	 * show.
	 */
	private String price;

	// 点了评价的图片：看这条评价的全部图片
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is the comment's position in comments, and each of that comment's images
			// becomes one page.
			ViewPager pager = new ViewPager(ActivityCommodityInfo.this);
			pager.setAdapter(new HomePageIndustryAdapter(pages(comments.get(msg.arg1).getImage())));
			new AlertDialog.Builder(ActivityCommodityInfo.this).setView(pager).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_info);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_dish_name = (TextView) findViewById(R.id.tv_dish_name);
		tv_dish_price = (TextView) findViewById(R.id.tv_dish_price);
		tv_goodsnum = (TextView) findViewById(R.id.tv_goodsnum);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		vp_adver = (ViewPager) findViewById(R.id.vp_adver);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		spGoodsList = getSharedPreferences("goodslist", MODE_PRIVATE);
		spTotlePrice = getSharedPreferences("totleprice", MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();
		// VegetableLists不传shopname，此时保留默认标题
		if (extras.getString("shopname") != null) {
			tv_title.setText(extras.getString("shopname"));
		}
		// The passed image fills the pager at once as a single page; show replaces it with the
		// full image set when the data arrives.
		if (extras.getString("image") != null) {
			vp_adver.setAdapter(new HomePageIndustryAdapter(pages(new String[] { extras.getString("image") })));
		}
		// 搜索页传的serId是int，买菜页传的是String
		String serId = String.valueOf(extras.get("serId"));
		// 没有商品id（搜索结果的标题行）时只显示传来的商家和图片
		if (extras.getString("id") != null) {
			// With no id, show never runs, so the add and reduce buttons never get their listener.
			getData(extras.getString("mid"), serId, extras.getString("id"));
		}
	}

	private void getData(String mid, String serId, String id) {
		// Signed like the other requests: channel, version, shop id, service id, goods id and
		// timestamp are joined, the secret is appended, and the result is hashed and lowercased.
		// The URL repeats the same values.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String channel = "YOUR_CHANNEL_ID";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("mid=" + mid);
		sigList.add("service_id=" + serId);
		sigList.add("id=" + id);
		sigList.add("timestamp=" + timestamp);
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList)
				+ "YOUR_SIGNING_SECRET").trim());
		String url = publicMethod.getEntry() + "/merchant/goodsinfo?channel=" + channel + "&app_ver="
				+ StaticData.appVer + "&mid=" + mid + "&service_id=" + serId + "&id=" + id + "&timestamp="
				+ timestamp + "&sig=" + sig.toLowerCase();
		LogMsg.i("商品详情url = " + url);
		// Offline, nothing is sent and only the passed shop name and image remain on screen.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					JSONObject object = JSONObject.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					if ("0".equals(info.getString("result"))) {
						show(object.getJSONObject("data"));
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), ActivityCommodityInfo.this);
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
		goods = JSONObject.toJavaObject(data, GoodsItemBean.class);
		comments = JSONArray.parseArray(data.getString("comment"), CommentBean.class);
		// A product counts as special only when special_id is non-null and non-empty, and the
		// price follows that choice: price "5" and special_price "3" with a special_id give "3".
		special = goods.getSpecial_id() != null && !"".equals(goods.getSpecial_id());
		price = special ? goods.getSpecial_price() : goods.getPrice();
		vp_adver.setAdapter(new HomePageIndustryAdapter(pages(goods.getImage())));
		tv_dish_name.setText(goods.getName());
		// The unit is appended only when sku is non-empty: "3.5" with sku "kg" shows ￥3.5/kg.
		tv_dish_price.setText("￥" + price + ("".equals(goods.getSku()) ? "" : "/" + goods.getSku()));
		if (special) {
			tv_intro.setText("特价商品，原价￥" + goods.getPrice() + "，每人限购" + goods.getSpecial_quota() + "件");
		}
		// The shown count is the first field of the stored entry, so reopening the page shows what
		// the order already holds.
		String cache = spGoodsList.getString(goods.getId(), "");
		tv_goodsnum.setText("".equals(cache) ? "0" : cache.split(",")[0]);
		// Wired only once goods exists, because onClick reads goods and price.
		findViewById(R.id.ll_add).setOnClickListener(this);
		findViewById(R.id.ll_reduce).setOnClickListener(this);
		lv_comment.setAdapter(new CommentListAdapter(comments, this, loader, queue, publicMethod.getFileUrl(), handler,
				publicMethod));
	}

	/**
	 * Each image name is resolved against the file URL through getImageUrl. An empty name still
	 * yields a page, just with no URL set.
	 */
	private List<View> pages(String[] images) {
		List<View> pages = new ArrayList<View>();
		for (String image : images) {
			NetworkImageView iv = new NetworkImageView(this);
			iv.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
			if (!"".equals(image)) {
				iv.setImageUrl(publicMethod.getImageUrl(publicMethod.getFileUrl(), "", image, "2"), loader);
			}
			pages.add(iv);
		}
		return pages;
	}

	/** 数量改为num，合计加上add，与列表的商品行写法相同 */
	private void change(int num, float add) {
		tv_goodsnum.setText(num + "");
		// The total moves by the signed amount. With price 3.5, going from 1 to 2 adds 3.5 and
		// reducing subtracts 3.5. Only the first image name is stored, so goods must have at least
		// one image.
		spTotlePrice.edit().putFloat("totleprice", spTotlePrice.getFloat("totleprice", 0) + add).commit();
		// A count of zero removes the entry rather than storing 0, so the confirm screen does not
		// list the item.
		if (num == 0) {
			spGoodsList.edit().remove(goods.getId()).commit();
		} else {
			spGoodsList.edit().putString(goods.getId(), num + "," + goods.getName() + "," + price + ","
					+ goods.getImage()[0] + "," + goods.getSku()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// The current count is read back from the text view, which holds the same number as the
		// stored entry.
		int num = Integer.parseInt(tv_goodsnum.getText().toString());
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.ll_add:
			// 特价商品按限购数，其他按库存，库存为空不限
			String top = special ? goods.getSpecial_quota() : goods.getInventory();
			// Example: a special quota of "2" with num 2 shows 限购2件 and changes nothing; an empty
			// inventory never blocks.
			if (!"".equals(top) && num >= Integer.parseInt(top)) {
				publicMethod.toast(special ? "限购" + top + "件" : "库存不够！");
			} else {
				change(num + 1, Float.parseFloat(price));
			}
			break;
		case R.id.ll_reduce:
			// Reducing stops at zero, so neither the count nor this item's share of the total goes
			// negative.
			if (num > 0) {
				change(num - 1, -Float.parseFloat(price));
			}
			break;

		default:
			break;
		}
	}
}
