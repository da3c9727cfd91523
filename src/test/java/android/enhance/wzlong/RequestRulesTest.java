/*
 * Checks, against a local HTTP server, how AsyncRequestTask turns the server's envelope into a
 * result or a CommunicationException. It also checks what a request sends (form body, session
 * cookie, user agent), how the session id is kept, and that DESUtil.decrypt reverses DES
 * encryption under DESUtil.KEY. The handler records the last body, cookie and agent, and picks the
 * status and answer from the path's ending, so each test aims at one case by its URL.
 */
package android.enhance.wzlong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsyncRequestTask;
import android.enhance.wzlong.exception.CommunicationException;
import android.enhance.wzlong.utils.DESUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The rules the app's requests rest on: NetWorkUtil's error codes, the envelope, the form and DESUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestRulesTest {
	private HttpServer server;
	private String base;
	/**
	 * Overwritten by every request, so a test reads them right after the request it checks.
	 */
	private String lastBody, lastCookie, lastAgent;

	@Before
	public void startServer() throws Exception {
		// Robolectric keeps one class loader across tests: the library must use this test's application.
		ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", null);
		RuntimeEnvironment.getApplication().onCreate();
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastBody = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			lastCookie = exchange.getRequestHeaders().getFirst("cookie");
			lastAgent = exchange.getRequestHeaders().getFirst("user-agent");
			String path = exchange.getRequestURI().getPath();
			// 404 and 500 still carry the normal code-0 body, so those errors come from the HTTP
			// status alone.
			int status = path.endsWith("missing") ? 404 : path.endsWith("broken") ? 500 : 200;
			// The data field is itself JSON text inside a string, which the task parses into the
			// result type; for /ok the result map holds path "/ok".
			String answer = path.endsWith("denied") ? "{\"code\":31,\"data\":\"Session expired\"}"
					: "{\"code\":0,\"data\":\"{\\\"path\\\":\\\"" + path + "\\\"}\",\"jsessionid\":\"S-1\"}";
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Object[] request(String url, Map<String, Object> params) throws Exception {
		// Index 0 receives the result from onCall, index 1 the Throwable from onError.
		final Object[] outcome = new Object[2];
		AsyncRequestTask<Map> task = new AsyncRequestTask<Map>(new AsyncRequestTask.CallBack<Map>() {
			@Override public void onCall(Map result) { outcome[0] = result; }
			@Override public void onError(Throwable t) { outcome[1] = t; }
		}, Map.class, url, null, params, true);
		// Runs the request in the background, and get waits up to 10 seconds for it. Idling the
		// main looper then runs whatever the task posted there, so the callbacks have fired before
		// outcome is read.
		task.execute();
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return outcome;
	}

	@Test
	public void envelopeGivesEntityAndKeepsSessionAndFormArrivesWhole() throws Exception {
		// A known id set first tells apart the cookie sent, S-0, from the id stored from the
		// answer, S-1.
		SystemConfig.setJsessionidValue("S-0");
		Object[] outcome = request(base + "ok", MapUtil.getMap(new String[] {"name", "empty", "note"},
				new Object[] {"张三", "", "a&b=c"}));
		assertNull(outcome[1]);
		assertEquals("/ok", ((Map<?, ?>) outcome[0]).get("path"));
		Map<String, String> form = new java.util.HashMap<String, String>();
		// Splitting on & and = works only because values arrive URL-encoded: "a&b=c" comes as one
		// pair and decodes back whole.
		for (String pair : lastBody.split("&")) {
			form.put(URLDecoder.decode(pair.split("=")[0], "UTF-8"), URLDecoder.decode(pair.split("=")[1], "UTF-8"));
		}
		assertEquals("张三", form.get("name"));
		assertEquals("a&b=c", form.get("note"));
		// A parameter with an empty value is left out of the body entirely.
		assertTrue(!form.containsKey("empty"));
		assertEquals("JSESSIONID=S-0", lastCookie);
		assertEquals("Android", lastAgent);
		assertEquals("S-1", SystemConfig.getJsessionidValue());
	}

	@Test
	public void errorsBecomeTheirCodes() throws Exception {
		CommunicationException denied = (CommunicationException) request(base + "denied", null)[1];
		assertEquals(31, denied.errorCode);
		// An error code from the envelope is passed through unchanged, and errorInCommunication is
		// true for it.
		assertTrue(denied.errorInCommunication);
		assertEquals(3, ((CommunicationException) request(base + "missing", null)[1]).errorCode);
		assertEquals(4, ((CommunicationException) request(base + "broken", null)[1]).errorCode);
		int closedPort;
		// The socket is closed when the try ends, leaving the port with nothing listening, so the
		// request is refused; that gives 3, the same as a 404.
		try (ServerSocket socket = new ServerSocket(0)) { closedPort = socket.getLocalPort(); }
		CommunicationException refused = (CommunicationException) request("http://127.0.0.1:" + closedPort + "/", null)[1];
		assertEquals(3, refused.errorCode);
	}

	@Test
	public void desDecryptReadsWhatItsKeyEncrypted() throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DESUtil.KEY.getBytes("UTF-8"))));
		StringBuilder hex = new StringBuilder();
		// Encrypts with the JDK under the same key and writes the bytes as two-digit lowercase
		// hex, the form decrypt takes; the UTF-8 plain text comes back with its Chinese characters
		// intact.
		for (byte b : cipher.doFinal("files/课件.pdf".getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		assertEquals("files/课件.pdf", DESUtil.decrypt(hex.toString()));
	}
}
