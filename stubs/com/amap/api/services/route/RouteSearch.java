// Stand-in for AMap search SDK's com.amap.api.services.route.RouteSearch: plans the walking route locally instead of
// asking AMap's servers. The route follows the street grid: along the parallel to the target's longitude, then along
// the meridian to the target. Points that are invalid, equal or over 100 km apart give no path (rCode 0).
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	private static final float MAX_WALK = 100000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		// mode: walking has a single mode here
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final LatLonPoint a = query.fromAndTo.from, b = query.fromAndTo.to;
		List<WalkPath> paths = new ArrayList<>();
		if (valid(a) && valid(b)) {
			List<LatLonPoint> line = new ArrayList<>();
			line.add(a);
			if (a.getLatitude() != b.getLatitude() && a.getLongitude() != b.getLongitude())
				line.add(new LatLonPoint(a.getLatitude(), b.getLongitude()));
			line.add(b);
			float total = 0;
			for (int i = 1; i < line.size(); i++)
				total += distance(line.get(i - 1), line.get(i));
			if (total > 0 && total <= MAX_WALK)
				paths.add(new WalkPath(line, total));
		}
		final WalkRouteResult result = new WalkRouteResult(paths, a, b);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Every answer, with or without a path, comes with the same rCode here, so callers
				// tell failure only by an empty path list; the SDK's search reports failures
				// through rCode.
				if (listener != null)
					listener.onWalkRouteSearched(result, 0);
			}
		});
	}

	private static boolean valid(LatLonPoint p) {
		return p != null && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
	}

	private static float distance(LatLonPoint a, LatLonPoint b) {
		float[] r = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), r);
		return r[0];
	}
}
