/*
 * Gathers app-wide helpers around one Context: reading stored user, location and config values
 * from SharedPreferences, formatting numbers, dates and image paths, checking network state and
 * showing Toast messages. getInstance keeps one shared object built from the first Context passed,
 * so later callers get that object's Context whatever they pass. Some getters consult StaticData
 * fields first and fill them from the "userinfo" preferences when empty. analyResult and
 * toastError turn server result codes and Volley errors into Toasts, and code 3 clears the stored
 * login and opens the login screen for a result.
 */
package com.mirobex.kuaida.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mirobex.kuaida.activity.login.UserLogintwo;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicMethod {
	private Context mContext;
	/**
	 * Created lazily by getInstance; the public constructor can still make separate objects that
	 * do not replace it.
	 */
	private static PublicMethod publicMethod;

	public PublicMethod(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * synchronized so two threads cannot both see null and build two instances; the Context
	 * argument is ignored once the instance exists.
	 */
	public static synchronized PublicMethod getInstance(Context mContext) {
		if (publicMethod == null) {
			publicMethod = new PublicMethod(mContext);
		}
		return publicMethod;
	}

	public String encodeUrl(String url) {
		String newStr = "";
		// Re-reads the string's default-charset bytes as UTF-8 on API 21 and later, else as
		// ISO-8859-1; returns "" if the charset lookup throws.
		int sdk = Build.VERSION.SDK_INT;
		try {
			LogMsg.i("@@@@@@@@@@:" + sdk);
			if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
				newStr = new String(url.getBytes(), "UTF-8");
			} else {
				newStr = new String(url.getBytes(), "ISO-8859-1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return newStr;
	}

	/**
	 * 对valueList按值的自然顺序进行排序并组合成一个字符串
	 * 
	 * @param valueList
	 * @return
	 */
	public String packageStringToUrl(List<String> valueList) {
		if (valueList != null) {
			// Sorts the caller's list in place, so its order changes; e.g. ["b","a","c"] gives
			// "abc". A null list gives "".
			Collections.sort(valueList);
			StringBuffer urlBuff = new StringBuffer();
			for (int i = 0; i < valueList.size(); i++) {
				urlBuff.append(valueList.get(i));
			}
			return urlBuff.toString();
		}
		return "";
	}

	/**
	 * 更具token与图片尺寸得到图片的绝对路径
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @param type
	 *            未使用
	 * @param token
	 *            图片的token
	 * @param imgSize
	 *            图片应该显示的尺寸（会自动加在路径后面）
	 * @return 图片的绝对路径
	 */
	public String getImageUrl(String filePath, String type, String token, String imgSize) {
		String realImgSize = "";
		// A null imgSize gives the suffix "_null"; "" adds no size suffix.
		if(!"".equals(imgSize)){
			realImgSize = "_"+imgSize;
		}
		if (token == null || "".equals(token)) {
			return "";
		}
		// The token must have at least four pipe-separated fields: [0] a path prefix, [1] epoch
		// seconds, [2] a name of at least two characters whose first two pick a subfolder, [3] the
		// file extension.
		String[] imgarray = token.split("\\|");
		if (imgarray == null || imgarray.length < 4) {
			return "";
		}
		if (filePath == null || "".equals(filePath)) {
			return "";
		}
		long seconds = Long.parseLong(imgarray[1]);
		// Epoch seconds are turned into a yyyyMM folder name in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
		String filePahtStr = simpleDateFormat.format(new Date(
				seconds * 1000));
		System.out.println(filePahtStr);
		// E.g. filePath "base/", token "p|S|AbCd|jpg", imgSize "200" gives "base/p/<yyyyMM of
		// S>/ab/S_abcd_200.jpg".
		String imgAbsolutePath = filePath + imgarray[0] + "/" + filePahtStr
				+ "/" + imgarray[2].substring(0, 2).toLowerCase() + "/"
				+ imgarray[1] + "_" + imgarray[2].toLowerCase() + realImgSize + "."
				+ imgarray[3];
		return imgAbsolutePath;
	}

	/**
	 * 格式化数字，保留2位有效小数
	 * 
	 * @param dNumber
	 * @param sNumber
	 * @return
	 */
	public String formatNumber00(Double dNumber, String sNumber) {
		DecimalFormat df = new DecimalFormat("0.00");
		String rts = null;
		// A non-negative dNumber wins; a negative or null one falls through to sNumber. Returns
		// null when neither applies; e.g. 3.456 gives "3.46".
		if (dNumber != null && dNumber >= 0) {
			rts = df.format(dNumber);
		} else {
			if (sNumber != null && !"".equals(sNumber)) {
				rts = df.format(Double.parseDouble(sNumber));
			}
		}
		return rts;
	}

	// 获取手机的宽度
	public int getWidth() {
		SharedPreferences sp = mContext.getSharedPreferences("display",
				Context.MODE_PRIVATE);
		// Returns 0 until something stores a "width" int in the "display" preferences.
		return sp.getInt("width", 0);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String formatDate1000(String sDate, String fomater) {
		String rstStr = "";
		if (sDate != null && !"".equals(sDate) && fomater != null
				&& !"".equals(fomater)) {
			SimpleDateFormat sdf = new SimpleDateFormat(fomater);
			// sDate is epoch seconds, multiplied by 1000 for Date's milliseconds; an empty date or
			// pattern returns "".
			rstStr = sdf.format(new Date(Long.parseLong(sDate) * 1000));

		}
		return rstStr;
	}

	/**
	 * 正则表达式:验证手机号
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits starting with 1; the pattern is compiled on each call.
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public int Dp2Px(float dp) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest; e.g. 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	public RetryPolicy setTimeout(int timeout) {
		// timeout is the first attempt's milliseconds; Volley retries once and, with multiplier
		// 1.0, adds the current timeout to itself, so 5000 becomes 10000 for the retry.
		RetryPolicy policy = new DefaultRetryPolicy(timeout,
				1, 1.0f);
		return policy;
	}

	// 检测网络
	public boolean checkNetwork() {
		ConnectivityManager cm;
		boolean rst = false;
		cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only for a connected active network, roaming included; both other cases
		// show the same long Toast and return false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected()) {
				if (info.isRoaming()) {
					// 当前处于漫游状态
				}
				rst = true;
			} else {
				// 当前网络连接断开
				Toast.makeText(mContext, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
			}
		} else {
			// 当前无网络连接
			Toast.makeText(mContext, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
		}
		return rst;
	}

	// 异常信息弹出
	public void toastError(VolleyError error) {
		// An error matching none of the three Volley types gets the generic no-response message.
		if (error instanceof NetworkError) {
			toast("网络连接错误！");
		} else if (error instanceof ServerError) {
			toast("连接服务器错误！");
		} else if (error instanceof TimeoutError) {
			toast("连接超时错误！");
		} else {
			toast("服务端无响应，请稍后重试！");
		}
	}

	// 结果判断处理
	public void analyResult(String rst, String msg, Context context) {
		// rst must parse as an int. Code 20 prompts an update, 3 forces re-login, any other code
		// shows msg; context must be an Activity, since it is cast to start the login screen with
		// request code 88.
		switch (Integer.parseInt(rst)) {
		case 20:
			toast("当前APP版本太旧，请检测更新！");
			break;
		// 提示重新登陆
		case 3:
			// Removing "id" makes getUserId return "" and isLoad false; the "curZid" entry is also
			// dropped before the login screen opens.
			SharedPreferences sp = mContext.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("id");
			editor.commit();
			SharedPreferences spMyProperty = mContext.getSharedPreferences(
					"mypropertis", Context.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = spMyProperty.edit();
			spEditor.remove("curZid");
			spEditor.commit();
			// 登陆操作
			Intent intent = new Intent(context, UserLogintwo.class);
			((Activity) context).startActivityForResult(intent, 88);
			break;
		default:
			toast(msg);
			break;
		}
	}

	public String getVerName() {
		String verName = "";
		try {
			verName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A versionName of exactly "1.0" is padded to "1.0.0"; an unknown package leaves "".
		if (verName.equals("1.0")) {
			verName = "1.0.0";
		}
		return verName;
	}

	// 获取服务名称
	public String getService(String key) {
		LogMsg.i("阿斯顿发生的发生" + key);
		// The stored entry under key must have at least three comma-separated fields; the third is
		// returned lowercased.
		String parts[] = mContext.getSharedPreferences("services",
				Context.MODE_PRIVATE).getString(key, "").split(",");
		String servicesName = parts[2].toLowerCase();
		return servicesName;
		 
	}

	/*
	 * 判断是否是数字
	 */
	public boolean testIsNumber(String str) {
		boolean b = false;
		try {
			// Only strictly positive parseable values pass: "0", "-1", null and "abc" all give
			// false.
			double d = Double.parseDouble(str);
			if (d > 0) {
				b = true;
			} else {
				b = false;
			}
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * @param msg 弹出信息
	 */
	public void toast(String msg) {
		// Short-length Toast on the held Context; toastError and analyResult route their messages
		// through it.
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space becomes an ASCII space; 65281 to 65374 shift down by 65248
			// onto 33 to 126, e.g. 65313 becomes 65 ('A').
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * @param str
	 * @return 折扣还原
	 */
	public String getDiscout(String str) {
		String discount;
		// str must be an integer string; e.g. "85" gives "8.5", "80" gives "8" with no ".0", "5"
		// gives "0.5".
		int dis = Integer.parseInt(str);
		int yushu = dis % 10;
		if (yushu > 0) {
			double dissc = Double.parseDouble(str) / 10;
			discount = String.valueOf(dissc);
		} else {
			int whole = dis / 10;
			discount = String.valueOf(whole);
		}
		return discount;
	}

	/**
	 * 
	 * @param otime
	 * @param ctime
	 * @return 判断是否在营业时间
	 */
	public boolean analyBusinessTime(String otime, String ctime) {
		boolean rst = true;
		if (otime != null && !"".equals(otime) && ctime != null
				&& !"".equals(ctime)) {
			// Compares the current local time as an HHmm integer with the open and close values,
			// inclusive at both ends; e.g. "0830" to "2200" at 21:45 gives 2145, inside, so true.
			// A missing value returns true.
			long curtime = System.currentTimeMillis() / 1000;
			String curtimeStr = formatDate1000(curtime + "", "HHmm");
			int optin = Integer.parseInt(otime);
			int cotin = Integer.parseInt(ctime);
			int cur = Integer.parseInt(curtimeStr);
			if (cur < optin || cur > cotin) {
				rst = false;
			}
		}
		return rst;
	}
	
	/**
	 * 获取用户的ID号
	 * 
	 * @return
	 */
	public String getUserId() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// "id" is removed by analyResult on code 3, after which this returns "".
		return sp.getString("id", "");
	}
	
	/**
	 * 
	 * @return 获取用户手机号
	 */
	public String getPhone() {
		// An empty stored phone leaves the StaticData copy empty, so the next call reads
		// preferences again; getAddress works the same way.
		if(!"".equals(StaticData.phone)){
			return StaticData.phone;
		}else{
			SharedPreferences sp = mContext.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			StaticData.phone = sp.getString("phone", "");
			return sp.getString("phone", "");
		}
	}
	
	/**
	 * 
	 * @return 获取用户的entry
	 */
	public String getEntry() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("entry", "");
	}
	
	/**
	 * 
	 * @return 获取用户所在城市
	 */
	public String getCityId() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("city_id", "");
	}
		
	/**
	 * 
	 * @return 获取用户所在小区
	 */
	public String getCid() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("cid", "");
	}

	/**
	 * 
	 * @return 获取网点Id
	 */
	public String getZid() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("zid", "");
	}
	
	/**
	 * 
	 * @return 获取小区名称
	 */
	public String getVillageName() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("villageName", "");
	}
	
	/**
	 * 
	 * @return 获取收货地址
	 */
	public String getAddress() {
		if(!"".equals(StaticData.addressStr)){
			return StaticData.addressStr;
		}else{
			SharedPreferences sp = mContext.getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			StaticData.addressStr = sp.getString("myAddress", "");
			return sp.getString("myAddress", "");
		}
	}
	
	/**
	 * 
	 * @param mlon
	 * @param mlat
	 * @return 获取距离
	 */
	public String getDistance(double mlon , double mlat) {
		// A non-empty StaticData.distanceStr is returned as is, ignoring mlon and mlat. Otherwise
		// the stored "longitude" and "latitude" strings must parse as doubles, and the result is
		// not cached.
		if(!"".equals(StaticData.distanceStr)){
			return StaticData.distanceStr;
		}else{
			SharedPreferences sp2 = mContext.getSharedPreferences("mylocation",
					Context.MODE_PRIVATE);
			double elon = Double.parseDouble(sp2.getString("longitude", ""));
			double elat = Double.parseDouble(sp2.getString("latitude", ""));
			double distance = GetLongDistance(mlon,mlat,elon,elat);
			return String.valueOf(distance);
		}
	}
	
	/**
	 * 计算两个经纬度之间的距离
	 * @param ew1
	 * @param ns1
	 * @param ew2
	 * @param ns2
	 * @return
	 */
	public double GetLongDistance(double ew1, double ns1, double ew2, double ns2) {
	    final double DEF_PI180 = 0.01745329252; // PI/180.0
	    final double DEF_R = 6370693.5; // radius of earth

	    double dew1 = ew1 * DEF_PI180;
	    double dns1 = ns1 * DEF_PI180;
	    double dew2 = ew2 * DEF_PI180;
	    double dns2 = ns2 * DEF_PI180;
	    // 由球面余弦公式求出球心角（弧度），乘以半径得到球面距离
	    double S = Math.sin(dns1)*Math.sin(dns2) + Math.cos(dns2)*Math.cos(dns1)*Math.cos(dew1-dew2);
	    // Clamping keeps acos in its domain when rounding pushes S just past ±1, e.g. for
	    // identical points.
	    if (S > 1.0) S = 1.0;
	    if (S < -1.0) S = -1.0;
	    // Metres /100, rounded, /10 gives kilometres to one decimal: 12345 m becomes 123.45, 123,
	    // then 12.3.
	    double dist = Math.round((DEF_R * Math.acos(S))/100.0)/10.0;

	    return dist;
	}
	
	/**
	 * 获取信息图片路径
	 * 
	 * @return
	 */
	public String getFileUrl() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("file_url", "");
	}

	/**
	 * 获取令牌
	 * 
	 * @return
	 */
	public String getToken() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("token", "");
	}

	/**
	 * 
	 * @return 阿里异步返回地址
	 */
	public String getAlipayNtUrl() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("alipay", "");
	}
	
	/**
	 * 
	 * @return 翼支付异步返回地址
	 */
	public String getBestpayNtUrl() {
		SharedPreferences sp = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return sp.getString("bestpay", "");
	}

	public String getShopName() {
		SharedPreferences sp = mContext.getSharedPreferences("temporary_params",
				Context.MODE_PRIVATE);
		return sp.getString("shop_name", "");
	}
	
	// dp转px
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as Dp2Px but with the density of the given context instead of the held
		// one.
		return (int) (dpValue * scale + 0.5f);
	}
    
	public boolean isLoad(){
		//判断是否已登录
		String id = PublicMethod.getInstance(mContext).getUserId();
		if(id != null && !id.equals("")){
			return true;
		}else{
			return false;
		}
	}
	
	public String getTjtime(String starty, String endy) {
		long end = Long.parseLong(endy);
		long start = Long.parseLong(starty);
		// Both arguments are epoch seconds; integer division truncates, e.g. 200000 seconds apart
		// gives "2", and end before start gives a negative count.
		long days = (end - start) / 60 / 60 / 24;
		String day = "" + days;
		return day;
	}
}
