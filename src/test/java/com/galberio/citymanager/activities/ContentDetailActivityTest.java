/*
 * Drives the content detail screen through its type and id extras. Type 4 loads an article and
 * type 5 a message, and each is checked by its title and by the HTML handed to the WebView.
 * Unknown ids must raise a refusal toast and leave the title empty. A logged-in session is set up
 * before any screen is opened.
 */
package com.galberio.citymanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;

import org.junit.Test;

public class ContentDetailActivityTest extends Harness {

	/**
	 * Both extras are passed as ints, so the screen must read them as ints.
	 */
	private static ContentDetailActivity open(int type, int id) {
		return start(ContentDetailActivity.class, extras("type", type, "id", id));
	}

	private static String title(ContentDetailActivity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void showsAnArticleOrAMessageInTheWebViewOrTheRefusal() throws Exception {
		loginAs("13800000001", "pass1234", true);
		ContentDetailActivity article = open(4, 8);
		// The title arrives asynchronously, so the test waits for it before looking at the
		// WebView's last loaded data.
		waitFor(() -> title(article).equals("本周局领导带班值班表"));
		assertTrue(shadowOf((WebView) article.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
				.contains("周一至周三：张局长"));
		ContentDetailActivity message = open(5, 2);
		waitFor(() -> title(message).equals("您的投诉已受理"));
		assertTrue(shadowOf((WebView) message.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data
				.contains("绿地被占用停车"));

		ContentDetailActivity missing = open(4, 999);
		waitToast("文章不存在");
		ContentDetailActivity other = open(5, 5);
		waitToast("消息不存在");
		// Joining both titles checks in one assertion that neither refused lookup wrote a title.
		assertEquals("", title(missing) + title(other));
	}
}
