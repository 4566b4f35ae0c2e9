// Stand-in for AMap navigation SDK's com.amap.api.navi.AMapNaviListener: the callbacks of AMapNavi, on the main thread.
package com.amap.api.navi;

import com.amap.api.navi.model.NaviInfo;

/**
 * The SDK's listener has many more callbacks, such as onInitNaviSuccess.
 */
public interface AMapNaviListener {
	void onCalculateRouteSuccess();

	void onCalculateRouteFailure();

	void onNaviInfoUpdate(NaviInfo info);

	void onArriveDestination();
}
