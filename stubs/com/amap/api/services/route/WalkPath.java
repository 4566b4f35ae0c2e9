// Stand-in for AMap search SDK's com.amap.api.services.route.WalkPath: the points of a walking route and its length.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * The SDK's WalkPath also has steps and a duration; this one has neither.
 */
public class WalkPath {
	private final List<LatLonPoint> polyline;
	private final float distance;

	WalkPath(List<LatLonPoint> polyline, float distance) {
		this.polyline = polyline;
		this.distance = distance;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	/** metres */
	public float getDistance() {
		return distance;
	}
}
