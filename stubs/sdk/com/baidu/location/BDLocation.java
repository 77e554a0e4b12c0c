// Stand-in for the Baidu location SDK (com.baidu.location): one location fix, filled in by the
// stand-in LocationClient from a setting.
package com.baidu.location;

public class BDLocation {
	private int locType;
	private double latitude;
	private double longitude;
	private String time;

	BDLocation(int locType, double latitude, double longitude, String time) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTime() {
		return time;
	}

	public float getRadius() {
		return 0f;
	}

	public float getSpeed() {
		return 0f;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}

	public String getStreet() {
		return null;
	}
}
