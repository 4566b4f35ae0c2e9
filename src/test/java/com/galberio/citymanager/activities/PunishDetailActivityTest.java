/*
 * Tests the penalty list and the penalty detail screen. The open helper waits for the detail HTML,
 * then packs the screen into one comparable string: the enabled flags of the three step tabs, the
 * first six characters of the page text without tags, and the label of the document button if
 * visible. The tests check which step each penalty's status selects and which notice each step
 * shows. They also check that the document button downloads the file and then opens it.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.CertificateActivityTest.list;
import static com.galberio.citymanager.activities.CertificateActivityTest.row;
import static com.galberio.citymanager.activities.CertificateActivityTest.tv;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.util.FFDiskUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class PunishDetailActivityTest extends Harness {

	static String html(PunishDetailActivity a) {
		return CertificateActivityTest.html(a, R.id.wv_content);
	}

	/** Waits for the detail; returns "enabled steps|start of the text|document button". */
	static String open(PunishDetailActivity d) {
		waitFor(() -> html(d) != null);
		String s = "";
		// Each step adds 1 when enabled and 0 when not, so 011 means step one is disabled and
		// steps two and three are enabled.
		for (int id : new int[] { R.id.tv_step1, R.id.tv_step2, R.id.tv_step3 }) {
			s += d.findViewById(id).isEnabled() ? "1" : "0";
		}
		// Tags are stripped by a simple pattern before taking six characters, so the page text
		// must have at least six characters.
		return s + "|" + html(d).replaceAll("<[^>]*>", "").substring(0, 6) + "|" + button(d);
	}

	static String button(PunishDetailActivity d) {
		TextView right = d.findViewById(R.id.tv_right);
		// An empty string stands for a hidden button, so callers can compare the result with an
		// expected label.
		return right.getVisibility() == View.VISIBLE ? right.getText().toString() : "";
	}

	@Test
	public void penaltiesShowTheirStageAndDocument() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Main1Activity mine = start(Main1Activity.class, extras("type", 3, "index", 0));
		ListView lv = list(mine, R.id.lv_main, 4);
		String[] rows = { "绿化园林投诉|案件完成阶段", "噪音污染投诉|处罚执行阶段", "市容市貌投诉|听证告知阶段", "环境卫生投诉|事先告知阶段" };
		for (int i = 0; i < 4; i++) {
			assertEquals(rows[i], tv(row(lv, i), R.id.tv_title) + "|" + tv(row(lv, i), R.id.tv_state));
		}
		lv.performItemClick(row(lv, 0), 0, 0);
		PunishDetailActivity d = follow(mine, PunishDetailActivity.class);
		// The finished case: step one disabled, the decision text shown and the button offering a
		// download.
		assertEquals("011|行政处罚决定|下载文献", open(d));
		assertEquals("绿化园林投诉", tv(d, R.id.tv_title));
		d.findViewById(R.id.tv_right).performClick();
		// Once the download completes the button switches to the view label, and the file is read
		// from the download directory to check its content.
		waitFor(() -> button(d).equals("查看"));
		File doc = new File(FFDiskUtil.getExternalDownLoadDir(d), "pen-decision.doc");
		assertTrue(new String(Files.readAllBytes(doc.toPath()), UTF_8).contains("罚款已缴纳，本案结案"));
		d.findViewById(R.id.tv_right).performClick();
		// A second click opens the downloaded file.
		CertificateActivityTest.opened(d, doc);
	}

	@Test
	public void theStatusPicksTheStepAndEachStepItsText() throws Exception {
		loginAs("13800000001", "pass1234", true);
		PunishDetailActivity told = start(PunishDetailActivity.class, extras("id", "1", "name", "环境卫生投诉"));
		assertEquals("100|行政处罚事先|下载文献", open(told));
		told.findViewById(R.id.tv_step2).performClick();
		// Step two of this penalty has neither text nor a button.
		assertEquals("", html(told).replaceAll("<[^>]*>", "") + button(told));
		// no notice of type 1: step 1 shows the hearing notice
		assertEquals("100|听证告知书你|下载文献", open(start(PunishDetailActivity.class, extras("id", "2"))));
		PunishDetailActivity doing = start(PunishDetailActivity.class, extras("id", "3"));
		// Penalty 3 enables the first two steps and shows the decision with no button; switching
		// to step one shows the prior notice and brings the download button back.
		assertEquals("110|行政处罚决定|", open(doing));
		assertTrue(html(doing).contains("罚款200元"));
		doing.findViewById(R.id.tv_step1).performClick();
		assertTrue(html(doing).contains("事先告知书"));
		assertEquals("下载文献", button(doing));
	}
}
