/*
 * Drives the account screens through Robolectric against the stub server the base class starts,
 * one scenario per test. Every test but the plugin one first logs in with the base class's login
 * helper, then opens screens with start, often using the intent the previous screen recorded
 * through nextStarted, so each step runs as the app would chain it. Checks read toasts, the latest
 * dialog, started intents, the app's login state and the server's JSON state, and the server's
 * state is read or changed inside synchronized(server). openMyCenter must finish waiting before
 * click can find the function buttons.
 */
package com.calledor.lms.client.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.enhance.wzlong.utils.FileUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.MyActivityInfoActivity;
import com.calledor.lms.client.activity.knowquestion.MyKnowQuestionActivity;
import com.calledor.lms.client.activity.resourse.ResourseCenterActivity;
import com.calledor.lms.client.entity.CacheInfo;

import java.io.File;
import java.nio.file.Files;

import lmsstub.LmsStubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My center, log out, personal info, password, system settings, plugins, through the real screens. */
public class AccountJobsTest extends LmsAppTest {

	@Test
	public void myCenterShowsTheServersUserAndOpensEachFunction() throws Exception {
		login("alice", "alice123");
		synchronized (server) {
			// Changed after login has already returned, so the 135 shown below can only come from
			// a request the center makes when it opens.
			row("users", "id", 1).put("creditpoint", 135);
		}
		MyCenterActivity center = openMyCenter();
		assertEquals("Alice Chen", text(center, R.id.userNameTextId));
		// The score label is the number followed by the score string resource, so the expected
		// text is "135" plus that suffix.
		assertEquals("135" + center.getString(R.string.score), text(center, R.id.creditpointTextViewId));
		assertEquals("Sales", text(center, R.id.deptTextViewId));
		assertEquals("Account Manager", text(center, R.id.positionTextViewId));

		// Each row holds the label's string resource, the activity the tap must start, and the
		// ENTITY_TYPE extra it must carry, or null where that extra is not checked.
		Object[][] functions = { { R.string.mylearning, MyActivityInfoActivity.class, "ONLINE" },
				{ R.string.myclass, MyActivityInfoActivity.class, "CLASS" }, { R.string.exam_online, MyActivityInfoActivity.class, "EXAM" },
				{ R.string.resource, ResourseCenterActivity.class, null }, { R.string.knowledge, MyKnowQuestionActivity.class, null },
				{ R.string.personal_space, PersonalCenterActivity.class, null }, { R.string.my_cache, CacheActivity.class, null } };
		for (Object[] function : functions) {
			click(center, center.getString((Integer) function[0]));
			// getNextStartedActivity takes intents off a queue, so each tap's intent is read in
			// turn; a tap that started nothing gives null and the next line fails.
			Intent next = nextStarted();
			assertEquals(((Class<?>) function[1]).getName(), next.getComponent().getClassName());
			if (function[2] != null) assertEquals(function[2], next.getStringExtra("ENTITY_TYPE"));
			// The personal space row must carry the logged-in user's id, 1, as changed above; the
			// default 0 makes a missing extra fail.
			if (function[1] == PersonalCenterActivity.class) assertEquals(1L, next.getLongExtra("ENTITY_ID", 0));
		}
	}

	@Test
	public void logOutEndsTheSessionAndGoesHome() throws Exception {
		login("alice", "alice123");
		MyCenterActivity center = openMyCenter();
		center.findViewById(R.id.exitBtnId).performClick();
		// The exit button only asks first; confirm presses the dialog's sure button to go on.
		assertTrue(latestDialogText().contains(center.getString(R.string.exitPromit)));
		confirm();
		// Logging out runs a request off the main thread, so waitFor pumps the main looper until
		// the login flag clears.
		waitFor(() -> !LearnMateActivity.hasLogined());
		synchronized (server) {
			// The login made one session on the server; after logging out none may remain.
			assertEquals(0, server.state().getJSONArray("sessions").length());
		}
		assertEquals(HomePageActivity.class.getName(), nextStarted().getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, null);
		// A fresh login screen must not show the old password.
		assertEquals("", ((EditText) login.findViewById(R.id.userPwdEditId)).getText().toString());
	}

