/*
 * Drives the complaint form end to end against a running test server. open() starts the form for
 * one complaint index and waits until the district reply is cached. Helpers then type into fields,
 * tap buttons past the double-tap guard, pick from dialogs, and attach files through the
 * attachment popup and a faked activity result. The media provider registered before each test
 * answers the form's lookups with the path in picked, so a gallery or video pick resolves to a
 * file the test has just written. After a commit, newest() fetches the last stored complaint so
 * its fields can be checked.
 */
package com.galberio.citymanager.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.ComplainActivity;
import com.galberio.citymanager.adapters.PhotoAdapter;
import com.galberio.citymanager.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

public class ComplainFragmentTest extends Harness {
	/**
	 * The form under test; open() sets it, one test reassigns it directly, and every helper reads
	 * it.
	 */
	private ComplainActivity form;
	/**
	 * The attachment grid; the cell at position count() is the one that opens the source popup.
	 */
	private GridView grid;
	/**
	 * Path that the fake provider's query returns as the media DATA column; it is set just before
	 * a gallery or video pick.
	 */
	private String picked;

	// the media provider, for a gallery's content uri and Android 15's scan of a capture's file uri
	@Before
	public void mediaStore() {
		// Subclassed only to get a concrete ContentProvider; onCreate, call and query are the
		// methods overridden.
		ContentProvider media = new SearchRecentSuggestionsProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				// Answers any call, whatever the method name, by turning its argument path into a
				// file uri under EXTRA_STREAM.
				Bundle b = new Bundle();
				b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return b;
			}

