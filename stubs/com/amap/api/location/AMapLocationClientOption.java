// Stand-in for AMap location SDK's com.amap.api.location.AMapLocationClientOption: the settings AMapLocationClient reads.
package com.amap.api.location;

public class AMapLocationClientOption {
	/**
	 * The SDK's enum also offers Battery_Saving and Device_Sensors.
	 */
	public enum AMapLocationMode { Hight_Accuracy }

	long interval = 2000;
	boolean onceLocation;

	public void setInterval(long interval) {
		this.interval = interval;
	}

	// Both GPS and network providers are always asked, which is what high accuracy means.
	public void setLocationMode(AMapLocationMode mode) {
	}

	// No address lookup without AMap's servers; the fix carries coordinates only.
	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}
}
