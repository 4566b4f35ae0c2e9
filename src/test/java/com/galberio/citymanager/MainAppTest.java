/*
 * Checks how the application saves GPS locations to its preferences and how other screens use
 * them. fix builds a location, moves the main looper's clock forward, and hands the location to
 * the LocationManager shadow. The tests then read prefer's "lat" and "lng" and check the distance
 * and navigation that the toilet list derives from them.
 */
package com.galberio.citymanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.NavActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class MainAppTest extends Harness {

	public static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// updates come at most once a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Read after the clock advance, so the location's timestamp matches the moved clock.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFirstFixIsSavedForTheListsAndTheGoButton() {
		fix(30.679, 104.05);
		// A second, different location; the assertions show only the first one was saved.
		fix(30.7, 104.1);
		assertEquals("30.679", MainApp.prefer.getString("lat", ""));
		assertEquals("104.05", MainApp.prefer.getString("lng", ""));

		Main1Activity toilets = start(Main1Activity.class, extras("type", 1, "index", 0));
		ListView lv = toilets.findViewById(R.id.lv_main);
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() > 0);
		// Distance from the saved first location to the first listed toilet, as formatted by the
		// list row.
		assertEquals("322米", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_distance)).getText().toString());
		lv.getChildAt(0).findViewById(R.id.ll_go).performClick();
		follow(toilets, NavActivity.class);
	}

	@Test
	public void aCoordinateThatLooksWrongIsNotSavedAndLocatingStillStops() {
		fix(29.9, 121.5);
		// Latitude 29.9 is left unsaved while longitude 121.5 is saved. The test pins this split.
		assertEquals("", MainApp.prefer.getString("lat", ""));
		assertEquals("121.5", MainApp.prefer.getString("lng", ""));
		fix(31.2, 99.8);
		assertEquals("", MainApp.prefer.getString("lat", ""));

		// locating again starts from the last known fix
		((MainApp) RuntimeEnvironment.getApplication()).startLoc();
		shadowOf(Looper.getMainLooper()).idle();
		// After locating restarts, lat is read back as a double equal to the last location's 31.2,
		// while lng keeps the earlier string.
		assertEquals(31.2, MainApp.prefer.getDouble("lat", 0), 0);
		assertEquals("121.5", MainApp.prefer.getString("lng", ""));
	}
}
