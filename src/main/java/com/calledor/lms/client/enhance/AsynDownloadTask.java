/*
 * Downloads one URL into a file on a background thread, with optional resume through an HTTP Range
 * header and optional throttling, and reports progress on a 0 to 1000 scale. The constructor
 * stores the request. doInBackground builds the URL, sets headers, prepares the target file,
 * checks the response code and streams the body to disk. It publishes progress values tagged 0 for
 * start and 1 for update, which onProgressUpdate routes to the callback. A failure is stored in
 * the shared field t, which onPostExecute hands to onError; a cancelled run goes to onCancelled
 * and onStop instead.
 */
package com.calledor.lms.client.enhance;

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
import android.provider.Settings;
import android.widget.Toast;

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

/**
 * 用于多线程异步下载文件
 */
public class AsynDownloadTask extends AsyncTask<Integer, Integer, Integer> {

	// 随机生成一个下载编码
	private String downloadCode = System.currentTimeMillis() / 1000 + "_" + (int) (Math.random() * 10000);

	/**
	 * 初始化异步下载请求：
	 * 
	 * @param downloadUrl
	 *            提交下载的url
	 * @param headerMap
	 *            Http请求头Map
	 * @param paramMap
	 *            请求Map如果存在该值则方法用POST
	 * @param breakPointDownload
	 *            是否进行断点续传的下载
	 * @param fileSavedPath
	 *            下载文件存放的全路径文件名
	 * @param encode
	 *            请求中文参数编码
	 * @param downloadedCallBack
	 *            下载事件回调接口,监听下载的前后事件
	 */
	public AsynDownloadTask(String downloadUrl, Map<String, String> headerMap, Map<String, Object> paramMap,
			String fileSavedPath, boolean breakPointDownload, String encode, DownloadedCallBack downloadedCallBack) {
		// The maps are stored as given, not copied; doInBackground removes null or empty-string
		// entries from paramMap, so the caller's map is changed by running the task.
		this.downloadUrl = downloadUrl;
		this.headerMap = headerMap;
		this.paramMap = paramMap;
		this.fileSavedPath = fileSavedPath;
		this.breakPointDownload = breakPointDownload;
		this.encode = encode;
		this.downloadedCallBack = downloadedCallBack;
	}

	/**
	 * 初始化异步下载请求：
	 * 
	 * @param downloadUrl
	 *            提交下载的url
	 * @param headerMap
	 *            Http请求头Map
	 * @param paramMap
	 *            请求Map如果存在该值则方法用POST
	 * @param breakPointDownload
	 *            是否进行断点续传的下载
	 * @param fileSavedPath
	 *            下载文件存放的全路径文件名
	 * @param downloadedCallBack
	 *            下载事件回调接口,监听下载的前后事件
	 */
	public AsynDownloadTask(String downloadUrl, Map<String, String> headerMap, Map<String, Object> paramMap,
			String fileSavedPath, boolean breakPointDownload, DownloadedCallBack downloadedCallBack) {
		// Uses UTF-8 as the encoding passed to StringUtil.encodeUrl when the URL is built.
		this(downloadUrl, headerMap, paramMap, fileSavedPath, breakPointDownload, "UTF-8", downloadedCallBack);
	}

	// 下载限速设置：每读取1KB后休眠的毫秒数
	public final static long KB_500_SECOND = 2; // 约500KB/秒

	/**
	 * These values take effect only through setMaxDownloadSpeed, which also cuts the buffer to 1
	 * KB. The rate is roughly 1000 divided by the sleep: with 5 ms, that is 200 reads of at most 1
	 * KB per second. Time spent inside each read lowers the real rate further.
	 */
	public final static long KB_200_SECOND = 5; // 约200KB/秒

	public final static long KB_100_SECOND = 10; // 约100KB/秒

	public final static long KB_50_SECOND = 20; // 约50KB/秒

	public final static long KB_20_SECOND = 50; // 约20KB/秒

	public final static long KB_10_SECOND = 100; // 约10KB/秒

