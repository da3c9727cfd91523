/*
 * Drives the comment features of the resource player and the comment detail screen through their
 * views, then checks both what is shown and the rows stored on the server. openGuide logs in and
 * opens the player for resource 300, waiting until both seeded comments are built. comment() finds
 * a comment row in the grid by its text, replies() collects reply texts in display order, and the
 * three-argument text() reads one child TextView of a layout. After each post or delete, settle
 * waits for the count and the list to change before the test asserts toasts and stored rows.
 */
package com.calledor.lms.client.activity.resourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.enhance.wzlong.widget.ScrollGridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments on a resource and a comment's detail and replies, as alice on the Communication Guide. */
public class ResourceCommentJobsTest extends LmsAppTest {

	@Test
	public void commentsOnAResourceArePostedAndDeleted() {
		ResourcePlayActivity player = openGuide();
		// Two comments are seeded for this resource, so the count reads 2 before anything is
		// posted.
		assertEquals("2", text(player, R.id.resourceCommentMsgCntId));
		View bobs = comment(player, "A helpful guide, thanks.");
		assertEquals("Bob Li", text(bobs, R.id.commentUserNameTextId));
		// Child 0 of the reply layout is the first reply line, which joins the replier's name and
		// the reply text with a colon.
		assertEquals("Alice Chen: Agreed, page 2 is the best.", text(bobs, R.id.commentReplyLayoutId, 0));
		// The delete button is hidden on a comment written by another user; only the logged-in
		// user's own seeded comment is deleted further down.
		assertEquals(View.GONE, bobs.findViewById(R.id.delCommentBtnId).getVisibility());

		// A commit with an empty input is refused with the inputComment toast before any text is
		// typed.
		player.findViewById(R.id.resourceCommentInputId).performClick();
		player.findViewById(R.id.commentCommitBtnId).performClick();
		assertEquals(player.getString(R.string.inputComment), ShadowToast.getTextOfLatestToast());
		((EditText) player.findViewById(R.id.commentEditTextId)).setText("Page one sums it up.");
		player.findViewById(R.id.commentCommitBtnId).performClick();
		// Both conditions are checked because the count and the new row can each appear before the
		// other does.
		settle(() -> "3".equals(text(player, R.id.resourceCommentMsgCntId)) && comment(player, "Page one sums it up.") != null);
		assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
		// The stored reply carries the resource's feedId 900, pid 0 for a top-level comment, and
		// the logged-in user's id 1.
		JSONObject posted = row("replies", "replytext", "Page one sums it up.");
		assertEquals(900, posted.optLong("feedId"));
		assertEquals(0, posted.optLong("pid"));
		assertEquals(1, posted.optLong("userid"));

		// Deletes the user's own seeded comment, whose delete button is shown, then waits for the
		// count to drop back to 2 while the other comment stays listed.
		comment(player, "Short and clear.").findViewById(R.id.delCommentBtnId).performClick();
		settle(() -> "2".equals(text(player, R.id.resourceCommentMsgCntId)) && comment(player, "A helpful guide, thanks.") != null);
		assertNull(comment(player, "Short and clear."));
		// The row must also be gone from the replies table, not only from the view.
		assertNull(row("replies", "replytext", "Short and clear."));
	}

