/*
 * Exercises the go control on rows of the type 1, index 1 point list, which parks() opens and
 * waits on. With a saved location, tapping a row's go control starts navigation whose extras carry
 * that row's end point and whose title names the row. With the saved coordinate pairs the second
 * test tries, the tap only toasts that the location is still being found and starts nothing.
 */
package com.galberio.citymanager.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.NavActivity;

import org.junit.Test;

public class ConvAdapterTest extends Harness {

	/**
	 * Returns only once the loading footer is removed and the adapter holds at least one row, so
	 * the tests can look up row views by position.
	 */
	static ListView parks() {
		Main1Activity parks = start(Main1Activity.class, extras("type", 1, "index", 1));
		ListView lv = parks.findViewById(R.id.lv_main);
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() > 0);
		return lv;
	}

	@Test
	public void goOpensNavigationToThatPoint() {
		// Stored as doubles here; the second test writes strings into the same keys instead.
		MainApp.prefer.setDouble("lat", 30.679);
		MainApp.prefer.setDouble("lng", 104.05);
		ListView lv = parks();
		lv.getChildAt(1).findViewById(R.id.ll_go).performClick();
		NavActivity nav = follow((Main1Activity) lv.getContext(), NavActivity.class);
		Bundle extras = nav.getIntent().getExtras();
		assertEquals(30.6822, extras.getDouble("endLat"), 0);
		assertEquals(104.0612, extras.getDouble("endLng"), 0);
		assertEquals("西北桥游园导航", ((TextView) nav.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void goWaitsUntilBothCoordinatesLookRight() {
		ListView lv = parks();
		// unlocated: the list still comes, measured from 0,0
		assertEquals("金牛公园", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// Each pair has at least one coordinate empty or different from the located values above,
		// and none of them may start navigation.
		String[][] saved = { { "", "" }, { "30.679", "" }, { "29.9", "104.05" }, { "30.679", "99.8" } };
		for (String[] s : saved) {
			MainApp.prefer.setString("lat", s[0]);
			MainApp.prefer.setString("lng", s[1]);
			lv.getChildAt(0).findViewById(R.id.ll_go).performClick();
			assertEquals("正在定位您现在的位置，请稍后再试", lastToast());
			// getNextStartedActivity takes what it returns off the queue, so a null here means
			// this tap started nothing.
			assertNull(shadowOf((Main1Activity) lv.getContext()).getNextStartedActivity());
		}
	}
}
