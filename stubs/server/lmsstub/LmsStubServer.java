// Stand-in for the LMS server the app talks to: a small working replacement on the JDK's HTTP server.
package lmsstub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the LMS server. Every answer is computed from one JSON state, loaded from
 * lmsstub/seed.json on the class path, that the requests read and change. Answers use the
 * envelope the app reads: {"code":0,"data":"<JSON text>"}, or code &gt; 0 with a message.
 * Files under lmsstub/files/ are served at files/... with Range support.
 * <p>
 * Tests: {@code LmsStubServer s = LmsStubServer.start(0); s.url(); s.state(); s.stop();}
 * Alone: {@code java ... lmsstub.LmsStubServer 8080}.
 * <p>
 * Seed users (login name / password): alice / alice123, bob / bob123, carol / carol123 (an
 * instructor). Sessions live in state "sessions" (removing one ends it: the next call answers 31).
 * Addresses that need no session: j_spring_security_check, j_spring_security_logout,
 * mobile!home.action (with intercept=false), mobile!checkNewVersion.action, mobile!getTools.action,
 * files/..., web_test/...; every other address answers 31 without one.
 */
public class LmsStubServer {

	/** Error codes the app knows (VisitExceptionProcessor). */
	static final int SESSION_OUT = 31, LOGIN_VERIFY = 32, NOT_EXIST = 33, NO_POWER = 34, NOT_ENROLLED = 35,
			UNKNOWN = 36, NO_TEST = 37, FILE_NOT_FOUND = 38, QUESTION_NOT_EXISTS = 39;

	/** A refusal the app shows: an envelope code and its message. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: its parameters (query and body), uploaded files, headers and the session's user. */
	static class Req {
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, String[]> fileNames = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		Headers headers;
		JSONObject session;
		JSONObject user;

