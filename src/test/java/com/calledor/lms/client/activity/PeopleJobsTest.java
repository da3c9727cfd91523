/*
 * Covers the people-facing screens: messages, push broadcasts, the credit ranking, personal
 * spaces, friend requests, diary comments and their replies. Each test logs in through the base
 * class, changes the shared server state under its lock where it needs a given case, and opens
 * screens with `start()` or a hand-driven `ActivityController`. It then reads the lists through
 * their adapters rather than laid-out children. Results are checked both on screen and in the
 * server rows that `row(...)` looks up, with `waitFor()` polling until the app's requests have
 * been answered. The helpers at the bottom read `XListView` rows through the
 * `HeaderViewListAdapter` it wraps its data in, and fake the touch and broadcast input the screens
 * react to.
 */
package com.calledor.lms.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.enhance.wzlong.widget.ScrollGridView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.activity.course.CourseLearnActivity;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerCommentsActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerDetailsActivity;
import com.calledor.lms.client.activity.resourse.ResourceCommentActivity;
import com.calledor.lms.client.widget.XListView;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Messages, the push receiver, the credit ranking, the personal space, friends, diaries and replies. */
public class PeopleJobsTest extends LmsAppTest {

	@Test
	public void messagesListMarkReadAndRouteEachTypeToItsScreen() throws Exception {
		// User `carol` has no messages, which gives the empty case first.
		login("carol", "carol123");
		MessageActivity empty = start(MessageActivity.class, null);
		TextView noneText = (TextView) empty.findViewById(R.id.searchResultTextId);
		// The empty text only turns visible once the request has answered.
		waitFor(() -> noneText.getVisibility() == View.VISIBLE);
		assertEquals(empty.getString(R.string.noMessage), noneText.getText().toString());

		login("alice", "alice123");
		// Adds message 1208 for user 1, whose custom part routes to program 103. This makes eight
		// messages, 1201 to 1208.
		addMessage(1208, "OVERDUE_PROJECT", 103);
		MessageActivity messages = start(MessageActivity.class, null);
		ScrollGridView grid = (ScrollGridView) messages.findViewById(R.id.entityInfoGridViewId);
		// The adapter is set only when the list has loaded, so a null adapter means the load has
		// not answered yet.
		waitFor(() -> grid.getScrollBaseAdapter() != null);
		assertEquals(8, grid.getScrollBaseAdapter().getCount());

		// Newest first: 1208 overdue program, 1207 course, 1206 comment reply, ... 1201 announcement.
		assertRoute(grid, 0, 1208, CourseLearnActivity.class, "COURSE_ID", 103L, "ENTITY_TYPE", "PROJECT");
		assertRoute(grid, 1, 1207, ActivityDetailActivity.class, "ENTITY_ID", 101L, "ENTITY_TYPE", "ONLINE");
		assertRoute(grid, 2, 1206, ResourceCommentActivity.class, "ENTITY_ID", 950L);
		assertRoute(grid, 3, 1205, QuesAnswerCommentsActivity.class, "ENTITY_ID", 610L);
		assertRoute(grid, 4, 1204, QuesAnswerDetailsActivity.class, "QUESTION_ANSWER_ID", 610L);
		// An exam message opens the exam itself, with `EXERCISE_IND` false, not as an exercise.
		assertRoute(grid, 5, 1203, EnterExamActivity.class, "ENTITY_ID", 104L, "EXERCISE_IND", false);
		assertRoute(grid, 6, 1202, CourseLearnActivity.class, "COURSE_ID", 100L, "ENTITY_TYPE", "ONLINE");
		// The announcement has no screen of its own and opens its page on the server.
		assertRoute(grid, 7, 1201, WebViewActivity.class, "WEB_URL", server.url() + "files/announcement.html");
	}