	public final static long KB_5_SECOND = 200; // 约5KB/秒

	// 下载限速设置end

	// 下载URL
	private String downloadUrl;

	// 下载请求传递的Http头
	private Map<String, String> headerMap;

	// 下载请求的传递参数Map包括POST和GET传递的参数
	private Map<String, Object> paramMap;

	// 下载文件存放的全路径文件名
	private String fileSavedPath;

	// 已下载的文件大小
	private long downloadedSize;

	// 下载文件总大小
	private long fileTotalSize;

	// 每次读取后的休眠毫秒数，用于限制下载速度，0为不限速
	private long maxDownloadSpeed;

	/**
	 * 获取异步下载编码
	 * 
	 * @return 异步下载编码
	 */
	public final String getDownloadCode() {
		return downloadCode;
	}

	/**
	 * 设置异步下载编码,如果下载需要在界面显示界面和此下载绑定一个编码以显示对应文件对应的界面
	 * 
	 * @param downloadCode
	 *            设置一个异步下载编码
	 */
	public final void setDownloadCode(String downloadCode) {
		// The code is only passed through to the callbacks. The default is the current epoch
		// second, an underscore and a random number from 0 to 9999.
		this.downloadCode = downloadCode;
	}

	/**
	 * 获取当前下载的URL
	 * 
	 * @return 当前下载的URL
	 */
	public final String getDownloadUrl() {
		return this.downloadUrl;
	}

	/**
	 * 获取文件的存放路径
	 * 
	 * @return 文件的存放路径
	 */
	public final String getFileSavedPath() {
		return this.fileSavedPath;
	}

	/**
	 * 获取下载文件已下载的进度，该进度等效于已下载量占整个文件大小的比例
	 * 
	 * @return 下载文件已下载的进度，该进度的取值范围是[0，1000],0为未下载一字节，1000为已下载完成。
	 */
	public final int getProgress() {
		int maxDownloadProgress = 1000;
		// With fileTotalSize still 0, 0/0 gives NaN, which casts to 0, and a positive size over 0
		// gives Infinity, which is clamped to 1000. For example, 512000 of 1024000 bytes gives 0.5
		// and a progress of 500.
		float progress = (float) downloadedSize / (float) fileTotalSize;// 得到已下载的，除以文件整个大小得到进度比例
		// The ratio can pass 1 if the server sends more bytes than its Content-Length announced.
		if (progress > 1) {
			progress = 1;
		}
		// The cast truncates, so 0.9995 gives 999; 1000 is reached only once every announced byte
		// has arrived.
		return (int) (progress * maxDownloadProgress);
	}

	/**
	 * 获取已下载的文件大小
	 * 
	 * @return 已下载的文件大小
	 */
	public final long getDownloadedSize() {
		return this.downloadedSize;
	}

	/**
	 * 获取需要下载的文件大小
	 * 
	 * @return 需要下载的文件大小
	 */
	public final long getFileTotalSize() {
		return this.fileTotalSize;
	}

	/**
	 * 获取最大下载速度
	 * 
	 * @return 最大下载速度
	 */
	public final long getMaxDownloadSpeed() {
		return maxDownloadSpeed;
	}

	/**
	 * 设置最大下载速度
	 * 
	 * @param maxDownloadSpeed
	 *            最大下载速度
	 */
	public final void setMaxDownloadSpeed(long maxDownloadSpeed) {
		this.maxDownloadSpeed = maxDownloadSpeed;
		// The buffer is allocated when doInBackground starts, so this must be called before
		// execute to change its size. A negative value still selects the 1 KB buffer, but no sleep
		// happens, because the loop only sleeps when the value is above 0.
		this.bufferedSize = maxDownloadSpeed == 0 ? 1024 * 128 : 1024;// 如果未指定下载速度，读取和写入的缓冲区大小为
																		// 128kb
	}

	/**
	 * 是否进行断点续传下载
	 * 
	 */
	private boolean breakPointDownload;

	/**
	 * 请求中文参数编码
	 */
	private String encode;

