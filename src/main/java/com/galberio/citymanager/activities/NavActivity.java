/*
 * Plans a walking route with the AMap navigation singleton and starts guidance as soon as planning
 * succeeds. onAfterOnCreate first hands the saved state to the map view. It then runs init, which
 * reads the destination extras and registers this activity as the navigator's listener, and after
 * that calculateRoute sends the request. The result arrives in onCalculateRouteSuccess or
 * onCalculateRouteFailure, and both close the progress that calculateRoute opened. onResume,
 * onPause and onDestroy forward the lifecycle to the map view, and onDestroy also releases the
 * navigator.
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

/**
 * Walking guidance in navi_view from the saved location to endLat/endLng from the extras.
 */
public class NavActivity extends BaseActivity implements AMapNaviListener {

	@FFViewInject(id = R.id.tv_title)
	private CustomTv titleTv;
	@FFViewInject(id = R.id.btn_back, click = "onClick")
	private CustomBtn backBtn;
	@FFViewInject(id = R.id.navi_view)
	private AMapNaviView naviView;

	private AMapNavi aMapNavi;
	/**
	 * When the extras are missing, the destination stays at 0.0, 0.0 and the title stays empty, so
	 * the header shows only the suffix.
	 */
	private double endLat = 0.0;
	private double endLng = 0.0;
	private String title = "";

	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		naviView.onCreate(savedInstanceState);
		// init must run before calculateRoute, because calculateRoute uses both aMapNavi and the
		// destination that init sets.
		init();
		calculateRoute();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("endLat")) {
			endLat = bundle.getDouble("endLat");
		}
		if (bundle != null && bundle.containsKey("endLng")) {
			endLng = bundle.getDouble("endLng");
		}
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		titleTv.setText(title + "导航");
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.addAMapNaviListener(this);
	}

	// 从保存的位置规划步行路线，与RouteActivity相同的默认起点
	private void calculateRoute() {
		showProgress();
		// Without a saved location, the start falls back to latitude 30.0 and longitude 104.0.
		NaviLatLng start = new NaviLatLng(MainApp.prefer.getDouble("lat", 30.0), MainApp.prefer.getDouble("lng", 104.0));
		aMapNavi.calculateWalkRoute(start, new NaviLatLng(endLat, endLng));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCalculateRouteSuccess() {
		dismissProgress();
		// Guidance starts right away; there is no preview between planning and navigating.
		aMapNavi.startNavi();
	}

	@Override
	public void onCalculateRouteFailure() {
		dismissProgress();
		CustomToast.toast(this, "未找到路径规划结果");
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo info) {
	}

	@Override
	public void onArriveDestination() {
		CustomToast.toast(this, "已到达目的地");
	}

	@Override
	protected void onResume() {
		super.onResume();
		naviView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		naviView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		aMapNavi.destroy();
		naviView.onDestroy();
	}
}
