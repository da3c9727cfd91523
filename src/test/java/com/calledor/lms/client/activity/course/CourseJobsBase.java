package com.calledor.lms.client.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** What the course job tests share: searching, the texts and rows of a list, started screens and changing the server's rows. */
abstract class CourseJobsBase extends LmsAppTest {

	/** Types a keyword into the search box and presses the search button. */
	protected static void search(Activity activity, String keyword) {
		((TextView) activity.findViewById(R.id.mapKeywordSearchEditId)).setText(keyword);
		activity.findViewById(R.id.mapKeywordSearchBtnId).performClick();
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
		return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown());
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

	/** Changes a field of a server row, as the LMS administrator would. */
	protected void change(JSONObject row, String key, Object value) throws Exception {
		synchronized (server) {
			row.put(key, value);
		}
	}
}
