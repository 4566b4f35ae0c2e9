/*
 * Checks the tabbed main screen. Each tab's content is added to the container once and afterwards
 * only hidden or shown, and the selected tab label turns blue. The user button opens login without
 * a token and the user centre with one. The test first waits until the category and district lists
 * are stored as successful responses.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;

import org.junit.Test;

public class MainActivityTest extends Harness {

	/**
	 * Idles the main looper after the click so work the click posted runs before any assertion.
	 */
	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsAreMadeOnceThenShownOrHiddenAndTheUserButtonFollowsTheToken() throws Exception {
		MainActivity main = start(MainActivity.class, extras("type", 0));
		waitFor(() -> MainApp.prefer.getString("category", "").contains("\"success\":true")
				&& MainApp.prefer.getString("district", "").contains("\"success\":true"));
		LinearLayout tabs = main.findViewById(R.id.ll_main);
		View complain = tabs.getChildAt(0);
		click(main, R.id.ll_service);
		click(main, R.id.ll_complain);
		click(main, R.id.ll_service);
		// Three clicks over two tabs leave two children, and the first child is still the same
		// view, so switching back reused it.
		assertEquals(2, tabs.getChildCount());
		assertSame(complain, tabs.getChildAt(0));
		assertEquals(View.GONE, complain.getVisibility());
		assertEquals(View.VISIBLE, tabs.getChildAt(1).getVisibility());
		// The selection is read from the label colour: only the current tab's label is blue.
		int blue = main.getResources().getColor(R.color.style_blue);
		assertTrue(((TextView) main.findViewById(R.id.tv_service)).getCurrentTextColor() == blue);
		assertTrue(((TextView) main.findViewById(R.id.tv_complain)).getCurrentTextColor() != blue);

		click(main, R.id.btn_user);
		follow(main, LoginActivity.class);
		// Logging in between the two clicks changes where the same button leads.
		loginAs("13800000001", "pass1234", true);
		click(main, R.id.btn_user);
		assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.tv_home);
		assertTrue(main.isFinishing());
	}
}
