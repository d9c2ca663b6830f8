/*
 * Each screen's Activity is built from the Intent the previous screen started, so extras pass
 * along the chain. The loop gives each screen time to settle before printing it. Fixtures must be
 * started and the session opened before LoginActivity is built, and they are stopped only after
 * the image is written. The printing and drawing helpers read nothing but the View they are given.
 */
package com.selnenia.bankofbeirut.checkinandwin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the stand-in servers, opens the
 * Facebook session from the Graph stand-in's token, launches LoginActivity and follows each screen
 * it opens until the app settles, printing the screens' visible texts; the last screen is written
 * to target/last-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Fixtures fixtures = new Fixtures().start();
		fixtures.openSession();
		Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Following at most ten screens ends the walk even if two screens keep starting each
		// other.
		for (int screens = 0; screens < 10; screens++) {
			// The lambda needs an effectively final copy because activity is reassigned below.
			final Activity current = activity;
			// Each screen gets up to five seconds, and the wait ends early once the screen
			// finishes.
			long settle = System.currentTimeMillis() + 5000;
			Fixtures.waitFor(() -> current.isFinishing() || System.currentTimeMillis() > settle);
			print(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// No further start, or an Intent without an explicit component, ends the walk; the
			// screen built last is the one drawn.
			if (next == null || next.getComponent() == null) {
				break;
			}
			// The next screen's class is loaded by name and built with its Intent, so its extras
			// reach it.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		// The output directory comes from the start.out system property and defaults to target.
		writePng(activity.getWindow().getDecorView(),
				new File(System.getProperty("start.out", "target"), "last-screen.png"));
		fixtures.stop();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// isShown is false whenever the view or any ancestor is not visible, so a hidden subtree
		// is skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void writePng(View view, File file) throws Exception {
		// Under native graphics this draw produces real pixels. createBitmap throws if the view
		// has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== last screen: " + file);
	}
}
