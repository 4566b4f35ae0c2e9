/*
 * Checks MainActivity's grids and its news pager. Each grid type shows labels and icons from
 * MainAdapter's arrays in nine cells, hiding the padding cells, and a tap opens a screen only for
 * menu entries before the last. Complaint cells first require login and a verified account. The
 * pager shows the five newest summaries, advances by itself, wraps, and opens the news list; its
 * private scroll handler is called directly to step it.
 */
package com.galberio.citymanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.AlertActivity;
import com.galberio.citymanager.activities.LoginActivity;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.views.MessageViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import static com.galberio.citymanager.adapters.MainAdapter.*;

/**
 * A 900dp tall screen; the grid test expects all nine cells laid out as children.
 */
@Config(qualifiers = "h900dp")
public class MainFragmentTest extends Harness {

	private static void tap(MainActivity main, int position) {
		GridView gv = main.findViewById(R.id.gv_main);
		// Passes 0 as the row id; only the position varies.
		gv.performItemClick(gv.getChildAt(position), position, 0);
	}

	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void complaintCellsPassLoginAndVerificationThenOpenTheirSubList() throws Exception {
		// Logged out, a complaint cell leads to login; an unverified account gets a toast and
		// nothing starts; a verified one reaches cell 5's notice and cell 0's list.
		MainActivity main = start(MainActivity.class, extras("type", 0));
		tap(main, 0);
		follow(main, LoginActivity.class);
		loginAs("13800000002", "pass1234", false);
		tap(main, 0);
		waitToast("审核通过后才可进行以下操作");
		assertNull(shadowOf(main).getNextStartedActivity());
		loginAs("13800000001", "pass1234", true);
		tap(main, 5);
		follow(main, AlertActivity.class);
		tap(main, 0);
		Main1Activity m1 = follow(main, Main1Activity.class);
		assertEquals("环境卫生投诉", title(m1));
		assertEquals(View.VISIBLE, m1.findViewById(R.id.lv_main).getVisibility());
	}

	@Test
	public void eachGridShowsItsMenuAndPaddingOrLastCellsOpenNothing() throws Exception {
		loginAs("13800000001", "pass1234", true);
		String[][] labels = { complainStrings, serviceStrings, certificateStrings, punishStrings };
		int[][] icons = { complainRes, serviceRes, certificateRes, punishRes };
		for (int t = 0; t < 4; t++) {
			MainActivity main = start(MainActivity.class, extras("type", t));
			GridView gv = main.findViewById(R.id.gv_main);
			assertEquals(9, gv.getChildCount());
			for (int p = 0; p < 9; p++) {
				TextView tv = gv.getChildAt(p).findViewById(R.id.tv_action);
				ImageView img = gv.getChildAt(p).findViewById(R.id.img_action);
				// Cells at or past the menu length are padding and hide both label and icon.
				boolean shown = p < labels[t].length;
				assertEquals(shown ? View.VISIBLE : View.GONE, tv.getVisibility());
				assertEquals(shown ? View.VISIBLE : View.GONE, img.getVisibility());
				if (shown) {
					assertEquals(labels[t][p], tv.getText().toString());
					assertEquals(icons[t][p], shadowOf(img.getDrawable()).getCreatedFromResId());
				}
				tap(main, p);
				// For a menu of six entries, cells 0 to 4 start an activity, while cell 5 and
				// padding cells 6 to 8 start nothing.
				assertEquals("type " + t + " cell " + p, p < labels[t].length - 1, shadowOf(main).getNextStartedActivity() != null);
			}
			// a recycled padding cell shows the menu entry it is reused for
			View reused = gv.getAdapter().getView(0, gv.getChildAt(8), gv);
			assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_action).getVisibility());
			assertEquals(View.VISIBLE, reused.findViewById(R.id.img_action).getVisibility());
		}
	}

	/**
	 * Exactly one of the five dots uses the blue drawable, the one at index blue.
	 */
	private static void assertDots(LinearLayout dots, int blue) {
		assertEquals(5, dots.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(i == blue ? R.drawable.blue_point : R.drawable.gray_point,
					shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void newsPagerShowsTheFiveNewestNewsAdvancesWrapsAndOpensTheNewsList() throws Exception {
		MainActivity main = start(MainActivity.class, extras("type", 0));
		MessageViewPager vp = main.findViewById(R.id.vp_message);
		waitFor(() -> vp.getAdapter() != null);
		assertEquals(Arrays.asList("金牛区启动春季市容环境整治。", "沙湾绿道完成提升改造。", "西安路街道新增智能垃圾分类亭。",
				"城管队员夜查违规渣土车。", "金牛公园樱花进入盛花期。"),
				vp.articles.stream().map(a -> a.summary).collect(Collectors.toList()));
		assertEquals(5, vp.getAdapter().getCount());
		LinearLayout dots = main.findViewById(R.id.ll_group);
		assertDots(dots, 0);
		// The pager moves to the second article by itself.
		waitFor(() -> vp.getCurrentItem() == 1);
		assertDots(dots, 1);
		Field f = MessageViewPager.class.getDeclaredField("scrollerHandler");
		f.setAccessible(true);
		// Each handled message advances one page, so from index 1 four of them go 2, 3, 4 and wrap
		// to 0.
		for (int i = 0; i < 4; i++) {
			((Handler) f.get(vp)).handleMessage(Message.obtain());
		}
		assertEquals(0, vp.getCurrentItem());
		assertDots(dots, 0);
		// a shorter list while the index is past its end starts again at its first article
		for (int i = 0; i < 3; i++) {
			((Handler) f.get(vp)).handleMessage(Message.obtain());
		}
		// Three advances from 0 left index 3, past the end of the two-article list set here.
		vp.setDataAndGroup(new ArrayList<>(vp.articles.subList(0, 2)), dots);
		((Handler) f.get(vp)).handleMessage(Message.obtain());
		assertEquals(0, vp.getCurrentItem());
		vp.pauseScroll();

		// Both the pager's text and the news header open the news list.
		vp.findViewById(R.id.tv_message).performClick();
		assertEquals("工作动态", title(follow(main, Main1Activity.class)));
		main.findViewById(R.id.ll_news).performClick();
		assertEquals("工作动态", title(follow(main, Main1Activity.class)));
	}
}
