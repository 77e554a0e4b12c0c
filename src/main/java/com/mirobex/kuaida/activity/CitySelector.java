/*
 * Lets the user pick a city and then a residential zone, and saves the choice before opening Main.
 * onCreate wires one click listener to the hot-city grid, the full city list and the zone list,
 * then calls getCities. Tapping any city stores it in city and calls getVillages, which fetches
 * that city's zones from its loc_entry server, rewrites the mypolys table and swaps the city views
 * for the zone list. Tapping a zone writes city, entry, file_url and zone to the userinfo
 * preferences. Both requests share the progress dialog, the signing routine and one error
 * listener.
 */
package com.mirobex.kuaida.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.login.LoginSecret;
import com.mirobex.kuaida.adapter.HotCitiesGvAdapter;
import com.mirobex.kuaida.bean.CityBean;
import com.mirobex.kuaida.db.DatabaseServiceHelper;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择城市与小区：城市列表来自入口服务器，小区列表来自所选城市的 loc_entry。
 */
public class CitySelector extends Activity implements AdapterView.OnItemClickListener {
	private GridView gvHotCity;
	private ListView lvCities, lvVillages;
	private View llHotCity;
	private TextView tvTitle;
	/**
	 * Hot cities are the entries of the server list whose top is 1, while cities holds the full
	 * list, so a hot city appears in both views.
	 */
	private List<CityBean> hotCities = new ArrayList<CityBean>();
	private List<CityBean> cities = new ArrayList<CityBean>();
	/**
	 * Each zone row is a map with zid, name and address; the SimpleAdapter binds only name and
	 * address to the row's text views.
	 */
	private List<Map<String, String>> villages = new ArrayList<Map<String, String>>();
	private HotCitiesGvAdapter hotAdapter, cityAdapter;
	private SimpleAdapter villageAdapter;
	/**
	 * Set by the last city tap; getVillages and the zone tap both read it, so it has to be
	 * assigned before the zone list can appear.
	 */
	private CityBean city;
	/**
	 * file_url from the latest successful zones response, saved together with the chosen zone.
	 */
	private String fileUrl = "";
	private RequestQueue queue;
	private CustomProgressDialog dialog;
	private PublicMethod publicMethod;
	private String channel = "YOUR_CHANNEL_ID";
	private String secret = "YOUR_SIGN_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityselector);
		queue = SingleRequestQueue.getRequestQueue(this);
		dialog = CustomProgressDialog.createDialog(this);
		publicMethod = PublicMethod.getInstance(this);
		tvTitle = (TextView) findViewById(R.id.tv_cityselect);
		llHotCity = findViewById(R.id.ll_hotcity);
		gvHotCity = (GridView) findViewById(R.id.gv_hotcity);
		lvCities = (ListView) findViewById(R.id.lv_cities);
		lvVillages = (ListView) findViewById(R.id.lv_villages);
		hotAdapter = new HotCitiesGvAdapter(this, hotCities);
		cityAdapter = new HotCitiesGvAdapter(this, cities);
		villageAdapter = new SimpleAdapter(this, villages, R.layout.item_village,
				new String[] { "name", "address" }, new int[] {
						R.id.tv_villagename, R.id.tv_villageaddress });
		gvHotCity.setAdapter(hotAdapter);
		lvCities.setAdapter(cityAdapter);
		lvVillages.setAdapter(villageAdapter);
		gvHotCity.setOnItemClickListener(this);
		lvCities.setOnItemClickListener(this);
		lvVillages.setOnItemClickListener(this);
		getCities();
	}

	/**
	 * 签名：参数排序拼接后加密钥，取摘要。
	 */
	private String sign(List<String> sigList) {
		// Joins the parameters with packageStringToUrl, appends the secret, trims, hashes with
		// CipherUtil.generatePassword and lowercases the result, which is sent as sig.
		return CipherUtil.generatePassword(
				(publicMethod.packageStringToUrl(sigList) + secret).trim())
				.toLowerCase();
	}

	private void getCities() {
		// Seconds since the epoch as text, for example 1234567 ms gives "1234"; the same string
		// goes into the signature and the query so they agree.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timestamp);
		// The query repeats the signed parameters in the same order and adds sig last; sig itself
		// is not part of the signed list.
		String url = LoginSecret.CityPath + "?channel=" + channel + "&app_ver="
				+ StaticData.appVer + "&timestamp=" + timestamp + "&sig="
				+ sign(sigList);
		LogMsg.i("城市列表url = " + url);
		// With no network no request is sent and nothing is shown here.
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(response);
						JSONObject info = object.getJSONObject("info");
						// A result of "0" means success; any other code is passed with its msg to
						// publicMethod.analyResult.
						if ("0".equals(info.getString("result"))) {
							List<CityBean> list = com.alibaba.fastjson.JSONArray
									.parseArray(object.getString("data"), CityBean.class);
							for (CityBean bean : list) {
								if (bean.getTop() == 1) {
									hotCities.add(bean);
								}
							}
							// Both lists are appended to without clearing; getCities is called
							// only from onCreate.
							cities.addAll(list);
							hotAdapter.notifyDataSetChanged();
							cityAdapter.notifyDataSetChanged();
						} else {
							publicMethod.analyResult(info.getString("result"),
									info.getString("msg"), CitySelector.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, createErrorListener()));
		}
	}

	private void getVillages() {
		String timestamp = System.currentTimeMillis() / 1000 + "";
		List<String> sigList = new ArrayList<String>();
		sigList.add("channel=" + channel);
		sigList.add("app_ver=" + StaticData.appVer);
		// city_id is both signed and sent; city is non-null here because onItemClick assigns it
		// just before calling this method.
		sigList.add("city_id=" + city.getCity_id());
		sigList.add("timestamp=" + timestamp);
		// The zone endpoint is on the chosen city's own loc_entry server, not on the server that
		// supplied the city list.
		String url = city.getLoc_entry() + "/zone/list?channel=" + channel
				+ "&app_ver=" + StaticData.appVer + "&city_id="
				+ city.getCity_id() + "&timestamp=" + timestamp + "&sig="
				+ sign(sigList);
		LogMsg.i("小区列表url = " + url);
		if (publicMethod.checkNetwork()) {
			dialog.show();
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(response);
						JSONObject info = object.getJSONObject("info");
						if ("0".equals(info.getString("result"))) {
							JSONObject data = object.getJSONObject("data");
							fileUrl = data.getString("file_url");
							JSONArray zones = data.getJSONArray("zones");
							// Clearing first means a second city tap replaces the zone rows
							// instead of adding to them.
							villages.clear();
							// 小区的范围存入 mypolys，供定位服务判断所在小区
							SQLiteDatabase db = new DatabaseServiceHelper(CitySelector.this).getWritableDatabase();
							// Old rows are deleted so mypolys holds this response's zones; each
							// zone's polys text goes into process and its index i into order_num.
							db.delete("mypolys", null, null);
							for (int i = 0; i < zones.length(); i++) {
								JSONObject zone = zones.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("zid", zone.getString("zid"));
								map.put("name", zone.getString("name"));
								// address and polys use optString, so a zone without them still
								// gets a row with an empty value, while a missing zid or name
								// throws JSONException.
								map.put("address", zone.optString("address"));
								villages.add(map);
								db.execSQL("insert into mypolys(service_id, name, process, order_num) values(?, ?, ?, ?)",
										new Object[] { zone.getString("zid"), zone.getString("name"), zone.optString("polys"), i });
							}
							db.close();
							villageAdapter.notifyDataSetChanged();
							// The views swap only after a successful zones response, so the zone
							// list is never shown before city is set.
							llHotCity.setVisibility(View.GONE);
							lvCities.setVisibility(View.GONE);
							lvVillages.setVisibility(View.VISIBLE);
							tvTitle.setText("选择小区");
						} else {
							publicMethod.analyResult(info.getString("result"),
									info.getString("msg"), CitySelector.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, createErrorListener()));
		}
	}

	/**
	 * Shared by both requests: it dismisses the progress dialog and lets publicMethod.toastError
	 * report the Volley error.
	 */
	private Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				publicMethod.toastError(error);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Zone taps come from lvVillages; any other source is the hot-city grid or the city list,
		// whose items are both CityBean.
		if (parent == lvVillages) {
			Map<String, String> village = villages.get(position);
			SharedPreferences.Editor editor = getSharedPreferences("userinfo",
					MODE_PRIVATE).edit();
			editor.putString("city_id", city.getCity_id() + "");
			editor.putString("entry", city.getLoc_entry());
			editor.putString("file_url", fileUrl);
			editor.putString("zid", village.get("zid"));
			editor.putString("villageName", village.get("name"));
			// commit writes synchronously, so Main reads the new values when it starts.
			editor.commit();
			startActivity(new Intent(this, Main.class));
			// finish removes the selector from the back stack, so going back from Main does not
			// return here.
			finish();
		} else {
			city = (CityBean) parent.getItemAtPosition(position);
			getVillages();
		}
	}
}
