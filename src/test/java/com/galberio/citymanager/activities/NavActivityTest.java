/*
 * Tests walking navigation toward an end point given by extras, starting from the position saved
 * in preferences. The guidance text is read by drawing the navigation view with the route test's
 * draw helper. Simulated location fixes then move the user until arrival. The second test covers
 * the missing destination, and checks that location listeners are removed on pause, stop and
 * destroy, so later fixes reach nothing.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.galberio.citymanager.Harness;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.MainAppTest;
import com.galberio.citymanager.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NavActivityTest extends Harness {

	@Before
	public void located() {
		// Every test starts from this saved position, and the distances asserted below are
		// measured from it.
		MainApp.prefer.setDouble("lat", 30.679);
		MainApp.prefer.setDouble("lng", 104.05);
		// a new process has no navigator yet; Robolectric keeps statics between tests
		AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	/**
	 * The controller is returned so tests can drive the lifecycle; the always-true wait is there
	 * for its side effect of letting queued work run.
	 */
	static ActivityController<NavActivity> nav(Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class).putExtras(extras(extras));
		ActivityController<NavActivity> controller = Robolectric.buildActivity(NavActivity.class, intent).setup();
		waitFor(() -> true);
		return controller;
	}

	/**
	 * True when the text was drawn anywhere on the navigation view.
	 */
	static boolean shows(NavActivity nav, String text) {
		return RouteActivityTest.draw(nav.findViewById(R.id.navi_view)).containsKey(text);
	}

	@Test
	public void guidesFromTheSavedPositionUntilArrival() {
		NavActivity nav = nav("endLat", 30.677, "endLng", 104.052, "title", "西安路街道城管中队").get();
		assertEquals("西安路街道城管中队导航", ((TextView) nav.findViewById(R.id.tv_title)).getText().toString());
		// From 30.679,104.05 to 30.677,104.052 the route goes about 191 m east, then 222 m south,
		// 413 m in all.
		assertTrue(shows(nav, "剩余413米，向东步行"));
		MainAppTest.fix(30.679, 104.052);
		// After a fix at the end of the east leg only the 222 m south remain.
		assertTrue(shows(nav, "剩余222米，向南步行"));
		// A fix a couple of metres from the end point counts as arrival.
		MainAppTest.fix(30.67702, 104.05201);
		assertEquals("已到达目的地", lastToast());
		assertTrue(shows(nav, "已到达目的地"));
	}

	@Test
	public void noRouteIsToldAndLeavingStopsTheGuidance() {
		ActivityController<NavActivity> none = nav("title", "x");
		assertEquals("未找到路径规划结果", lastToast());
		assertTrue(shows(none.get(), "未找到步行路线"));
		// Tearing the first screen down fully keeps its listeners out of the count taken next.
		none.pause().stop().destroy();

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		int before = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<NavActivity> nav = nav("endLat", 30.677, "endLng", 104.052);
		// Starting the screen must add at least one location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().size() > before);
		nav.pause().resume().pause().stop().destroy();
		// Pausing and resuming again must not leave an extra listener, and after destroy the count
		// is back where it started.
		assertEquals(before, shadowOf(lm).getLocationUpdateListeners().size());
		// A fix right at the destination raises no arrival toast, so the last toast is still the
		// earlier no-route one.
		MainAppTest.fix(30.677, 104.052);
		assertEquals("未找到路径规划结果", lastToast());
	}
}