	/**
	 * 流读写缓冲区的大小，如果maxDownloadSpeed==0，则bufferedSize就是
	 * (1024*128)，否则是1024，即每maxDownloadSpeed毫秒约读取1KB
	 */
	private int bufferedSize = 1024 * 128;

	/**
	 * 是否已经开始下载
	 */
	private boolean running;

	/**
	 * 获取是否已经开始下载
	 * 
	 * @return 是否已经开始下载
	 */
	public final boolean isRunning() {
		// Set to true at the start of doInBackground, and back to false in onPostExecute or
		// onCancelled.
		return this.running;
	}

	/**
	 * May be null; each dispatch method checks it before calling, so a task without a callback
	 * still downloads.
	 */
	private DownloadedCallBack downloadedCallBack;

	// 下载进度的最大值
	public final static int MAX_PROGRESS = 1000;

	/*
	 * 后台执行下载
	 * 
	 * @return 0 下载成功, 1 下载失败
	 */
	@Override
	protected Integer doInBackground(Integer... params) {
		running = true;
		HttpURLConnection httpURLConnection = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		// The early return on a 416 response also leaves this at 0, so an already complete resume
		// counts as success.
		Integer result = 0;// 0 下载成功 1 下载失败
		try {
			if (!NetWorkUtil.hasNetWorkConection()) { // 没有网络连接
				// Caught by the handler below, stored in t with error code 1, and turned into
				// result 1.
				throw new CommunicationException(1, "Network has bean breaked", false);
			}
			if (!MapUtil.isEmpty(paramMap)) {
				// The loop walks a copy of the key set, so removing entries from paramMap during
				// the loop does not invalidate the iterator.
				for (String paramKey : new LinkedHashSet<String>(paramMap.keySet())) {// 先去除值为空的参数
					Object value = paramMap.get(paramKey);
					if (value == null || value.equals("")) {
						paramMap.remove(paramKey);
					}
				}
			}
			StringBuffer requestURL = new StringBuffer(!downloadUrl.endsWith("?") && !downloadUrl.endsWith("&") ? downloadUrl : downloadUrl.substring(0, downloadUrl.length() - 1));

			if (!MapUtil.isEmpty(paramMap)) { // 存在请求参数则使用POST方法
				requestURL.append(requestURL.indexOf("?") == -1 ? "?" : "&");
				Set<Entry<String, Object>> entrySet = paramMap.entrySet();
				for (Iterator<Entry<String, Object>> iterator = entrySet.iterator(); iterator.hasNext();) {
					Entry<String, Object> entry = iterator.next();
					String paramName = entry.getKey();
					Object paramObj = entry.getValue();
					// paramObj cannot be null here, because nulls were removed above. An array or
					// collection expands to repeated pairs, so ids=[1,2] gives "ids=1&ids=2".
					if (paramObj.getClass().isArray() || paramObj instanceof Collection) { // 如果是集合或者数组那么就逐个拼接参数
						Collection collection = (paramObj instanceof Collection ? ((Collection) paramObj) : ListUtil.arrayToList(paramObj));// 先把参数统一转换为一个集合
						for (Iterator<?> o = collection.iterator(); o.hasNext();) {
							Object param = (Object) o.next();
							requestURL.append(paramName).append("=").append(param == null ? "" : param.toString());
							if (o.hasNext()) {
								requestURL.append("&");
							}
						}
					} else {
						requestURL.append(paramName).append("=").append(paramObj == null ? "" : paramObj.toString());
					}
					if (iterator.hasNext()) {
						requestURL.append("&");
					}
				}
			}
			// Parameters travel only in this query string, including for POST; nothing is written
			// to the request body.
			URL url = new URL(StringUtil.isEmpty(encode) ? requestURL.toString() : StringUtil.encodeUrl(requestURL.toString(), encode));// 一开始的对下载的资源的连接
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod(MapUtil.isEmpty(paramMap) ? "GET" : "POST");
			if (!MapUtil.isEmpty(paramMap)) {
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
			}
			String cookieValue = SystemConfig.getJsessionidValue();
			if (!StringUtil.isEmpty(cookieValue)) {
				// The session cookie name comes from SystemConfig.getJsessionid, and the header is
				// skipped when there is no session value.
				httpURLConnection.setRequestProperty("cookie", SystemConfig.getJsessionid() + "=" + cookieValue);
			}
			httpURLConnection.setRequestProperty("connection", "close");

			httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("user-agent", "Android");

			// 加入用户数据
			String userData = JsonUtil.mapToJson(MapUtil.getMap(new String[] { "user_id", "mobile_model", "sys_version", "app_version", "imei_num" }, new String[] { BaseApplication.getAppContext().getUserLoginHeadInfo(), // 用户ID
							android.os.Build.MODEL, // 手机型号
							android.os.Build.VERSION.RELEASE, // android系统版本
							SystemConfig.getSystemConfig("CURRENT_APP_VERSION", ""), // 程序版本
							SystemConfig.getSystemConfig("IMEI_NUM", "") })); // IMEI号

			httpURLConnection.setRequestProperty("user-data", userData);
			// Caller headers are set after the defaults, so a header of the same name replaces the
			// default value.
			if (!MapUtil.isEmpty(headerMap)) {
				for (Iterator<Entry<String, String>> iterator = headerMap.entrySet().iterator(); iterator.hasNext();) {
					Entry<String, String> entry = (Entry<String, String>) iterator.next();
					httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			File file = new File(fileSavedPath);
			// True only when resuming an existing file; only then are 206 and 416 treated as valid
			// responses.
			boolean sd = false;
			if (file.exists()) {
				if (breakPointDownload) {
					sd = sd | true;
					// 得到已下载的文件大小
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						// The readable byte count of a freshly opened stream is taken as the
						// number of bytes already saved. If reading fails, the size stays 0 and
						// the whole file is requested.
						downloadedSize = fis.available();
					} catch (Exception e) {
						LogUtil.e(e, "Break point download file [" + file.getAbsolutePath() + "] failred.");
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (Exception e2) {
							}
						}
					}
					// 设置断点续传的 RANGE字段
					if (downloadedSize > 0) {
						// For example, 1048576 saved bytes send "bytes=1048576-". An empty file
						// sends no Range header, though sd stays true.
						httpURLConnection.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
					}
				} else {
					// If the delete fails the old file stays, but the output stream later opens
					// without append whenever downloadedSize is 0, so the old content is
					// overwritten anyway.
					if (file.delete()) {
						file.createNewFile();
					}
				}
			} else {
				// The path must contain File.separator: otherwise lastIndexOf returns -1,
				// substring throws, and the error is reported as code 5.
				FileUtil.createDirectory(fileSavedPath.substring(0, fileSavedPath.lastIndexOf(File.separator)));
				FileUtil.createFile(fileSavedPath);
				file = new File(fileSavedPath);
			}
			httpURLConnection.connect(); // 打开连接
			int code = httpURLConnection.getResponseCode(); // 得到响应代码
			// Accepts 200 in every case, and 206 only when resuming.
			if (code == HttpURLConnection.HTTP_OK || (sd && code == HttpURLConnection.HTTP_PARTIAL)) {
				if (code == HttpURLConnection.HTTP_OK) {
					// A full body replaces the partial file instead of being appended to it.
					downloadedSize = 0;
				}
				// 在开始的时候得到文件的总大小
				if (fileTotalSize == 0) {
					// The total is the remaining Content-Length plus the bytes already on disk:
					// 3000 remaining after 1000 saved gives 4000. A non-numeric header makes
					// Long.valueOf throw, which is reported as code 5.
					String contentLength = httpURLConnection.getHeaderField("Content-Length");
					if (!StringUtil.isEmpty(contentLength)) {
						fileTotalSize = Long.valueOf(contentLength) + downloadedSize;
					} else {
						// With this placeholder, progress stays small during the download, and the
						// final step after the loop jumps it to 1000.
						fileTotalSize = 1024 * 1024 * 1024;// 如果没有返回文件总大小，则默认1G
					}
				}
			} else {
				if (sd && code == 416) { // 断点续传时416表示文件已下载完成
					if (fileTotalSize == 0) {
						// The file length becomes the total, so getProgress returns 1000. Start
						// and update events are published without reading any body, and the
						// finally block still disconnects.
						fileTotalSize = file.length();
					}
					this.publishProgress(new Integer[] { 0, MAX_PROGRESS });
					this.publishProgress(new Integer[] { 1, MAX_PROGRESS }); // 直接进度为 100% 已经完成下载
					return result;// 已下载完成，按成功返回
				} else if (code >= 400 && code < 500) {
					throw new CommunicationException(3, "Route not found", false);
				} else if (code >= 500) { // 服务器处理报错，需要抛出复杂的提示
					throw new CommunicationException(4, "Server process errror", false);
				} else { // 其他网络未知异常
					throw new CommunicationException(5, "Response timeout or can not find the target server", false);
				}
			}
			// 初始化第一次的进度
			this.publishProgress(new Integer[] { 0, getProgress() });
			// Starts at 0, so the first update event fires only once progress reaches at least 1.
			int lastIndex = 0;
			bis = new BufferedInputStream(httpURLConnection.getInputStream(), bufferedSize);// 读取缓冲区大小
			// Appends only when downloadedSize is above 0, which means after a 206 response; a 200
			// response has reset it, so the file is rewritten from the start.
			bos = new BufferedOutputStream(new FileOutputStream(file, downloadedSize > 0), bufferedSize);// 写入缓冲区大小
			byte[] buffer = new byte[bufferedSize];
			int len = 0;
			// The cancel check runs once per read. Bytes already written stay in the file, so a
			// later task with resume enabled can continue from them.
			while (!isCancelled()) { // 判断是已经被取消
				if ((len = (bis.read(buffer, 0, bufferedSize))) == -1) { // 循环写读
					// 下载完成了
					break; // download complete
				}
				bos.write(buffer, 0, len);// 写入文件
				// 累计已下载大小
				downloadedSize += len;
				// Updates are published only when the rounded progress changes, so there are at
				// most about 1000 update events however large the file is.
				int currentIndex = getProgress();
				if (currentIndex != lastIndex) {
					lastIndex = currentIndex;
					// 更新下载进度
					this.publishProgress(new Integer[] { 1, lastIndex });
				}
				// 如果有最大下载速度则每次读取后休眠：单位毫秒
				if (maxDownloadSpeed > 0) {
					try {
						// The sleep follows every read of up to bufferedSize bytes, and that size
						// is 1 KB whenever throttling is on; an interrupt during the sleep is
						// ignored.
						Thread.sleep(maxDownloadSpeed);
					} catch (Exception e) {
					}
				}
			}// end while
			bos.flush();// 将缓冲区内的东西强制写入到源目中
			// Covers bodies that end short of the announced total, such as the 1 GB placeholder.
			// After a cancel, the progress publish is not delivered, because AsyncTask drops
			// progress for a cancelled task.
			if (getProgress() != MAX_PROGRESS) { // 结束时把进度补足到最大值
				this.publishProgress(new Integer[] { 1, MAX_PROGRESS });
			}
		} catch (Throwable e) {
			LogUtil.e(e, "The url [" + downloadUrl + "] download failred.\n");
			// Every branch stores a CommunicationException, using codes 2, 3 and 5 here alongside
			// 1, 3 and 4 thrown above, matching the codes documented on onError.
			if (e instanceof CommunicationException) {
				t = (CommunicationException) e;
			} else if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
				t = new CommunicationException(2, e.getMessage(), false);
			} else if (e instanceof SocketException && e.getMessage() != null && e.getMessage().indexOf("No route to host") != -1 || e instanceof IOException && e.getMessage() != null && e.getMessage().indexOf("Request aborted") != -1 || e instanceof UnknownHostException || e instanceof HttpHostConnectException) {
				t = new CommunicationException(3, "Route not found", false);
			} else {
				t = new CommunicationException(5, "Response timeout or can not find the target server", false);
			}
			result = 1;
		} finally {
			// Each resource is closed in its own try block, so a failing close does not skip the
			// others.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 下载过程进度改变时回调
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if (downloadedCallBack != null) {
			// values[0] is the event tag (0 means start, 1 means update) and values[1] is the
			// progress from 0 to 1000.
			int status = values[0];
			if (status == 0) {
				downloadedCallBack.onStart(values[1], downloadCode, downloadUrl, fileSavedPath);
			} else if (status == 1) {
				downloadedCallBack.onProgressUpdated(values[1], downloadCode, downloadUrl, fileSavedPath);
			}
		}
	}

