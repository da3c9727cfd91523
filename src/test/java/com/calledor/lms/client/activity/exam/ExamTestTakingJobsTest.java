/*
 * Exercises the answering screen: a quiz run through all six questions, a monitored exam that
 * saves answers as it goes, the countdown and the per-question limit, the timed-save commit mode,
 * the review of a graded paper, and tapping an option's tick. Tests advance the main looper's
 * clock with Robolectric's idleFor to fire the paper's timers. They change server rows inside
 * synchronized (server) before the screen reads them. The quiz is reached through its test info
 * page and Start button, so the paper gets the same extras it would get in the app.
 */
package com.calledor.lms.client.activity.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calledor.lms.client.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Taking a test and handing it in, reviewing the graded paper, against the stand-in server. */
public class ExamTestTakingJobsTest extends ExamAppTest {

	@Test
	public void quizWithEveryKindOfQuestionIsHandedInAndScoredByTheServer() throws Exception {
		login("alice", "alice123");
		TestAnswerOrResultActivity paper = openQuiz(701L);
		// No monitor on this test: the paper keeps the session alive every five minutes instead.
		JSONObject session = row("sessions", "userId", 1);
		// Blanking lastAccess first means the wait below passes only after a fresh keep-alive has
		// written it.
		synchronized (server) {
			session.put("lastAccess", "");
		}
		// Five minutes of main-looper time is enough to fire the paper's five-minute keep-alive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		waitFor(() -> !session.optString("lastAccess").isEmpty());

		// Six questions are answered in order, one page each: options, ticked boxes, the
		// true-or-false choice, two blanks and a free-text answer.
		assertEquals("1/6", text(paper, R.id.questionCountBtnId_1));
		choose(paper, "B.");
		next(paper);
		choose(paper, "B.");
		choose(paper, "C.");
		next(paper);
		choose(paper, "A.");
		choose(paper, "C.");
		next(paper);
		choose(paper, "Wrong");
		next(paper);
		// The fill-in question's two blanks are its EditTexts in layout order.
		List<EditText> blanks = inputs(paper);
		write(paper, blanks.get(0), "transmission");
		write(paper, blanks.get(1), "sender");
		next(paper);
		write(paper, inputs(paper).get(0), "Clarity builds trust");
		next(paper);
		// Next on the last question asks whether to hand in. Only the first line of the dialog is
		// compared with the prompt string.
		assertEquals(paper.getString(R.string.isEndQuestionNow_1), latestDialogText().trim().split("\n")[0]);
		confirm();
		// The server grades the paper, and the result the paper shows afterwards carries the
		// score.
		assertTrue(handedIn(paper).contains("Your score: 90 of 100 (passed)"));

		// In the stored attempt, ticked options are a JSON array of option ids, blanks are a JSON
		// array of strings in blank order, and free text is the plain string.
		JSONObject quiz = row("modatts", "attId", 701, "moduleid", 1003);
		assertEquals(90, quiz.optDouble("score"), 0);
		assertEquals("C", quiz.optString("status"));
		JSONObject answers = quiz.optJSONArray("attempts").optJSONObject(0).optJSONObject("answers");
		assertEquals("[50022,50023]", answers.optString("5002"));
		assertEquals("[\"transmission\",\"sender\"]", answers.optString("5005"));
		assertEquals("Clarity builds trust", answers.optString("5006"));
	}

