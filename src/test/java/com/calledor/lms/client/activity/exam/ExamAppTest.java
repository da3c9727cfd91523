package com.calledor.lms.client.activity.exam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.enhance.wzlong.widget.FlingGallery;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/** What the exam and announcement job tests share: taps, finding views by their text, dialogs. */
public abstract class ExamAppTest extends LmsAppTest {

	/** Runs the main looper with its clock moving on until the condition holds (list rows are laid out on delayed posts). */
	protected static void settle(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger's tap at the view's centre, through the activity's window. */
	protected static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root (root included) that matches, or null. */
	protected static View find(View root, Predicate<View> match) {
		if (match.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first text view under root whose text starts with the given text. */
	protected static TextView textView(View root, String start) {
		return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
	}

	/** The text a screen shows in the view with the id. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the latest dialog's OK button. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtnId).performClick();
	}

	/** The latest dialog on show whose texts hold the given text, or null. */
	protected static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) return shown.get(i);
		}
		return null;
	}

	/** The question the paper shows now. */
	protected static View page(TestAnswerOrResultActivity paper) {
		FlingGallery gallery = (FlingGallery) paper.findViewById(R.id.questionFlingGalleryId);
		return gallery.getFlipperChildView(gallery.getCurrentPageNumber());
	}

	/** Ticks the option (or the true/false answer) whose text starts with the given text on the question shown. */
	protected static void choose(TestAnswerOrResultActivity paper, String option) {
		((ViewGroup) textView(page(paper), option).getParent()).getChildAt(0).performClick();
	}

	/** Hands the paper in with its submit button and returns the server's answer, once confirmed. */
	protected static String handIn(TestAnswerOrResultActivity paper) {
		paper.findViewById(R.id.rightTopBtnId).performClick();
		confirm();
		return handedIn(paper);
	}

	/** Waits for the server's answer to a handed-in paper, confirms it and returns its text; the paper then closes. */
	protected static String handedIn(TestAnswerOrResultActivity paper) {
		waitFor(() -> dialogWith("Handed in") != null);
		Dialog result = dialogWith("Handed in");
		String msg = texts(result.getWindow().getDecorView());
		result.findViewById(R.id.sureBtnId).performClick();
		assertTrue(paper.isFinishing());
		return msg;
	}

	/** Waits for the app to start an activity and returns its intent. */
	protected Intent started() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}
}
