/*
 * Drives the exam screens as a logged-in user: the exam centre's tabs, keyword search and
 * catalogue drill-down, the landing page of exam 104 across two handed-in attempts, and the score
 * report and test info pages. Each test starts an activity, waits on its shown texts with settle
 * or waitFor, then asserts either what it shows or the intent it launched, read through started().
 * In the landing test, each launched paper is started and handed in, and the same landing page
 * then updates. The attempt counter climbing from 1 to 2 shows that the server's state carries
 * over within a test.
 */
package com.calledor.lms.client.activity.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.view.View;
import android.widget.EditText;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.exam.TestDetailReport;

import org.junit.Test;

/** The exam centre, an exam's landing page and the test info and score report. */
public class ExamJobsTest extends ExamAppTest {

	@Test
	public void examCentreListsExamsAndExercisesSearchesAndOpensACatalogue() {
		login("alice", "alice123");
		ExamCenterActivity centre = start(ExamCenterActivity.class, new Intent());
		View list = centre.findViewById(R.id.linearLayoutControllerId);
		// The centre opens on the exams tab, so only the exam is listed and the header counts 1.
		// The exercise is absent until the exercise tab is chosen.
		settle(() -> texts(list).contains("Workplace Safety Exam"));
		assertEquals("Online exams (1)", text(centre, R.id.headTextViewId));
		assertFalse(texts(list).contains("Product Knowledge Exercise"));

		tab(centre, ExamCenterActivity.OPERATE_FLAG_EXERCISE);
		settle(() -> texts(list).contains("Product Knowledge Exercise"));
		assertEquals("Online exercises (1)", text(centre, R.id.headTextViewId));
		((EditText) centre.findViewById(R.id.mapKeywordSearchEditId)).setText("Fire");
		// The keyword Fire matches no exercise. The expected message is built from the same string
		// resources, filled with the keyword and the exercise label, so the wording is not
		// hard-coded here.
		centre.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		String noMatch = StringUtil.getText(R.string.noSearchResult, "Fire", StringUtil.getText(R.string.onLineExercise));
		settle(() -> texts(list).contains(noMatch));

		tab(centre, ExamCenterActivity.OPERATE_FLAG_CATEGORY);
		settle(() -> texts(list).contains("Compliance"));
		assertEquals("Exam catalogue (2)", text(centre, R.id.headTextViewId));
		// Catalogue rows carry their Catalog as the view tag, so the Compliance row is found by
		// its tag and not by its position. Clicking it launches the centre again with that
		// Catalog, id 20, as an extra.
		find(list, v -> v.getTag() instanceof Catalog && "Compliance".equals(((Catalog) v.getTag()).getText())).performClick();
		Intent catalogue = started();
		assertEquals(20, ((Catalog) catalogue.getSerializableExtra(ExamCenterActivity.EXAM_CATALOG_INFO)).getId());

		// Starting the launched intent gives a centre scoped to the catalogue: the header becomes
		// the catalogue name, and only the one exam in it is counted.
		ExamCenterActivity compliance = start(ExamCenterActivity.class, catalogue);
		View rows = compliance.findViewById(R.id.linearLayoutControllerId);
		settle(() -> texts(rows).contains("Workplace Safety Exam"));
		assertEquals("Compliance (1)", text(compliance, R.id.headTextViewId));
		// The exam is the grid's first cell. The EXERCISE_IND extra is read with a default of
		// true, so the assertion fails if the detail intent leaves the flag out.
		tap(((ScrollGridView) rows.findViewById(R.id.entityInfoGridViewId)).getItemViewBySpecifyPosition(0));
		Intent detail = started();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(104, detail.getLongExtra("ENTITY_ID", 0));
		assertEquals("EXAM", detail.getStringExtra("ENTITY_TYPE"));
		assertFalse(detail.getBooleanExtra("EXERCISE_IND", true));
	}

