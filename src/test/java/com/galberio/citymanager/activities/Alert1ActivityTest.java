/*
 * Tests the permit guide screens. Alert1Activity shows a guide as HTML in wv_detail1, and
 * AlertActivity shows it as text in tv_detail1. The tests cover opening a guide from the submenu,
 * the start button leading to CertificateActivity with the category code, reusing a cached reply
 * with the server unreachable, and the placeholder text when a category is missing from the reply.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.CertificateActivityTest.list;
import static com.galberio.citymanager.activities.CertificateActivityTest.row;
import static com.galberio.citymanager.activities.CertificateActivityTest.tv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.CategoryResp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.StubServer;

public class Alert1ActivityTest extends Harness {

	static String html(Alert1Activity a) {
		// Null until the web view has had data loaded into it.
		return CertificateActivityTest.html(a, R.id.wv_detail1);
	}

	@Test
	public void subMenuGuideLeadsToTheApplication() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Main1Activity menu = start(Main1Activity.class, extras("type", 2, "index", 1));
		ListView lv = menu.findViewById(R.id.lv_main);
		assertEquals(4, lv.getCount());
		assertEquals("林木采伐许可证", tv(row(lv, 2), R.id.tv_title));
		// The row view is rebuilt from the adapter and passed with position 2 and id 0.
		lv.performItemClick(row(lv, 2), 2, 0);
		Alert1Activity guide = follow(menu, Alert1Activity.class);
		assertEquals("林木采伐许可证办事指南", tv(guide, R.id.tv_certificate));
		assertEquals(View.GONE, guide.findViewById(R.id.ll_complain).getVisibility());
		waitFor(() -> html(guide) != null);
		assertTrue(html(guide).contains("林木采伐许可证</p><p><b>办理地点"));
		guide.findViewById(R.id.btn_start).performClick();
		// The start button finishes the guide as it opens the form, so back does not return to it.
		assertTrue(guide.isFinishing());
		CertificateActivity apply = follow(guide, CertificateActivity.class);
		assertEquals("0103", apply.getIntent().getStringExtra("categoryCode"));
		assertEquals("林木采伐许可证", tv(apply, R.id.tv_title));
		assertEquals("伐区调查设计书", tv(row(list(apply, R.id.lv_upload, 4), 2), R.id.tv_title));
	}

	@Test
	public void guidesComeFromTheCachedRepliesOrTheServer() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Alert1Activity fetched = start(Alert1Activity.class, extras("type", 2, "index", 0, "position", 4));
		waitFor(() -> html(fetched) != null);
		assertTrue(html(fetched).contains("转让许可证"));
		// the reply is now cached: another guide shows with the server out of reach
		System.setProperty("http.proxyPort", "1");
		Alert1Activity cached = start(Alert1Activity.class, extras("type", 2, "index", 3, "position", 0));
		assertEquals("招牌设置许可办事指南", tv(cached, R.id.tv_certificate));
		assertTrue(html(cached).contains("7个工作日"));
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		AlertActivity alert = start(AlertActivity.class, extras("type", 2, "index", 0, "position", 3));
		TextView guide = alert.findViewById(R.id.tv_detail1);
		waitFor(() -> guide.getText().toString().contains("20个工作日"));
		assertEquals("陆生野生动物驯养繁殖许可证办事指南", tv(alert, R.id.tv_certificate));
		assertEquals(View.GONE, alert.findViewById(R.id.ll_complain).getVisibility());
		alert.findViewById(R.id.btn_start).performClick();
		assertEquals("0204", follow(alert, CertificateActivity.class).getIntent().getStringExtra("categoryCode"));
	}

	@Test
	public void aGuideMissingFromTheReplyShowsThePlaceholderInsteadOfAskingAgain() throws Exception {
		// a backend whose categories lack 0203
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")).getAsJsonObject();
		seed.getAsJsonArray("categories").remove(2);
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		// The property is set only around this start and cleared right away, so the shared server
		// and later starts are unaffected.
		System.setProperty("stubserver.seed", file.getPath());
		StubServer partial = StubServer.start(0);
		System.clearProperty("stubserver.seed");
		// Requests go to the partial server for the rest of this test. The next test's @Before
		// points them back at the shared one.
		System.setProperty("http.proxyPort", String.valueOf(partial.port()));
		try {
			Alert1Activity guide = start(Alert1Activity.class, extras("type", 2, "index", 0, "position", 2));
			waitFor(() -> html(guide) != null && html(guide).contains("未获取到提示"));
			// categoryResp is static, so an earlier test's categories would otherwise be reused.
			// An empty CategoryResp makes AlertActivity show its own missing-content text.
			AlertActivity.categoryResp = new CategoryResp();
			AlertActivity alert = start(AlertActivity.class, extras("type", 2, "index", 0, "position", 2));
			waitFor(() -> tv(alert, R.id.tv_detail1).equals("服务端未获取到内容"));
		} finally {
			// Stopped in finally so a failed wait does not leave the extra server running.
			partial.stop();
		}
	}
}
