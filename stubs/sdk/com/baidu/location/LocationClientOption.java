// Stand-in for the Baidu location SDK (com.baidu.location): the request options. The stand-in
// client reports the same setting whatever they say, so the setters keep nothing.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}
}
