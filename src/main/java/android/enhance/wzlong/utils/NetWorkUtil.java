/*
 * Sends HTTP requests and downloads files over HttpURLConnection. requestService checks
 * connectivity, sorts the parameters into text pairs and files, then sends either a query string
 * (GET, or form-encoded POST) or a multipart body, with headers from setHeaders on every request.
 * Its failures surface as CommunicationException with a numeric code: 1 no network, 2 timeout, 3
 * unknown route or client error, 4 server error, 5 anything else. read drains and closes a stream
 * into a byte array for response bodies and uploaded files alike.
 */
package android.enhance.wzlong.utils;

import android.content.Context;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.exception.CommunicationException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @描述: 网络请求工具
 */
public class NetWorkUtil {

	/**
	 * Written between multipart parts and named in the content-type header; both uses take this
	 * one value, so they always agree.
	 */
	private static final String BOUNDARY = "----LearnMateFormBoundary";

	private NetWorkUtil() {

	}

	/**
	 * @描述: 当前是否有可用的网络连接
	 */
	public static final boolean hasNetWorkConection() {
		// A missing ConnectivityManager or no active network both count as offline.
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @描述: 请求服务，返回去掉首尾空白的响应文本
	 * @param url 请求地址
	 * @param headerMap 附加的请求头（覆盖同名的配置请求头）
	 * @param paramMap 请求参数，空值不发送；List 或数组按多个同名参数发送；含 File 时按 multipart 上传
	 * @param isPost POST 或 GET
	 */
	public static final String requestService(String url, Map<String, String> headerMap,
			Map<String, Object> paramMap, boolean isPost) throws Exception {
		// Checked before anything else, so with no network the call fails with code 1 and opens no
		// connection.
		if (!hasNetWorkConection()) {
			throw new CommunicationException(1, "Network is breaked", false);
		}
		// params collects name/value text pairs in map order; files collects name/File pairs, and
		// any entry there forces a multipart body.
		List<String[]> params = new ArrayList<String[]>();
		List<Object[]> files = new ArrayList<Object[]>();
		if (!MapUtil.isEmpty(paramMap)) {
			for (Entry<String, Object> param : paramMap.entrySet()) {
				Object value = param.getValue();
				// A File becomes an upload part; a Collection or array is flattened into repeated
				// pairs with the same name, e.g. {"id": [1, 2]} gives id=1&id=2; null or empty
				// values are dropped by addParam.
				if (value instanceof File) {
					files.add(new Object[] {param.getKey(), value});
				} else if (value instanceof Collection) {
					for (Object item : (Collection<?>) value) addParam(params, param.getKey(), item);
				} else if (value instanceof Object[]) {
					for (Object item : (Object[]) value) addParam(params, param.getKey(), item);
				} else {
					addParam(params, param.getKey(), value);
				}
			}
		}
		HttpURLConnection conn = null;
		try {
			String query = toQuery(params);
			// A URL that already has '?' gets '&' before the query, e.g. "a?x=1" with y=2 becomes
			// "a?x=1&y=2"; an empty query or a POST leaves the URL unchanged.
			conn = (HttpURLConnection) new URL(isPost || query.length() == 0 ? url
					: url + (url.indexOf('?') == -1 ? "?" : "&") + query).openConnection();
			// 15 s to connect and 30 s between reads; running out raises SocketTimeoutException,
			// which becomes code 2 below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(isPost ? "POST" : "GET");
			// Headers go on before the body is written, since a connection takes no new request
			// properties once its output stream has opened it.
			setHeaders(conn, headerMap);
			if (isPost) {
				conn.setDoOutput(true);
				byte[] body;
				// Without files the POST body is the same URL-encoded query; with any file both
				// text pairs and files go into the multipart body instead.
				if (files.isEmpty()) {
					conn.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = query.getBytes("UTF-8");
				} else {
					conn.setRequestProperty("content-type", "multipart/form-data; boundary=" + BOUNDARY);
					body = toMultipart(params, files);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// getResponseCode sends the request if needed and waits for the status: 400 to 499
			// gives code 3, 500 and up code 4, and anything below 400 goes on to read the body.
			int responseCode = conn.getResponseCode();
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
					&& responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new CommunicationException(3, "Route not found", false);
			} else if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new CommunicationException(4, "Server process errror", false);
			}
			return new String(read(conn.getInputStream()), "UTF-8").trim();
		} catch (CommunicationException e) {
			throw e;
		} catch (SocketTimeoutException e) {
			throw new CommunicationException(2, e.getMessage(), false);
		} catch (UnknownHostException e) {
			throw new CommunicationException(3, "Route not found", false);
		} catch (ConnectException e) {
			throw new CommunicationException(3, "Route not found", false);
		} catch (Exception e) {
			// Everything else, such as I/O errors while writing or reading, a malformed URL or a
			// failure inside setHeaders, becomes code 5.
			throw new CommunicationException(5, "Response timeout or can not find the target server", false);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * @描述: 下载文件到指定路径
	 * @param isCover true 时覆盖已有内容，false 时已有内容的文件不再下载
	 */
	public static final void downloadFile(String url, String savePath, boolean isCover) throws Exception {
		// A missing file has length 0, so with isCover false only a file that already has content
		// is kept, and then no request is made.
		File file = new File(savePath);
		if (!isCover && file.length() > 0) return;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			setHeaders(conn, null);
			// Only 200 is accepted: 500 and up throws code 4 and any other status throws code 3;
			// unlike requestService there is no network check, and connect or read errors
			// propagate unwrapped.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new CommunicationException(conn.getResponseCode() >= HttpURLConnection.HTTP_INTERNAL_ERROR ? 4 : 3,
						"Download failred [" + url + "]", false);
			}
			// The whole body is buffered before the file is opened, so a failed read leaves any
			// existing file untouched.
			byte[] data = read(conn.getInputStream());
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Uses the value's toString; null values and values whose text is empty never reach the query
	 * or the multipart body.
	 */
	private static void addParam(List<String[]> params, String key, Object value) {
		if (value != null && !"".equals(value.toString())) {
			params.add(new String[] {key, value.toString()});
		}
	}

	/**
	 * Encodes name and value with URLEncoder in UTF-8, which turns spaces into '+', e.g. [["q","a
	 * b"],["n","1"]] gives "q=a+b&n=1"; an empty list gives "".
	 */
	private static String toQuery(List<String[]> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String[] param : params) {
			if (query.length() > 0) query.append('&');
			query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * Text parts come first, then each file part with its file name and application/octet-stream
	 * type, the file read fully into memory; the closing boundary ends with "--".
	 */
	private static byte[] toMultipart(List<String[]> params, List<Object[]> files) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] param : params) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"\r\n\r\n" + param[1] + "\r\n").getBytes("UTF-8"));
		}
		for (Object[] file : files) {
			File f = (File) file[1];
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file[0]
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			body.write(read(new FileInputStream(f)));
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	/**
	 * The session cookie, then the configured request headers with "${user_info}" filled in, then the caller's.
	 */
	private static void setHeaders(HttpURLConnection conn, Map<String, String> headerMap) throws Exception {
		// setRequestProperty replaces a value already set under the same name, so a configured
		// header can replace the cookie and a caller header can replace both.
		String cookieVal = SystemConfig.getCookieValue();
		if (!StringUtil.isEmpty(cookieVal)) {
			conn.setRequestProperty("cookie", cookieVal);
		}
		String headerInfo = SystemConfig.getSystemConfig("REQUEST_HEADER_INFO", "");
		if (!StringUtil.isEmpty(headerInfo)) {
			// The quoted placeholder, quotes included, is replaced by the text from
			// getUserLoginHeadInfo before the map is built, so that text takes the place of a
			// whole quoted value.
			Map<String, Object> requestHeaderInfoMap = JsonUtil.jsonToMap(headerInfo.replace("\"${user_info}\"",
					BaseApplication.getAppContext().getUserLoginHeadInfo()));
			for (Entry<String, Object> requestHeaderInfo : requestHeaderInfoMap.entrySet()) {
				conn.setRequestProperty(requestHeaderInfo.getKey(), requestHeaderInfo.getValue().toString());
			}
		}
		if (!MapUtil.isEmpty(headerMap)) {
			for (Entry<String, String> header : headerMap.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
	}

	/**
	 * Copies in 8 KB chunks until end of stream and closes the stream even when a read fails.
	 */
	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
