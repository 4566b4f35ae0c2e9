/*
 * Tests how HttpHelper copes with two failures against the app's screens: a request made with no
 * active network, and an answer to an access token the server does not know. The first test logs
 * in and submits a password change on ResetActivity. It lets one main-looper task run and leaves
 * the screen before cutting the network, so the offline toast is checked on a request from a
 * screen already left. It then expects the stored token cleared and a move to LoginActivity. The
 * second test checks that a request sent after an unknown-token answer reaches its own handler
 * rather than one from the earlier request.
 */
package com.galberio.citymanager.helpers;

import static com.galberio.citymanager.activities.LoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.LoginActivity;
import com.galberio.citymanager.activities.ResetActivity;
import com.galberio.citymanager.activities.UserActivity;
import com.galberio.easyandroid.FFApplication;
import com.galberio.easyandroid.http.FFRequestParams;
import com.galberio.easyandroid.http.FFStringRespHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HttpHelperTest extends Harness {
	@Test
	public void offlineToastAlsoAfterAScreenClosedMidRequestAndUnknownTokenSendsToLogin() throws Exception {
		loginAs("13800000001", "pass1234", true);
		ResetActivity reset = start(ResetActivity.class, null);
		type(reset, R.id.et_pwdold, "pass1234");
		type(reset, R.id.et_pwd, "abcdef");
		type(reset, R.id.et_pwd1, "abcdef");
		reset.findViewById(R.id.btn_confirm).performClick();
		// Runs a single queued main-looper task and leaves later ones queued, so the screen is
		// left while its work may still be pending.
		shadowOf(Looper.getMainLooper()).runOneTask();
		reset.onBackPressed();
		ConnectivityManager cm = (ConnectivityManager) reset.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be put back once the offline check passes; the next line leaves
		// the device with no active network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// the left screen's request still ends the busy state
		waitFor(() -> {
			// Each poll sends a new request through a helper built on the screen already left,
			// until the last toast shown is the expected one.
			new HttpHelper(reset).request(HttpHelper.ReqAPI.USERNEW, null);
			return "请先连接网络".equals(lastToast());
		});
		shadowOf(cm).setActiveNetworkInfo(network);
		// An unknown token is stored so UserActivity's request gets the toast checked below; the
		// stored token must then read as empty, not the default x.
		FFApplication.prefer.setString("accessToken", "unknown");
		UserActivity user = start(UserActivity.class, null);
		waitToast("登录已失效，请重新登录");
		assertEquals("", FFApplication.prefer.getString("accessToken", "x"));
		follow(user, LoginActivity.class);
	}

	/**
	 * Builds a handler that appends name to got only on success; start, failure and finish do
	 * nothing, so got lists which handlers succeeded, in order.
	 */
	private static FFStringRespHandler recorder(String name, List<String> got) {
		return new FFStringRespHandler() {
			public void onStart(int reqTag, String url) {
			}

			protected void onSuccess(String content, int reqTag, String url) {
				got.add(name);
			}

			public void onFailure(Throwable error, int reqTag, String url) {
			}

			public void onFinish(int reqTag, String url) {
			}
		};
	}

	@Test
	public void aRequestAfterAnUnknownTokenReachesItsOwnHandler() throws Exception {
		HttpHelper helper = new HttpHelper(start(LoginActivity.class, null));
		List<String> got = new ArrayList<>();
		FFRequestParams params = new FFRequestParams();
		params.put("accessToken", "unknown");
		// The first request carries an unknown token and a handler that records old; the toast
		// shows its answer was handled before the second request goes out.
		helper.request(HttpHelper.ReqAPI.USER, HttpHelper.ReqType.GET, params, recorder("old", got), null);
		waitToast("登录已失效，请重新登录");
		params = new FFRequestParams();
		// The value loginAs returns is sent as the access token, so this request uses a token from
		// a fresh login.
		params.put("accessToken", loginAs("13800000001", "pass1234", true));
		helper.request(HttpHelper.ReqAPI.USERNEW, HttpHelper.ReqType.GET, params, recorder("new", got), null);
		waitFor(() -> !got.isEmpty());
		// Exactly [new]: the old handler must not have succeeded, and once got first fills it must
		// hold the new handler's name alone.
		assertEquals("[new]", got.toString());
	}
}
