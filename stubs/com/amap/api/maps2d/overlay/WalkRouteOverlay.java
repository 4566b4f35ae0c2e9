// Stand-in for AMap 2D map SDK's com.amap.api.maps2d.overlay.WalkRouteOverlay: puts a walking path with start and end
// markers on an AMap.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
	private final AMap map;
	private final WalkPath path;
	private final LatLonPoint start;
	private final LatLonPoint end;
	private final List<Marker> markers = new ArrayList<>();

	public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = start;
		this.end = end;
	}

	/**
	 * Only the path line and the start and end markers are drawn here; AMap's own overlay can also
	 * mark each walking step.
	 */
	public void addToMap() {
		map.addPolyline(path.getPolyline());
		markers.add(map.addMarker(start, "起点"));
		markers.add(map.addMarker(end, "终点"));
	}

	public void removeFromMap() {
		map.removePolyline(path.getPolyline());
		for (Marker m : markers)
			m.remove();
		markers.clear();
	}

	public void zoomToSpan() {
		List<LatLonPoint> points = new ArrayList<>(path.getPolyline());
		points.add(start);
		points.add(end);
		map.zoomToSpan(points);
	}
}