			@Override
			public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
				// Returns one row with one column whatever the uri, selection or order, so every
				// media query yields picked.
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
				c.addRow(new Object[] { picked });
				return c;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo binds the provider to the application and authority before it is registered
		// with the shadow resolver.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	private void open(int index) {
		// Index 0 opens at position 1 and every other index at position 0; the type is always 0
		// here.
		form = start(ComplainActivity.class, extras("type", 0, "index", index, "position", index == 0 ? 1 : 0));
		grid = form.findViewById(R.id.gv_photo);
		// Waits until the district reply is cached in the shared preferences, which the district
		// dialog reads.
		waitFor(() -> !MainApp.prefer.getString("district", "").isEmpty());
	}

	// a tap once the form's 500 ms double-tap guard has passed
	private String tap(int id) throws Exception {
		// Runs pending main-thread work first so an earlier step's effects have settled.
		shadowOf(getMainLooper()).idle();
		Field last = ViewUtil.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		// Zeroing the static lastClickTime makes the guard see a long gap, so taps in quick
		// succession are not dropped.
		last.setLong(null, 0);
		form.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
		return lastToast();
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((TextView) form.findViewById(id)).setText(s);
	}

	private AlertDialog dialog(int button) throws Exception {
		tap(button);
		// Returns the newest dialog, so the tapped button must open one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void choose(int button, int row) throws Exception {
		// Rows are zero-based, so row 4 is the fifth entry.
		shadowOf(dialog(button).getListView()).performItemClick(row);
	}

	private int count() {
		return ((PhotoAdapter) grid.getAdapter()).getPathCount();
	}

	private View popup(int cell) {
		shadowOf(grid).performItemClick(cell);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void attach(int button, Intent data) throws Exception {
		// Presses one source button in the popup, which starts an activity for result that is read
		// back on the next line.
		popup(count()).findViewById(button).performClick();
		Intent sent = shadowOf(form).getNextStartedActivityForResult().intent;
		// A capture result carries no data, so a real jpeg is written at the output uri the form
		// asked for before the result arrives.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(sent.getAction())) {
			picture(((Uri) sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Bitmap.CompressFormat.JPEG, Color.RED);
		}
		// Delivers the result as if the started activity had returned RESULT_OK with data.
		shadowOf(form).receiveResult(sent, Activity.RESULT_OK, data);
	}

	// a real picture of one colour, as the camera or the gallery holds it
	private static String picture(String path, Bitmap.CompressFormat format, int color) throws Exception {
		// 640 by 480 ARGB pixels, filled with one colour and compressed at quality 90.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(path)) {
			b.compress(format, 90, out);
		}
		return path;
	}

	// the colour in its high bits, as a jpeg keeps it
	private int thumbnail(int cell) {
		ImageView img = grid.getChildAt(cell).findViewById(R.id.img_photo);
		// Masking with 0xF0F0F0 keeps the high nibble of each channel, so jpeg noise in the low
		// bits does not matter: pure red becomes 0xF00000 and pure blue becomes 0xF0.
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(10, 10) & 0xF0F0F0;
	}

	private static Intent data(String uri) {
		return new Intent().setData(Uri.parse(uri));
	}

	private Intent file(String name, long size) throws Exception {
		// Setting the length gives the file exactly size bytes without writing content; reusing a
		// name resizes the same file, as the size test does with voice.amr.
		File f = new File(form.getCacheDir(), name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(size);
		}
		return new Intent().setData(Uri.fromFile(f));
	}

	private static String newest(String token) throws Exception {
		// Asks the server for its latest complaint under this access token and returns the raw
		// JSON text.
		try (InputStream in = new URL("http://203.0.113.20:8080/jncg-api/complaint?limit=1&accessToken=" + token).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fileAComplaintWithCameraPhotoGalleryPictureAndVideo() throws Exception {
		String token = loginAs("13800000001", "pass1234", true);
		open(0);
		assertEquals("生活垃圾焚烧类", text(R.id.tv_main));
		type(R.id.et_title, "焚烧垃圾");
		// The street button refuses before a district is chosen.
		assertEquals("请先选择街道", tap(R.id.btn_street));
		choose(R.id.btn_district, 4);
		assertEquals(2, dialog(R.id.btn_street).getListView().getCount());
		// The district dialog's neutral button clears the choice and the button text returns to
		// its placeholder.
		dialog(R.id.btn_district).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("请选择", text(R.id.btn_district));
		// DatePicker months are zero-based, so month 2 set below shows as 03 in the joined
		// assertion.
		AlertDialog date = dialog(R.id.btn_date);
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2024, 2, 20);
		((TimePicker) date.findViewById(R.id.timepicker)).setHour(8);
		((TimePicker) date.findViewById(R.id.timepicker)).setMinute(30);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The district is chosen again so the street list follows the new district.
		choose(R.id.btn_district, 1);
		choose(R.id.btn_street, 1);
		assertEquals("2024-03-20 08:30|西安路街道|花牌坊社区", text(R.id.btn_date) + "|" + text(R.id.btn_district) + "|" + text(R.id.btn_street));
		type(R.id.et_address, "西安中路1号");
		// Capture first, then a png from the gallery, then a 3000-byte video, giving jpg, png and
		// mp4 attachments in that order.
		attach(R.id.btn_take_photo, null);
		picked = picture(new File(form.getCacheDir(), "park.png").getPath(), Bitmap.CompressFormat.PNG, Color.BLUE);
		attach(R.id.btn_choose_pic, data("content://media/external/images/media/6"));
		picked = file("clip.mp4", 3000).getData().getPath();
		attach(R.id.btn_choose_vedio, data("content://media/external/video/media/7"));
		shadowOf(getMainLooper()).idle();
		// After masking, the first thumbnail reads red and the second blue.
		assertEquals(0xF00000 + "|" + 0xF0, thumbnail(0) + "|" + thumbnail(1));
		type(R.id.et_details, "每天傍晚有人焚烧垃圾");
		tap(R.id.btn_commit);
		waitFor(form::isFinishing);
		assertEquals("投诉成功", lastToast());
		String sent = newest(token);
		// The stored complaint joins district, street and address into location and carries the
		// street's district code and the index 0 category code.
		assertTrue(sent, sent.contains("\"title\":\"焚烧垃圾\",\"location\":\"金牛区西安路街道花牌坊社区西安中路1号\",\"districtCode\":\"510106001002\","
				+ "\"date\":\"2024-03-20 08:30\",\"content\":\"每天傍晚有人焚烧垃圾\",\"categoryCode\":\"0202\""));
		// The matType values must appear in attachment order.
		assertTrue(sent, sent.matches("(?s).*\"matType\":\"jpg\".*\"matType\":\"png\".*\"matType\":\"mp4\".*"));
		// a second form reads the cached districts at once
		form = start(ComplainActivity.class, extras("type", 0, "index", 0, "position", 0));
		assertEquals(6, dialog(R.id.btn_district).getListView().getCount());
	}

	@Test
	public void eachCheckStopsTheCommitInTurnThenSizesAreRuled() throws Exception {
		String token = loginAs("13800000001", "pass1234", true);
		// Index 5 shows the person fields, which the commit also checks.
		open(5);
		assertTrue(form.findViewById(R.id.ll_person).isShown());
		// Each commit tap reports the first check still failing, so the fields are filled in the
		// order the checks run: title, time, address, attachment, details, then the number format.
		assertEquals("请输入投诉标题", tap(R.id.btn_commit));
		type(R.id.et_title, "态度粗暴");
		assertEquals("请选择时间", tap(R.id.btn_commit));
		// Confirming the date dialog without changes still sets a time.
		dialog(R.id.btn_date).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("请输入位置信息", tap(R.id.btn_commit));
		type(R.id.et_address, "花牌坊街");
		assertEquals("请至少添加一张相关问题的资料", tap(R.id.btn_commit));
		// 21L << 20 is 22,020,096 bytes, 21 MiB, above the 20M limit; the size is only ruled on
		// once every other check passes.
		attach(R.id.btn_take_audio, file("voice.amr", 21L << 20));
		type(R.id.et_details, "短");
		assertEquals("请输入投诉详情，并将字数控制在6-100以内", tap(R.id.btn_commit));
		type(R.id.et_details, "执法人员言语粗暴");
		type(R.id.et_name, "张三");
		type(R.id.et_id, "JN-01");
		// The hyphen makes the number fail the letters-and-digits rule.
		assertEquals("编号必须是字母和数字的组合", tap(R.id.btn_commit));
		type(R.id.et_id, "JN01");
		// Now only the size rule fails, and it names the first attachment.
		assertEquals("上传的资源必须控制在20M以内,你的第1个资料大小超出范围", tap(R.id.btn_commit));
		// Shrinking the same file to 11 MiB passes the limit but still draws the large-file notice
		// while the upload goes on.
		file("voice.amr", 11L << 20);
		assertEquals("您上传的文件稍大，请耐心等待上传", tap(R.id.btn_commit));
		waitFor(form::isFinishing);
		assertTrue(newest(token).contains("\"categoryCode\":\"06\",\"pName\":\"张三\",\"pNo\":\"JN01\""));
	}

	/**
	 * Fills every field the commit requires, with a 10-byte mp3, and returns the toast from the
	 * commit tap.
	 */
	private String fillAndCommit(int index) throws Exception {
		open(index);
		type(R.id.et_title, "违建");
		dialog(R.id.btn_date).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		type(R.id.et_address, "花牌坊街");
		attach(R.id.btn_choose_audio, file("a.mp3", 10));
		type(R.id.et_details, "楼顶加盖违章房屋");
		return tap(R.id.btn_commit);
	}

	@Test
	public void illegalBuildingComplaintCarriesItsCategoryAndNoDistrictsStopTheCommit() throws Exception {
		String token = loginAs("13800000001", "pass1234", true);
		fillAndCommit(2);
		waitFor(form::isFinishing);
		// Index 2 is sent with category 04.
		assertTrue(newest(token).contains("\"content\":\"楼顶加盖违章房屋\",\"categoryCode\":\"04\""));
		// a cached district reply without districts, as after a failed fetch
		MainApp.prefer.setString("district", "{\"success\":true,\"rows\":[]}");
		// With an empty cached row list the commit stops with the network failure toast and the
		// form stays open.
		assertEquals("由于网络原因，获取数据失败，请重试", fillAndCommit(2));
		assertFalse(form.isFinishing());
	}

	@Test
	public void attachmentsOfferSourcesPerIndexRefuseFormatsOpenAndRemove() throws Exception {
		loginAs("13800000001", "pass1234", true);
		// One character per popup button, 1 when visible, in child order: index 3 offers two
		// sources, index 6 four and index 4 all six.
		String[] offered = { "110000", "111100", "111111" };
		int[] indexes = { 3, 6, 4 };
		for (int i = 0; i < 3; i++) {
			open(indexes[i]);
			ViewGroup buttons = (ViewGroup) ((ViewGroup) popup(0)).getChildAt(0);
			String shown = "";
			for (int k = 0; k < 6; k++) {
				shown += buttons.getChildAt(k).getVisibility() == View.VISIBLE ? "1" : "0";
			}
			assertEquals(offered[i], shown);
		}
		// Index 4, the last one opened, hides the person fields.
		assertEquals(View.GONE, form.findViewById(R.id.ll_person).getVisibility());
		// Each unsupported extension is refused with a toast naming the allowed formats, and none
		// of them is added.
		attach(R.id.btn_choose_pic, data("file:///sdcard/a.gif"));
		assertEquals("照片格式不支持，系统仅支持png/jpg/bmp/jpeg格式的图片", lastToast());
		attach(R.id.btn_choose_vedio, data("file:///sdcard/a.avi"));
		assertEquals("视频格式不支持，系统仅支持3gp/mp4格式的视频", lastToast());
		attach(R.id.btn_choose_audio, data("file:///sdcard/a.flac"));
		assertEquals("音频格式不支持，系统仅支持amr/mp3/ogg/wav/m4a格式的音频", lastToast());
		// A video capture with no data still adds one attachment, and the mp3 makes two.
		attach(R.id.btn_take_vedio, null);
		attach(R.id.btn_choose_audio, file("a.mp3", 10));
		assertEquals(2, count());
		shadowOf(grid).performItemClick(1);
		Intent view = shadowOf(form).getNextStartedActivity();
		// Clicking an attachment opens it with ACTION_VIEW and the mime type of its extension,
		// audio/mpeg for mp3.
		assertEquals(Intent.ACTION_VIEW + " audio/mpeg", view.getAction() + " " + view.getType());

		// a long press removes the cell, and lifting the finger opens nothing
		shadowOf(form).clearNextStartedActivities();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		long down = SystemClock.uptimeMillis();
		// A down at 5,5 lands in the first cell, the video capture; holding for twice the
		// long-press timeout lets the long press fire before the up.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(getMainLooper()).idle();
		// Only the mp3 remains, now at position 0.
		assertEquals("a.mp3|1", new File((String) grid.getAdapter().getItem(0)).getName() + "|" + count());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
