/*
 * Shows the details of one complaint or repair record and lets the user swipe through its photos.
 * onCreate binds the views and reads the record id and type from the launching intent. It reads
 * the API base from the "mypropertis" preferences, builds the photo popup, and then sends one
 * signed request. The success listener fills the content, date, optional reply section and
 * thumbnails. A thumbnail tap refills the popup's ViewFlipper with every image of the record and
 * shows it, and onTouch turns horizontal swipes on the flipper into previous and next.
 */
package com.mirobex.kuaida.activity.property;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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
 * 投诉报修详情
 */
public class ComplaintInfo extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private LinearLayout ll_backpage;

	private RequestQueue queue;
	private PublicMethod publicMethod;
	private CustomProgressDialog proDialog;
	/**
	 * Base address read from preferences and put in front of "/property/adviceinfo"; the empty
	 * default leaves the URL starting at that path.
	 */
	private String pEntry;
	private TextView tv_mylocation;
	private TextView tv_address;
	private TextView tv_content;
	private TextView tv_date;
	private TextView tv_title;
	/**
	 * Only "1" switches the title and type label to repair; any other value or a missing extra
	 * keeps the layout's own text.
	 */
	private String type;
	private LinearLayout ll_images;
	private ImageLoader imageLoader;
	private PopupWindow popupWindow;
	private ViewFlipper vfIcons;
	/**
	 * X position of the last ACTION_DOWN on the flipper, compared with the ACTION_UP position to
	 * pick the swipe direction.
	 */
	private float startx;
	private TextView tvReply;
	private TextView tv_reply;
	private TextView tv_time;
	private TextView tvTime;
	private LinearLayout ll_reply;
	private TextView tvType;
	private String advice_id;
	private TextView tvState;

	/** 初始化视图 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_info);
		initComponent();
		photoPopupWindow();
		// Runs last because it needs advice_id, pEntry and the queue from initComponent, and
		// thumbnail clicks in its response use the popup built just before.
		getComplaintData();
	}

	private void initComponent() {
		queue = SingleRequestQueue.getRequestQueue(ComplaintInfo.this);
		// The image loader shares the same request queue, so thumbnail and popup downloads are
		// queued alongside the detail request.
		imageLoader = new ImageLoader(queue, NewsImageCache.getInstance(
				getApplicationContext()));
		publicMethod = PublicMethod.getInstance(this);
		proDialog = CustomProgressDialog.createDialog(this);
		ll_backpage = (LinearLayout) findViewById(R.id.ll_backpage);
		ll_images = (LinearLayout) findViewById(R.id.ll_images);

		ll_backpage.setOnClickListener(this);
		tv_mylocation = (TextView) findViewById(R.id.tv_mylocation);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tvReply = (TextView) findViewById(R.id.tv_reply);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvState = (TextView) findViewById(R.id.tv_state);

		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_time = (TextView) findViewById(R.id.tv_time);

		Intent intent = getIntent();
		advice_id = intent.getStringExtra("id");

		type = intent.getStringExtra("type");
		if ("1".equals(type)) {
			tv_title.setText("报修详情");
			tvType.setText("报修");
		}
		tv_mylocation.setText(publicMethod.getAddress());

		SharedPreferences spMyProperty = getSharedPreferences("mypropertis",
				MODE_PRIVATE);
		pEntry = spMyProperty.getString("p_entry", "");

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

	/**
	 * 投诉详情
	 */
	private void getComplaintData() {
		List<String> sigList = new ArrayList<String>();
		// Seconds since the epoch, computed once so the signed value and the URL value match; for
		// example 12345678 ms becomes "12345".
		String timestamp = System.currentTimeMillis() / 1000 + "";
		sigList.add("channel=" + "YOUR_CHANNEL_ID");
		sigList.add("timestamp=" + timestamp);
		sigList.add("app_ver=" + StaticData.appVer);
		sigList.add("advice_id=" + advice_id);
		sigList.add("token=" + publicMethod.getToken());
		LogMsg.i("sig = " + publicMethod.packageStringToUrl(sigList));
		// The signature is taken over the joined parameter list with the sign key appended and
		// trimmed; the URL below carries it lowercased.
		String sig = CipherUtil.generatePassword((publicMethod
				.packageStringToUrl(sigList) + "YOUR_SIGN_KEY").trim());
		String url = (pEntry + "/property/adviceinfo?channel="
				+ "YOUR_CHANNEL_ID" + "&sig=" + sig.toLowerCase() + "&token="
				+ publicMethod.getToken() + "&advice_id=" + advice_id
				+ "&app_ver=" + StaticData.appVer + "&timestamp=" + timestamp)
				.trim();

		LogMsg.i("投诉详情url = " + url);
		// Without a network no request is made and the progress dialog is never shown, so the
		// fields keep their layout defaults.
		if (publicMethod.checkNetwork()) {
			proDialog.show();
			StringRequest myReq = new StringRequest(publicMethod.encodeUrl(url),
					createMyReqSuccessListener(), createMyReqErrorListener());
			queue.add(myReq);
		} else {
			Toast.makeText(ComplaintInfo.this, "网络未连接，请检查网络",
					Toast.LENGTH_SHORT).show();
		}

	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogMsg.i("response: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject infoObj = jsonObject.getJSONObject("info");
					// Zero is success; any other code is passed with the server message to
					// analyResult.
					int result = infoObj.getInt("result");
					if (result == 0) {
						if (jsonObject.has("data")) {
							JSONObject object = jsonObject.getJSONObject("data");
							tv_content.setText(object.getString("content"));
							tv_date.setText(publicMethod.formatDate1000(
									object.getString("create_time"),
									"yyyy-MM-dd HH:mm"));
							// Comma-separated image names, kept final so each thumbnail's click
							// handler can reopen the whole list.
							final String imageurl = object.getString("image");

							// getString throws if a key is absent; the catch below then stops
							// filling the rest of the screen. An empty reply leaves the reply
							// block and state text as laid out.
							if (!"".equals(object.getString("reply_content"))) {
								ll_reply.setVisibility(View.VISIBLE);
								tv_reply.setText(object
										.getString("reply_content"));
								tv_time.setText(publicMethod.formatDate1000(
										object.getString("reply_time"),
										"yyyy-MM-dd HH:mm"));
								tvState.setText("已受理");
							}

							// "" and "," mean no images. A list such as "a,b" fills thumbnail
							// children 0 and 1, while "a," splits to one entry because
							// String.split drops trailing empty strings.
							if (imageurl != null && !"".equals(imageurl)
									&& !",".equals(imageurl)) {
								String[] urls = imageurl.split(",");
								for (int i = 0; i < urls.length; i++) {
									// Thumbnails pass "1" as the last argument, while the popup in
									// seePhoto passes "2" for the same names.
									String imgUrl = publicMethod.getImageUrl(
											publicMethod.getFileUrl(), "",
											urls[i], "1");
									// Relies on ll_images already holding at least as many
									// NetworkImageView children as there are URLs; a missing child
									// makes imageView null.
									NetworkImageView imageView = (NetworkImageView) ll_images
											.getChildAt(i);
									imageView.setImageUrl(imgUrl, imageLoader);
									imageView
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Every thumbnail rebuilds the flipper from the full
													// list, not only the image that was tapped.
													seePhoto(imageurl);
													// Anchored below the back bar and shifted up by 50
													// dp converted to pixels, so the popup covers that
													// bar.
													popupWindow.showAsDropDown(
															ll_backpage,
															0,
															publicMethod
																	.Dp2Px(-50.0F));
												}
											});
								}
							}
						}
						// hide keeps the dialog object for reuse; it is only dismissed in
						// onDestroy.
						proDialog.hide();
					} else {
						proDialog.hide();
						publicMethod.analyResult(result + "",
								infoObj.getString("msg"), ComplaintInfo.this);
					}
				} catch (JSONException e) {
					// A malformed response is logged and the dialog hidden, with no message to the
					// user.
					e.printStackTrace();
					proDialog.hide();
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				proDialog.hide();
				// Network or server failures hide the dialog and leave the error message to
				// toastError.
				publicMethod.toastError(error);
			}
		};
	}

	/**
	 * 初始化图片浏览弹窗
	 */
	private void photoPopupWindow() {
		View view = LayoutInflater.from(ComplaintInfo.this).inflate(
				R.layout.dialog_shops_list, null);

		vfIcons = (ViewFlipper) view.findViewById(R.id.vf_icons);
		// Swipes are read from raw touch events on the flipper itself, handled by onTouch below.
		vfIcons.setOnTouchListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The flipper starts empty and is filled only by seePhoto.
		vfIcons.removeAllViews();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startx = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Finger moving right shows the previous image and moving left the next. For example,
			// down at 300 and up at 120 calls showNext, while equal positions, a plain tap, change
			// nothing.
			if (event.getX() > startx) {

				vfIcons.setInAnimation(ComplaintInfo.this, R.anim.in_leftright);
				vfIcons.setOutAnimation(ComplaintInfo.this, R.anim.out_leftright);
				vfIcons.showPrevious();
			} else if (event.getX() < startx) {
				vfIcons.setInAnimation(ComplaintInfo.this, R.anim.in_rightleft);
				vfIcons.setOutAnimation(ComplaintInfo.this, R.anim.out_rightleft);
				vfIcons.showNext();
			}
			break;

		default:
			break;
		}
		// Consuming ACTION_DOWN is what makes the view go on to receive the matching ACTION_UP.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so it is not left attached to a destroyed activity.
		proDialog.dismiss();
		vfIcons.removeAllViews();
	}

	/**
	 * Fills vfIcons with one full-width view per comma-separated entry. Empty entries still add a
	 * blank view, which keeps positions aligned with the list.
	 */
	private void seePhoto(String strImgs) {
		// Clearing first stops repeated taps from stacking duplicate images in the flipper.
		vfIcons.removeAllViews();
		String[] split = strImgs.split(",");
		int length = split.length;
		for (int i = 0; i < length; i++) {
			NetworkImageView imgView = new NetworkImageView(ComplaintInfo.this);
			imgView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			if (split[i] != null && !"".equals(split[i])) {
				String imgUrl = publicMethod.getImageUrl(
						publicMethod.getFileUrl(), "", split[i], "2");
				imgView.setImageUrl(imgUrl, imageLoader);
			}
			vfIcons.addView(imgView);
		}
	}
}