	@Test
	public void monitoredExamSavesEachAnswerTakesTheMonitorsExtraTimeAndCancelsOnLeaving() throws Exception {
		login("alice", "alice123");
		Intent intent = new Intent();
		intent.putExtra("ENTITY_ID", 104L);
		EnterExamActivity landing = start(EnterExamActivity.class, intent);
		waitFor(() -> text(landing, R.id.testNameTextViewId).equals("Safety Exam Paper"));
		landing.findViewById(R.id.startAnswerBtnId).performClick();
		TestAnswerOrResultActivity paper = start(TestAnswerOrResultActivity.class, started());

		// Commit mode 1 saves the answer as the next question is reached; the attempt stays open.
		choose(paper, "B.");
		next(paper);
		// Waiting for page 2/3 confirms the move happened before checking that the save stored
		// option 52012 for question 5201 and left the attempt open.
		waitFor(() -> text(paper, R.id.questionCountBtnId_1).equals("2/3"));
		JSONObject attempt = row("modatts", "attId", 703, "moduleid", 1041).optJSONArray("attempts").optJSONObject(0);
		assertTrue(attempt.optBoolean("open"));
		assertEquals("[52012]", attempt.optJSONObject("answers").optString("5201"));

		// The proctor grants ten more minutes: the next poll, five minutes on, adds them to the 30-minute countdown.
		JSONObject monitor = row("monitors", "userId", 1);
		synchronized (server) {
			monitor.put("addtimemin", 10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
		settle(() -> text(paper, R.id.timerTextViewId).compareTo("30:00") > 0);

		// Leaving through back and confirming finishes the paper and cancels the monitored session
		// on the server.
		paper.findViewById(R.id.getBackBtnId).performClick();
		confirm();
		waitFor(() -> paper.isFinishing());
		assertEquals("CANCELLED", monitor.optString("status"));
	}

	@Test
	public void countdownAndTheTimeLimitOfAQuestionRunInMinutes() throws Exception {
		login("alice", "alice123");
		// Row 500 is the quiz's test, and answerquetime 1 gives each question a one-minute limit.
		JSONObject quiz = row("tests", "id", 500);
		synchronized (server) {
			quiz.put("answerquetime", 1);
		}
		TestAnswerOrResultActivity paper = openQuiz(701L);
		// After 59 seconds the 20-minute countdown reads 19:01 and question 1 is still shown. Two
		// more seconds pass the 60-second mark and the paper moves on by itself, so both clocks
		// count in minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("19:01", text(paper, R.id.timerTextViewId));
		assertEquals("1/6", text(paper, R.id.questionCountBtnId_1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("2/6", text(paper, R.id.questionCountBtnId_1));
	}

	@Test
	public void commitModeThreeSavesTheAnswerEveryFiveMinutesOnTheSameQuestion() throws Exception {
		login("alice", "alice123");
		JSONObject quiz = row("tests", "id", 500);
		synchronized (server) {
			// Commit mode 3 makes the paper save on a timer rather than on a page change.
			quiz.put("commitmode", 3);
		}
		TestAnswerOrResultActivity paper = openQuiz(701L);
		choose(paper, "B.");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		JSONObject attempt = row("modatts", "attId", 701, "moduleid", 1003).optJSONArray("attempts").optJSONObject(0);
		// The wait ends once question 5001's answer is stored and no async task is pending. One
		// more second lets anything that follows run before checking that the attempt stayed open
		// and the page did not move.
		waitFor(() -> attempt.optJSONObject("answers").has("5001") && paper.getAsyncTaskList().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(attempt.optBoolean("open"));
		assertEquals("1/6", text(paper, R.id.questionCountBtnId_1));
	}

	@Test
	public void gradedPaperShowsMyAnswersAgainstTheRightOnesAndCategoryScores() {
		login("bob", "bob123");
		TestDetailReportActivity report = openReport();
		// The report's bottom button opens the graded paper, and in review the top-right button is
		// hidden.
		report.findViewById(R.id.bottomOperateBtnId).performClick();
		TestAnswerOrResultActivity paper = start(TestAnswerOrResultActivity.class, started());
		assertEquals(View.GONE, paper.findViewById(R.id.rightTopBtnId).getVisibility());

		// Each page opens with its category heading and that category's score. Three Next clicks
		// skip to the fill-in category on page 5.
		assertTrue(texts(page(paper)).contains("I. Single choice\nYour score: 10\n"));
		assertEquals("Your choice: B (correct)", text(paper, R.id.myAnswerTextViewId));
		assertEquals("Right answer: B", text(paper, R.id.rightAnswerTextViewId));
		next(paper);
		assertTrue(texts(page(paper)).contains("II. Multiple choice\nYour score: 0\n"));
		assertEquals("Your choice: B (wrong)", text(paper, R.id.myAnswerTextViewId));
		assertEquals("Right answer: B C", text(paper, R.id.rightAnswerTextViewId));
		next(paper);
		next(paper);
		next(paper);
		assertTrue(texts(page(paper)).contains("V. Fill in the blanks\nYour score: 20\n"));
		// The blanks are shown joined by a comma and a space.
		assertEquals("Your answer: transmission, receiver (correct)", text(paper, R.id.myAnswerTextViewId));
		assertEquals("Right answer: transmission, receiver", text(paper, R.id.rightAnswerTextViewId));
	}

	@Test
	public void fingerOnTheMiddleOfAnOptionsTickTicksItBesideTheQuestionArrows() {
		login("alice", "alice123");
		TestAnswerOrResultActivity paper = openQuiz(701L);
		// The tick is the first child of the row that holds the B. label, and tapping it must
		// leave it selected.
		View tick = ((ViewGroup) textView(page(paper), "B.").getParent()).getChildAt(0);
		tap(tick);
		assertTrue(tick.isSelected());
	}

	/** Opens the Communication Quiz of course 100 as its module does: the test info, then Start. */
	private TestAnswerOrResultActivity openQuiz(long attendanceId) {
		// Starting the intent that Start launched gives the paper the extras the test info page
		// sets.
		TestDetailReportActivity info = openTestInfo(attendanceId);
		info.findViewById(R.id.bottomOperateBtnId).performClick();
		return start(TestAnswerOrResultActivity.class, started());
	}

	private static void next(TestAnswerOrResultActivity paper) {
		paper.findViewById(R.id.testNextBtnId).performClick();
	}

	/** The text inputs of the question shown, in order. */
	private static List<EditText> inputs(TestAnswerOrResultActivity paper) {
		List<EditText> found = new ArrayList<EditText>();
		collect(page(paper), found);
		return found;
	}

	private static void collect(View view, List<EditText> found) {
		// Visits a parent before its children, depth-first, so inputs come out in layout order.
		if (view instanceof EditText) found.add((EditText) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
	}

	/** Types into an input as a user does: it takes the focus (the host's record of it), then the text. */
	private static void write(TestAnswerOrResultActivity paper, EditText input, String text) {
		// Fails the test at once if the input cannot take the focus.
		assertTrue(input.requestFocus());
		shadowOf(paper).setCurrentFocus(input);
		input.setText(text);
	}
}
