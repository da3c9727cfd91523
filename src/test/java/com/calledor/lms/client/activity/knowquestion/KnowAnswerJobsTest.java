/*
 * Covers the answer side of knowledge questions: posting an answer, follow-ups and replies in an
 * answer thread, adopting a best answer, and commenting on an answer. Helpers start an activity
 * from a hand-built intent and wait until a known text is on screen. Each test then acts through
 * clicks and checks both the screen and the server, either through the newest row of a table or a
 * row fetched by id. A second login partway through a test switches who acts while the server's
 * rows stay, so the reply test can use the message the follow-up created.
 */
package com.calledor.lms.client.activity.knowquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calledor.lms.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Answering, the answer thread, adopting a best answer and the comments on an answer. */
public class KnowAnswerJobsTest extends KnowJobsBase {

	/** A question's details as a row of the question list opens them, once they are shown. */
	private KnowQuestionDetailsActivity details(long questionId, long askerId, String askerName) {
		// Mirrors a list row's intent: CLEAR_TOP, the question id, and the asker's id and name.
		// Waiting for the " answers" text means the answers have loaded.
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ENTITY_ID", questionId);
		intent.putExtra(KnowQuestionDetailsActivity.ASKER_USER_ID_EXTRA, askerId);
		intent.putExtra(KnowQuestionDetailsActivity.ASKER_USER_NAME_EXTRA, askerName);
		KnowQuestionDetailsActivity details = start(KnowQuestionDetailsActivity.class, intent);
		settle(() -> screen(details).contains(" answers"));
		return details;
	}

	/** The answer thread as the details screen opens it (answer 0: a new answer to the question). */
	private QuesAnswerDetailsActivity thread(Intent intent, String shown) {
		QuesAnswerDetailsActivity thread = start(QuesAnswerDetailsActivity.class, intent);
		// Returns only once the given text is on screen, so callers can act on a loaded thread.
		settle(() -> screen(thread).contains(shown));
		return thread;
	}

	/** The row of a list layout that shows the text. */
	private static View rowOf(ViewGroup list, String text) {
		// Climbs from the matching text view up to the list's direct child, so that row's own
		// buttons can be looked up. If no text matches, find returns null and this throws a
		// NullPointerException.
		View v = find(list, text);
		while (v.getParent() != list) v = (View) v.getParent();
		return v;
	}

	/** Types into the thread's field and sends it. */
	private static void send(QuesAnswerDetailsActivity thread, String text) {
		((EditText) thread.findViewById(R.id.askOrAnswerEditTextId)).setText(text);
		// Sending goes through the button's click handler, so the same emptiness checks apply as
		// for a user.
		thread.findViewById(R.id.askOrAnswerBtnId).performClick();
	}

	@Test
	public void answerAQuestion() {
		login("bob", "bob123");
		// Question 602 has no answers yet. The answer button launches the thread with answer id 0.
		KnowQuestionDetailsActivity details = details(602, 3, "Carol Wang");
		assertTrue(screen(details).contains("0 answers"));
		details.findViewById(R.id.iToAnswerBtnId).performClick();
		Intent intent = nextStarted();
		assertEquals(602, intent.getLongExtra(QuesAnswerDetailsActivity.QUESTION_ID, 0));
		assertEquals(0, intent.getLongExtra(QuesAnswerDetailsActivity.QUESTION_ANSWER_ID, -1));
		QuesAnswerDetailsActivity answer = thread(intent, "Which laptop model is standard?");

		// Whitespace alone counts as empty and is refused with a toast.
		send(answer, "  ");
		assertEquals(answer.getString(R.string.enterAnswerContent), ShadowToast.getTextOfLatestToast());
		send(answer, "The 14-inch model from the IT catalogue.");
		// The answer is saved as the newest answers row, for question 602 and user 2. The details
		// screen, still open, then shows the new count and text.
		settle(() -> "The 14-inch model from the IT catalogue.".equals(last("answers").optString("text")));
		JSONObject saved = last("answers");
		assertEquals(602, saved.optLong("questionId"));
		assertEquals(2, saved.optLong("userid"));
		assertEquals("The 14-inch model from the IT catalogue.", saved.optString("text"));
		settle(() -> screen(details).contains("1 answers") && screen(details).contains("The 14-inch model from the IT catalogue."));
	}

	@Test
	public void followUpAndReplyInTheAnswerThread() {
		login("alice", "alice123");
		// Both ids are given, so the thread opens on answer 610 of question 600 together with its
		// earlier follow-up.
		Intent fromDetails = new Intent().putExtra(QuesAnswerDetailsActivity.QUESTION_ID, 600L).putExtra(QuesAnswerDetailsActivity.QUESTION_ANSWER_ID, 610L);
		QuesAnswerDetailsActivity asker = thread(fromDetails, "The phone's built-in mail app.");
		assertTrue(screen(asker).contains("Which app do you use?"));
		// Here an empty send shows the follow-up prompt, not the answer prompt.
		send(asker, "");
		assertEquals(asker.getString(R.string.enterAppendAskContent), ShadowToast.getTextOfLatestToast());
		send(asker, "Does it work with two-factor sign-in?");
		settle(() -> "Does it work with two-factor sign-in?".equals(last("answerTalk").optString("replytext")));
		JSONObject ask = last("answerTalk");
		assertEquals(610, ask.optLong("answerId"));
		assertEquals(1, ask.optLong("userid"));
		// The asker's follow-up is stored with flag true, and the answerer's reply below is stored
		// with flag false.
		assertTrue(ask.optBoolean("flag"));

		// The answerer opens the thread from the message the follow-up sent him, as MessageActivity does.
		login("bob", "bob123");
		// The follow-up also created a message to user 2 of type QUESTION_REPLY_ASK, and its id is
		// used as the answer id. That id alone is enough to open the thread.
		JSONObject message = last("messages").optJSONObject("custom");
		assertEquals(2, last("messages").optLong("userId"));
		assertEquals("QUESTION_REPLY_ASK", message.optString("type"));
		Intent fromMessage = new Intent().putExtra(QuesAnswerDetailsActivity.QUESTION_ANSWER_ID, message.optLong("id"));
		QuesAnswerDetailsActivity answerer = thread(fromMessage, "Does it work with two-factor sign-in?");
		send(answerer, "Yes, approve the sign-in in the authenticator app.");
		settle(() -> "Yes, approve the sign-in in the authenticator app.".equals(last("answerTalk").optString("replytext")));
		JSONObject reply = last("answerTalk");
		assertEquals(610, reply.optLong("answerId"));
		assertEquals(2, reply.optLong("userid"));
		assertFalse(reply.optBoolean("flag"));
	}

