// Stand-in for AMap navigation SDK's com.amap.api.navi.model.NaviInfo: where the walker is, how far is left along the
// route and which way to walk now.
package com.amap.api.navi.model;

public class NaviInfo {
	private final NaviLatLng curPoint;
	private final int pathRetainDistance;
	private final String direction;

	public NaviInfo(NaviLatLng curPoint, int pathRetainDistance, String direction) {
		this.curPoint = curPoint;
		this.pathRetainDistance = pathRetainDistance;
		this.direction = direction;
	}

	public NaviLatLng getCurPoint() {
		return curPoint;
	}

	/** metres left along the route */
	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	/** compass direction to walk in, e.g. "东北" */
	public String getDirection() {
		return direction;
	}
}