	@Test
	public void examLandingShowsTheRulesStartsAttemptsAndOpensAChosenOne() {
		login("alice", "alice123");
		// Opens the landing page for exam 104 as an exam, not as an exercise.
		Intent intent = new Intent();
		intent.putExtra("ENTITY_ID", 104L);
		intent.putExtra(EnterExamActivity.EXERCISE_IND, false);
		EnterExamActivity landing = start(EnterExamActivity.class, intent);
		waitFor(() -> text(landing, R.id.examNameTextViewId).equals("Workplace Safety Exam"));
		assertEquals("Safety Exam Paper", text(landing, R.id.testNameTextViewId));
		assertEquals("100 points", text(landing, R.id.testTotalScoreTextViewId));
		assertEquals("60 points", text(landing, R.id.passScoreLineTextViewId));
		assertEquals("30 min", text(landing, R.id.anserQuesTimeTextViewId));
		assertEquals("2", text(landing, R.id.maxAttemptsTextViewId));
		assertEquals("Not started", text(landing, R.id.statusTextViewId));
		// With no attempt made yet, the report section is hidden.
		assertEquals(View.GONE, landing.findViewById(R.id.attReportLayoutId).getVisibility());

		// Two attempts: the first left blank, the second with the right answer to the 40-point question.
		for (int attempt = 1; attempt <= 2; attempt++) {
			// Each pass clicks Start, starts the launched paper and hands it in, and only pass 2
			// picks B. Waiting until the attempt counter reads the pass number makes sure the
			// landing page has refreshed before the next Start.
			landing.findViewById(R.id.startAnswerBtnId).performClick();
			TestAnswerOrResultActivity paper = start(TestAnswerOrResultActivity.class, started());
			assertTrue(((TestDetailReport) paper.getIntent().getSerializableExtra(TestAnswerOrResultActivity.TEST_DETAIL_REPORT_CONFIG)).isTesting());
			assertEquals("Safety Exam Paper", paper.getIntent().getStringExtra(TestAnswerOrResultActivity.TEST_NAME));
			if (attempt == 2) choose(paper, "B.");
			handIn(paper);
			final String times = String.valueOf(attempt);
			waitFor(() -> text(landing, R.id.examTimesTextViewId).equals(times));
		}
		// The 40 points shown fall below the 60-point pass line, so the status is Failed. With
		// both of the 2 allowed attempts used, the Start button is gone.
		assertEquals("Failed", text(landing, R.id.statusTextViewId));
		assertEquals("40 points", text(landing, R.id.scoreCountTextViewId));
		assertEquals(View.GONE, landing.findViewById(R.id.startAnswerBtnId).getVisibility());
		assertEquals("2 attempts", text(landing, R.id.answerTimesResultTextViewId));

		// The selector lists the attempts. Choosing Attempt 1 launches that paper in review mode
		// on page 1 with its score of 0, and the landing page switches to show that attempt.
		landing.findViewById(R.id.checkOtherAnswerResultBtnId).performClick();
		textView(landing.findViewById(R.id.bottomSelectorWidgetId), "Attempt 1").performClick();
		Intent first = started();
		TestDetailReport report = (TestDetailReport) first.getSerializableExtra(TestAnswerOrResultActivity.TEST_DETAIL_REPORT_CONFIG);
		assertEquals(TestAnswerOrResultActivity.class.getName(), first.getComponent().getClassName());
		assertFalse(report.isTesting());
		assertEquals(1, report.getCurrentPage());
		assertEquals(0f, report.getMyScore(), 0);
		// A blank attempt shows - as its score on screen, although the launched report carries 0.
		assertEquals("-", text(landing, R.id.scoreCountTextViewId));
		assertEquals("2 attempts, showing attempt 1", text(landing, R.id.answerTimesResultTextViewId));
	}

	@Test
	public void testReportShowsMyResultAndTestInfoAndOpensThePaper() {
		login("bob", "bob123");
		// The report belongs to a graded attempt: passed, graded automatically, one attempt, with
		// a bottom button to view the answers.
		TestDetailReportActivity report = openReport();
		assertEquals("Passed", text(report, R.id.statusTextViewId));
		assertEquals("2026-04-20 15:00", text(report, R.id.submitTestTimeTextViewId));
		assertEquals("Automatic", text(report, R.id.appraiseTestUserTextViewId));
		assertEquals("1 attempts, showing attempt 1", text(report, R.id.answerTimesResultTextViewId));
		assertEquals("100 points", text(report, R.id.testTotalScoreTextViewId));
		assertEquals("View answers", text(report, R.id.bottomOperateBtnId));

		// The same activity, opened as test info for attendance 705, hides the report section and
		// turns its bottom button into Start. Clicking Start launches the paper in testing mode
		// with six question categories.
		TestDetailReportActivity info = openTestInfo(705L);
		assertEquals("100 points", text(info, R.id.testTotalScoreTextViewId));
		assertEquals("60 points", text(info, R.id.passScoreLineTextViewId));
		assertEquals("20 min", text(info, R.id.anserQuesTimeTextViewId));
		assertEquals("2026-03-01 09:00", text(info, R.id.makeTestTimeTextViewId));
		assertEquals(View.GONE, info.findViewById(R.id.testReportLayoutId).getVisibility());
		assertEquals("Start", text(info, R.id.bottomOperateBtnId));
		info.findViewById(R.id.bottomOperateBtnId).performClick();
		TestDetailReport paper = (TestDetailReport) started().getSerializableExtra(TestAnswerOrResultActivity.TEST_DETAIL_REPORT_CONFIG);
		assertTrue(paper.isTesting());
		assertEquals(6, paper.getCategoryQuestionList().length);
	}
}
