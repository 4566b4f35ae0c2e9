// Stand-in for AMap 2D map SDK's com.amap.api.maps2d.MapView: no tiles (they come from AMap's servers); draws plainly
// on a Canvas the polylines and markers its AMap holds, scaled to the span.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's MapView, which pans and zooms by touch, this view takes no gestures; what it
 * shows changes only through its AMap's markers, lines and span.
 */
public class MapView extends View {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = context.getResources().getDisplayMetrics().density;
	}

	public AMap getMap() {
		return map;
	}

	// The drawing keeps no state outside the view, so the lifecycle calls have nothing to do but end.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.markers.clear();
		map.lines.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		List<LatLonPoint> area = map.span;
		if (area == null) {
			area = new ArrayList<>();
			for (List<LatLonPoint> l : map.lines)
				area.addAll(l);
			for (Marker m : map.markers)
				area.add(m.getPosition());
		}
		if (area.isEmpty())
			return;
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLonPoint p : area) {
			minLat = Math.min(minLat, p.getLatitude());
			maxLat = Math.max(maxLat, p.getLatitude());
			minLng = Math.min(minLng, p.getLongitude());
			maxLng = Math.max(maxLng, p.getLongitude());
		}
		// same scale both ways: a degree of longitude is cos(latitude) of a degree of latitude
		double k = Math.cos(Math.toRadians((minLat + maxLat) / 2));
		float pad = 40 * dp;
		double scale = Math.min((getWidth() - 2 * pad) / Math.max((maxLng - minLng) * k, 1e-6),
				(getHeight() - 2 * pad) / Math.max(maxLat - minLat, 1e-6));
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		double midLat = (minLat + maxLat) / 2, midLng = (minLng + maxLng) / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5 * dp);
		paint.setColor(0xFF3A7BF0);
		for (List<LatLonPoint> l : map.lines)
			for (int i = 1; i < l.size(); i++)
				canvas.drawLine(x(l.get(i - 1), cx, midLng, k, scale), y(l.get(i - 1), cy, midLat, scale),
						x(l.get(i), cx, midLng, k, scale), y(l.get(i), cy, midLat, scale), paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(14 * dp);
		for (Marker m : map.markers) {
			float x = x(m.getPosition(), cx, midLng, k, scale), y = y(m.getPosition(), cy, midLat, scale);
			paint.setColor(0xFFE5483C);
			canvas.drawCircle(x, y, 7 * dp, paint);
			paint.setColor(Color.DKGRAY);
			if (m.getTitle() != null)
				canvas.drawText(m.getTitle(), x + 10 * dp, y - 6 * dp, paint);
		}
	}

	private static float x(LatLonPoint p, float cx, double midLng, double k, double scale) {
		return (float) (cx + (p.getLongitude() - midLng) * k * scale);
	}

	private static float y(LatLonPoint p, float cy, double midLat, double scale) {
		return (float) (cy - (p.getLatitude() - midLat) * scale);
	}
}
