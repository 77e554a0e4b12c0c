/*
 * Collects a table booking for one shop and posts it to the server. The booking holds party size,
 * private room or hall, a table number, name, phone, remarks, and a time picked on the
 * Distribution page. onClick drives the flow: the date label starts Distribution for a result,
 * onActivityResult stores the returned date, and submit checks name and phone before
 * submitOrderOnline builds and signs the request. Form values are kept in fields that the spinner
 * listeners, tab clicks and text fields update. A server result of 0 opens the order list and
 * closes this page; any other result goes to PublicMethod.analyResult.
 */
package com.mirobex.kuaida.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.account.IndentList;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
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
 * 预定餐位置
 *
 */
public class OrderOnline extends Activity implements View.OnClickListener {

	private LinearLayout llBackpage,llRoom,llHall,llTable,llView;
	private Button btnSubmit;

	private TextView tvShopName,tvDate;

	private TextView tvRoom,tvHall;

	private ImageView ivRoom,ivHall;

	private Spinner spTable,spNums;

	private ArrayAdapter<?> adapter;

	private EditText etName,etPhone,etRemarks;

	/**
	 * Form defaults are party size 1, type 1 for a private room (0 is hall), table 1 and sex M; no
	 * code in this class changes sex.
	 */
	private String personNum = "1";
	/**
	 * Stays empty until the picker returns a time, and onClick refuses to submit while it is
	 * empty.
	 */
	private String date = "";
	private String type = "1";
	private String tableNum = "1";
	private String name = "";
	private String sex = "M";
	private String phone = "";
	private String remarks = "";
	private String shopName = "";

	private String shopId;
    //传过来的开始送餐时间
    private String oTime;
    //传过来的结束送餐时间
    private String cTime;

