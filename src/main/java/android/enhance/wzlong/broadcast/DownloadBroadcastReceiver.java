/*
 * Handles DownloadManager completion broadcasts: it looks up the finished download, logs its
 * details, drops the SystemConfig entry keyed by its source URI and opens the downloaded file.
 * onReceive reads the download record through a cursor and passes its title, URIs and media type
 * to processDownloadedFile, which picks an intent by file suffix. APK files are not installed
 * while the keyguard is active. Instead a synthetic completion intent is posted to
 * BaseApplication's background handler, so the whole receive path runs again later.
 */
package android.enhance.wzlong.broadcast;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.AppsManageUtil;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.OpenIntentUtil;
import android.enhance.wzlong.utils.StringUtil;

import java.util.Locale;

/**
 * 描述 : 下载完成后的动作响应类<br/>
 */
@SuppressLint({"InlinedApi", "DefaultLocale", "NewApi"})
public class DownloadBroadcastReceiver extends BroadcastReceiver {

	// Package name passed to AppsManageUtil.getLocalAppInfoByPackage for PDF, text, Word, Excel
	// and PowerPoint files; a matching app's package name goes to the OpenIntentUtil builder.
	public static final String OFFICE_READER_PACKAGE_PRE_NAME = "cn.wps.moffice_";
	public static final String FLASH_PLAYER_PACKAGE_NAME = "com.adobe.flashplayer";

