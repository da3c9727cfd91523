/*
 * Exercises the course screens against the test server, logged in mostly as user 1. Each test
 * starts an activity with an intent, waits for the server data to show, reads the visible texts
 * through the shared helpers, and then checks the started intent or the server's rows. openDetail
 * and operate walk one class through enrolling, withdrawing, enrolling without approval and
 * entering.
 */
package com.calledor.lms.client.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.entity.Catalog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The course catalogue, the course lists, an activity's detail with enrolment, and my courses and exams. */
public class CourseJobsTest extends CourseJobsBase {

	/**
	 * Logs in as user 1 before starting, so every centre opened here shows that user's data.
	 */
	private CourseCenterActivity openCentre(Intent intent) {
		login("alice", "alice123");
		return start(CourseCenterActivity.class, intent);
	}

	private ActivityDetailActivity openDetail(long id, String type) {
		ActivityDetailActivity detail = start(ActivityDetailActivity.class,
				new Intent().putExtra("ENTITY_ID", id).putExtra("ENTITY_TYPE", type));
		Button operate = (Button) detail.findViewById(R.id.activityOperateBtnId);
		// A non-null tag on the operate button is taken as the sign that the detail has arrived,
		// so presses and text checks after openDetail see the loaded state.
		waitFor(() -> operate.getTag() != null);
		return detail;
	}

	/** Presses the detail's operate button, confirms, and waits for the server's answer. */
	private void operate(ActivityDetailActivity detail, String serverSays) {
		detail.findViewById(R.id.activityOperateBtnId).performClick();
		// confirm() answers the confirmation dialog the press opens; the wait then holds until the
		// server's reply, such as "awaits approval", is the latest dialog text.
		confirm();
		waitFor(() -> latestDialogText().contains(serverSays));
	}

	@Test
	public void catalogueIsFilteredOnTheDeviceAndACatalogReopensTheCentreOnIt() {
		CourseCenterActivity centre = openCentre(new Intent().putExtra("ENTITY_TYPE", "ONLINE"));
		View catalogue = centre.findViewById(R.id.linearLayoutControllerId);
		settle(() -> parents(catalogue).size() == 2);
		assertEquals("Course catalogue (2)", text(centre, R.id.headTextViewId));
		assertEquals(Arrays.asList("Management", "Technology"), parents(catalogue));
		assertEquals(Arrays.asList("Leadership, Communication", "Programming"), children(catalogue));

		// The assertions follow the search with no wait, so the filter must apply on the device at
		// once; an unmatched keyword empties the list and fills the search result text.
		search(centre, "Marketing");
		assertEquals(Collections.emptyList(), parents(catalogue));
		assertEquals("Nothing in Course catalogue matches \"Marketing\"", text(centre, R.id.searchResultTextId));

		// "Program" matches the child "Programming", which keeps its parent Technology and drops
		// Management, so the header count falls to 1.
		search(centre, "Program");
		assertEquals(Arrays.asList("Technology"), parents(catalogue));
		assertEquals("Course catalogue (1)", text(centre, R.id.headTextViewId));
		// findViewById takes the first left catalog button, which after the filter is
		// Technology's; the reopened centre's intent carries that Catalog, id 13.
		catalogue.findViewById(R.id.leftCatalogBtnId).performClick();
		Intent reopen = started(CourseCenterActivity.class);
		assertEquals(13L, ((Catalog) reopen.getSerializableExtra(CourseCenterActivity.COURSE_CATALOG_INFO)).getId());

		CourseCenterActivity technology = start(CourseCenterActivity.class, reopen);
		settle(() -> texts(technology.findViewById(R.id.entityInfoGridViewId), R.id.courseNameTextViewId).size() == 1);
		assertEquals("Technology (1)", text(technology, R.id.headTextViewId));
		assertEquals(Arrays.asList("Java Basics"), texts(technology.findViewById(R.id.entityInfoGridViewId), R.id.courseNameTextViewId));
		assertEquals(3, ((ViewGroup) technology.findViewById(R.id.bottomOperateBarWidgetId)).getChildCount());
	}

	/**
	 * Left-column parent texts come before right-column ones, so the order follows the columns,
	 * not the rows; children does the same for the child texts.
	 */
	private static List<String> parents(View catalogue) {
		List<String> all = texts(catalogue, R.id.leftParentTextViewId);
		all.addAll(texts(catalogue, R.id.rightParentTextViewId));
		return all;
	}

