/*
 * Builds the home screen from one signed request to the zone index endpoint. The response's
 * service list is written to a preferences file, and the rest is parsed into a HomepageBean that
 * fills three views. Trades are sorted by priority and become ViewPager pages of eight grid cells
 * each; the same order groups the merchant list, where each trade's shops follow a name header.
 * Taps open a trade's shop list, a shop's detail, the search screen or the zone picker. The queue,
 * image loader and progress dialog are set up in onCreateView before getData uses them.
 */
package com.mirobex.kuaida.activity.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.CitySelector;
import com.mirobex.kuaida.activity.SearchActivity;
import com.mirobex.kuaida.activity.homepage.convenient.ConvenientList;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.homepage.merlis.HPmerslistAdapter;
import com.mirobex.kuaida.activity.homepage.merlis.LabelItem;
import com.mirobex.kuaida.activity.homepage.merlis.ListItems;
import com.mirobex.kuaida.adapter.BBHomeRecommendAdapter;
import com.mirobex.kuaida.adapter.HomeIndustryAdapter;
import com.mirobex.kuaida.adapter.HomePageIndustryAdapter;
import com.mirobex.kuaida.bean.ConvenientItemBean;
import com.mirobex.kuaida.bean.HomeRecommendBean;
import com.mirobex.kuaida.bean.HomepageBean;
import com.mirobex.kuaida.bean.TradeBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.ComparatorPriority;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.service.LocationMoveService;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页：小区名称、行业、推荐和小区商家，来自一次首页请求。
 */
