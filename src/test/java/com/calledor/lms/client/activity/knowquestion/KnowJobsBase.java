package com.calledor.lms.client.activity.knowquestion;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the knowledge question job tests share: the screen's texts, finding rows by their text, the server's last rows. */
abstract class KnowJobsBase extends LmsAppTest {

	/** The texts the activity's window shows. */
	static String screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The first text view under v whose text holds the given text, or null. */
	static View find(View v, String text) {
		return find(v, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text));
	}

	/** The row the server added last to a table. */
	JSONObject last(String table) {
		synchronized (server) {
			JSONArray rows = server.state().optJSONArray(table);
			return rows.optJSONObject(rows.length() - 1);
		}
	}
}
