/*
 * Runs startup and login through the real screens. The home page shows a boot image first and then
 * the server's posters, keeping them on disk. Offline, it prompts for the network on each new
 * start. With a session it shows the unread dot and the upgrade prompt. The back key must be
 * pressed twice to exit. The login checks its input locally before asking the server, then goes on
 * to the screen that needed it. Time is moved with the main looper's clock, and `waitFor()` polls
 * until requests answer.
 */
package com.calledor.lms.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.enhance.wzlong.utils.AppsManageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.FlingGallery;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the login, through the real screens against the stand-in server. */
public class StartAndLoginTest extends LmsAppTest {

	@Test
	public void startShowsTheServersPostersAfterTheBootImage() {
		// Right after start the boot image is up, and the poster gallery is not inflated yet.
		HomePageActivity home = start(HomePageActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(null, home.findViewById(R.id.homePageLogoGalleryId));
		// Moves the main looper's clock 1800 ms ahead, past the boot image, so the home layout
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		final FlingGallery gallery = (FlingGallery) home.findViewById(R.id.homePageLogoGalleryId);
		waitFor(() -> gallery.getBaseAdapter() != null);
		// The server sends two posters, and their images are written under the `poster/1501`
		// folder.
		assertEquals(2, gallery.getBaseAdapter().getCount());
		assertTrue(new File(LearnMateActivity.getFolderMainPath("poster" + File.separator + "1501")).list().length > 0);
		// Nobody is logged in, so no unread dot.
		assertEquals(View.GONE, home.findViewById(R.id.funMessageCircleImageViewId).getVisibility());
	}

	@Test
	public void offlineTheNetworkPromptShowsAgainOnceTheScreenThatShowedItIsGone() {
		// No active network means offline for the app.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<HomePageActivity> first = Robolectric.buildActivity(HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// A device takes a destroyed screen's windows away with it, no button pressed; this host leaves that to the test.
		first.pause().stop().destroy();
		first.get().getWindowManager().removeViewImmediate(prompt.getWindow().getDecorView());
		start(HomePageActivity.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		// The second start must raise a new prompt, a different object with the same message, so
		// the prompt is not suppressed after the first screen is gone.
		waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
		assertEquals(shadowOf((AlertDialog) prompt).getMessage(), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void unreadMessagesShowTheDotANewVersionIsUpgradedOrIgnoredAndBackTwiceExits() {
		login("alice", "alice123");
		HomePageActivity home = startHome();
		// User `alice` has unread messages, so the dot shows, and the server offers a newer
		// version.
		assertEquals(View.VISIBLE, home.findViewById(R.id.funMessageCircleImageViewId).getVisibility());
		assertTrue(latestDialogText().contains(home.getString(R.string.new_version_promit)));
		// Confirming downloads the package and then starts the installer.
		confirm();
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		Intent[] installer = new Intent[1];
		waitFor(() -> (installer[0] = nextStarted()) != null);
		assertEquals(AppsManageUtil.MEDIA_TYPE_APK, installer[0].getType());
		// The installer gets the APK type and the downloaded file.
		assertEquals("learnmate-1.1.0.apk", new File(installer[0].getData().getPath()).getName());

		// Not installed yet: the next start offers it again, until it is ignored.
		home = startHome();
		assertTrue(latestDialogText().contains(home.getString(R.string.new_version_promit)));
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Cancelling ignores this version.
		prompt.findViewById(R.id.cancelBtnId).performClick();
		assertFalse(prompt.isShowing());
		home = startHome();
		// The next start shows no new dialog, so the latest is still the cancelled one.
		assertEquals(prompt, ShadowDialog.getLatestDialog());

		pressBack(home);
		// The first back press only warns with a toast.
		assertEquals(StringUtil.getText(R.string.clickReturnAgainExit, home.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		pressBack(home);
		// A second back press finishes the home page.
		assertTrue(home.isFinishing());
	}

	@Test
	public void loginGoesOnToThePageThatAskedAndWrongInputIsRefused() {
		HomePageActivity home = start(HomePageActivity.class, new Intent(Intent.ACTION_MAIN));
		// Not logged in: `reLogin` returns true and starts the login screen, remembering
		// `MyCenterActivity` as the screen to open afterwards.
		assertTrue(home.reLogin(MyCenterActivity.class.getName(), null, null));
		LoginActivity login = start(LoginActivity.class, nextStarted());
		EditText name = (EditText) login.findViewById(R.id.userNameEditId);
		EditText pwd = (EditText) login.findViewById(R.id.userPwdEditId);

		// Each check stops at its toast before any request: an empty name, then an empty password,
		// then `ab`, which is refused as not a valid password.
		login.findViewById(R.id.loginBtnId).performClick();
		assertEquals(login.getString(R.string.enterUserNamePlease), ShadowToast.getTextOfLatestToast());
		name.setText("alice");
		login.findViewById(R.id.loginBtnId).performClick();
		assertEquals(login.getString(R.string.enterUserPwdPlease), ShadowToast.getTextOfLatestToast());
		pwd.setText("ab");
		login.findViewById(R.id.loginBtnId).performClick();
		assertEquals(login.getString(R.string.enterRightPwdPlease), ShadowToast.getTextOfLatestToast());

		pwd.setText("wrong123");
		login.findViewById(R.id.loginBtnId).performClick();
		// Input that passes the local checks goes to the server, whose error shows in a dialog,
		// and no session is kept.
		waitFor(() -> latestDialogText().contains("Wrong password"));
		assertFalse(LearnMateActivity.hasLogined());

		pwd.setText("alice123");
		login.findViewById(R.id.loginBtnId).performClick();
		// A successful login finishes the login screen and then starts the remembered screen.
		waitFor(() -> login.isFinishing());
		assertTrue(LearnMateActivity.hasLogined());
		assertEquals(MyCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static void pressBack(HomePageActivity home) {
		// A full press is a down and an up event. Idling the main looper runs whatever the key
		// handling posted before the test checks.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
