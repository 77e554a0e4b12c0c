/*
 * Shows a shopping cart fetched from the server as one flat list of rows, and lets the user change
 * quantities, delete goods and go on to checkout for each service group. onResume clears all state
 * and sends a signed GET built by jointUrl. netWorkVisit flattens each cart entry into listItems:
 * a merchant row, then for each service id under "H" or "S" a header row, its goods rows and a
 * settlement row. MyAdapter draws these four row kinds, edits goods counts and settlement totals
 * in place, and records every bound goods row in lists. When a count drops to zero, that goods is
 * kept in goodmid, goodsid and serviceid, and a confirm dialog posts the rest of its group to the
 * update endpoint; its reply makes onResume reload everything.
 */
package com.mirobex.kuaida.activity.shoppingcart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.ShoppingcarMerchants;
import com.mirobex.kuaida.bean.ShoppingcartGoods;
import com.mirobex.kuaida.bean.ShoppingcartJiesuan;
import com.mirobex.kuaida.bean.ShoppingcartProcess;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods and settlement rows point at their merchant and settlement rows by index into listItems.
 * Any insert or removal outside netWorkVisit's append order would make those indexes point at the
 * wrong rows.
 */
public class ShoppingCartList extends Activity implements View.OnClickListener{

	/**
	 * Sent as the channel parameter and also signed together with the other parameters in jointUrl
	 * and md5.
	 */
	private static final String			CHANNEL		= "YOUR_CHANNEL_ID";
	/**
	 * Appended after the joined parameter string before CipherUtil.generatePassword makes the sig
	 * value; it is never sent as a parameter itself.
	 */
	private static final String			SIGN_KEY	= "YOUR_SIGN_KEY";

