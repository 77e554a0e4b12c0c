/*
 * Runs a background locator that decides which stored zone the device is in. Ten seconds after
 * onCreate, a worker thread calls location(), which registers MyLocationListener and starts the
 * Baidu client in high-accuracy GPS mode with bd09ll coordinates. Each fix is saved to StaticData,
 * to the mylocation preferences and to mLatitude/mLontitude. computeResult then tests the fix
 * against every polygon in mypolys and opens NotifyVillageChangedAct for the first zone that
 * contains it.
 */
package com.mirobex.kuaida.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mirobex.kuaida.db.DatabaseServiceHelper;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.StaticData;
import com.mirobex.kuaida.utils.location.NotifyVillageChangedAct;
import com.mirobex.kuaida.utils.location.VerificationLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationMoveService extends Service {

	private IBinder binder = new LocalBinder();
	private DatabaseServiceHelper database;
	private SQLiteDatabase db = null;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private SharedPreferences.Editor etLocation;
	private SharedPreferences sPLocation;
	/**
	 * Latest fix as decimal strings, empty until the first callback. computeResult builds its test
	 * point from these, so onReceiveLocation sets them before calling it.
	 */
	private String mLatitude = "";
	private String mLontitude = "";
	private VerificationLocation vl ;
	private boolean pointInPolygon = false;
	@Override
	public IBinder onBind(Intent arg0) {
		
		return binder;
	}
	public class LocalBinder extends Binder {
		LocationMoveService getService() {
			return LocationMoveService.this;
		}
	}

	@Override
	public void onCreate() {
		mLocationClient = new LocationClient(getApplicationContext());
		super.onCreate();
		database = new DatabaseServiceHelper(this);
		db = database.getWritableDatabase();
		vl=new VerificationLocation();
		// The location start is delayed 10 seconds and runs off the main thread. If the sleep is
		// interrupted, location() is never called and no fix ever arrives.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					location();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		

	}
	
	/**
	 * Tests the latest coordinates against each non-empty polygon string in column 3 of mypolys
	 * (process, where CitySelector stores each zone's polys), stopping at the first match.
	 */
	private void computeResult(){
		
		// Reads all rows and all columns. The positional reads below rely on the create order _id,
		// service_id, name, process, order_num, so column 1 is service_id and column 3 is process.
		Cursor c = db.query("mypolys", null,null,
				null, null, null, null);
		
		List<String> polyList=new ArrayList<String>();
		List<Integer> rowList=new ArrayList<Integer>();
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
		
			String centerId=c.getString(1);
			String polys=c.getString(3);
			// Rows with a null or empty polygon are skipped; rowList keeps each polygon's cursor row.
			if (polys!=null&&!"".equals(polys)) {
				polyList.add(polys);
				rowList.add(c.getPosition());
			}
			
			c.moveToNext();
		}
		for (int i = 0; i < polyList.size(); i++) {
			String polys = polyList.get(i);
			
			List<Map<String,String>> pointsMap =vl.getPointsMap(polys);
			Map<String,String> mAddressPoint= new HashMap<String, String>();
			mAddressPoint.put("longitude", mLontitude);
			mAddressPoint.put("latitude", mLatitude);
			pointInPolygon=vl.isPointInPolygon(mAddressPoint, pointsMap);
			if (pointInPolygon==true) {
				// The cursor is still open, so it is moved back to the saved row to read that
				// zone's id and name. Example: with rows 0 to 2 and row 0 empty, polyList has two
				// entries and rowList is [1, 2], so a match at i = 1 moves to row 2.
				c.moveToPosition(rowList.get(i));
				int cIdIndex = c.getColumnIndex("service_id");
				String center_id = c.getString(cIdIndex);	
				int cNameIndex = c.getColumnIndex("name");		
				String cName = c.getString(cNameIndex);	
				LogMsg.i("定位到的小区是 center_id = "+center_id+",cname = "+cName);
				Intent intent = new Intent(getBaseContext(), NotifyVillageChangedAct.class);
				
				// 在service里启动Activity，必须加上这个标志
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(intent);
				
				// Only the first containing polygon triggers the log and the activity launch. With
				// no match the loop ends and the cursor is simply closed.
				break;
			
			} 
			
		}
		c.close();
		
	}

	private void location() {
		// The preferences and editor are created here, before the listener is registered, because
		// onReceiveLocation writes through etLocation.
		sPLocation = getSharedPreferences("mylocation", MODE_PRIVATE);
		etLocation = sPLocation.edit();
		
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// 打开GPS
		option.setOpenGps(true);

		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

	}

	

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored: nothing is stored and no zone test runs.
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				StaticData.latitude = location.getLatitude();
				etLocation.putString("latitude", location.getLatitude()+"");
				mLatitude=location.getLatitude()+"";
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				StaticData.longitude = location.getLongitude();
				etLocation.putString("longitude", location.getLongitude()+"");
				mLontitude=location.getLongitude()+"";
				// commit writes synchronously, so the preferences hold this fix before the zone
				// test runs inside this same callback.
				etLocation.commit();
				computeResult();
				
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				// 61: GPS定位结果
				if (location.getLocType() == 61) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				// 161: 网络定位结果
				} else if (location.getLocType() == 161) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr()).append(location.getStreet());
					// addressStr is only replaced by a non-null address, so a network fix without
					// an address keeps the previous one.
					if (location.getAddrStr() != null) {
						StaticData.addressStr = location.getAddrStr();
					}

				}

			}

		}
	};

}
