/*
 * Tests CertificateActivity, the permit application form. The tests cover loading the material
 * list, picking files or camera photos, size and format checks, deleting and clearing, submitting,
 * and downloading then opening form documents. The static helpers are imported by other test
 * classes. list waits for a row count, tv reads text, row builds an adapter view, choose and pick
 * drive the upload popup and its result, and file makes a sized file in the download directory.
 */
package com.galberio.citymanager.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.citymanager.adapters.CertUploadAdapter;
import com.galberio.easyandroid.util.FFDiskUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class CertificateActivityTest extends Harness {

	static ListView list(Activity a, int id, int count) {
		// Waits both for the view to exist, since it may be inflated later, and for the row count,
		// so a partly filled list is never returned.
		waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getCount() == count);
		return a.findViewById(id);
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String tv(Activity a, int id) {
		return tv(a.getWindow().getDecorView(), id);
	}

	static String html(Activity a, int id) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	static View row(ListView lv, int i) {
		// Passing no convertView builds a fresh row from the adapter's current data, whether or
		// not that row is on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps the row's upload button, then the popup's; returns the intent the fragment started. */
	static Intent choose(Activity a, ListView lv, int i, int button) {
		row(lv, i).findViewById(R.id.btn_upload).performClick();
		// The popup opened by the row is found as the application's latest popup window, and the
		// given button in it is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Taking the for-result intent removes it from the queue. The caller uses it to deliver a
		// result that matches the request.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static void pick(Activity a, ListView lv, int i, File file) {
		shadowOf(a).receiveResult(choose(a, lv, i, R.id.btn_choose_pic), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
	}

	static File file(Activity a, String name, long size) throws Exception {
		File f = new File(FFDiskUtil.getExternalDownLoadDir(a), name);
		// setLength gives a file of exactly size bytes without writing any data. It is enough for
		// size and extension checks.
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(size);
		}
		return f;
	}

	static void opened(Activity a, File doc) {
		// Consumes the next started activity and expects a VIEW intent for the file URI.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(doc), view.getData());
	}

	static CertificateActivity open(String code, int index, int position) {
		return start(CertificateActivity.class, extras("type", 2, "index", index, "position", position, "categoryCode", code));
	}

	@Test
	public void applyUploadsEveryMaterialAndSubmits() throws Exception {
		loginAs("13800000001", "pass1234", true);
		CertificateActivity c = open("0103", 1, 2);
		assertEquals("林木采伐许可证", tv(c, R.id.tv_title));
		ListView lv = list(c, R.id.lv_upload, 4);
		assertEquals("伐区调查设计书", tv(row(lv, 2), R.id.tv_title));
		// Row 3 is the footer. Its btn_upload submits, and its btn_cancel clears all picks.
		View footer = row(lv, 3);
		footer.findViewById(R.id.btn_upload).performClick();
		assertEquals("请上传所有资料", lastToast());
		// The .gif extension is rejected with a toast, and nothing is uploaded for row 0.
		pick(c, lv, 0, file(c, "scan.gif", 100));
		assertEquals("照片格式不支持，系统仅支持png/jpg/bmp格式的图片", lastToast());
		for (int i = 0; i < 3; i++) {
			File f = file(c, "m" + i + ".jpg", 100);
			pick(c, lv, i, f);
			int k = i;
			// tv_file shows the path once that upload has finished, and the row's button turns
			// into delete.
			waitFor(() -> tv(row(lv, k), R.id.tv_file).equals(f.getPath()));
			assertEquals("删除", tv(row(lv, i), R.id.btn_upload));
		}
		footer.findViewById(R.id.btn_upload).performClick();
		waitToast("提交成功,请等待审核");
		assertTrue(c.isFinishing());
		// After submitting, "mine" lists four applications, with the new one first and waiting.
		ListView mine = list(start(Main1Activity.class, extras("type", 2, "index", 5)), R.id.lv_main, 4);
		assertEquals("林木采伐许可证", tv(row(mine, 0), R.id.tv_title));
		assertEquals("等待受理", tv(row(mine, 0), R.id.tv_state));
	}

	@Test
	public void materialsArrivingAfterTheScreenStoppedShowOnReturnAndNoTableCountsAsDone() throws Exception {
		loginAs("13800000001", "pass1234", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificateActivity.class)
				.putExtras(extras("type", 2, "index", 1, "position", 2, "categoryCode", "0103"));
		// the reply waits in the main looper until the state is saved
		ActivityController<CertificateActivity> c = Robolectric.buildActivity(CertificateActivity.class, intent)
				.create().start().resume().pause().stop().saveInstanceState(new Bundle());
		// The fragment must still be added even though the reply arrived after the state save.
		waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.ll_main) != null);
		c.restart().resume().visible();
		list(c.get(), R.id.lv_upload, 4);
		// An adapter built with null as its first argument reports itself finished, so having no
		// table counts as done.
		assertTrue(new CertUploadAdapter(null, 5, 0).isFinished());
	}

	@Test
	public void formsDownloadThenOpen() throws Exception {
		loginAs("13800000001", "pass1234", true);
		// Category 0202 has two downloadable forms; category 0203 below has none.
		CertificateActivity c = open("0202", 0, 1);
		list(c, R.id.lv_upload, 4);
		c.findViewById(R.id.btn_download).performClick();
		ListView lv = list(c, R.id.lv_down, 2);
		assertEquals("申请表", tv(row(lv, 0), R.id.tv_title));
		assertEquals("林地使用可行性报告", tv(row(lv, 1), R.id.tv_title));
		row(lv, 1).findViewById(R.id.btn_down).performClick();
		// The button reads 查看 once the file is on disk. The next tap opens the file instead of
		// downloading it again.
		waitFor(() -> tv(row(lv, 1), R.id.btn_down).equals("查看"));
		File doc = new File(FFDiskUtil.getExternalDownLoadDir(c), "林地使用可行性报告.doc");
		assertTrue(new String(Files.readAllBytes(doc.toPath()), UTF_8).startsWith("征占用林地审批 - 林地使用可行性报告"));
		row(lv, 1).findViewById(R.id.btn_down).performClick();
		opened(c, doc);

		CertificateActivity none = open("0203", 0, 2);
		list(none, R.id.lv_upload, 4);
		none.findViewById(R.id.btn_download).performClick();
		waitFor(() -> none.findViewById(R.id.tv_down) != null);
		// With no forms, the tv_down message is shown and the list is hidden.
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_down).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.lv_down).getVisibility());
	}

	@Test
	public void cameraPhotosAreCheckedDeletedAndCleared() throws Exception {
		// the camera intent's file uri is scanned by the media provider, which Robolectric lacks
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the "media" authority. Its call returns the given path as a file URI in
		// EXTRA_STREAM.
		ShadowContentResolver.registerProviderInternal("media", media);

		loginAs("13800000001", "pass1234", true);
		CertificateActivity c = open("0501", 4, 0);
		ListView lv = list(c, R.id.lv_upload, 4);
		// 21 << 20 is 22020096 bytes, over the 20 MB limit, so the first photo is refused with a
		// toast. The second, 100 bytes, is accepted, and shot keeps its path.
		long[] sizes = { 21 << 20, 100 };
		String shot = null;
		for (long size : sizes) {
			Intent camera = choose(c, lv, 0, R.id.btn_take_photo);
			shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			// Writes the photo where the camera intent's EXTRA_OUTPUT points, as a camera app
			// would.
			file(c, new File(shot).getName(), size);
			// The result carries no data. The photo is found through the output URI from the
			// request.
			shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		}
		assertEquals("上传的资源必须控制在20M以内", lastToast());
		String path = shot;
		waitFor(() -> tv(row(lv, 0), R.id.tv_file).equals(path));
		row(lv, 0).findViewById(R.id.btn_upload).performClick();
		// Deleting puts the row back to "*" with the 上传 button.
		assertEquals("*上传", tv(row(lv, 0), R.id.tv_file) + tv(row(lv, 0), R.id.btn_upload));

		pick(c, lv, 1, file(c, "a.png", 100));
		waitFor(() -> tv(row(lv, 1), R.id.btn_upload).equals("删除"));
		pick(c, lv, 2, file(c, "b.bmp", 100));
		waitFor(() -> tv(row(lv, 2), R.id.btn_upload).equals("删除"));
		// The footer's cancel resets every material row at once.
		row(lv, 3).findViewById(R.id.btn_cancel).performClick();
		for (int i = 0; i < 3; i++) {
			assertEquals("*", tv(row(lv, i), R.id.tv_file));
		}
	}
}
