/*
 * Checks the public tab of MainActivity. Three short lists each show three whole rows whose titles
 * open their articles. Four more buttons open the full lists, and the suggestion entry requires
 * login and a verified account before the suggestion form opens.
 */
package com.galberio.citymanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.ContentDetailActivity;
import com.galberio.citymanager.activities.LoginActivity;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.activities.SuggestActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class PublicFragmentTest extends Harness {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// on the default screen, as the start command draws it
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void threeShortListsShowWholeRowsAndOpenTheirArticles() {
		MainActivity main = start(MainActivity.class, extras("type", 4));
		int[] lists = { R.id.lv_duty, R.id.lv_agent, R.id.lv_news };
		String[][] titles = { { "节假日值班安排", "夜间值班电话公示", "本周局领导带班值班表" },
				{ "环卫所服务范围", "各街道城管中队联系方式", "金牛区城管园林局机构设置" },
				{ "金牛区启动春季市容环境整治", "沙湾绿道完成提升改造", "西安路街道新增智能垃圾分类亭" } };
		for (int i = 0; i < 3; i++) {
			ListView lv = main.findViewById(lists[i]);
			waitFor(() -> lv.getChildCount() == 3);
			for (int r = 0; r < 3; r++) {
				// Each row's bottom must fit inside the list height, so no row is cut off.
				assertTrue(lv.getChildAt(r).getBottom() <= lv.getHeight());
				assertEquals(titles[i][r], ((TextView) lv.getChildAt(r).findViewById(R.id.tv_title)).getText().toString());
			}
		}
		ListView news = main.findViewById(R.id.lv_news);
		// Clicking the second news row opens its detail, which loads that row's title.
		news.performItemClick(news.getChildAt(1), 1, 1);
		ContentDetailActivity detail = follow(main, ContentDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_title).equals("沙湾绿道完成提升改造"));
	}

	@Test
	public void moreButtonsOpenTheListsAndTheSuggestionNeedsLoginAndVerification() throws Exception {
		MainActivity main = start(MainActivity.class, extras("type", 4));
		// Buttons and expected list titles are paired by position.
		int[] more = { R.id.btn_suggest, R.id.btn_duty, R.id.btn_agent, R.id.btn_news };
		String[] titles = { "意见建议", "行政职责", "机构职能", "工作动态" };
		for (int i = 0; i < more.length; i++) {
			main.findViewById(more[i]).performClick();
			assertEquals(titles[i], text(follow(main, Main1Activity.class), R.id.tv_title));
		}
		main.findViewById(R.id.tv_suggest).performClick();
		follow(main, LoginActivity.class);
		// This account is logged in but not verified, so the suggestion is refused with a toast.
		loginAs("13800000003", "pass1234", false);
		main.findViewById(R.id.tv_suggest).performClick();
		waitToast("审核通过后才可进行以下操作");
		assertNull(shadowOf(main).getNextStartedActivity());
		loginAs("13800000001", "pass1234", true);
		main.findViewById(R.id.tv_suggest).performClick();
		assertEquals("意见建议", text(follow(main, SuggestActivity.class), R.id.tv_title));
	}
}
