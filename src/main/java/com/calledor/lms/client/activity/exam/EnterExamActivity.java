/*
 * Shows the details of one exam or exercise attendance and lets the user start answering it or
 * open a result report. onCreate binds the views and calls reloadExamDetailReport, which fetches
 * an ExamAnsweringInfo through communication.enterExamDetail and fills the labels from its
 * activity and test parts. Those two parts are kept in fields that later clicks depend on:
 * starting an answer calls enterTestDetail, and picking an attempt calls getTestAtteReport. Both
 * lead to TestAnswerOrResultActivity, while the report button opens TestDetailReportActivity.
 * After the first successful load, a broadcast receiver reloads the details whenever an answer is
 * committed, and onDestroy unregisters it.
 */
package com.calledor.lms.client.activity.exam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.HomePageActivity;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.exam.ExamAnsweringInfo;
import com.calledor.lms.client.entity.exam.TestAttInfo;
import com.calledor.lms.client.entity.exam.TestDetailReport;
import com.calledor.lms.client.widget.BottomSelectorWidget;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class EnterExamActivity extends LearnMateActivity implements View.OnClickListener, BottomSelectorWidget.OnBottomSelectorClickListener {
	// Intent extra key for the attendance id that onCreate reads into actAttId and that is sent
	// with every detail load.
	public static final String ACTIVITY_ATTENDANCE_ID = "ACTIVITY_ATTENDANCE_ID";
	// Intent extra key. When true, the header, labels, image and loading message use exercise
	// wording instead of exam wording.
	public static final String EXERCISE_IND = "EXERCISE_IND";
	
	// Read from the "ENTITY_ID" extra and defaults to 0 when that extra is absent.
	private long activityId;
	private long actAttId;
	private boolean exerciseInd;
	// Holds at most one load at a time. A showing dialog makes both reload methods return early,
	// so a second request made while one is running is dropped.
	private DataDownloadDialog dataDownloadDialog;
	private ActivityDetailInfo activityDetailInfo;
	// Stays null until the first load succeeds. onClick checks this before using it.
	private TestAttInfo testAttInfo;
	// Created at most once, on the first successful load. A non-null value means it is registered
	// and must be unregistered in onDestroy.
	private BroadcastReceiver broadcastReceiver;
	// Attempt chosen in the bottom selector, counted from 1. It stays 0 until the user picks an
	// attempt.
	private int currentPage;
	
	private TextView headTextView;
	private ImageButton getBackBtn;
	private ImageButton closeBtn;
	private ImageView examImgView;
	private TextView examNameTextView;
	private TextView examCategoryText;
	private Button startAnswerBtn;
	private TextView testNameTextView;
	private TextView testTotalScoreTextView;
	private TextView passScoreLineTextView;
	private TextView anserQuesTimeTextView;
	private TextView maxAttemptsLabelView;
	private TextView maxAttemptsTextView;
	private TextView examDeadlineLabel;
	private TextView examDeadlineTextView;
	private TextView answerTimesResultTextView;
	private TextView checkOtherAnswerResultBtn;
	private BottomSelectorWidget bottomSelectorWidget;
	private TextView statusTextView;
	private TextView scoreCountTextView;
	private TextView examTimesLabel;
	private TextView examTimesTextView;
	private TextView lastAttemptTextView;
	private RelativeLayout attReportLayout;
	private Button attReportBtn;
	private Button bottomStartAnswerBtn;

	// Needs testAttInfo to be loaded. With fewer than two attempts the label always reads attempt
	// 1 of 1. Otherwise it shows the default text with the attempt count when no attempt is picked
	// (currentPage 0), or the count and the picked attempt; for example, 3 attempts with
	// currentPage 2 passes "3" and "2".
	private void setAnswerTimes() {
		if(testAttInfo.getAttemptcount() < 2) {
			answerTimesResultTextView.setText(StringUtil.getText(R.string.answerTimesResult, "1", "1"));
		} else {
			answerTimesResultTextView.setText(currentPage == 0 ? 
					StringUtil.getText(R.string.answerTimesResultDefault, String.valueOf(testAttInfo.getAttemptcount()))
					: StringUtil.getText(R.string.answerTimesResult, String.valueOf(testAttInfo.getAttemptcount()), String.valueOf(currentPage)));
		}
		checkOtherAnswerResultBtn.setVisibility(testAttInfo.getAttemptcount() > 1 ? View.VISIBLE : View.GONE);
		// One label per attempt, numbered from 1. For three attempts the selector gets entries for
		// 1, 2 and 3, and currentPage 2 preselects index 1. When currentPage is 0 the index passed
		// is -1.
		List<String> totalTimeList = new ArrayList<String>();
		for(int i = 0; i < testAttInfo.getAttemptcount(); i++) {
			totalTimeList.add(StringUtil.getText(R.string.witchTimes, String.valueOf(i + 1)));
		}
		bottomSelectorWidget.reloadSelector(ListUtil.listToArray(totalTimeList), currentPage - 1);
		// Closes the selector if it is open, for example right after the user has picked an
		// attempt from it.
		if(bottomSelectorWidget.getVisibility() == View.VISIBLE) {
			bottomSelectorWidget.hiddenSortDialog();
		}
	}
	
	// Loads the exam details and redraws the whole screen. Every callback outcome closes the
	// loading dialog first, so a later reload is not blocked by the showing-dialog check.
	private void reloadExamDetailReport() {
		if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
			return;
		}
		dataDownloadDialog = new DataDownloadDialog(this, true);
		dataDownloadDialog.setMessage(exerciseInd ? R.string.enteringExercise : R.string.enteringExam);
		dataDownloadDialog.show();
		dataDownloadDialog.addAsyncTask(communication.enterExamDetail(new MyCallBack<ExamAnsweringInfo>() {
			@Override
			public void onCall(ExamAnsweringInfo result) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				// A null result keeps the previous data and views as they were.
				if(result == null) {
					return;
				}
				EnterExamActivity.this.activityDetailInfo = result.getActivityInfo();
				EnterExamActivity.this.testAttInfo = result.getTestInfo();
				// Registered only inside a successful callback and only once. If the first load
				// fails, committed answers do not trigger a reload until a later load succeeds.
				if(broadcastReceiver == null) {
					// reload the details once an answer has been committed
					broadcastReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							if(intent.getAction().equals("com.calledor.lms.client.action.ANSWER_COMMITED")) {
								reloadExamDetailReport();
							}
						}
					};
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("com.calledor.lms.client.action.ANSWER_COMMITED");
					registerReceiver(broadcastReceiver, intentFilter);
				}
				examNameTextView.setText(StringUtil.replaceNullToHg(activityDetailInfo.getName()));
				examCategoryText.setText(StringUtil.replaceNullToHg(activityDetailInfo.getTypename()));
				startAnswerBtn.setVisibility(testAttInfo.isAllowEnter() ? View.VISIBLE : View.GONE);
				testNameTextView.setText(StringUtil.replaceNullToHg(testAttInfo.getModulename()));
				// A zero total score shows "-" instead of a number followed by the score unit; the
				// pass line and the final score below follow the same rule.
				testTotalScoreTextView.setText(testAttInfo.getScore() == 0 ? "-" 
						: StringUtil.getStrFromFloat(testAttInfo.getScore(), 0) + StringUtil.getText(R.string.score));
				passScoreLineTextView.setText(testAttInfo.getPassingscore() == 0 ? "-" 
						: StringUtil.getStrFromFloat(testAttInfo.getPassingscore(), 0) + StringUtil.getText(R.string.score));
				// A time of 0 means no limit. Any other value is shown as a number of minutes.
				anserQuesTimeTextView.setText(testAttInfo.getTime() == 0 ? StringUtil.getText(R.string.noLimit) 
						: testAttInfo.getTime() + StringUtil.getText(R.string.minute));
				maxAttemptsTextView.setText(testAttInfo.getMaxattempts() == 0 ? StringUtil.getText(R.string.noLimit) 
						: String.valueOf(testAttInfo.getMaxattempts()));
				// There are four cases. No dates shows no limit, only an end date shows "to end",
				// and only a start date shows the start followed by no limit. Both dates show the
				// full range in a smaller font, and that font size is not changed back by the
				// other branches.
				if(StringUtil.isEmpty(testAttInfo.getModulestartdate()) && StringUtil.isEmpty(testAttInfo.getModuleenddate())) {
					examDeadlineTextView.setText(R.string.noLimit);
				} else if(StringUtil.isEmpty(testAttInfo.getModulestartdate())) {
					examDeadlineTextView.setText(StringUtil.getText(R.string.to, testAttInfo.getModuleenddate()));
				} else if(StringUtil.isEmpty(testAttInfo.getModuleenddate())) {
					examDeadlineTextView.setText(StringUtil.getText(R.string.from_to, testAttInfo.getModulestartdate(), StringUtil.getText(R.string.noLimit)));
				} else {
					ViewProcessUtil.setTextSizeByDip(examDeadlineTextView, R.dimen.font_size_10);
					examDeadlineTextView.setText(StringUtil.getText(R.string.from_to, testAttInfo.getModulestartdate(), testAttInfo.getModuleenddate()));
				}
				// The attempt selector is prepared only when results may be checked and an attempt
				// id exists. The same condition decides below whether the report area is shown.
				if(testAttInfo.isAllowCheckResult() && testAttInfo.getAttid() > 0) {
					setAnswerTimes();
				}
				statusTextView.setText(StringUtil.replaceNullToHg(testAttInfo.getStatus() == null ? null : testAttInfo.getStatus().getName()));
				scoreCountTextView.setText(testAttInfo.getFinalscore() == 0 ? "-" 
						: StringUtil.getStrFromFloat(testAttInfo.getFinalscore(), 0) + StringUtil.getText(R.string.score));
				examTimesTextView.setText(String.valueOf(testAttInfo.getAttemptcount()));
				lastAttemptTextView.setText(StringUtil.replaceNullToHg(testAttInfo.getAttemptdate()));
				attReportLayout.setVisibility(testAttInfo.isAllowCheckResult() && testAttInfo.getAttid() > 0 ? View.VISIBLE : View.GONE);
				bottomStartAnswerBtn.setVisibility(testAttInfo.isAllowEnter() ? View.VISIBLE : View.GONE);
			}
			@Override
			public void onError(Throwable err) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				super.onError(err);
			}
			@Override
			public void onCanceled(String hintMessage) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				super.onCanceled(hintMessage);
			}
		}, activityId, actAttId));
	}
	
	// Reads the extras before inflating the layout, because exerciseInd picks the header, label
	// texts and image. The method ends by starting the first load.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		this.activityId = mIntent.getLongExtra("ENTITY_ID", 0L);
		this.actAttId = mIntent.getLongExtra(ACTIVITY_ATTENDANCE_ID, 0L);
		this.exerciseInd = mIntent.getBooleanExtra(EXERCISE_IND, false);
		setContentView(R.layout.enter_exam);
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(exerciseInd ? R.string.exercise : R.string.ho_fun_exam);
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		closeBtn = (ImageButton) findViewById(R.id.closeBtnId);
		closeBtn.setOnClickListener(this);
		examImgView = (ImageView) findViewById(R.id.examImgViewId);
		examImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(
				BitmapFactory.decodeResource(getResources(), exerciseInd ? R.drawable.exercise : R.drawable.exam),
				0.08f));
		examNameTextView = (TextView) findViewById(R.id.examNameTextViewId);
		examCategoryText = (TextView) findViewById(R.id.examCategoryTextId);
		startAnswerBtn = (Button) findViewById(R.id.startAnswerBtnId);
		startAnswerBtn.setOnClickListener(this);
		testNameTextView = (TextView) findViewById(R.id.testNameTextViewId);
		testTotalScoreTextView = (TextView) findViewById(R.id.testTotalScoreTextViewId);
		passScoreLineTextView = (TextView) findViewById(R.id.passScoreLineTextViewId);
		anserQuesTimeTextView = (TextView) findViewById(R.id.anserQuesTimeTextViewId);
		maxAttemptsLabelView = (TextView) findViewById(R.id.maxAttemptsLabelViewId);
		maxAttemptsLabelView.setText(exerciseInd ? R.string.maxExerciseAttempts : R.string.maxExamAttempts);
		maxAttemptsTextView = (TextView) findViewById(R.id.maxAttemptsTextViewId);
		examDeadlineLabel = (TextView) findViewById(R.id.examDeadlineLabelId);
		examDeadlineLabel.setText(exerciseInd ? R.string.exerciseDeadline : R.string.examDeadline);
		examDeadlineTextView = (TextView) findViewById(R.id.examDeadlineTextViewId);
		answerTimesResultTextView = (TextView) findViewById(R.id.answerTimesResultTextViewId);
		checkOtherAnswerResultBtn = (Button) findViewById(R.id.checkOtherAnswerResultBtnId);
		checkOtherAnswerResultBtn.setOnClickListener(this);
		bottomSelectorWidget = (BottomSelectorWidget) findViewById(R.id.bottomSelectorWidgetId);
		bottomSelectorWidget.setOnBottomSelectorClickListener(this);
		bottomSelectorWidget.setTitle(StringUtil.getText(R.string.checkWitchAnswerResult), StringUtil.getText(R.string.cancelSort));
		statusTextView = (TextView) findViewById(R.id.statusTextViewId);
		scoreCountTextView = (TextView) findViewById(R.id.scoreCountTextViewId);
		examTimesLabel = (TextView) findViewById(R.id.examTimesLabelId);
		examTimesLabel.setText(exerciseInd ? R.string.exerciseTimes : R.string.examTimes);
		examTimesTextView = (TextView) findViewById(R.id.examTimesTextViewId);
		lastAttemptTextView = (TextView) findViewById(R.id.lastAttemptTextViewId);
		attReportLayout = (RelativeLayout) findViewById(R.id.attReportLayoutId);
		attReportBtn = (Button) findViewById(R.id.attReportBtnId);
		attReportBtn.setOnClickListener(this);
		bottomStartAnswerBtn = (Button) findViewById(R.id.bottomStartAnswerBtnId);
		bottomStartAnswerBtn.setOnClickListener(this);
		// Until this load returns, activityDetailInfo and testAttInfo are null, so the answer and
		// report buttons do nothing.
		reloadExamDetailReport();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver exists only if a load has succeeded, so the check avoids unregistering one
		// that was never registered.
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	// Only methodType 1 and 2 are handled. Type 1 enters the test with the test id, the activity
	// id and the attendance id. Type 2 fetches the html report for attempt currentPage. Both types
	// rely on activityDetailInfo and testAttInfo having been loaded.
	private void reloadTestDetailReport(final int methodType) {
		if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
			return;
		}
		dataDownloadDialog = new DataDownloadDialog(this, true);
		dataDownloadDialog.setMessage(methodType == 2 ? R.string.scoreReportLoading : R.string.enteringTest);
		dataDownloadDialog.show();
		MyCallBack<TestDetailReport> myCallBack = new MyCallBack<TestDetailReport>() {
			@Override
			public void onCall(TestDetailReport result) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				if(result == null) {
					return;
				}
				// Updates the attempt label so it names currentPage before the result screen
				// opens.
				setAnswerTimes();
				statusTextView.setText(StringUtil.replaceNullToHg(result.getMyStatus()));
				scoreCountTextView.setText(result.getMyScore() == 0 ? "-" 
						: StringUtil.getStrFromFloat(result.getMyScore(), 0) + StringUtil.getText(R.string.score));
				// Passes the whole report as a Serializable extra, together with the test name for
				// that screen.
				Intent mIntent = new Intent(EnterExamActivity.this, TestAnswerOrResultActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("TEST_NAME", testAttInfo.getModulename());
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("TEST_DETAIL_REPORT_CONFIG", result);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
			}
			@Override
			public void onError(Throwable err) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				super.onError(err);
			}
			@Override
			public void onCanceled(String hintMessage) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				super.onCanceled(hintMessage);
			}
		};
		switch(methodType) {
			case 1: {
				dataDownloadDialog.addAsyncTask(communication.enterTestDetail(myCallBack, testAttInfo.getId(),
						activityDetailInfo.getId(), activityDetailInfo.getActAttId()));
				break;
			}
			case 2: {
				dataDownloadDialog.addAsyncTask(communication.getTestAtteReport(myCallBack,
						"html", activityDetailInfo.getId(), testAttInfo.getAttid(), 0L, 0L, currentPage));
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == getBackBtn) {
			finish();
		} else if(v == closeBtn) {
			// Goes from the newest tracked activity back to the oldest and finishes every one that
			// is not a HomePageActivity, this screen included. This leaves the user on the home
			// page.
			for(int i = baseActivityList.size() - 1; i >= 0; i--) {
				BaseActivity baseActivity = baseActivityList.get(i);
				if(!(baseActivity instanceof HomePageActivity)) {
					baseActivity.finish();
				}
			}
		} else if(v == checkOtherAnswerResultBtn) {
			// Opens the selector only while it is hidden, so repeated taps do not open it twice.
			if(bottomSelectorWidget.getVisibility() == View.GONE) {
				bottomSelectorWidget.displaySortDialog();
			}
		} else if(v == startAnswerBtn || v == bottomStartAnswerBtn || v == attReportBtn) {
			// Both fields are null until the first detail load succeeds, so taps made before then
			// are ignored.
			if(activityDetailInfo == null || testAttInfo == null) {
				return;
			}
			if(v == attReportBtn) {
				// Opens the full result report for the current attempt id, identified by activity
				// id and attempt id.
				Intent mIntent = new Intent(EnterExamActivity.this, TestDetailReportActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTER_TYPE", 2);
				mIntent.putExtra("ENTITY_TYPE", "EXAM");
				mIntent.putExtra("TITLE", StringUtil.getText(R.string.checkResultReport));
				mIntent.putExtra("ACTIVITY_ID", activityDetailInfo.getId());
				mIntent.putExtra("ACT_TEST_ATT_ID", testAttInfo.getAttid());
				startActivity(mIntent);
			} else {
				// The start button and the bottom start button both enter the test through type 1.
				reloadTestDetailReport(1);
			}
		}
	}

	@Override
	public void onBottomSelectorClick(int witchSelected) {
		// Values of 0 or below are ignored. Any other value becomes currentPage, and
		// setAnswerTimes later turns it back into a selector index by subtracting one.
		if(witchSelected > 0) {
			currentPage = witchSelected;
			reloadTestDetailReport(2);
		}
	}
	
}
