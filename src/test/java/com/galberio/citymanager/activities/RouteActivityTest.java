/*
 * Tests the walking route screen and provides the draw helper that the navigation test reuses.
 * draw renders a view onto a bitmap canvas and reads back, from Robolectric's canvas shadow, where
 * each text was written and how many lines were drawn. That depends on the legacy graphics mode
 * the class declares. The tests compare the start and end marker positions with the direction from
 * the saved position to the destination, and check that navigation gets the same end point and
 * title.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.HashMap;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RouteActivityTest extends Harness {

	/** Draws the view; returns where each text was written, and under "lines" how many lines were drawn. */
	public static Map<String, float[]> draw(View map) {
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		Map<String, float[]> texts = new HashMap<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			// Texts are the map keys, so a text drawn twice keeps only its last position.
			texts.put(drawn.getDrawnTextEvent(i).text, new float[] { drawn.getDrawnTextEvent(i).x, drawn.getDrawnTextEvent(i).y });
		}
		// The line count is stored as a one-element array so it fits the same map; a drawn text
		// reading exactly lines would be overwritten.
		texts.put("lines", new float[] { drawn.getLinePaintHistoryCount() });
		return texts;
	}

	static RouteActivity route(Object... extras) {
		RouteActivity route = start(RouteActivity.class, extras(extras));
		waitFor(() -> true);
		return route;
	}

	@Test
	public void walkingRouteIsDrawnAndNavigationTakesTheSameDestination() {
		MainApp.prefer.setDouble("lat", 30.679);
		MainApp.prefer.setDouble("lng", 104.05);
		RouteActivity route = route("endLat", 30.6852, "endLng", 104.0398, "title", "抚琴公厕");
		assertEquals("抚琴公厕路径", ((TextView) route.findViewById(R.id.tv_title)).getText().toString());
		TextView go = route.findViewById(R.id.tv_right);
		assertEquals("导航", go.getText().toString());
		assertEquals(View.VISIBLE, go.getVisibility());
		// Screen y grows downward, so a more southern point has the larger y and a more eastern
		// one the larger x.
		Map<String, float[]> map = draw(route.findViewById(R.id.map));
		// A found route draws two lines; no route draws none.
		assertEquals(2, (int) map.get("lines")[0]);
		// the start lies east and south of the park
		assertTrue(map.get("起点")[0] > map.get("终点")[0] && map.get("起点")[1] > map.get("终点")[1]);
		// No toast means route planning did not fail.
		assertNull(lastToast());

		go.performClick();
		NavActivity nav = follow(route, NavActivity.class);
		// A delta of 0 demands the exact doubles that were passed in.
		assertEquals(30.6852, nav.getIntent().getDoubleExtra("endLat", 0), 0);
		assertEquals(104.0398, nav.getIntent().getDoubleExtra("endLng", 0), 0);
		assertEquals("抚琴公厕导航", ((TextView) nav.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void unlocatedStartsFromTheDefaultAndNoDestinationFindsNoRoute() {
		// This test sets no saved position, so the start comes from the default.
		Map<String, float[]> map = draw(route("endLat", 30.3, "endLng", 104.02, "title", "x").findViewById(R.id.map));
		// from 30.0, 104.0: the start lies west and south
		assertTrue(map.get("起点")[0] < map.get("终点")[0] && map.get("起点")[1] > map.get("终点")[1]);

		// Without end extras no route is found, which gives the toast and no drawn lines.
		RouteActivity none = route("title", "x");
		assertEquals("未找到路径规划结果", lastToast());
		assertEquals(0, (int) draw(none.findViewById(R.id.map)).get("lines")[0]);
	}
}
