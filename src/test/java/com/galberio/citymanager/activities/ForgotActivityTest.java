/*
 * Exercises the password-reset screen reached from the login link. Requesting an SMS code locks
 * the phone field and starts a countdown on the code button. The code read back from the test
 * server then completes the reset, and the resumed login screen gets the phone number. The second
 * test walks the checks in the order the screen applies them: phone format, unregistered number,
 * countdown, then code, password length and confirmation.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.LoginActivityTest.text;
import static com.galberio.citymanager.activities.LoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class ForgotActivityTest extends Harness {
	@Test
	public void passwordIsResetBySmsCodeAndThePhoneIsPrefilledForLogin() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		login.findViewById(R.id.tv_forgot).performClick();
		// Pausing login here is what lets the later resume run its resume step, where the phone is
		// put back into the field.
		c.pause();
		ForgotActivity forgot = follow(login, ForgotActivity.class);
		type(forgot, R.id.et_phone, "13800000002");
		forgot.findViewById(R.id.btn_code).performClick();
		// A disabled phone field is the sign that the code request succeeded, so the captcha is
		// read from the server only after that.
		waitFor(() -> !forgot.findViewById(R.id.et_phone).isEnabled());
		type(forgot, R.id.et_code, server.captchaOf("13800000002"));
		type(forgot, R.id.et_pwd, "newpass1");
		type(forgot, R.id.et_pwd1, "newpass1");
		forgot.findViewById(R.id.btn_confirm).performClick();
		waitFor(forgot::isFinishing);
		assertEquals("密码修改成功", lastToast());
		c.resume();
		assertEquals("13800000002", text(login, R.id.et_phone));
		loginAs("13800000002", "newpass1", false);
	}

	@Test
	public void codeRequestCountdownAndResetChecks() {
		ForgotActivity f = start(ForgotActivity.class, null);
		type(f, R.id.et_phone, "1380000000");
		f.findViewById(R.id.btn_code).performClick();
		assertEquals("请输入正确的电话号码", lastToast());
		type(f, R.id.et_phone, "13900000009");
		f.findViewById(R.id.btn_code).performClick();
		waitToast("该手机号未注册");
		assertTrue(f.findViewById(R.id.et_phone).isEnabled());
		type(f, R.id.et_phone, "13800000003");
		f.findViewById(R.id.btn_code).performClick();
		waitFor(() -> !f.findViewById(R.id.et_phone).isEnabled());
		// Right after a successful request the button shows 59 remaining seconds.
		assertEquals("重新获取(59)", text(f, R.id.btn_code));
		// ignored while counting down
		f.findViewById(R.id.btn_code).performClick();
		// Idling lets any dialog the ignored click would open appear; the latest dialog not
		// showing proves no new request started.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Sixty-one seconds outlasts the countdown, so the button shows its request label again,
		// and the next request restarts the count at 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重获短信验证码", text(f, R.id.btn_code));
		f.findViewById(R.id.btn_code).performClick();
		waitFor(() -> text(f, R.id.btn_code).equals("重新获取(59)"));
		String code = server.captchaOf("13800000003");
		// Each row holds code, password, confirmation and expected toast, and is valid up to one
		// faulty field: a wrong five-digit code, a five-character password, then mismatched
		// passwords.
		String[][] cases = { { "12345", "abcdef", "abcdef", "请输入正确的验证码" },
				{ code, "abcde", "abcde", "密码设置必须在6~12位之间" },
				{ code, "abcdef", "abcdeg", "您两次设置的密码不相同，请检查" } };
		for (String[] k : cases) {
			type(f, R.id.et_code, k[0]);
			type(f, R.id.et_pwd, k[1]);
			type(f, R.id.et_pwd1, k[2]);
			f.findViewById(R.id.btn_confirm).performClick();
			assertEquals(k[3], lastToast());
		}
	}
}
