/*
 * Shows one question with its answers and lets the viewer answer it, comment on an answer, open a
 * profile or adopt a best answer. onCreate reads the extras, binds the views, registers a receiver
 * for RELOAD_KNOW_QUESTION_DETAILS_ACTION and then calls reloadKnowQuestionDetail. That method
 * fetches the detail behind a progress dialog, fills the header and rebuilds one inflated row per
 * answer. It starts an avatar download per row, tracked in asynDownloadTaskList, and finally calls
 * resetVerticalLine to size each row's vertical lines once layout has run. Clicks reach onClick
 * and onScrollItemClick through the tags set on each row, and onDestroy unregisters the receiver
 * and cancels pending downloads.
 */
package com.calledor.lms.client.activity.knowquestion;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.AdvancedScrollView;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.Category;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionAnswer;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionDetail;
import com.calledor.lms.client.entity.userinfo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
public class KnowQuestionDetailsActivity extends LearnMateActivity implements View.OnClickListener, AdvancedScrollView.OnScrollItemClickListener {
	public static final String ASKER_USER_ID_EXTRA = "ASKER_USER_ID_EXTRA";
	public static final String ASKER_USER_NAME_EXTRA = "ASKER_USER_NAME_EXTRA";
	public static final String RELOAD_KNOW_QUESTION_DETAILS_ACTION = "com.calledor.lms.client.RELOAD_KNOW_QUESTION_DETAILS_ACTION";
	// Computed when the activity object is built, before onCreate runs, and used as the top margin
	// of every answer row.
	private final int dp_10 = getWidth(10.0F);
	private DataDownloadDialog dataDownloadDialog;
	private Handler mHandler;
	private LayoutInflater layoutInflater;
	private TextView headTextView;
	private TextView knowQuestionTextView;
	private TextView knowCategoryText;
	private TextView questionTimeText;
	private TextView answerPersonCountText;
	private LinearLayout questionAnswerListLayout;
	private ImageButton iToAnswerBtn;
	private BroadcastReceiver reloadViewBroadcastReceiver;
	private AdvancedScrollView advancedScrollView;
	// Read once at construction, then compared with the asker id and with each answerer id to
	// decide where to show the "I" label instead of a name.
	private final long currentUserId = LearnMateActivity.getUserId_2();
	private long questionId;
	private long askerUserId;
	private String askerUserName;
	private String questionContent;
	// Holds the avatar downloads started by the latest render. It is cancelled and cleared before
	// the rows are rebuilt and again in onDestroy, so stale downloads don't pile up.
	private final List<AsynDownloadTask> asynDownloadTaskList = new ArrayList<AsynDownloadTask>();

