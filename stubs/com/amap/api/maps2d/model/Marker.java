// Stand-in for AMap 2D map SDK's com.amap.api.maps2d.model.Marker: a titled point on an AMap.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;

/**
 * The SDK's Marker can be moved and retitled; this one is fixed.
 */
public class Marker {
	private final AMap map;
	private final LatLonPoint position;
	private final String title;

	public Marker(AMap map, LatLonPoint position, String title) {
		this.map = map;
		this.position = position;
		this.title = title;
	}

	public LatLonPoint getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		map.removeMarker(this);
	}
}
