/*
 * Tests changing the password from the user centre: a successful change closes the screen, and the
 * new password then logs in. The second test feeds one wrong field at a time. The first three rows
 * break the length or confirmation checks. The fourth passes them all and is refused as a wrong
 * old password, and the screen never closes.
 */
package com.galberio.citymanager.activities;

import static com.galberio.citymanager.activities.LoginActivityTest.type;
import static org.junit.Assert.*;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;

public class ResetActivityTest extends Harness {
	@Test
	public void userChangesPasswordFromTheUserCentre() throws Exception {
		loginAs("13800000001", "pass1234", true);
		UserActivity user = start(UserActivity.class, null);
		user.findViewById(R.id.ll_reset).performClick();
		ResetActivity reset = follow(user, ResetActivity.class);
		type(reset, R.id.et_pwdold, "pass1234");
		type(reset, R.id.et_pwd, "abcdef");
		type(reset, R.id.et_pwd1, "abcdef");
		reset.findViewById(R.id.btn_confirm).performClick();
		waitFor(reset::isFinishing);
		assertEquals("密码修改成功", lastToast());
		loginAs("13800000001", "abcdef", true);
	}

	@Test
	public void checksRunBeforeSendingAndAWrongOldPasswordIsRefused() throws Exception {
		loginAs("13800000002", "pass1234", false);
		ResetActivity reset = start(ResetActivity.class, null);
		// The old password is length-checked too, and 12345 has only five characters.
		String[][] cases = { { "12345", "abcdef", "abcdef", "原密码必须在6~12位之间" },
				{ "pass1234", "abcde", "abcde", "密码设置必须在6~12位之间" },
				{ "pass1234", "abcdef", "abcdeg", "您两次设置的密码不相同，请检查" },
				{ "wrong12", "abcdef", "abcdef", "原密码错误" } };
		for (String[] k : cases) {
			type(reset, R.id.et_pwdold, k[0]);
			type(reset, R.id.et_pwd, k[1]);
			type(reset, R.id.et_pwd1, k[2]);
			reset.findViewById(R.id.btn_confirm).performClick();
			waitToast(k[3]);
		}
		assertFalse(reset.isFinishing());
	}
}