	/**
	 * 下载失败时的异常
	 */
	private Throwable t;

	/**
	 * 后台线程任务执行完成时，回调该方法表示成功或出错
	 */
	@Override
	protected void onPostExecute(Integer result) {
		if (downloadedCallBack != null) {
			// Result 1 always comes with t set, because t is assigned in the same handler that
			// sets result to 1.
			if (result == 0) {
				downloadedCallBack.onCompleted(downloadCode, downloadUrl, fileSavedPath);
			} else if (result == 1) {
				downloadedCallBack.onError(t, downloadCode, downloadUrl, fileSavedPath);
			}
		}
		running = false;
	}

	/**
	 * 后台线程被强行取消时调用
	 */
	@Override
	protected void onCancelled() {
		// When the task is cancelled, AsyncTask calls this instead of onPostExecute, so
		// onCompleted and onError are not reached.
		if (downloadedCallBack != null) {
			downloadedCallBack.onStop(downloadCode, downloadUrl, fileSavedPath);
		}
		running = false;
	}

	/**
	 * 下载事件回调接口,监听下载的各个过程
	 */
	public abstract static class DownloadedCallBack {
		public DownloadedCallBack() {

		}

		public DownloadedCallBack(boolean promitTowTimesInd) {
			this.promitTowTimesInd = promitTowTimesInd;
		}

