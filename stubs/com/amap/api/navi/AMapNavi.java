// Stand-in for AMap navigation SDK's com.amap.api.navi.AMapNavi: plans the walking route with the (stand-in)
// RouteSearch and guides along it from the device's fixes (AMapLocationClient), computing locally the distance left
// and the direction to walk; within 10 m of the end the walker has arrived.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private static AMapNavi instance;
	private final Context context;
	private final List<AMapNaviListener> listeners = new ArrayList<>();
	List<LatLonPoint> path;
	private AMapLocationClient client;

	private AMapNavi(Context context) {
		this.context = context;
	}

	public static AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi(context.getApplicationContext());
		return instance;
	}

	public void addAMapNaviListener(AMapNaviListener l) {
		listeners.add(l);
	}

	/** Answers with onCalculateRouteSuccess or onCalculateRouteFailure. */
	public void calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		RouteSearch search = new RouteSearch(context);
		search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			@Override
			public void onBusRouteSearched(BusRouteResult result, int rCode) {
			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			}

			@Override
			public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
				boolean found = rCode == 0 && !result.getPaths().isEmpty();
				path = found ? result.getPaths().get(0).getPolyline() : null;
				for (AMapNaviListener l : new ArrayList<>(listeners)) {
					if (found)
						l.onCalculateRouteSuccess();
					else
						l.onCalculateRouteFailure();
				}
			}
		});
		search.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(
				new LatLonPoint(from.getLatitude(), from.getLongitude()),
				new LatLonPoint(to.getLatitude(), to.getLongitude())), 0));
	}

	/** Starts guidance on the calculated route from its start; false when there is no route. */
	public boolean startNavi() {
		// The SDK's startNavi takes a navigation type, GPS or emulated; this stub takes none and
		// always follows the device's fixes, after one update at the route's first point.
		if (path == null)
			return false;
		stopNavi();
		client = new AMapLocationClient(context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setInterval(1000);
		client.setLocationOption(option);
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation loc) {
				update(loc.getLatitude(), loc.getLongitude());
			}
		});
		update(path.get(0).getLatitude(), path.get(0).getLongitude());
		if (client != null)
			client.startLocation();
		return true;
	}

	public void stopNavi() {
		if (client != null)
			client.onDestroy();
		client = null;
	}

	public void destroy() {
		stopNavi();
		listeners.clear();
		path = null;
		if (instance == this)
			instance = null;
	}

	// Finds the route leg nearest the walker (flat projection, fine at walking range); what is left is the way to
	// that leg's end plus the legs after it.
	private void update(double lat, double lng) {
		double k = Math.cos(Math.toRadians(lat)), best = Double.MAX_VALUE;
		int leg = 1;
		for (int i = 1; i < path.size(); i++) {
			LatLonPoint a = path.get(i - 1), b = path.get(i);
			double ax = (a.getLongitude() - lng) * k, ay = a.getLatitude() - lat;
			double bx = (b.getLongitude() - lng) * k, by = b.getLatitude() - lat;
			double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
			double d = Math.hypot(ax + t * dx, ay + t * dy);
			if (d <= best) { // at a corner the next leg wins
				best = d;
				leg = i;
			}
		}
		float[] r = new float[2];
		Location.distanceBetween(lat, lng, path.get(leg).getLatitude(), path.get(leg).getLongitude(), r);
		float left = r[0];
		String direction = DIRECTIONS[Math.round((r[1] + 360) % 360 / 45) % 8];
		for (int i = leg + 1; i < path.size(); i++) {
			float[] s = new float[1];
			Location.distanceBetween(path.get(i - 1).getLatitude(), path.get(i - 1).getLongitude(),
					path.get(i).getLatitude(), path.get(i).getLongitude(), s);
			left += s[0];
		}
		NaviInfo info = new NaviInfo(new NaviLatLng(lat, lng), Math.round(left), direction);
		boolean arrived = left <= 10;
		if (arrived)
			stopNavi();
		for (AMapNaviListener l : new ArrayList<>(listeners)) {
			l.onNaviInfoUpdate(info);
			if (arrived)
				l.onArriveDestination();
		}
	}
}
