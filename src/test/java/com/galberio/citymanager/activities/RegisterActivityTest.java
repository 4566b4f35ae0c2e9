/*
 * Walks the three-step registration: SMS code and password, then name, ID number and both ID card
 * photos, then a final screen. The png and choose helpers are shared with the user centre test.
 * png writes a real PNG file, and choose clicks an entry in the photo source popup and returns the
 * intent it started for a result, which the test answers by hand. The second test feeds one faulty
 * field at a time to each step's checks and enters the second step directly through its step
 * extra.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.LoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.util.FFDiskUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

public class RegisterActivityTest extends Harness {
	/**
	 * Writes a 40 by 30 bitmap as PNG at quality 100 and returns the same file, so the screen has
	 * a real image to decode.
	 */
	static File png(File f) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Only the most recent popup is clicked, so it must have been opened just before; the returned
	 * intent is the one started for a result.
	 */
	static Intent choose(Activity a, int button) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newUserRegistersUploadsBothCardsAndWaitsForReview() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// Robolectric has no media provider to scan the camera's file uri
		login.getApplicationInfo().targetSdkVersion = 30;
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity reg = follow(login, RegisterActivity.class);
		type(reg, R.id.et_phone, "13900000009");
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(() -> !reg.findViewById(R.id.et_phone).isEnabled());
		type(reg, R.id.et_code, server.captchaOf("13900000009"));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_pwd1, "abc123");
		reg.findViewById(R.id.btn_register).performClick();
		// The second step's layout becomes visible only after the account is created.
		waitFor(() -> shown(reg, R.id.ll_step2));
		type(reg, R.id.et_name, "赵六");
		type(reg, R.id.et_id, "510106199901011111");
		ImageView card1 = reg.findViewById(R.id.img_card1), card2 = reg.findViewById(R.id.img_card2);
		// The placeholder drawables are kept so the waits can tell when a picked photo replaced
		// them.
		Drawable blank1 = card1.getDrawable(), blank2 = card2.getDrawable();
		reg.findViewById(R.id.btn_card1).performClick();
		Intent camera = choose(reg, R.id.btn_take_photo);
		// The camera result carries no data, so the screen must find the picture at this cache
		// path; the file is written before the result is delivered.
		png(new File(FFDiskUtil.getExternalCacheDir(reg), "pic.png"));
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> card1.getDrawable() != blank1);
		reg.findViewById(R.id.btn_card2).performClick();
		Intent gallery = choose(reg, R.id.btn_choose_pic);
		File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.png"));
		// Unlike the camera, the gallery result names the picked file by its uri.
		shadowOf(reg).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> card2.getDrawable() != blank2);
		reg.findViewById(R.id.btn_profile).performClick();
		waitFor(() -> shown(reg, R.id.ll_step3));
		reg.findViewById(R.id.btn_finish).performClick();
		// Finishing the third step closes the screen at once, with no wait.
		assertTrue(reg.isFinishing());
	}

	@Test
	public void eachStepChecksItsFieldsAndTheCodeLocksThePhone() {
		RegisterActivity reg = start(RegisterActivity.class, null);
		reg.findViewById(R.id.btn_code).performClick();
		assertEquals("请输入正确的电话号码", lastToast());
		type(reg, R.id.et_phone, "13900000008");
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(() -> !reg.findViewById(R.id.et_phone).isEnabled());
		String code = server.captchaOf("13900000008");
		// Each row is valid up to one faulty field: a three-digit code, a five-character password,
		// then mismatched passwords.
		String[][] cases = { { "123", "abc123", "abc123", "请输入正确的验证码" },
				{ code, "abc12", "abc12", "密码设置必须在6~12位之间" },
				{ code, "abc123", "abc124", "您两次设置的密码不相同，请检查" } };
		for (String[] k : cases) {
			type(reg, R.id.et_code, k[0]);
			type(reg, R.id.et_pwd, k[1]);
			type(reg, R.id.et_pwd1, k[2]);
			reg.findViewById(R.id.btn_register).performClick();
			assertEquals(k[3], lastToast());
		}
		// The step extra opens the screen on its second step, skipping account creation.
		RegisterActivity step2 = start(RegisterActivity.class, extras("step", 2));
		// Each row is name, ID number and expected toast: empty name, then empty ID, then a
		// missing front photo.
		String[][] fields = { { "", "", "请输入真实姓名" }, { "赵六", "", "请输入身份证号码" },
				{ "赵六", "510106199901011111", "请上传身份证正面照片" } };
		for (String[] k : fields) {
			type(step2, R.id.et_name, k[0]);
			type(step2, R.id.et_id, k[1]);
			step2.findViewById(R.id.btn_profile).performClick();
			assertEquals(k[2], lastToast());
		}
	}
}
