/*
 * Runs resource downloads in a background Android service, started and paused through intents
 * built by the two static helpers. A start intent carries a CacheInfo. If no matching row exists
 * in the local database, a new row is saved and a new AsynDownloadTask is started; otherwise the
 * stored row is downloaded again once any task still registered for its download code has stopped.
 * Running tasks are kept in asynDownloadTaskMap under their download code, which a pause intent
 * uses to cancel one. ResourseDownloadCallBack keeps each CacheInfo and its _cache_info row in
 * step with its task and broadcasts progress, pause, completion and error.
 */
package com.calledor.lms.client.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.dao.ISqlClientDao;
import android.enhance.wzlong.dao.SqlClientDaoImpl;
import android.enhance.wzlong.utils.MapUtil;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Button;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.CommunicationImpl;
import com.calledor.lms.client.communication.ICommunication;
import com.calledor.lms.client.dao.LearnMateSQLiteOpenHelper;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.CacheInfo;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存服务
 * 
 */
public class CacheService extends Service {
	// ================================================================================
	// 常量定义
	// ================================================================================
	public static final String CACHE_COMPLETED_ACTION = "com.calledor.lms.client.CACHE_COMPLETED_ACTION";
	/**
	 * Broadcast actions sent by the callback. Every broadcast carries the download code under
	 * CACHE_INFO_EXTRA, progress broadcasts add CACHE_PROGRESS_EXTRA, and completion adds
	 * FILE_SIZE_EXTRA.
	 */
	public static final String CACHE_ERROR_ACTION = "com.calledor.lms.client.CACHE_ERROR_ACTION";
	public static final String CACHE_PAUSE_ACTION = "com.calledor.lms.client.CACHE_PAUSE_ACTION";
	public static final String CACHE_PROGRESS_ACTION = "com.calledor.lms.client.CACHE_PROGRESS_ACTION";

	/**
	 * Selects the branch taken in onStartCommand; an intent without this extra reads as 0 and is
	 * ignored.
	 */
	public static final String SERVICE_FLAG_EXTRA = "SERVICE_FLAG_EXTRA";
	public static final int SERVICE_FLAG_START = 1;
	public static final int SERVICE_FLAG_PAUSE = 2;

	/**
	 * Holds a serialized CacheInfo in start intents but a plain download code string in pause
	 * intents and in all broadcasts, so a reader must know which kind of intent it holds.
	 */
	public static final String CACHE_INFO_EXTRA = "CACHE_INFO_EXTRA";
	public static final String CACHE_PROGRESS_EXTRA = "CACHE_PROGRESS_EXTRA";
	public static final String FILE_SIZE_EXTRA = "FILE_SIZE_EXTRA";
	/**
	 * Interval in milliseconds between checks while a restart waits for an old task to stop.
	 */
	public static final long delayMillis = 32;

	// ================================================================================
	// 变量声明
	// ================================================================================
	public final Map<String, AsynDownloadTask> asynDownloadTaskMap = Collections
			.synchronizedMap(new LinkedHashMap<String, AsynDownloadTask>());
	/**
	 * Created in onCreate, which runs on the main thread, so runnables posted to it run there.
	 */
	private Handler mHandler;
	/**
	 * Non-null only while a restart is waiting for an old task to stop; while it is set, further
	 * start requests for rows already in the database are dropped.
	 */
	private Runnable startRunnable;
	/**
	 * Both fields are filled in onCreate only when still null; the callbacks write progress rows
	 * through sqlClientDao.
	 */
	public ISqlClientDao sqlClientDao;
	public ICommunication communication;

