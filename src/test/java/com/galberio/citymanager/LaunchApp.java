/*
 * Starts the app the way a launcher would and records what each screen shows. The launcher
 * activity is resolved from the package manager and opened. Its btn_complain is clicked, and the
 * test follows into MainActivity once the pager's data is in. For each screen, show prints the
 * visible texts and writes a PNG. Native graphics mode makes drawing into the bitmap produce real
 * pixels.
 */
package com.galberio.citymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberio.citymanager.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the app is created from its manifest, its launcher activity is
 * started, and each screen reached is printed and saved under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends Harness {

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher class is resolved by name, so the test follows whatever activity the
		// manifest marks as launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(cls, launcher).setup().get();
		show(splash, "splash");

		splash.findViewById(R.id.btn_complain).performClick();
		MainActivity main = follow(splash, MainActivity.class);
		// The pager gets its adapter only when the main screen's data has arrived. A screenshot
		// taken earlier would show an empty pager.
		waitFor(() -> ((ViewPager) main.findViewById(R.id.vp_message)).getAdapter() != null);
		show(main, "main");
	}

	private static void show(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:" + texts);
		// Width and height come from the layout pass done by setup(). A zero size would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// FileOutputStream creates no directories, so target/ must already exist under the working
		// directory.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/" + name + ".png");
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Depth-first walk that skips hidden subtrees and empty TextViews, so only visible text is
		// listed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
