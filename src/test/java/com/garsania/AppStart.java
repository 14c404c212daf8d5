/*
 * Launches the real app under Robolectric with native graphics, then saves and prints what the
 * first real screen shows. launch starts StubServer and builds the manifest's launcher activity
 * for com.garsania. It then advances the main looper 500 ms and builds whatever activity the
 * splash started. waitFor is the shared pump the other test classes use so that queued main-thread
 * work and background replies get run. start pumps for a fixed 3 s, prints every visible non-empty
 * text in depth-first order, then renders the decor view into a PNG.
 */
package com.garsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: starts the backend stand-in, launches the manifest's launcher activity,
 * follows the splash to the next screen, prints the texts on it and writes target/start.png.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity main = launch();
		// The condition is never true, so this always spends the full 3000 ms and its false result
		// is ignored.
		waitFor(() -> false, 3000);
		View root = main.getWindow().getDecorView();
		printTexts(root);
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/** Launches the app as the launcher does and returns the activity the splash hands over to. */
	public static Activity launch() throws Exception {
		StubServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garsania");
		// asSubclass throws ClassCastException if the launcher component is not an Activity; setup
		// drives create, start, resume and visible.
		Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The splash must start its successor within 500 ms of looper time; otherwise next is null
		// and the following line throws a NullPointerException.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** Runs the main looper until the condition holds or the time is up, so replies from the stand-in arrive. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// The deadline is wall-clock time. Each round idles the looper 20 ms and sleeps 20 ms, so
		// a 1000 ms limit allows at most 50 checks.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			// The real sleep gives background threads time to post their replies before the next
			// idle runs them.
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Walks the tree depth-first in pre-order. A view that is INVISIBLE or GONE is skipped
	 * together with all its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
