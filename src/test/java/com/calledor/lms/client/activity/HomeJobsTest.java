/*
 * Drives the home page through Robolectric against the `server` object from the `LmsAppTest` base,
 * checking which screen each tile, poster and scanned QR code starts and with which extras. Each
 * test starts screens with `start()` and reads the intent a click produced with `nextStarted()`.
 * It polls with `waitFor()` until the app's requests have answered. Server state is read and
 * changed only inside a `synchronized (server)` block. The `scan` helper draws a real QR code into
 * a camera preview frame, so the capture screen decodes an actual image and its result is handed
 * back to the home page. The web page and communications cases check the URL, headers and cookie a
 * `WebView` receives, and what an upload leaves in the server state.
 */
package com.calledor.lms.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.utils.FileUtil;
import android.enhance.wzlong.widget.FlingGallery;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.LmsAppTest;
import com.calledor.lms.client.R;
import com.calledor.lms.client.aatest.CommuTestActivity;
import com.calledor.lms.client.activity.announ.AnnounceActivity;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.activity.course.CourseCenterActivity;
import com.calledor.lms.client.activity.exam.ExamCenterActivity;
import com.calledor.lms.client.activity.knowquestion.KnowQuestionCenterActivity;
import com.calledor.lms.client.activity.resourse.ResourseCenterActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Home tiles and posters, scanning a QR code, the web page with the session cookie, the communications test screen. */
public class HomeJobsTest extends LmsAppTest {

	@Test
	public void tilesOpenTheirScreensGoingThroughLoginWhenNeeded() {
		HomePageActivity home = startHome();
		// Nobody is logged in yet, so the class tile starts the login screen first, and the screen
		// it asked for only starts once the login succeeds.
		home.findViewById(R.id.funClassFlagId).performClick();
		LoginActivity login = start(LoginActivity.class, nextStarted());
		((EditText) login.findViewById(R.id.userNameEditId)).setText("alice");
		((EditText) login.findViewById(R.id.userPwdEditId)).setText("alice123");
		login.findViewById(R.id.loginBtnId).performClick();
		// The target intent is started only after the login screen finishes, so `nextStarted()`
		// must be read after this wait and not before.
		waitFor(login::isFinishing);
		Intent target = nextStarted();
		assertEquals(CourseCenterActivity.class.getName(), target.getComponent().getClassName());
		// The class tile and the course tile open the same screen, told apart by `ENTITY_TYPE`:
		// `CLASS` here, `ONLINE` for the course tile at the end of the loop.
		assertEquals("CLASS", target.getStringExtra("ENTITY_TYPE"));

		// Each row pairs a tile's view id with the activity its click must start. The rows are
		// `Object` so ids and classes share one table, and they are cast back in the loop. The
		// session is now open, so none of these go through login.
		Object[][] tiles = { { R.id.funCourseFlagId, CourseCenterActivity.class }, { R.id.funExamFlagId, ExamCenterActivity.class },
				{ R.id.funResourseFlagId, ResourseCenterActivity.class }, { R.id.funKnowledgeFlagId, KnowQuestionCenterActivity.class },
				{ R.id.funAnnounFlagId, AnnounceActivity.class }, { R.id.funPersonalCenterFlagId, MyCenterActivity.class },
				{ R.id.funMessageFlagId, MessageActivity.class }, { R.id.funCreditPointFlagId, UserRankListActivity.class },
				{ R.id.funScanFlagId, CaptureActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			target = nextStarted();
			assertEquals(((Class<?>) tile[1]).getName(), target.getComponent().getClassName());
			// `tile[0]` holds a boxed `Integer`, and `equals` compares it with the autoboxed id
			// value.
			if (tile[0].equals(R.id.funCourseFlagId)) assertEquals("ONLINE", target.getStringExtra("ENTITY_TYPE"));
		}
	}

	@Test
	public void aPosterOpensItsActivityOrItsWebPage() {
		login("alice", "alice123");
		HomePageActivity home = startHome();
		FlingGallery gallery = (FlingGallery) home.findViewById(R.id.homePageLogoGalleryId);
		// The gallery starts on its first poster, which links to an activity, so the tap opens the
		// detail screen for entity 100.
		tap(gallery);
		Intent detail = nextStarted();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(100L, detail.getLongExtra("ENTITY_ID", 0));

		((ViewGroup) home.findViewById(R.id.pageFlagWidgetId)).getChildAt(1).performClick();
		// Clicking the second page indicator moves the gallery to the second poster, which links
		// to a web page instead of an activity.
		tap(gallery);
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The page path is relative, and the app prefixes the server's base URL, which ends with a
		// slash.
		assertEquals(server.url() + "files/announcement.html", web.getStringExtra("WEB_URL"));
	}

	@Test
	public void aScannedCodeIsCalledOrOpenedOrHandedToTheBrowser() throws Exception {
		login("alice", "alice123");
		HomePageActivity home = startHome();
		// The QR payload carries the domain without its trailing slash. The app joins it to the
		// content path, and method 2 below ends at `server.url()` plus the path.
		String domain = server.url().substring(0, server.url().length() - 1);

		// Method 1 makes the app call the URL and show the reply in a dialog. The server then
		// holds one sign for user 1 on activity 103.
		scan(home, "{\"domain\":\"" + domain + "\",\"content\":\"cosmgt/attendance!sign.action?id=103\",\"method\":1,\"title\":\"Signing in\"}");
		waitFor(() -> latestDialogText().contains("Signed in to"));
		synchronized (server) {
			assertEquals(1, row("attendances", "userId", 1, "activityId", 103).getJSONArray("signs").length());
		}

		// Method 2 opens the joined URL in the web page screen instead of calling it.
		scan(home, "{\"domain\":\"" + domain + "\",\"content\":\"files/announcement.html\",\"method\":2,\"title\":\"Notice\"}");
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "files/announcement.html", web.getStringExtra("WEB_URL"));

		// Text that is not a JSON payload goes out as a plain `ACTION_VIEW` intent for another app
		// to open.
		scan(home, "http://other.example/page.html");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://other.example/page.html", view.getDataString());
	}

