/*
 * Shows one course or class a learner has joined: a header with the course image, name, category,
 * last attempt, final score and status, and below it a bottom bar whose four tabs swap content,
 * detail, grading and note widgets into a shared container. onCreate reads the ids from the Intent
 * and calls reloadCourseLearnInfo, which fetches a CourseLearnInfo behind a progress dialog. When
 * the fetch returns, the info is stored in courseLearnInfo, the header is filled, and the current
 * tab is rebuilt from it. A broadcast after answers are committed repeats that fetch, and
 * onDestroy unregisters the receiver, stops the image download and lets the shown widget clean up.
 */
package com.calledor.lms.client.activity.course;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.HomePageActivity;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.course.ActivityAttendance;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.course.CourseLearnInfo;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.course.CourseGradingWidget;
import com.calledor.lms.client.widget.course.CourseLearnContentWidget;
import com.calledor.lms.client.widget.course.CourseLearnDetailWidget;
import com.calledor.lms.client.widget.course.CourseLearnNoteWidget;

import java.io.File;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class CourseLearnActivity extends LearnMateActivity implements View.OnClickListener,
		BottomOperateBarWidget.OnOperateBarChangedListener {
	// Intent extra keys for the attendance id and course id; a missing extra reads as 0 in
	// onCreate.
	public static final String COURSE_ATT_ID = "COURSE_ATT_ID";
	public static final String COURSE_ID = "COURSE_ID";

	// Tab indices for onOperateBarChanged, in the same order as the icons and labels passed to
	// addOperateBarTexts.
	public static final int OPERATE_LEARN_CONTENT = 0;
	public static final int OPERATE_LEARN_DETAIL = 1;
	public static final int OPERATE_LEARN_GRADING = 2;
	public static final int OPERATE_LEARN_NOTES = 3;
	private ImageButton getBackBtn;
	private ImageButton closeBtn;
	private ImageView courseImgView;
	private TextView courseNameTextView;
	private TextView courseCategoryText;
	private TextView lastAttemptDateText;
	private TextView finalScoreTextView;
	private TextView courseStatusTextView;
	private LinearLayoutController linearLayoutController;
	private BottomOperateBarWidget bottomOperateBarWidget;
	private AsynDownloadTask asynDownloadTask;
	private BroadcastReceiver broadcastReceiver;
	private DataDownloadDialog dataDownloadDialog;
	private long courseId;
	private long courseAttId;
	// Value of the "ENTITY_TYPE" extra; "CLASS" picks the training labels for the grading and
	// notes tabs.
	private String activityType;

	private CourseLearnInfo courseLearnInfo;

	// Fills the header from courseLearnInfo, so it must run only after a fetch has stored a
	// non-null value there; the image is downloaded in the background while the text fields are
	// set at once.
	private void reloadCourseHeadDetailInfo() {
		ActivityDetailInfo activityDetailInfo = courseLearnInfo.getActivityInfo();
		ActivityAttendance attendance = courseLearnInfo.getActivityAttendance();
		String courseDownloadUrl = activityDetailInfo.getImgFullpath();
		if (!StringUtil.isEmpty(courseDownloadUrl)) {
			// An earlier download still running is cancelled first, so its completion cannot
			// overwrite the image of this newer load.
			if (asynDownloadTask != null && !asynDownloadTask.isCancelled()
					&& (asynDownloadTask.getStatus() == AsyncTask.Status.RUNNING) && asynDownloadTask.isRunning())
				asynDownloadTask.cancel(true);
			// The image is saved under the folder for "course/<courseId>" with the URL's last path
			// segment as file name, e.g. ".../img/a.png" is saved as "a.png".
			String fileSavedPath = new StringBuffer(getFolderMainPath("course" + File.separator + courseId))
					.append(courseDownloadUrl.substring(courseDownloadUrl.lastIndexOf("/") + 1)).toString();
			asynDownloadTask = new AsynDownloadTask(
					courseDownloadUrl.startsWith("http://") || courseDownloadUrl.startsWith("https://") ? courseDownloadUrl : communication.getServerMainUrl()
							+ courseDownloadUrl, null, null, fileSavedPath, true, new AsynDownloadTask.DownloadedCallBack() {
						@Override
						public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
							// An empty saved path means nothing was stored, so the placeholder
							// image set in onCreate stays.
							if (!StringUtil.isEmpty(fileSavedPath)) {
								// 首先解析图片的真实大小
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// First pass decodes only the bounds so computeSampleSize can
								// choose inSampleSize without loading the pixels; the second pass
								// decodes the scaled bitmap.
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(fileSavedPath, opts);
								opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 180 * 68 * 30);
								opts.inJustDecodeBounds = false;
								try {
									// 按采样率解码得到bitmap对象
									Bitmap innerBitmap = BitmapFactory.decodeFile(fileSavedPath, opts);

									// Out of memory while decoding is swallowed, leaving the
									// previous image shown.
									courseImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(innerBitmap, 0.08f));
								} catch (OutOfMemoryError err) {
								}
							}
						}
					});

			asynDownloadTask.executeOnExecutor(new SerialExecutor());
		}

		courseNameTextView.setText(StringUtil.replaceNullToHg(activityDetailInfo.getName()));
		// An empty last attempt date is shown as "-".
		lastAttemptDateText.setText(StringUtil.getText(R.string.lastAttemptLabel) + "" + (StringUtil.isEmpty(attendance.getLastAttemptDateStr()) ? "-" : attendance.getLastAttemptDateStr()));// 上次尝试时间
		courseCategoryText.setText(StringUtil.replaceNullToHg(activityDetailInfo.getTypename()));
		float finalScore = attendance.getFinalScoreStr();
		// A final score of exactly 0 is shown as "-", so a real zero score cannot be told apart
		// from no score.
		finalScoreTextView.setText(finalScore == 0 ? "-" : StringUtil.getStrFromFloat(finalScore, 0));
		courseStatusTextView.setText(StringUtil.replaceNullToHg(attendance.getAttendanceStatus() == null ? null
				: attendance.getAttendanceStatus().getName()));
	}

	// Starts a fetch only when no loading dialog is showing, so a second call during a fetch, such
	// as the answer-committed broadcast, is ignored rather than queued.
	private void reloadCourseLearnInfo() {

		if (this.dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
			this.dataDownloadDialog = new DataDownloadDialog(this, true);
			this.dataDownloadDialog.show();

			// 获取课程考试学习信息
			dataDownloadDialog.addAsyncTask(communication.enterCourseLearn(new MyCallBack<CourseLearnInfo>() {
				@Override
				public void onCall(CourseLearnInfo myCourseLearnInfo) {
					// Each of the three callbacks closes the dialog, so a later reload is not
					// blocked by a dialog left showing.
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
					CourseLearnActivity.this.courseLearnInfo = myCourseLearnInfo;

					reloadCourseHeadDetailInfo();
					// Rebuilds the current tab with a null animation, so its widget is created
					// again with the fresh courseLearnInfo.
					onOperateBarChanged(bottomOperateBarWidget.getCurrentOperateFlag(), null, null);
				}

				@Override
				public void onError(Throwable error) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
					super.onError(error);
				}

				@Override
				public void onCanceled(String entityName) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
					super.onCanceled(entityName);
				}
			}, courseId, courseAttId));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityType = this.getIntent().getStringExtra("ENTITY_TYPE");
		this.courseId = this.getIntent().getLongExtra(COURSE_ID, 0);
		this.courseAttId = this.getIntent().getLongExtra(COURSE_ATT_ID, 0);

		this.setContentView(R.layout.course_learn);

		getBackBtn = (ImageButton) this.findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);

		closeBtn = (ImageButton) findViewById(R.id.closeBtnId);
		closeBtn.setOnClickListener(this);

		courseImgView = (ImageView) findViewById(R.id.courseImgViewId);
		courseImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(
				BitmapFactory.decodeResource(getResources(), R.drawable.course), 0.08f));

		courseNameTextView = (TextView) findViewById(R.id.courseNameTextViewId);
		courseCategoryText = (TextView) findViewById(R.id.courseCategoryTextId);
		lastAttemptDateText = (TextView) findViewById(R.id.lastAttemptDateTextId);
		finalScoreTextView = (TextView) findViewById(R.id.finalScoreTextViewId);
		courseStatusTextView = (TextView) findViewById(R.id.courseStatusTextViewId);

		this.linearLayoutController = (LinearLayoutController) findViewById(R.id.linearLayoutControllerId);

		this.bottomOperateBarWidget = (BottomOperateBarWidget) findViewById(R.id.bottomOperateBarWidgetId);
		bottomOperateBarWidget.setOnOperateBarChangedListener(this);
		// The initial tab comes from the "BOTTOM_OPERATE_FLAG" extra, 0 (content) by default.
		bottomOperateBarWidget.addOperateBarTexts(new int[] { R.drawable.icon_tab_content, R.drawable.icon_tab_detail,
				R.drawable.icon_tab_comment, R.drawable.icon_tab_notes }, new int[] { R.string.courseContent,
				R.string.courseDetail, activityType.equals("CLASS") ? R.string.trainGrading : R.string.courseGrading, activityType.equals("CLASS") ? R.string.trainLearnNotes : R.string.courseLearnNotes }, new int[] {
				R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg }, new float[][] {
				new float[] { 24f, 24f }, new float[] { 24f, 24f }, new float[] { 24f, 24f },
				new float[] { 24f, 24f } }, getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", 0), false);

		reloadCourseLearnInfo();

		// Committing answers in another screen can change scores and status, so this receiver
		// reloads the info shown here.
		this.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.calledor.lms.client.action.ANSWER_COMMITED")) {
					// 交卷后重新加载学习信息
					CourseLearnActivity.this.reloadCourseLearnInfo();
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calledor.lms.client.action.ANSWER_COMMITED");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	// On returning to this screen, when the content tab's widget is in the container, it refreshes
	// its module statuses.
	@Override
	protected void onStart() {
		// 刷新课程中含有的单元课程
		if (this.linearLayoutController.getChildCount() > 0
				&& this.linearLayoutController.getChildAt(0) instanceof CourseLearnContentWidget) {
			((CourseLearnContentWidget) this.linearLayoutController.getChildAt(0)).updateCourseModuleStatus();
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);

		if (asynDownloadTask != null && !asynDownloadTask.isCancelled()
				&& (asynDownloadTask.getStatus() == AsyncTask.Status.RUNNING) && asynDownloadTask.isRunning())
			asynDownloadTask.cancel(true);

		// The widget in the container is told of teardown in its before-then-after order before
		// the activity itself is destroyed.
		if (linearLayoutController.getChildCount() > 0
				&& linearLayoutController.getChildAt(0) instanceof ViewActivityController) {
			ViewActivityController viewActivityController = (ViewActivityController) this.linearLayoutController
					.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == this.getBackBtn) {
			this.finish();
		} else if (v == closeBtn) {
			// Walks baseActivityList from its last index to its first and finishes every entry
			// that is not a HomePageActivity, leaving only the home page.
			for (int i = baseActivityList.size() - 1; i >= 0; i--) {
				BaseActivity baseActivity = baseActivityList.get(i);
				if (!(baseActivity instanceof HomePageActivity))
					baseActivity.finish();
			}
		}
	}

	@Override
	public void onOperateBarChanged(int index, String operateText, Animation animation) {
		// Each switch builds a new widget from the current courseLearnInfo; an index outside 0 to
		// 3 leaves the container as it is.
		if (index == OPERATE_LEARN_CONTENT) {
			this.linearLayoutController.show(new CourseLearnContentWidget(this.linearLayoutController,
					this.bottomOperateBarWidget, courseLearnInfo), animation);
		} else if (index == OPERATE_LEARN_DETAIL) {
			this.linearLayoutController.show(
					new CourseLearnDetailWidget(this.linearLayoutController, courseLearnInfo), animation);
		} else if (index == OPERATE_LEARN_GRADING) {
			this.linearLayoutController
					.show(new CourseGradingWidget(this.linearLayoutController, courseLearnInfo), animation);
		} else if (index == OPERATE_LEARN_NOTES) {
			this.linearLayoutController.show(
					new CourseLearnNoteWidget(this.linearLayoutController, courseLearnInfo), animation);
		}
	}
}
