/*
 * Shows a test's details and, when opened from a score list, the learner's attempt report, then
 * passes the loaded report on to the answer or result screen. onCreate reads the intent extras,
 * binds only the views needed for the entry type and for EXAM or non-EXAM entities, and then calls
 * reloadTestDetailReport. That method shows a loading dialog and sends a request through
 * communication. Its callback fills the views, stores the report and current page, and registers a
 * receiver once, so that each committed-answer broadcast triggers another reload. Picking an
 * attempt in the bottom selector changes currentPage and reloads, and the bottom button hands the
 * stored report to TestAnswerOrResultActivity.
 */
package com.calledor.lms.client.activity.exam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.exam.TestDetailReport;
import com.calledor.lms.client.widget.BottomSelectorWidget;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class TestDetailReportActivity extends LearnMateActivity implements View.OnClickListener, BottomSelectorWidget.OnBottomSelectorClickListener {
	// Intent extra keys read when the request is built in reloadTestDetailReport; a missing long
	// extra is read as 0.
	public static final String TEST_ID = "TEST_ID";
	public static final String ACTIVITY_ID = "ACTIVITY_ID";
	public static final String ACT_ATT_ID = "ACT_ATT_ID";
	public static final String ACT_TEST_ATT_ID = "ACT_TEST_ATT_ID";
	// Key for the entry mode. A value other than the two constants below leaves both report
	// sections hidden and sends no request.
	public static final String ENTER_TYPE = "ENTER_TYPE";
	
	public static final int ENTER_TYPE_DETAIL = 1;//从考试详情进入
	public static final int ENTER_TYPE_REPORT = 2;//从成绩单进入
	
	private TextView headTextView = null;
	private ImageButton getBackBtn;
	private Button bottomOperateBtn;
	private TextView testTotalScoreTextView;// 课程详情中文本-总分
	private TextView passScoreLineTextView;// 课程详情中文本-及格线
	private TextView anserQuesTimeTextView;// 课程详情中文本-答题时间（分钟）
	private TextView makeTestUserTextView;// 课程详情中文本-出题人
	private TextView makeTestTimeTextView;// 课程详情中文本-出题时间
	private TextView answerTimesResultTextView;// 答题次数和结果中文本-答题次数和结果
	private TextView checkOtherAnswerResultBtn;// 答题次数和结果中文本-查看其他答案按钮
	private TextView myTestScoreTextView;// 答题报告-我的成绩
	private TextView statusTextView;// 答题报告-状态
	private TextView submitTestTimeTextView;// 答题报告-提交时间
	private RelativeLayout appraiseTestUserLayout;// 答题报告-评估人.整个布局
	private TextView appraiseTestUserTextView;// 答题报告-评估人
	private RelativeLayout appraiseTestTimeLayout;// 答题报告-评估时间.整个布局
	private TextView appraiseTestTimeTextView;// 答题报告-评估时间
	
	// Attempt number of the report on screen. It is 0 until a report sets it, and it is sent as
	// the page of each report request, so the first request asks for page 0.
	private int currentPage;
	private int enterType;
	// Last report received; it stays null until the first non-null report arrives, and the bottom
	// button does nothing while it is null.
	private TestDetailReport testDetailReport;
	private DataDownloadDialog dataDownloadDialog;
	
	private String activityType; // 资源类型
    // Created and registered only after the first non-null report, which is why onDestroy checks
    // it for null before unregistering.
    private BroadcastReceiver broadcastReceiver;
	private BottomSelectorWidget bottomSelectorWidget; // 选择其他答题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_atte_report);
		Intent mIntent = getIntent();
		// The default 0 matches neither entry constant.
		enterType = mIntent.getIntExtra(ENTER_TYPE, 0);
		// This value is compared with "EXAM" here and again in the callback without a null check,
		// so callers have to supply this extra.
		activityType = mIntent.getStringExtra("ENTITY_TYPE");

		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(mIntent.getStringExtra("TITLE"));
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		// 设置右侧按钮不显示
        findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		
        // EXAM entities hide the test info block and never bind its text views; the callback skips
        // filling them by the same check.
        if (activityType.equals("EXAM")) { // 考试类型
        	findViewById(R.id.testDetailInfoLayoutId).setVisibility(View.GONE);
        } else { // 测试类型
        	findViewById(R.id.testDetailInfoLayoutId).setVisibility(View.VISIBLE);
			testTotalScoreTextView = (TextView) findViewById(R.id.testTotalScoreTextViewId);
			passScoreLineTextView = (TextView) findViewById(R.id.passScoreLineTextViewId);
			anserQuesTimeTextView = (TextView) findViewById(R.id.anserQuesTimeTextViewId);
			makeTestUserTextView = (TextView) findViewById(R.id.makeTestUserTextViewId);
			makeTestTimeTextView = (TextView) findViewById(R.id.makeTestTimeTextViewId);
		}
        
        // The answer-count row and the report block exist only for the report entry. Their fields
        // stay null otherwise, and every later use of them sits behind the same enterType check.
        findViewById(R.id.answerTimesResultLayoutId).setVisibility(enterType == ENTER_TYPE_REPORT ? View.VISIBLE : View.GONE);
        if(enterType == ENTER_TYPE_REPORT){
        	answerTimesResultTextView = (TextView) findViewById(R.id.answerTimesResultTextViewId);
    		checkOtherAnswerResultBtn = (Button) findViewById(R.id.checkOtherAnswerResultBtnId);
    		checkOtherAnswerResultBtn.setOnClickListener(this);
    		bottomSelectorWidget = (BottomSelectorWidget) findViewById(R.id.bottomSelectorWidgetId);
    		bottomSelectorWidget.setOnBottomSelectorClickListener(this);
    		bottomSelectorWidget.setTitle(StringUtil.getText(R.string.checkWitchAnswerResult), StringUtil.getText(R.string.cancelSort));
        }

        findViewById(R.id.testReportLayoutId).setVisibility(enterType == ENTER_TYPE_REPORT ? View.VISIBLE : View.GONE);
        if(enterType == ENTER_TYPE_REPORT){
			myTestScoreTextView = (TextView) findViewById(R.id.myTestScoreTextViewId);
			statusTextView = (TextView) findViewById(R.id.statusTextViewId);
			submitTestTimeTextView = (TextView) findViewById(R.id.submitTestTimeTextViewId);
			appraiseTestUserLayout = (RelativeLayout) findViewById(R.id.appraiseTestUserLayoutId);
			appraiseTestUserTextView = (TextView) findViewById(R.id.appraiseTestUserTextViewId);
			appraiseTestTimeLayout = (RelativeLayout) findViewById(R.id.appraiseTestTimeLayoutId);
			appraiseTestTimeTextView = (TextView) findViewById(R.id.appraiseTestTimeTextViewId);
        }

        bottomOperateBtn = (Button) findViewById(R.id.bottomOperateBtnId);
        // The detail entry labels the button as starting the answer; any other entry, including 0,
        // shows the check-answer-detail label.
        bottomOperateBtn.setText(enterType == ENTER_TYPE_DETAIL ? R.string.startAnswer : R.string.checkAnswerDetail);
		bottomOperateBtn.setOnClickListener(this);
		
        reloadTestDetailReport();
	
	}

	@Override
	protected void onDestroy() {
		if (this.broadcastReceiver != null) {
			this.unregisterReceiver(this.broadcastReceiver);
		}
		super.onDestroy();
	}
	
	private void reloadTestDetailReport() {
		// While a load's dialog is showing, further calls do nothing, so a broadcast or selector
		// pick during a load is dropped rather than queued.
		if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {

			final Intent mIntent = getIntent();
			
			// A new dialog is made for each load, and the request task is attached to it further
			// down.
			dataDownloadDialog = new DataDownloadDialog(this, true);
			dataDownloadDialog.setMessage(enterType == ENTER_TYPE_DETAIL ? R.string.enteringTest : R.string.scoreReportLoading);
			dataDownloadDialog.show();
			MyCallBack< TestDetailReport> myCallBack = new MyCallBack<TestDetailReport>() {
				@Override
				public void onCall(TestDetailReport testDetailReportL) {
					// The dialog is closed on every outcome: here, in onError and in onCanceled.
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					// A null report changes nothing: no views, no stored state, no receiver and no
					// navigation.
					if (testDetailReportL != null) {
						if (TestDetailReportActivity.this.broadcastReceiver == null) {
							TestDetailReportActivity.this.broadcastReceiver = new BroadcastReceiver() {

								@Override
								public void onReceive(Context context, Intent intent) {
									// Reloads with the current page, so after an answer is
									// committed the same attempt is fetched again and then opened.
									if (intent.getAction().equals("com.calledor.lms.client.action.ANSWER_COMMITED")) {
										TestDetailReportActivity.this.reloadTestDetailReport();
									}
								}
							};
							IntentFilter intentFilter = new IntentFilter();
							intentFilter.addAction("com.calledor.lms.client.action.ANSWER_COMMITED");
							TestDetailReportActivity.this.registerReceiver(TestDetailReportActivity.this.broadcastReceiver, intentFilter);
						}
						// A report counts as first only before any report has arrived, since its page
						// may be 0. The test info keeps the page check, so its reload after a committed
						// answer opens no new paper. Every later report reload, from a committed answer
						// or a chosen attempt, ends by opening the answer or result screen.
						boolean isFirstReload = TestDetailReportActivity.this.enterType == ENTER_TYPE_REPORT
								? TestDetailReportActivity.this.testDetailReport == null : TestDetailReportActivity.this.currentPage == 0;
						// Assigned only after isFirstReload is computed, because that check reads
						// the previous report and page.
						TestDetailReportActivity.this.currentPage = testDetailReportL.getCurrentPage();
						TestDetailReportActivity.this.testDetailReport = testDetailReportL;

				        if (!TestDetailReportActivity.this.activityType.equals("EXAM")) {
				        	float testTotalScore = testDetailReportL.getTestInfo().getFormatScore();
							// A zero total shows "-" and its row is hidden, as it is for surveys;
							// for example, a total of 100 shows "100" with no decimals followed by
							// the score unit.
							TestDetailReportActivity.this.testTotalScoreTextView.setText(testTotalScore == 0 ? "-" : StringUtil.getStrFromFloat(testTotalScore, 0) + StringUtil.getText(R.string.score));
							TestDetailReportActivity.this.findViewById(R.id.testTotalScoreLayoutId).setVisibility((testDetailReportL.getTestInfo().isSurveyind() || testTotalScore == 0 )? View.GONE : View.VISIBLE);
							float passScoreLine = testDetailReportL.getTestInfo().getFormatPassingscore();
							TestDetailReportActivity.this.passScoreLineTextView.setText(passScoreLine == 0 ? "-" : StringUtil.getStrFromFloat(passScoreLine, 0) + StringUtil.getText(R.string.score));
							TestDetailReportActivity.this.findViewById(R.id.passScoreLineLayoutId).setVisibility((testDetailReportL.getTestInfo().isSurveyind() || passScoreLine == 0 ) ? View.GONE : View.VISIBLE);
							int anserTime = testDetailReportL.getTestInfo().getAnswerTime();
							// Zero minutes shows the no-limit text; for example, 45 shows "45"
							// followed by the minute unit.
							TestDetailReportActivity.this.anserQuesTimeTextView.setText(anserTime == 0 ? StringUtil.getText(R.string.noLimit) : anserTime + StringUtil.getText(R.string.minute));
							TestDetailReportActivity.this.makeTestUserTextView.setText(StringUtil.replaceNullToHg(testDetailReportL.getTestInfo().getUserName()));
							TestDetailReportActivity.this.makeTestTimeTextView.setText(StringUtil.replaceNullToHg(testDetailReportL.getTestInfo().getFormatDate()));
				        }
						
						if (TestDetailReportActivity.this.enterType==ENTER_TYPE_REPORT) {
							
							// A page count of 0 or 1 always reads as one attempt of one.
							if (testDetailReportL.getPageCount() < 2) {
								String timesResult = StringUtil.getText(R.string.answerTimesResult, "1", "1");
								TestDetailReportActivity.this.answerTimesResultTextView.setText(timesResult);
							} else {
								String timesResult;
								// With page 0 the text states only the attempt count; otherwise it
								// states the count and the current attempt, for example 3 attempts
								// with page 2.
								if (TestDetailReportActivity.this.currentPage==0) {
									timesResult = StringUtil.getText(R.string.answerTimesResultDefault, String.valueOf(testDetailReportL.getPageCount()));
								} else {
									timesResult = StringUtil.getText(R.string.answerTimesResult, String.valueOf(testDetailReportL.getPageCount()), String.valueOf(TestDetailReportActivity.this.currentPage));
								}
								TestDetailReportActivity.this.answerTimesResultTextView.setText(timesResult);
							}
							// The button for choosing another attempt appears only when there are
							// at least two attempts.
							TestDetailReportActivity.this.checkOtherAnswerResultBtn.setVisibility(testDetailReportL.getPageCount() > 1 ? View.VISIBLE : View.GONE);
							List<String> totalTimeList = new ArrayList<String>();
							// One selector entry per attempt, numbered from 1; for example, 3
							// attempts give entries for times 1, 2 and 3.
							for (int i = 0; i < testDetailReportL.getPageCount(); i++) {
								totalTimeList.add(StringUtil.getText(R.string.witchTimes, String.valueOf(i+1)));
							}
							// The marked entry is the page minus one, so page 3 marks the third
							// entry and page 0 passes -1.
							bottomSelectorWidget.reloadSelector(ListUtil.listToArray(totalTimeList), currentPage-1);
							// Closes the selector once the chosen attempt has loaded.
							if (bottomSelectorWidget.getVisibility()==View.VISIBLE) {
								bottomSelectorWidget.hiddenSortDialog();
							}
						}
						
						if (TestDetailReportActivity.this.enterType==ENTER_TYPE_REPORT) {
							myTestScoreTextView.setText(StringUtil.getStrFromFloat(testDetailReportL.getMyScore(), 0) + StringUtil.getText(R.string.score));
							statusTextView.setText(StringUtil.replaceNullToHg(testDetailReportL.getMyStatus()));
							submitTestTimeTextView.setText(StringUtil.replaceNullToHg(testDetailReportL.getTestCommitTime()));
							appraiseTestUserTextView.setText(StringUtil.replaceNullToHg(testDetailReportL.getAssessor()));
							// The assessor and assessment-time rows are hidden for surveys or when
							// their value is empty; otherwise a null value is shown through
							// replaceNullToHg.
							appraiseTestUserLayout.setVisibility((testDetailReportL.getTestInfo().isSurveyind() || StringUtil.isEmpty(testDetailReportL.getAssessor())) ? View.GONE : View.VISIBLE);
							appraiseTestTimeTextView.setText(StringUtil.replaceNullToHg(testDetailReportL.getAssesstime()));
							appraiseTestTimeLayout.setVisibility((testDetailReportL.getTestInfo().isSurveyind() || StringUtil.isEmpty(testDetailReportL.getAssesstime())) ? View.GONE : View.VISIBLE);
						}

						// Simulates a tap on the bottom button, which opens the answer or result
						// screen with the report just stored.
						if (!isFirstReload) {
							TestDetailReportActivity.this.onClick(bottomOperateBtn);
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onError(e);
				}

				@Override
				public void onCanceled(String result) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}
					super.onCanceled(result);
				}
			};
			// The detail entry requests by test, activity and attempt ids; the report entry
			// requests by activity and test-attempt ids plus the current page. Any other entry
			// type leaves the dialog showing with no task attached.
			if (enterType==ENTER_TYPE_DETAIL) {
				dataDownloadDialog.addAsyncTask(communication.enterTestDetail(myCallBack, mIntent.getLongExtra(TEST_ID, 0), mIntent.getLongExtra(ACTIVITY_ID, 0), mIntent.getLongExtra(ACT_ATT_ID, 0)));
			}
			else if (enterType==ENTER_TYPE_REPORT) {
				dataDownloadDialog.addAsyncTask(communication.getTestAtteReport(myCallBack, "html", mIntent.getLongExtra(ACTIVITY_ID, 0), mIntent.getLongExtra(ACT_TEST_ATT_ID, 0), 0, 0, this.currentPage));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views that were never bound for this entry type are null, so comparing them with v never
		// matches.
		if (v == getBackBtn) {
			finish();
		} else if (v == checkOtherAnswerResultBtn) {
			// Opens the selector only while it is hidden, so repeated taps don't reopen it.
			if (bottomSelectorWidget.getVisibility() == View.GONE) {
				bottomSelectorWidget.displaySortDialog();
			}
		} else if (v == bottomOperateBtn) {
			// Nothing happens until a report has loaded. CLEAR_TOP means that if the result screen
			// is already in the task, the activities above it are cleared when it is reached.
			if (testDetailReport != null) {
				Intent intent = new Intent(this, TestAnswerOrResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TEST_NAME", headTextView.getText().toString());
				Bundle bundle = new Bundle();
				bundle.putSerializable("TEST_DETAIL_REPORT_CONFIG", testDetailReport);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBottomSelectorClick(int selectorIndex) {
		// The chosen index becomes the page sent with the next report request; for example, index
		// 2 requests page 2 and then opens that attempt once it has loaded.
		if(selectorIndex>0){
			//index > 0 means user has selected an entry.
			currentPage = selectorIndex;
			reloadTestDetailReport();
		}
	}
	
	
	
	
}
