/*
 * Drives the announcement screen against the test server after logging in: it waits for the list,
 * checks the header count and the newest-first order, then taps a row that has no page and a row
 * that has one.
 */
package com.calledor.lms.client.activity.announ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.enhance.wzlong.widget.ScrollGridView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.WebViewActivity;

import org.junit.Test;

/** The announcements: the list, a row's page in the web view, a row without one. */
public class AnnounceJobsTest extends LmsAppTest {

	@Test
	public void announcementsListNewestFirstAndARowOpensItsPage() {
		login("alice", "alice123");
		AnnounceActivity announce = start(AnnounceActivity.class, new Intent());
		ScrollGridView rows = (ScrollGridView) announce.findViewById(R.id.entityInfoGridViewId);
		// Waiting on the last expected title means all three rows have arrived before anything is
		// read.
		settle(() -> texts(rows).contains("Java cheat sheet"));
		assertEquals("Notices (3)", text(announce, R.id.headTextViewId));
		// The (?s) flag lets .* cross line breaks, so this passes only when the three titles
		// appear in this order.
		assertTrue(texts(rows).matches("(?s).*Safety week.*New courses.*Java cheat sheet.*"));

		tap(rows.getItemViewBySpecifyPosition(1));
		// Only the dialog's first line is compared with the message for a missing page.
		assertEquals(announce.getString(R.string.announceUrlIsNull), latestDialogText().trim().split("\n")[0]);
		assertNull(nextStarted());
		confirm();

		tap(rows.getItemViewBySpecifyPosition(0));
		Intent page = nextStarted();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "files/announcement.html", page.getStringExtra("WEB_URL"));
		assertEquals("Notices", page.getStringExtra("TITLE"));
	}
}
