/*
 * Exercises the study side of a course against the test server: the study screen and its module
 * rows, rating, the learning note, the player for audio, document and image modules, and the
 * learning report. study, press and play chain together, so a test opens a course, presses a
 * button in one module's row and starts the activity that press asked for. Checks read both the
 * screens and the server's rows that the app's requests change.
 */
package com.calledor.lms.client.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.exam.TestDetailReportActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Studying a course, rating it, the learning note, a resource module and its learning report. */
public class CourseStudyJobsTest extends CourseJobsBase {

	/** Opens the study screen as the detail's Enter button does, once the server's answer is shown. */
	private CourseLearnActivity study(long courseId, String type) {
		CourseLearnActivity learn = start(CourseLearnActivity.class,
				new Intent().putExtra("ENTITY_TYPE", type).putExtra(CourseLearnActivity.COURSE_ID, courseId));
		// A non-empty course name is taken as the sign that the server's answer is shown; callers
		// then read the module rows at once.
		waitFor(() -> text(learn, R.id.courseNameTextViewId).length() > 0);
		return learn;
	}

	/** Presses a button of the module row that shows the given name. */
	private static void press(CourseLearnActivity learn, String module, int button) {
		// row climbs from the name's text view to the module layout's direct child, so the button
		// is looked up only in that module's row and not in another's.
		row(learn.findViewById(R.id.onLineContentLayoutId), module).findViewById(button).performClick();
	}

	/** Opens a resource module of the course from its study screen. */
	private ResourceModulePlayActivity play(long courseId, String module) {
		press(study(courseId, "ONLINE"), module, R.id.moduleOperateBtnId);
		// started checks that the started intent is the player's, and that same intent starts it,
		// so the player gets the ids the study screen put in.
		return start(ResourceModulePlayActivity.class, started(ResourceModulePlayActivity.class));
	}