		String p(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		List<String> all(String name) {
			List<String> v = params.get(name);
			return v == null ? new ArrayList<String>() : v;
		}

		long l(String name) {
			try {
				return Long.parseLong(p(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean has(String name) {
			return !p(name).isEmpty();
		}

		long uid() {
			return user == null ? 0 : user.optLong("id");
		}
	}

	interface Action {
		Object run(Req r) throws Exception;
	}

	private static final String DATE = "yyyy-MM-dd HH:mm";
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Action> routes = new HashMap<>();
	private final Map<String, Boolean> publicRoutes = new HashMap<>();
	private final Map<String, byte[]> fileCache = new HashMap<>();
	private HttpServer server;
	private ExecutorService executor;
	private JSONObject state;
	final LmsStubActions actions;
	final LmsStubExams exams;

	private LmsStubServer() throws IOException, JSONException {
		InputStream in = LmsStubServer.class.getResourceAsStream("seed.json");
		if (in == null) throw new IOException("lmsstub/seed.json is not on the class path");
		state = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		actions = new LmsStubActions(this);
		exams = new LmsStubExams(this);
		actions.register();
		exams.register();
	}

	/** Starts a server on 127.0.0.1 and the given port (0: any free port) with a fresh state from the seed. */
	public static LmsStubServer start(int port) throws IOException {
		LmsStubServer s;
		try {
			s = new LmsStubServer();
		} catch (JSONException e) {
			throw new IOException("seed.json is not valid JSON", e);
		}
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "lmsstub");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.executor);
		final LmsStubServer fs = s;
		s.server.createContext("/", ex -> fs.handle(ex));
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The address the app's SERVER_URL_CONFIG takes, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The live state; tests read and change it (hold the server's lock while changing it). */
	public synchronized JSONObject state() {
		return state;
	}

	public static void main(String[] args) throws Exception {
		LmsStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("LMS stand-in listening on " + s.url());
		// Serve until the process is stopped (exec:java would otherwise end with main).
		Thread.currentThread().join();
	}

	void route(String path, boolean needsLogin, Action action) {
		routes.put(path, action);
		publicRoutes.put(path, !needsLogin);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			while (path.startsWith("/")) path = path.substring(1);
			if (path.startsWith("files/")) {
				serveFile(ex, path.substring("files/".length()));
				return;
			}
			Req r = readRequest(ex);
			if (path.startsWith("web_test/")) {
				actions.webTest(ex, path, r);
				return;
			}
			Action action = routes.get(path);
			if (action == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("No such address: " + path).getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			JSONObject envelope = new JSONObject();
			String cookie = null;
			synchronized (this) {
				r.session = session(ex.getRequestHeaders());
				r.user = r.session == null ? null : byId("users", r.session.optLong("userId"));
				if (r.user != null) set(r.session, "lastAccess", now());
				try {
					if (r.user == null && !publicRoutes.get(path)) {
						throw new Fail(SESSION_OUT, "Your session has expired, please log in again");
					}
					Object data = action.run(r);
					envelope.put("code", 0);
					envelope.put("data", data == null ? "" : data.toString());
					if (data instanceof JSONObject && ((JSONObject) data).has("sessionInfo") && "j_spring_security_check".equals(path)) {
						String sid = ((JSONObject) data).getJSONObject("sessionInfo").getString("value");
						envelope.put("jsessionid", sid);
						cookie = "JSESSIONID=" + sid + "; Path=/";
					}
				} catch (Fail f) {
					envelope.put("code", f.code);
					envelope.put("data", f.getMessage());
				}
			}
			Headers h = new Headers();
			if (cookie != null) h.add("Set-Cookie", cookie);
			send(ex, 200, "application/json; charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8), h);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
			} catch (IOException | IllegalStateException late) {
				// the answer had already begun
			}
		} finally {
			ex.close();
		}
	}

	void send(HttpExchange ex, int status, String type, byte[] body, Headers extra) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (extra != null) ex.getResponseHeaders().putAll(extra);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** The session named by the request's JSESSIONID cookie, or null. */
	private JSONObject session(Headers headers) {
		List<String> cookies = headers.get("Cookie");
		if (cookies == null) return null;
		for (String line : cookies) {
			for (String part : line.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equalsIgnoreCase("JSESSIONID")) {
					for (JSONObject s : list("sessions")) {
						if (s.optString("id").equals(kv[1].trim())) return s;
					}
				}
			}
		}
		return null;
	}

	/** Starts a session for the user: its id becomes the JSESSIONID cookie. */
	JSONObject newSession(JSONObject user) {
		JSONObject s = o("id", hex(16), "token", hex(8), "userId", user.optLong("id"), "created", now());
		arr("sessions").put(s);
		return s;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		return sb.toString();
	}

	private Req readRequest(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.headers = ex.getRequestHeaders();
		parseQuery(ex.getRequestURI().getRawQuery(), r);
		byte[] body = readAll(ex.getRequestBody());
		String type = r.headers.getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ENGLISH).startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).trim(), r);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), r);
		}
		return r;
	}

	private static void parseQuery(String q, Req r) throws IOException {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			String k = URLDecoder.decode(kv[0], "UTF-8");
			String v = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			r.params.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) break;
			int next = text.indexOf(delim, start);
			if (next < 0) break;
			String part = text.substring(start, next);
			if (part.startsWith("\r\n")) part = part.substring(2);
			if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
				String name = headerValue(head, "name");
				String fileName = headerValue(head, "filename");
				if (name != null) {
					if (fileName != null) {
						r.files.put(name, content);
						r.fileNames.put(name, new String[] {fileName});
					} else {
						r.params.computeIfAbsent(name, x -> new ArrayList<String>()).add(new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) i = head.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = i + key.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- files

	/** A file under lmsstub/files/, or null when there is none. */
	synchronized byte[] file(String name) throws IOException {
		if (name.contains("..")) return null;
		byte[] data = fileCache.get(name);
		if (data == null) {
			InputStream in = LmsStubServer.class.getResourceAsStream("files/" + name);
			if (in == null) return null;
			data = readAll(in);
			fileCache.put(name, data);
		}
		return data;
	}

	/** Serves a file: 200 with all of it, 206 with the rest from a Range start, 416 when the start is at or past the end. */
	void serveFile(HttpExchange ex, String name) throws IOException {
		try {
			byte[] data = file(name);
			if (data == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("File not found: " + name).getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			sendBytes(ex, data, contentType(name));
		} finally {
			ex.close();
		}
	}

	void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Headers h = new Headers();
		h.add("Accept-Ranges", "bytes");
		if (range != null && range.trim().toLowerCase(Locale.ENGLISH).startsWith("bytes=")) {
			String[] se = range.trim().substring(6).split("-", 2);
			long start = se[0].trim().isEmpty() ? 0 : Long.parseLong(se[0].trim());
			long end = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Long.parseLong(se[1].trim()), data.length - 1) : data.length - 1;
			if (start >= data.length) {
				h.add("Content-Range", "bytes */" + data.length);
				send(ex, 416, type, new byte[0], h);
				return;
			}
			h.add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			byte[] part = new byte[(int) (end - start + 1)];
			System.arraycopy(data, (int) start, part, 0, part.length);
			send(ex, 206, type, part, h);
			return;
		}
		send(ex, 200, type, data, h);
	}

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ENGLISH);
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg")) return "image/jpeg";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".html")) return "text/html; charset=UTF-8";
		if (n.endsWith(".wav")) return "audio/wav";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (n.endsWith(".txt") || n.endsWith(".doc")) return "text/plain; charset=UTF-8";
		return "application/octet-stream";
	}

	// ---------------------------------------------------------------- DES (the encrypt side of DESUtil.decrypt)

	/** DES/ECB/PKCS5Padding with the app's DESUtil.KEY (read from the class path), as upper-case hex. */
	static String encrypt(String text) {
		if (text == null || text.isEmpty()) return "";
		try {
			String key = (String) Class.forName("android.enhance.wzlong.utils.DESUtil").getField("KEY").get(null);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- state helpers

	JSONArray arr(String name) {
		JSONArray a = state.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			set(state, name, a);
		}
		return a;
	}

	/** The objects of a state list (a copy of the list, the objects themselves). */
	List<JSONObject> list(String name) {
		JSONArray a = arr(name);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	List<JSONObject> where(String name, Predicate<JSONObject> p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : list(name)) if (p.test(o)) l.add(o);
		return l;
	}

	JSONObject first(String name, Predicate<JSONObject> p) {
		for (JSONObject o : list(name)) if (p.test(o)) return o;
		return null;
	}

	JSONObject byId(String name, long id) {
		return first(name, o -> o.optLong("id") == id);
	}

	/** Like byId, refusing with the code and message when there is none. */
	JSONObject need(String name, long id, int code, String msg) {
		JSONObject o = byId(name, id);
		if (o == null) throw new Fail(code, msg);
		return o;
	}

	/** Adds an object to a list, giving it the next id when it has none. */
	JSONObject add(String name, JSONObject o) {
		if (!o.has("id")) set(o, "id", nextId());
		arr(name).put(o);
		return o;
	}

	int remove(String name, Predicate<JSONObject> p) {
		JSONArray a = arr(name);
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			if (p.test(a.optJSONObject(i))) {
				a.remove(i);
				n++;
			}
		}
		return n;
	}

	long nextId() {
		long id = state.optLong("seq", 1000) + 1;
		set(state, "seq", id);
		return id;
	}

	static String now() {
		return new SimpleDateFormat(DATE, Locale.ENGLISH).format(new Date());
	}

	static long millis(String date) {
		try {
			return date == null || date.isEmpty() ? 0 : new SimpleDateFormat(DATE, Locale.ENGLISH).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sorts rows by the field the request's sortname names (its last dotted part, e.g.
	 * "score.commentscore" sorts by commentscore), in sortorder (ASC or DESC), then cuts page (1-based)
	 * of rp rows: {"total": all rows, "rows": [...]}.
	 */
	static JSONObject page(List<JSONObject> rows, Req r) {
		String sort = r.p("sortname");
		if (sort.contains(".")) sort = sort.substring(sort.lastIndexOf('.') + 1);
		final String key = sort;
		if (!key.isEmpty()) {
			Comparator<JSONObject> c = (a, b) -> {
				Object x = a.opt(key), y = b.opt(key);
				if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
				return String.valueOf(x == null ? "" : x).compareToIgnoreCase(String.valueOf(y == null ? "" : y));
			};
			if ("DESC".equalsIgnoreCase(r.p("sortorder"))) c = c.reversed();
			Collections.sort(rows, c);
		}
		long page = Math.max(1, r.l("page"));
		long rp = r.l("rp") > 0 ? r.l("rp") : 10;
		JSONArray out = new JSONArray();
		for (long i = (page - 1) * rp; i < rows.size() && i < page * rp; i++) out.put(rows.get((int) i));
		return o("total", rows.size(), "rows", out);
	}

	/** A JSON object from key, value pairs. */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	/** JSONObject.put without its checked exception; a null value removes the key. */
	static JSONObject set(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
		return o;
	}

	static boolean contains(String text, String keyword) {
		return keyword == null || keyword.trim().isEmpty()
				|| (text != null && text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT)));
	}
}
