package com.calledor.lms.client.activity.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the course job tests share: taps, tabs, dialogs, the texts of a list and the server's rows. */
abstract class CourseJobsBase extends LmsAppTest {

	/**
	 * Waits for the condition while the main looper's clock runs on too: the lists lay out their rows
	 * with Handler.postDelayed retries until they have a size.
	 */
	protected static void waitShown(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return condition.getAsBoolean();
		});
	}

	/** A finger tap at the given share of the view's width, through the window as a user's touch goes. */
	protected static void tap(View view, float shareOfWidth) {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		float x = xy[0] + view.getWidth() * shareOfWidth, y = xy[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the tab at index of the screen's bottom bar. */
	protected static void tab(Activity activity, int index) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.bottomOperateBarWidgetId);
		((ViewGroup) bar.getChildAt(index)).getChildAt(0).performClick();
	}

	/** Types a keyword into the search box and presses the search button. */
	protected static void search(Activity activity, String keyword) {
		((TextView) activity.findViewById(R.id.mapKeywordSearchEditId)).setText(keyword);
		activity.findViewById(R.id.mapKeywordSearchBtnId).performClick();
	}

	/** Presses the sure button of the confirmation the screen shows. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtnId).performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the views with the given id under root, in the order the list shows them. */
	protected static List<String> texts(View root, int id) {
		List<String> all = new ArrayList<String>();
		if (root.getId() == id && root instanceof TextView && root.isShown()) {
			all.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(texts(((ViewGroup) root).getChildAt(i), id));
		}
		return all;
	}

	/** The text view under root that shows the given text. */
	protected static TextView shown(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = shown(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The row of a list layout that shows the given text. */
	protected static View row(View list, String text) {
		View row = shown(list, text);
		if (row == null) throw new AssertionError("No row shows " + text + " in " + texts(list));
		while (row.getParent() != list) row = (View) row.getParent();
		return row;
	}

	/** The intent of the activity the app started last, checked for its class. */
	protected Intent started(Class<? extends Activity> activityClass) {
		Intent intent = nextStarted();
		if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("Expected " + activityClass.getSimpleName() + " to start, was " + intent);
		}
		return intent;
	}

	/** The server's row of a state list that matches all the key, value pairs (null when none). */
	protected JSONObject row(String list, Object... keyValues) {
		synchronized (server) {
			JSONArray rows = server.state().optJSONArray(list);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject candidate = rows.optJSONObject(i);
				boolean all = true;
				for (int k = 0; k < keyValues.length; k += 2) {
					all &= String.valueOf(keyValues[k + 1]).equals(candidate.opt((String) keyValues[k]) + "");
				}
				if (all) return candidate;
			}
			return null;
		}
	}

	/** Changes a field of a server row, as the LMS administrator would. */
	protected void change(JSONObject row, String key, Object value) throws Exception {
		synchronized (server) {
			row.put(key, value);
		}
	}
}