	@Override
	public void onReceive(Context context, Intent mIntent) {
		// Any other action is ignored.
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(mIntent.getAction())) {
			DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cursor = null;
			// A missing download ID extra gives 0, which the query then filters on.
			long extraDownloadId = mIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
			String uri = null;

			try {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(extraDownloadId);
				cursor = downloadManager.query(query);

				// An unknown ID gives an empty cursor, so nothing is logged, removed or opened.
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

					//成功、失败以及1000-1009的错误码都视为下载结束
					if (status == DownloadManager.STATUS_SUCCESSFUL
							|| status == DownloadManager.STATUS_FAILED
							|| status >= 1000 && status <= 1009) {
						String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
						// uri is declared outside the try so the catch block can still clear its
						// SystemConfig entry if a later step throws.
						uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
						String media_type = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
						String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						String downLoadInfo = "File download info:\n" + JsonUtil.mapToJson(MapUtil.getMap(new String[]{
								"title", "uri", "media_type", "local_uri"
								}, new String[]{
										title, uri, media_type, local_uri}));

						// Success is logged as info and every other finished status as an error.
						// Both still reach processDownloadedFile, which returns early when
						// local_uri is empty.
						if(status == DownloadManager.STATUS_SUCCESSFUL){
							LogUtil.i(downLoadInfo);
						} else {
							LogUtil.e(downLoadInfo);
						}

						if(!StringUtil.isEmpty(uri)){
							// Removes the SystemConfig entry keyed by the download's source URI
							// once the download has ended.
							SystemConfig.removeSystemConfig(uri);
						}

						processDownloadedFile(context, extraDownloadId, title, uri, media_type, local_uri);
					}
				}
			} catch (Exception e) {
				String downLoadInfo = "File id [" + extraDownloadId + "] download failred.\n";

				if(!StringUtil.isEmpty(uri)){
					SystemConfig.removeSystemConfig(uri);
				}

				LogUtil.e(e, downLoadInfo);
			} finally {
				if(cursor != null){
					// Closed in finally so the cursor is released on every path, including
					// exceptions.
					cursor.close();
				}
			}
		}
	}

	protected void processDownloadedFile(Context context, final long extraDownloadId, String title, 
			String uri, String media_type, String local_uri) {
		// Without a local file nothing is opened; a file whose suffix matches none of the branches
		// below is also left unopened, with nothing logged.
		if(StringUtil.isEmpty(local_uri)){
			return;
		}

		//小写形式仅用于判断后缀，打开文件时使用原路径
		String local_uri_lower = local_uri.toLowerCase(Locale.ENGLISH);

		if(local_uri_lower.startsWith("file://")){
			local_uri = local_uri.substring("file://".length());
		}

		if (local_uri_lower.endsWith(".apk")) {
			
			KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			
			//锁屏时延迟重新处理下载完成事件
			if(mKeyguardManager.inKeyguardRestrictedInputMode()){
				// Retries after 2 << 10 = 2048 ms by running onReceive again with the same
				// download ID, which queries the download afresh. This repeats every 2048 ms until
				// the keyguard is gone. It needs BaseApplication's handler to exist, so onCreate
				// must have run and onTerminate must not.
				BaseApplication.getAsynHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent mIntent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

						mIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, extraDownloadId);
						DownloadBroadcastReceiver.this.onReceive(context, mIntent);
					}
				}, 2 << 10);
			} else {
				// With the screen unlocked, starts the install intent built from the stripped
				// path.
				context.startActivity(AppsManageUtil.getInstallAppIntent(local_uri, false));
			}
		} else if(local_uri_lower.endsWith(".mp3") || local_uri_lower.endsWith(".mp4")){
			// .mp3 audio files use the same video intent builder as .mp4.
			context.startActivity(OpenIntentUtil.getVideoFileIntent(local_uri, false));
		} else if(local_uri_lower.endsWith(".pdf")){
			// appPackage stays null when no app matches OFFICE_READER_PACKAGE_PRE_NAME, and the
			// null is passed on to the intent builder.
			AppsManageUtil.AppInfo appInfo = AppsManageUtil.getLocalAppInfoByPackage(OFFICE_READER_PACKAGE_PRE_NAME);

			String appPackage = null;
			if(appInfo != null){
				appPackage = appInfo.getPackageName();
			}

			context.startActivity(OpenIntentUtil.getPdfFileIntent(local_uri, appPackage, false));
		} else if(local_uri_lower.endsWith(".txt")){
			AppsManageUtil.AppInfo appInfo = AppsManageUtil.getLocalAppInfoByPackage(OFFICE_READER_PACKAGE_PRE_NAME);

			String appPackage = null;
			if (appInfo != null) {
				appPackage = appInfo.getPackageName();
			}

			context.startActivity(OpenIntentUtil.getTextFileIntent(local_uri, appPackage, false));
		} else if(local_uri_lower.endsWith(".jpg") || local_uri_lower.endsWith(".png") || local_uri_lower.endsWith(".gif")){
			context.startActivity(OpenIntentUtil.getImageFileIntent(local_uri, false));
		} else if(local_uri_lower.endsWith(".htm")
				|| local_uri_lower.endsWith(".html")
				|| local_uri_lower.endsWith(".swf")){
			// .swf files are opened with the HTML intent.
			context.startActivity(OpenIntentUtil.getHtmlFileIntent(local_uri, false));
		} else if(local_uri_lower.endsWith(".docx") 
				|| local_uri_lower.endsWith(".docm") 
				|| local_uri_lower.endsWith(".doc")
				|| local_uri_lower.endsWith(".dotx")
				|| local_uri_lower.endsWith(".dotm")
				|| local_uri_lower.endsWith(".dot")){

			// Suffixes are tested with endsWith, so .docx and .doc cannot shadow each other
			// whatever their order.
			AppsManageUtil.AppInfo appInfo = AppsManageUtil.getLocalAppInfoByPackage(OFFICE_READER_PACKAGE_PRE_NAME);

			String appPackage = null;
			if (appInfo != null) {
				appPackage = appInfo.getPackageName();
			}

			context.startActivity(OpenIntentUtil.getWordFileIntent(local_uri, appPackage, false));
		} else if(local_uri_lower.endsWith(".xlsx")
				|| local_uri_lower.endsWith(".xlsm")
				|| local_uri_lower.endsWith(".xlsb")
				|| local_uri_lower.endsWith(".xls")
				|| local_uri_lower.endsWith(".xltx")
				|| local_uri_lower.endsWith(".xltm")
				|| local_uri_lower.endsWith(".xlt")){
			AppsManageUtil.AppInfo appInfo = AppsManageUtil.getLocalAppInfoByPackage(OFFICE_READER_PACKAGE_PRE_NAME);

			String appPackage = null;
			if (appInfo != null) {
				appPackage = appInfo.getPackageName();
			}
			
			// Same package lookup as the Word branch, with the null package passed on when no app
			// matches.
			context.startActivity(OpenIntentUtil.getExcelFileIntent(local_uri, appPackage, false));
		} else if(local_uri_lower.endsWith(".pptx")
				|| local_uri_lower.endsWith(".pptm")
				|| local_uri_lower.endsWith(".ppt")
				|| local_uri_lower.endsWith(".potx")
				|| local_uri_lower.endsWith(".pot")
				|| local_uri_lower.endsWith(".ppsx")
				|| local_uri_lower.endsWith(".ppsm")
				|| local_uri_lower.endsWith(".pps")
				|| local_uri_lower.endsWith(".ppam")
				|| local_uri_lower.endsWith(".ppa")){
			AppsManageUtil.AppInfo appInfo = AppsManageUtil.getLocalAppInfoByPackage(OFFICE_READER_PACKAGE_PRE_NAME);

			String appPackage = null;
			if (appInfo != null) {
				appPackage = appInfo.getPackageName();
			}

			// Last branch of the suffix chain; PowerPoint files get the same package lookup as the
			// other office formats.
			context.startActivity(OpenIntentUtil.getPptFileIntent(local_uri, appPackage, false));
		}
	}
}
