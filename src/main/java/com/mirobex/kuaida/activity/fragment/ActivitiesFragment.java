/*
 * Shows the activities page: it builds the view, sizes the banner from the stored screen width,
 * then fetches the page data with a signed GET request through the shared Volley request queue.
 * The success listener loads the banner image and keeps the "lows" shop entry in fields, which
 * onClick later reads to open that shop; the other two tappable views open fixed list screens. A
 * progress dialog is shown just before the request is queued and is dismissed by whichever
 * listener answers.
 */
package com.mirobex.kuaida.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.activites.ActivitiesList;
import com.mirobex.kuaida.activity.activites.NewShopList;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.bean.BannerBean;
import com.mirobex.kuaida.bean.NewShopItemBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFragment extends Fragment implements View.OnClickListener {
	private int width;
	private View view;
	private ImageLoader loader;
	private NetworkImageView ivZbanner;
	private LinearLayout ll_activity;
	private ImageView iv_lowest,iv_newshop;
	private RequestQueue queue;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	/**
	 * Stays "" until a "lows" entry is parsed, and is then set from that entry's mid.
	 */
	private String lowestId = "";
	private BannerBean bannerBean = null;
	/**
	 * Null until a response carries a non-empty "lows" value; onClick takes null to mean there is
	 * no shop to open.
	 */
	private NewShopItemBean lowestBean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_activities, null);
		// initComponent must run before getData, which uses the queue, dialog and publicMethod
		// that it creates.
		initComponent();
		getData();
		return view;
	}

	private void initComponent() {
		queue = SingleRequestQueue.getRequestQueue(getActivity());
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getActivity()));
		dialog = CustomProgressDialog.createDialog(getActivity());
		publicMethod = PublicMethod.getInstance(getActivity());
		ivZbanner = (NetworkImageView) view.findViewById(R.id.iv_zbanner);
		// Reads 0 when no width was ever stored; the banner then keeps its height from the layout
		// file.
		width = getActivity().getSharedPreferences("display", Context.MODE_PRIVATE).getInt("width", 0);
		if(width!=0){
			// Height is 23/64 of the width with integer division, e.g. 1080 * 23 = 24840, / 64 =
			// 388.
			int bannerHeight = width*23/64;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivZbanner.getLayoutParams();
			params.height =bannerHeight;
			ivZbanner.setLayoutParams(params);
		}
		ll_activity = (LinearLayout) view.findViewById(R.id.ll_activity);
		iv_lowest = (ImageView) view.findViewById(R.id.iv_lowest);
		iv_newshop = (ImageView) view.findViewById(R.id.iv_newshop);
		ll_activity.setOnClickListener(this);
		iv_lowest.setOnClickListener(this);
		iv_newshop.setOnClickListener(this);
	}

	/**
	 * Only closes the progress dialog; a failed request shows the user no message and leaves the
	 * page unfilled.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		};
	}
	
	private void getData() {
		List<String> sigList = new ArrayList<String>();
		// Unix time in whole seconds, sent both in the signed list and in the URL.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String channel = "YOUR_CHANNEL_ID";
		String token = publicMethod.getToken();
		// The signature covers these six name=value pairs in this order; changing a pair or its
		// order changes the sig.
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("zid=" + publicMethod.getZid());
		sigList.add("city_id=" + publicMethod.getCityId());
		sigList.add("token=" + token);
		sigList.add("timestamp=" + timestamp);
		String secret = "YOUR_SIGNING_SECRET";

		LogMsg.i("sig = " + publicMethod.packageStringToUrl(sigList));

		// The packed pair string has the secret appended and is trimmed before hashing; the URL
		// carries the result in lower case.
		String sig = CipherUtil
				.generatePassword((publicMethod.packageStringToUrl(sigList)
						+ secret).trim());
		// Carries the same values that were signed, so any value changed here must also change in
		// sigList.
		String url = publicMethod.getEntry() + "/zone/actindex" + "?channel="
				+ channel + "&zid=" + publicMethod.getZid() + "&app_ver="
				+ StaticData.appVer + "&city_id=" + publicMethod.getCityId()
				+ "&sig=" + sig.toLowerCase() + "&token=" + token
				+ "&timestamp=" + timestamp;
		LogMsg.i("活动首页url = " + url);
		// When offline the dialog is never shown and only a toast appears, so nothing is left to
		// dismiss.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			StringRequest request = new StringRequest(url,
					createMyReqSuccessListener(0), createMyReqErrorListener());
			queue.add(request);
		} else {
			Toast.makeText(getActivity(), "网络未连接，请检查网络", Toast.LENGTH_SHORT)
					.show();
		}

	}

	private Response.Listener<String> createMyReqSuccessListener(final int type) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.i("活动首页response = " + response);
				try {
					JSONObject object = new JSONObject(response);
					JSONObject infoObject = object.getJSONObject("info");
					String result = infoObject.getString("result");
					// Only result "0" is treated as success; any other code is handed with its msg
					// to analyResult.
					if ("0".equals(result)) {
						if(object.has("data")){
							JSONObject dataObject = object.getJSONObject("data");
							// isNull is true both for a missing key and for a JSON null, so in
							// either case the banner keeps its current image.
							if (!dataObject.isNull("zBanner")) {
								bannerBean = com.alibaba.fastjson.JSONObject.parseObject(dataObject.getString("zBanner"), BannerBean.class);
								String url = publicMethod.getImageUrl(publicMethod.getFileUrl(), "", bannerBean.getBanner(), "1");
								ivZbanner.setImageUrl(url, loader);
							}
							
							boolean has = !dataObject.isNull("lows");
							// getString throws JSONException when "lows" is absent, before has is
							// checked, since & evaluates both sides; has skips a JSON null and the
							// length test over 2 an empty object or array text.
							if(dataObject.getString("lows").length()>2 & has){
								 lowestBean = com.alibaba.fastjson.JSONObject.parseObject(dataObject.getString("lows"), NewShopItemBean.class);
								 lowestId = lowestBean.getMid();
							}
						}
						
					} else {
						publicMethod.analyResult(result, infoObject.getString("msg"), getActivity());
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Placed after the try block so the dialog also closes when the response is not
				// valid JSON or lacks "info".
				dialog.dismiss();
			}
		};
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_activity:
			intent = new Intent(getActivity(), ActivitiesList.class);
			break;
		case R.id.iv_newshop:
			intent = new Intent(getActivity(), NewShopList.class);
			break;
		case R.id.iv_lowest:
			// Without a parsed "lows" entry the intent stays null, so tapping this view does
			// nothing.
			if(!(lowestBean==null || "".equals(lowestBean.toString()))){
				intent = new Intent(getActivity(),ShopInfo.class);
				intent.putExtra("mid", lowestId);
				intent.putExtra("name", lowestBean.getName());
			}
			break;
		default:
			break;
		}
		if(intent!=null)
			startActivity(intent);
	}
}