	// ================================================================================
	// 功能方法
	// ================================================================================
	public static final void cacheResourseFile(
			final LearnMateActivity learnMateActivity,
			final CacheInfo cacheInfo, final boolean askDownloadAgain) {
		// Looks up a row by the same four fields that onStartCommand matches on, here only to
		// decide whether to ask the user first.
		CacheInfo cacheInfoInDb = learnMateActivity.sqlClientDao.getEntity(
				CacheInfo.class,
				MapUtil.getMap(new String[] { "type", "resType", "name", "url" }, new Object[] { cacheInfo.getType(),
						cacheInfo.getResType(), cacheInfo.getName(),
						cacheInfo.getUrl() }));

		// The intent is built before the branch so that the dialog's confirm listener can start it
		// later.
		final Intent mIntent = new Intent(learnMateActivity,
				CacheService.class);
		mIntent.putExtra(SERVICE_FLAG_EXTRA, SERVICE_FLAG_START);
		mIntent.putExtra(CACHE_INFO_EXTRA, cacheInfo);

		// Asks only when the resource is already stored and the caller wants a prompt; the cancel
		// button has a null listener and starts nothing. With askDownloadAgain false the service
		// is started silently, even for stored entries.
		if (cacheInfoInDb != null && askDownloadAgain) {
			new BaseAlertDialog(learnMateActivity, false, 0).setMessage(
					R.string.downloadAgain).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
				@Override
				public void onClick(Button btn) {
					learnMateActivity.startService(mIntent);
					if (askDownloadAgain)
						ShowText.showToast(R.string.downloadAdded);
				}
			}).setCancelButton(R.string.cancel, null).show();
		} else {
			learnMateActivity.startService(mIntent);
			// The toast is tied to askDownloadAgain, so silent starts give the user no feedback.
			if (askDownloadAgain)
				ShowText.showToast(R.string.downloadAdded);
		}
	}

	/**
	 * Sends a pause request; the service cancels the task registered under downloadCode only if it
	 * is still running, and unknown codes are ignored.
	 */
	public static final void pauseCacheResourseFile(
			final LearnMateActivity learnMateActivity, final String downloadCode) {
		final Intent mIntent = new Intent(learnMateActivity,
				CacheService.class);
		mIntent.putExtra(SERVICE_FLAG_EXTRA, SERVICE_FLAG_PAUSE);
		mIntent.putExtra(CACHE_INFO_EXTRA, downloadCode);

		learnMateActivity.startService(mIntent);
	}

	// ================================================================================
	// 重写/覆盖父类方法
	// ================================================================================
	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no binder; all requests arrive through startService intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化 Handler
		mHandler = new Handler();

		// The null checks keep any instances already assigned to these public fields.
		if (sqlClientDao == null)
			sqlClientDao = SqlClientDaoImpl.getInstance("learn_mate.db",
					LearnMateSQLiteOpenHelper.class);

		if (communication == null)
			communication = CommunicationImpl.getInstance(sqlClientDao);
	}

	/**
	 * Restarts a download for a row already in the database, reusing its stored download code so
	 * that the map key and the _cache_info row updated by the callback stay the same.
	 */
	private void downloadAgain(CacheInfo cacheInfoInDb) {
		ResourseDownloadCallBack resourseDownloadCallBack = new ResourseDownloadCallBack(
				cacheInfoInDb);
		AsynDownloadTask asynDownloadTask = new AsynDownloadTask(
				cacheInfoInDb.getUrl(), null, null,
				cacheInfoInDb.getSavedPath(), true, resourseDownloadCallBack);
		asynDownloadTask.setDownloadCode(cacheInfoInDb.getDownloadCode());
		asynDownloadTask.setMaxDownloadSpeed(2);
		// == 添加到集合
		resourseDownloadCallBack.setAsynDownloadTask(asynDownloadTask);
		// The callback reads the task's total file size in onStart, so the task is linked to it
		// before being registered and started.
		asynDownloadTaskMap.put(asynDownloadTask.getDownloadCode(),
				asynDownloadTask);

		asynDownloadTask.executeOnExecutor(new SerialExecutor());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can deliver a null intent when it restarts the service; nothing is done in
		// that case.
		if (intent != null) {
			int serviceFlag = intent.getIntExtra(SERVICE_FLAG_EXTRA, 0);
			if (serviceFlag == SERVICE_FLAG_START) {
				final CacheInfo cacheInfo = (CacheInfo) intent
						.getSerializableExtra(CACHE_INFO_EXTRA);
				// Rows are matched on type, resType, name and url; the download code is not part
				// of this lookup.
				CacheInfo cacheInfoInDb = sqlClientDao.getEntity(
						CacheInfo.class,
						MapUtil.getMap(new String[] { "type", "resType", "name",
								"url" }, new Object[] { cacheInfo.getType(),
								cacheInfo.getResType(), cacheInfo.getName(),
								cacheInfo.getUrl() }));

				if (cacheInfoInDb == null) {
					ResourseDownloadCallBack resourseDownloadCallBack = new ResourseDownloadCallBack(
							cacheInfo);
					AsynDownloadTask asynDownloadTask = new AsynDownloadTask(
							cacheInfo.getUrl(), null, null,
							cacheInfo.getSavedPath(), true,
							resourseDownloadCallBack);
					asynDownloadTask.setMaxDownloadSpeed(2);
					// == 添加到集合
					resourseDownloadCallBack
							.setAsynDownloadTask(asynDownloadTask);
					// The download code comes from the freshly created task and is written into
					// cacheInfo before saveEntity, so the saved row carries the code that later
					// callback updates use in their where clause.
					cacheInfo.setDownloadCode(asynDownloadTask
							.getDownloadCode());
					sqlClientDao.saveEntity(cacheInfo);
					asynDownloadTaskMap.put(asynDownloadTask.getDownloadCode(),
							asynDownloadTask);

					asynDownloadTask.executeOnExecutor(new SerialExecutor());
				} else {
					// At most one pending restart exists at a time; while startRunnable is set,
					// this request does nothing.
					if (startRunnable == null) {
						// Callbacks remove the map entry on stop, completion and error, so a hit
						// here is a task that has not yet reported any of these.
						final AsynDownloadTask oldAsynDownloadTask = asynDownloadTaskMap
								.get(cacheInfoInDb.getDownloadCode());
						if (oldAsynDownloadTask != null
								&& oldAsynDownloadTask.isRunning()) {
							if (!(Boolean.valueOf("false")))
								return super.onStartCommand(intent, flags,
										startId);

							if (!oldAsynDownloadTask.isCancelled()
									&& oldAsynDownloadTask.getStatus() == AsyncTask.Status.RUNNING)
								oldAsynDownloadTask.cancel(true);
						}

						// With no registered task, or one that is no longer running, the download
						// restarts at once.
						if (oldAsynDownloadTask == null
								|| !oldAsynDownloadTask.isRunning()) {
							downloadAgain(cacheInfoInDb);
						} else {
							final CacheInfo cacheInfo_ = cacheInfoInDb;
							// Polls on the handler every delayMillis until the old task stops,
							// then restarts the download and clears startRunnable so that later
							// start requests are served again.
							startRunnable = new Runnable() {
								@Override
								public void run() {
									if (oldAsynDownloadTask.isRunning()) {
										mHandler.postDelayed(this, delayMillis);
									} else {
										downloadAgain(cacheInfo_);
										startRunnable = null;
									}
								}
							};
							mHandler.postDelayed(startRunnable, delayMillis);
						}
					}
				}
			} else if (serviceFlag == SERVICE_FLAG_PAUSE) {
				// For a pause, CACHE_INFO_EXTRA holds the download code string rather than a
				// CacheInfo.
				final String downloadCode = intent.getStringExtra(CACHE_INFO_EXTRA);

				AsynDownloadTask asynDownloadTask = asynDownloadTaskMap.get(downloadCode);
				// Cancels only a task that is running, not already cancelled and in AsyncTask
				// RUNNING status; finished tasks and unknown codes are left alone.
				if (asynDownloadTask != null && asynDownloadTask.isRunning() && !asynDownloadTask.isCancelled() && 
						asynDownloadTask.getStatus() == AsyncTask.Status.RUNNING ) {
					asynDownloadTask.cancel(true);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// ================================================================================
	// 内部类
	// ================================================================================
	private final class ResourseDownloadCallBack extends
			AsynDownloadTask.DownloadedCallBack {
		/**
		 * Must be set through setAsynDownloadTask before the task runs, because onStart reads the
		 * total file size from it.
		 */
		private AsynDownloadTask asynDownloadTask;
		/**
		 * The instance passed to the constructor, updated in memory alongside its database row.
		 */
		private CacheInfo cacheInfo;

		public ResourseDownloadCallBack(final CacheInfo cacheInfo) {
			this.cacheInfo = cacheInfo;
		}

		public final void setAsynDownloadTask(
				final AsynDownloadTask asynDownloadTask) {
			this.asynDownloadTask = asynDownloadTask;
		}

		@Override
		public void onStart(int progress, final String downloadCode,
				String downloadUrl, String fileSavedPath) {
			// Records the starting progress and total size both on the CacheInfo and in the
			// _cache_info row found by download code, and marks the entry as downloading.
			cacheInfo.setProgress(progress);
			cacheInfo.setFileSize(asynDownloadTask.getFileTotalSize());
			cacheInfo.setDownloading(true);

			ContentValues contentValues = new ContentValues();
			contentValues.put("_progress", progress);
			contentValues
					.put("_fileSize", asynDownloadTask.getFileTotalSize());
			contentValues.put("_downloading", true);
			sqlClientDao.updateTable("_cache_info", contentValues,
					MapUtil.getMap(new String[] { "_downloadCode" }, new Object[] { downloadCode }));

			Intent mIntent = new Intent(CACHE_PROGRESS_ACTION);
			mIntent.putExtra(CACHE_INFO_EXTRA, downloadCode);
			mIntent.putExtra(CACHE_PROGRESS_EXTRA, progress);

			sendBroadcast(mIntent);
		}

		@Override
		public void onProgressUpdated(int progress, final String downloadCode,
				String downloadUrl, String fileSavedPath) {
			// Progress updates change only the in-memory CacheInfo and send a broadcast; the
			// database keeps the value from onStart until onStop, onCompleted or onError writes
			// the latest progress.
			cacheInfo.setProgress(progress);
			cacheInfo.setDownloading(true);

			Intent mIntent = new Intent(CACHE_PROGRESS_ACTION);
			mIntent.putExtra(CACHE_INFO_EXTRA, downloadCode);
			mIntent.putExtra(CACHE_PROGRESS_EXTRA, progress);

			sendBroadcast(mIntent);
		}

		@Override
		public void onStop(String downloadCode, String downloadUrl,
				String fileSavedPath) {
			// Deregisters the task so that a later start request restarts it, then saves the last
			// in-memory progress and clears the downloading flag.
			cacheInfo.setDownloading(false);
			asynDownloadTaskMap.remove(downloadCode);

			ContentValues contentValues = new ContentValues();
			contentValues.put("_progress", cacheInfo.getProgress());
			contentValues.put("_downloading", false);
			sqlClientDao.updateTable("_cache_info", contentValues, MapUtil
					.getMap(new String[] { "_downloadCode" }, new Object[] { downloadCode }));

			Intent mIntent = new Intent(CACHE_PAUSE_ACTION);
			mIntent.putExtra(CACHE_INFO_EXTRA, downloadCode);

			sendBroadcast(mIntent);
		}

		@Override
		public void onCompleted(String downloadCode, String downloadUrl,
				String fileSavedPath) {
			// The completed row stores progress 1000 and the size of the saved file as read from
			// disk, not the size reported by the task.
			asynDownloadTaskMap.remove(downloadCode);

			cacheInfo.setProgress(1000);
			// File.length() returns 0 when the file does not exist.
			cacheInfo.setFileSize(new File(fileSavedPath).length());
			cacheInfo.setDownloading(false);

			ContentValues contentValues = new ContentValues();
			contentValues.put("_progress", 1000);
			contentValues.put("_fileSize", cacheInfo.getFileSize());
			contentValues.put("_downloading", false);
			sqlClientDao.updateTable("_cache_info", contentValues,
					MapUtil.getMap(new String[] { "_downloadCode" }, new Object[] { downloadCode }));

			Intent mIntent = new Intent(CACHE_COMPLETED_ACTION);
			mIntent.putExtra(CACHE_INFO_EXTRA, downloadCode);
			mIntent.putExtra(FILE_SIZE_EXTRA, cacheInfo.getFileSize());

			sendBroadcast(mIntent);
		}

		@Override
		public void onError(Throwable error, String downloadCode,
				String downloadUrl, String fileSavedPath) {
			// Same bookkeeping as onStop, keeping the last progress, but the broadcast uses the
			// error action.
			asynDownloadTaskMap.remove(downloadCode);

			cacheInfo.setDownloading(false);

			ContentValues contentValues = new ContentValues();
			contentValues.put("_progress", cacheInfo.getProgress());
			contentValues.put("_downloading", false);
			sqlClientDao.updateTable("_cache_info", contentValues,
					MapUtil.getMap(new String[] { "_downloadCode" }, new Object[] { downloadCode }));

			Intent mIntent = new Intent(CACHE_ERROR_ACTION);
			mIntent.putExtra(CACHE_INFO_EXTRA, downloadCode);

			sendBroadcast(mIntent);
			// The superclass handler runs only after the row is updated and the broadcast is sent.
			super.onError(error, downloadCode, downloadUrl, fileSavedPath);
		}
	}

}