public class HomePageFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView tv_zonename;
	private ViewPager vp_mygridview;
	private GridView gv_recommend;
	private ListView mlv_merchant;
	/**
	 * Shared queue from SingleRequestQueue; the page request and the image loader both go through
	 * it.
	 */
	private RequestQueue queue;
	private ImageLoader loader;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	/**
	 * Backing list of the merchant ListView, mixing trade name headers and shop rows; show clears
	 * and refills it, and the row click reads it by position.
	 */
	private List<ListItems> merchants = new ArrayList<ListItems>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_homepage, null);
		queue = SingleRequestQueue.getRequestQueue(getActivity());
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getActivity()));
		dialog = CustomProgressDialog.createDialog(getActivity());
		publicMethod = PublicMethod.getInstance(getActivity());
		tv_zonename = (TextView) view.findViewById(R.id.tv_zonename);
		// 当前小区名称
		tv_zonename.setText(publicMethod.getVillageName());
		view.findViewById(R.id.ll_zchange).setOnClickListener(this);
		view.findViewById(R.id.rl_search).setOnClickListener(this);
		vp_mygridview = (ViewPager) view.findViewById(R.id.vp_mygridview);
		gv_recommend = (GridView) view.findViewById(R.id.gv_recommend);
		mlv_merchant = (ListView) view.findViewById(R.id.mlv_merchant);
		mlv_merchant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only rows that are ConvenientItemBean instances open a shop; other rows, such as
				// the trade headers, ignore the tap.
				if (merchants.get(position) instanceof ConvenientItemBean) {
					startActivity(shopInfo(getActivity(), (ConvenientItemBean) merchants.get(position)));
				}
			}
		});
		// The page request is sent each time the view is created, so the data is reloaded whenever
		// this fragment builds its view again.
		getData();
		bindLocationService();
		return view;
	}

	/** 打开商家详情 */
	public static Intent shopInfo(android.content.Context context, ConvenientItemBean bean) {
		// Static and needing only a context and a bean; it builds but does not start the detail
		// intent, passing the shop id, name, opening and closing times and trade id as extras.
		Intent intent = new Intent(context, ShopInfo.class);
		intent.putExtra("mid", bean.getMid());
		intent.putExtra("name", bean.getName());
		intent.putExtra("oTime", bean.getOpen_time());
		intent.putExtra("cTime", bean.getClose_time());
		intent.putExtra("tradeId", bean.getTrade_id());
		return intent;
	}

	/**
	 * Signs the request: the name=value pairs are joined by packageStringToUrl, the secret is
	 * appended, the result is trimmed, hashed with CipherUtil and lowercased. The query string
	 * repeats the same channel, version, zid and timestamp, so changing a parameter in one place
	 * and not the other makes them disagree.
	 */
	private void getData() {
		// Seconds since the epoch, computed once and used in both the signature and the URL.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String channel = "YOUR_CHANNEL_ID";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("zid=" + publicMethod.getZid());
		sigList.add("timestamp=" + timestamp);
		String sig = CipherUtil.generatePassword((publicMethod.packageStringToUrl(sigList)
				+ "YOUR_SIGNING_SECRET").trim());
		String url = publicMethod.getEntry() + "/zone/index?channel=" + channel + "&app_ver="
				+ StaticData.appVer + "&zid=" + publicMethod.getZid() + "&timestamp=" + timestamp
				+ "&sig=" + sig.toLowerCase();
		LogMsg.i("首页url = " + url);
		// Offline, nothing is sent and the dialog never shows, so the views stay empty.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					JSONObject object = JSONObject.parseObject(response);
					JSONObject info = object.getJSONObject("info");
					// A result of "0" means success; any other code goes to analyResult together
					// with its message.
					if ("0".equals(info.getString("result"))) {
						JSONObject data = object.getJSONObject("data");
						// Services are saved before show runs, so the preferences are already
						// committed even if building the views throws.
						saveServices(data.getJSONArray("service"));
						// data is written back to text and parsed again as a HomepageBean; its
						// trade, zbanner and merchant fields stay JSON strings, and show parses
						// them into lists.
						show(JSONObject.parseObject(data.toJSONString(), HomepageBean.class));
					} else {
						publicMethod.analyResult(info.getString("result"), info.getString("msg"), getActivity());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The dialog is dismissed on both paths, so a failed request does not leave it
					// showing.
					dialog.dismiss();
					publicMethod.toastError(error);
				}
			}));
		}
	}

	/** 服务记录：名称,流程,代码,图片,排序,id，以服务id为键 */
	private void saveServices(JSONArray services) {
		// Each service is stored under its id. Keys from earlier loads that are missing from this
		// response are not removed, and commit writes synchronously.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("services", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < services.size(); i++) {
			JSONObject s = services.getJSONObject(i);
			// Example: {id:"7", name:"A", process:"p", code:"c", image:"i.png", sort:"2"} is
			// stored as key "7" with the value "A,p,c,i.png,2,7"; a missing field is joined as the
			// text null.
			editor.putString(s.getString("id"), s.getString("name") + "," + s.getString("process") + ","
					+ s.getString("code") + "," + s.getString("image") + "," + s.getString("sort") + ","
					+ s.getString("id"));
		}
		editor.commit();
	}

	/**
	 * trades is sorted in place first, and that single order drives both the pager pages and the
	 * merchant grouping.
	 */
	private void show(HomepageBean bean) {
		List<TradeBean> trades = JSONArray.parseArray(bean.getTrade(), TradeBean.class);
		Collections.sort(trades, new ComparatorPriority());
		// The whole array is passed to every page's adapter and is not split per page.
		String[] tradeMerchant = bean.getTrade_merchant().split(",");
		// 每页8个行业
		List<View> pages = new ArrayList<View>();
		// The loop steps by eight and takes one sublist per page: 19 trades give [0,8), [8,16) and
		// [16,19), which is three pages; with no trades there are no pages.
		for (int i = 0; i < trades.size(); i += 8) {
			GridView gvIndustry = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_industry, null);
			// page is a view over the sorted trades. The click listener captures it, so position
			// indexes into this page alone and not into the full list.
			final List<TradeBean> page = trades.subList(i, Math.min(i + 8, trades.size()));
			gvIndustry.setAdapter(new HomeIndustryAdapter(getActivity(), page, tradeMerchant, publicMethod, loader));
			gvIndustry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Intent intent = new Intent(getActivity(), ConvenientList.class);
					intent.putExtra("tradeId", page.get(position).getId());
					intent.putExtra("name", page.get(position).getName());
					startActivity(intent);
				}
			});
			pages.add(gvIndustry);
		}
		vp_mygridview.setAdapter(new HomePageIndustryAdapter(pages));

		// Recommendation banners come from the zbanner field, and the file URL is handed to their
		// adapter.
		List<HomeRecommendBean> recommends = JSONArray.parseArray(bean.getZbanner(), HomeRecommendBean.class);
		gv_recommend.setAdapter(new BBHomeRecommendAdapter(getActivity(), recommends, loader,
				publicMethod.getFileUrl(), publicMethod));

		// 按行业分组，每组前加行业名称
		List<ConvenientItemBean> shops = JSONArray.parseArray(bean.getMerchant(), ConvenientItemBean.class);
		// Cleared first so a second load does not append duplicates to the field-backed list.
		merchants.clear();
		// Trades set the group order and shops keep server order inside each group. A trade with
		// no shops gets no header, and a shop whose trade_id matches no trade is left out.
		// Example: trades A(id 1) and B(id 2) with shops s1(2), s2(1) and s3(2) give [A, s2, B,
		// s1, s3].
		for (TradeBean trade : trades) {
			// The flag is set when the header is added, so each header appears once, just before
			// its trade's first shop.
			boolean labeled = false;
			for (ConvenientItemBean shop : shops) {
				if (trade.getId().equals(shop.getTrade_id())) {
					if (!labeled) {
						merchants.add(new LabelItem(trade.getName()));
						labeled = true;
					}
					merchants.add(shop);
				}
			}
		}
		mlv_merchant.setAdapter(new HPmerslistAdapter(merchants, getActivity(), loader, publicMethod));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zchange:
			// The host activity is finished after the zone picker starts, so it is not left
			// underneath the picker.
			startActivity(new Intent(getActivity(), CitySelector.class));
			getActivity().finish();
			break;
		case R.id.rl_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// Search is scoped to the current zone id.
			intent.putExtra("zid", publicMethod.getZid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 小区已知后绑定定位服务，进入别的小区时由它提示
	 */
	private void bindLocationService() {
		// Binds through the application context with BIND_AUTO_CREATE, so the service is created
		// if needed and the binding is not tied to this activity. Both connection callbacks are
		// empty; the binding is only held.
		getActivity().getApplicationContext().bindService(
				new Intent(getActivity(), LocationMoveService.class), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
	}
}
