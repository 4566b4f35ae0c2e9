/*
 * Tests the splash screen: the menu stays hidden until a three-second fade has run, and then the
 * splash image is gone. Each of the five menu buttons opens the main screen with its own tab
 * selected, judged by which tab label is blue.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends Harness {

	@Test
	public void menuAppearsAfterTheFadeAndEachButtonOpensItsTab() {
		// Built step by step instead of with setup, so the activity is created, started and
		// resumed but not yet visible.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
		SplashActivity splash = controller.create().start().resume().get();
		assertEquals(View.GONE, splash.findViewById(R.id.rl_main).getVisibility());

		// drawing the window runs the fade's frames, 3 s of them
		long before = SystemClock.uptimeMillis();
		controller.visible();
		// The uptime clock only moves as the frames run, so the elapsed uptime measures the whole
		// fade.
		assertTrue(SystemClock.uptimeMillis() - before >= 3000);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_main).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.img_splash).getVisibility());

		int[] buttons = { R.id.btn_complain, R.id.btn_service, R.id.btn_certificate, R.id.btn_punish, R.id.btn_public };
		int[] tabs = { R.id.tv_complain, R.id.tv_service, R.id.tv_certificate, R.id.tv_punish, R.id.tv_public };
		for (int i = 0; i < buttons.length; i++) {
			splash.findViewById(buttons[i]).performClick();
			MainActivity main = follow(splash, MainActivity.class);
			int blue = main.getResources().getColor(R.color.style_blue);
			for (int k = 0; k < tabs.length; k++) {
				// Buttons and tabs are paired by index, and only the clicked index's label may be
				// blue.
				assertEquals(k == i, ((TextView) main.findViewById(tabs[k])).getCurrentTextColor() == blue);
			}
		}
	}
}
