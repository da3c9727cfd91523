/*
 * Handles push broadcasts from the JPush SDK, dispatching on the intent action. Most actions are
 * only logged. When the user opens a notification, its JSON extra decides what happens next. If
 * the app's current activity is resumed, the message is marked read and the screen matching its
 * type is opened; otherwise the home page is started with the whole push bundle. Any exception
 * raised while handling is caught and dropped inside onReceive.
 */
package com.calledor.lms.client.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.HomePageActivity;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.activity.course.CourseLearnActivity;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerCommentsActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerDetailsActivity;
import com.calledor.lms.client.activity.resourse.ResourceCommentActivity;
import com.calledor.lms.client.communication.CommunicationImpl;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.ResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private  static final String TAG = "JIGUANG-SENDER";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			// This is null when the intent has no extras; the exception a branch would then raise
			// is swallowed by the outer catch.
			final Bundle bundle = intent.getExtras();

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				final String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				final int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
				// EXTRA_EXTRA holds the custom JSON payload of the notification; an empty or
				// missing payload ends handling with nothing opened.
				final String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (!StringUtil.isEmpty(jsonString)) {
					// Direct navigation is used only when a current activity exists and reports
					// itself resumed; otherwise the home page branch runs.
					if (BaseApplication.getCurrentActivity() != null
							&& BaseApplication.getCurrentActivity().isResumeInd()) {
						try {
							final JSONObject rootJson = new JSONObject(jsonString);
							// An empty object does nothing. Otherwise type, id and msgid must all
							// be present, because getString throws JSONException for a missing
							// key.
							if (rootJson.length() > 0) {
								final String type = rootJson.getString("type");
								// id and msgid arrive as strings. A non-numeric value throws
								// NumberFormatException, which the inner JSONException catch does
								// not handle and the outer catch swallows.
								final long id = Long.parseLong(rootJson
										.getString("id"));
								final long msgid = Long.parseLong(rootJson
										.getString("msgid"));
								final CommunicationImpl communication = CommunicationImpl
										.getInstance(null);

								// 标记为已读
								communication.setMessageRead(new MyCallBack<ResponseResult>() {
									@Override
									public void onCall(
											final ResponseResult result) {
									}
								}, msgid);

								// A type not listed in any branch below opens nothing, although
								// the message has already been marked read.
								if ("ANN".equals(type)) {
									// -- 跳转到公告展示页面
									String url = rootJson.getString("url");
									// Relative paths are joined to the server's main URL, so
									// "ann/5.html" becomes getServerMainUrl() followed by
									// "ann/5.html"; absolute http and https links pass through
									// unchanged.
									if (!url.startsWith("http://") && !url.startsWith("https://"))
										url = communication.getServerMainUrl() + url;
									IntentUtil.jumpToWebViewActivity(context,
											StringUtil.getText(R.string.announce), url, false, false, null, null, true);
								} else if ("ONLINE".equals(type)
										|| "CLASS".equals(type)
										|| "PROJECT".equals(type)) {
									// == 跳转到详情
									Intent mIntent = new Intent(context,
											ActivityDetailActivity.class);
									// NEW_TASK is required because the context belongs to a
									// receiver, not an activity; CLEAR_TOP removes activities
									// above an existing instance of the target.
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("ENTITY_ID", id);
									mIntent.putExtra("ENTITY_TYPE", type);
									context.startActivity(mIntent);
								} else if ("REQUIRED_ONLINE".equals(type)
										|| "REQUIRED_CLASS".equals(type)
										|| "REQUIRED_PROJECT".equals(type)) {
									// == 跳转到学习课程页面
									Intent mIntent = new Intent(context,
											CourseLearnActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("COURSE_ID", id);
									// Strips the nine-character "REQUIRED_" prefix, so
									// "REQUIRED_CLASS" becomes "CLASS".
									mIntent.putExtra("ENTITY_TYPE",
											type.substring(9));
									context.startActivity(mIntent);
								} else if ("REQUIRED_EXAM".equals(type)) {
									// == 跳转到试卷学习界面
									Intent mIntent = new Intent(context,
											EnterExamActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("ENTITY_ID", id);
									// Opens the exam with EXERCISE_IND set to false.
									mIntent.putExtra("EXERCISE_IND", false);
									context.startActivity(mIntent);
								} else if ("OVERDUE_ONLINE".equals(type)
										|| "OVERDUE_PROJECT".equals(type)) {
									// == 跳转到课程学习页面
									Intent mIntent = new Intent(context,
											CourseLearnActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("COURSE_ID", id);
									// Strips the eight-character "OVERDUE_" prefix, so
									// "OVERDUE_PROJECT" becomes "PROJECT".
									mIntent.putExtra("ENTITY_TYPE",
											type.substring(8));
									context.startActivity(mIntent);
								} else if ("QUESTION_REPLY".equals(type)
										|| "QUESTION_REPLY_ASK".equals(type)
										|| "QUESTION_REPLY_REPLY"
												.equals(type)) {
									// == 跳转到问题回答页
									Intent mIntent = new Intent(context,
											QuesAnswerDetailsActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("QUESTION_ANSWER_ID", id);
									context.startActivity(mIntent);
								} else if ("QUESTION_ANSWER_COMMENT".equals(type)) {
									// == 跳转到问题回答评论页
									Intent mIntent = new Intent(context,
											QuesAnswerCommentsActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("ENTITY_ID", id);
									context.startActivity(mIntent);
								} else if ("COMMENT_REPLY".equals(type)) {
									// == 跳转到评论页面
									Intent mIntent = new Intent(context,
											ResourceCommentActivity.class);
									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
									mIntent.putExtra("ENTITY_ID", id);
									context.startActivity(mIntent);
								}
							}
						} catch (JSONException e) {
						}
					} else {
						// Clears HomePageActivity.hasPushed, then passes the original bundle on,
						// so the home page receives the same extras, including the JSON payload.
						HomePageActivity.hasPushed = false;
						final Intent mIntent = new Intent(context,
								HomePageActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.putExtras(bundle);
						context.startActivity(mIntent);
					}
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK
					.equals(intent.getAction())) {
				Log.d(TAG,
						"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
								+ bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
					.getAction())) {
				// Defaults to false when the extra is missing.
				final boolean connected = intent.getBooleanExtra(
						JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction()
						+ " connected state change to " + connected);
			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - "
						+ intent.getAction());
			}
		} catch (final Exception e) {
		}
	}

}
