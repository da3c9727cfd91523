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
import android.enhance.wzlong.widget.FlingGallery;
import android.enhance.wzlong.widget.ScrollGridView;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.lms.client.activity.HomePageActivity;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.CommunicationImpl;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.userinfo.LoginInfo;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import lmsstub.LmsStubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

	/** Starts home as the launcher does, past the boot image, and waits for its poster and version requests. */
	protected HomePageActivity startHome() {
		HomePageActivity home = start(HomePageActivity.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		FlingGallery gallery = (FlingGallery) home.findViewById(R.id.homePageLogoGalleryId);
		waitFor(() -> gallery.getBaseAdapter() != null && home.getAsyncTaskList().isEmpty());
		return home;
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

	/** Like waitFor, with the main looper's clock moving on 50 ms at a time, as lists lay out their rows on delayed posts. */
	protected static void settle(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** A finger's tap on the middle of the part of a view that is on screen, through its window as a user's touch goes. */
	protected static void tap(View view) {
		tap(view, 0.5f);
	}

	/** A finger's tap at the given share of the width of the part of a view that is on screen, half way down. */
	protected static void tap(View view, float shareOfWidth) {
		Rect shown = new Rect();
		assertTrue("not on screen", view.getGlobalVisibleRect(shown));
		float x = shown.left + shown.width() * shareOfWidth, y = shown.exactCenterY();
		long down = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the sure button of the dialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.sureBtnId).performClick();
	}

	/** The text of the text view with the id in the activity's window. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the text view with the id under parent. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clicks the tab at index of the screen's bottom bar. */
	protected static void tab(Activity activity, int index) {
		tab(activity.findViewById(R.id.bottomOperateBarWidgetId), index);
	}

	/** Clicks the tab at index of a tab bar. */
	protected static void tab(View bar, int index) {
		((ViewGroup) ((ViewGroup) bar).getChildAt(index)).getChildAt(0).performClick();
	}

	/** The first view under root (root included) that matches, or null. */
	protected static View find(View root, Predicate<View> match) {
		if (match.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Scrolls a ScrollGridView to a row and waits until the row is shown; returns its view. */
	protected static View shownRow(ScrollGridView grid, int position) {
		grid.scrollToPosition(position);
		// The grid lays out, scrolls and fills its rows on 16 ms timers and a thread of its own.
		settle(() -> grid.getItemViewBySpecifyPosition(position) != null);
		return grid.getItemViewBySpecifyPosition(position);
	}

	/** Taps a row of a ScrollGridView as a finger does, once it is shown. */
	protected static void tapRow(ScrollGridView grid, int position) {
		tap((View) shownRow(grid, position).getParent());
	}

	/** The bytes of a file the stand-in server serves under files/. */
	protected static byte[] serverFile(String name) throws IOException {
		try (InputStream in = LmsStubServer.class.getResourceAsStream("files/" + name)) {
			return in.readAllBytes();
		}
	}

	/** The first row of a server state list whose keys hold the given values (key, value, key, value...), or null. */
	protected JSONObject row(String list, Object... keyValues) {
		synchronized (server) {
			JSONArray rows = server.state().optJSONArray(list);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject candidate = rows.optJSONObject(i);
				boolean all = true;
				for (int k = 0; k < keyValues.length; k += 2) {
					all &= String.valueOf(keyValues[k + 1]).equals(candidate.opt((String) keyValues[k]) + "");
				}
				if (all) return candidate;
			}
			return null;
		}
	}
}
