/*
 * Checks the browsing lists of Main1Activity: a paged news list, the public-information categories
 * and the message list. Rows are read by position, and an unread row is recognised by its title
 * drawn in the style blue colour. Opening a row clears that mark and starts the detail screen,
 * which then loads the item's title. The message test also covers an empty reply and a request
 * that stalls and then fails.
 */
package com.galberio.citymanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.ContentDetailActivity;
import com.galberio.citymanager.activities.Main1Activity;

import org.junit.Test;

import java.net.ServerSocket;

public class Main1FragmentBrowseTest extends Harness {

	/**
	 * Reads a text view inside laid-out child i, so i must be a visible row.
	 */
	private static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
	}

	private static boolean blue(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.tv_title)).getCurrentTextColor()
				== lv.getResources().getColor(R.color.style_blue);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newsListPagesByTwentyAndAnOpenedRowLosesItsMark() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Main1Activity list = start(Main1Activity.class, extras("type", 4, "index", 6));
		ListView lv = list.findViewById(R.id.lv_main);
		// The first page holds twenty rows; the count is only trusted once the loading footer is
		// gone.
		waitFor(() -> lv.getCount() == 20 && lv.getFooterViewsCount() == 0);
		assertEquals("工作动态", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		// Selecting the last row asks for the next page, which adds three rows for twenty-three.
		lv.setSelection(19);
		waitFor(() -> lv.getCount() == 23 && lv.getFooterViewsCount() == 0);
		// Selecting the new last row loads nothing more, so no footer comes back.
		lv.setSelection(22);
		idle();
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("金牛区行道树修剪工作完成", row(lv, lv.getChildCount() - 1, R.id.tv_title));

		lv.setSelection(0);
		idle();
		assertTrue(blue(lv, 0));
		// The click clears the row's mark at once, before the detail screen loads.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		idle();
		assertFalse(blue(lv, 0));
		ContentDetailActivity detail = follow(list, ContentDetailActivity.class);
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals("金牛区启动春季市容环境整治"));
		// A new list shows the first item still read and the second still unread, so the read
		// state outlives the activity.
		ListView again = start(Main1Activity.class, extras("type", 4, "index", 6)).findViewById(R.id.lv_main);
		waitFor(() -> again.getChildCount() > 1);
		assertFalse(blue(again, 0));
		assertTrue(blue(again, 1));
	}

	@Test
	public void eachPublicIndexListsItsOwnCategory() {
		// Indexes 1 to 5 pair with these entries in order: the list title, then the first row's
		// title.
		String[][] expected = { { "行政职责", "节假日值班安排" }, { "机构职能", "环卫所服务范围" }, { "政策法规", "大件垃圾预约收运说明" },
				{ "规划计划", "自由裁量基准" }, { "业务工作", "行政许可事项清单" } };
		for (int i = 0; i < expected.length; i++) {
			Main1Activity list = start(Main1Activity.class, extras("type", 4, "index", i + 1));
			ListView lv = list.findViewById(R.id.lv_main);
			waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getChildCount() > 0);
			assertEquals(expected[i][0], ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
			assertEquals(expected[i][1], row(lv, 0, R.id.tv_title));
		}
	}

	@Test
	public void messagesShowUnreadInBlueAndEmptyOrFailedListsSaySo() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Main1Activity list = start(Main1Activity.class, extras("type", 5));
		assertEquals("我的消息", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		ListView lv = list.findViewById(R.id.lv_main);
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getChildCount() == 4);
		String[] titles = { "申办结果通知", "行政处罚听证告知", "您的投诉已受理", "实名认证审核通过" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], row(lv, i, R.id.tv_title));
			// Only the second and third messages are unread.
			assertEquals(i == 1 || i == 2, blue(lv, i));
		}
		assertEquals("2024-03-18 14:00:00", row(lv, 1, R.id.tv_time));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		idle();
		assertFalse(blue(lv, 1));
		ContentDetailActivity detail = follow(list, ContentDetailActivity.class);
		waitFor(() -> ((TextView) detail.findViewById(R.id.tv_title)).getText().toString().equals("行政处罚听证告知"));

		// This account has no messages, so the list stays empty and a toast says there are none.
		loginAs("13800000004", "pass1234", false);
		ListView empty = start(Main1Activity.class, extras("type", 5)).findViewById(R.id.lv_main);
		waitToast("无更多消息");
		assertEquals(0, empty.getCount());

		try (ServerSocket silent = new ServerSocket(0)) {
			// The proxy port points at a listening socket that never accepts, so the request
			// stalls with the footer shown until the socket closes and the request fails.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			ListView failing = start(Main1Activity.class, extras("type", 5)).findViewById(R.id.lv_main);
			assertEquals(1, failing.getFooterViewsCount());
			silent.close();
			waitToast("由于网络原因，获取数据失败，请重试");
			assertEquals(0, failing.getFooterViewsCount());
		}
	}
}
