/*
 * Stands in for the push SDK's cn.jpush.android.api.JPushInterface, whose library cannot be had here.
 * A plain stand-in: only the members the app calls. Nothing connects to a push service; the ACTION_
 * and EXTRA_ names are plain string constants, so the app's receiver (service/MyReceiver) is driven
 * by sending it broadcasts with these actions and extras.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * The push SDK's entry point: init, the push switches and the alias, all without a push service.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private JPushInterface() {
	}

	/** Does nothing: there is no push service to start. */
	public static void init(Context context) {
	}

	/** Does nothing: the stand-in writes no log of its own. */
	public static void setDebugMode(boolean debugMode) {
	}

	/** Does nothing: no push service runs. */
	public static void stopPush(Context context) {
	}

	/** Does nothing: no push service runs. */
	public static void resumePush(Context context) {
	}

	/** Answers the callback at once as a success (code 0) with the given alias and tags. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