	@Test
	public void aWebPageCarriesTheSessionCookieHeadersAndParameters() throws Exception {
		// The session id comes from the login's session info, and the `WebView`'s cookie must
		// carry that same value.
		String session = login("alice", "alice123").getSessionInfo().getValue();
		// Passes a header map and a parameter map. The checks below show the parameter appended as
		// a query string and the header sent with the load.
		IntentUtil.jumpToWebViewActivity(app, "Notice", "files/announcement.html", false, false,
				Collections.singletonMap("X-Client", "test"), Collections.<String, Object>singletonMap("page", 2), true);
		WebViewActivity page = start(WebViewActivity.class, nextStarted());
		assertEquals("Notice", text(page, R.id.headTextViewId));
		WebView webView = webView(page.getWindow().getDecorView());
		// The `{page: 2}` map becomes `?page=2` on the base URL plus path.
		String url = server.url() + "files/announcement.html?page=2";
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
		assertEquals("test", headers.get("X-Client"));
		// `user-data` is added by the app itself, next to the caller's `X-Client` header.
		assertTrue(headers.containsKey("user-data"));
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + session));

		// Loaded before showing: the app fetches the page itself and shows what came back.
		IntentUtil.jumpToWebViewActivity(app, "", "files/announcement.html", true, false, null, null, true);
		// With the first flag true and an empty title, the head bar is hidden, and the content
		// arrives later through `loadData` instead of a URL load.
		page = start(WebViewActivity.class, nextStarted());
		WebView before = webView(page.getWindow().getDecorView());
		assertEquals(View.GONE, page.findViewById(R.id.headLayoutId).getVisibility());
		// The fetch answers after the screen is up, so poll until the `WebView` has been given
		// data.
		waitFor(() -> shadowOf(before).getLastLoadData() != null);
		// The expected body is trimmed, so whitespace around the server file's content does not
		// count.
		assertEquals(new String(serverFile("announcement.html"), "UTF-8").trim(), shadowOf(before).getLastLoadData().data);
	}

	@Test
	public void theCommunicationsTestScreenUploadsToTheConfiguredServerAndOpensItsList() throws Exception {
		// The communications screen takes its server from this config key, so point it at the test
		// server before opening the screen.
		SystemConfig.setSystemConfig("TEST_SERVER_URL_CONFIG", server.url());
		// The upload reads its photo from this fixed path under the SD card's `Pictures` folder,
		// so a poster image from the server files is written there first.
		File photo = new File(FileUtil.getSdCardMainDirectory() + "Pictures" + File.separator + "应用图片_108.png");
		photo.getParentFile().mkdirs();
		byte[] png = serverFile("poster_1.png");
		Files.write(photo.toPath(), png);

		CommuTestActivity screen = start(CommuTestActivity.class, null);
		screen.findViewById(R.id.test_btn_01_id).performClick();
		// The first button's outcome shows up only in the log, so wait for the `Saved user` line,
		// then require `"code":0` in that same line.
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Saved user")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Saved user") && log.msg.contains("\"code\":0")));
		// Exactly one user is stored, with the fields the screen sends. `photoSize` equal to the
		// PNG's byte count shows the whole file went up.
		assertEquals(1, webTestUsers().length());
		JSONObject user = webTestUsers().getJSONObject(0);
		assertEquals("奥巴马_3", user.getString("name"));
		assertEquals("男", user.getString("sex"));
		assertEquals(55, user.getInt("age"));
		assertEquals(png.length, user.getInt("photoSize"));

		// The second button opens the user list page on the configured server, not on the app's
		// own base URL.
		screen.findViewById(R.id.test_btn_02_id).performClick();
		Intent list = nextStarted();
		assertEquals(WebViewActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(server.url() + "web_test/user/user!list.action", list.getStringExtra("WEB_URL"));
	}

	/** Scans a QR code holding the text: the Scan tile, a camera frame showing the code, and the result handed back to home. */
	private void scan(HomePageActivity home, String text) throws Exception {
		// The scan tile starts the capture screen. The request intent is kept, because the result
		// is delivered against it below.
		home.findViewById(R.id.funScanFlagId).performClick();
		Intent request = nextStarted();
		// `new Intent(request)` gives the screen a copy, so starting it does not touch the intent
		// passed back to `receiveResult`.
		CaptureActivity capture = start(CaptureActivity.class, new Intent(request));
		// The capture screen's camera sits in a private field. The preview size read from it fixes
		// the frame's dimensions.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame: the luminance plane (white, the code in black) and a neutral chroma plane.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 in every byte gives a neutral chroma plane. The luminance plane is overwritten by
		// the loop below.
		Arrays.fill(frame, (byte) 128);
		// The code is square and as tall as the preview, so it fits if the frame is at least as
		// wide as it is high. For a 640×480 preview it is 480×480, and columns 480 to 639 stay
		// white.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The luminance byte for pixel `(x, y)` sits at `y * width + x`. A set module
				// becomes black (0), and anything else, including columns past the code, becomes
				// white (255).
				frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		// The frame is decoded during this callback, so the capture screen is already finishing
		// when it returns, as the next line requires.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		// Delivers the capture screen's result code and intent to the home page, as the system
		// would when the capture screen closes.
		shadowOf(home).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private JSONArray webTestUsers() {
		synchronized (server) {
			// `optJSONArray` gives null when the server state has no `webTestUsers` yet, so
			// callers must not expect an empty array.
			return server.state().optJSONArray("webTestUsers");
		}
	}

	private static WebView webView(View view) {
		// Returns the first `WebView` the base class's `find` meets in the window's view tree.
		return (WebView) find(view, v -> v instanceof WebView);
	}
}
