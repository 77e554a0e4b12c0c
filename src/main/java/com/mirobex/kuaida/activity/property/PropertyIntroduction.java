/*
 * Shows one property's introduction page. On creation it reads the saved screen width, the entry
 * address and the current zid, then fetches the intro through Volley with a signed request. The
 * success listener fills the name, address, phone, intro text and image. It then builds the call
 * dialog from the phone number it just received, so tapping the phone text does nothing until such
 * a response has arrived. A progress dialog is shown before the request is queued, and each
 * listener dismisses it.
 */
package com.mirobex.kuaida.activity.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.mirobex.kuaida.R;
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

/**
 * Acts as its own click listener, so one onClick handles the back button, the phone text and the
 * two dialog buttons by view id.
 */
public class PropertyIntroduction extends Activity implements OnClickListener {
	private PublicMethod publicMethod;
	private LinearLayout ll_backpage, llPage;
	private RequestQueue queue;
	private CustomProgressDialog dialog;
	private ImageLoader loader;
	private TextView tvPropertyName, tvPropertyAdd, tvQueryPhone, tv_phone;
	private TextView tvPhoneNum;
	private TextView tvCancleTel;
	private NetworkImageView ivPropertyImg;
	private TextView tvIntroduce;
	private PopupWindow mPhonePopupWindow;
	/**
	 * Set only from a successful response, and null until then.
	 */
	private String phone;
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	/**
	 * Base address that the request path is appended to; it is an empty string when not saved.
	 */
	private String pEntry;
	/**
	 * Sent as the zid parameter in both the signed list and the URL; it is an empty string when
	 * not saved.
	 */
	private String curZid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertyintroduction);
		// initComponent must run first, because the request uses publicMethod, queue, dialog,
		// pEntry and curZid, which are all set there.
		initComponent();
		getPropertyIntro();
	}

	/**
	 * 功能说明-用于获取控件对象及变量初始化
	 */
	private void initComponent() {
		publicMethod = PublicMethod.getInstance(this);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		llPage = (LinearLayout) findViewById(R.id.ll_page);
		ll_backpage.setOnClickListener(this);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setOnClickListener(this);
		ivPropertyImg = (NetworkImageView) findViewById(R.id.iv_propertyimg);
		SharedPreferences spDisplay = getSharedPreferences("display",
				MODE_PRIVATE);

		int width = spDisplay.getInt("width", 0);
		// A width of 0 means no saved width, so the image keeps the height from its layout.
		if (width != 0) {
			// Gives a 2:1 banner, for example a width of 1080 gives a height of 540 px.
			int imageHeight = width * 1 / 2;
			// The cast requires the image's parent to be a LinearLayout, or it throws
			// ClassCastException.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivPropertyImg.getLayoutParams();
			params.height = imageHeight;
			ivPropertyImg.setLayoutParams(params);

		}
		dialog = CustomProgressDialog.createDialog(this);
		queue = SingleRequestQueue.getRequestQueue(this);
		loader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));
		tvIntroduce = (TextView) findViewById(R.id.tv_introduce);

		tvPropertyName = (TextView) findViewById(R.id.tv_propertyname);
		tvPropertyAdd = (TextView) findViewById(R.id.tv_propertyadd);
		builder = new AlertDialog.Builder(this);

		SharedPreferences spMyProperty = getSharedPreferences("mypropertis",
				MODE_PRIVATE);
		pEntry = spMyProperty.getString("p_entry", "");
		curZid = spMyProperty.getString("curZid", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_backpage:
			finish();
			break;
		case R.id.tv_phone:
			// alertDialog stays null until initCallDialog runs after a successful response, so
			// earlier taps are ignored.
			if (alertDialog != null) {
				alertDialog.show();
			}
			break;
		// These two buttons live in the dialog view, which exists only after initCallDialog has
		// created alertDialog, so alertDialog is non-null here.
		case R.id.tv_queryphone:
			alertDialog.dismiss();
			// ACTION_CALL dials at once, without showing the dialer, and needs the CALL_PHONE
			// permission.
			Intent telIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone));
			startActivity(telIntent);
			break;
		case R.id.tv_cancletel:
			alertDialog.dismiss();
			break;
		}
	}

	private void initCallDialog() {
		/**
		 * 设置弹出框的样式
		 */
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
		tvQueryPhone = (TextView) view.findViewById(R.id.tv_queryphone);// 获取弹出后的控件对象
		tvPhoneNum = (TextView) view.findViewById(R.id.tv_phonenum1);
		tvCancleTel = (TextView) view.findViewById(R.id.tv_cancletel);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText("是否拨打物业电话");

		// Reads phone, so callers must assign it before calling this method.
		tvPhoneNum.setText("电话:" + phone);
		tvQueryPhone.setOnClickListener(this);
		tvCancleTel.setOnClickListener(this);

		builder.setView(view);
		// Each successful response builds a new dialog and replaces the previous one.
		alertDialog = builder.create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		mPhonePopupWindow = new PopupWindow(view, width * 3 / 5,
				LayoutParams.WRAP_CONTENT, true);
		mPhonePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	
	/**
	 * 物业简介
	 */
	private void getPropertyIntro() {
		List<String> sigList = new ArrayList<String>();
		List<String> urlList = new ArrayList<String>();
		// Timestamp in seconds. The same string goes into both the signed list and the URL, so the
		// server can recompute the signature.
		String timeStamp = (System.currentTimeMillis() / 1000) + "";
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("token=" + publicMethod.getToken());
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("timestamp=" + timeStamp);
		sigList.add("zid=" + curZid);
		// The signature covers channel, token, app_ver, timestamp and zid, joined by
		// packageStringToUrl with the app key appended. The sig parameter itself is left out of
		// the input.
		String input = publicMethod.packageStringToUrl(sigList)
				+ "YOUR_APP_KEY";
		String sig = CipherUtil.generatePassword(input.trim());
		LogMsg.i("sig = " + sig);
		urlList.add("&token=" + publicMethod.getToken());
		urlList.add("&app_ver=" + StaticData.appVer);
		urlList.add("&timestamp=" + timeStamp);
		urlList.add("&sig=" + sig.toLowerCase());
		urlList.add("&zid=" + curZid);
		
		// The URL already carries the first query parameter, so each urlList entry starts with "&"
		// and appends after it.
		String introUrl = pEntry + "/property/intro?channel="
				+ "YOUR_CHANNEL_ID";
		introUrl = (introUrl + publicMethod.packageStringToUrl(urlList)).trim();

		// Shown before the request is queued; whichever listener runs dismisses it.
		dialog.show();

		LogMsg.i("物业简介Url = " + pEntry + "/property/intro");

		StringRequest request = new StringRequest(introUrl,
				createMyReqSuccessListener(), createMyReqErrorListener());
		queue.add(request);

	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return  new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.i("物业简介response = " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject infoObject = jsonObject.getJSONObject("info");
					String result = infoObject.getString("result");
					// A result of "0" means success. Any other code goes to analyResult together
					// with the server's msg.
					if ("0".equals(result)) {
						if (jsonObject.has("data")) {
							// llPage is made visible only here, that is, only when the result is
							// "0" and data is present.
							llPage.setVisibility(View.VISIBLE);
							// data is read as a string and parsed again, so this works whether the
							// server sends an object or a string holding JSON.
							String data = jsonObject.getString("data");
							JSONObject pIntro = new JSONObject(data);
							tvPropertyName.setText(pIntro.getString("name"));
							tvPropertyAdd.setText(pIntro.getString("address"));
							phone = pIntro.getString("phone");
							// Must follow the phone assignment, because the dialog text includes
							// the number.
							initCallDialog();
							tv_phone.setText(phone);
							// Four tab characters indent the first line of the intro.
							tvIntroduce.setText("\t\t\t\t"
									+ pIntro.getString("intro"));
							String imageUrl = publicMethod.getImageUrl(publicMethod.getFileUrl(), "", pIntro.getString("image"), "1");
							// An empty URL skips the load and leaves the image view as it was.
							if(!"".equals(imageUrl)){
								ivPropertyImg.setImageUrl(imageUrl, loader);
							}
							
						}

					} else {
						publicMethod.analyResult(result,
								infoObject.getString("msg"),PropertyIntroduction.this);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits outside the try, so the dialog closes even after a JSONException.
				dialog.dismiss();
			}
		};
	}
	
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error shows a toast through toastError and leaves the page
				// fields unfilled.
				publicMethod.toastError(error);
				dialog.dismiss();
			}
		};
	}
}
