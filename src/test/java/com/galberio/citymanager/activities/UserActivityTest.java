/*
 * Tests the user centre. For a verified user it checks the badges, the four list rows, and logout
 * clearing the token and returning to login; a later opening without a token closes at once. The
 * second test logs in each of four seeded users to cover each verification state. The third
 * follows the avatar flow from the photo source popup through the crop request to the upload
 * toast.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.LoginActivityTest.text;
import static com.galberio.citymanager.activities.RegisterActivityTest.choose;
import static com.galberio.citymanager.activities.RegisterActivityTest.png;
import static com.galberio.citymanager.activities.RegisterActivityTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.FFApplication;
import com.galberio.easyandroid.util.FFDiskUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class UserActivityTest extends Harness {
	@Test
	public void verifiedUserSeesBadgesOpensListsAndLogsOut() throws Exception {
		loginAs("13800000001", "pass1234", false);
		UserActivity user = start(UserActivity.class, null);
		int[] badges = { R.id.img_message, R.id.img_complain, R.id.img_certificate, R.id.img_punish };
		// Badges are checked only once the verification flag is stored and the first badge is
		// shown.
		waitFor(() -> FFApplication.prefer.getBoolean("passed", false) && shown(user, badges[0]));
		for (int badge : badges)
			assertTrue(shown(user, badge));
		int[] rows = { R.id.ll_message, R.id.ll_complain, R.id.ll_certificate, R.id.ll_punish };
		String[] titles = { "我的消息", "投诉进度查询", "申办进度查询", "处罚意见查询" };
		for (int i = 0; i < rows.length; i++) {
			user.findViewById(rows[i]).performClick();
			assertEquals(titles[i], text(follow(user, Main1Activity.class), R.id.tv_title));
		}
		user.findViewById(R.id.btn_exit).performClick();
		// With x as the default, the key must be present and empty, not removed.
		assertEquals("", FFApplication.prefer.getString("accessToken", "x"));
		assertTrue(user.isFinishing());
		follow(user, LoginActivity.class);
		// A fresh user centre with no token finishes itself and starts login again.
		assertTrue(Robolectric.buildActivity(UserActivity.class).setup().get().isFinishing());
		follow(user, LoginActivity.class);
	}

	@Test
	public void eachVerificationStateShowsAsItsCodeSays() throws Exception {
		// Index i covers the user ending in i+1; null means no reason is shown, the state image
		// shows for even indexes and the right button for the last two, so index 2 shows all
		// three.
		String[] reasons = { null, "等待审核", "身份证照片模糊，请重新上传清晰的正反面照片", "用户信息不完善" };
		UserActivity user = null;
		for (int i = 0; i < 4; i++) {
			boolean passed = i == 0;
			loginAs("1380000000" + (i + 1), "pass1234", !passed);
			UserActivity u = user = start(UserActivity.class, null);
			// The default is the opposite of the expected value, so the wait ends only once the
			// flag is actually stored as expected.
			waitFor(() -> FFApplication.prefer.getBoolean("passed", !passed) == passed);
			assertEquals(reasons[i] != null, shown(u, R.id.tv_reason));
			if (reasons[i] != null)
				assertEquals(reasons[i], text(u, R.id.tv_reason));
			assertEquals(i % 2 == 0, shown(u, R.id.img_state));
			assertEquals(i >= 2, shown(u, R.id.tv_right));
		}
		user.findViewById(R.id.tv_right).performClick();
		// The right button on the last state opens registration at its second step.
		assertTrue(shown(follow(user, RegisterActivity.class), R.id.ll_step2));
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndSaved() throws Exception {
		loginAs("13800000002", "pass1234", false);
		UserActivity user = start(UserActivity.class, null);
		// Robolectric has no media provider to scan the camera's file uri
		user.getApplicationInfo().targetSdkVersion = 30;
		user.findViewById(R.id.img_user).performClick();
		Intent camera = choose(user, R.id.btn_take_photo);
		File shot = png(new File(FFDiskUtil.getExternalCacheDir(user), "pic.png"));
		shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result the screen asks for a crop of the shot file.
		Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(shot), crop.getData());
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// assertSame proves the crop's bitmap is shown as the same object, not a copy.
		assertSame(photo, ((BitmapDrawable) ((ImageView) user.findViewById(R.id.img_user)).getDrawable()).getBitmap());
		waitToast("修改头像成功");
		user.findViewById(R.id.img_user).performClick();
		Intent gallery = choose(user, R.id.btn_choose_pic);
		// This content uri is never read; the test only checks that it is passed on to the crop
		// request.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(user).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(user).getNextStartedActivityForResult().intent.getData());
	}
}
