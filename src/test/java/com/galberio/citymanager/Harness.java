/*
 * Base class for the Robolectric tests. Before every test it makes sure one StubServer, shared by
 * every test class in the JVM, is running and reset. It then points the JVM's HTTP proxy
 * properties at that server, so the app's requests reach it. Tests usually call loginAs first,
 * then open screens with start or follow and pump replies with waitFor. The other helpers read the
 * latest toast and build extras bundles.
 */
package com.galberio.citymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.galberio.easyandroid.FFApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs each test against the stand-in server, reached through the JVM proxy like a phone's proxy
 * setting; the app itself is created from the manifest by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	/**
	 * Static, so one server outlives each test instance. It is created on first use and never
	 * stopped here.
	 */
	protected static StubServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		// Runs before every test, the first included, so each test starts from whatever state
		// reset restores rather than from data an earlier test wrote.
		server.reset();
		// HttpURLConnection reads these standard proxy properties for each connection, so a test
		// can later point them elsewhere or at an unreachable port. The next @Before restores
		// them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the main looper, where replies from the request threads land, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		// The 15 second deadline is wall time. The looper is idled before every check, so the
		// condition sees all callbacks posted so far, and a last check runs just before the
		// AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				// The short sleep gives the request threads time to post their replies between
				// idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String lastToast() {
		// The text comes from the tv_toast view of the toast's custom layout. Null is returned
		// only when no toast has been shown yet.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	public static void waitToast(String text) {
		waitFor(() -> text.equals(lastToast()));
	}

	public static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup() drives create, start, resume and visible, so the returned activity has already
		// run its onCreate code and fired its first requests.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the queue, so following the same launch
		// twice fails the second time.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static Bundle extras(Object... pairs) {
		Bundle bundle = new Bundle();
		// Arguments alternate key, value. An odd count runs past the array. Values that are
		// neither Integer nor Double are cast to String, so a Long would throw. For example,
		// extras("type", 2, "index", 1) stores two ints.
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			if (value instanceof Integer) {
				bundle.putInt((String) pairs[i], (Integer) value);
			} else if (value instanceof Double) {
				bundle.putDouble((String) pairs[i], (Double) value);
			} else {
				bundle.putString((String) pairs[i], (String) value);
			}
		}
		return bundle;
	}

	/** Logs a seeded user in on the server and stores the token as LoginActivity does. */
	public static String loginAs(String phone, String password, boolean passed) throws Exception {
		// Posts straight to the login endpoint through the proxy. Only the password is
		// URL-encoded; the phone is sent as given.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"http://203.0.113.20:8080/jncg-api/auth/login").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("phoneNumber=" + phone + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\\A" delimiter makes next() return the whole body. The token is read from
			// data.accessToken.
			String token = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONObject("data")
					.getString("accessToken");
			FFApplication.prefer.setString("accessToken", token);
			FFApplication.prefer.setString("phone", phone);
			// "passed" is stored as the caller's argument, not taken from the server reply.
			FFApplication.prefer.setBoolean("passed", passed);
			return token;
		}
	}
}
