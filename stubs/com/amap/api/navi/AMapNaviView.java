// Stand-in for AMap navigation SDK's com.amap.api.navi.AMapNaviView: the plain map of the stand-in MapView showing the
// route of AMapNavi and the walker (the view fits them all), with the distance left and the direction to walk written on top.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Unlike the SDK's navigation view, this one shows no turn arrows or road names; its only guidance
 * is the line of text drawn over the map.
 */
public class AMapNaviView extends MapView {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "正在规划路线…";

	private final AMapNaviListener listener = new AMapNaviListener() {
		@Override
		public void onCalculateRouteSuccess() {
			show(null);
		}

		@Override
		public void onCalculateRouteFailure() {
			text = "未找到步行路线";
			show(null);
		}

		@Override
		public void onNaviInfoUpdate(NaviInfo info) {
			int m = info.getPathRetainDistance();
			text = "剩余" + (m >= 1000 ? String.format("%.1f公里", m / 1000f) : m + "米") + "，向" + info.getDirection() + "步行";
			show(info);
		}

		@Override
		public void onArriveDestination() {
			text = "已到达目的地";
			invalidate();
		}
	};

	private void show(NaviInfo info) {
		AMap map = getMap();
		map.clear();
		List<LatLonPoint> path = AMapNavi.getInstance(getContext()).path;
		if (path != null) {
			map.addPolyline(path);
			map.addMarker(path.get(path.size() - 1), "终点");
		}
		if (info != null)
			map.addMarker(new LatLonPoint(info.getCurPoint().getLatitude(), info.getCurPoint().getLongitude()), "我的位置");
	}

	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AMapNavi.getInstance(getContext()).addAMapNaviListener(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = textPaint.getTextSize() * 2;
		textPaint.setColor(0xCC1F6FD0);
		canvas.drawRect(0, 0, getWidth(), h, textPaint);
		textPaint.setColor(Color.WHITE);
		canvas.drawText(text, textPaint.getTextSize() / 2, h * 0.68f, textPaint);
	}
}
