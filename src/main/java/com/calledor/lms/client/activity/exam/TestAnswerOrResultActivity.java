/*
 * Shows a test either as a live answering session or as a read-only result sheet, driven by the
 * TestDetailReport passed in the launching Intent. onCreate flattens every category's questions
 * into questionInfoList and picks the start page. It then hands the list to a FlingGallery whose
 * QuestionAdapter makes empty pages, which onCurrentViewChanged fills through
 * addQuestionViewContent. Option layouts and the shared TextWatcher write answers back into each
 * QuestionInfo and into the report's answered-id list, and commitTestAttendance sends the report
 * to the server. One Handler drives the countdown, the monitor heartbeat, the periodic auto
 * commit, the per-question timer and the layout-height polling, and onDestroy removes them all.
 */
package com.calledor.lms.client.activity.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.enhance.wzlong.widget.AdvancedScrollView;
import android.enhance.wzlong.widget.FixGridLayout;
import android.enhance.wzlong.widget.FlingGallery;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.exam.CategoryQuestion;
import com.calledor.lms.client.entity.exam.ChoiceOption;
import com.calledor.lms.client.entity.exam.Monitor;
import com.calledor.lms.client.entity.exam.QuestionInfo;
import com.calledor.lms.client.entity.exam.TestCommitResult;
import com.calledor.lms.client.entity.exam.TestDetailReport;
import com.calledor.lms.client.widget.exam.QuestionIndexLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 做答／答卷View
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "RtlHardcoded" })
public class TestAnswerOrResultActivity extends LearnMateActivity
		implements View.OnClickListener, TextWatcher, FlingGallery.OnCurrentViewChangedListener, FlingGallery.OnPageChangedListener,
		QuestionIndexLayout.OnQuestionIndexChangedListener {
	// Intent extra keys: TEST_NAME carries the header title and TEST_DETAIL_REPORT_CONFIG a
	// Serializable TestDetailReport that onCreate reads.
	public static final String TEST_NAME = "TEST_NAME";
	public static final String TEST_DETAIL_REPORT_CONFIG = "TEST_DETAIL_REPORT_CONFIG";

	// Broadcast action sent only after a final, non-automatic commit returns a result.
	public static final String ACTION_ANSWER_COMMITED = "com.calledor.lms.client.action.ANSWER_COMMITED";

	// Pixel sizes computed once per instance by BaseApplication.getWidth from the named dp value;
	// all programmatic layout below uses these instead of literal numbers.
	private final int dp_1 = BaseApplication.getWidth(1);
	private final int dp_2 = BaseApplication.getWidth(2);
	private final int dp_3 = BaseApplication.getWidth(3);
	private final int dp_4 = BaseApplication.getWidth(4);
	private final int dp_6 = BaseApplication.getWidth(6);
	private final int dp_8 = BaseApplication.getWidth(8);
	private final int dp_9 = BaseApplication.getWidth(9);
	private final int dp_10 = BaseApplication.getWidth(10);
	private final int dp_12 = BaseApplication.getWidth(12);
	private final int dp_14 = BaseApplication.getWidth(14);
	private final int dp_18 = BaseApplication.getWidth(18);
	private final int dp_20 = BaseApplication.getWidth(20);
	private final int dp_21 = BaseApplication.getWidth(21);
	private final int dp_24 = BaseApplication.getWidth(24);
	private final int dp_28 = BaseApplication.getWidth(28);
	private final int dp_150 = BaseApplication.getWidth(150);
	private final int dp_208 = BaseApplication.getWidth(208);
	private final int dp_310 = BaseApplication.getWidth(310);
	private final int dp_380 = BaseApplication.getWidth(380);

	// Five minutes in milliseconds (5 × 60 × 1000 = 300000), the period of both the monitor
	// heartbeat and the commit-mode-3 auto commit.
	private final long fiveMinuteTime = 5 * 60 * 1000;

	// Main-thread handler that runs every timed runnable in this class; onDestroy removes each one
	// from it.
	private Handler mHandler;
	// Per-question countdown that onPageChanged posts when getAnswerquetime() is nonzero; it is
	// replaced on every page change and clears itself when it fires.
	private Runnable answerQuestionTimeRunnable;

	// Sorted character tables built on first use by getWordDpWidth, which binary-searches them.
	private char[] bigWords;
	private char[] smallWords;

	// Stays null when the extra is missing; onCreate then sets up only the header and back button,
	// and no gallery or timer exists.
	private TestDetailReport testDetailReport;

	// Dialog of the most recent server request; while it is showing, commitTestAttendance and the
	// timed runnables treat a request as still in flight.
	private DataDownloadDialog dataDownloadDialog;

	// Polls until the current page has a measured height and then positions bottomScrollView below
	// it; onPageChanged replaces it on each page change.
	private Runnable heightSettingRunnable;
	private Runnable commitAnswerFiveMinuteRunnable;

	private ImageButton getBackBtn;
	private TextView headTextView;
	private Button rightTopBtn;

	// Questions of all categories in display order; an index into this list is also the gallery
	// page number.
	private FlingGallery questionFlingGallery;
	private QuestionAdapter questionAdapter;
	private final List<QuestionInfo> questionInfoList = new ArrayList<QuestionInfo>();
	// Mirrors the gallery's current page; only onPageChanged updates it after onCreate has chosen
	// the start page.
	private int currentIndex = 0;

	// The previous-question controls stay null in forward-only tests (isAnswernextque), so onClick
	// comparisons never match them.
	private LinearLayout testPrevLayout;
	private ImageButton testPrevBtn;
	private LinearLayout testNextLayout;
	private ImageButton testNextBtn;

	// Panel under the question page whose top margin heightSettingRunnable adjusts to the page
	// height.
	private ScrollView bottomScrollView;

	private TextView myAnswerTextView;
	private TextView rightAnswerTextView;

	// Exam countdown; null when not testing, when no time limit is set, or once it has expired and
	// started the final commit.
	private TimerRunnable timerRunnable;
	private TextView timerTextView;
	private Button nextQuestionBtn;

	// Monitor heartbeat; the last Monitor it receives decides in conditionFinish whether leaving
	// forces a submission.
	private MonitorRunnable monitorRunnable;

	// questionCountBtn shows "current/total"; questionIndexParent is the overlay that hosts the
	// question index grid inside questionIndexContent.
	private Button questionCountBtn;
	private RelativeLayout questionIndexParent;
	private LinearLayout questionIndexContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Data preparation runs before setContentView, and its catch keeps a malformed report from
		// stopping the view setup below.
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		testDetailReport = (TestDetailReport) getIntent().getSerializableExtra(TEST_DETAIL_REPORT_CONFIG);

		if (testDetailReport != null) {
			try {
				// The category at position n gets label n from figureLabels prepended to its type
				// text, so the array needs at least as many entries as there are categories;
				// otherwise the loop throws, the error is logged, and questionInfoList keeps only
				// the questions added so far.
				CategoryQuestion[] categoryQuestions = testDetailReport.getCategoryQuestionList();

				if (categoryQuestions != null && categoryQuestions.length > 0) {
					String[] figureLabels = getResources().getStringArray(R.array.figureLabels);
					CategoryQuestion categoryQuestion;

					for (int n = 0; n < categoryQuestions.length; n++) {
						categoryQuestion = categoryQuestions[n];

						categoryQuestion.setQuestionTypeText(figureLabels[n] + categoryQuestion.getQuestionTypeText());

						QuestionInfo[] questionInfos = categoryQuestion.getQuestionList();

						if (questionInfos != null && questionInfos.length > 0) {
							QuestionInfo questionInfo;

							for (int i = 0; i < questionInfos.length; i++) {
								questionInfo = questionInfos[i];

								// Restores each question's answered state from the answer text
								// already saved in the report, in testing or result mode.
								questionInfo.setAnsweredByAnswerText(questionInfo.getAnswertext(),
										testDetailReport.isTesting());

								questionInfo.setCategoryQuestion(categoryQuestion);
								// Position inside the category as "i/n"; for example, the third of
								// five questions gets "3/5". gotoNextQuestion parses it to find a
								// category's last question, and addQuestionViewContent uses the
								// "1/" prefix to decide where the category title goes.
								questionInfo.setCategoryIndexCode(String.valueOf(i + 1) + "/" + questionInfos.length);

								questionInfoList.add(questionInfo);

								// While testing, the session resumes at the question whose id
								// equals getCurAnsweredQueId(); an id of 0 means none. The
								// currentIndex == 0 check makes the first match win, and a match
								// at flat index 0 leaves the index at 0 anyway.
								if (testDetailReport.isTesting() && currentIndex == 0) {
									// 当前答题题目索引
									if (testDetailReport.getCurAnsweredQueId() != 0
											&& questionInfo.getId() == testDetailReport.getCurAnsweredQueId()) {
										currentIndex = questionInfoList.size() - 1;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(e, "Adapt testDetailReport from Json failred.\n");
			}
		}

		setContentView(R.layout.test_answer_result);

		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(StringUtil.replaceNullToHg(getIntent().getStringExtra(TEST_NAME)));

		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);

		if (testDetailReport != null) {
			rightTopBtn = (Button) findViewById(R.id.rightTopBtnId);
			// The hand-in button in the top right is shown only while testing.
			rightTopBtn.setVisibility(testDetailReport.isTesting() ? View.VISIBLE : View.GONE);
			rightTopBtn.setOnClickListener(this);

			questionFlingGallery = (FlingGallery) findViewById(R.id.questionFlingGalleryId);
			questionFlingGallery.setStopMove(true);
			questionFlingGallery.setOnCurrentViewChangedListener(this);
			questionFlingGallery.setOnPageChangedListener(this);

			// Forward-only tests hide the previous-question area and leave its fields unset.
			if (testDetailReport.getTestInfo().isAnswernextque()) {
				findViewById(R.id.testPrevLayoutId).setVisibility(View.GONE);
			} else {
				testPrevLayout = (LinearLayout) findViewById(R.id.testPrevLayoutId);
				testPrevLayout.setVisibility(View.VISIBLE);
				testPrevLayout.setOnClickListener(this);

				testPrevBtn = (ImageButton) findViewById(R.id.testPrevBtnId);
				testPrevBtn.setOnClickListener(this);
			}

			testNextLayout = (LinearLayout) findViewById(R.id.testNextLayoutId);
			testNextLayout.setOnClickListener(this);

			testNextBtn = (ImageButton) findViewById(R.id.testNextBtnId);
			testNextBtn.setOnClickListener(this);

			bottomScrollView = (ScrollView) findViewById(R.id.bottomScrollViewId);
			// The commit bar is visible only while testing, and the answer panel only in result
			// mode of a test that is not a survey.
			findViewById(R.id.bottomCommitLayoutId).setVisibility(testDetailReport.isTesting() ? View.VISIBLE : View.GONE);
			findViewById(R.id.bottomAnswerLayoutId).setVisibility(!testDetailReport.isTesting() && !testDetailReport.getTestInfo().isSurveyind() ? View.VISIBLE : View.GONE);

			int time = 0;

			if (testDetailReport.isTesting()) {
				nextQuestionBtn = (Button) findViewById(R.id.nextQuestionBtnId);
				nextQuestionBtn.setOnClickListener(this);

				timerTextView = (TextView) findViewById(R.id.timerTextViewId);

				// Remaining time is in seconds. When it is 0 the full answer time in minutes is
				// converted instead, so 90 minutes gives 5400 seconds. When both are 0 no
				// countdown is started.
				if (testDetailReport.getTestInfo().getRemainingTime() == 0) {
					// 无剩余时间时，以考试时间（分钟）换算为秒
					time = testDetailReport.getTestInfo().getAnswerTime() * 60;
				} else {
					time = testDetailReport.getTestInfo().getRemainingTime();
				}

				if (time != 0) {
					timerRunnable = new TimerRunnable(time);
					// The first tick runs one second later, and TimerRunnable decrements before it
					// displays.
					mHandler.postDelayed(timerRunnable, 1000);
				}
			} else if (!testDetailReport.getTestInfo().isSurveyind()) {
				myAnswerTextView = (TextView) findViewById(R.id.myAnswerTextViewId);
				rightAnswerTextView = (TextView) findViewById(R.id.rightAnswerTextViewId);
			}

			questionCountBtn = (Button) findViewById(R.id.questionCountBtnId_1);
			// For example, resuming at flat index 4 of 20 questions shows "5/20".
			questionCountBtn.setText(String.valueOf(currentIndex + 1) + "/" + questionInfoList.size());
			questionCountBtn.setOnClickListener(this);

			questionIndexParent = (RelativeLayout) findViewById(R.id.questionIndexParentId);
			questionIndexParent.setOnClickListener(this);

			questionIndexContent = (LinearLayout) findViewById(R.id.questionIndexContentId);
			questionIndexContent.setOnClickListener(this);

			questionAdapter = new QuestionAdapter();
			questionFlingGallery.setBaseAdapter(questionAdapter);

			// At start page 0 the gallery is not moved, so onPageChanged is called directly to set
			// the counter, timers and answer panel. Any other start page is applied with
			// setPageNumber without animation.
			if (currentIndex == 0) {
				onPageChanged(currentIndex);
			} else {
				questionFlingGallery.setPageNumber(currentIndex, false);
			}

			if (testDetailReport.isTesting()) {
				// Posted immediately, so the first monitor or session call happens right after
				// creation and then every five minutes.
				monitorRunnable = new MonitorRunnable();
				mHandler.post(monitorRunnable);
			}

			// In commit mode 3 the current answers are auto-committed every five minutes. If a
			// request dialog is showing, it retries each second instead, and the five-minute
			// interval restarts only after a commit is started. Passing currentIndex makes a
			// successful commit re-select the current page rather than advance.
			if (testDetailReport.isTesting() && testDetailReport.getTestInfo().getCommitmode() == 3) {
				commitAnswerFiveMinuteRunnable = new Runnable() {
					@Override
					public void run() {
						if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							// 有其正请求网络在显示
							mHandler.postDelayed(this, 1000);
						} else {
							commitTestAttendance(true, currentIndex);
							mHandler.postDelayed(this, fiveMinuteTime);
						}
					}
				};

				mHandler.postDelayed(commitAnswerFiveMinuteRunnable, fiveMinuteTime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Every runnable that may still be pending is removed before the activity is destroyed, so
		// none of them touch its views or start a request afterwards.
		if (heightSettingRunnable != null) {
			mHandler.removeCallbacks(heightSettingRunnable);
			heightSettingRunnable = null;
		}

		if (timerRunnable != null) {
			mHandler.removeCallbacks(timerRunnable);
			timerRunnable = null;
		}

		if (monitorRunnable != null) {
			mHandler.removeCallbacks(monitorRunnable);
			monitorRunnable = null;
		}

		if (commitAnswerFiveMinuteRunnable != null) {
			mHandler.removeCallbacks(commitAnswerFiveMinuteRunnable);
			commitAnswerFiveMinuteRunnable = null;
		}

		if (answerQuestionTimeRunnable != null) {
			mHandler.removeCallbacks(answerQuestionTimeRunnable);
			answerQuestionTimeRunnable = null;
		}

		super.onDestroy();
	}

	// Leaving turns into a final commit only when the latest monitor reply demands forced
	// submission; that commit finishes the activity once its result dialog is confirmed. Before
	// the first monitor reply arrives, monitor is null and leaving just finishes.
	private void conditionFinish() {
		if (testDetailReport != null && testDetailReport.isTesting() && monitorRunnable != null && monitorRunnable.monitor != null && monitorRunnable.monitor.isForcesubmit()) {
			commitTestAttendance(false, -1);
		} else {
			finish();
		}
	}

	// Sends the whole report. With autoCommit true it is an intermediate save: on a result it
	// stores the new start time and actatthisid, then moves on, with questionIndex -1 meaning
	// showNext and any other value meaning a jump to that page. With autoCommit false it is the
	// hand-in: it broadcasts ACTION_ANSWER_COMMITED and shows the server message, whose OK
	// finishes the activity. A call made while another request dialog is showing is ignored, so
	// the timer, the periodic commit and user taps cannot send twice at once.
	private void commitTestAttendance(final boolean autoCommit, final int questionIndex) {
		if (testDetailReport != null && (dataDownloadDialog == null || !dataDownloadDialog.isShowing())) {
			dataDownloadDialog = new DataDownloadDialog(this, true);
			dataDownloadDialog.setMessage(autoCommit ? R.string.currentQuestionAnswerCommiting : R.string.dataSubmiting);
			dataDownloadDialog.show();
			dataDownloadDialog.addAsyncTask(communication.commitTestAttendance(new MyCallBack<TestCommitResult>() {
				@Override
				public void onCall(TestCommitResult result) {
					// Every callback closes the dialog first, which clears the in-flight guard
					// used by the timed runnables.
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}

					// A null result leaves the page where it is and shows nothing, so a failed
					// intermediate commit keeps the user on the current question.
					if (result != null) {
						try {
							if (autoCommit) {
								testDetailReport.setStartTime(result.getStartTime());
								testDetailReport.setActatthisid(result.getActatthisid());

								if (questionIndex == -1) {
									showNext();
								} else {
									questionFlingGallery.setPageNumber(questionIndex, true);
								}
							} else {
								sendBroadcast(new Intent(ACTION_ANSWER_COMMITED));

								new BaseAlertDialog(TestAnswerOrResultActivity.this, false, 0).setMessage(result.getMsg()).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
									@Override
									public void onClick(Button sureButton) {
										TestAnswerOrResultActivity.this.finish();
									}
								}).show();
							}
						} catch (Exception e) {
							LogUtil.e(e, "Commit question answer error.\n");
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}

					// After closing the dialog, error and cancel handling fall through to
					// MyCallBack's own implementations.
					super.onError(e);
				}

				@Override
				public void onCanceled(String remark) {
					if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
						dataDownloadDialog.cancel();
					}

					super.onCanceled(remark);
				}
			}, testDetailReport, autoCommit));
		}
	}

	// Returns true only when the gallery was asked to go back without a prompt. In forward-only
	// tests that are not surveys, going back is refused with a toast while testing. On the first
	// question the user is asked to confirm, and OK still asks the gallery to move back from page
	// 0.
	private boolean showPrevious() {
		if (testDetailReport.isTesting() && !testDetailReport.getTestInfo().isSurveyind() && testDetailReport.getTestInfo().isAnswernextque()) {
			ShowText.showToast(R.string.answernextque);
			return false;
		} else if (currentIndex == 0) {
			new BaseAlertDialog(this, false, 0).setMessage(R.string.isFirstQuestionNow).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
				@Override
				public void onClick(Button sureButton) {
					questionFlingGallery.showPrevious();
				}
			}).setCancelButton(R.string.cancel, null).show();

			return false;
		}

		questionFlingGallery.showPrevious();

		return true;
	}

	// On the last question a dialog replaces navigation. While testing its message differs
	// depending on whether every question is answered, and its OK hands the test in; in result
	// mode OK asks the gallery for the next page. Returns false whenever that dialog is shown.
	private boolean showNext() {
		if (currentIndex + 1 == questionInfoList.size()) {
			// 是所有题目中的最后一道题目
			new BaseAlertDialog(TestAnswerOrResultActivity.this, false, 0).setMessage(testDetailReport.isTesting() ? isAnswerOver() ? R.string.isEndQuestionNow_1 : R.string.isEndQuestionNow_3 : R.string.isEndQuestionNow_2)
					.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
				@Override
				public void onClick(Button sureButton) {
					if (testDetailReport.isTesting()) {
						// 收卷
						commitTestAttendance(false, -1);
					} else {
						questionFlingGallery.showNext();
					}
				}
			}).setCancelButton(R.string.cancel, null).show();

			return false;
		}

		questionFlingGallery.showNext();

		return true;
	}

	// questionIndex -1 means "next question"; any other value is a target page from the index
	// grid. In forward-only tests a jump to an earlier page is refused. A jump to the same or a
	// later page is allowed. Returns false only when the move is refused or showNext shows its end
	// dialog.
	private boolean gotoNextQuestion(boolean showPromtIfAnswerRequired, int questionIndex) {
		if (testDetailReport.isTesting() && !testDetailReport.getTestInfo().isSurveyind() && testDetailReport.getTestInfo().isAnswernextque() && questionIndex != -1 && questionIndex < currentIndex) {
			ShowText.showToast(R.string.answernextque);
			return false;
		}

		// The requirement to answer before moving on applies only when the caller asks for it;
		// every caller in this class passes false.
		QuestionInfo currentQuestionInfo = questionInfoList.get(currentIndex);

		if (showPromtIfAnswerRequired && !currentQuestionInfo.isAnswered()) {
			ShowText.showToast(R.string.answerRequired);
			return false;
		}

		// 提交方式：1）逐题提交；2）分类的最后一道题做答后提交
		int commitMode = testDetailReport.getTestInfo().getCommitmode();
		boolean isCategoryEnd = false;
		String categoryIndexCode = currentQuestionInfo.getCategoryIndexCode();
		// For a code such as "3/5" this yields 3 and 5; equal values mean the current question is
		// the last of its category.
		int categoryQuestioningIndex = Integer.valueOf(categoryIndexCode.substring(0, categoryIndexCode.indexOf("/")));
		int categoryQuestionTotalCount = Integer.valueOf(categoryIndexCode.substring(categoryIndexCode.indexOf("/") + 1));

		if (categoryQuestioningIndex == categoryQuestionTotalCount) {
			isCategoryEnd = true;
		}

		// Commit mode 1 commits on every forward move, and mode 2 only when leaving a category's
		// last question. In those cases navigation happens inside the commit callback, so it waits
		// for a successful save. Backward and same-page moves never commit.
		if (testDetailReport != null && testDetailReport.isTesting() && ((commitMode == 1) || (isCategoryEnd && commitMode == 2))
				&& ((questionIndex == -1) || (questionIndex > currentIndex))) {
			commitTestAttendance(true, questionIndex);
		} else if (questionIndex == -1) {
			return showNext();
		} else {
			questionFlingGallery.setPageNumber(questionIndex, true);
		}

		return true;
	}

	// Acts only on answered questions. It records the question as the current answered id, which
	// onCreate uses to resume, and appends its id to the "~"-joined list if absent; for example,
	// "12~15" plus question 18 becomes "12~15~18". A question that later becomes unanswered keeps
	// its id in the list.
	private void resetAnsweredQuestionInfo(QuestionInfo questionInfo) {
		if (questionInfo.isAnswered()) {
			long currentQuestionInfoId = questionInfo.getId();

			if (testDetailReport.getCurAnsweredQueId() != currentQuestionInfoId) {
				testDetailReport.setCurAnsweredQueId(currentQuestionInfoId);
			}

			List<String> answeredQuestionIdList = ListUtil.arrayToList(StringUtil.isEmpty(testDetailReport.getAnsweredQuestion()) ? new String[0] : testDetailReport.getAnsweredQuestion().split("~"));
			String currentQuestionInfoIdStr = String.valueOf(currentQuestionInfoId);

			if (!answeredQuestionIdList.contains(currentQuestionInfoIdStr)) {
				answeredQuestionIdList.add(currentQuestionInfoIdStr);

				testDetailReport.setAnsweredQuestion(StringUtil.getStringFromList(answeredQuestionIdList, "~"));
			}
		}
	}

	synchronized private void displayQuestionIndexView() {
		if (questionIndexParent.getVisibility() == View.GONE) {
			// A new QuestionIndexLayout is built on each opening from the current list and index,
			// so its answered marks reflect edits made since the last time.
			QuestionIndexLayout questionIndexLayout = new QuestionIndexLayout(TestAnswerOrResultActivity.this, questionInfoList, testDetailReport.getTestInfo().isSurveyind(), currentIndex);

			if (questionIndexContent.getChildCount() > 0) {
				questionIndexContent.removeAllViews();
			}

			questionIndexContent.addView(questionIndexLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			questionIndexLayout.setOnClickListener(TestAnswerOrResultActivity.this);
			questionIndexLayout.setOnQuestionIndexChangedListener(this);

			questionIndexParent.setVisibility(View.VISIBLE);
			questionIndexContent.startAnimation(AnimationUtils.loadAnimation(TestAnswerOrResultActivity.this, R.anim.enter_from_bottom_slowly));
		}
	}

	synchronized private void closeQuestionIndexView() {
		// The overlay is hidden and emptied only when the exit animation ends, so until then it
		// still counts as VISIBLE for the toggle in onClick.
		if (questionIndexParent.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(TestAnswerOrResultActivity.this, R.anim.exit_to_bottom_slowly);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					questionIndexParent.setVisibility(View.GONE);

					if (questionIndexContent.getChildCount() > 0) {
						questionIndexContent.removeAllViews();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			questionIndexContent.startAnimation(animation);
		}
	}

	// True when no question is unanswered, including when the list is empty.
	private boolean isAnswerOver() {
		for (QuestionInfo questionInfo : questionInfoList) {
			if (!questionInfo.isAnswered()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void onClick(View view) {
		if (view == getBackBtn) {
			// While testing, leaving needs confirmation. If a monitor id exists, the monitor is
			// cancelled on the server first, and conditionFinish runs after success, error or
			// cancel alike.
			if (testDetailReport != null && testDetailReport.isTesting()) {
				new BaseAlertDialog(this, true, 0).setMessage(R.string.exitAnswerPromit).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					@Override
					public void onClick(Button sureButton) {
						if (testDetailReport.getMonitorid() > 0) {
							communication.cancelExamMonitor(new MyCallBack<String>() {
								@Override
								public void onCall(String data) {
									LogUtil.i("您已成功取消考试【" + headTextView.getText().toString() + "】的监考");

									conditionFinish();
								}

								@Override
								public void onError(Throwable e) {
									conditionFinish();

									super.onError(e);
								}

								@Override
								public void onCanceled(String remark) {
									conditionFinish();

									super.onCanceled(remark);
								}
							}, testDetailReport.getMonitorid());
						} else {
							conditionFinish();
						}
					}
				}).setCancelButton(R.string.cancel, null).show();
			} else {
				conditionFinish();
			}
		} else if (view == rightTopBtn) {
			// Manual hand-in; the confirmation text differs when unanswered questions remain.
			boolean answeredAll = isAnswerOver();

			new BaseAlertDialog(this, true, 0).setMessage(answeredAll ? R.string.submitTestPrompt : R.string.submitTestPrompt2).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
				@Override
				public void onClick(Button sureButton) {
					// 立即收卷
					commitTestAttendance(false, -1);
				}
			}).setCancelButton(R.string.cancel, null).show();
		} else if (view == testPrevLayout || view == testPrevBtn) {
			showPrevious();
		} else if (view == testNextLayout || view == testNextBtn || view == nextQuestionBtn) {
			// Next and swipe-next never require an answer first; commit rules still apply inside
			// gotoNextQuestion.
			gotoNextQuestion(false, -1);
		} else if (view.getId() == R.id.questionCountBtnId_1 || view.getId() == R.id.questionCountBtnId_2) {
			if (questionIndexParent.getVisibility() == View.VISIBLE) {
				// 有打开则收起
				closeQuestionIndexView();
			} else if (questionIndexParent.getVisibility() == View.GONE) {
				// 没有打开则显示
				displayQuestionIndexView();
			}
		} else if (view.getId() == R.id.questionIndexParentId) {
			closeQuestionIndexView();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// One watcher serves every input, so the focused EditText and its tag identify what to update.
	// A Pair tag is a blank of a fill-in question: the answer is a JSON array with one string per
	// blank, created at the blank count when still empty, and only the blank's own slot is
	// replaced. A QuestionInfo tag is a written answer stored as trimmed text. Any exception is
	// logged and the edit is not saved.
	@Override
	public void afterTextChanged(Editable s) {
		// 获取当前获得焦点的控件，设置题目问答内容数据
		View currentFocusView = getCurrentFocus();

		if (currentFocusView != null && currentFocusView instanceof EditText && currentFocusView.getTag() != null) {
			try {
				if (currentFocusView.getTag() instanceof Pair<?, ?>) {
					@SuppressWarnings("unchecked")
					Pair<Integer, QuestionInfo> questionInfoPair = (Pair<Integer, QuestionInfo>) currentFocusView.getTag();
					int index = questionInfoPair.first;
					QuestionInfo questionInfo = questionInfoPair.second;
					String userAnswerTextJson = questionInfo.getAnswertext();
					String[] ss;

					if (StringUtil.isEmpty(userAnswerTextJson)) {
						ss = new String[questionInfo.getFillBlankOptionList().length];
					} else {
						ss = JsonUtil.jsonToArray(userAnswerTextJson, String.class);
					}

					// For example, typing "cat" into the second of three blanks sets slot 1 to
					// "cat" and leaves the other slots as they were.
					ss[index] = ((EditText) currentFocusView).getText().toString().trim();

					questionInfo.setAnswertext(JsonUtil.arrayToJson(ss));
					questionInfo.setAnsweredByAnswerText(questionInfo.getAnswertext(), testDetailReport.isTesting());

					resetAnsweredQuestionInfo(questionInfo);
				} else if (currentFocusView.getTag() instanceof QuestionInfo) {
					QuestionInfo questionInfo = (QuestionInfo) currentFocusView.getTag();

					questionInfo.setAnswertext(((EditText) currentFocusView).getText().toString().trim());
					questionInfo.setAnsweredByAnswerText(questionInfo.getAnswertext(), testDetailReport.isTesting());

					resetAnsweredQuestionInfo(questionInfo);
				}
			} catch (Exception e) {
				LogUtil.e(e, "Save question answer error.\n");
			}
		}
	}

	// Returns one input length per blank of a fill-in question's standard answer. The answer is
	// split into segments using the "|_|_|" delimiter and Constants.SEPARATE_PATTERN, each segment
	// is split again, and its second part is parsed as the length; a segment with fewer parts gets
	// 5. An empty answer gives an empty array, and a non-numeric second part throws to the caller.
	private int[] getFillInputLengths(String originalAnswer) {
		int[] lengths;

		if (!(StringUtil.isEmpty(originalAnswer))) {
			String[] picArrays = StringUtil.getPicarraysByStr(originalAnswer, "|_|_|", Constants.SEPARATE_PATTERN);

			lengths = new int[picArrays == null ? 0 : picArrays.length];

			if (lengths.length > 0) {
				String[] optionResults;

				for (int i = 0; i < picArrays.length; i++) {
					optionResults = StringUtil.getPicarraysByStr(picArrays[i]);
					lengths[i] = optionResults != null && optionResults.length >= 2 ? Integer.valueOf(optionResults[1]) : 5;
				}
			}
		} else {
			lengths = new int[0];
		}

		return lengths;
	}

	// Approximate width of one character for the character-by-character layout of question text.
	// Non-ASCII characters above 127 get the widest slot (14), digits 8, the wide set 12, the
	// narrow set 6, other lowercase letters 8, and everything else, including uppercase and
	// spaces, 9. The tests run in order, so 'm' and 'w' hit the wide set and 'i' and 'l' the
	// narrow set before the lowercase rule; "Wi" therefore takes 12 + 6.
	private int getWordDpWidth(char word) {
		if (bigWords == null) {
			bigWords = new char[] { 'M', 'W', 'm', 'w', '@', '%' };

			// binarySearch requires a sorted array, so each table is sorted once when it is built.
			Arrays.sort(bigWords);
		}

		if (smallWords == null) {
			smallWords = new char[] { 'I', 'i', 'l', '`', '!', ';', ':', '\'', '"', '|', ',', '.' };

			Arrays.sort(smallWords);
		}

		if (word > 127) {
			return dp_14;
		} else if (word >= 48 && word <= 57) {
			return dp_8;
		} else if (Arrays.binarySearch(bigWords, word) > -1) {
			return dp_12;
		} else if (Arrays.binarySearch(smallWords, word) > -1) {
			return dp_6;
		} else if (word >= 'a' && word <= 'z') {
			return dp_8;
		} else {
			return dp_9;
		}
	}

	// Builds a page only when it is empty, so revisiting a page keeps its views, and pages that
	// onCurrentViewChanged emptied are rebuilt here. Any exception is logged, and whatever views
	// were already added stay on the page.
	private void addQuestionViewContent(LinearLayout layout, int pageNumber) {
		int childCount = layout.getChildCount();

		try {
			if (childCount == 0) {
				QuestionInfo questionInfo = questionInfoList.get(pageNumber);
				CategoryQuestion categoryQuestion = questionInfo.getCategoryQuestion();

				// The category title and, in result mode, the category score appear only above the
				// first question of a category whose displaytitle flag is set.
				if (categoryQuestion.isDisplaytitle() && questionInfo.getCategoryIndexCode().startsWith("1/")) {
					// 添加分类标题的View
					LinearLayout categoryTitleLayout = new LinearLayout(this);
					categoryTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
					categoryTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
					categoryTitleLayout.setPadding(dp_14, dp_6, dp_6, dp_8);

					layout.addView(categoryTitleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					TextView categoryTitleTextView = new TextView(this);

					ViewProcessUtil.setTextColor(categoryTitleTextView, R.color.black);
					ViewProcessUtil.setTextSizeByDip(categoryTitleTextView, R.dimen.font_size_16);

					categoryTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					categoryTitleTextView.setText(categoryQuestion.getQuestionTypeText());

					if (!testDetailReport.isTesting()) {
						categoryTitleTextView.setMaxWidth(dp_150);
					}

					categoryTitleLayout.addView(categoryTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					if (!testDetailReport.isTesting() && categoryQuestion.getTotalScore() > 0 && !testDetailReport.getTestInfo().isSurveyind()) {
						TextView finalCateScoreTextView = new TextView(this);

						ViewProcessUtil.setTextColor(finalCateScoreTextView, R.color.sure_btn);
						ViewProcessUtil.setTextSizeByDip(finalCateScoreTextView, R.dimen.font_size_14);

						finalCateScoreTextView.setText(StringUtil.getText(R.string.myFinalScoreLabel, StringUtil.getStrFromFloat(categoryQuestion.getFinalScore(), 0)));

						LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

						layoutParams.leftMargin = dp_14;

						categoryTitleLayout.addView(finalCateScoreTextView, layoutParams);
					}
				}

				// 添加题目内容
				FixGridLayout questionContentLayout = new FixGridLayout(this);

				questionContentLayout.setPadding(dp_10, dp_6, dp_6, 0);
				questionContentLayout.setBottomMarginsVal(dp_3);

				layout.addView(questionContentLayout, new LayoutParams(dp_310, LayoutParams.WRAP_CONTENT));

				ImageView questionStartFlagImg = new ImageView(this);

				questionStartFlagImg.setBackgroundResource(R.drawable.t_fav_false);

				questionContentLayout.addChildView(questionStartFlagImg, new LayoutParams(dp_20, dp_20), Gravity.LEFT | Gravity.BOTTOM);

				// The text starts with the category index code, so the third of five questions
				// reads "3/5." followed by the plain-text question.
				StringBuffer stringBuffer = new StringBuffer(questionInfo.getCategoryIndexCode()).append(".")
						.append(StringUtil.changeHtmlToText(questionInfo.getText()).trim());
				// 填空占位符替换为'\0'，逐字符排版时遇到即放置输入框
				char[] chars = stringBuffer.toString().replace("{|*|}", String.valueOf(Character.MIN_VALUE)).toCharArray();
				char c;
				int index = 0;
				// Only fill-in ('F') questions get blank lengths and saved blank answers; index
				// counts blanks, so blank n uses length n and saved text n.
				int[] fillInputLengths = questionInfo.getQtypecode() == 'F' ? getFillInputLengths(questionInfo.getAnswer()) : null;
				String userAnswerResultTextJson = questionInfo.getAnswertext();
				String[] fillQuestionAnswerTexts = questionInfo.getQtypecode() == 'F' ? JsonUtil.jsonToArray(userAnswerResultTextJson, String.class) : null;

				for (int i = 0; i < chars.length; i++) {
					c = chars[i];

					if (c == Character.MIN_VALUE) {
						EditText fillInputEditText = new EditText(this);

						ViewProcessUtil.setTextColor(fillInputEditText, R.color.hint_1);
						ViewProcessUtil.setTextSizeByDip(fillInputEditText, R.dimen.font_size_14);

						fillInputEditText.setPadding(dp_6, 0, dp_6, 0);

						int fillInputLength = fillInputLengths[index];
						// A blank of length 5 accepts up to 20 characters and is 5 × dp_14 + 2 ×
						// dp_6 + dp_2 wide.
						InputFilter limitInputFilter = new InputFilter.LengthFilter(fillInputLength * 4);

						fillInputEditText.setFilters(new InputFilter[] { limitInputFilter });

						// In result mode the blank is disabled and gets no saved text, tag or
						// watcher.
						fillInputEditText.setEnabled(testDetailReport.isTesting());
						fillInputEditText.setBackgroundResource(R.drawable.fill_input_bg);

						if (testDetailReport.isTesting()) {
							if (fillQuestionAnswerTexts != null && fillQuestionAnswerTexts.length > index) {
								fillInputEditText.setText(StringUtil.getOutOfNull(fillQuestionAnswerTexts[index]));
							}

							fillInputEditText.setTag(new Pair<Integer, QuestionInfo>(index, questionInfo));
							// The saved text is set before the watcher is attached, so restoring
							// it does not write back into the question.
							fillInputEditText.addTextChangedListener(this);
						}

						questionContentLayout.addChildView(fillInputEditText, new LayoutParams(fillInputLength * dp_14 + dp_6 * 2 + dp_2, dp_18), Gravity.LEFT | Gravity.BOTTOM);

						index++;
					} else {
						TextView questionContentTextView = new TextView(this);

						ViewProcessUtil.setTextColor(questionContentTextView, R.color.black);
						ViewProcessUtil.setTextSizeByDip(questionContentTextView, R.dimen.font_size_14);

						questionContentTextView.setText(String.valueOf(c));
						questionContentTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
						questionContentTextView.setPadding(0, 0, 0, 0);

						questionContentLayout.addChildView(questionContentTextView, new LayoutParams(getWordDpWidth(c), dp_18), Gravity.LEFT | Gravity.BOTTOM);
					}
				}

				if (questionInfo.getScore() > 0 && !testDetailReport.getTestInfo().isSurveyind()) {
					TextView questionScoreTextView = new TextView(this);

					ViewProcessUtil.setTextColor(questionScoreTextView, R.color.hint_1);
					ViewProcessUtil.setTextSizeByDip(questionScoreTextView, R.dimen.font_size_12);

					stringBuffer = new StringBuffer().append("[").append(StringUtil.getStrFromFloat(questionInfo.getScore(), 0)).append(StringUtil.getText(R.string.score)).append("]");

					questionScoreTextView.setText(stringBuffer.toString());
					questionScoreTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
					questionScoreTextView.setPadding(dp_10, 0, 0, dp_3);

					// The score label's width is estimated at dp_6 per character of its text plus
					// dp_14.
					questionContentLayout.addChildView(questionScoreTextView, new LayoutParams(dp_6 * stringBuffer.length() + dp_14, dp_18), Gravity.LEFT | Gravity.BOTTOM);
				}

				// 添加题目答案选择相关内容的View
				if (questionInfo.getQtypecode() == 'S' || questionInfo.getQtypecode() == 'M' || questionInfo.getQtypecode() == 'N') {
					layout.addView(new SelectOptionLayout(questionInfo));
				} else if (questionInfo.getQtypecode() == 'J') {
					layout.addView(new JurgeOptionLayout(questionInfo));
				} else if (questionInfo.getQtypecode() == 'Q') {
					layout.addView(new WordAnswerInputLayout(questionInfo));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e, "Load question content failred.\n");
		}
	}

	// Fills the page being shown and empties pages far from it to limit memory. With E pages
	// preloaded on each side and one extra, pages E + 1 away are cleared when there are more than
	// 2(E + 1) questions. For example, with E = 1 and ten questions, showing page 5 clears pages 3
	// and 7. Positions are normalised by getRealPageNumber, the set merges duplicates, and the
	// distance check skips any that end up nearer than E + 1.
	@Override
	public void onCurrentViewChanged(View currentView, int pageNumber) {
		AdvancedScrollView advancedScrollView = (AdvancedScrollView) currentView;

		addQuestionViewContent((LinearLayout) advancedScrollView.getChildAt(0), pageNumber);

		final int extraViewCount = questionFlingGallery.getBefLoadExtraViewCount();
		final int changeExtraViewCount = 1;

		if (questionAdapter.getCount() > (extraViewCount + changeExtraViewCount) * 2) {
			Set<Integer> positionSet = new HashSet<Integer>();
			AdvancedScrollView removeAdvancedScrollView;
			LinearLayout removeFlipperContent;

			positionSet.add(questionFlingGallery.getRealPageNumber(pageNumber - extraViewCount - changeExtraViewCount));
			positionSet.add(questionFlingGallery.getRealPageNumber(pageNumber + extraViewCount + changeExtraViewCount));

			for (int position : positionSet) {
				if (Math.abs(position - pageNumber) >= (extraViewCount + changeExtraViewCount)) {
					removeAdvancedScrollView = (AdvancedScrollView) questionFlingGallery.getFlipperChildView(position);
					removeFlipperContent = (LinearLayout) (removeAdvancedScrollView != null && removeAdvancedScrollView.getChildCount() > 0 ? removeAdvancedScrollView.getChildAt(0) : null);

					if (removeFlipperContent != null && removeFlipperContent.getChildCount() > 0) {
						removeFlipperContent.removeAllViews();
					}
				}
			}
		}
	}

	@Override
	public void onPageChanged(int pageNumber) {
		// The gallery's page change is the only place currentIndex changes after startup, so
		// navigation, timers and the count label all follow it.
		currentIndex = pageNumber;

		questionCountBtn.setText(String.valueOf(currentIndex + 1) + "/" + questionInfoList.size());

		if (testDetailReport.isTesting()) {
			// 设置了每题答题时间时，到时自动进入下一题
			int answerQuestionTime = testDetailReport.getTestInfo().getAnswerquetime();

			// A per-question time of 0 means no automatic advance.
			if (answerQuestionTime == 0) {
				// 不开启自动提交
			} else {
				if (answerQuestionTimeRunnable != null) {
					mHandler.removeCallbacks(answerQuestionTimeRunnable);
				}

				answerQuestionTimeRunnable = new Runnable() {
					@Override
					public void run() {
						answerQuestionTimeRunnable = null;

						gotoNextQuestion(false, -1);
					}
				};

				// Minutes become milliseconds through a long multiplication, so 2 minutes gives
				// 120000 ms without int overflow. When it fires it advances through
				// gotoNextQuestion, which may commit first.
				mHandler.postDelayed(answerQuestionTimeRunnable, answerQuestionTime * 60L * 1000);
			}
		} else if (!testDetailReport.getTestInfo().isSurveyind()) {
			try {
				QuestionInfo questionInfo = questionInfoList.get(pageNumber);

				// For choice questions, the labels of the checked options are joined by spaces,
				// such as "A C", followed by a right or wrong suffix taken from
				// isCorrectindicator.
				if (questionInfo.getQtypecode() == 'S' || questionInfo.getQtypecode() == 'M' || questionInfo.getQtypecode() == 'N') {
					ChoiceOption[] choiceOptions = questionInfo.getChoiceOption() == null ? null : questionInfo.getChoiceOption().getChoiceOptionList();

					if (choiceOptions != null && choiceOptions.length > 0) {
						StringBuffer myAnswerText = new StringBuffer();

						for (ChoiceOption choiceOption : choiceOptions) {
							if (choiceOption.isChecked()) {
								if (myAnswerText.length() > 0) {
									myAnswerText.append(" ");
								}

								myAnswerText.append(choiceOption.getChopLabel());
							}
						}

						myAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.yourSelectedLabel)).append(myAnswerText.toString())
								.append(StringUtil.getText(questionInfo.isCorrectindicator() ? R.string.answerRightLabel : R.string.answerWrongLabel)).toString());
					} else {
						myAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.yourSelectedLabel))
								.append(StringUtil.getText(questionInfo.isCorrectindicator() ? R.string.answerRightLabel : R.string.answerWrongLabel)));
					}

					rightAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.rightAnswerLabel))
							.append(StringUtil.getOutOfNull(questionInfo.getChoiceOption() == null ? null : questionInfo.getChoiceOption().getChoiceAnswer())).toString());
				} else if (questionInfo.getQtypecode() == 'F') {
					myAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.yourAnsweredLabel))
							.append(StringUtil.getStringFromArray(JsonUtil.jsonToArray(questionInfo.getAnswertext(), String.class), ", "))
							.append(StringUtil.getText(questionInfo.isCorrectindicator() ? R.string.answerRightLabel : R.string.answerWrongLabel)).toString());
					rightAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.rightAnswerLabel))
							.append(StringUtil.getStringFromArray(questionInfo.getFillBlankOptionList(), ", ")).toString());
				} else if (questionInfo.getQtypecode() == 'J') {
					myAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.yourJurgedLabel))
							.append("R".equals(questionInfo.getAnswertext()) ? StringUtil.getText(R.string.right) : "W".equals(questionInfo.getAnswertext()) ? StringUtil.getText(R.string.wrong) : "")
							.append(StringUtil.getText(questionInfo.isCorrectindicator() ? R.string.answerRightLabel : R.string.answerWrongLabel)));
					rightAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.rightAnswerLabel))
							.append("R".equals(questionInfo.getAnswer()) ? StringUtil.getText(R.string.right) : "W".equals(questionInfo.getAnswer()) ? StringUtil.getText(R.string.wrong) : "").toString());
				} else if (questionInfo.getQtypecode() == 'Q') {
					myAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.yourAnsweredLabel)).append(StringUtil.getOutOfNull(questionInfo.getAnswertext()))
							.append(StringUtil.getText(questionInfo.isCorrectindicator() ? R.string.answerRightLabel : R.string.answerWrongLabel)));
					rightAnswerTextView.setText(new StringBuffer(StringUtil.getText(R.string.rightAnswerLabel)).append(StringUtil.getOutOfNull(questionInfo.getAnswer())).toString());
				}
			} catch (Exception e) {
				LogUtil.e(e, "Display question answer info failred.\n");
			}
		}

		// After each page change, the page height is polled every 64 ms, with up to 10 retries
		// (about 640 ms), until it is nonzero. It is then clamped between dp_310 and dp_380, and
		// bottomScrollView's top margin becomes dp_14 plus that value. Where getWidth(n) returns
		// n, a height of 420 clamps to 380 and gives a margin of 394. Nothing is scheduled for a
		// page that has no content yet.
		final AdvancedScrollView advancedScrollView = (AdvancedScrollView) questionFlingGallery.getFlipperChildView(pageNumber);
		final LinearLayout flipperLayout = (LinearLayout) (advancedScrollView != null && advancedScrollView.getChildCount() > 0 ? advancedScrollView.getChildAt(0) : null);

		if (flipperLayout != null && flipperLayout.getChildCount() > 0) {
			if (heightSettingRunnable != null) {
				mHandler.removeCallbacks(heightSettingRunnable);
			}

			heightSettingRunnable = new Runnable() {
				private int times;

				@Override
				public void run() {
					if (flipperLayout.getHeight() == 0 && times++ < 10) {
						mHandler.postDelayed(this, 16 * 4);
					} else {
						heightSettingRunnable = null;

						int viewFlipperLayoutHeight = flipperLayout.getHeight();

						if (viewFlipperLayoutHeight != 0) {
							int questionLayoutHeight = viewFlipperLayoutHeight < dp_310 ? dp_310 : viewFlipperLayoutHeight > dp_380 ? dp_380 : viewFlipperLayoutHeight;
							RelativeLayout.LayoutParams bottomScrollLayoutParams = (RelativeLayout.LayoutParams) bottomScrollView.getLayoutParams();

							bottomScrollLayoutParams.topMargin = dp_14 + questionLayoutHeight;

							bottomScrollView.setLayoutParams(bottomScrollLayoutParams);
						}
					}
				}
			};

			mHandler.postDelayed(heightSettingRunnable, 16 * 4);
		}
	}

	// Closes the index overlay and navigates with the same rules as next or previous; the return
	// value reports whether the move was accepted.
	@Override
	public boolean onQuestionIndexChanged(int index) {
		closeQuestionIndexView();

		return gotoNextQuestion(false, index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on its first press and tracked, so only a full, uncancelled
		// press is acted on in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			// Routed through the back button handler, so the hardware key also asks for
			// confirmation while testing instead of finishing directly.
			onClick(getBackBtn);

			return false;
		}

		return super.onKeyUp(keyCode, event);
	}

	// Supplies one page per question. getView always creates an empty vertical LinearLayout inside
	// an AdvancedScrollView; addQuestionViewContent and onPageChanged rely on that layout being
	// child 0. Horizontal swipes arrive here as well.
	private final class QuestionAdapter extends BaseAdapter implements AdvancedScrollView.OnHorizontalMovedListener {
		@Override
		public int getCount() {
			return questionInfoList.size();
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public QuestionInfo getItem(int position) {
			return questionInfoList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdvancedScrollView flipperScrollView = new AdvancedScrollView(TestAnswerOrResultActivity.this);

			flipperScrollView.setOnHorizontalMovedListener(this);

			LinearLayout flipperLayout = new LinearLayout(TestAnswerOrResultActivity.this);

			flipperLayout.setOrientation(LinearLayout.VERTICAL);

			flipperScrollView.addView(flipperLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			return flipperScrollView;
		}

		@Override
		public void onHorizontalMoved(float touchDownXValue, float touchDownYValue, boolean exceedMinMoveValue, MotionEvent event) {
			// A swipe longer than the minimum distance is handled on release: a move to the right
			// goes back, and a move to the left goes through gotoNextQuestion, so forward-only and
			// commit rules apply to swipes too.
			if (exceedMinMoveValue && event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getRawX() > touchDownXValue) {
					showPrevious();
				} else {
					gotoNextQuestion(false, -1);
				}
			}
		}
	}

	// Option rows for choice questions, each with a button, a "label.text" caption and, in result
	// mode, a mark on the correct options. While testing, a button's selection comes from the
	// saved JSON list of option ids and taps update the answer; in result mode it comes from each
	// option's isChecked flag and the buttons are disabled.
	private final class SelectOptionLayout extends LinearLayout implements View.OnClickListener {
		private QuestionInfo questionInfo;
		private ChoiceOption[] choiceOptions;

		public SelectOptionLayout(QuestionInfo questionInfo) throws Exception {
			super(TestAnswerOrResultActivity.this);

			this.questionInfo = questionInfo;
			this.choiceOptions = questionInfo.getChoiceOption() == null ? null : questionInfo.getChoiceOption().getChoiceOptionList();

			layout();
		}

		private void layout() throws Exception {
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setPadding(dp_20, dp_3, dp_20, 0);

			// The correct answer is read only in result mode, so rows are never highlighted while
			// testing.
			String rightAnswerText = StringUtil.getOutOfNull(!testDetailReport.isTesting() && questionInfo.getChoiceOption() != null ? questionInfo.getChoiceOption().getChoiceAnswer() : "");

			if (choiceOptions != null && choiceOptions.length > 0) {
				LinearLayout optionLayout;
				ImageButton choiceOptionBtn;
				TextView optionText;
				List<Long> userSelectedChoiceIdList = JsonUtil.jsonToList(questionInfo.getAnswertext(), Long.class);

				for (ChoiceOption choiceOption : choiceOptions) {
					optionLayout = new LinearLayout(TestAnswerOrResultActivity.this);
					optionLayout.setOrientation(LinearLayout.HORIZONTAL);
					optionLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					optionLayout.setPadding(0, dp_6, 0, dp_6);

					// A row is highlighted when the correct-answer text contains its label; for
					// example, an answer "AC" highlights options A and C.
					ViewProcessUtil.setViewBackgroundColor(optionLayout, rightAnswerText.contains(choiceOption.getChopLabel()) ? R.color.option_selected_bg : R.color.transparent);
					addView(optionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					choiceOptionBtn = new ImageButton(TestAnswerOrResultActivity.this);
					// Only 'S' uses the radio drawable; 'M' and 'N' use checkboxes.
					choiceOptionBtn.setBackgroundResource(questionInfo.getQtypecode() == 'S' ? R.drawable.que_radio_bg : R.drawable.checkbox_bg);

					if (testDetailReport.isTesting()) {
						choiceOptionBtn.setTag(choiceOption);
						choiceOptionBtn.setOnClickListener(this);
						choiceOptionBtn.setSelected(!ListUtil.isEmpty(userSelectedChoiceIdList) && userSelectedChoiceIdList.contains(choiceOption.getChopId()));
					} else {
						choiceOptionBtn.setSelected(choiceOption.isChecked());
					}

					choiceOptionBtn.setEnabled(testDetailReport.isTesting());

					optionLayout.addView(choiceOptionBtn, new LayoutParams(dp_24, dp_24));

					optionText = new TextView(TestAnswerOrResultActivity.this);

					ViewProcessUtil.setTextColor(optionText, R.color.black);
					ViewProcessUtil.setTextSizeByDip(optionText, R.dimen.font_size_14);

					optionText.setText(new StringBuffer().append(choiceOption.getChopLabel()).append(".").append(choiceOption.getChopText()).toString());
					optionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					optionText.setPadding(dp_3, 0, 0, 0);

					optionLayout.addView(optionText, new LayoutParams(rightAnswerText.contains(choiceOption.getChopLabel()) ? dp_208 : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

					if (rightAnswerText.contains(choiceOption.getChopLabel())) {
						ImageView selectedFlagImg = new ImageView(TestAnswerOrResultActivity.this);

						selectedFlagImg.setBackgroundResource(R.drawable.answer_right);

						LayoutParams selectedFlagParams = new LayoutParams(dp_28, dp_21);

						selectedFlagParams.leftMargin = dp_6;

						optionLayout.addView(selectedFlagImg, selectedFlagParams);
					}
				}
			}
		}

		/**
		 * For 'S', only the button whose tag is the same ChoiceOption object as the tapped one
		 * stays selected; other types toggle the tapped button. The selected ids are then
		 * collected in row order, with 'S' stopping at the first, and saved as a JSON list such as
		 * [101, 103]. Listeners are attached only while testing, so every button read here has a
		 * tag.
		 */
		@Override
		public void onClick(View view) {
			if (getChildCount() > 0) {
				if (questionInfo.getQtypecode() == 'S') {
					LinearLayout linearLayout;
					ImageButton choiceOptionBtn;

					for (int i = 0; i < getChildCount(); i++) {
						linearLayout = (LinearLayout) getChildAt(i);
						choiceOptionBtn = (ImageButton) linearLayout.getChildAt(0);

						choiceOptionBtn.setSelected(choiceOptionBtn.getTag() == view.getTag());
					}
				} else {
					ImageButton choiceOptionBtn = view instanceof ImageButton ? (ImageButton) view : (ImageButton) ((LinearLayout) view.getParent()).getChildAt(0);

					choiceOptionBtn.setSelected(!choiceOptionBtn.isSelected());
				}

				List<Long> userSelectedChoiceIdList = new ArrayList<Long>();
				LinearLayout linearLayout;
				ImageButton choiceOptionBtn;

				for (int i = 0; i < getChildCount(); i++) {
					linearLayout = (LinearLayout) getChildAt(i);
					choiceOptionBtn = (ImageButton) linearLayout.getChildAt(0);

					if (choiceOptionBtn.isSelected()) {
						userSelectedChoiceIdList.add(((ChoiceOption) choiceOptionBtn.getTag()).getChopId());

						if (questionInfo.getQtypecode() == 'S') {
							break;
						}
					}
				}

				questionInfo.setAnswertext(JsonUtil.collectionToJson(userSelectedChoiceIdList));
				questionInfo.setAnsweredByAnswerText(questionInfo.getAnswertext(), testDetailReport.isTesting());

				resetAnsweredQuestionInfo(questionInfo);
			}
		}
	}

	// Bordered box for written answers. Its height is dp_24 per answer row plus 2 × dp_2, with 0
	// rows treated as 1, and it accepts up to 40 characters per row, so 3 rows allow 120. Four
	// thin black views form the border around a transparent EditText.
	private final class WordAnswerInputLayout extends RelativeLayout {
		private final int lineMaxLength = 40;
		private QuestionInfo questionInfo;

		public WordAnswerInputLayout(QuestionInfo questionInfo) throws Exception {
			super(TestAnswerOrResultActivity.this);

			this.questionInfo = questionInfo;

			layout();
		}

		private void layout() throws Exception {
			int lineCount = questionInfo.getAnswerRows() == 0 ? 1 : questionInfo.getAnswerRows();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp_24 * lineCount + dp_2 * 2);

			layoutParams.setMargins(dp_10, dp_4, dp_10, 0);

			setLayoutParams(layoutParams);

			EditText wordAnswerInputEditText = new EditText(TestAnswerOrResultActivity.this);

			ViewProcessUtil.setTextColor(wordAnswerInputEditText, R.color.black);
			ViewProcessUtil.setTextSizeByDip(wordAnswerInputEditText, R.dimen.font_size_14);

			wordAnswerInputEditText.setPadding(dp_2, dp_2, dp_2, dp_2);
			wordAnswerInputEditText.setGravity(Gravity.LEFT | Gravity.TOP);

			InputFilter limitInputFilter = new InputFilter.LengthFilter(lineCount * lineMaxLength);

			wordAnswerInputEditText.setFilters(new InputFilter[] { limitInputFilter });
			wordAnswerInputEditText.setEnabled(testDetailReport.isTesting());

			ViewProcessUtil.setViewBackgroundColor(wordAnswerInputEditText, R.color.transparent);

			if (testDetailReport.isTesting()) {
				// The saved text is set before the watcher is attached, so restoring it does not
				// trigger a save.
				wordAnswerInputEditText.setText(StringUtil.getOutOfNull(questionInfo.getAnswertext()));
				wordAnswerInputEditText.setTag(questionInfo);
				wordAnswerInputEditText.addTextChangedListener(TestAnswerOrResultActivity.this);
			}

			RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			addView(wordAnswerInputEditText, relativeLayoutParams);

			ImageView upLineView = new ImageView(TestAnswerOrResultActivity.this);

			ViewProcessUtil.setViewBackgroundColor(upLineView, R.color.black);

			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp_1);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			addView(upLineView, relativeLayoutParams);

			ImageView downLineView = new ImageView(TestAnswerOrResultActivity.this);

			ViewProcessUtil.setViewBackgroundColor(downLineView, R.color.black);

			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp_1);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			addView(downLineView, relativeLayoutParams);

			ImageView leftLineView = new ImageView(TestAnswerOrResultActivity.this);

			ViewProcessUtil.setViewBackgroundColor(leftLineView, R.color.black);

			relativeLayoutParams = new RelativeLayout.LayoutParams(dp_1, LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			addView(leftLineView, relativeLayoutParams);

			ImageView rightLineView = new ImageView(TestAnswerOrResultActivity.this);

			ViewProcessUtil.setViewBackgroundColor(rightLineView, R.color.black);

			relativeLayoutParams = new RelativeLayout.LayoutParams(dp_1, LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			addView(rightLineView, relativeLayoutParams);
		}
	}

	// Two rows, "R" (right) and "W" (wrong), each with a radio button. The selection comes from
	// the saved answer text in both modes, and the correct row is highlighted and marked only in
	// result mode.
	private final class JurgeOptionLayout extends LinearLayout implements View.OnClickListener {
		private QuestionInfo questionInfo;

		public JurgeOptionLayout(QuestionInfo questionInfo) throws Exception {
			super(TestAnswerOrResultActivity.this);

			this.questionInfo = questionInfo;

			layout();
		}

		private void layout() throws Exception {
			setOrientation(LinearLayout.VERTICAL);
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			setPadding(dp_20, dp_3, dp_20, 0);

			String[] jurgeLabels = new String[] { "R", "W" };
			// An empty correct answer while testing means no row is highlighted or marked.
			String rightAnswer = testDetailReport.isTesting() ? "" : questionInfo.getAnswer();
			String userAnswerText = questionInfo.getAnswertext();
			ImageButton choiceOptionBtn;

			for (String jurgeLabel : jurgeLabels) {
				LinearLayout optionLayout = new LinearLayout(TestAnswerOrResultActivity.this);
				optionLayout.setOrientation(LinearLayout.HORIZONTAL);
				optionLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				optionLayout.setPadding(0, dp_6, 0, dp_6);
				ViewProcessUtil.setViewBackgroundColor(optionLayout, jurgeLabel.equals(rightAnswer) ? R.color.option_selected_bg : R.color.transparent);
				addView(optionLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				choiceOptionBtn = new ImageButton(TestAnswerOrResultActivity.this);
				choiceOptionBtn.setBackgroundResource(R.drawable.que_radio_bg);

				if (testDetailReport.isTesting()) {
					choiceOptionBtn.setTag(jurgeLabel);
					choiceOptionBtn.setOnClickListener(this);
				}

				choiceOptionBtn.setSelected(jurgeLabel.equals(userAnswerText));
				choiceOptionBtn.setEnabled(testDetailReport.isTesting());

				optionLayout.addView(choiceOptionBtn, new LayoutParams(dp_24, dp_24));

				TextView optionText = new TextView(TestAnswerOrResultActivity.this);

				ViewProcessUtil.setTextColor(optionText, R.color.black);
				ViewProcessUtil.setTextSizeByDip(optionText, R.dimen.font_size_14);

				optionText.setText(jurgeLabel.equals("R") ? R.string.right : R.string.wrong);
				optionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				optionText.setPadding(dp_3, 0, 0, 0);
				optionLayout.addView(optionText, new LayoutParams(jurgeLabel.equals(rightAnswer) ? dp_208 : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				if (jurgeLabel.equals(rightAnswer)) {
					ImageView selectedFlagImg = new ImageView(TestAnswerOrResultActivity.this);
					selectedFlagImg.setBackgroundResource(R.drawable.answer_right);
					LayoutParams selectedFlagParams = new LayoutParams(dp_28, dp_21);
					selectedFlagParams.leftMargin = dp_6;
					optionLayout.addView(selectedFlagImg, selectedFlagParams);
				}
			}
		}

		/**
		 * The tags are the two literal strings from jurgeLabels, so the reference comparison
		 * selects exactly the tapped row and stores "R" or "W" as the answer.
		 */
		@Override
		public void onClick(View view) {
			LinearLayout linearLayout;
			ImageButton choiceOptionBtn;

			for (int i = 0; i < getChildCount(); i++) {
				linearLayout = (LinearLayout) getChildAt(i);
				choiceOptionBtn = (ImageButton) linearLayout.getChildAt(0);

				choiceOptionBtn.setSelected(choiceOptionBtn.getTag() == view.getTag());

				if (choiceOptionBtn.isSelected()) {
					questionInfo.setAnswertext((String) view.getTag());
					questionInfo.setAnsweredByAnswerText(questionInfo.getAnswertext(), testDetailReport.isTesting());
				}
			}

			resetAnsweredQuestionInfo(questionInfo);
		}
	}

	// Countdown in seconds. Each tick decrements and shows mm:ss, so 125 becomes 124 and displays
	// "02:04"; minutes above 99 show three digits. At zero it waits in one-second steps while a
	// request dialog is showing, then clears timerRunnable and starts the final commit.
	private final class TimerRunnable implements Runnable {
		private int remainingTime;
		/**
		 * Makes sure extra time granted by the monitor is added at most once.
		 */
		private boolean addedTime;

		public TimerRunnable(int remainingTime) {
			this.remainingTime = remainingTime;
		}

		@Override
		public void run() {
			if (remainingTime > 0) {
				remainingTime -= 1;

				int minute = remainingTime / 60;
				int second = remainingTime % 60;

				timerTextView.setText(new StringBuilder(minute > 9 ? String.valueOf(minute) : "0" + minute).append(":")
						.append(second > 9 ? String.valueOf(second) : "0" + second).toString());

				mHandler.postDelayed(this, 1000);
			} else {
				if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					// 有其正请求网络在显示
					mHandler.postDelayed(this, 1000);
				} else {
					timerRunnable = null;

					commitTestAttendance(false, -1);
				}
			}
		}
	}

	// Heartbeat while testing, repeated every five minutes. With a monitor id it fetches the
	// monitor state and keeps the latest reply. The first reply that grants extra minutes adds
	// them to the running countdown, so 10 minutes adds 600 seconds. Without a monitor id it only
	// calls activeSession. Once the report is no longer testing, it stops rescheduling itself.
	private final class MonitorRunnable implements Runnable {
		private Monitor monitor;

		@Override
		public void run() {
			if (testDetailReport.isTesting()) {
				if (testDetailReport.getMonitorid() > 0) {
					communication.startMonitor(new MyCallBack<Monitor>() {
						@Override
						public void onCall(Monitor data) {
							if (data != null) {
								monitor = data;

								if (monitor.getAddtimemin() > 0 && timerRunnable != null && !timerRunnable.addedTime) {
									timerRunnable.addedTime = true;
									timerRunnable.remainingTime += monitor.getAddtimemin() * 60;
								}
							}
						}
					}, testDetailReport.getMonitorid());
				} else {
					communication.activeSession(new MyCallBack<String>() {
						@Override
						public void onCall(String message) {
						}
					});
				}

				mHandler.postDelayed(this, fiveMinuteTime);
			}
		}
	}
}
