/*
 * Walks the question centre and the screens next to it: listing and keyword search, the category
 * tab and a category's own centre, the user's asked and answered questions, posting a question
 * through the category picker, and a question's details with its answers. Tests read the header
 * count and the window's texts after waiting on them. They check navigation through the intent a
 * tap launched, read with nextStarted, and start it themselves when the next screen is needed. A
 * posted question is checked against the newest server row.
 */
package com.calledor.lms.client.activity.knowquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.lms.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The question centre, its categories, my questions, asking, and a question with its answers. */
public class KnowQuestionJobsTest extends KnowJobsBase {

	/** The centre as the home page's Knowledge tile opens it (no extras), once logged in. */
	private KnowQuestionCenterActivity centre(String user, String password) {
		login(user, password);
		// Starts the centre with only CLEAR_TOP and no extras, so it is not scoped to a category.
		return start(KnowQuestionCenterActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Test
	public void browseSearchAndOpenAQuestion() {
		KnowQuestionCenterActivity centre = centre("alice", "alice123");
		TextView head = (TextView) centre.findViewById(R.id.headTextViewId);
		// The default tab lists two questions and leaves out the annual-leave one, which only the
		// solved tab shows.
		settle(() -> screen(centre).contains("How do I set up email") && screen(centre).contains("Which laptop"));
		assertEquals("Knowledge (2)", head.getText().toString());
		assertFalse(screen(centre).contains("annual leave"));

		EditText search = (EditText) centre.findViewById(R.id.mapKeywordSearchEditId);
		search.requestFocus();
		search.setText("laptop");
		// The search filters the current tab: laptop keeps one question, and the header count
		// drops to 1.
		centre.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		settle(() -> head.getText().toString().equals("Knowledge (1)") && screen(centre).contains("Which laptop"));
		assertFalse(screen(centre).contains("How do I set up email"));

		search.setText("printer");
		centre.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		// No question matches printer. The expected message is built from resources with the
		// keyword and the knowledge label filled in.
		String none = StringUtil.getText(R.string.noSearchResult, "printer", StringUtil.getText(R.string.ho_fun_knowledge));
		settle(() -> screen(centre).contains(none));

		tab(centre, KnowQuestionCenterActivity.OPERATE_SOLVED);
		settle(() -> screen(centre).contains("How many days of annual leave"));
		assertFalse(screen(centre).contains("Which laptop"));
		// Tapping the solved question launches its details with id 601.
		tap(find(centre.getWindow().getDecorView(), "How many days of annual leave"));
		Intent details = nextStarted();
		assertEquals(KnowQuestionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(601, details.getLongExtra("ENTITY_ID", 0));
	}

	@Test
	public void categoriesFilterAndLimitTheLists() {
		KnowQuestionCenterActivity centre = centre("alice", "alice123");
		TextView head = (TextView) centre.findViewById(R.id.headTextViewId);
		tab(centre, KnowQuestionCenterActivity.OPERATE_CATEGORY);
		// The category tab lists two categories, and IT Support's subcategories are shown joined
		// as Email, Devices.
		settle(() -> screen(centre).contains("Email, Devices"));
		assertEquals("Question catalogue (2)", head.getText().toString());
		assertTrue(screen(centre).contains("IT Support") && screen(centre).contains("HR"));

		EditText search = (EditText) centre.findViewById(R.id.mapKeywordSearchEditId);
		search.requestFocus();
		search.setText("Leave");
		// Searching categories for Leave keeps only HR, and the header count becomes 1.
		centre.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		settle(() -> head.getText().toString().equals("Question catalogue (1)"));
		assertFalse(screen(centre).contains("IT Support"));

		// The left button opens HR's own centre. It shows 0 on the default tab, and the header
		// recounts to 1 on the solved tab.
		centre.findViewById(R.id.leftCatalogBtnId).performClick();
		KnowQuestionCenterActivity hr = start(KnowQuestionCenterActivity.class, nextStarted());
		TextView hrHead = (TextView) hr.findViewById(R.id.headTextViewId);
		settle(() -> screen(hr).contains(hr.getString(R.string.noKnowInfo)));
		assertEquals("HR (0)", hrHead.getText().toString());
		tab(hr, KnowQuestionCenterActivity.OPERATE_SOLVED);
		settle(() -> screen(hr).contains("How many days of annual leave"));
		assertEquals("HR (1)", hrHead.getText().toString());
	}

	@Test
	public void myQuestionsAndTheQuestionsIAnswered() {
		login("bob", "bob123");
		MyKnowQuestionActivity mine = start(MyKnowQuestionActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		TextView head = (TextView) mine.findViewById(R.id.headTextViewId);
		settle(() -> screen(mine).contains("How many days of annual leave"));
		// User 2 asked one question, the annual-leave one. The answered tab lists the email
		// question, and the header stays My questions with a count of 1.
		assertEquals("My questions (1)", head.getText().toString());
		assertFalse(screen(mine).contains("How do I set up email"));

		tab(mine, MyKnowQuestionActivity.OPERATE_MYANSWERED);
		settle(() -> screen(mine).contains("How do I set up email"));
		assertEquals("My questions (1)", head.getText().toString());
		assertFalse(screen(mine).contains("annual leave"));
	}

	@Test
	public void askAQuestionInACategory() {
		KnowQuestionCenterActivity centre = centre("alice", "alice123");
		tab(centre, KnowQuestionCenterActivity.OPERATE_ASK_ACTION);
		AskQuestionEditActivity ask = start(AskQuestionEditActivity.class, nextStarted());
		// Continuing with no text shows a toast and launches nothing.
		ask.findViewById(R.id.rightTopBtnId).performClick();
		assertEquals(ask.getString(R.string.descYourQuestion), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		((EditText) ask.findViewById(R.id.questionContentEditTextId)).setText("  Where is the printer on floor 3?  ");
		// The posted text is stored trimmed, as the saved row shows.
		ask.findViewById(R.id.rightTopBtnId).performClick();
		ChoiceQuesCategoryActivity choice = start(ChoiceQuesCategoryActivity.class, nextStarted());
		settle(() -> screen(choice).contains("Devices"));
		// The picker refuses to go on while no category is chosen.
		choice.findViewById(R.id.rightTopBtnId).performClick();
		assertEquals(choice.getString(R.string.choiceCategoryTitle), ShadowToast.getTextOfLatestToast());

		// Clicking the parent and then the child selects Devices. The posted row carries knlId 42,
		// user 1 and status PENDING, and the centre still open lists the question.
		find(choice.getWindow().getDecorView(), "IT Support").performClick();
		find(choice.getWindow().getDecorView(), "Devices").performClick();
		choice.findViewById(R.id.rightTopBtnId).performClick();
		settle(() -> latestDialogText().contains("Your question was posted"));
		JSONObject asked = last("questions");
		assertEquals("Where is the printer on floor 3?", asked.optString("text"));
		assertEquals(42, asked.optLong("knlId"));
		assertEquals(1, asked.optLong("userid"));
		assertEquals("PENDING", asked.optString("knowstatus"));
		settle(() -> screen(centre).contains("Where is the printer on floor 3?"));

		// Cancel on the success dialog launches the centre again.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtnId).performClick();
		assertEquals(KnowQuestionCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aQuestionShowsItsAnswersAndOpensOne() {
		KnowQuestionCenterActivity centre = centre("alice", "alice123");
		settle(() -> screen(centre).contains("How do I set up email"));
		tap(find(centre.getWindow().getDecorView(), "How do I set up email"));
		KnowQuestionDetailsActivity details = start(KnowQuestionDetailsActivity.class, nextStarted());
		// Waiting for an answer's text means the answers have loaded.
		settle(() -> screen(details).contains("Add an Exchange account with your work address."));
		String shown = screen(details);
		assertTrue(shown, shown.contains("How do I set up email on my phone?"));
		assertTrue(shown, shown.contains("IT Support Email"));
		assertTrue(shown, shown.contains("2 answers"));
		assertTrue(shown, shown.contains("Answer by Bob Li"));
		assertTrue(shown, shown.contains("Answer by Carol Wang") && shown.contains("IT has a guide on the intranet."));
		// User 1 is the asker, so the adopt button is shown.
		assertEquals(View.VISIBLE, details.findViewById(R.id.adoptBestAnswerBtnId).getVisibility());

		// Tapping an answer launches its thread with question 600 and answer 610.
		tap(find(details.getWindow().getDecorView(), "Add an Exchange account"));
		Intent thread = nextStarted();
		assertEquals(QuesAnswerDetailsActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(600, thread.getLongExtra(QuesAnswerDetailsActivity.QUESTION_ID, 0));
		assertEquals(610, thread.getLongExtra(QuesAnswerDetailsActivity.QUESTION_ANSWER_ID, 0));
	}
}
