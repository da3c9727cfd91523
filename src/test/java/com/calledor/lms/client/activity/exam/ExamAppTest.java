package com.calledor.lms.client.activity.exam;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.enhance.wzlong.widget.FlingGallery;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the exam job tests share: finding views by their text, dialogs, answering and handing in a paper. */
public abstract class ExamAppTest extends LmsAppTest {

	/** The first text view under root whose text starts with the given text. */
	protected static TextView textView(View root, String start) {
		return (TextView) find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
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

	/** Opens Bob's report of the Communication Quiz (attendance 754) and waits for his score. */
	protected TestDetailReportActivity openReport() {
		Intent intent = new Intent();
		intent.putExtra(TestDetailReportActivity.ENTER_TYPE, TestDetailReportActivity.ENTER_TYPE_REPORT);
		intent.putExtra("ENTITY_TYPE", "ONLINE");
		intent.putExtra("TITLE", "Communication Quiz");
		intent.putExtra(TestDetailReportActivity.ACTIVITY_ID, 100L);
		intent.putExtra(TestDetailReportActivity.ACT_TEST_ATT_ID, 754L);
		TestDetailReportActivity report = start(TestDetailReportActivity.class, intent);
		waitFor(() -> text(report, R.id.myTestScoreTextViewId).equals("80 points"));
		return report;
	}

	/** Opens the test info of the Communication Quiz of course 100 for an activity attendance, as its module does. */
	protected TestDetailReportActivity openTestInfo(long attendanceId) {
		Intent intent = new Intent();
		intent.putExtra(TestDetailReportActivity.ENTER_TYPE, TestDetailReportActivity.ENTER_TYPE_DETAIL);
		intent.putExtra("ENTITY_TYPE", "ONLINE");
		intent.putExtra("TITLE", "Communication Quiz");
		intent.putExtra(TestDetailReportActivity.TEST_ID, 500L);
		intent.putExtra(TestDetailReportActivity.ACTIVITY_ID, 100L);
		intent.putExtra(TestDetailReportActivity.ACT_ATT_ID, attendanceId);
		TestDetailReportActivity info = start(TestDetailReportActivity.class, intent);
		waitFor(() -> text(info, R.id.makeTestUserTextViewId).equals("Carol Wang"));
		return info;
	}

	/** Waits for the app to start an activity and returns its intent. */
	protected Intent started() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}
}