	// Sizes the last two children of every answer row, which must be ImageViews, to the row's
	// height. Precondition: questionAnswerListLayout has at least one child, which the only caller
	// guarantees. It polls every 100 ms until layout has measured the last row. Example: a row
	// measured at 240 px gets both of its lines set to 240 px.
	private void resetVerticalLine() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RelativeLayout lastQuestionAnswerLayout = (RelativeLayout) questionAnswerListLayout.getChildAt(questionAnswerListLayout.getChildCount() - 1);
				// A height of 0 means the row hasn't been laid out yet, so the same Runnable
				// reposts itself instead of reading a useless height.
				if (lastQuestionAnswerLayout.getHeight() == 0) {
					mHandler.postDelayed(this, 100);
				} else {
					for (int i = 0; i < questionAnswerListLayout.getChildCount(); i++) {
						RelativeLayout questionAnswerLayout = (RelativeLayout) questionAnswerListLayout.getChildAt(i);
						//最后两个View
						ImageView[] verticalLines = {
								(ImageView) questionAnswerLayout.getChildAt(questionAnswerLayout.getChildCount() - 2),
								(ImageView) questionAnswerLayout.getChildAt(questionAnswerLayout.getChildCount() - 1) };
						for (int j = 0; j < verticalLines.length; j++) {
							ImageView verticalLine = verticalLines[j];
							RelativeLayout.LayoutParams verticalLineParams = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();
							verticalLineParams.height = questionAnswerLayout.getHeight();
							verticalLine.setLayoutParams(verticalLineParams);
						}
					}
				}
			}
		}, 100);
	}

	// The guard skips the request while a dialog is still showing, so a reload broadcast that
	// arrives mid-load is dropped rather than queued. The request is for questionId with the
	// entity type "QUE".
	private void reloadKnowQuestionDetail() {
		if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
			dataDownloadDialog = new DataDownloadDialog(KnowQuestionDetailsActivity.this, true);
			dataDownloadDialog.show();
			dataDownloadDialog.addAsyncTask(communication.enterKnowQuestionDetail(new MyCallBack<KnowQuestionDetail>() {
				@Override
				public void onCall(KnowQuestionDetail knowQuestionDetail) {
					// Each callback (success, error, cancel) closes the progress dialog first, so
					// it never stays up after the request ends.
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					if (knowQuestionDetail != null) {
						questionContent = knowQuestionDetail.getText();
						// The text is prefixed with seven spaces as a visual indent.
						// questionContent keeps the unpadded text for the comment screen.
						knowQuestionTextView.setText("       " + knowQuestionDetail.getText());
						Category[] categories = knowQuestionDetail.getCategory();
						StringBuffer knowCategoryStr = new StringBuffer();
						if (categories != null && categories.length > 0) {
							// The loop has no condition: it appends each name and stops right
							// after the last one, so names are joined by single spaces. Example:
							// ["Math","Physics"] gives "Math Physics". The length > 0 check
							// guarantees that categories[0] exists.
							for (int i = 0;; i++) {
								knowCategoryStr.append(categories[i].getName());
								if (i + 1 < categories.length) {
									knowCategoryStr.append(" ");
								} else {
									break;
								}
							}
						}
						knowCategoryText.setText(knowCategoryStr.toString());
						questionTimeText.setText(knowQuestionDetail.getCreatedate());
						answerPersonCountText.setText(StringUtil.getText(R.string.answerLabel, new String[] { String.valueOf(knowQuestionDetail.getAnswercount()) }));
						// The best answer, when present, is placed first, followed by the answer
						// list in the order the server sent it.
						List<KnowQuestionAnswer> knowQuestionAnswerList = new ArrayList<KnowQuestionAnswer>();
						KnowQuestionAnswer bestAnswer = knowQuestionDetail.getBestanswer();
						if (bestAnswer != null) {
							knowQuestionAnswerList.add(bestAnswer);
						}
						KnowQuestionAnswer[] knowQuestionAnswers = knowQuestionDetail.getAnswerlist();
						if (knowQuestionAnswers != null && knowQuestionAnswers.length > 0) {
							for (KnowQuestionAnswer knowQuestionAnswer : knowQuestionAnswers) {
								knowQuestionAnswerList.add(knowQuestionAnswer);
							}
						}
						// Old rows and their avatar downloads are discarded before inflating, so a
						// reload replaces the list instead of appending to it.
						if (questionAnswerListLayout.getChildCount() > 0) {
							cancelAllAsynDownloadTask();
							questionAnswerListLayout.removeAllViews();
						}
						if (!ListUtil.isEmpty(knowQuestionAnswerList)) {
							for (KnowQuestionAnswer knowQuestionAnswer : knowQuestionAnswerList) {
								RelativeLayout questionAnswerLayout = (RelativeLayout) layoutInflater.inflate(R.layout.know_ditails_info, null, false);
								LinearLayout.LayoutParams questionAnswerParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								questionAnswerParams.topMargin = dp_10;
								questionAnswerListLayout.addView(questionAnswerLayout, questionAnswerParams);
								// The row's tag is the answer itself; onScrollItemClick reads it
								// back. Routing touches to advancedScrollView lets the scroll view
								// detect presses and item clicks on the row.
								questionAnswerLayout.setTag(knowQuestionAnswer);
								questionAnswerLayout.setOnTouchListener(advancedScrollView);
								//=============set user head portrait=============
								ImageView userHeadPortraitImageView = (ImageView) questionAnswerLayout.findViewById(R.id.userHeadPortraitImgId);
								// The User tag is what the userHeadPortraitImgId case in onClick
								// passes to the personal center. The bundled default portrait
								// stays visible until a download replaces it.
								userHeadPortraitImageView.setTag(new User(knowQuestionAnswer.getUserid(), knowQuestionAnswer.getUsername()));
								userHeadPortraitImageView.setOnClickListener(KnowQuestionDetailsActivity.this);
								userHeadPortraitImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.user_head_portrait), 0));
								String userImgDownloadUrl = knowQuestionAnswer.getUserimg();
								if (!StringUtil.isEmpty(userImgDownloadUrl)) {
									// The local path is the per-user photo folder plus the file
									// name after the last "/". Example: for "/upload/a.png" the
									// file is saved as "a.png" under that user's folder.
									String fileSavedPath = new StringBuffer(getFolderMainPath(Constants.USER_PHOTO_FOLDER + File.separator
											+ knowQuestionAnswer.getUserid())).append(userImgDownloadUrl.substring(userImgDownloadUrl.lastIndexOf("/") + 1))
											.toString();
									// Absolute http or https URLs are used unchanged; anything
									// else is treated as relative and appended to
									// communication.getServerMainUrl(). Example: "/upload/a.png"
									// becomes the server main URL followed by "/upload/a.png".
									AsynDownloadTask asynDownloadTask = new AsynDownloadTask(userImgDownloadUrl.startsWith("http://") || userImgDownloadUrl.startsWith("https://") ? userImgDownloadUrl
											: new StringBuilder(String.valueOf(communication.getServerMainUrl())).append(userImgDownloadUrl).toString(), null, null,
											fileSavedPath, true, new KnowImgDownloadedCallBack(userHeadPortraitImageView));
									asynDownloadTaskList.add(asynDownloadTask);
									// Each task is registered before it starts, so a later
									// cancelAllAsynDownloadTask can find it. Every download gets
									// its own newly created SerialExecutor.
									asynDownloadTask.executeOnExecutor(new SerialExecutor(), new Integer[] {});
								}
								TextView answerQuestionUserText = (TextView) questionAnswerLayout.findViewById(R.id.answerQuestionUserTextId);
								// Shows the "I" string when the answerer is the current user, and
								// the answerer's name otherwise.
								answerQuestionUserText.setText(StringUtil
										.getText(
												R.string.whoAnswerLabel,
												new String[] { knowQuestionAnswer.getUserid() == currentUserId ? StringUtil.getText(R.string.i, new String[] {})
														: knowQuestionAnswer.getUsername() }));
								TextView anserContentTextView = (TextView) questionAnswerLayout.findViewById(R.id.anserContentTextViewId);
								anserContentTextView.setText(knowQuestionAnswer.getText());
								TextView answerTimeTextView = (TextView) questionAnswerLayout.findViewById(R.id.answerTimeTextViewId);
								answerTimeTextView.setText(knowQuestionAnswer.getCreateDateFormat());
								//==============set bottom operate layout=============================
								LinearLayout bottomOperateLayout = (LinearLayout) questionAnswerLayout.findViewById(R.id.bottomOperateLayoutId);
								// The follow-up and adopt buttons appear only when the current
								// user asked the question and its status is exactly "PENDING".
								// Their listeners are wired only in that case.
								bottomOperateLayout.setVisibility(knowQuestionDetail.getUserid() == currentUserId
										&& knowQuestionDetail.getKnowstatus().equals("PENDING") ? View.VISIBLE : View.GONE);
								if (bottomOperateLayout.getVisibility() == View.VISIBLE) {
									LinearLayout appendAskHeBtn = (LinearLayout) questionAnswerLayout.findViewById(R.id.appendAskHeBtnId);
									appendAskHeBtn.setTag(knowQuestionAnswer);
									appendAskHeBtn.setOnClickListener(KnowQuestionDetailsActivity.this);
									LinearLayout adoptBestAnswerBtn = (LinearLayout) questionAnswerLayout.findViewById(R.id.adoptBestAnswerBtnId);
									// The tag is the answer id boxed as a Long; the adopt
									// confirmation casts it back with (Long) v.getTag().
									adoptBestAnswerBtn.setTag(Long.valueOf(knowQuestionAnswer.getId()));
									adoptBestAnswerBtn.setOnClickListener(KnowQuestionDetailsActivity.this);
								}
								LinearLayout commentAnswerBtn = (LinearLayout) questionAnswerLayout.findViewById(R.id.commentAnswerBtnId);
								commentAnswerBtn.setTag(knowQuestionAnswer);
								commentAnswerBtn.setOnClickListener(KnowQuestionDetailsActivity.this);
								ImageView bestAnswerFlagImageView = (ImageView) questionAnswerLayout.findViewById(R.id.bestAnswerFlagImageViewId);
								bestAnswerFlagImageView.setVisibility(knowQuestionAnswer.isBestAnswer() ? View.VISIBLE : View.GONE);
							}
							// Reached only when at least one row was added, which satisfies
							// resetVerticalLine's need for a last child.
							resetVerticalLine();
						}
					}
				}

				@Override
				public void onError(Throwable t) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onError(t);
				}

				@Override
				public void onCanceled(String entityName) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onCanceled(entityName);
				}
			}, questionId, "QUE"));
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.know_ques_details);

		Intent mIntent = getIntent();
		// A missing extra yields 0 for the question id and the asker id.
		questionId = mIntent.getLongExtra("ENTITY_ID", 0);
		askerUserId = mIntent.getLongExtra(ASKER_USER_ID_EXTRA, 0);
		askerUserName = mIntent.getStringExtra(ASKER_USER_NAME_EXTRA);
		mHandler = new Handler();
		layoutInflater = LayoutInflater.from(this);

		headTextView = (TextView) findViewById(R.id.headTextViewId);
		// The title uses the "I" string when the asker is the current user, and the name passed in
		// the extras otherwise.
		headTextView.setText(StringUtil.getText(R.string.whosQuestion, new String[] { askerUserId == currentUserId ? StringUtil.getText(R.string.i, new String[] {})
				: askerUserName }));
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		knowQuestionTextView = (TextView) findViewById(R.id.knowQuestionTextViewId);
		knowCategoryText = (TextView) findViewById(R.id.knowCategoryTextId);
		questionTimeText = (TextView) findViewById(R.id.questionTimeTextId);
		answerPersonCountText = (TextView) findViewById(R.id.answerPersonCountTextId);
		questionAnswerListLayout = (LinearLayout) findViewById(R.id.questionAnswerListLayoutId);

		//========设置我来回答按钮=========
		iToAnswerBtn = (ImageButton) findViewById(R.id.iToAnswerBtnId);
		// Only someone other than the asker gets the answer button container shown and wired; for
		// the asker it keeps its layout-defined visibility.
		if (askerUserId != currentUserId) {
			((LinearLayout) iToAnswerBtn.getParent()).setVisibility(View.VISIBLE);
			iToAnswerBtn.setOnClickListener(this);
		}
		advancedScrollView = (AdvancedScrollView) findViewById(R.id.advancedScrollViewId);
		advancedScrollView.setViewPressDownResId(R.color.content_bg);
		advancedScrollView.setOnScrollItemClickListener(this);

		// Registered once per activity instance. Any broadcast of the reload action, including
		// from other screens, triggers reloadKnowQuestionDetail. onDestroy unregisters it.
		if (reloadViewBroadcastReceiver == null) {
			reloadViewBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					reloadKnowQuestionDetail();
				}
			};
			registerReceiver(reloadViewBroadcastReceiver, new IntentFilter(RELOAD_KNOW_QUESTION_DETAILS_ACTION));
		}
		reloadKnowQuestionDetail();
	}

	// Cancels only tasks that are not yet cancelled, have AsyncTask status RUNNING and report
	// isRunning(). The list is cleared in every case, so finished tasks are dropped too.
	private void cancelAllAsynDownloadTask() {
		if (!ListUtil.isEmpty(asynDownloadTaskList)) {
			for (AsynDownloadTask asynDownloadTask : asynDownloadTaskList) {
				if (asynDownloadTask != null && !asynDownloadTask.isCancelled() && asynDownloadTask.getStatus() == AsyncTask.Status.RUNNING
						&& asynDownloadTask.isRunning()) {
					asynDownloadTask.cancel(true);
				}
			}
			asynDownloadTaskList.clear();
		}
	}

	@Override
	protected void onDestroy() {
		if (reloadViewBroadcastReceiver != null) {
			unregisterReceiver(reloadViewBroadcastReceiver);
			reloadViewBroadcastReceiver = null;
		}
		cancelAllAsynDownloadTask();
		super.onDestroy();
	}

	public final static void enterQuestionAnswer(Context context, long queId, long queAnsId) {
		Intent mIntent = new Intent(context, QuesAnswerDetailsActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("QUESTION_ID", queId);
		mIntent.putExtra("QUESTION_ANSWER_ID", queAnsId);
		context.startActivity(mIntent);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.getBackBtnId:
				finish();
				break;
			case R.id.iToAnswerBtnId:
			case R.id.appendAskHeBtnId:
				// The answer button and the follow-up button share one case. Only the follow-up
				// carries an answer tag, so the id check picks which answer id to pass.
				if (v.getId() == R.id.appendAskHeBtnId) {
					KnowQuestionAnswer knowQuestionAnswer = (KnowQuestionAnswer) v.getTag();
					enterQuestionAnswer(this, questionId, knowQuestionAnswer.getId());
				} else {
					enterQuestionAnswer(this, questionId, 0);
				}
				break;
			case R.id.adoptBestAnswerBtnId:
				//采纳最佳
				new BaseAlertDialog(KnowQuestionDetailsActivity.this, false, 0).setMessage(R.string.adoptBestAnswerPromit)
						.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
							@Override
							public void onClick(Button btn) {
								// The same dialog guard as in reloadKnowQuestionDetail prevents a
								// second submit while a request is showing progress.
								if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
									dataDownloadDialog = new DataDownloadDialog(KnowQuestionDetailsActivity.this, true);
									dataDownloadDialog.setMessage(R.string.dataSubmiting, new String[] {});
									dataDownloadDialog.show();
									dataDownloadDialog.addAsyncTask(communication.adoptBestKnowQueAnswer(new MyCallBack<ResponseResult>() {
										@Override
										public void onCall(ResponseResult responseResult) {
											if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
												dataDownloadDialog.cancel();
											}
											// On success the detail is reloaded here, and the
											// question list reload action is broadcast so list
											// screens refresh as well. A failed result only closes
											// the dialog.
											if (responseResult.isSucceed()) {
												//重新刷新问题详情、列表
												reloadKnowQuestionDetail();
												sendBroadcast(new Intent("com.calledor.lms.client.RELOAD_KNOW_QUESTION_LIST_ACTION"));
											}
										}

										@Override
										public void onError(Throwable t) {
											if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
												dataDownloadDialog.cancel();
											}
											super.onError(t);
										}

										@Override
										public void onCanceled(String entityName) {
											if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
												dataDownloadDialog.cancel();
											}
											super.onCanceled(entityName);
										}
									}, questionId, (Long) v.getTag()));
								}
							}
						}).setCancelButton(R.string.cancel, null).show();
				break;
			case R.id.commentAnswerBtnId:
				KnowQuestionAnswer knowQuestionAnswer = (KnowQuestionAnswer) v.getTag();
				// The comment screen receives the answer and the question text from the last
				// successful load. If no load has succeeded yet, questionContent is still null.
				Intent mIntent = new Intent(KnowQuestionDetailsActivity.this, QuesAnswerCommentsActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_INFO", knowQuestionAnswer);
				mIntent.putExtra("ENTITY_NAME", questionContent);
				startActivity(mIntent);
				break;
			case R.id.userHeadPortraitImgId:
				IntentUtil.jumpToPersonalCenterActivity(this, (User) v.getTag());
				break;
		}
	}

	@Override
	public void onScrollItemClick(View itemView) {
		// Only rows tagged with a KnowQuestionAnswer open the answer screen; views with no tag or
		// another tag type are ignored.
		if (itemView.getTag() != null) {
			if (itemView.getTag() instanceof KnowQuestionAnswer) {
				KnowQuestionAnswer knowQuestionAnswer = (KnowQuestionAnswer) itemView.getTag();
				enterQuestionAnswer(this, questionId, knowQuestionAnswer.getId());
			}
		}
	}

	// One callback is bound to one avatar ImageView, so each finished download updates only its
	// own row.
	private final class KnowImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack {
		private ImageView userImgView;

		public KnowImgDownloadedCallBack(ImageView userImgView) {
			this.userImgView = userImgView;
		}

		@Override
		public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
			// A null parent means the row was removed by a reload, so the downloaded image is not
			// decoded for a view that is no longer shown.
			if (userImgView.getParent() != null) {
				//先缩放到内存bitmap
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Two-pass decode: the first pass reads only the bounds,
				// IntentUtil.computeSampleSize turns them into a sample size using the limit 1024
				// * 16 = 16384, and the second pass decodes the scaled bitmap.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileSavedPath, opts);
				opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 1024 * 16);
				//到这里可以得到bitmap的大小了
				opts.inJustDecodeBounds = false;
				try {
					// An OutOfMemoryError while decoding is swallowed, so the default portrait
					// simply stays in place.
					userImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(fileSavedPath, opts), 0));
				} catch (OutOfMemoryError e) {
				}
			}
		}

		/**
		 * Download failures are ignored, leaving the default portrait shown.
		 */
		@Override
		public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
		}
	};
}