	/** The device creates the video surface when the player shows, and destroys it when the player goes. */
	private static void surface(ResourceModulePlayActivity player, boolean created) {
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.videoSurfaceViewId);
		SurfaceHolder holder = surface.getHolder();
		// Robolectric's fake holder does not call these callbacks itself, so each registered
		// callback is called here by hand with the view's holder.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created) callback.surfaceCreated(holder);
			else callback.surfaceDestroyed(holder);
		}
	}

	@Test
	public void studyListsTheModulesOpensThemAndRefusesALockedOne() {
		login("alice", "alice123");
		CourseLearnActivity learn = study(100, "ONLINE");
		assertEquals("Effective Communication", text(learn, R.id.courseNameTextViewId));
		assertEquals(Arrays.asList("Read: Communication Guide", "Listen: Listening Podcast", "Communication Quiz",
				"Bonus: Body Language Poster", "Course Survey"), texts(learn.findViewById(R.id.onLineContentLayoutId), R.id.moduleNameTextViewId));

		// The bonus module is locked behind the quiz: the press shows a toast naming the quiz and
		// starts nothing.
		press(learn, "Bonus: Body Language Poster", R.id.moduleOperateBtnId);
		assertEquals("Please finish \"Communication Quiz\" first", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		press(learn, "Read: Communication Guide", R.id.moduleOperateBtnId);
		// The read module's intent carries resource 300, attendance 701 and module 1001, with the
		// PDF type.
		Intent play = started(ResourceModulePlayActivity.class);
		assertEquals(300L, play.getLongExtra("ENTITY_ID", 0));
		assertEquals(701L, play.getLongExtra(ResourceModulePlayActivity.COURSE_ATTID, 0));
		assertEquals(1001L, play.getLongExtra(ResourceModulePlayActivity.COURSE_MODID, 0));
		assertEquals("PDF", play.getStringExtra("ENTITY_TYPE"));
		// A quiz module opens the test report screen for test 500 instead of the player.
		press(learn, "Communication Quiz", R.id.moduleOperateBtnId);
		assertEquals(500L, started(TestDetailReportActivity.class).getLongExtra("TEST_ID", 0));

		// For a PROJECT the study screen lists the program's courses, each with its own progress
		// status.
		CourseLearnActivity program = study(103, "PROJECT");
		View courses = program.findViewById(R.id.courseListLayoutId);
		assertEquals(Arrays.asList("Effective Communication", "Leadership Workshop"), texts(courses, R.id.moduleNameTextViewId));
		assertEquals(Arrays.asList("In progress", "Not started"), texts(courses, R.id.rightSecondTextTowId));

		// User 2's class study screen shows the training schedule in day order; the server's
		// attendance 704 then reads status P.
		login("bob", "bob123");
		CourseLearnActivity workshop = study(102, "CLASS");
		assertEquals(Arrays.asList("Day 1: Leading meetings", "Day 2: Feedback and coaching"),
				texts(workshop.findViewById(R.id.trainScheduleLayoutId), R.id.moduleNameTextViewId));
		assertEquals("P", row("attendances", "id", 704).optString("status"));
	}

	@Test
	public void aModuleEnteredByItsContentButtonShowsItsNewStatusOnReturn() {
		login("alice", "alice123");
		// Built through a controller instead of start so the test can later drive the study
		// screen's lifecycle by hand.
		ActivityController<CourseLearnActivity> controller = Robolectric.buildActivity(CourseLearnActivity.class, new Intent(app, CourseLearnActivity.class)
				.putExtra("ENTITY_TYPE", "ONLINE").putExtra(CourseLearnActivity.COURSE_ID, 100L)).setup();
		CourseLearnActivity learn = controller.get();
		waitFor(() -> text(learn, R.id.courseNameTextViewId).length() > 0);
		View modules = learn.findViewById(R.id.onLineContentLayoutId);
		assertEquals("Not started", text(row(modules, "Listen: Listening Podcast"), R.id.rightSecondTextTowId));

		// The shadow player knows the podcast only through this entry: 60000 ms long, with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/podcast.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		press(learn, "Listen: Listening Podcast", R.id.courseModuleContentBtnId);
		start(ResourceModulePlayActivity.class, started(ResourceModulePlayActivity.class));
		// The wait ends once the server holds a module attendance for attendance 701 and module
		// 1002, so the status has changed before the study screen comes back.
		waitFor(() -> row("modatts", "attId", 701, "moduleid", 1002) != null);
		// Pausing, stopping, restarting and resuming stand for returning from the player; the row
		// then turns to In progress with no new start of the screen.
		controller.pause().stop().restart().resume();
		waitFor(() -> "In progress".equals(text(row(modules, "Listen: Listening Podcast"), R.id.rightSecondTextTowId)));
	}

	@Test
	public void aCourseIsRatedOnlyWithAStar() {
		login("alice", "alice123");
		CourseLearnActivity learn = study(100, "ONLINE");
		tab(learn, CourseLearnActivity.OPERATE_LEARN_GRADING);
		View commit = learn.findViewById(R.id.commitBtnId);
		// Committing with no star chosen shows the toast asking for a grade.
		commit.performClick();
		assertEquals(learn.getString(R.string.choiceGradingPlease), ShadowToast.getTextOfLatestToast());

		View fourthStar = ((ViewGroup) learn.findViewById(R.id.courseAppraiseId)).getChildAt(3);
		// The star is tapped only after layout has given it a width.
		settle(() -> fourthStar.getWidth() > 0);
		// A touch three quarters across the fourth star is stored on the server as a commentscore
		// of 8.
		tap(fourthStar, 0.75f);
		((EditText) learn.findViewById(R.id.commentEditTextId)).setText("Clear and practical.");
		commit.performClick();
		waitFor(() -> learn.getString(R.string.gradingCommited).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, row("attendances", "id", 701).optInt("commentscore"));
		assertEquals("Clear and practical.", row("attendances", "id", 701).optString("commenttext"));
		// Once committed, the commit button is gone and the description counts two ratings in all.
		assertEquals(View.GONE, commit.getVisibility());
		assertEquals("You have rated this (2 ratings in all)", text(learn, R.id.courseAppDescTextId));
	}

	@Test
	public void theLearningNoteIsSavedButNotWhenEmpty() {
		login("alice", "alice123");
		CourseLearnActivity learn = study(100, "ONLINE");
		tab(learn, CourseLearnActivity.OPERATE_LEARN_NOTES);
		EditText note = (EditText) learn.findViewById(R.id.learnNoteEditTextId);
		assertEquals("Listen first, then summarise.", note.getText().toString());

		// A note of blanks is refused with a toast, so blank text counts as empty.
		note.setText("   ");
		learn.findViewById(R.id.commitBtnId).performClick();
		assertEquals(learn.getString(R.string.inputNotePlease), ShadowToast.getTextOfLatestToast());

		note.setText("Ask open questions.");
		// The counter follows the text at once: "Ask open questions." has 19 characters, against a
		// limit shown as 1000.
		assertEquals("19/1000", text(learn, R.id.learnNoteLengthTextId));
		learn.findViewById(R.id.commitBtnId).performClick();
		waitFor(() -> learn.getString(R.string.learnNoteCommited).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Ask open questions.", row("attendances", "id", 701).optString("learnnotestext"));
	}

	@Test
	public void theLearningReportShowsTheModulesStudyTime() {
		login("alice", "alice123");
		CourseLearnActivity learn = study(100, "ONLINE");
		press(learn, "Read: Communication Guide", R.id.reportBtnId);
		ResModLearnReportActivity report = start(ResModLearnReportActivity.class, started(ResModLearnReportActivity.class));
		// Once the attempt count shows, the other report fields are read without further waits.
		waitFor(() -> text(report, R.id.attemptTimesTextViewId).length() > 0);
		assertEquals("Read: Communication Guide", text(report, R.id.resourseModuleNameTextId));
		assertEquals("Completed", text(report, R.id.learnStatusTextViewId));
		assertEquals("00:05:00", text(report, R.id.learnDurationTextViewId));
		assertEquals("1", text(report, R.id.attemptTimesTextViewId));
		assertEquals("2026-05-10 09:00", text(report, R.id.firstAttemptTimeTextViewId));
	}

	@Test
	public void anAudioModulePlaysAndItsListeningTimeIsSaved() {
		login("alice", "alice123");
		// These 60000 ms are what the controller later shows as 01:00.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/podcast.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Like a device's, the host's player throws when it is used in a state that does not allow the call.
		List<MediaPlayer> players = new ArrayList<>();
		// Every player the app creates is recorded, so the newest one can be checked for playing
		// at the end.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(mediaPlayer);
		});
		ResourceModulePlayActivity player = play(100, "Listen: Listening Podcast");
		ImageView cover = (ImageView) player.findViewById(R.id.previewImageViewId);
		waitFor(() -> cover.getDrawable() != null);
		surface(player, true);
		// Right after the surface is created, the server's module attendance for module 1002
		// already reads P.
		assertEquals("P", row("modatts", "attId", 701, "moduleid", 1002).optString("status"));

		player.findViewById(R.id.mainPlayImageViewId).performClick();
		// Tapping the surface shows the play controller in a popup window, whose content view
		// holds the time texts.
		tap(player.findViewById(R.id.videoSurfaceViewId));
		View controller = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("01:00", text(controller, R.id.controllTotalTimeTextViewId));
		// Idling the main looper for 3 seconds moves the shadow player on, and the played time
		// then reads 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TextView played = (TextView) controller.findViewById(R.id.controllPlayTimeTextViewId);
		waitFor(() -> "00:03".equals(played.getText().toString()));

		// Destroying the surface saves the listening: the row turns C and holds a positive period.
		surface(player, false);
		waitFor(() -> "C".equals(row("modatts", "attId", 701, "moduleid", 1002).optString("status")));
		assertTrue(row("modatts", "attId", 701, "moduleid", 1002).optLong("period") > 0);

		// Back from Home, the surface comes again and the podcast plays again.
		surface(player, true);
		player.findViewById(R.id.mainPlayImageViewId).performClick();
		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void documentAndImageModulesShowTheirFilesAndTakeComments() throws Exception {
		// User 2 opens these modules, so the comment below is saved with userid 2.
		login("bob", "bob123");
		// The LMS may hand out a module's file at an absolute address.
		change(row("resources", "id", 300), "url", server.url() + "files/guide.pdf");
		ResourceModulePlayActivity guide = play(100, "Read: Communication Guide");
		// The page counter stays empty until the document is shown, then reads page 1 of 2.
		waitFor(() -> text(guide, R.id.docPageNumberViewId).length() > 0);
		assertEquals("1/2", text(guide, R.id.docPageNumberViewId));
		// Opening the guide leaves user 2's module attendance 752 with an attempt count of 2.
		assertEquals(2, row("modatts", "id", 752).optInt("attemptcount"));
		waitFor(() -> "2".equals(text(guide, R.id.resourceCommentMsgCntId)));

		guide.findViewById(R.id.resourceCommentInputId).performClick();
		EditText comment = (EditText) guide.findViewById(R.id.commentEditTextId);
		// A comment of blanks is refused with a toast before anything reaches the server.
		comment.setText("  ");
		guide.findViewById(R.id.commentCommitBtnId).performClick();
		assertEquals(guide.getString(R.string.inputComment), ShadowToast.getTextOfLatestToast());
		comment.setText("Page 2 helped me most.");
		guide.findViewById(R.id.commentCommitBtnId).performClick();
		// The count goes from 2 to 3 once the server has the reply, stored under feed 900 with
		// user 2 as its author.
		waitFor(() -> "3".equals(text(guide, R.id.resourceCommentMsgCntId)));
		assertEquals(2L, row("replies", "replytext", "Page 2 helped me most.").optLong("userid"));
		assertEquals(900L, row("replies", "replytext", "Page 2 helped me most.").optLong("feedId"));

		// The image module opens by the same path as the guide and shows its picture once it has
		// loaded.
		ResourceModulePlayActivity poster = play(100, "Bonus: Body Language Poster");
		ImageView picture = (ImageView) poster.findViewById(R.id.pictureImageViewId);
		waitFor(() -> picture.getDrawable() != null);
	}
}
