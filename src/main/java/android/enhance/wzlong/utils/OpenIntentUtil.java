package android.enhance.wzlong.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 
 * @Description: Builds intents for opening files of various types.<br/>
 *<br/>
 * @Class Name OpenIntentUtil
 */
public class OpenIntentUtil {
	/**
	 * http://
	 */
	public static final String HTTP = "http://";

	/**
	 * @Description: Open the web page file
	 *
	 * @param url
	 * @param isLocation
	 * @return
	 */
	public static final Intent getHtmlFileIntent(String url, boolean isLocation) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setDataAndType(url.startsWith(HTTP) || url.startsWith("https://") ? Uri.parse(url) : Uri.fromFile(new File(url)), "text/html");
		// With isLocation false, FLAG_ACTIVITY_NEW_TASK is added, which startActivity needs when
		// called from a non-Activity context.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return mIntent;
	}

	/**
	 * @Description: Open the image file
	 *
	 * @param url
	 * @param isLocation
	 * @return
	 */
	public static final Intent getImageFileIntent(String url, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setDataAndType(url.startsWith(HTTP) || url.startsWith("https://") ? Uri.parse(url) : Uri.fromFile(new File(url)), "image/*");
		// startActivity treats implicit intents as CATEGORY_DEFAULT anyway, so the html and audio
		// builders resolve the same way without this line.
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return mIntent;
	}

	/**
	 * @Description: PDF file
	 *
	 * @param url
	 * @param packageStr
	 *            can be empty; if set, the intent is restricted to that package
	 * @param isLocation
	 * @return
	 */
	public static final Intent getPdfFileIntent(String url, String packageStr, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		// The viewer is picked from the file URI and the PDF MIME type. There is
		// no http branch: url is always a local path.
		mIntent.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!StringUtil.isEmpty(packageStr)) {
			// Resolution is limited to this package. If it has no matching activity, startActivity
			// throws ActivityNotFoundException instead of offering a chooser.
			mIntent.setPackage(packageStr);
		}
		return mIntent;
	}

	/**
	 * @Description: Text file
	 *
	 * @param url
	 * @param packageStr
	 *            can be empty; if set, the intent is restricted to that package
	 * @param isLocation
	 * @return
	 */
	public static final Intent getTextFileIntent(String url, String packageStr, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setDataAndType(url.startsWith(HTTP) || url.startsWith("https://") ? Uri.parse(url) : Uri.fromFile(new File(url)), "text/plain");
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!StringUtil.isEmpty(packageStr)) {
			mIntent.setPackage(packageStr);
		}
		return mIntent;
	}

	/**
	 * @Description: Audio files
	 *
	 * @param url
	 * @param isLocation
	 * @return
	 */
	public static final Intent getAudioFileIntent(String url, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setDataAndType(url.startsWith(HTTP) || url.startsWith("https://") ? Uri.parse(url) : Uri.fromFile(new File(url)), "audio/*");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// These int extras matter only to a player that reads these keys. Other players ignore
		// them.
		mIntent.putExtra("oneshot", 0);
		mIntent.putExtra("configchange", 0);
		return mIntent;
	}

	/**
	 * @Description: Video file
	 *
	 * @param url
	 * @param isLocation
	 * @return
	 */
	public static final Intent getVideoFileIntent(String url, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setDataAndType(url.startsWith(HTTP) || url.startsWith("https://") ? Uri.parse(url) : Uri.fromFile(new File(url)), "video/*");
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mIntent.putExtra("oneshot", 0);
		mIntent.putExtra("configchange", 0);
		return mIntent;
	}

	/**
	 * @Description: Word file
	 *
	 * @param url
	 * @param packageStr
	 *            can be empty; if set, the intent is restricted to that package
	 * @param isLocation
	 * @return
	 */
	public static final Intent getWordFileIntent(String url, String packageStr, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		// Word, Excel and Ppt always take url as a local path and send only the legacy binary MIME
		// type. A viewer must register that type to match.
		mIntent.setDataAndType(Uri.fromFile(new File(url)), "application/msword");
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!StringUtil.isEmpty(packageStr)) {
			mIntent.setPackage(packageStr);
		}
		return mIntent;
	}

	/**
	 * @Description: Excel file
	 *
	 * @param url
	 * @param packageStr
	 *            can be empty; if set, the intent is restricted to that package
	 * @param isLocation
	 * @return
	 */
	public static final Intent getExcelFileIntent(String url, String packageStr, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.ms-excel");
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!StringUtil.isEmpty(packageStr)) {
			mIntent.setPackage(packageStr);
		}
		return mIntent;
	}

	/**
	 * @Description: Ppt file
	 *
	 * @param url
	 * @param packageStr
	 *            can be empty; if set, the intent is restricted to that package
	 * @param isLocation
	 * @return
	 */
	public static final Intent getPptFileIntent(String url, String packageStr, boolean isLocation) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.ms-powerpoint");
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!isLocation) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (!StringUtil.isEmpty(packageStr)) {
			mIntent.setPackage(packageStr);
		}
		return mIntent;
	}
}