	private PublicMethod publicMethod;
	private RequestQueue queue;
	private CustomProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderonline);

		initComponent();
	}

	//提交预定数据
	private void submit(){
		// Values are trimmed, so a name of only spaces counts as empty.
		name = etName.getText().toString().trim();
		phone = etPhone.getText().toString().trim();
		remarks = etRemarks.getText().toString().trim();

		// Name is checked before phone, so each tap reports only the first problem.
		if("".equals(name)){
			publicMethod.toast("请输入您的姓名！");
		}else if(testPhone(phone) == false){
			publicMethod.toast("请正确输入您的手机号码！");
		}else{
			submitOrderOnline();
		}
	}

	/**
	 * 组件初始化
	 */
	private void initComponent(){
		publicMethod = PublicMethod.getInstance(OrderOnline.this);
		queue = SingleRequestQueue.getRequestQueue(OrderOnline.this);
		proDialog = CustomProgressDialog.createDialog(OrderOnline.this);

		llBackpage = (LinearLayout) findViewById(R.id.ll_backpage);
		llBackpage.setOnClickListener(this);

		spNums = (Spinner) findViewById(R.id.sp_nums);

		// One adapter over the numbers array backs both the party-size and table spinners, so both
		// offer the same choices.
		adapter = ArrayAdapter.createFromResource(OrderOnline.this, R.array.numbers, android.R.layout.simple_spinner_dropdown_item); 			

		spNums.setAdapter(adapter); 

		spNums.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { 
				personNum = parent.getItemAtPosition(position).toString();
			} 

			@Override 
			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 

		tvDate = (TextView) findViewById(R.id.tv_date);
		tvDate.setOnClickListener(this);

		llRoom = (LinearLayout) findViewById(R.id.ll_room);
		llHall = (LinearLayout) findViewById(R.id.ll_hall);
		llRoom.setOnClickListener(this);
		llHall.setOnClickListener(this);

		tvRoom = (TextView) findViewById(R.id.tv_room);
		tvHall = (TextView) findViewById(R.id.tv_hall);

		ivRoom = (ImageView) findViewById(R.id.iv_room);
		ivHall = (ImageView) findViewById(R.id.iv_hall);

		//默认包间选中
		llRoom.setEnabled(false);
		tvRoom.setEnabled(false);

		spTable = (Spinner) findViewById(R.id.sp_table);
		spTable.setAdapter(adapter);

		spTable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { 
				tableNum = parent.getItemAtPosition(position).toString();
			} 
			@Override 
			public void onNothingSelected(AdapterView<?> arg0) { 
			} 
		}); 

		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etRemarks = (EditText) findViewById(R.id.et_remarks);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		tvShopName = (TextView) findViewById(R.id.tv_shopname);

		llView = (LinearLayout) findViewById(R.id.ll_view);

		llTable = (LinearLayout) findViewById(R.id.ll_table);
		
		Intent intent = getIntent();
        shopId = intent.getStringExtra("mid");
        shopName = intent.getStringExtra("shopname");
        oTime = intent.getStringExtra("oTime");
        cTime = intent.getStringExtra("cTime");
        // A missing extra counts as business hours; when the flag is false, the submit button is
        // greyed and cannot be clicked.
        boolean isBusiTime = intent.getBooleanExtra("analyBusinessTime", true);
        if(!isBusiTime){
        	// This must follow setOnClickListener above, which makes the view clickable again.
        	btnSubmit.setClickable(false);
        	btnSubmit.setBackgroundColor(Color.parseColor("#C2C2C2"));
        }
        tvShopName.setText(shopName);
	}

	/**
     * 用 | 拼接列表中的字符串
     */
    private String getContent(List<String> list){
    	// Puts | between items and none after the last: [1, 4, 1, d, M] gives 1|4|1|d|M, and an
    	// empty list gives an empty string.
    	StringBuffer p = new StringBuffer();
    	for(int i = 0; i < list.size(); i++){
			if(i < list.size() - 1){
				p.append(list.get(i)).append("|");
			}else if(i == list.size()-1){
        		p.append(list.get(i));
			}
		}
    	return p.toString();
    }

	/**
	 * 提交预定信息
	 */
    private void submitOrderOnline(){
		// The same field values go into both the signed text and the JSON body, so a change to one
		// set of values has to be made to the other as well.
		String url = publicMethod.getEntry() + "/user/neworder";

		final String channelId = "YOUR_CHANNEL_ID";

		String timestamp = (System.currentTimeMillis()/1000)+"";

		//服务类型固定
		String serviceId = "4";
		//预付款固定
		String money = "";
		//预定类型
		String type = this.type;
		//预定人数
		String num = personNum;
		//桌号
		String table = tableNum;
		//预定日期
		String tDate = date;
		//性别
		String sex = this.sex;

        List<String> pcontent = new ArrayList<String>();
        pcontent.add(type);
        pcontent.add(num);
        pcontent.add(table);
        pcontent.add(tDate);
        pcontent.add(sex);
		// For a hall booking for 4 people at table 2, this is RS|0|4|2|<date>|M, where the date
		// part is the picked year-MM-dd HH:mm.
		String content = "RS|" + getContent(pcontent);

		//默认送货上门的地址为 0
		String addressId = "0";
		//配送费
		String expressMoney = "0";

		//备注
		String comment = remarks;

		//姓名
		String name = this.name;

		// These key=value pairs, in this order, are the text that is signed; the JSON body below
		// carries the same values under the same keys.
		List<String> pinfo = new ArrayList<String>();
		pinfo.add("channel=" + channelId);
		pinfo.add("token=" + publicMethod.getToken());
		pinfo.add("app_ver=" + StaticData.appVer);
		pinfo.add("zid=" + publicMethod.getZid());
		pinfo.add("mid=" + shopId);
		pinfo.add("service_id=" + serviceId);
		pinfo.add("money=" + money);
		pinfo.add("content=" + content);
		pinfo.add("timestamp=" + timestamp);
		pinfo.add("address_id=" + addressId);
		pinfo.add("express_money=" + expressMoney);
		pinfo.add("comment=" + comment);
		pinfo.add("name=" + name);
		pinfo.add("phone=" + phone);
		pinfo.add("user_time=" + tDate);

		// packageStringToUrl joins the pairs into one string and a fixed suffix is appended;
		// CipherUtil.generatePassword turns the trimmed text into sig, which is sent in lower
		// case.
		String contents = publicMethod.packageStringToUrl(pinfo);
		contents += "YOUR_SIGN_SECRET";

		String sig = CipherUtil.generatePassword(contents.trim());

		JSONObject params = new JSONObject();
		// A JSONException is only printed, and the request still goes out with the keys that were
		// added.
		try{
			params.put("channel",channelId);
			params.put("token",publicMethod.getToken());
			params.put("app_ver",StaticData.appVer);
			params.put("zid", publicMethod.getZid());
			params.put("mid", shopId);
			params.put("service_id", serviceId);
			params.put("money", "");
			params.put("content", content);
			params.put("timestamp", timestamp);
			params.put("address_id","0");
			params.put("express_money", "0");
			params.put("comment", comment);
			params.put("name", name);
			params.put("user_time", tDate);
			params.put("phone", phone);
			params.put("sig",sig.toLowerCase());
		}catch (JSONException j){
			j.printStackTrace();
		}
		// With no network, nothing is sent and no dialog is shown.
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			// The header reuses the signed timestamp, so it is copied into a final local for the
			// anonymous request class.
			final String finalTimestamp = timestamp;
			JsonObjectRequest peq = new JsonObjectRequest(Request.Method.POST,url,params,
					createMyJsonReqSuccessListener(),
					createMyJsonReqErrorListener()){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError{
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("user-agent",StaticData.appVer +"|"+channelId+"|"+ finalTimestamp);
					return headers;
				}
			};
			// 30-second timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps
			// the same timeout.
			peq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
			queue.add(peq);
		}
	}


	private Response.Listener<JSONObject> createMyJsonReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogMsg.i("在线预定response = "+response);
				String info;
				try {
					// info is itself a JSON string, so it is parsed a second time to reach result
					// and msg.
					info = response.getString("info");
					JSONObject infoResponse = new JSONObject(info);
					String result = infoResponse.getString("result");
					if("0".equals(result)){//提交成功
						Intent intent = new Intent(OrderOnline.this,IndentList.class);
						startActivity(intent);
						finish();
					}else{
						publicMethod.analyResult(result,infoResponse.getString("msg"),OrderOnline.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// dismiss comes after the try, so the dialog closes even when parsing fails.
				proDialog.dismiss();
			}
		};

	}

	private Response.ErrorListener createMyJsonReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure a toast is shown and the dialog closes; the form keeps its values for
				// another attempt.
				publicMethod.toastError(error);
				proDialog.dismiss();
			}
	        };
	    }

	private boolean testPhone(String pTel) { 
		// Accepts exactly 11 characters, each from 0 to 9: 12345678901 passes, while a ten-digit
		// string or one with + or a space fails.
		if(11 == pTel.length()){
			for(int i = 0; i < pTel.length(); i++){
				char temp = pTel.charAt(i);
				if(temp < '0' || temp > '9'){
					return false;
				}
			}
			return true;
		}
		return false;
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.btn_submit:
			// The date is checked here, before submit checks name and phone.
			if("".equals(date)){
				Toast.makeText(OrderOnline.this, "请选择时间！", Toast.LENGTH_SHORT).show();
			}else{
				submit();
			}
			break;
		case R.id.tv_date:
			Intent seltime = new Intent(OrderOnline.this,Distribution.class);
            seltime.putExtra("oTime", oTime);
            seltime.putExtra("cTime", cTime);
            // 98 is the request code; onActivityResult does not compare it.
            startActivityForResult(seltime, 98);
			break;
		case R.id.ll_room:
			// The disabled tab is the chosen one. Room hides the table rows and sets type 1, and
			// hall shows them and sets type 0; tableNum keeps its spinner value either way and is
			// still sent in content.
			llRoom.setEnabled(false);
			llHall.setEnabled(true);
			tvRoom.setEnabled(false);
			tvHall.setEnabled(true);
			llTable.setVisibility(View.GONE);
			llView.setVisibility(View.GONE);
			ivRoom.setImageResource(R.drawable.icon_select_coupon2);
			ivHall.setImageResource(R.drawable.icon_noselect_coupon);
			type = "1";
			break;
		case R.id.ll_hall:
			llHall.setEnabled(false);
			llRoom.setEnabled(true);
			tvRoom.setEnabled(true);
			tvHall.setEnabled(false);
			llTable.setVisibility(View.VISIBLE);
			llView.setVisibility(View.VISIBLE);
			ivRoom.setImageResource(R.drawable.icon_noselect_coupon);
			ivHall.setImageResource(R.drawable.icon_select_coupon2);
			type = "0";
			break;
		default:
			break;
		}
	}
	
	/**
     * 得到选择的时间
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked; only a returned Intent counts.
        // Distribution's back button finishes without one, so the earlier date is kept.
        if (data != null) {
            date = data.getStringExtra("date");
            tvDate.setText(date);
        }
    }

}
