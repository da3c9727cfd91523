package com.calledor.lms.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.dao.SqlClientDaoImpl;
import android.enhance.wzlong.utils.FileUtil;
import android.os.Looper;

import com.calledor.lms.client.activity.HomePageActivity;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.CommunicationImpl;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.userinfo.LoginInfo;

import java.util.function.BooleanSupplier;

import lmsstub.LmsStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's job tests start from here: a fresh stand-in LMS server, the app pointed at it, and a login helper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LmsAppTest {
	protected LmsStubServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Robolectric keeps one class loader across tests: the app's singletons must not carry the last test's context.
		ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", null);
		ReflectionHelpers.setStaticField(BaseApplication.class, "currentActivity", null);
		ReflectionHelpers.setStaticField(CommunicationImpl.class, "communicationImpl", null);
		ReflectionHelpers.setStaticField(FileUtil.class, "appMainDirectory", null);
		SqlClientDaoImpl.sqlClientDaoImplMap.clear();
		BaseActivity.baseActivityList.clear();
		HomePageActivity.hasPushed = false;
		SystemConfig.alertDialogCount = 0;
		app = RuntimeEnvironment.getApplication();
		app.onCreate();
		server = LmsStubServer.start(0);
		SystemConfig.setSystemConfig(Constants.SERVER_URL_CONFIG, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in as the app does after LoginActivity's request, so a test can start behind the login. */
	protected LoginInfo login(String user, String password) {
		final LoginInfo[] result = new LoginInfo[1];
		final Throwable[] error = new Throwable[1];
		CommunicationImpl.getInstance(null).loginSystem(new MyCallBack<LoginInfo>() {
			@Override
			public void onCall(LoginInfo loginInfo) {
				result[0] = loginInfo;
			}

			@Override
			public void onError(Throwable t) {
				error[0] = t;
			}
		}, user, password);
		waitFor(() -> result[0] != null || error[0] != null);
		if (error[0] != null) throw new AssertionError(error[0]);
		LearnMateActivity.setUserLoginInfo(result[0]);
		return result[0];
	}

	/** Starts an activity with the intent its caller would send, through create, start and resume. */
	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		Intent i = intent == null ? new Intent() : intent;
		i.setClass(app, activityClass);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, i);
		return controller.setup().get();
	}

	/** The texts the latest dialog shows, joined by new lines ("" when none was shown). */
	protected static String latestDialogText() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
	}

	/** The texts of a view and its children, joined by new lines. */
	protected static String texts(android.view.View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof android.widget.TextView) all.append(((android.widget.TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
		}
		return all.toString();
	}

	/** The activity the app started last, as its intent. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}
}
