/*
 * Tests complaint progress and details. progress opens the type 0 index 7 list and waits for a
 * given row count with the loading footer gone. The tests check row texts and title colours, the
 * detail fields shown for each state, the attachment being downloaded once and then opened
 * locally, and paging of 20 rows.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.util.FFDiskUtil;

import org.junit.Test;

import java.io.*;
import java.net.*;

public class ComplainDetailActivityTest extends Harness {

	/**
	 * Each text is followed by "|", so an absent field shows as a missing segment.
	 */
	private static String texts(View row, int... ids) {
		String s = "";
		for (int id : ids) {
			s += ((TextView) row.findViewById(id)).getText() + "|";
		}
		return s;
	}

	private static ListView progress(int rows) {
		ListView lv = start(Main1Activity.class, extras("type", 0, "index", 7)).findViewById(R.id.lv_main);
		// A footer is still present while a page is loading, so waiting for zero footers means the
		// page has settled.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getFooterViewsCount() == 0);
		return lv;
	}

	@Test
	public void progressRowsOpenTheirDetails() throws Exception {
		loginAs("13800000001", "pass1234", true);
		ListView lv = progress(4);
		String[] rows = { "小区门口垃圾堆积|等待受理|", "绿地被占用停车|正在处理|", "夜间施工噪音扰民|投诉未接收|", "执法人员态度粗暴|处理完毕|" };
		String[] details = { "环境卫生投诉|2024-03-20 08:30:00|", "绿化园林投诉|2024-03-14 17:05:00|",
				"噪音污染投诉|2024-03-12 23:40:00|投诉未接收原因：该工地持有夜间施工许可证，不属于受理范围|",
				"政风行风投诉|2024-03-01 14:20:00|被投诉人：张三|被投诉人编号：JN0123|处理反馈：经核实，已对相关执法人员进行批评教育，并责令其向您道歉。|" };
		// The step view that must be highlighted in each row's detail screen, in row order.
		int[] steps = { R.id.tv_step1, R.id.tv_step2, R.id.tv_step1, R.id.tv_step3 };
		for (int i = 0; i < 4; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(rows[i], texts(row, R.id.tv_title, R.id.tv_state));
			// Only rows 1 and 2 start in blue; after a row is tapped it is drawn in 0xFF333333.
			assertEquals(i == 1 || i == 2, ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor() == 0xFF1E88E5);
			shadowOf(lv).performItemClick(i);
			assertEquals(0xFF333333, ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title)).getCurrentTextColor());
			ComplainDetailActivity d = follow((Main1Activity) lv.getContext(), ComplainDetailActivity.class);
			waitFor(() -> ((TextView) d.findViewById(R.id.tv_time)).getText().length() > 0);
			String shown = texts(d.getWindow().getDecorView(), R.id.tv_type, R.id.tv_time);
			for (int id : new int[] { R.id.tv_person, R.id.tv_id, R.id.tv_reply }) {
				// Person, number and reply are appended only when visible and non-empty, so each
				// state's expected string lists only its own fields.
				shown += d.findViewById(id).isShown() && ((TextView) d.findViewById(id)).length() > 0 ? texts(d.findViewById(id), id) : "";
			}
			assertEquals(details[i], shown);
			assertEquals(0xFF333333, ((TextView) d.findViewById(steps[i])).getCurrentTextColor());
		}
	}

	@Test
	public void attachmentDownloadsOnceThenOpensTheLocalCopy() throws Exception {
		loginAs("13800000001", "pass1234", true);
		ComplainDetailActivity d = start(ComplainDetailActivity.class, extras("id", "3", "title", "绿地被占用停车", "category", "0101"));
		GridView gv = d.findViewById(R.id.gv_photo);
		// Two attachments; position 1 is the video used below.
		waitFor(() -> gv.getAdapter().getCount() == 2);
		File local = new File(FFDiskUtil.getExternalDownLoadDir(d), "seed-video.mp4");
		shadowOf(gv).performItemClick(1);
		// The viewer intent is started only after the download completes, so this wait covers the
		// download.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertTrue(lastToast().startsWith("下载成功，文件保存在"));
		assertTrue(local.length() > 0);
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " video/mp4 " + local.getPath(), open.getAction() + " " + open.getType() + " " + open.getData().getPath());
		// The second tap opens the same URI, reusing the local copy.
		shadowOf(gv).performItemClick(1);
		assertEquals(open.getData(), shadowOf(d).getNextStartedActivity().getData());
	}

	@Test
	public void progressListPagesByTwenty() throws Exception {
		String token = loginAs("13800000001", "pass1234", true);
		// 17 complaints are posted on top of the 4 seeded ones, 21 in all.
		for (int i = 0; i < 17; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.20:8080/jncg-api/complaint").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("accessToken=" + token + "&title=t&date=d&location=l&categoryCode=0201&districtCode=510106"
					+ "&content=abcdefg&mat[0].matPath=seed-photo1.jpg&mat[0].matType=jpg").getBytes());
			// The request is sent once the response is read. Closing the input stream frees the
			// connection.
			c.getInputStream().close();
		}
		// The first page holds 20 rows.
		ListView lv = progress(20);
		// Selecting the last row loads the next page, which adds the one remaining row.
		lv.setSelection(19);
		waitFor(() -> lv.getAdapter().getCount() == 21 && lv.getFooterViewsCount() == 0);
		assertEquals("执法人员态度粗暴", ((TextView) lv.getAdapter().getView(20, null, lv).findViewById(R.id.tv_title)).getText());
		// Reaching the end again adds no loading footer, since no rows are left.
		lv.setSelection(20);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, lv.getFooterViewsCount());
	}
}
