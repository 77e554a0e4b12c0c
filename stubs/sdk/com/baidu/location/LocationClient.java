// Stand-in for the Baidu location SDK (com.baidu.location): a device stand-in. start() and
// requestLocation() report the location in the Java system properties kuaida.latitude and
// kuaida.longitude (loc type 161), or loc type 63 (no fix) when they are unset, to the registered
// listeners on the main thread. A request made while a report is still pending joins that report.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored in this stub; the Baidu SDK applies it to the fixes it makes.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		deliver();
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		deliver();
		return 0;
	}

	private synchronized void deliver() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (LocationClient.this) {
					pending = false;
				}
				String lat = System.getProperty("kuaida.latitude");
				String lng = System.getProperty("kuaida.longitude");
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				BDLocation location;
				if (lat == null || lng == null) {
					location = new BDLocation(63, 0, 0, time);
				} else {
					location = new BDLocation(161, Double.parseDouble(lat), Double.parseDouble(lng), time);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