	@Test
	public void adoptingABestAnswerSolvesTheQuestion() {
		login("alice", "alice123");
		KnowQuestionDetailsActivity details = details(600, 1, "Alice Chen");
		ViewGroup answers = (ViewGroup) details.findViewById(R.id.questionAnswerListLayoutId);
		// Adopting asks for confirmation. Afterwards the adopted answer is the list's first row.
		rowOf(answers, "IT has a guide on the intranet.").findViewById(R.id.adoptBestAnswerBtnId).performClick();
		confirm();
		settle(() -> find(answers.getChildAt(0), "IT has a guide on the intranet.") != null);

		// Question 600 becomes SOLVED with best answer 611, and user 3's credit points then read
		// 305.
		JSONObject question = row("questions", "id", 600);
		assertEquals("SOLVED", question.optString("knowstatus"));
		assertEquals(611, question.optLong("bestAnswerId"));
		assertEquals(305, row("users", "id", 3).optInt("creditpoint"));
		assertEquals(View.VISIBLE, answers.getChildAt(0).findViewById(R.id.bestAnswerFlagImageViewId).getVisibility());
		assertEquals(View.GONE, answers.getChildAt(1).findViewById(R.id.bestAnswerFlagImageViewId).getVisibility());
		// Once the question is solved, no answer row shows its operations layout.
		for (int i = 0; i < answers.getChildCount(); i++) {
			assertEquals(View.GONE, answers.getChildAt(i).findViewById(R.id.bottomOperateLayoutId).getVisibility());
		}
	}

	@Test
	public void commentOnAnAnswerAndDeleteTheComment() {
		login("bob", "bob123");
		KnowQuestionDetailsActivity details = details(600, 1, "Alice Chen");
		ViewGroup answers = (ViewGroup) details.findViewById(R.id.questionAnswerListLayoutId);
		// Opens the comments of the answer holding that text, which the saved comment later shows
		// is answer 610.
		rowOf(answers, "Add an Exchange account").findViewById(R.id.commentAnswerBtnId).performClick();
		QuesAnswerCommentsActivity comments = start(QuesAnswerCommentsActivity.class, nextStarted());
		settle(() -> screen(comments).contains("It works on tablets too."));
		assertTrue(screen(comments).contains("How do I set up email on my phone?"));
		View composer = comments.findViewById(R.id.commentLayoutId);
		EditText field = (EditText) comments.findViewById(R.id.commentEditTextId);

		// The prompt button shows the composer. Sending it empty gives a toast, and cancel hides
		// the composer again.
		comments.findViewById(R.id.commentPromitBtnId).performClick();
		assertEquals(View.VISIBLE, composer.getVisibility());
		comments.findViewById(R.id.sendCommentBtnId).performClick();
		assertEquals(comments.getString(R.string.pleaseEnterComments), ShadowToast.getTextOfLatestToast());
		comments.findViewById(R.id.cancelBtnId).performClick();
		assertEquals(View.GONE, composer.getVisibility());
		comments.findViewById(R.id.commentPromitBtnId).performClick();
		field.setText("Thanks, that helped me too.");
		comments.findViewById(R.id.sendCommentBtnId).performClick();
		// The composer closing marks the end of the send. The comment is saved on answer 610 for
		// user 2.
		settle(() -> composer.getVisibility() == View.GONE);
		JSONObject saved = last("answerComments");
		assertEquals(610, saved.optLong("answerId"));
		assertEquals(2, saved.optLong("userid"));

		ViewGroup list = (ViewGroup) comments.findViewById(R.id.commentsListLayoutId);
		settle(() -> texts(list).contains("Thanks, that helped me too."));
		// On the user's own comment the button deletes after confirming. The row leaves both the
		// screen and the server, and the other comment stays.
		rowOf(list, "Thanks, that helped me too.").findViewById(R.id.delBtnId).performClick();
		confirm();
		settle(() -> !screen(comments).contains("Thanks, that helped me too."));
		assertNull(row("answerComments", "id", saved.optLong("id")));
		assertTrue(screen(comments).contains("It works on tablets too."));

		// A reply to Carol's comment starts with "Reply Carol Wang："; that alone is not sent.
		rowOf(list, "It works on tablets too.").findViewById(R.id.delBtnId).performClick();
		// Resetting the toasts means the next assertion can pass only on a toast raised by this
		// send.
		ShadowToast.reset();
		comments.findViewById(R.id.sendCommentBtnId).performClick();
		assertEquals(comments.getString(R.string.pleaseEnterComments), ShadowToast.getTextOfLatestToast());
	}
}
