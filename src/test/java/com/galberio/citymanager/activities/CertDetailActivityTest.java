/*
 * Tests CertDetailActivity, which shows a submitted application with its materials and review
 * state. One test reaches it from the "mine" list and uses the reapply button to reopen the form.
 * The other starts it directly with status "0" and "1" extras and checks that status icons, reply
 * rows and the reapply button appear only where expected.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.CertificateActivityTest.list;
import static com.galberio.citymanager.activities.CertificateActivityTest.row;
import static com.galberio.citymanager.activities.CertificateActivityTest.tv;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;

public class CertDetailActivityTest extends Harness {

	@Test
	public void applicationsShowTheirReviewAndReapply() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Main1Activity mine = start(Main1Activity.class, extras("type", 2, "index", 5));
		// Waits until all three seeded applications are listed.
		ListView lv = list(mine, R.id.lv_main, 3);
		String[] rows = { "森林植物检疫证书|等待受理", "临时户外广告设置许可审批|通过", "林木采伐许可证|不通过" };
		for (int i = 0; i < 3; i++) {
			// Each row is checked as title|state in one string, in the order the server returns
			// them.
			assertEquals(rows[i], tv(row(lv, i), R.id.tv_title) + "|" + tv(row(lv, i), R.id.tv_state));
		}
		lv.performItemClick(row(lv, 2), 2, 0);
		CertDetailActivity detail = follow(mine, CertDetailActivity.class);
		assertEquals("林木采伐许可证", tv(detail, R.id.tv_title));
		assertEquals("重新申办", tv(detail, R.id.tv_right));
		ListView mats = list(detail, R.id.lv_cert, 3);
		// A material without a review reply hides its reply block, while the rejected one shows
		// the reviewer's text.
		assertEquals(View.GONE, row(mats, 0).findViewById(R.id.ll_reply).getVisibility());
		assertEquals("伐区调查设计书缺少林业站盖章，请补充后重新申请", tv(row(mats, 2), R.id.tv_reply));
		assertEquals(View.VISIBLE, row(mats, 2).findViewById(R.id.ll_reply).getVisibility());
		detail.findViewById(R.id.tv_right).performClick();
		CertificateActivity again = follow(detail, CertificateActivity.class);
		// Reapplying passes index 1 and position 2, the same pair the submenu uses for this
		// permit, so the form loads the same materials.
		assertEquals(1, again.getIntent().getIntExtra("index", -1));
		assertEquals(2, again.getIntent().getIntExtra("position", -1));
		assertEquals("林木采伐许可证", tv(again, R.id.tv_title));
		assertEquals("伐区调查设计书", tv(row(list(again, R.id.lv_upload, 4), 2), R.id.tv_title));
	}

	@Test
	public void waitingHidesReviewStatesAndPassedAddsTheReminder() throws Exception {
		loginAs("13800000001", "pass1234", true);
		// Status "0" is the waiting case: no reapply button, and no state icon or reply on any
		// material.
		CertDetailActivity waiting = start(CertDetailActivity.class, extras("id", "1", "name", "森林植物检疫证书", "status", "0", "category", "0201"));
		ListView mats = list(waiting, R.id.lv_cert, 3);
		assertEquals(View.GONE, waiting.findViewById(R.id.tv_right).getVisibility());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, row(mats, i).findViewById(R.id.img_state).getVisibility());
			assertEquals(View.GONE, row(mats, i).findViewById(R.id.ll_reply).getVisibility());
		}

		// For status "1" the list has one extra row, the reminder after the three materials. Its
		// row has no state icon.
		CertDetailActivity passed = start(CertDetailActivity.class, extras("id", "2", "name", "临时户外广告设置许可审批", "status", "1", "category", "0301"));
		mats = list(passed, R.id.lv_cert, 4);
		assertEquals(View.GONE, passed.findViewById(R.id.tv_right).getVisibility());
		assertEquals("广告设计效果图", tv(row(mats, 2), R.id.tv_title));
		assertEquals(View.VISIBLE, row(mats, 2).findViewById(R.id.img_state).getVisibility());
		assertEquals(View.GONE, row(mats, 2).findViewById(R.id.ll_reply).getVisibility());
		assertEquals("温馨提示：\r\n请携带身份证原件于工作日到金牛区政务服务中心城管园林窗口领取许可证。", tv(row(mats, 3), R.id.tv_title));
		assertEquals(View.GONE, row(mats, 3).findViewById(R.id.img_state).getVisibility());
	}
}