		/**
		 * When true, a no-network error also shows a Toast, in addition to the dialog the activity
		 * may already show.
		 */
		private boolean promitTowTimesInd; // 无网络时是否再用Toast提示一次

		/**
		 * 开始下载时回调此方法
		 * 
		 * @param downloadCode
		 *            下载编码
		 * @param downloadUrl
		 *            下载资源的URL
		 * @param fileSavedPath
		 *            下载资源对用户的全路劲文件名
		 */
		public void onStart(int progress, String downloadCode, String downloadUrl, String fileSavedPath) {
			LogUtil.i("The url [" + downloadUrl + "] start to download.\n");
		}

		/**
		 * 已下载进度发生改变时回调此方法,在这里可以改进加载进度条
		 * 
		 * @param progress
		 *            进度完成度取值在{@link AsynDownloadTask#MAX_PROGRESS AsynDownloadTask#MAX_PROGRESS}范围内
		 * @param downloadCode
		 *            下载编码
		 * @param downloadUrl
		 *            下载资源的URL
		 * @param fileSavedPath
		 *            下载资源对用户的全路劲文件名
		 */
		public void onProgressUpdated(int progress, String downloadCode, String downloadUrl, String fileSavedPath) {
		}

		/**
		 * 下载文件成功完成时回调此方法
		 * 
		 * @param downloadCode
		 *            下载编码
		 * @param downloadUrl
		 *            下载资源的URL
		 * @param fileSavedPath
		 *            下载资源对用户的全路劲文件名
		 */
		public abstract void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath);

