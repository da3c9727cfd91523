package com.calledor.lms.client.activity.resourse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the resource job tests share: texts, taps on list rows, and waiting for rows laid out on later frames. */
public abstract class ResourceTestBase extends LmsAppTest {

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A finger's tap on the middle of the part of a view that is on screen, through the window as the screen sends it. */
	protected static void tap(View view) {
		Rect shown = new Rect();
		assertTrue("not on screen", view.getGlobalVisibleRect(shown));
		float x = shown.exactCenterX(), y = shown.exactCenterY();
		long down = SystemClock.uptimeMillis();
		View root = view.getRootView();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
		event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like waitFor, with the main looper's clock moving on, as the lists lay out their rows on later frames. */
	protected static void settle(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