	private LinearLayout				llBackpage;
	private MyAdapter					adapter;
	private RequestQueue				queue;
	private PublicMethod				publicMethod;
	private ImageLoader					loader;
	private SharedPreferences			serviceSp;
	private ListView					lvSpc;
	/**
	 * Row list shared by the parser and the adapter. Each cart entry adds a merchant row, then,
	 * for each service id, a header row, its goods rows and a settlement row, in that order.
	 */
	private List<ListItems>				listItems;
	/**
	 * Holds one ShopInfo per goods-row bind, so it keeps repeats and grows as rows are redrawn.
	 * onResume empties it, and joint reads only the newest entry per goods.
	 */
	private List<ShopInfo>				lists;
	/**
	 * url is the update endpoint used by the delete dialog. goodmid, goodsid and serviceid hold
	 * the goods whose count reached zero, and uploadService, joint and md5 read them later.
	 */
	private String						url, goodmid, goodsid,serviceid;
	/**
	 * Stays true until the first successful cart reply, which attaches the adapter to the
	 * ListView; later replies only notify it.
	 */
	private boolean						isRefresh	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart_list);

		initView();

		// Must exist before onResume, which runs after onCreate and clears it.
		lists = new ArrayList<ShopInfo>();
	}

	/** 初始化控件 **/
	private void initView() {
		queue = SingleRequestQueue.getRequestQueue(this);
		publicMethod = PublicMethod.getInstance(ShoppingCartList.this);
		// Endpoint for the POST that rewrites one service group of a merchant after a delete.
		url = publicMethod.getEntry() + "/user/updatecart";
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		// These preferences map a service id to a comma-separated string whose first part is shown
		// as the group label.
		serviceSp = getSharedPreferences("services", MODE_PRIVATE);
		
		llBackpage = (LinearLayout) findViewById(R.id.ll_backpage);
		llBackpage.setOnClickListener(this);
		listItems = new ArrayList<ListItems>();
		adapter = new MyAdapter();
		lvSpc = (ListView) findViewById(R.id.lv_spc);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		}

	}

	/**
	 * get请求
	 * 
	 * @param url
	 */
	private void netWorkVisit(String url) {
		// 查询参数含 token，不写入日志
		LogMsg.i("url:" + url.split("\\?")[0]);
		// A one-argument StringRequest is a GET. When info.result is 0, the data entries are
		// appended to listItems; any other code and its msg go to publicMethod.analyResult.
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(final String response) {
				LogMsg.i("respsne:" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject infoObject = jsonObject.getJSONObject("info");
						int result = infoObject.getInt("result");
						if(result == 0){
							if(jsonObject.has("data")){
								JSONArray dataArray = jsonObject.getJSONArray("data");
								int length = dataArray.length();
								
								for(int i = 0; i < length; i++){
									int position;
									ShoppingcarMerchants sMerchants = null;
									JSONObject cartEntry = dataArray.getJSONObject(i);
									if(cartEntry.has("merchant")){
										sMerchants = com.alibaba.fastjson.JSONObject.parseObject(cartEntry.getString("merchant"), ShoppingcarMerchants.class);
										listItems.add(sMerchants);
									}
									 // The index of the merchant row just added; every goods row
									 // of this entry stores it as its index and every settlement
									 // row as merposition.
									 position = listItems.size() - 1;
									
									int nums;
									// For an H group, the express fee is added when it is positive
									// and the goods total is below order_money. For example, goods
									// 15, fee 5 and a minimum of 20 give a total of 20 and mark
									// the merchant with setAdd(true).
									if(cartEntry.has("H")){
										nums = 0;
										double money = 0;
										// Each key of this object is a service id that maps to a
										// JSON array of goods.
										JSONObject goodsByService = cartEntry.getJSONObject("H");
										Iterator<String> iterator = goodsByService.keys();
										while(iterator.hasNext()){
											ShoppingcartProcess process = new ShoppingcartProcess();
											String sId = iterator.next();
											process.setsId(sId);
											process.setType("H");
											listItems.add(process);
											List<ShoppingcartGoods> list = com.alibaba.fastjson.JSONArray.parseArray(goodsByService.getString(sId), ShoppingcartGoods.class);
											listItems.addAll(list);
											for(int j = 0; j < list.size(); j++){
												// After addAll, the list size equals the index the
												// settlement row will get. For example, with the
												// merchant at 0, the header at 1 and goods at 2 and
												// 3, the size is 4, and the settlement row is added
												// at index 4.
												list.get(j).setPosition(listItems.size());
												list.get(j).setIndex(position);
												money = money + Double.parseDouble(list.get(j).getPrice()) * Double.parseDouble(list.get(j).getNums());
												nums = nums + Integer.parseInt(list.get(j).getNums());
											}
											if(Double.parseDouble(sMerchants.getExpress_money()) > 0 & Double.parseDouble(sMerchants.getOrder_money()) > money){
												money = money + Double.parseDouble(sMerchants.getExpress_money());
												// The flag lives on the merchant object, so every
												// settlement row of this merchant reads and changes
												// the same flag.
												sMerchants.setAdd(true);
											}
											ShoppingcartJiesuan sJiesuan = new ShoppingcartJiesuan();
											sJiesuan.setList(list);
											sJiesuan.setTotalmoney(money);
											sJiesuan.setMerposition(position);
											sJiesuan.setProcess("H");
											sJiesuan.setsId(sId);
											sJiesuan.setNums(nums);
											listItems.add(sJiesuan);
											// The subtotal and count restart for each service id,
											// so every settlement row covers only its own goods.
											money = 0;
											nums = 0;
										}
									}
									// S groups are built the same way, but they sum in float and
									// never add the express fee.
									if(cartEntry.has("S")){
										Float money = 0.0f;
										nums = 0;
										JSONObject goodsByService = cartEntry.getJSONObject("S");
										Iterator<String> iterator = goodsByService.keys();
										while(iterator.hasNext()){
											ShoppingcartProcess process = new ShoppingcartProcess();
											String sId = iterator.next();
											process.setsId(sId);
											
											process.setType("S");
											listItems.add(process);
											List<ShoppingcartGoods> list = com.alibaba.fastjson.JSONArray.parseArray(goodsByService.getString(sId), ShoppingcartGoods.class);
											listItems.addAll(list);
											for(int j = 0; j < list.size(); j++){
												list.get(j).setPosition(listItems.size());
												list.get(j).setIndex(position);
												money = money + (Float.parseFloat(list.get(j).getPrice()) * Float.parseFloat(list.get(j).getNums()));
												nums = nums + Integer.parseInt(list.get(j).getNums());
											}
											ShoppingcartJiesuan sJiesuan = new ShoppingcartJiesuan();
											sJiesuan.setList(list);
											sJiesuan.setTotalmoney(money);
											sJiesuan.setProcess("S");
											sJiesuan.setsId(sId);
											sJiesuan.setMerposition(position);
											sJiesuan.setNums(nums);
											listItems.add(sJiesuan);
											money = 0.0f;
											nums = 0;
										}
										
									}
								}
							}
							
							// The adapter is attached only once; onResume cleared the lists
							// beforehand, so notifying makes the ListView pick up the rebuilt
							// rows.
							if (isRefresh) {
								isRefresh = false;
								lvSpc.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}else{
							publicMethod.analyResult(result + "", infoObject.getString("msg"), ShoppingCartList.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		queue.add(request);
	}

	/**
	 * The sig covers channel, token, app_ver and timestamp in that order, plus SIGN_KEY. The
	 * timestamp is in whole seconds and is read once, so the signed value and the one in the query
	 * are the same.
	 */
	public String jointUrl() {
		long timestamp = System.currentTimeMillis() / 1000;
		List<String> list = new ArrayList<String>();
		list.add("channel=" + CHANNEL);
		list.add("token=" + publicMethod.getToken());
		list.add("app_ver=" + StaticData.appVer);
		list.add("timestamp=" + timestamp);
		String sig = CipherUtil.generatePassword(publicMethod.packageStringToUrl(list) + SIGN_KEY).trim().toLowerCase();
		return publicMethod.getEntry() + "/user/allmycart?channel=" + CHANNEL + "&token=" + publicMethod.getToken() + "&app_ver=" + StaticData.appVer + "&timestamp="
				+ timestamp + "&sig=" + sig;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both lists are emptied and the adapter notified before the reload, so old rows and old
		// ShopInfo entries never mix with the new reply. This runs on every return to the screen
		// and again after each successful update.
		listItems.clear();
		lists.clear();
		adapter.notifyDataSetChanged();
		netWorkVisit(jointUrl());
	}

	private void upSeviceNetWork(String url) {
		// Posts the body from uploadService to the given url; any successful reply calls onResume,
		// which rebuilds the cart from scratch.
		JsonObjectRequest request = new JsonObjectRequest( Request.Method.POST,url, uploadService(), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				onResume();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			
			}
		});

		// Uses a 20-second timeout and one retry; a backoff multiplier of 1 keeps the retry on the
		// same timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));

		queue.add(request);
	}

	/**
	 * 更新购物车的请求参数
	 * 
	 * @return
	 */

	public JSONObject uploadService() {
		// Reads goodmid, serviceid and the joint content, so those fields must be set before this
		// call. The same timestamp is passed into md5, so the body and the sig agree. joint runs
		// twice, once here and once in md5, and gives the same text both times because lists
		// doesn't change in between.
		long timestamp = System.currentTimeMillis() / 1000;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("channel", CHANNEL);
			jsonObject.put("token", publicMethod.getToken());
			jsonObject.put("app_ver", StaticData.appVer);
			jsonObject.put("mid", goodmid);
			jsonObject.put("content", joint());
			jsonObject.put("service_id", serviceid);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("sig", md5(timestamp).toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * Confirming sends the update for the goods held in goodmid, goodsid and serviceid. Cancelling
	 * only closes the dialog, so the row keeps showing 0 until the next reload.
	 */
	private void setDelDialog() {
		// 对话框是依赖于activity存在的，当传如this的时候，系统会知道，当前的activity存在，
		// 当其依赖的activity finish的时候，对话框也会消失。
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请问:").setMessage("是否要删除本商品!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				upSeviceNetWork(url);
				dialog.dismiss();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}


	/**
	 * Snapshot of one goods row at bind time: the merchant mid, goods id, count string and service
	 * id.
	 */
	private class ShopInfo {
		public String sgoodmid, sgoodsid , sgoodnum,sserviceid;
	}

	/**
	 * Lists every bound goods row of the same merchant and service id except goodsid, as
	 * "goodsId,num,serviceId" joined by "|". For example, the result is "12,2,7|15,1,7". Only the
	 * newest bind of each goods counts, because getView adds a ShopInfo on every bind. The trailing "|"
	 * is cut, and an empty list gives "".
	 */
	private String joint() {
		StringBuffer sb = new StringBuffer();
		for (int i = lists.size() - 1; i >= 0; i --) {
			ShopInfo shopInfo = lists.get(i);
			if (shopInfo.sgoodmid.equals(goodmid)&&shopInfo.sserviceid.equals(serviceid)) {
				if (!shopInfo.sgoodsid.equals(goodsid)) {
					String text = shopInfo.sgoodsid + "," + shopInfo.sgoodnum+","+serviceid;
					// The leading "|" makes the check match whole goods ids only. For example,
					// with "12,2,7|" already added, "|12," is found, but goods id 2 looks for
					// "|2," and isn't mistaken for 12.
					if (!("|" + sb).contains("|" + shopInfo.sgoodsid + ",")) 
						sb.append(text + "|");

				}
			} 
		}
		String content = sb.toString();
		if (content.length() > 0) 
			content = content.substring(0, content.length() - 1);
		
		return content;
	}

	/**
	 * Signs the update body over the same seven fields as uploadService, in the order listed here,
	 * joined by packageStringToUrl with SIGN_KEY appended. uploadService lowercases the result.
	 */
	public String md5(long timestamp) {
		List<String> list = new ArrayList<String>();
		list.add("channel=" + CHANNEL);
		list.add("token=" + publicMethod.getToken());
		list.add("app_ver=" + StaticData.appVer);
		list.add("mid=" + goodmid);
		list.add("service_id=" +serviceid);
		list.add("content=" +joint());
		list.add("timestamp=" + timestamp);

		return CipherUtil.generatePassword(publicMethod.packageStringToUrl(list) + SIGN_KEY).trim();

	}

	/**
	 * Count and total changes stay in memory until a delete posts its group or submit passes them
	 * on to SubmitShoppingcart.
	 */
	class MyAdapter extends BaseAdapter {
		private final int	TYPE1	= 0;
		private final int	TYPE2	= 1;
		private final int	TYPE3	= 2;
		private final int	TYPE4	= 3;

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * Maps each row's own code to 0 to 3; any code other than 0, 1 or 2 falls to TYPE4.
		 * getView then casts by these codes to a merchant, service header, goods or settlement
		 * row.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = listItems.get(position).getItemViewType();
			if (TYPE1 == type) {
				return TYPE1;
			} else if (TYPE2 == type) {
				return TYPE2;
			} else if (TYPE3 == type) {
				return TYPE3;
			} else {
				return TYPE4;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShoppingcarMerchants sMerchants;
			final ShoppingcartProcess sProcess;
			final ShoppingcartGoods sGoods;
			final ShoppingcartJiesuan sJiesuan;
			ViewHolder mHolder;
			ViewHolder1 mHolder1;
			final ViewHolder2 mHolder2;
			ViewHolder3 mHolder3;
			switch (getItemViewType(position)) {
			case TYPE1:
				// 1.初始化布局
				if (convertView == null) {
					mHolder = new ViewHolder();
					convertView = LayoutInflater.from(ShoppingCartList.this).inflate(R.layout.item_shoppingcart_name, null);
					mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}
				sMerchants = (ShoppingcarMerchants) listItems.get(position);
				mHolder.tvName.setText(sMerchants.getName());

				break;
			case TYPE2:
				// 1.初始化布局
				if (convertView == null) {
					mHolder1 = new ViewHolder1();
					convertView = LayoutInflater.from(ShoppingCartList.this).inflate(R.layout.item_shoppingcart_type, null);
					mHolder1.tvType = (TextView) convertView.findViewById(R.id.tv_type);
					mHolder1.llProcess = (LinearLayout) convertView.findViewById(R.id.ll_process);
					convertView.setTag(mHolder1);
				} else {
					mHolder1 = (ViewHolder1) convertView.getTag();
				}
				sProcess = (ShoppingcartProcess) listItems.get(position);
				// A service id missing from the preferences gives "", which splits to one empty
				// part, so the label is blank.
				mHolder1.tvType.setText(serviceSp.getString(sProcess.getsId(), "").split(",")[0]);

				break;
			case TYPE3:
				// 1.初始化布局
				if (convertView == null) {
					mHolder2 = new ViewHolder2();
					convertView = LayoutInflater.from(ShoppingCartList.this).inflate(R.layout.item_shopping_cart_content, null);
					mHolder2.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
					mHolder2.llSubtract = (LinearLayout) convertView.findViewById(R.id.ll_subtract);
					mHolder2.tvGoodsnum = (TextView) convertView.findViewById(R.id.tv_goodsnum);
					mHolder2.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
					mHolder2.ivGoods = (NetworkImageView) convertView.findViewById(R.id.iv_goods);
					mHolder2.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
					mHolder2.tvXiaoji = (TextView) convertView.findViewById(R.id.tv_xiaoji);
					convertView.setTag(mHolder2);
				} else {
					mHolder2 = (ViewHolder2) convertView.getTag();
				}
				sGoods = (ShoppingcartGoods) listItems.get(position);
				// getPosition is the index of this group's settlement row and getIndex that of the
				// merchant row, both set during parsing.
				final ShoppingcartJiesuan sJiesuan2 = (ShoppingcartJiesuan) listItems.get(sGoods.getPosition());
				final ShoppingcarMerchants sMerchants2 = (ShoppingcarMerchants) listItems.get(sGoods.getIndex());
				// A new ShopInfo is recorded on every bind. A rebind after notifyDataSetChanged
				// therefore records the goods' updated nums, which is why joint trusts only the
				// newest entry.
				final ShopInfo shopInfo = new ShopInfo();
				shopInfo.sgoodmid = sMerchants2.getMid();
				shopInfo.sgoodsid = sGoods.getGoods_id();
				shopInfo.sserviceid = sGoods.getService_id();
				shopInfo.sgoodnum = sGoods.getNums();
				// The subtract listener reads this tag when the count reaches zero to know which
				// goods to delete.
				mHolder2.llSubtract.setTag(shopInfo);
				lists.add(shopInfo);
				String imageKey = sGoods.getImage();
				// Overwritten by the real count further down; the click listeners read the text at
				// click time, so they see that count.
				mHolder2.tvGoodsnum.setText("0");
				mHolder2.llAdd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adds one unit: the settlement count goes up by one and its total by one
						// price. For example, a total of 18.5 with a price of 3.2 becomes 21.7.
						String strNum = mHolder2.tvGoodsnum.getText().toString();
						sJiesuan2.setNums(sJiesuan2.getNums()+1);
						int num = Integer.parseInt(strNum);
						num++;	
						mHolder2.tvGoodsnum.setText(num + "");
						sGoods.setNums(num+"");
						double gongji = sJiesuan2.getTotalmoney()+Double.parseDouble(sGoods.getPrice());
						// The running total is rounded to cents after each change.
						gongji = Math.round(gongji * 100) / 100.0;
						mHolder2.tvXiaoji.setText("小计："+Float.parseFloat(sGoods.getPrice()) * num + "元");
						// If the fee had been added and the total without it now meets
						// order_money, the fee is dropped. For example, with a fee of 5 and a
						// minimum of 20, 23 plus 3 gives 26, and 26 minus 5 is 21, so the total
						// becomes 21.
						if(sMerchants2.isAdd()){
							double totalmoeny =gongji-Double.parseDouble(sMerchants2.getExpress_money());
							if(totalmoeny >= Double.parseDouble(sMerchants2.getOrder_money())){
								sMerchants2.setAdd(false);
								gongji = totalmoeny;
							}
						}
						sJiesuan2.setTotalmoney(gongji);
					
						// Redraws the visible rows so the settlement row shows the new total and
						// tip.
						notifyDataSetChanged();
					}
				});

				mHolder2.llSubtract.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String strNum = mHolder2.tvGoodsnum.getText().toString();
						int num = Integer.parseInt(strNum);
						// A count of 0 ignores further subtract taps, so counts never go negative
						// here.
						if (num > 0) {
							sJiesuan2.setNums(sJiesuan2.getNums()-1);
							num--;
							mHolder2.tvGoodsnum.setText(num + "");
							sGoods.setNums(num+"");
							double gongji = sJiesuan2.getTotalmoney()-Double.parseDouble(sGoods.getPrice());
							gongji = Math.round(gongji * 100) / 100.0;
							
							mHolder2.tvXiaoji.setText("小计："+Double.parseDouble(sGoods.getPrice()) * num + "元");
							// If no fee is applied and the total drops below order_money, the fee
							// is added back. For example, with a fee of 5 and a minimum of 20, 21
							// minus 3 gives 18, which becomes 23.
							if(sMerchants2.isAdd()==false & Double.parseDouble(sMerchants2.getExpress_money()) > 0){
								if(gongji < Double.parseDouble(sMerchants2.getOrder_money())){
									sMerchants2.setAdd(true);
									gongji = gongji + Double.parseDouble(sMerchants2.getExpress_money());
								}
							}
							sJiesuan2.setTotalmoney(gongji);
							notifyDataSetChanged();
							// The ShopInfo fields are copied into goodmid, goodsid and serviceid
							// before the dialog opens, because confirming reads them.
							if (num == 0) {
								ShopInfo info = (ShopInfo) v.getTag();
								goodmid = info.sgoodmid;
								goodsid = info.sgoodsid;
								serviceid = info.sserviceid;
								setDelDialog();
							}

						}

					}
				});
				mHolder2.tvGoodsname.setText(sGoods.getName());
				mHolder2.tvPrice.setText(sGoods.getPrice()+"/"+sGoods.getSku());
				mHolder2.tvGoodsnum.setText(sGoods.getNums());
				mHolder2.tvXiaoji.setText("小计："+Float.parseFloat(sGoods.getPrice()) * Integer.parseInt(sGoods.getNums()) + "元");
				if(imageKey != null && !"".equals(imageKey)){
					String imageUrl = publicMethod.getImageUrl(publicMethod.getFileUrl(),"", imageKey, "1");
					mHolder2.ivGoods.setImageUrl(imageUrl, loader);
				}

				break;

			default:// 第4中布局
					// 1.初始化布局
				if (convertView == null) {
					mHolder3 = new ViewHolder3();
					convertView = LayoutInflater.from(ShoppingCartList.this).inflate(R.layout.item_shopping_cart_jiesuan, null);
					mHolder3.tvToalmoney = (TextView) convertView.findViewById(R.id.tv_totalmoney);
					mHolder3.tvTishi = (TextView) convertView.findViewById(R.id.tv_tishi);
					mHolder3.tvSubmit = (TextView) convertView.findViewById(R.id.tv_submit);
					convertView.setTag(mHolder3);
				} else {
					mHolder3 = (ViewHolder3) convertView.getTag();
				}
				sJiesuan = (ShoppingcartJiesuan) listItems.get(position);
				// merposition was set while parsing, so this is the merchant whose fee flag and
				// amounts this group uses.
				final ShoppingcarMerchants sMerchants3 = (ShoppingcarMerchants) listItems.get(sJiesuan.getMerposition());
				mHolder3.tvSubmit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checkout is allowed only while the group still has at least one unit;
						// otherwise a toast is shown.
						if(sJiesuan.getNums()>0){
							sJiesuan.getList();
							Intent intent = new Intent(ShoppingCartList.this, SubmitShoppingcart.class);
							intent.putExtra("content", (Serializable) sJiesuan.getList());
							intent.putExtra("merchant", sMerchants3);
							intent.putExtra("totalMoney", sJiesuan.getTotalmoney());
							intent.putExtra("sId", sJiesuan.getsId());
							intent.putExtra("nums", sJiesuan.getNums());
							// The extra's key is the text "true" or "false" from the merchant's
							// fee flag, and its value is the express fee as a float.
							intent.putExtra(sMerchants3.isAdd()+"", Float.parseFloat(sMerchants3.getExpress_money()));
							
							startActivity(intent);
						}else{
							publicMethod.toast("商品数量不能为0！");
						}
						
					}
				});
				// Cleared first because recycled views may still show the tip of another group.
				mHolder3.tvTishi.setText("");
				if(sMerchants3.isAdd()){
					mHolder3.tvTishi.setText("配送费"+sMerchants3.getExpress_money()+"元,满"+sMerchants3.getOrder_money()+"元免配送费");
				}
				mHolder3.tvToalmoney.setText("总计：" + sJiesuan.getTotalmoney() + "元");
				break;

			}

			return convertView;
		}

		class ViewHolder {
			TextView	tvName;
		}

		class ViewHolder1 {
			TextView		tvType;
			LinearLayout	llProcess;
		}

		class ViewHolder2 {
			TextView			tvGoodsname, tvPrice, tvGoodsnum, tvXiaoji;
			NetworkImageView	ivGoods;
			LinearLayout		llAdd, llSubtract;
		}

		class ViewHolder3 {
			TextView	tvToalmoney, tvTishi, tvSubmit;
		}

	}

	

}
