/*
 * Tests the complaint notice screen (AlertActivity) reached from submenu rows. tapRow opens a
 * Main1Activity submenu and clicks a row through the ListView shadow. The tests check which notice
 * opens, its texts, that confirm opens the complaint form or the collection-point list, and that
 * cancel only closes the notice.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;

public class AlertActivityTest extends Harness {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Main1Activity tapRow(int type, int index, int row) {
		Main1Activity menu = start(Main1Activity.class, extras("type", type, "index", index));
		ListView lv = menu.findViewById(R.id.lv_main);
		// The shadow's performItemClick(position) clicks by position alone, without building a row
		// view.
		shadowOf(lv).performItemClick(row);
		return menu;
	}

	@Test
	public void subMenuRowOpensItsNoticeThenTheForm() throws Exception {
		loginAs("13800000001", "pass1234", true);
		AlertActivity notice = follow(tapRow(0, 0, 1), AlertActivity.class);
		assertEquals("环境卫生投诉", text(notice, R.id.tv_complain));
		assertTrue(text(notice, R.id.tv_detail).startsWith("1、机关、事业单位"));
		assertEquals("立即反映", text(notice, R.id.btn_confirm));
		notice.findViewById(R.id.btn_confirm).performClick();
		assertTrue(notice.isFinishing());
		ComplainActivity form = follow(notice, ComplainActivity.class);
		assertEquals("环境卫生投诉|生活垃圾焚烧类", text(form, R.id.tv_title) + "|" + text(form, R.id.tv_main));
	}

	@Test
	public void menuRowsPerIndexNoticeRowIgnoresTapsAndCancelCloses() {
		// last[i] is the index of the row tapped for submenu index i. The submenu must then have
		// last[i] + 1 rows.
		int[] last = { 5, 1, 0, 1, 3 };
		for (int i = 0; i < last.length; i++) {
			Main1Activity menu = tapRow(0, i, last[i]);
			assertEquals(last[i] + 1, ((ListView) menu.findViewById(R.id.lv_main)).getCount());
			Intent sent = shadowOf(menu).getNextStartedActivity();
			if (i == 2) {
				// Tapping the last row of submenu index 2 starts nothing.
				assertNull(sent);
			} else {
				// Class name, index and position are joined so one assert checks all three. For i
				// = 0 the expected string ends in "AlertActivity05". A missing extra shows as -1.
				assertEquals(AlertActivity.class.getName() + i + last[i],
						sent.getComponent().getClassName() + sent.getIntExtra("index", -1) + sent.getIntExtra("position", -1));
			}
		}
		// the special channel's notice, opened from the grid, and its cancel
		AlertActivity notice = start(AlertActivity.class, extras("type", 0, "index", 5, "position", 0));
		assertTrue((text(notice, R.id.tv_complain) + text(notice, R.id.tv_detail)).startsWith("政风行风投诉用于投诉"));
		assertTrue(notice.findViewById(R.id.btn_cancel).isShown());
		notice.findViewById(R.id.btn_cancel).performClick();
		assertTrue(notice.isFinishing());
		assertNull(shadowOf(notice).getNextStartedActivity());
	}

	@Test
	public void garbageServiceNoticeOpensTheCollectionPoints() {
		AlertActivity notice = follow(tapRow(1, 3, 0), AlertActivity.class);
		assertEquals("大件生活垃圾收运", text(notice, R.id.tv_complain));
		assertTrue(text(notice, R.id.tv_detail).endsWith("\n3，按期缴纳过垃圾处理费用的用户，上述所有服务不再收费。"));
		notice.findViewById(R.id.btn_confirm).performClick();
		// peek leaves the intent queued, so follow can still take it on the next line.
		assertEquals(1, shadowOf(notice).peekNextStartedActivity().getIntExtra("second", -1));
		ListView points = follow(notice, Main1Activity.class).findViewById(R.id.lv_main);
		// The collection-point list fills in three rows once the server reply is processed.
		waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 3);
		assertTrue(notice.isFinishing());
	}
}