		/**
		 * 下载被取消调用此方法
		 * 
		 * @param downloadCode
		 *            下载编码
		 * @param downloadUrl
		 *            下载资源的URL
		 * @param fileSavedPath
		 *            下载资源对用户的全路劲文件名
		 */
		public void onStop(String downloadCode, String downloadUrl, String fileSavedPath) {
			LogUtil.i("The url [" + downloadUrl + "] download stoped.\n");
		}

		/**
		 * 下载文件异常时回调
		 * 
		 * @param t
		 *            具体的异常对象，错误码：1 无网络连接，2 服务器处理超时，3 找不到路由，4 服务器处理报错，5 网络未知错误
		 * @param downloadCode
		 *            下载编码
		 * @param downloadUrl
		 *            下载资源的URL
		 * @param fileSavedPath
		 *            下载资源对用户的全路劲文件名
		 */
		public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
			Locale locale = BaseApplication.getAppContext().getResources().getConfiguration().locale;
			// String resources are looked up by a key plus this tag, such as "networkBreaked" +
			// "zh_CN".
			String language = locale.getLanguage() + "_" + locale.getCountry();
			// doInBackground only ever stores a CommunicationException in t, so any other
			// throwable shows nothing here.
			if (t instanceof CommunicationException) {
				CommunicationException communicationException = (CommunicationException) t;
				final int errorCode = communicationException.errorCode;
				if (errorCode == 1) { // 没有网络连接判断下当前的界面：
					final BaseActivity baseActivity = BaseApplication.getCurrentActivity();
					// The dialog is only shown over an activity that reports itself resumed;
					// otherwise only the optional Toast below can appear.
					if (baseActivity != null && baseActivity.isResumeInd()) {
						synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
							// The shared counter, guarded by a single lock, limits this to one
							// network dialog at a time across all tasks. Each button decrements
							// the counter when pressed.
							if (SystemConfig.alertDialogCount == 0) {// 当前没有显示中的提示对话框
								SystemConfig.alertDialogCount = SystemConfig.alertDialogCount + 1;
								try {
									new AlertDialog.Builder(baseActivity)
											.setTitle(BaseApplication.stringResource.get("promit" + language))
											.setMessage(BaseApplication.stringResource.get("networkBreaked" + language))
											.setPositiveButton(BaseApplication.stringResource.get("sure" + language), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
														SystemConfig.alertDialogCount = SystemConfig.alertDialogCount - 1;
														try {
															// Opens the general settings screen on SDK levels
															// above 10, and the wireless settings screen
															// otherwise.
															baseActivity.startActivityForResult(new Intent((android.os.Build.VERSION.SDK_INT > 10) ? Settings.ACTION_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS), 0);
														} catch (Exception e) {
															LogUtil.e(e, "Boot network setting failred.\n");
														}
													}
												}
											})
											.setNegativeButton(BaseApplication.stringResource.get("cancel" + language), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
														SystemConfig.alertDialogCount = SystemConfig.alertDialogCount - 1;
													}
												}
											}).setCancelable(false).show();
								} catch (Exception e) { // 对话框弹出失败时改用Toast提示
									// Undoes the increment so that later errors can try the dialog
									// again, then falls back to a Toast.
									SystemConfig.alertDialogCount = SystemConfig.alertDialogCount - 1;
									alert(BaseApplication.stringResource.get("networkBreaked" + language));
								}
							}
						}
					}
					if (promitTowTimesInd) {
						alert(BaseApplication.stringResource.get("networkBreaked" + language));
					}
				} else if (errorCode == 2) { // 服务器处理超时，服务
					// 对方长期未响应
					alert(BaseApplication.stringResource.get("responseTimeout" + language));
				} else if (errorCode == 3) {
					alert(BaseApplication.stringResource.get("routeNotFound" + language));
				} else if (errorCode == 4) { // 服务器处理报错，需要抛出复杂的提示
					alert(BaseApplication.stringResource.get("serviceError" + language));
				} else if (errorCode == 5) {
					alert(BaseApplication.stringResource.get("unknowNetworkError" + language));
				}
			}
		}

		public void alert(String message) {
			BaseActivity baseActivity = BaseApplication.getCurrentActivity();
			// If no activity is resumed, the message is dropped and not shown later.
			if (baseActivity != null && baseActivity.isResumeInd()) {
				Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
