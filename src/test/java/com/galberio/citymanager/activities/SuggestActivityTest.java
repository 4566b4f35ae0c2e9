/*
 * Checks that the feedback screen refuses empty, 201-character and blank text with the same toast
 * and stays open, then sends exactly 200 characters and closes.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SuggestActivityTest extends Harness {

	@Test
	public void refusesEmptyOrOverlongTextThenSendsAndCloses() throws Exception {
		loginAs("13800000001", "pass1234", true);
		SuggestActivity suggest = start(SuggestActivity.class, null);
		EditText et = suggest.findViewById(R.id.et_suggest);
		View send = suggest.findViewById(R.id.btn_confirm);
		String refusal = "请输入你的意见建议并将字数限制在200字以内";
		for (String text : new String[] { "", "好".repeat(201), "   " }) {
			// Clearing toasts first makes each wait see this click's refusal rather than the
			// identical text from the previous round.
			ShadowToast.reset();
			et.setText(text);
			send.performClick();
			waitToast(refusal);
			assertFalse(suggest.isFinishing());
		}
		// Two hundred characters is the longest text accepted.
		et.setText("好".repeat(200));
		send.performClick();
		waitToast("反馈建议成功");
		assertTrue(suggest.isFinishing());
		assertEquals("意见建议", ((android.widget.TextView) suggest.findViewById(R.id.tv_title)).getText().toString());
	}
}
