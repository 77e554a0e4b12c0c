/*
 * Shows one activity's details, fetched from the entry server's /zone/actinfo by the id passed in
 * the "id" intent extra. getData signs and sends the GET and, on success, parses data into an
 * ActivityDetailBean and hands it to show. show fills the name, time range, address and
 * introduction text views and builds one image page per picture for the ViewPager. This screen
 * toasts a message when there is no network, which the other screens here do not.
 */
package com.mirobex.kuaida.activity.activites;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.HomePageIndustryAdapter;
import com.mirobex.kuaida.bean.ActivityDetailBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情：按活动列表传来的id从/zone/actinfo取活动的名称、时间、地址、介绍和图片
 */
public class ActivitesDetail extends Activity implements View.OnClickListener {

	private LinearLayout ll_backpage;
	private TextView tv_actname, tv_activity_time, tv_address, tv_introduction;
	private ViewPager vp_activity;
	private RequestQueue queue;
	private ImageLoader loader;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitydetail);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_backpage.setOnClickListener(this);
		tv_actname = (TextView) findViewById(R.id.tv_actname);
		tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		vp_activity = (ViewPager) findViewById(R.id.vp_activity);
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		// A missing id extra is passed on as null and ends up as the text "null" in both the
		// signature and the query.
		getData(getIntent().getStringExtra("id"));
	}

	private void getData(String id) {
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("id=" + id);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timestamp);
		// Signed fields are channel, token, id, app_ver and timestamp in that order, matching the
		// query; sig is lowercased when appended.
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList)
				+ "YOUR_SIGN_SECRET").trim());
		String url = publicMethod.getEntry() + "/zone/actinfo?channel=" + "YOUR_CHANNEL_ID"
				+ "&token=" + publicMethod.getToken() + "&id=" + id + "&app_ver=" + StaticData.appVer
				+ "&timestamp=" + timestamp + "&sig=" + sig.toLowerCase();
		LogMsg.i("活动详情url = " + url);
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LogMsg.i("活动详情response = " + response);
					dialog.dismiss();
					// Parsed with fastjson; result "0" leads to show, and any other code goes to
					// analyResult with its msg.
					JSONObject object = JSONObject.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					if ("0".equals(info.getString("result"))) {
						show(JSONObject.parseObject(object.getString("data"), ActivityDetailBean.class));
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), ActivitesDetail.this);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss();
					publicMethod.toastError(error);
				}
			}));
		} else {
			// Offline, no request is sent and only this toast appears.
			publicMethod.toast("网络未连接，请检查网络");
		}
	}

	private void show(ActivityDetailBean bean) {
		tv_actname.setText(bean.getName());
		// Start and end times are both formatted with the yyyy-MM-dd HH:mm pattern and joined by
		// 至.
		tv_activity_time.setText("时间：" + publicMethod.formatDate1000(bean.getStart_time(), "yyyy-MM-dd HH:mm")
				+ " 至 " + publicMethod.formatDate1000(bean.getEnd_time(), "yyyy-MM-dd HH:mm"));
		tv_address.setText("地点：" + bean.getAddress());
		tv_introduction.setText(bean.getIntroduction());
		// 每张图片一页，没有图片就不显示
		List<View> pages = new ArrayList<View>();
		// getImages must not be null here; each image path becomes a full URL through
		// publicMethod.getImageUrl with the file URL as its base.
		for (String image : bean.getImages()) {
			NetworkImageView iv = new NetworkImageView(this);
			// CENTER_CROP fills the page and crops whatever overflows.
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageUrl(publicMethod.getImageUrl(publicMethod.getFileUrl(), "", image, "1"), loader);
			pages.add(iv);
		}
		vp_activity.setAdapter(new HomePageIndustryAdapter(pages));
		// With no images the pager is hidden completely rather than left empty.
		vp_activity.setVisibility(pages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;

		default:
			break;
		}
	}
}