	@Test
	public void personalInfoIsSavedOnceTheMobileAndEmailAreValid() throws Exception {
		login("alice", "alice123");
		openMyCenter().findViewById(R.id.personalInfoBtnId).performClick();
		// The info button only records an intent; starting the screen with it lets it read
		// whatever its caller passes.
		UpdatePersonalInfoActivity edit = start(UpdatePersonalInfoActivity.class, nextStarted());
		EditText mobile = (EditText) edit.findViewById(R.id.mobileNumEditId);
		EditText email = (EditText) edit.findViewById(R.id.emailEditId);
		// The mobile box is filled from the logged-in user, alice.
		assertEquals("13800000001", mobile.getText().toString());

		// Both a 5-digit and a 12-digit number are refused with the same toast; reset clears the
		// last toast so each round checks its own.
		for (String wrong : new String[] {"12345", "150123456789"}) {
			mobile.setText(wrong);
			edit.findViewById(R.id.rightTopBtnId).performClick();
			assertEquals(edit.getString(R.string.enterRightMobileNumPlease), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		mobile.setText("15912345678");
		email.setText("abc");
		edit.findViewById(R.id.rightTopBtnId).performClick();
		// Once the mobile passes, a malformed email gets its own toast and nothing is saved.
		assertEquals(edit.getString(R.string.enterRightEmailPlease), ShadowToast.getTextOfLatestToast());

		email.setText("alice@mail.example.org");
		// Tapping the male option is what makes the server store "M" for sex.
		edit.findViewById(R.id.maleRadioLayoutId).performClick();
		((EditText) edit.findViewById(R.id.personalDescEditId)).setText("Learning on the go.");
		edit.findViewById(R.id.rightTopBtnId).performClick();
		// Saving goes over the network; the screen finishes only once the request succeeds.
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.personalUpdated), ShadowToast.getTextOfLatestToast());
		synchronized (server) {
			JSONObject alice = row("users", "id", 1);
			assertEquals("15912345678", alice.getString("mobilephone"));
			assertEquals("alice@mail.example.org", alice.getString("email"));
			assertEquals("M", alice.getString("sex"));
			assertEquals("Learning on the go.", alice.getString("remarks"));
		}
		// The in-app login info must follow the server, not keep the old mobile.
		assertEquals("15912345678", LearnMateActivity.getUserLoginInfo().getUserInfo().getMobilephone());
	}

	@Test
	public void passwordChangeNeedsEveryFieldAndAMatchThenLoginAgain() throws Exception {
		login("alice", "alice123");
		UpdatePersonalInfoActivity edit = start(UpdatePersonalInfoActivity.class, null);
		// The password screen is reached by the button's text, as a function row is tapped.
		click(edit, edit.getString(R.string.updateUserPwd));
		UpdateUserPwdActivity change = start(UpdateUserPwdActivity.class, nextStarted());

		// Saving with every field empty stops at the current password first.
		change.findViewById(R.id.rightTopBtnId).performClick();
		assertEquals(change.getString(R.string.enterCurrentPwdPlease), ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.currentPwdEditId)).setText("alice123");
		((EditText) change.findViewById(R.id.updatedPwdEditId)).setText("alice456");
		((EditText) change.findViewById(R.id.surePwdEditId)).setText("alice789");
		change.findViewById(R.id.rightTopBtnId).performClick();
		// A new password and a confirmation that differ are refused before any request.
		assertEquals(change.getString(R.string.pwdIsNotSame), ShadowToast.getTextOfLatestToast());

		((EditText) change.findViewById(R.id.surePwdEditId)).setText("alice456");
		change.findViewById(R.id.rightTopBtnId).performClick();
		waitFor(change::isFinishing);
		synchronized (server) {
			assertEquals("alice456", row("users", "id", 1).getString("password"));
		}
		// A changed password ends the login, so the user must log in again.
		assertFalse(LearnMateActivity.hasLogined());

