/*
 * Covers the login screen and supplies the type and text helpers that other activity tests import.
 * The first test logs a seeded user in, checks the stored phone and follows to the user centre.
 * The second checks phone and password-length validation, a server refusal and the register and
 * forgot links. It also checks that a stored phone and token make the screen log in again on
 * resume and replace the token.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.FFApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends Harness {
	/**
	 * Sets the text straight on the view without key events, so it works for any TextView or
	 * EditText by id.
	 */
	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void seededUserLogsInAndLandsInTheUserCentre() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_pwd, "pass1234");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		// A successful login stores the phone in the shared preferences.
		assertEquals("13800000001", FFApplication.prefer.getString("phone", ""));
		UserActivity user = follow(login, UserActivity.class);
		waitFor(() -> text(user, R.id.tv_name).equals("王小明"));
	}

	@Test
	public void fieldChecksServerRefusalLinksAndLoginAgainOnResume() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		// With both fields empty, the phone check fails first.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入正确的电话号码", lastToast());
		type(login, R.id.et_phone, "13800000001");
		// Thirteen characters is one over the 12-character limit.
		type(login, R.id.et_pwd, "1234567890123");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("您的密码必须在6~12个字符之间", lastToast());
		type(login, R.id.et_pwd, "wrong123");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("密码错误");
		login.findViewById(R.id.tv_register).performClick();
		follow(login, RegisterActivity.class);
		login.findViewById(R.id.tv_forgot).performClick();
		follow(login, ForgotActivity.class);
		// with a token stored it logs in again on resume
		FFApplication.prefer.setString("phone", "13800000003");
		// A stale token value lets the test see that resuming replaced it with a fresh one.
		FFApplication.prefer.setString("accessToken", "old");
		type(login, R.id.et_pwd, "pass1234");
		// The pause then resume triggers the second login, and the resume step puts the stored
		// phone into the field.
		c.pause().resume();
		assertEquals("13800000003", text(login, R.id.et_phone));
		waitFor(login::isFinishing);
		assertNotEquals("old", FFApplication.prefer.getString("accessToken", ""));
		follow(login, UserActivity.class);
	}
}
