/*
 * Downloads a URL to a local file on an AsyncTask worker thread, optionally resuming from the
 * bytes already saved and throttling reads, and reports through a DownloadedCallBack.
 * doInBackground builds the query string from the parameter map, sets headers, chooses between a
 * fresh and a ranged request, streams the body to the file and publishes progress pairs whose
 * first value selects start or update. Failures are mapped to CommunicationException codes 1 to 5
 * and kept in the error field, which onPostExecute hands to onError when the result is 1; a result
 * of 0 goes to onCompleted and cancellation to onStop. The callback's onError turns those codes
 * into localized messages and, for code 1, at most one app-wide network dialog guarded by
 * SystemConfig's shared counter.
 */
package android.enhance.wzlong.communication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.exception.CommunicationException;
import android.enhance.wzlong.utils.FileUtil;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.NetWorkUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class AsynDownloadTask extends AsyncTask<Integer, Integer, Integer> {

	/**
	 * 最大进度
	 */
	public final static int MAX_PROGRESS = 1000;

	/**
	 * 每读取1KB休眠200毫秒，约5KB每秒
	 */
	public final static long KB_5_SECOND = 200;

	/**
	 * 每读取1KB休眠100毫秒，约10KB每秒
	 */
	public final static long KB_10_SECOND = 100;

	/**
	 * 每读取1KB休眠50毫秒，约20KB每秒
	 */
	public final static long KB_20_SECOND = 50;

	/**
	 * 每读取1KB休眠20毫秒，约50KB每秒
	 */
	public final static long KB_50_SECOND = 20;

	/**
	 * 每读取1KB休眠10毫秒，约100KB每秒
	 */
	public final static long KB_100_SECOND = 10;

	/**
	 * 每读取1KB休眠5毫秒，约200KB每秒
	 */
	public final static long KB_200_SECOND = 5;

	/**
	 * 每读取1KB休眠2毫秒，约500KB每秒
	 */
	public final static long KB_500_SECOND = 2;

	/**
	 * 缓冲区大小
	 */
	private int bufferedSize = 131072;

	/**
	 * 最大限速
	 */
	private long maxDownloadSpeed;

	/**
	 * 文件总大小(字节)
	 */
	private long fileTotalSize;

	/**
	 * 是否断点下载
	 */
	private boolean breakPointDownload;

	/**
	 * 文件已下载大小
	 */
	private long downloadedSize;

	/**
	 * 下载包URL
	 */
	private String downloadUrl;

	/**
	 * header信息
	 */
	private Map<String, String> headerMap;

	/**
	 * 文件保存路径
	 */
	private String fileSavedPath;
	
	/**
	 * 参数编码方式
	 */
	private String encode;
	
	/**
	 * 参数
	 */
	private Map<String, Object> paramMap;

	/**
	 * 异常
	 */
	private Throwable error;

	/**
	 * 执行状态
	 */
	private boolean running;

	/**
	 * 下载进程的流水号
	 */
	private String downloadCode = (System.currentTimeMillis() / 1000) + "_"
			+ (int) (Math.random() * 10000);

	/**
	 * 下载回调
	 */
	private DownloadedCallBack downloadedCallBack;

	/**
	 * 下载回调
	 */
	public static abstract class DownloadedCallBack {

		/**
		 * When true, onError for code 1 also calls alert with the network message, in addition to
		 * the dialog attempt; the no-argument constructor leaves it false.
		 */
		private boolean promitTowTimesInd;

		public DownloadedCallBack() {

		}

		public DownloadedCallBack(boolean promitTowTimesInd) {
			this.promitTowTimesInd = promitTowTimesInd;
		}

		/**
		 * 开始下载前触发
		 * 
		 * @param progress
		 *            进度
		 * @param downloadCode
		 *            本次下载的唯一标识
		 * @param downloadUrl
		 *            下载地址
		 * @param fileSavedPath
		 *            文件保存路径
		 */
		public void onStart(int progress, String downloadCode,
				String downloadUrl, String fileSavedPath) {

			LogUtil.i("The url [" + downloadUrl + "] start to download.\n");
		}

		/**
		 * 进度更新后触发
		 * 
		 * @param progress
		 *            进度
		 * @param downloadCode
		 *            本次下载的唯一标识
		 * @param downloadUrl
		 *            下载地址
		 * @param fileSavedPath
		 *            文件保存路径
		 */
		public void onProgressUpdated(int progress, String downloadCode,
				String downloadUrl, String fileSavedPath) {

			return;
		}

		/**
		 * 已完成
		 * 
		 * @param downloadCode
		 *            本次下载的唯一标识
		 * @param downloadUrl
		 *            下载地址
		 * @param fileSavedPath
		 *            文件保存路径
		 */
		public abstract void onCompleted(String downloadCode,
				String downloadUrl, String fileSavedPath);

		/**
		 * 停止
		 * 
		 * @param downloadCode
		 *            本次下载的唯一标识
		 * @param downloadUrl
		 *            下载地址
		 * @param fileSavedPath
		 *            文件保存路径
		 */
		public void onStop(String downloadCode, String downloadUrl,
				String fileSavedPath) {

			LogUtil.i("The url [" + downloadUrl + "] download stoped.\n");
		}

		/**
		 * 错误
		 * 
		 * @param t
		 *            异常
		 * @param downloadCode
		 *            本次下载的唯一标识
		 * @param downloadUrl
		 *            下载地址
		 * @param fileSavedPath
		 *            文件保存路径
		 */
		public void onError(Throwable t, String downloadCode,
				String downloadUrl, String fileSavedPath) {

			// Message keys are a base name followed by language and country, so a zh_CN locale
			// looks up "networkBreakedzh_CN" in BaseApplication.stringResource.
			Locale locale = BaseApplication.getAppContext().getResources()
					.getConfiguration().locale;

			final String language = locale.getLanguage() + "_"
					+ locale.getCountry();

			if (t instanceof CommunicationException) {

				// Only exceptions built with false in this flag become messages; every exception
				// doInBackground stores is built that way, and any other Throwable is ignored
				// here.
				if (!((CommunicationException) t).errorInCommunication) {

					switch (((CommunicationException) t).errorCode) {
					case 1: {

						final BaseActivity baseActivity = BaseApplication
								.getCurrentActivity();

						// The dialog needs a resumed activity to attach to; when there is none, or
						// another dialog already holds the slot, nothing is shown, though alert
						// below may still run.
						if (baseActivity != null && baseActivity.isResumeInd()) {

							synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
								// alertDialogCount keeps at most one network dialog open app-wide.
								// It is incremented before show and released by either button, by
								// the dialog's window going with its activity, or below if show throws.
								if (SystemConfig.alertDialogCount == 0) {

									SystemConfig.alertDialogCount++;

									try {
										// Cancel releases the slot through one listener, and a
										// second instance watches the decor view so the slot is
										// also released if the window detaches while still held;
										// setCancelable(false) leaves the buttons and detachment
										// as the only ways out.
										new AlertDialog.Builder(baseActivity)
												.setTitle(
														BaseApplication.stringResource
																.get("promit"
																		+ language))
												.setMessage(
														BaseApplication.stringResource
																.get("networkBreaked"
																		+ language))
												.setPositiveButton(
														BaseApplication.stringResource
																.get("sure"
																		+ language),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {

																	SystemConfig.alertDialogCount--;

																	try {
																		// Opens the system settings screen on SDK levels
																		// above 10 and the wireless settings screen on older
																		// ones; a failure to start it is only logged, and
																		// the slot was already released before the attempt.
																		baseActivity
																				.startActivityForResult(
																						new Intent(
																								Build.VERSION.SDK_INT > 10 ? android.provider.Settings.ACTION_SETTINGS
																										: android.provider.Settings.ACTION_WIRELESS_SETTINGS),

																						0);
																	} catch (Exception e) {

																		LogUtil.e(
																				e,
																				"Boot network setting failred.\n");
																	}
																}
															}
														})
												.setNegativeButton(
														BaseApplication.stringResource
																.get("cancel"
																		+ language),
														new AlertCountDecrementListener())
												.setCancelable(false).show().getWindow().getDecorView()
												.addOnAttachStateChangeListener(new AlertCountDecrementListener());
									} catch (Exception e) {

										// show or the window lookup threw, so the slot taken just
										// above is given back and the message falls back to alert.
										SystemConfig.alertDialogCount--;

										alert(BaseApplication.stringResource
												.get("networkBreaked"
														+ language));
									}
								}
							}
						}

						if (promitTowTimesInd) {
							alert(BaseApplication.stringResource
									.get("networkBreaked" + language));
						}

						break;
					}

					// Codes 2 to 5 map to the timeout, route-not-found, server-error and
					// unknown-error messages; any other code shows nothing.
					case 2: {
						alert(BaseApplication.stringResource
								.get("responseTimeout" + language));

						break;
					}

					case 3: {
						alert(BaseApplication.stringResource
								.get("routeNotFound" + language));

						break;
					}

					case 4: {
						alert(BaseApplication.stringResource
								.get("serviceError" + language));

						break;
					}

					case 5: {
						alert(BaseApplication.stringResource
								.get("unknowNetworkError" + language));

						break;
					}
					}
				}
			}
		}

		/**
		 * 告警
		 * 
		 * @param text
		 */
		public void alert(String text) {
			// The default only logs the text; subclasses may override it to show the message to
			// the user.
			LogUtil.e(text);
		}
	}

	/**
	 * The callback may be null, in which case progress and results are dropped. A null or empty
	 * encode skips URL encoding.
	 */
	public AsynDownloadTask(String downloadUrl, Map<String, String> headerMap,
			Map<String, Object> paramMap, String fileSavedPath,
			boolean breakPointDownload, String encode,
			DownloadedCallBack downloadedCallBack) {
		this.downloadUrl = downloadUrl;
		this.headerMap = headerMap;
		this.paramMap = paramMap;
		this.fileSavedPath = fileSavedPath;
		this.breakPointDownload = breakPointDownload;
		this.encode = encode;
		this.downloadedCallBack = downloadedCallBack;
	}

	/**
	 * Same as the full constructor with "UTF-8" as the parameter encoding.
	 */
	public AsynDownloadTask(String downloadUrl, Map<String, String> headerMap,
			Map<String, Object> paramMap, String fileSavedPath,
			boolean breakPointDownload, DownloadedCallBack downloadedCallBack) {
		this(downloadUrl, headerMap, paramMap, fileSavedPath,
				breakPointDownload, "UTF-8", downloadedCallBack);
	}

	/**
	 * Unless replaced through the setter, the code is the construction time in seconds, an
	 * underscore and a random number from 0 to 9999, and it is passed to every callback.
	 */
	public final String getDownloadCode() {
		return downloadCode;
	}

	public final void setDownloadCode(String downloadCode) {
		this.downloadCode = downloadCode;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final String getFileSavedPath() {
		return fileSavedPath;
	}

	/**
	 * 获取进度
	 * 
	 * @return
	 */
	public final int getProgress() {

		// Progress is per mille of fileTotalSize: 250000 of 1000000 bytes gives 0.25 and returns
		// 250; a ratio above 1 is held at 1000.
		float progress = (float) (((float) this.downloadedSize) / this.fileTotalSize);

		if (progress > 1.0f) {
			progress = 1.0f;
		}

		return (int) (MAX_PROGRESS * progress);
	}

	/**
	 * 文件已下载大小
	 * 
	 * @return
	 */
	public final long getDownloadedSize() {
		return downloadedSize;
	}

	/**
	 * 获取文件总长度
	 * 
	 * @return
	 */
	public final long getFileTotalSize() {
		return fileTotalSize;
	}

	public final long getMaxDownloadSpeed() {
		return maxDownloadSpeed;
	}

	/**
	 * The value is the sleep in milliseconds after each read, as in the KB_ constants; with a
	 * limit the buffer drops to 1 KB, so KB_10_SECOND sleeps 100 ms per 1 KB read for about 10 KB
	 * per second, and 0 restores the 128 KB buffer. The buffer is allocated when doInBackground
	 * starts streaming, so a size change made later has no effect, while the sleep value is read
	 * on every pass.
	 */
	public final void setMaxDownloadSpeed(long maxDownloadSpeed) {

		this.maxDownloadSpeed = maxDownloadSpeed;

		// 限速时使用1KB缓冲区
		this.bufferedSize = maxDownloadSpeed == 0 ? 1024 * 128 : 1024;
	}

	public final boolean isRunning() {
		return running;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Integer... params) {

		// running turns true on the worker thread and back to false only in onPostExecute or
		// onCancelled, so isRunning stays true until the result callback has run.
		running = true;

		Integer executeStatus = 0;

		HttpURLConnection conn = null;
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;

		try {

			// A missing connection fails early with code 1, which onError turns into the network
			// dialog.
			if (!NetWorkUtil.hasNetWorkConection()) {
				throw new CommunicationException(1,
						"Network has bean breaked", false);
			}

			if (!MapUtil.isEmpty(this.paramMap)) {

				// Keys are copied first so entries with null or empty-string values can be removed
				// from paramMap itself during iteration without a ConcurrentModificationException;
				// the caller's map is changed.
				Set<String> keySet = new LinkedHashSet<String>(
						paramMap.keySet());

				for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {

					final String paramKey = iter.next();

					Object paramVal = paramMap.get(paramKey);

					if (paramVal == null || paramVal.equals("")) {
						paramMap.remove(paramKey);
					}
				}
			}

			StringBuffer reqUrl = new StringBuffer(this.downloadUrl.endsWith("?") || this.downloadUrl.endsWith("&") ? this.downloadUrl.substring(0, this.downloadUrl.length() - 1)
					: this.downloadUrl);

			if (!MapUtil.isEmpty(this.paramMap)) {

				reqUrl.append(reqUrl.indexOf("?") == -1 ? "?" : "&");

				for (Iterator<Entry<String, Object>> iter = this.paramMap.entrySet().iterator(); iter.hasNext();) {

					Entry<String, Object> entry = iter.next();

					final String paramKey = entry.getKey();
					final Object paramVal = entry.getValue();

					// Null values were removed above, so getClass is called on non-null values
					// here.
					if (paramVal.getClass().isArray() || paramVal instanceof Collection<?>) {

						Collection<?> els = paramVal instanceof Collection<?> ? (Collection<?>) paramVal : ListUtil.arrayToList(paramVal);

						for (Iterator<?> itr = els.iterator(); itr.hasNext();) {

							Object el = itr.next();

							reqUrl.append(paramKey).append("=").append(el == null ? "" : el.toString());

							if (itr.hasNext()) {
								reqUrl.append("&");
							}
						}
					}

					else {
						reqUrl.append(paramKey).append("=").append(paramVal == null ? "" : paramVal.toString());
					}

					if (iter.hasNext()) {
						reqUrl.append("&");
					}
				}
			}

			// The whole URL, query included, goes through StringUtil.encodeUrl with the chosen
			// charset.
			URL url = new URL(StringUtil.isEmpty(this.encode) ? reqUrl.toString()
					: StringUtil.encodeUrl(reqUrl.toString(), this.encode));

			conn = (HttpURLConnection) url.openConnection();

			// Parameters travel in the query string either way; a non-empty map only switches the
			// method to POST and turns on output with caching off.
			conn.setRequestMethod(MapUtil.isEmpty(this.paramMap) ? "GET" : "POST");

			if (!MapUtil.isEmpty(this.paramMap)) {

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
			}

			// 设置连接超时为15秒
			conn.setConnectTimeout(15000);

			// 读取超时为15秒
			conn.setReadTimeout(15000);

			// Headers are set in order: cookie, connection close, form content type, the
			// configured REQUEST_HEADER_INFO JSON with its "${user_info}" placeholder replaced by
			// the login header info, then the caller's headerMap; setRequestProperty replaces an
			// earlier value for the same key, so later sources win.
			String cookieVal = SystemConfig.getCookieValue();

			if (!StringUtil.isEmpty(cookieVal)) {

				conn.setRequestProperty("cookie", cookieVal);
			}

			conn.setRequestProperty("connection", "close");

			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			Map<String, Object> requestHeaderInfoMap = JsonUtil.jsonToMap(((String) SystemConfig.getSystemConfig("REQUEST_HEADER_INFO", "")).replace("\"${user_info}\"",
					BaseApplication.getAppContext().getUserLoginHeadInfo()));

			if (!MapUtil.isEmpty(requestHeaderInfoMap)) {

				for (Entry<String, Object> requestHeaderInfo : requestHeaderInfoMap.entrySet()) {
					conn.setRequestProperty(requestHeaderInfo.getKey(), requestHeaderInfo.getValue().toString());
				}
			}

			if (!MapUtil.isEmpty(this.headerMap)) {

				for (Entry<String, String> header : this.headerMap.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			boolean breakPointInd = false;

			// 获取文件，没有则创建本地文件
			File localFile = new File(this.fileSavedPath);

			// An existing file with resume on is continued, an existing file without resume is
			// deleted and recreated, and a missing file is created along with its parent
			// directory.
			if (localFile.exists()) {

				// 断点下载
				if (this.breakPointDownload) {

					breakPointInd = true;

					// 文件路径存在，并取得文件已下载大小
					FileInputStream fileInputStream = null;

					try {

						fileInputStream = new FileInputStream(localFile);

						// The count of bytes already saved is taken from available() on a fresh
						// stream of the file; if reading fails it keeps its previous value and the
						// error is only logged.
						downloadedSize = fileInputStream.available();
					} catch (Exception e) {

						LogUtil.e(e, "Break point download file ["
								+ localFile.getAbsolutePath()
								+ "] failred.");
					} finally {

						if (fileInputStream != null) {
							try {
								fileInputStream.close();
							} catch (Exception e) {
								// Ignore
							}
						}
					}

					if (downloadedSize > 0) {

						// A saved size of 5000 sends "bytes=5000-", asking for the rest of the
						// file; with nothing saved the request goes out without a range even
						// though resuming was chosen.
						conn.setRequestProperty("RANGE", "bytes="
								+ downloadedSize + "-");
					}
				}

				// 重新下载
				else if (localFile.delete()) {
					localFile.createNewFile();
				}
			}

			else {

				// The parent directory is everything before the last separator in the path.
				FileUtil.createDirectory(this.fileSavedPath.substring(0,
						this.fileSavedPath.lastIndexOf(File.separator)));

				FileUtil.createFile(this.fileSavedPath);

				// 重新获取已创建的文件
				localFile = new File(this.fileSavedPath);
			}

			conn.connect();

			// 服务器响应码
			int responseCode = conn.getResponseCode();

			// 请求响应码不是200
			if (responseCode != HttpURLConnection.HTTP_OK
					&& (!breakPointInd || responseCode != HttpURLConnection.HTTP_PARTIAL)) {

				// 文件已全部下载完成(请求范围无效)
				if (breakPointInd && responseCode == 416) {

					// Without a known total, the saved file's length is used so getProgress has a
					// denominator.
					if (this.fileTotalSize == 0) {
						this.fileTotalSize = localFile.length();
					}

					// Start and full progress are published, and control then reaches the end of
					// the try with status 0, so onCompleted runs without any body being read.
					publishProgress(0, MAX_PROGRESS);
					publishProgress(1, MAX_PROGRESS);
				}

				// 找不到访问路径
				else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
						&& responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
					// Any other 4xx, including 416 on a task that is not resuming, is reported as
					// code 3; 5xx as code 4; remaining codes, such as a 206 on a task that is not
					// resuming, as code 5.
					throw new CommunicationException(3,
							"Route not found", false);
				}

				// 服务端处理错误
				else if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
					throw new CommunicationException(4,
							"Server process errror", false);
				}

				// 连接超时或者找不到目标服务器
				else {
					throw new CommunicationException(5,
							"Response timeout or can not find the target server", false);
				}
			}

			else {

				// A full 200 response restarts from offset zero, so the existing bytes are overwritten.
				if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
					downloadedSize = 0;
				}

				// 文件大小未初始化
				if (fileTotalSize == 0) {

					String contentLenStr = conn
							.getHeaderField("Content-Length");

					// 未知文件总大小
					if (StringUtil.isEmpty(contentLenStr)) {
						// The total is set only while it is still zero; without Content-Length it
						// falls back to 1 GiB, so a 10 MB body reaches only about 9 per mille
						// before the final update.
						fileTotalSize = 1024 * 1024 * 1024;
					}

					// 文件总大小已知
					else {
						// A 206 body's length covers only the remaining bytes, so the saved bytes
						// are added: 3000 remaining after 5000 saved gives 8000.
						fileTotalSize = Long.valueOf(contentLenStr)
								+ (responseCode == HttpURLConnection.HTTP_PARTIAL ? downloadedSize : 0);
					}
				}

				// 准备开始下载
				publishProgress(0, getProgress());

				inputStream = new BufferedInputStream(conn.getInputStream(), bufferedSize);
				
				// The file is opened for appending only when bytes are already counted, which
				// after the reset above happens only for a 206 response.
				outputStream = new BufferedOutputStream(new FileOutputStream(localFile, downloadedSize > 0 ? true : false), bufferedSize);

				// 缓存字节流
				byte[] buffer = new byte[bufferedSize];

				// 读取输入字节流到文件
				int cnt = 0;

				int preProgress = 0;

				// Cancellation is checked before each read, so a cancelled task stops after at
				// most one more buffer, and the partial file stays on disk for a later resume.
				while (!isCancelled() && (cnt = inputStream.read(buffer, 0, bufferedSize)) != -1) {

					outputStream.write(buffer, 0, cnt);

					downloadedSize += cnt;

					// 进度获取
					int pro = getProgress();

					// Progress is published only when the per-mille value changes, and
					// downloadedSize only grows, so there are at most about 1000 updates whatever
					// the buffer size.
					if (pro != preProgress) {

						preProgress = pro;

						// 进度更新
						publishProgress(1, pro);
					}

					// The sleep follows every read, so the effective rate is roughly one buffer
					// per sleep interval, less whatever the network itself costs.
					if (maxDownloadSpeed > 0) {
						try {
							Thread.sleep(maxDownloadSpeed);
						} catch (Exception e) {
							// Ignore
						}
					}
				}

				outputStream.flush();

				// Ensures callbacks see 1000 even when the total was the 1 GiB fallback or
				// Content-Length overstated the body; this also runs when the loop ended through
				// cancellation.
				if (getProgress() != MAX_PROGRESS) {
					publishProgress(1, MAX_PROGRESS);
				}
			}

			executeStatus = 0;

		} catch (Throwable e) {

			LogUtil.e(e, "The url [" + this.downloadUrl + "] download failred.\n");

			// Exceptions already carrying a code keep it; others are sorted into the same codes: 2
			// for connect or socket timeouts, 3 for no route, aborted requests, unknown hosts or
			// refused host connections, and 5 for everything else.
			if (e instanceof CommunicationException) {

				this.error = (CommunicationException) e;
			}

			else if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				this.error = new CommunicationException(2, e.getMessage(), false);
			}

			else if ((e instanceof SocketException && e.getMessage() != null && e.getMessage().indexOf("No route to host") != -1)
					|| (e instanceof IOException && e.getMessage() != null && e.getMessage().indexOf("Request aborted") != -1) || e instanceof UnknownHostException || e instanceof HttpHostConnectException) {
				this.error = new CommunicationException(3, "Route not found", false);
			}

			else {
				this.error = new CommunicationException(5, "Response timeout or can not find the target server", false);
			}

			executeStatus = 1;

		} finally {

			// Streams and the connection are closed on every path, success, failure or
			// cancellation, and close errors are swallowed so they cannot replace the returned
			// status.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {

				}
			}

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {

				}
			}

			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {

				}
			}
		}

		return executeStatus;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {

		if (downloadedCallBack != null) {

			// values[0] is the flag set by doInBackground, 0 for start and 1 for an update, with
			// values[1] the per-mille progress; other flags are ignored.
			int progressFlag = values[0];

			switch (progressFlag) {
			case 0:
				downloadedCallBack.onStart(values[1], downloadCode,
						this.downloadUrl, this.fileSavedPath);
				break;
			case 1:
				downloadedCallBack.onProgressUpdated(values[1], downloadCode,
						this.downloadUrl, this.fileSavedPath);
				break;
			default:
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {

		if (downloadedCallBack != null) {
			// Result 0 means success and 1 means failure with error set; after a cancel AsyncTask
			// calls onCancelled instead of this method, so running is cleared in both places.
			if (result == 0) {
				downloadedCallBack.onCompleted(downloadCode, this.downloadUrl,
						this.fileSavedPath);
			} else if (result == 1) {
				downloadedCallBack.onError(this.error, downloadCode,
						this.downloadUrl, this.fileSavedPath);
			}
		}

		this.running = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {

		// Runs on the UI thread in place of onPostExecute once the task was cancelled, reporting
		// onStop even if the body had finished.
		if (downloadedCallBack != null) {
			this.downloadedCallBack.onStop(downloadCode, this.downloadUrl,
					this.fileSavedPath);
		}

		this.running = false;
	}

}