	private static List<String> children(View catalogue) {
		List<String> all = texts(catalogue, R.id.leftChildTextViewId);
		all.addAll(texts(catalogue, R.id.rightChildTextViewId));
		return all;
	}

	@Test
	public void coursesAreSortedSearchedAndOpenTheirDetail() {
		CourseCenterActivity centre = openCentre(new Intent().putExtra("ENTITY_TYPE", "ONLINE"));
		// Each tab reloads the list, so each is followed by a wait for all four courses before the
		// order is read.
		tab(centre, CourseCenterActivity.OPERATE_HOTEST_COURSE);
		settle(() -> courses(centre).size() == 4);
		assertEquals("Effective Communication", courses(centre).get(0)); // two enrolled, the others fewer
		tab(centre, CourseCenterActivity.OPERATE_NEWEST_COURSE);
		settle(() -> courses(centre).size() == 4);
		assertEquals(Arrays.asList("Time Management", "Java Basics", "Effective Communication", "New Manager Program"), courses(centre));
		tab(centre, CourseCenterActivity.OPERATE_BEST_COURSE);
		settle(() -> courses(centre).size() == 4);
		assertEquals("Effective Communication", courses(centre).get(0)); // the only one rated
		assertEquals("Courses (4)", text(centre, R.id.headTextViewId));

		search(centre, "Cooking");
		// Unlike the catalogue search, this result is waited for before it is read.
		settle(() -> text(centre, R.id.searchResultTextId).length() > 0);
		assertEquals("Nothing in Courses matches \"Cooking\"", text(centre, R.id.searchResultTextId));
		assertEquals("Courses (0)", text(centre, R.id.headTextViewId));

		// The lowercase keyword still finds "Java Basics", so the match ignores case.
		search(centre, "java");
		settle(() -> courses(centre).equals(Arrays.asList("Java Basics")));
		assertEquals("Courses (1)", text(centre, R.id.headTextViewId));
		// shown finds the visible text view with this name inside the grid; tapping it opens the
		// course's detail, id 101 with the list's ONLINE type.
		tap(shown(centre.findViewById(R.id.entityInfoGridViewId), "Java Basics"));
		Intent detail = started(ActivityDetailActivity.class);
		assertEquals(101L, detail.getLongExtra("ENTITY_ID", 0));
		assertEquals("ONLINE", detail.getStringExtra("ENTITY_TYPE"));
	}

	private static List<String> courses(CourseCenterActivity centre) {
		return texts(centre.findViewById(R.id.entityInfoGridViewId), R.id.courseNameTextViewId);
	}

	@Test
	public void theOperateButtonEnrolsCancelsAndEntersAsTheServerSays() throws Exception {
		login("alice", "alice123");
		// Class 102 needs approval at first, and one of its 20 places is already taken.
		ActivityDetailActivity workshop = openDetail(102, "CLASS");
		assertEquals("Class detail", text(workshop, R.id.headTextViewId));
		assertEquals("Enrol", text(workshop, R.id.activityOperateBtnId));
		assertEquals("20 places, 19 left", text(workshop, R.id.enrollCountTextViewId));

		// Enrolling while approval is required leaves the server row APPROVING and turns the
		// button to cancelling.
		operate(workshop, "awaits approval");
		assertEquals("APPROVING", row("enrollments", "userId", 1, "activityId", 102).optString("status"));
		assertEquals("Pending", text(workshop, R.id.enrollStatusTextViewId));
		assertEquals("Cancel enrolment", text(workshop, R.id.activityOperateBtnId));

		// Cancelling deletes the enrolment row rather than marking it, so row() finds nothing.
		operate(workshop, "was withdrawn");
		assertNull(row("enrollments", "userId", 1, "activityId", 102));
		assertEquals("Not enrolled", text(workshop, R.id.enrollStatusTextViewId));
		assertEquals("Enrol", text(workshop, R.id.activityOperateBtnId));

		// Without approval the enrolment is made at once and takes a seat.
		change(row("activities", "id", 102), "needApprove", false);
		operate(workshop, "You are enrolled");
		assertEquals("APPROVED", row("enrollments", "userId", 1, "activityId", 102).optString("status"));
		// 19 places were left before and 18 now: the approved enrolment takes one place.
		assertEquals("20 places, 18 left", text(workshop, R.id.enrollCountTextViewId));
		// Once enrolled, the same button enters the class and starts the study screen for course
		// 102.
		workshop.findViewById(R.id.activityOperateBtnId).performClick();
		Intent learn = started(CourseLearnActivity.class);
		assertEquals(102L, learn.getLongExtra(CourseLearnActivity.COURSE_ID, 0));

		// User 2 enrols in exam 104; for an exam the enrolled button starts EnterExamActivity
		// instead of the study screen.
		login("bob", "bob123");
		ActivityDetailActivity exam = openDetail(104, "EXAM");
		operate(exam, "You are enrolled");
		exam.findViewById(R.id.activityOperateBtnId).performClick();
		assertEquals(104L, started(EnterExamActivity.class).getLongExtra("ENTITY_ID", 0));
	}

