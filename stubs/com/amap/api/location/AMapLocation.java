// Stand-in for AMap location SDK's com.amap.api.location.AMapLocation: a fix taken from Android's LocationManager.
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike the SDK's AMapLocation, this stub has no error code, address or city; it only copies the
 * platform Location.
 */
public class AMapLocation extends Location {
	public AMapLocation(Location l) {
		super(l);
	}
}