	@Test
	public void pushReceiverHandlesEachActionAndRoutesAnOpenedNotification() throws Exception {
		login("alice", "alice123");
		push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1"));
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		push(new Intent(JPushInterface.ACTION_RICHPUSH_CALLBACK).putExtra(JPushInterface.EXTRA_EXTRA, "rich"));
		push(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
		String log = "";
		// Joins every logged line, so each expected piece can be found whichever line it landed
		// in.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG-SENDER")) log += item.msg + "\n";
		// `": 7"` matches the notification id as the receiver writes it after a colon.
		for (String seen : new String[] {"reg-1", "hello", ": 7", "rich", "connected state change to true"}) {
			assertTrue(seen, log.contains(seen));
		}
		assertNull(nextStarted());

		// No screen open: the home page starts with the payload and routes it on resume.
		opened("{\"type\":\"QUESTION_REPLY\",\"id\":\"610\",\"msgid\":\"1204\",\"url\":\"\"}");
		// With no screen in front, the receiver starts the home page with the payload instead of
		// the target screen.
		Intent home = nextStarted();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		// Starting the home page with that intent makes it route the payload: message 1204 opens
		// answer 610 and is marked read on the server.
		start(HomePageActivity.class, home);
		Intent answer = nextStarted();
		assertEquals(QuesAnswerDetailsActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(610L, answer.getLongExtra("QUESTION_ANSWER_ID", 0));
		waitFor(() -> row("messages", "msgid", 1204).optInt("hasread") == 1);

		// The home page is on screen now: the receiver routes the next one itself.
		opened("{\"type\":\"REQUIRED_ONLINE\",\"id\":\"100\",\"msgid\":\"1202\",\"url\":\"\"}");
		// Type `REQUIRED_ONLINE` with id 100 opens course 100 to learn, with `ENTITY_TYPE`
		// `ONLINE`.
		Intent learn = nextStarted();
		assertEquals(CourseLearnActivity.class.getName(), learn.getComponent().getClassName());
		assertEquals(100L, learn.getLongExtra("COURSE_ID", 0));
		assertEquals("ONLINE", learn.getStringExtra("ENTITY_TYPE"));
		waitFor(() -> row("messages", "msgid", 1202).optInt("hasread") == 1);
	}

	@Test
	public void creditRankingSearchesRefreshesLoadsMoreAndOpensAPersonalSpace() throws Exception {
		login("alice", "alice123");
		// Twelve learners with credit 1 to 12 rank below the seeded users, which pushes the total
		// past one page.
		for (int i = 1; i <= 12; i++) addUser(100 + i, "Learner " + i, i);
		UserRankListActivity rank = start(UserRankListActivity.class, null);
		XListView list = (XListView) rank.findViewById(R.id.entityInfoGridViewId);
		// 14 learners (the instructor is left out), highest credit first, 10 a page.
		waitFor(() -> rowCount(list) == 10);
		// User 1 has the highest credit of the seeded users, so it heads the list.
		assertEquals("Alice Chen", rowText(list, 0, R.id.userNameTextViewId));
		// The first three ranks show a medal image, and from the fourth on the rank is shown as a
		// number.
		for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.hotRankIndexImgId).getVisibility());
		assertEquals("4", rowText(list, 3, R.id.hotRankIndexTextId));

		// The footer loads the second page, which holds the remaining 4 rows, so the count reaches
		// 14.
		footer(list).performClick();
		waitFor(() -> rowCount(list) == 14);
		footer(list).performClick();
		// A third request finds nothing more, and the footer switches to the no-data text instead
		// of loading.
		assertEquals(rank.getString(R.string.pageNoData), footer(list).getText().toString());

		synchronized (server) {
			// Raising user 2's credit to 500 puts that user first, and only a refresh shows it.
			row("users", "id", 2).put("creditpoint", 500);
		}
		// The pull-down reloads from page one, so the count drops back to 10 with user 2 on top.
		pullDown(list);
		waitFor(() -> rowCount(list) == 10 && "Bob Li".equals(rowText(list, 0, R.id.userNameTextViewId)));

		EditText keyword = (EditText) rank.findViewById(R.id.mapKeywordSearchEditId);
		// The host tracks an activity's focus apart from its views: give it the box the user taps.
		keyword.requestFocus();
		shadowOf(rank).setCurrentFocus(keyword);
		keyword.setText("learner 1");
		rank.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		// `learner 1` matches `Learner 1`, 10, 11 and 12, which is four rows, so the search
		// ignores case.
		waitFor(() -> rowCount(list) == 4);
		keyword.setText("nobody");
		rank.findViewById(R.id.mapKeywordSearchBtnId).performClick();
		waitFor(() -> rowCount(list) == 0);
		// With no match, the parent of the empty text is shown, not just the text itself.
		assertEquals(View.VISIBLE, ((View) rank.findViewById(R.id.searchResultTextId).getParent()).getVisibility());
		keyword.setText("");
		// Clearing the box reloads the full first page with no press of the search button.
		waitFor(() -> rowCount(list) == 10);

		// Row 0 is user 2 after the refresh, so the personal space opens with that user's id and
		// name.
		row(list, 0).performClick();
		Intent space = nextStarted();
		assertEquals(PersonalCenterActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(2L, space.getLongExtra("ENTITY_ID", 0));
		assertEquals("Bob Li", space.getStringExtra("ENTITY_NAME"));
	}

	@Test
	public void personalSpaceShowsTheUserAndTheDiaryTabs() {
		login("alice", "alice123");
		// Opens user 2's space as user 1. The credit is the last field filled in, so waiting on it
		// means the rest has loaded.
		PersonalCenterActivity space = start(PersonalCenterActivity.class, personalSpace(2, "Bob Li"));
		TextView credit = (TextView) space.findViewById(R.id.creditPointTextViewId);
		waitFor(() -> "95".equals(credit.getText().toString()));
		assertEquals("Developer and podcast fan.", text(space, R.id.userRemarksTextViewId));
		assertEquals("1", text(space, R.id.friendTextViewId));
		// Users 1 and 2 are already friends, so the button shows the added state.
		assertEquals(space.getString(R.string.addedFriend), focusText(space));

		// Bob's own diary, the last updated first, then his friends' diary (Alice's).
		XListView feed = tabList(space);
		// The first tab shows the user's own diaries, and one from user 1 as a friend.
		waitFor(() -> rowCount(feed) == 2);
		assertEquals("Effective Communication", rowText(feed, 0, R.id.diaryContentTextId));
		assertEquals("Java Cheat Sheet", rowText(feed, 1, R.id.diaryContentTextId));
		// The second tab lists friends' diaries only.
		tab(space.findViewById(R.id.tabBarWidgetId), 1);
		XListView friends = tabList(space);
		waitFor(() -> rowCount(friends) == 1);
		assertEquals("Started Effective Communication today, looking forward to it!", rowText(friends, 0, R.id.diaryContentTextId));

		// The row's evaluation button opens diary 910, where its comments are.
		row(friends, 0).findViewById(R.id.evaluationOperateBtnId).performClick();
		Intent diary = nextStarted();
		assertEquals(EnterDiaryActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(910L, diary.getLongExtra("ENTITY_ID", 0));
	}

	@Test
	public void friendsAreAddedCancelledAndAcceptedAndListedInTabs() throws Exception {
		// Alice accepts Carol's request from Carol's space.
		login("alice", "alice123");
		// User 3 has a pending request to user 1 (focus row 821), so user 1 sees an accept button
		// there.
		PersonalCenterActivity carolsSpace = start(PersonalCenterActivity.class, personalSpace(3, "Carol Wang"));
		waitFor(() -> carolsSpace.getString(R.string.accept).equals(focusText(carolsSpace)));
		carolsSpace.findViewById(R.id.focusOperateBtnId).performClick();
		waitFor(() -> carolsSpace.getString(R.string.addedFriend).equals(focusText(carolsSpace)));
		assertEquals("APPROVED", row("focus", "id", 821).optString("status"));

		// Bob asks Carol, takes it back, and asks again.
		login("bob", "bob123");
		// User 2 has no link with user 3 yet, so the button offers to add a friend.
		PersonalCenterActivity space = start(PersonalCenterActivity.class, personalSpace(3, "Carol Wang"));
		waitFor(() -> space.getString(R.string.addFriend).equals(focusText(space)));
		// The first click creates an `APPROVING` focus row. The second deletes it, since
		// `bobToCarol()` turns null. The third creates it again.
		space.findViewById(R.id.focusOperateBtnId).performClick();
		waitFor(() -> space.getString(R.string.cancelAddFriend).equals(focusText(space)));
		assertEquals("APPROVING", bobToCarol().optString("status"));
		space.findViewById(R.id.focusOperateBtnId).performClick();
		waitFor(() -> space.getString(R.string.addFriend).equals(focusText(space)));
		assertNull(bobToCarol());
		space.findViewById(R.id.focusOperateBtnId).performClick();
		waitFor(() -> bobToCarol() != null);

		// Carol's own space opens her friend list: friends, requests received (agreed here), visitors.
		login("carol", "carol123");
		// User id 3 is the logged-in user, so the space opens as the user's own, with the friend
		// and visitor buttons.
		PersonalCenterActivity mine = start(PersonalCenterActivity.class, personalSpace(3, "i"));
		mine.findViewById(R.id.friendBtnId).performClick();
		FriendListActivity friends = start(FriendListActivity.class, nextStarted());
		XListView approved = tabList(friends);
		// The approved tab lists only the friendship accepted at the start of this test.
		waitFor(() -> rowCount(approved) == 1);
		assertEquals("Alice Chen", rowText(approved, 0, R.id.userNameTextViewId));
		tab(friends.findViewById(R.id.tabBarWidgetId), 1);
		XListView received = tabList(friends);
		waitFor(() -> rowCount(received) == 1);
		assertEquals("Bob Li", rowText(received, 0, R.id.userNameTextViewId));
		// Passing the request marks user 2's row `APPROVED`, and the received tab then reloads
		// empty.
		row(received, 0).findViewById(R.id.passBtnId).performClick();
		waitFor(() -> "APPROVED".equals(bobToCarol().optString("status")));
		waitFor(() -> rowCount(tabList(friends)) == 0);

		// The visitor list holds the two users who opened user 3's space earlier in this test.
		mine.findViewById(R.id.accessBtnId).performClick();
		FriendListActivity visitors = start(FriendListActivity.class, nextStarted());
		XListView access = tabList(visitors);
		waitFor(() -> rowCount(access) == 2);
		// The visitor order is not fixed, so the names are compared as sets.
		assertEquals(new HashSet<>(Arrays.asList("Alice Chen", "Bob Li")),
				new HashSet<>(Arrays.asList(rowText(access, 0, R.id.userNameTextViewId), rowText(access, 1, R.id.userNameTextViewId))));
	}

	@Test
	public void diaryCommentsAreAddedAndDeleted() {
		login("alice", "alice123");
		// Diary 910 starts with one comment.
		EnterDiaryActivity diary = start(EnterDiaryActivity.class, new Intent().putExtra("ENTITY_ID", 910L));
		LinearLayout comments = (LinearLayout) diary.findViewById(R.id.commentsListLayoutId);
		waitFor(() -> comments.getChildCount() == 1);
		assertEquals("You will like the quiz.", text(comments.getChildAt(0), R.id.commentsContentTextViewId));

		// The comment button only opens the input area, and cancel closes it without sending.
		diary.findViewById(R.id.commentPromitBtnId).performClick();
		assertEquals(View.VISIBLE, diary.findViewById(R.id.commentLayoutId).getVisibility());
		diary.findViewById(R.id.cancelBtnId).performClick();
		assertEquals(View.GONE, diary.findViewById(R.id.commentLayoutId).getVisibility());

		diary.findViewById(R.id.commentPromitBtnId).performClick();
		// An empty comment is refused with a toast, and no request is made.
		diary.findViewById(R.id.sendCommentBtnId).performClick();
		assertEquals(diary.getString(R.string.pleaseEnterComments), ShadowToast.getTextOfLatestToast());
		((EditText) diary.findViewById(R.id.commentEditTextId)).setText("See you there");
		diary.findViewById(R.id.sendCommentBtnId).performClick();
		// The new comment joins the list, and on the server it belongs to diary 910 through
		// `feedId`.
		waitFor(() -> comments.getChildCount() == 2);
		JSONObject mine = row("replies", "replytext", "See you there");
		assertEquals(910L, mine.optLong("feedId"));

		// Only the logged-in user's own comment shows a delete button. That picks the new row
		// whichever position it got.
		View myRow = comments.getChildAt(0).findViewById(R.id.delBtnId).getVisibility() == View.VISIBLE
				? comments.getChildAt(0) : comments.getChildAt(1);
		myRow.findViewById(R.id.delBtnId).performClick();
		// Deleting asks first, and only the confirmed dialog removes the row on the server.
		confirm();
		waitFor(() -> comments.getChildCount() == 1);
		assertNull(row("replies", "replytext", "See you there"));
	}

	@Test
	public void repliesToACommentAreAddedAndDeleted() {
		login("alice", "alice123");
		// Built with a controller so the diary's lifecycle can be driven by hand when the replies
		// screen is left.
		ActivityController<EnterDiaryActivity> diaryScreen = Robolectric.buildActivity(EnterDiaryActivity.class,
				new Intent(app, EnterDiaryActivity.class).putExtra("ENTITY_ID", 910L)).setup();
		EnterDiaryActivity diary = diaryScreen.get();
		LinearLayout comments = (LinearLayout) diary.findViewById(R.id.commentsListLayoutId);
		waitFor(() -> comments.getChildCount() == 1);
		// Opening replies: the diary pauses, the detail screen is set up, then the diary stops, in
		// the order a real switch uses.
		comments.getChildAt(0).findViewById(R.id.check_replay_count_btn_id).performClick();
		diaryScreen.pause();
		ActivityController<DiaryCommentsDetailActivity> detailScreen = Robolectric.buildActivity(DiaryCommentsDetailActivity.class, nextStarted()).setup();
		diaryScreen.stop();
		DiaryCommentsDetailActivity detail = detailScreen.get();
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.commentsListLayoutId);
		assertEquals("Thanks Bob!", text(replies.getChildAt(0), R.id.commentsContentTextViewId));

		detail.findViewById(R.id.commentPromitBtnId).performClick();
		detail.findViewById(R.id.sendCommentBtnId).performClick();
		// An empty reply is refused with its own toast.
		assertEquals(detail.getString(R.string.pleaseEnterReply), ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.commentEditTextId)).setText("Count me in");
		detail.findViewById(R.id.sendCommentBtnId).performClick();
		waitFor(() -> replies.getChildCount() == 2);
		JSONObject reply = row("replies", "replytext", "Count me in");
		// The reply is stored under comment 953 through `pid`, and `replyuserid` 2.
		assertEquals(953L, reply.optLong("pid"));
		assertEquals(2L, reply.optLong("replyuserid"));

		// Back: the replies screen closes over the diary, which reloads and counts both replies.
		detail.finish();
		// Back navigation in order: the detail pauses, the diary restarts and resumes, then the
		// detail stops and is destroyed.
		detailScreen.pause();
		diaryScreen.restart().resume();
		detailScreen.stop().destroy();
		// Resuming makes the diary load its comments again, so the count shown now includes the
		// new reply.
		waitFor(() -> texts(comments).contains("View all 2 replies"));
		comments.getChildAt(0).findViewById(R.id.check_replay_count_btn_id).performClick();
		// A fresh replies screen holds both replies. Deleting the first one, once confirmed,
		// removes reply 954 from the server.
		LinearLayout both = (LinearLayout) start(DiaryCommentsDetailActivity.class, nextStarted()).findViewById(R.id.commentsListLayoutId);
		both.getChildAt(0).findViewById(R.id.delBtnId).performClick();
		confirm();
		waitFor(() -> both.getChildCount() == 1);
		assertNull(row("replies", "id", 954));
	}

