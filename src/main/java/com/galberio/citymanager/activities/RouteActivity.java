/*
 * Shows a walking route on an AMap map from the location stored in preferences to a destination
 * passed in the intent extras, and offers a button that hands the same destination to navigation.
 * On creation the map view is created, init reads the extras and sets up the route search
 * listener, and searchRouteResult then starts an asynchronous walk query. The answer arrives in
 * onWalkRouteSearched, which draws the first path returned. The progress indicator shown when the
 * query starts is dismissed in that callback. The activity's own lifecycle methods pass each
 * lifecycle step on to the MapView.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

public class RouteActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.tv_right, click = "onClick")
	private CustomTv rightTv;
	@FFViewInject(id = R.id.map)
	private MapView mapView;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;
	
	private RouteSearch routeSearch;
	private WalkRouteResult walkRouteResult;
	public ArrayAdapter<String> aAdapter;
	private int routeType = 3;
	private int walkMode = 0;
	private LatLonPoint startPoint = null;
    private LatLonPoint endPoint = null;
	private String strStart;
	private String strEnd;
	private PoiSearch.Query startSearchQuery;
	private PoiSearch.Query endSearchQuery;
	private AMap aMap;
	private Marker startMk;
    private Marker targetMk;
    private double endLat = 0.0;
    private double endLng = 0.0;
    private String title = "";
    
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		init();
		searchRouteResult();
	}
	
	/**
	 * Keys missing from the extras keep the field defaults, so a missing endLat or endLng makes
	 * the route end at 0.0, and a missing title leaves the heading as just the suffix.
	 */
	private void init(){
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("endLat")){
			endLat = bundle.getDouble("endLat");
		}
		if(bundle != null && bundle.containsKey("endLng")){
			endLng = bundle.getDouble("endLng");
		}
		if(bundle != null && bundle.containsKey("title")){
			title = bundle.getString("title");
		}
		titleTv.setText(title + "路径");
		rightTv.setText("导航");
		rightTv.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * The navigate button passes on the same three extras this activity received, so NavActivity
	 * gets the destination unchanged.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.tv_title:
			onBackPressed();
			break;
		case R.id.tv_right:
			Bundle bundle = new Bundle();
			bundle.putDouble("endLat", endLat);
			bundle.putDouble("endLng", endLng);
			bundle.putString("title", title);
			doActivity(NavActivity.class.getName(), bundle, R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The start point falls back to fixed default coordinates when no lat or lng was stored in
	 * preferences.
	 */
	public void searchRouteResult() {
		showProgress();
		startPoint = new LatLonPoint(MainApp.prefer.getDouble("lat", 30.0), MainApp.prefer.getDouble("lng", 104.0));
		endPoint = new LatLonPoint(endLat, endLng);
		Log.i("galberio", "start x " + startPoint.getLongitude() + " y " + startPoint.getLatitude() + "end x " + endPoint.getLongitude() + " y " + endPoint.getLatitude());

		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);

		// walkMode is never changed from 0, so every query uses the same walk mode.
		RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
		routeSearch.calculateWalkRouteAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		dismissProgress();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				// Only the first returned path is drawn; any other paths are ignored.
				WalkPath walkPath = walkRouteResult.getPaths()
						.get(0);
				
				// Clearing the map first removes any earlier route, so repeated results don't pile
				// up on the map.
				aMap.clear();
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
						this, aMap, walkPath,
						walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				// Zooms so the whole route, from start to target, fits on screen.
				walkRouteOverlay.zoomToSpan();
			} else {
				CustomToast.toast(this, "未找到路径规划结果");
			}
		} else if (rCode == 27) {
			CustomToast.toast(this, "网络异常");
		} else if (rCode == 32) {
			CustomToast.toast(this, "无效的key");
		} else {
			CustomToast.toast(this, "未知错误");
		}

	}
}
