/* Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient hands on. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Android's providers give WGS84 only: the type is not converted. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