	// ------------------------------------------------------------------ helpers

	/** Taps a message row, then checks the screen it opened, its extras (name, value pairs) and that the server marked it read. */
	private void assertRoute(ScrollGridView grid, int position, long msgid, Class<?> screen, Object... extras) {
		// Taps a row by position, then reads the intent it started.
		tapRow(grid, position);
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			// Extras are compared with `equals` after boxing, so expected numbers must be `Long`
			// (`103L`, not `103`), because a `Long` never equals an `Integer`.
			assertEquals((String) extras[i], extras[i + 1], next.getExtras().get((String) extras[i]));
		}
		// Marking read happens in a request after the tap, so poll the server row.
		waitFor(() -> row("messages", "msgid", msgid).optInt("hasread") == 1);
	}

	/** Sends a broadcast of the push SDK to the app, as the SDK does. */
	private void push(Intent intent) {
		// Limiting the intent to the app's package delivers it only to the app's receivers. Idling
		// the main looper runs the receiver before this returns.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The SDK's broadcast for a notification the user opened, with its payload. */
	private void opened(String payload) {
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, payload));
	}

	/** The intent a rank row or a diary's author sends to open a personal space. */
	private static Intent personalSpace(long userId, String userName) {
		// Keys are the ones the personal space reads its user from. The name is passed as it
		// stands.
		return new Intent().putExtra("ENTITY_ID", userId).putExtra("ENTITY_NAME", userName);
	}

	/** The text of the add / cancel / accept friend button. */
	private static String focusText(PersonalCenterActivity space) {
		ViewGroup button = (ViewGroup) space.findViewById(R.id.focusOperateBtnId);
		// The button shows once the space has loaded; until then its text is the layout's.
		return button.isShown() ? ((TextView) button.getChildAt(1)).getText().toString() : "";
	}

	private JSONObject bobToCarol() {
		// The focus row from user 2 to user 3, or null when there is none.
		return row("focus", "userid", 2, "focususerid", 3);
	}

	/** The list of the widget the tab bar shows. */
	private static XListView tabList(Activity screen) {
		// The tab controller shows the current tab's widget as its first child, so this follows
		// tab switches.
		return (XListView) ((ViewGroup) screen.findViewById(R.id.linearLayoutControllerId)).getChildAt(0).findViewById(R.id.entityInfoGridViewId);
	}

	private static int rowCount(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// `XListView` wraps its data in a `HeaderViewListAdapter` with header and footer, so the
		// count comes from the wrapped adapter. Before loading there is no adapter, and the count
		// is 0.
		return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	/** The view the list shows for a row. */
	private static View row(XListView list, int position) {
		// Builds a new row view from the wrapped adapter, so the clicks tests make go to listeners
		// the adapter set, not to a laid-out child.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	private static String rowText(XListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** The "load more" text at the foot of the list. */
	private static TextView footer(XListView list) {
		// The footer is the outer adapter's last item, and its first child holds the load-more
		// text.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	private static void pullDown(XListView list) {
		// One down at y 10, eight moves from 60 to 410 in steps of 50, and an up at 410: a 400
		// pixel drag down. Event times grow with y, so the moves come in order.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	private void addUser(long id, String name, int credit) throws Exception {
		synchronized (server) {
			// Role `LEARNER` keeps the user in the ranking. The login name `learner` plus the id
			// is unique for each id.
			server.state().getJSONArray("users").put(new JSONObject().put("id", id).put("employeenumber", "learner" + id)
					.put("password", "x").put("username", name).put("creditpoint", credit).put("role", "LEARNER"));
		}
	}

	private void addMessage(long msgid, String type, long id) throws Exception {
		synchronized (server) {
			// An unread message for user 1. Its `custom` part holds the type and id the app routes
			// on.
			server.state().getJSONArray("messages").put(new JSONObject().put("msgid", msgid).put("userId", 1)
					.put("title", "Overdue").put("content", "A program is overdue.").put("createtime", "2026-06-08 09:00")
					.put("hasread", 0).put("custom", new JSONObject().put("id", id).put("type", type).put("url", "")));
		}
	}
}
