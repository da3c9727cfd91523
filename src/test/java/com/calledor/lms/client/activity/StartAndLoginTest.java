package com.calledor.lms.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.enhance.wzlong.widget.FlingGallery;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A1 the start and A2 the login, through the real screens against the stand-in server. */
public class StartAndLoginTest extends LmsAppTest {

	@Test
	public void startShowsTheServersPostersAfterTheBootImage() {
		HomePageActivity home = start(HomePageActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(null, home.findViewById(R.id.homePageLogoGalleryId));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		final FlingGallery gallery = (FlingGallery) home.findViewById(R.id.homePageLogoGalleryId);
		waitFor(() -> gallery.getBaseAdapter() != null);
		assertEquals(2, gallery.getBaseAdapter().getCount());
		assertTrue(new File(LearnMateActivity.getFolderMainPath("poster" + File.separator + "1501")).list().length > 0);
	}

	@Test
	public void loginGoesOnToThePageThatAskedAndWrongInputIsRefused() {
		HomePageActivity home = start(HomePageActivity.class, new Intent(Intent.ACTION_MAIN));
		assertTrue(home.reLogin(MyCenterActivity.class.getName(), null, null));
		LoginActivity login = start(LoginActivity.class, nextStarted());
		EditText name = (EditText) login.findViewById(R.id.userNameEditId);
		EditText pwd = (EditText) login.findViewById(R.id.userPwdEditId);

		login.findViewById(R.id.loginBtnId).performClick();
		assertEquals(login.getString(R.string.enterUserNamePlease), ShadowToast.getTextOfLatestToast());
		name.setText("alice");
		pwd.setText("ab");
		login.findViewById(R.id.loginBtnId).performClick();
		assertEquals(login.getString(R.string.enterRightPwdPlease), ShadowToast.getTextOfLatestToast());

		pwd.setText("wrong123");
		login.findViewById(R.id.loginBtnId).performClick();
		waitFor(() -> latestDialogText().contains("Wrong password"));
		assertFalse(LearnMateActivity.hasLogined());

		pwd.setText("alice123");
		login.findViewById(R.id.loginBtnId).performClick();
		waitFor(() -> login.isFinishing());
		assertTrue(LearnMateActivity.hasLogined());
		assertEquals(MyCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
