// Stand-in for AMap 2D map SDK's com.amap.api.maps2d.AMap: what the map holds (markers, polylines, the span to show);
// its MapView draws it.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final MapView view;
	final List<Marker> markers = new ArrayList<>();
	final List<List<LatLonPoint>> lines = new ArrayList<>();
	List<LatLonPoint> span;

	AMap(MapView view) {
		this.view = view;
	}

	public void clear() {
		markers.clear();
		lines.clear();
		view.invalidate();
	}

	public Marker addMarker(LatLonPoint position, String title) {
		Marker m = new Marker(this, position, title);
		markers.add(m);
		view.invalidate();
		return m;
	}

	public void removeMarker(Marker m) {
		markers.remove(m);
		view.invalidate();
	}

	/**
	 * The SDK's AMap takes PolylineOptions and returns a Polyline; here the point list itself is
	 * the line, and removePolyline finds it by that list.
	 */
	public void addPolyline(List<LatLonPoint> points) {
		lines.add(points);
		view.invalidate();
	}

	public void removePolyline(List<LatLonPoint> points) {
		lines.remove(points);
		view.invalidate();
	}

	/** Shows the area holding these points; with no span set the view shows everything on the map. */
	public void zoomToSpan(List<LatLonPoint> points) {
		span = new ArrayList<>(points);
		view.invalidate();
	}
}