	@Test
	public void myCoursesAreListedByStatusAndAPendingExamIsCancelledFromTheList() throws Exception {
		login("alice", "alice123");
		MyActivityInfoActivity mine = start(MyActivityInfoActivity.class, new Intent().putExtra("ENTITY_TYPE", "ONLINE"));
		settle(() -> activities(mine).size() == 2);
		assertEquals(Arrays.asList("New Manager Program", "Effective Communication"), activities(mine));
		assertEquals("My courses (2)", text(mine, R.id.headTextViewId));
		// Opening a listed course passes both the course id 100 and its attendance 701 to the
		// study screen.
		tap(shown(grid(mine), "Effective Communication"));
		Intent learn = started(CourseLearnActivity.class);
		assertEquals(100L, learn.getLongExtra(CourseLearnActivity.COURSE_ID, 0));
		assertEquals(701L, learn.getLongExtra(CourseLearnActivity.COURSE_ATT_ID, 0));

		// Java Basics appears under the pending tab with its awaiting-approval status, and the
		// ended tab shows only the empty message.
		tab(mine, MyActivityInfoActivity.OPERATE_STATUS_PENDING);
		settle(() -> activities(mine).equals(Arrays.asList("Java Basics")));
		assertEquals(Arrays.asList("Awaiting approval"), texts(grid(mine), R.id.enrollOrAttStatusTextViewId));
		tab(mine, MyActivityInfoActivity.OPERATE_STATUS_ENDED);
		settle(() -> text(mine, R.id.searchResultTextId).length() > 0);
		assertEquals("No courses", text(mine, R.id.searchResultTextId));

		// The row is added under the server's lock so the server does not read the array
		// mid-change; it gives user 2 a pending enrolment in exam 104.
		synchronized (server) {
			server.state().getJSONArray("enrollments").put(new JSONObject()
					.put("id", 660).put("userId", 2).put("activityId", 104).put("status", "APPROVING").put("applyDate", "2026-06-20 10:00"));
		}
		login("bob", "bob123");
		MyActivityInfoActivity exams = start(MyActivityInfoActivity.class, new Intent().putExtra("ENTITY_TYPE", "EXAM"));
		tab(exams, MyActivityInfoActivity.OPERATE_STATUS_PENDING);
		settle(() -> activities(exams).equals(Arrays.asList("Workplace Safety Exam")));
		// The pending list holds one exam, so the first operate button under the grid is that
		// exam's.
		Button cancel = (Button) grid(exams).findViewById(R.id.activityOperateBtnId);
		assertEquals("Cancel", cancel.getText().toString());
		// No confirm() follows the press; the list emptying and row 660 going are expected from
		// the press alone.
		cancel.performClick();
		settle(() -> text(exams, R.id.searchResultTextId).equals("No exams"));
		assertTrue(latestDialogText().contains("was withdrawn"));
		assertNull(row("enrollments", "id", 660));
	}

	private static ViewGroup grid(MyActivityInfoActivity mine) {
		return (ViewGroup) mine.findViewById(R.id.entityInfoGridViewId);
	}

	/**
	 * Activity names in list order, from the name views of every row.
	 */
	private static List<String> activities(MyActivityInfoActivity mine) {
		return texts(grid(mine), R.id.activityNameTextViewId);
	}
}