	@Test
	public void aCommentsDetailTakesAndDeletesReplies() {
		ResourcePlayActivity player = openGuide();
		// Tapping a comment only records the intent it starts; the next lines check that it
		// targets the detail screen with the comment's id 950, not the resource id 300.
		tap(comment(player, "A helpful guide, thanks."));
		Intent intent = nextStarted();
		assertEquals(ResourceCommentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(950L, intent.getLongExtra("ENTITY_ID", 0));

		// The recorded intent has to be started by hand so that the detail screen actually runs.
		ResourceCommentActivity detail = start(ResourceCommentActivity.class, intent);
		settle(() -> "A helpful guide, thanks.".equals(text(detail, R.id.commentContentTextViewId)));
		assertEquals("Bob Li", text(detail, R.id.commentUserNameTextId));
		assertEquals("Communication Guide", text(detail, R.id.commentEntityTitleTextId));
		assertEquals("1", text(detail, R.id.replyCountTextId));
		assertEquals(Arrays.asList("Agreed, page 2 is the best."), replies(detail));

		detail.findViewById(R.id.resourceCommentInputId).performClick();
		detail.findViewById(R.id.commentCommitBtnId).performClick();
		// An empty commit on the detail screen is refused with the inputReply toast, not the
		// inputComment one.
		assertEquals(detail.getString(R.string.inputReply), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.commentEditTextId)).setText("Page three as well.");
		detail.findViewById(R.id.commentCommitBtnId).performClick();
		settle(() -> "2".equals(text(detail, R.id.replyCountTextId)));
		assertEquals(Arrays.asList("Agreed, page 2 is the best.", "Page three as well."), replies(detail));
		JSONObject posted = row("replies", "replytext", "Page three as well.");
		// A reply stores the comment's id 950 as pid and the comment author's id 2 as replyuserid,
		// and a message titled "Reply to your comment" is added for that author.
		assertEquals(950, posted.optLong("pid"));
		assertEquals(2, posted.optLong("replyuserid"));
		assertNotNull(row("messages", "userId", 2, "title", "Reply to your comment"));

		// Tapping the first reply, the seeded one, opens a confirmation dialog; confirm() accepts
		// it, and then the count drops from 2 to 1, leaving only the new reply.
		tap(((ViewGroup) detail.findViewById(R.id.commentReplyListLayoutId)).getChildAt(0));
		assertEquals("Delete this reply?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.messageId));
		confirm();
		settle(() -> "1".equals(text(detail, R.id.replyCountTextId)));
		assertEquals(Arrays.asList("Page three as well."), replies(detail));
		assertNull(row("replies", "replytext", "Agreed, page 2 is the best."));
	}

	/** Logs alice in and opens the Communication Guide's player with the extras the resource list puts, until its comments show. */
	private ResourcePlayActivity openGuide() {
		login("alice", "alice123");
		// The extras match those the resource list puts: the id as a long, the name, and the type
		// PDF.
		Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ENTITY_ID", 300L);
		intent.putExtra("ENTITY_NAME", "Communication Guide");
		intent.putExtra("ENTITY_TYPE", "PDF");
		ResourcePlayActivity player = start(ResourcePlayActivity.class, intent);
		// The test waits until both seeded comments are built, because comment() returns null for
		// rows that are not built yet.
		settle(() -> comment(player, "Short and clear.") != null && comment(player, "A helpful guide, thanks.") != null);
		return player;
	}

	/** The shown row of the comment with this text, or null. */
	private static View comment(ResourcePlayActivity player, String text) {
		// Returns null while the grid or its adapter is absent, so it can be polled inside settle
		// before the list loads; positions whose view is not built are skipped.
		ScrollGridView grid = (ScrollGridView) player.findViewById(R.id.entityInfoGridViewId);
		if (grid == null || grid.getScrollBaseAdapter() == null) return null;
		for (int i = 0; i < grid.getScrollBaseAdapter().getCount(); i++) {
			View row = grid.getItemViewBySpecifyPosition(i);
			if (row != null && text.equals(text(row, R.id.commentContentTextViewId))) return row;
		}
		return null;
	}

	/**
	 * Reads the reply list's children in order, so the result follows the order on screen.
	 */
	private static List<String> replies(ResourceCommentActivity detail) {
		ViewGroup list = (ViewGroup) detail.findViewById(R.id.commentReplyListLayoutId);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), R.id.commentContentTextViewId));
		return texts;
	}

	/**
	 * The child at that index must be a TextView; an index past the end makes getChildAt return
	 * null, and the call then throws a NullPointerException.
	 */
	private static String text(View parent, int layoutId, int child) {
		return ((TextView) ((ViewGroup) parent.findViewById(layoutId)).getChildAt(child)).getText().toString();
	}
}
