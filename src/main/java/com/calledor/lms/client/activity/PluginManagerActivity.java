/*
 * Lists the plugins the server reports, shows whether each one's package is installed on the
 * device, and lets the user uninstall it through the system or download and install it. onCreate
 * shows a loading dialog while the plugin list is fetched. On success it stores the list, builds
 * one row per plugin through reloadPluginViewInfo, and registers a package-change receiver that
 * rebuilds the rows. Each row's button carries its SystemPlugin as a tag, so onClick can choose
 * between uninstalling and downloadInstallApp, while icon downloads are tracked so onDestroy can
 * cancel those still running.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.AppsManageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.ICommunication;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.SystemPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
public class PluginManagerActivity extends LearnMateActivity implements View.OnClickListener {
	// Parent of the plugin rows; reloadPluginViewInfo empties and refills it on every call.
	private LinearLayout pluginContentLayout;
	private DataDownloadDialog dataDownloadDialog;
	// Set only from a non-empty server result; while it is null, reloadPluginViewInfo adds no
	// rows.
	private List<SystemPlugin> systemPluginList;
	private LayoutInflater layoutInflater;
	// Created and registered at most once, after the first non-empty plugin list; if it is still
	// null, onDestroy has nothing to unregister.
	private BroadcastReceiver appManagerReceiver;
	// Wrapped as a synchronized list. Every icon task started by reloadPluginViewInfo is added
	// here, and the list is emptied only in onDestroy, so it grows with each reload.
	private final List<AsynDownloadTask> asynDownloadTaskList = Collections.synchronizedList(new ArrayList<AsynDownloadTask>());
	private TextView headTextView;
	private ImageButton getBackBtn;
	// Created on the first install click and then reused, so the install Runnable's reposts go to
	// the same handler.
	private Handler mHandler;
	// Static and shared by every call to downloadInstallApp: while it is showing, new download
	// requests are ignored, and the download callbacks set it back to null when they close it.
	static ProgressDialog appDownloadProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_manager);
		layoutInflater = LayoutInflater.from(this);
		
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.pluginManager);
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		
		pluginContentLayout = (LinearLayout) findViewById(R.id.pluginContentLayoutId);
		
		// On a fresh instance the dialog is null, so the fetch starts here; the showing check
		// prevents a second fetch from starting while one is pending.
		if (null == dataDownloadDialog || !dataDownloadDialog.isShowing()) {
			dataDownloadDialog = new DataDownloadDialog(this, true);
			dataDownloadDialog.setMessage(R.string.pluginLoading);
			dataDownloadDialog.show();
			// The request task is attached to the loading dialog, and each of the three callbacks
			// closes that dialog before doing anything else.
			dataDownloadDialog.addAsyncTask(communication.getSystemPluginInfo(new MyCallBack<List<SystemPlugin>>() {
				@Override
				public void onCall(List<SystemPlugin> result) {
					if (null != dataDownloadDialog && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					// A null or empty result leaves the page blank and registers no receiver.
					if (!ListUtil.isEmpty(result)) {
						systemPluginList = result;
						reloadPluginViewInfo();
						if (null == appManagerReceiver) {
							appManagerReceiver = new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									// Any package add, remove or replace rebuilds every row, which
									// also re-checks the installed state of each plugin.
									reloadPluginViewInfo();
								}
							};
							IntentFilter filter = new IntentFilter();
							filter.addAction(Intent.ACTION_PACKAGE_ADDED);
							filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
							filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
							// Package broadcasts carry a package: URI, so without this data scheme
							// the filter would match none of them.
							filter.addDataScheme("package");
							PluginManagerActivity.this.registerReceiver(appManagerReceiver, filter);
						}
					}
				}
				@Override
				public void onError(Throwable ex) {
					if (null != dataDownloadDialog && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onError(ex);
				}
				@Override
				public void onCanceled(String entityName) {
					if (null != dataDownloadDialog && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onCanceled(entityName);
				}
			}));
		}
	}
	
	// Rebuilds all rows from systemPluginList: for each plugin it recomputes the installed flag,
	// inflates a plugin_info row, starts the icon download, and fills in the name, size,
	// description and the install or uninstall button.
	private void reloadPluginViewInfo() {
		if (pluginContentLayout.getChildCount() > 0) {
			pluginContentLayout.removeAllViews();
		}
		
		if (ListUtil.isEmpty(systemPluginList)) {
			return;
		}
		
		for (SystemPlugin systemPlugin : systemPluginList) {
			// A plugin counts as installed when looking up local app info by its package name
			// returns non-null.
			systemPlugin.setInstalled(null != AppsManageUtil.getLocalAppInfoByPackage(systemPlugin.getPackageName()));
			
			LinearLayout pluginInfoLayout = (LinearLayout) layoutInflater.inflate(R.layout.plugin_info, null, false);
			LinearLayout.LayoutParams pluginInfoLayout_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pluginInfoLayout_LayoutParams.topMargin = BaseApplication.getWidth(10.0F);
			pluginContentLayout.addView(pluginInfoLayout, pluginInfoLayout_LayoutParams);
			
			ImageView pluginImageView = (ImageView) pluginInfoLayout.findViewById(R.id.pluginImageViewId);
			// 下载插件图片
			String iconUrl = (systemPlugin.getIcon().startsWith("http://") || systemPlugin.getIcon().startsWith("https://")) ? systemPlugin.getIcon() : (communication.getServerMainUrl() + systemPlugin.getIcon());
			// The file path is the folder for "apk/" plus the app id, or the app name when the id
			// is 0, followed by StringUtil.decode of the last URL segment; for example, id 7 with
			// ".../icons/x.png" gives the folder for "apk/7" plus decode("x.png").
			AsynDownloadTask asynDownloadTask = new AsynDownloadTask(iconUrl, null, null, 
					getFolderMainPath("apk" + File.separator + (0 == systemPlugin.getAppId() ? systemPlugin.getAppName() : String.valueOf(systemPlugin.getAppId()))) + StringUtil.decode(iconUrl.substring(iconUrl.lastIndexOf("/") + 1)), true,
					new PluginImgDownloadedCallBack(pluginImageView));
			asynDownloadTaskList.add(asynDownloadTask);
			// Each icon task is given its own new SerialExecutor.
			asynDownloadTask.executeOnExecutor(new SerialExecutor());
			
			TextView pluginNameTextView = (TextView) pluginInfoLayout.findViewById(R.id.pluginNameTextViewId);
			pluginNameTextView.setText(StringUtil.replaceNullToHg(systemPlugin.getAppName()));
			TextView installStatusTextView = (TextView) pluginInfoLayout.findViewById(R.id.installStatusTextViewId);
			installStatusTextView.setText(systemPlugin.isInstalled() ? R.string.installed : R.string.uninstalled);
			TextView appSizeTextView = (TextView) pluginInfoLayout.findViewById(R.id.appSizeTextViewId);
			appSizeTextView.setText(StringUtil.replaceNullToHg(systemPlugin.getAppSize()));
			ImageButton pluginOperateBtn = (ImageButton) pluginInfoLayout.findViewById(R.id.pluginOperateBtnId);
			pluginOperateBtn.setBackgroundResource(systemPlugin.isInstalled() ? R.drawable.btn_uninstall : R.drawable.btn_install);
			((TextView) pluginInfoLayout.findViewById(R.id.pluginOperateTextViewId)).setText(systemPlugin.isInstalled() ? R.string.uninstall : R.string.install);
			// The tag stores the plugin so onClick can read it back and branch on the installed
			// flag set above.
			pluginOperateBtn.setTag(systemPlugin);
			pluginOperateBtn.setOnClickListener(this);
			
			TextView pluginDescTextView = (TextView) pluginInfoLayout.findViewById(R.id.pluginDescTextViewId);
			pluginDescTextView.setText(StringUtil.replaceNullToHg(systemPlugin.getAppDesc()));;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered only when onCreate's success callback has registered it.
		if (null != appManagerReceiver) {
			unregisterReceiver(appManagerReceiver);
		}
		if (!ListUtil.isEmpty(asynDownloadTaskList)) {
			for (AsynDownloadTask asynDownloadTask : asynDownloadTaskList) {
				// Only tasks that are running and not already cancelled get cancelled; the rest
				// are simply dropped by the clear below.
				if (null != asynDownloadTask && !asynDownloadTask.isCancelled() && AsyncTask.Status.RUNNING == asynDownloadTask.getStatus() && asynDownloadTask.isRunning()) {
					asynDownloadTask.cancel(true);
				}
			}
			asynDownloadTaskList.clear();
		}
		super.onDestroy();
	}
	
	// Keeps the row's image view so the downloaded icon file can be decoded into it.
	private final class PluginImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack {
		private ImageView pluginImageView;

		public PluginImgDownloadedCallBack(ImageView imageView) {
			pluginImageView = imageView;
		}

		@Override
		public void onCompleted(String resId, String resourceUrl, String filePath) {
			// A row removed by a later reload has no parent, so a late icon result for it is
			// ignored rather than drawn into a detached view.
			if (null != pluginImageView && null != pluginImageView.getParent()) {
				pluginImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
			}
		}
	}
	
	// Static so any LearnMateActivity, communication object and handler can use it. It resolves
	// the APK URL the same way as icon URLs, shows a horizontal progress dialog, downloads into
	// the same per-app folder as the icons, and on completion posts an install intent. An app id
	// of 0 switches the title and message to the version-upgrade texts.
	public static final void downloadInstallApp(final SystemPlugin systemPlugin, final ICommunication communication, final LearnMateActivity learnMateActivity, final Handler mHandler) {
		String downloadApkUrl = (systemPlugin.getApkUrl().startsWith("http://") || systemPlugin.getApkUrl().startsWith("https://")) ? systemPlugin.getApkUrl() : (communication.getServerMainUrl() + systemPlugin.getApkUrl());
		// When a download dialog is already showing, the call does nothing, so this method runs
		// one download at a time.
		if (null == appDownloadProgressDialog || !appDownloadProgressDialog.isShowing()) {
			appDownloadProgressDialog = new ProgressDialog(learnMateActivity, R.style.Theme_Normal_Dialog);
			appDownloadProgressDialog.setIcon(R.drawable.data_update_icon);
			appDownloadProgressDialog.setTitle(0 == systemPlugin.getAppId() ? R.string.version_upgrade : R.string.pluginDownload);
			appDownloadProgressDialog.setMessage(0 == systemPlugin.getAppId() ? StringUtil.getText(R.string.new_version_upgrading)
					: StringUtil.getText(R.string.pluginDownloading, systemPlugin.getAppName()));
			appDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The maximum is 1000; onProgressUpdated below passes the callback's percent value to
			// setProgress unchanged.
			appDownloadProgressDialog.setMax(1000);
			// Not cancelable, so the dialog stays open until a download callback closes it.
			appDownloadProgressDialog.setCancelable(false);
			appDownloadProgressDialog.show();
			AsynDownloadTask asynDownloadTask = new AsynDownloadTask(downloadApkUrl, null, null,
					getFolderMainPath("apk" + File.separator + (0 == systemPlugin.getAppId() ? systemPlugin.getAppName() : String.valueOf(systemPlugin.getAppId()))) + StringUtil.decode(downloadApkUrl.substring(downloadApkUrl.lastIndexOf("/") + 1)), true,
					new AsynDownloadTask.DownloadedCallBack() {
						@Override
						public void onCompleted(final String resId, final String resourceUrl, final String filePath) {
							if (null != appDownloadProgressDialog && appDownloadProgressDialog.isShowing()) {
								appDownloadProgressDialog.cancel();
								// Setting it to null lets the next downloadInstallApp call create
								// a new dialog.
								appDownloadProgressDialog = null;
							}
							mHandler.post(new Runnable() {
								private KeyguardManager mKeyguardManager;
								@Override
								public void run() {
									// The KeyguardManager is fetched once per Runnable and kept
									// across its reposts.
									if (null == mKeyguardManager) {
										mKeyguardManager = (KeyguardManager) learnMateActivity.getSystemService(Context.KEYGUARD_SERVICE);
									}
									// While the keyguard restricts input, the same Runnable
									// reposts itself every 2048 ms; once the device is unlocked it
									// starts the installer for the downloaded file.
									if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
										mHandler.postDelayed(this, 2048);
									} else {
										learnMateActivity.startActivity(AppsManageUtil.getInstallAppIntent(filePath, true));
									}
								}
							});
						}
						@Override
						public void onError(Throwable ex, String resId, String url, String filePath) {
							if (null != appDownloadProgressDialog && appDownloadProgressDialog.isShowing()) {
								appDownloadProgressDialog.cancel();
								appDownloadProgressDialog = null;
							}
							super.onError(ex, resId, url, filePath);
						}
						@Override
						public void onStop(String resId, String url, String filePath) {
							if (null != appDownloadProgressDialog && appDownloadProgressDialog.isShowing()) {
								appDownloadProgressDialog.cancel();
								appDownloadProgressDialog = null;
							}
							super.onStop(resId, url, filePath);
						}
						@Override
						public void onProgressUpdated(int percent, String resId, String url, String filePath) {
							appDownloadProgressDialog.setProgress(percent);
							super.onProgressUpdated(percent, resId, url, filePath);
						}
					});
			asynDownloadTask.executeOnExecutor(new SerialExecutor());
		}
	}
	
	@Override
	public void onClick(View v) {
		// The back button finishes the activity; any other view is handled only when its tag is a
		// SystemPlugin.
		if (v == getBackBtn) {
			finish();
		} else if (null != v.getTag() && v.getTag() instanceof SystemPlugin) {
			SystemPlugin systemPlugin = (SystemPlugin) v.getTag();
			if (systemPlugin.isInstalled()) {
				// Installed plugins go to the system uninstall screen for their package URI; the
				// rows refresh when the package-removed broadcast reaches the receiver.
				Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
				deleteIntent.setData(Uri.parse("package:" + systemPlugin.getPackageName()));
				startActivity(deleteIntent);
			} else {
				if (null == mHandler) {
					mHandler = new Handler();
				}
				downloadInstallApp(systemPlugin, communication, this, mHandler);
			}
		}
	}
}
