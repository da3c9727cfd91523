package com.calledor.lms.client.activity.knowquestion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the knowledge question job tests share: the lists lay out and post their rows with delays, and rows are tapped. */
abstract class KnowJobsBase extends LmsAppTest {

	/** Like waitFor, but lets the main looper's clock run too, so layouts and delayed posts happen. */
	static void settle(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** The texts the activity's window shows. */
	static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The first text view under v whose text holds the given text, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger's tap on the middle of a view, through the activity's touch dispatch. */
	static void tap(Activity activity, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		settle(() -> true);
	}

	/** Clicks tab i of the screen's bottom bar. */
	static void tab(Activity activity, int i) {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomOperateBarWidgetId)).getChildAt(i)).getChildAt(0).performClick();
	}

	/** Clicks the sure button of the confirmation the screen shows last. */
	static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sureBtnId).performClick();
	}

	/** A row of the server's state by id (null when there is none). */
	JSONObject row(String table, long id) {
		JSONArray rows = server.state().optJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optLong("id") == id) return rows.optJSONObject(i);
		}
		return null;
	}

	/** The row the server added last to a table. */
	JSONObject last(String table) {
		JSONArray rows = server.state().optJSONArray(table);
		return rows.optJSONObject(rows.length() - 1);
	}
}
