/*
 * Runs as a JUnit test but asserts nothing. It starts the stub server, launches LaunchAD, then
 * keeps building whichever activity the app asks to start next and prints each one's class and
 * visible texts. The loop ends once five seconds pass with no new start, and the last screen is
 * drawn with native graphics into target/start.png. print and collect walk the decor view tree to
 * produce that output.
 */
package com.selvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): not a test. Starts the stub server, launches LaunchAD and follows the app to each
 * screen it opens by itself, printing the activity and its visible texts; saves target/start.png of the last.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Must run before any activity is built, so that selvator.server and the proxy properties
		// already point the app at the stub.
		StubSetting.start();
		System.out.println("stub server: " + System.getProperty("selvator.server"));
		Activity current = Robolectric.buildActivity(LaunchAD.class).setup().get();
		print(current);
		long last = System.currentTimeMillis();
		// last is reset on each new activity, so the loop ends 5000 ms after the latest start,
		// checked about every 100 ms. An app that keeps starting activities keeps the loop going.
		while (System.currentTimeMillis() - last < 5000) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents without a component are skipped, since no class can be built from them.
			if (next != null && next.getComponent() != null) {
				// Throws, and so ends the run, if the named class cannot be loaded or is not an
				// Activity.
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next).setup().get();
				print(current);
				last = System.currentTimeMillis();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		print(current);
		View root = current.getWindow().getDecorView();
		// A view that was never laid out has width or height 0, and createBitmap refuses 0, hence
		// the floor of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	static void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + ": " + texts);
	}

	static void collect(View view, List<String> texts) {
		// isShown also checks the ancestors, so returning here skips the hidden view and its whole
		// subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty EditText reports its hint instead, so empty fields still appear in the
			// output.
			if (text.length() == 0 && view instanceof EditText) {
				text = ((EditText) view).getHint();
			}
			// The hint may be null, and empty texts are left out of the list.
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