		// The intent the change screen sent opens login with the user name kept and the password
		// box empty.
		LoginActivity login = start(LoginActivity.class, nextStarted());
		assertEquals("alice", ((EditText) login.findViewById(R.id.userNameEditId)).getText().toString());
		EditText pwd = (EditText) login.findViewById(R.id.userPwdEditId);
		assertEquals("", pwd.getText().toString());
		pwd.setText("alice456");
		login.findViewById(R.id.loginBtnId).performClick();
		waitFor(login::isFinishing);
		assertTrue(LearnMateActivity.hasLogined());
	}

	@Test
	public void settingsSaveTheServerAddressClearTheCacheAndOpenThePlugins() throws Exception {
		login("alice", "alice123");
		openMyCenter().findViewById(R.id.rightTopBtnId).performClick();
		UpdateSystemInfoActivity settings = start(UpdateSystemInfoActivity.class, nextStarted());
		EditText url = (EditText) settings.findViewById(R.id.webUrlEditId);
		// The address box shows the URL the base class set for this test's server.
		assertEquals(server.url(), url.getText().toString());

		url.setText("");
		settings.findViewById(R.id.rightTopBtnId).performClick();
		assertEquals(settings.getString(R.string.enterServerUrlPlease), ShadowToast.getTextOfLatestToast());
		// A second server on a free port (0) shows the new address is really used: bob's login
		// must land there as its only session; finally stops it even when an assertion fails.
		LmsStubServer other = LmsStubServer.start(0);
		try {
			url.setText(other.url());
			settings.findViewById(R.id.rightTopBtnId).performClick();
			assertTrue(latestDialogText().contains(settings.getString(R.string.systemInfoUpdated)));
			confirm();
			assertEquals(HomePageActivity.class.getName(), nextStarted().getComponent().getClassName());
			login("bob", "bob123");
			synchronized (other) {
				assertEquals(1, other.state().getJSONArray("sessions").length());
			}
		} finally {
			other.stop();
		}

		// A real file under resource/300 and its CacheInfo row give the clear-cache step something
		// to remove.
		File cached = new File(LearnMateActivity.getFolderMainPath("resource" + File.separator + "300") + "guide.pdf");
		Files.write(cached.toPath(), serverFile("guide.pdf"));
		settings.sqlClientDao.saveEntity(new CacheInfo(CacheInfo.CACHE_TYPE_RES, "PDF", "Communication Guide",
				server.url() + "files/guide.pdf", cached.getPath()));
		click(settings, settings.getString(R.string.clearCache));
		assertTrue(latestDialogText().contains(settings.getString(R.string.clearCachePromit)));
		confirm();
		// Clearing must empty the cache table and delete the learnmate folder under the SD card
		// directory.
		assertTrue(settings.sqlClientDao.getEntityList(CacheInfo.class, null, "id desc").isEmpty());
		assertFalse(new File(FileUtil.getSdCardMainDirectory() + "learnmate").exists());
		assertEquals(settings.getString(R.string.cacheCleared), ShadowToast.getTextOfLatestToast());

		click(settings, settings.getString(R.string.pluginManager));
		assertEquals(PluginManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pluginsAreListedDownloadedWithProgressForTheInstallerAndUninstalled() throws Exception {
		// A package put into the shadow package manager makes the list mark the calculator as
		// installed; the temp file gives its source path a real file.
		PackageInfo calculator = new PackageInfo();
		calculator.packageName = "com.example.calculator";
		calculator.applicationInfo = new ApplicationInfo();
		calculator.applicationInfo.packageName = calculator.packageName;
		calculator.applicationInfo.publicSourceDir = File.createTempFile("calculator", ".apk").getPath();
		shadowOf(app.getPackageManager()).installPackage(calculator);

		PluginManagerActivity plugins = start(PluginManagerActivity.class, null);
		ViewGroup list = (ViewGroup) plugins.findViewById(R.id.pluginContentLayoutId);
		// The list fills in on its own; two rows are expected, the note pad first and the
		// calculator second.
		waitFor(() -> list.getChildCount() == 2);
		View notepad = list.getChildAt(0), calculatorRow = list.getChildAt(1);
		assertEquals("Note Pad", text(notepad, R.id.pluginNameTextViewId));
		assertEquals(plugins.getString(R.string.uninstalled), text(notepad, R.id.installStatusTextViewId));
		// The size is shown in KB with one decimal, e.g. 2048 bytes give "2.0 KB".
		assertEquals(String.format("%.1f KB", serverFile("notepad.apk").length / 1024.0), text(notepad, R.id.appSizeTextViewId));
		assertEquals(plugins.getString(R.string.installed), text(calculatorRow, R.id.installStatusTextViewId));

		// For an installed plugin the button asks the system to uninstall by its package URI.
		calculatorRow.findViewById(R.id.pluginOperateBtnId).performClick();
		Intent uninstall = nextStarted();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.calculator", uninstall.getDataString());

		// For a plugin not yet installed the button downloads it behind a progress dialog.
		notepad.findViewById(R.id.pluginOperateBtnId).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Intent[] installer = new Intent[1];
		// Polls until the download has started the installer; the array lets the lambda hand the
		// intent out.
		waitFor(() -> (installer[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertArrayEquals(serverFile("notepad.apk"), Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));
		// The progress reached its full 1000 and the dialog was dismissed once the installer
		// started.
		assertEquals(1000, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	/** Opens my center as the home tile does and waits for the user's info to load. */
	private MyCenterActivity openMyCenter() {
		MyCenterActivity center = start(MyCenterActivity.class, null);
		ViewGroup functions = (ViewGroup) center.findViewById(R.id.funItemBtnWidgetId);
		// Function rows appear only after the user's info loads; without this wait click finds no
		// buttons.
		waitFor(() -> functions.getChildCount() > 0);
		return center;
	}

	/** Clicks the button with the text, as a function list row is tapped. */
	private static void click(android.app.Activity activity, String text) {
		// Searching the whole decor view finds the button wherever its row sits; the assertion's
		// message names the missing label.
		Button button = button(activity.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	private static Button button(View view, String text) {
		// Takes the first Button whose text matches exactly; other text views are passed over.
		return (Button) find(view, v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
	}
}
