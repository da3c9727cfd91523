/*
 * Builds the course-learning panel as a vertical LinearLayout and fills it from a CourseLearnInfo
 * according to the activity type. A "PROJECT" activity gets one row per sub-activity, any other
 * type gets one row per course module, and "CLASS" additionally gets one row per training session.
 * onClick routes module-row buttons to the resource player, test or questionnaire screens, report
 * screens or a resource download. Entering a resource module records the module and its row so
 * that updateCourseModuleStatus can later refetch the course and redraw just that row. A
 * handler-posted runnable sizes the web view once it is laid out, and onBeforeViewDestroyed
 * cancels it and destroys the web view.
 */
package com.calledor.lms.client.widget.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.course.ResModLearnReportActivity;
import com.calledor.lms.client.activity.course.ResourceModulePlayActivity;
import com.calledor.lms.client.activity.exam.TestAnswerOrResultActivity;
import com.calledor.lms.client.activity.exam.TestDetailReportActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.CacheInfo;
import com.calledor.lms.client.entity.course.ActivityAttendance;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.course.CourseLearnInfo;
import com.calledor.lms.client.entity.course.CourseModule;
import com.calledor.lms.client.entity.course.ProActivityInfo;
import com.calledor.lms.client.entity.course.TrainSchedule;
import com.calledor.lms.client.entity.exam.TestDetailReport;
import com.calledor.lms.client.service.CacheService;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.ViewController;
import com.calledor.lms.client.widget.WebViewWidget;

import java.io.File;

/*
 **********************************************************************
 *                           关于类的说明                                *
 *                 课程学习内容部分布局对象，以供使用              *
 ***********************************************************************
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
public class CourseLearnContentWidget extends LinearLayout implements ViewActivityController, View.OnClickListener {
	// Height of every inflated list row, passed through BaseApplication.getWidth so it scales with
	// the screen rather than being a fixed 74 pixels.
	private final int dp_74 = BaseApplication.getWidth(74f);
	
	// Source of the host activity (context, startActivity) and of the communication object used
	// for every server request here.
	private ViewController viewController;
	// Handler created on the constructing thread; it drives the retry loop of
	// setViewHeightRunnable.
	private Handler mHandler;
	// Bottom operation bar; only its on-screen position is read, to work out how tall the web view
	// may grow.
	private BottomOperateBarWidget bottomWidget;
	private LayoutInflater layoutInflater;
	
	//顶部课程内容
	private LinearLayout courseListLayout;
	
	//在线内容（课程模块）列表布局对象
	private LinearLayout onLineContentLayout;
	//显示课程模块详情部分布局对象
	private LinearLayout onLineContentDisplayLayout;
	//显示课程模块名称，用于取代标题栏
	private TextView moduleNameTextView;
	//显示返回按钮，用于取代标题栏
	private ImageButton getBackBtn;
	//显示网页部分布局
	private WebViewWidget webViewWidget;
	// Pending sizing task; it sets this field to null itself once sizing succeeds, so
	// onBeforeViewDestroyed only removes it while it is still waiting.
	private Runnable setViewHeightRunnable;
	//培训日程列表布局对象
	private LinearLayout trainScheduleListLayout;
	
	// Data passed to the constructor; layout() reads activity info and attendance from it, and
	// later requests reuse their ids.
	private CourseLearnInfo courseLearnInfo;
	private ActivityDetailInfo activityDetailInfo;
	private ActivityAttendance actAttendance;
	//已进入的课程模块，返回后用于刷新状态
	private CourseModule enterAbleCourseModule;
	//已进入的课程模块所在布局
	private RelativeLayout enterAbleCourseModuleLayout;
	
	// Progress dialog for questionnaire requests; its showing state also blocks a second request
	// from starting while one is in flight.
	private DataDownloadDialog dataDownloadDialog;
	
	// layout() runs last because it reads viewController, layoutInflater, courseLearnInfo and,
	// through the sizing runnable, bottomWidget.
	public CourseLearnContentWidget(ViewController viewController, BottomOperateBarWidget bw, CourseLearnInfo ci) {
		super(viewController.getLearnMateActivity());
		this.viewController = viewController;
		this.mHandler = new Handler();
		this.layoutInflater = LayoutInflater.from(viewController.getLearnMateActivity());
		this.bottomWidget = bw;
		this.courseLearnInfo = ci;
		layout();
	}
	
	// Fills one module row from cm. It runs both at first layout and again from
	// updateCourseModuleStatus on the same row, so every field is set explicitly rather than
	// relying on inflated defaults.
	private void setOnLineContentInfo(RelativeLayout courseModuleInfoLayout, CourseModule cm) {
		TextView moduleNameTextView = (TextView)courseModuleInfoLayout.findViewById(R.id.moduleNameTextViewId);
		moduleNameTextView.setText(StringUtil.replaceNullToHg(cm.getModulename()));
		
		ImageView childModeImgFlag = (ImageView)courseModuleInfoLayout.findViewById(R.id.childModeImgFlagId);
		childModeImgFlag.setVisibility(View.GONE);
		
		TextView completeRequiredText = (TextView)courseModuleInfoLayout.findViewById(R.id.leftSecondTextId);
		completeRequiredText.setText(StringUtil.getText(R.string.completeRequired) + StringUtil.replaceNullToHg(cm.getRequirestatus())); 
		
		TextView lastAttemptDateText = (TextView)courseModuleInfoLayout.findViewById(R.id.leftThirdTextId);
		lastAttemptDateText.setText(StringUtil.getText(R.string.lastAttemptLabel) + StringUtil.replaceNullToHg(cm.getModattemptdate()));
		
		ImageButton courseModuleContentBtn = (ImageButton)courseModuleInfoLayout.findViewById(R.id.courseModuleContentBtnId);
		Button operateBtn = (Button)courseModuleInfoLayout.findViewById(R.id.moduleOperateBtnId);
		operateBtn.setText(R.string.operate_enter);
		// Enter permission is narrowed and written back into cm, which onClick later reads through
		// the tag. For example, a module the server allows but whose typecode is "SCORM" ends up
		// with allowEnter false.
		cm.setAllowEnter(cm.isAllowEnter() && !"ASSIGNMENT".equals(cm.getTypecode()) && !"AICC".equals(cm.getTypecode()) && !"SCORM".equals(cm.getTypecode()) && !"FLASH".equals(cm.getTypecode()));
		courseModuleContentBtn.setTag(cm);
		operateBtn.setTag(cm);
		courseModuleContentBtn.setOnClickListener(this);
		operateBtn.setOnClickListener(this);
		courseModuleContentBtn.setVisibility(View.VISIBLE);
		operateBtn.setVisibility(View.VISIBLE);
		
		Button reportBtn = (Button)courseModuleInfoLayout.findViewById(R.id.reportBtnId);
		// The label is chosen by type: type 1 gets the learning report label; otherwise a
		// questionnaire icon gets the survey result label and anything else the score report
		// label.
		reportBtn.setText(cm.getType() == 1 ? R.string.learnReport : ("ico_module_questionnaire".equals(cm.getIco_module()) ? R.string.surveyResult : R.string.scoreReport));
		// The listener is attached only when results may be checked; otherwise the button is
		// hidden below and has no listener.
		if(cm.isAllowCheckResult()) {
			reportBtn.setTag(cm);
			reportBtn.setOnClickListener(this);
		}
		reportBtn.setVisibility(cm.isAllowCheckResult() ? View.VISIBLE : View.GONE);
		
		courseModuleInfoLayout.findViewById(R.id.rightFirstTextId).setVisibility(View.GONE);
		
		TextView statusLabelTextView = (TextView)courseModuleInfoLayout.findViewById(R.id.rightSecondTextOneId);
		statusLabelTextView.setText(R.string.statusLabel);
		
		TextView statusTextView = (TextView)courseModuleInfoLayout.findViewById(R.id.rightSecondTextTowId);
		statusTextView.setText(StringUtil.isEmpty(cm.getModstatus()) ? "-" : cm.getModstatus());
		
		TextView scoreLabelTextView = (TextView)courseModuleInfoLayout.findViewById(R.id.rightThirdTextOneId);
		scoreLabelTextView.setText(R.string.scoreLabel);
		
		TextView scoreTextView = (TextView)courseModuleInfoLayout.findViewById(R.id.rightThirdTextTowId);
		// A score of exactly 0 is shown as "-", the same as a missing score, so a real zero score
		// cannot be told apart here.
		scoreTextView.setText(cm.getModscore() == 0f ? "-" : StringUtil.getStrFromFloat(cm.getModscore(), 0));
		
		// The cache button is hidden on every module row this method fills.
		courseModuleInfoLayout.findViewById(R.id.cacheBtnId).setVisibility(View.GONE);
	}
	
	@Override
	public void onBeforeViewCreated() {
		
	}
	
	@Override
	public void onAfterViewCreated() {
		
	}
	
	@Override
	public void onViewCreatedAnim() {
		
	}
	
	// Stops keeping the screen on, drops any pending sizing retry so it cannot run against a
	// torn-down view, and destroys the web view.
	@Override
	public void onBeforeViewDestroyed() {
		setKeepScreenOn(false);
		if(setViewHeightRunnable != null) {
			mHandler.removeCallbacks(setViewHeightRunnable);
		}
		if(webViewWidget != null) {
			webViewWidget.destroy(false);
		}
	}
	
	@Override
	public void onAfterViewDestroyed() {
		
	}

	// Populates the inflated panel. Nothing is filled when courseLearnInfo is null, and
	// activityDetailInfo is used without a null check, so a non-null CourseLearnInfo must carry
	// activity info.
	private void layout() {
		
        this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// Inflates with attachToRoot true, so the layout's children become children of this widget
		// and the findViewById calls below search it.
		LayoutInflater.from(viewController.getLearnMateActivity()).inflate(R.layout.course_learn_content, this, true);
		if(this.courseLearnInfo != null) {
			this.activityDetailInfo = this.courseLearnInfo.getActivityInfo();
			this.actAttendance = this.courseLearnInfo.getActivityAttendance();
			
			//显示项目课程
			this.courseListLayout = (LinearLayout)this.findViewById(R.id.courseListLayoutId);
			// Project activities show the sub-activity list, and every other type shows the module
			// list instead (set on the following lines); the two lists are never both visible.
			this.courseListLayout.setVisibility("PROJECT".equals(this.activityDetailInfo.getType()) ? View.VISIBLE : View.GONE);
			//非项目课程显示在线模块列表的内容信息
			this.onLineContentLayout = (LinearLayout)this.findViewById(R.id.onLineContentLayoutId);
			this.onLineContentLayout.setVisibility("PROJECT".equals(this.activityDetailInfo.getType()) ? View.GONE : View.VISIBLE);
			//显示在线模块的某个模块详情
			this.onLineContentDisplayLayout = (LinearLayout)this.findViewById(R.id.onLineContentDisplayLayoutId);
			//显示模块的名称
			this.moduleNameTextView = (TextView)this.findViewById(R.id.moduleNameTextViewId);
			//返回按钮监听器
			this.getBackBtn = (ImageButton)this.findViewById(R.id.getBackBtnId);
			// This widget is the click listener for the back button and for every row button, and
			// onClick tells them apart by identity, id and tag.
			this.getBackBtn.setOnClickListener(this);
			
			this.webViewWidget = (WebViewWidget)this.findViewById(R.id.webViewWidgetId);
			//网页布局完成后，将其高度设为延伸到底部操作栏之上
			this.setViewHeightRunnable = new Runnable() {
				@Override
				public void run() {
					// A width of 0 means the web view has not been laid out yet, so positions read
					// now would be meaningless.
					if(webViewWidget.getWidth() > 0) {
						setViewHeightRunnable = null;
						int[] availableViewLocation = new int[2];
						webViewWidget.getLocationInWindow(availableViewLocation);
						int[] bottomOperateWidgetLoaction = new int[2];
						bottomWidget.getLocationInWindow(bottomOperateWidgetLoaction);
						LinearLayout.LayoutParams webParams = (LinearLayout.LayoutParams)webViewWidget.getLayoutParams();
						// The height stretches from the web view's top to the bottom bar's top,
						// less a 5-unit gap scaled by getWidth. For example, a web view top at
						// y=300, a bar top at y=1200 and a scaled gap of 8 give 1200 - 300 - 8 =
						// 892 pixels.
						webParams.height = bottomOperateWidgetLoaction[1] - availableViewLocation[1] - BaseApplication.getWidth(5f);
						webViewWidget.setLayoutParams(webParams);
					}
					else {
						// Polls again every 64 ms until layout has happened; there is no retry
						// limit.
						mHandler.postDelayed(this, 64L);
					}
				}
			};
			this.mHandler.postDelayed(this.setViewHeightRunnable, 64L);
			
			this.trainScheduleListLayout = (LinearLayout)this.findViewById(R.id.trainScheduleLayoutId);
			// The training schedule list is visible only for "CLASS", so a class activity shows
			// both its module list and its schedule list.
			this.trainScheduleListLayout.setVisibility("CLASS".equals(this.activityDetailInfo.getType()) ? View.VISIBLE : View.GONE);
			
			if("PROJECT".equals(this.activityDetailInfo.getType())) {
				ProActivityInfo[] activityInfos = this.activityDetailInfo.getActivityList();
				// A null or empty sub-activity array falls through to the "no course" placeholder
				// below instead of leaving the list blank.
				if(activityInfos != null && activityInfos.length > 0) {
					for(ProActivityInfo pai : activityInfos) {
						RelativeLayout courseInfoLayout = (RelativeLayout)this.layoutInflater.inflate(R.layout.course_module_content, null, false);
						this.courseListLayout.addView(courseInfoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_74));
						
						TextView courseNameTextView = (TextView)courseInfoLayout.findViewById(R.id.moduleNameTextViewId);
						courseNameTextView.setText(StringUtil.replaceNullToHg(pai.getName()));
						
						ImageView childModeImgFlag = (ImageView)courseInfoLayout.findViewById(R.id.childModeImgFlagId);
						// Childmode values 1, 2 and 3 select the required, elective and exam flag
						// icons; any other value leaves the flag image as inflated.
						if(pai.getChildmode() == 1) {
							childModeImgFlag.setBackgroundResource(R.drawable.icon_required_flag);
						}
						else if(pai.getChildmode() == 2) {
							childModeImgFlag.setBackgroundResource(R.drawable.icon_elective_flag);
						}
						else if(pai.getChildmode() == 3) {
							childModeImgFlag.setBackgroundResource(R.drawable.icon_exam_flag);
						}
						
						TextView courseCategoryText = (TextView)courseInfoLayout.findViewById(R.id.leftSecondTextId);
						courseCategoryText.setText(StringUtil.replaceNullToHg(pai.getTypename()));
						
						TextView lastAttemptDateText = (TextView)courseInfoLayout.findViewById(R.id.leftThirdTextId);
						lastAttemptDateText.setText(StringUtil.getText(R.string.lastAttemptLabel) + (StringUtil.isEmpty(pai.getAttemptdate()) ? "-" : pai.getAttemptdate()));
						
						ImageButton courseModuleContentBtn = (ImageButton)courseInfoLayout.findViewById(R.id.courseModuleContentBtnId);
						courseModuleContentBtn.setVisibility(View.VISIBLE);
						// Project rows are tagged with the ProActivityInfo itself, which onClick's
						// type check does not route to any module action.
						courseModuleContentBtn.setTag(pai);
						courseModuleContentBtn.setOnClickListener(this);
						
						Button courseOperateBtn = (Button)courseInfoLayout.findViewById(R.id.moduleOperateBtnId);
						courseOperateBtn.setText(R.string.operate_enter);
						courseOperateBtn.setTag(pai);
						courseOperateBtn.setOnClickListener(this);
						
						courseInfoLayout.findViewById(R.id.reportBtnId).setVisibility(View.GONE);
						courseInfoLayout.findViewById(R.id.rightFirstTextId).setVisibility(View.GONE);
						
						TextView statusLabelTextView = (TextView)courseInfoLayout.findViewById(R.id.rightSecondTextOneId);
						statusLabelTextView.setText(R.string.statusLabel);
						
						TextView statusTextView = (TextView)courseInfoLayout.findViewById(R.id.rightSecondTextTowId);
						statusTextView.setText(StringUtil.isEmpty(pai.getStaus()) ? "-" : pai.getStaus());
						
						TextView scoreLabelTextView = (TextView)courseInfoLayout.findViewById(R.id.rightThirdTextOneId);
						scoreLabelTextView.setText(R.string.scoreLabel);
						
						TextView scoreTextView = (TextView)courseInfoLayout.findViewById(R.id.rightThirdTextTowId);
						scoreTextView.setText(pai.getScore() == 0f ? "-" : StringUtil.getStrFromFloat(pai.getScore(), 0));
					}
				}
				else {
					// Placeholder row with scaled padding and minimum height, so an empty list
					// still takes up about one row of space.
					TextView noCourseTextView = new TextView(this.viewController.getLearnMateActivity());
					ViewProcessUtil.setTextSizeByDip(noCourseTextView, R.dimen.font_size_14);
					ViewProcessUtil.setTextColor(noCourseTextView, R.color.black);
					noCourseTextView.setText(R.string.noCourse);
					noCourseTextView.setPadding(BaseApplication.getWidth(4f), BaseApplication.getWidth(6f), 0, 0);
					noCourseTextView.setMinHeight(BaseApplication.getWidth(72f));
					this.courseListLayout.addView(noCourseTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			
			if(!"PROJECT".equals(this.activityDetailInfo.getType())) {
				CourseModule[] courseModules = this.activityDetailInfo.getModuleList();
				if(courseModules != null && courseModules.length > 0) {
					for(CourseModule cm : courseModules) {
						RelativeLayout courseModuleInfoLayout = (RelativeLayout)this.layoutInflater.inflate(R.layout.course_module_content, null, false);
						this.onLineContentLayout.addView(courseModuleInfoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_74));
						
						// The row is added to the list before it is filled, and the same row can
						// later be redrawn in place by updateCourseModuleStatus.
						this.setOnLineContentInfo(courseModuleInfoLayout, cm);
					}
				}
				else {
					TextView noContentTextView = new TextView(this.viewController.getLearnMateActivity());
					ViewProcessUtil.setTextSizeByDip(noContentTextView, R.dimen.font_size_14);
					ViewProcessUtil.setTextColor(noContentTextView, R.color.black);
					noContentTextView.setText(R.string.noContent);
					noContentTextView.setPadding(BaseApplication.getWidth(4f), BaseApplication.getWidth(6f), 0, 0);
					noContentTextView.setMinHeight(BaseApplication.getWidth(72f));
					this.onLineContentLayout.addView(noContentTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			
			if("CLASS".equals(this.activityDetailInfo.getType())) {
				TrainSchedule[] trainSchedules = this.activityDetailInfo.getScheduleList();
				if(trainSchedules != null && trainSchedules.length > 0) {
					for(TrainSchedule ts : trainSchedules) {
						RelativeLayout trainScheduleLayout = (RelativeLayout)this.layoutInflater.inflate(R.layout.course_module_content, null, false);
						this.trainScheduleListLayout.addView(trainScheduleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_74));
						
						TextView scheduleTopicTextView = (TextView)trainScheduleLayout.findViewById(R.id.moduleNameTextViewId);
						scheduleTopicTextView.setText(StringUtil.replaceNullToHg(ts.getTopic()));
						
						ImageView childModeImgFlag = (ImageView)trainScheduleLayout.findViewById(R.id.childModeImgFlagId);
						childModeImgFlag.setVisibility(View.GONE);
						
						TextView trainTeacherText = (TextView)trainScheduleLayout.findViewById(R.id.leftSecondTextId);
						trainTeacherText.setText(StringUtil.getText(R.string.trainTeacherLabel) + (StringUtil.isEmpty(ts.getTeacher()) ? "-" : ts.getTeacher()));
						
						TextView trainTimeText = (TextView)trainScheduleLayout.findViewById(R.id.leftThirdTextId);
						// The time line builds from_to from start and end dates, each replaced by
						// "-" when empty, after the time label.
						trainTimeText.setText(StringUtil.getText(R.string.trainTimeLabel) + StringUtil.getText(R.string.from_to, (StringUtil.isEmpty(ts.getTrainstartdate()) ? "-" : ts.getTrainstartdate()), (StringUtil.isEmpty(ts.getTrainenddate()) ? "-" : ts.getTrainenddate())));
						
						trainScheduleLayout.findViewById(R.id.moduleOperateBtnId).setVisibility(View.GONE);
						trainScheduleLayout.findViewById(R.id.reportBtnId).setVisibility(View.GONE);
						
						TextView scheduleStatusTextView = (TextView)trainScheduleLayout.findViewById(R.id.rightFirstTextId);
						scheduleStatusTextView.setText(StringUtil.replaceNullToHg(ts.getStatus()));
						
						TextView schedulePlaceTextView = (TextView)trainScheduleLayout.findViewById(R.id.rightSecondTextOneId);
						schedulePlaceTextView.setText(StringUtil.getText(R.string.trainPlaceLabel) + (StringUtil.isEmpty(ts.getPlace()) ? "-" : ts.getPlace()));
						// The place text is limited to one line, capped at a scaled width of 160
						// and cut off with an ellipsis at the end, so long place names cannot push
						// into the neighbouring columns.
						schedulePlaceTextView.setMaxLines(1);
						schedulePlaceTextView.setMaxWidth(BaseApplication.getWidth(160f));
						schedulePlaceTextView.setEllipsize(TextUtils.TruncateAt.END);
						
						// Schedule rows use the first-right and second-right text for status and
						// place, so the score column and the second status text are hidden.
						trainScheduleLayout.findViewById(R.id.rightSecondTextTowId).setVisibility(View.GONE);
						trainScheduleLayout.findViewById(R.id.rightThirdLayoutId).setVisibility(View.GONE);
					}
				}
				else {
					TextView noTrainScheduleTextView = new TextView(this.viewController.getLearnMateActivity());
					ViewProcessUtil.setTextSizeByDip(noTrainScheduleTextView, R.dimen.font_size_14);
					ViewProcessUtil.setTextColor(noTrainScheduleTextView, R.color.black);
					noTrainScheduleTextView.setText(R.string.noTrainSchedule);
					noTrainScheduleTextView.setPadding(BaseApplication.getWidth(4f), BaseApplication.getWidth(6f), 0, 0);
					noTrainScheduleTextView.setMinHeight(BaseApplication.getWidth(72f));
					this.trainScheduleListLayout.addView(noTrainScheduleTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
		
	}
	
	// Refreshes the single module row entered most recently by refetching the whole course. It
	// does nothing unless onClick has recorded both the module and its row.
	public void updateCourseModuleStatus() {
		if(enterAbleCourseModule != null && enterAbleCourseModuleLayout != null) {
			this.viewController.getICommunication().enterCourseLearn(new MyCallBack<CourseLearnInfo>() {
				@Override
				public void onCall(CourseLearnInfo result) {
					// A null result, or one without modules, leaves the row untouched but still
					// clears the recorded module below.
					if(result != null && result.getActivityInfo() != null && result.getActivityInfo().getModuleList() != null && result.getActivityInfo().getModuleList().length > 0) {
						CourseModule[] cmArray = result.getActivityInfo().getModuleList();
						for(CourseModule cm : cmArray) {
							// A match needs both the entry id and the module id to be equal; if
							// nothing matches, the row stays as it was.
							if(cm.getId() == enterAbleCourseModule.getId() && cm.getModuleid() == enterAbleCourseModule.getModuleid()) {
								// The stored object is updated in place rather than replaced, so
								// the row buttons whose tag is this object see the new values on
								// their next click.
								enterAbleCourseModule.updateCourseModule(cm);
								setOnLineContentInfo(enterAbleCourseModuleLayout, enterAbleCourseModule);
								break;
							}
						}
					}
					// Both fields are cleared on success, error and cancel alike, so each entry
					// leads to at most one refresh.
					enterAbleCourseModule = null;
					enterAbleCourseModuleLayout = null;
				}
				
				@Override
				public void onError(Throwable t) {
					enterAbleCourseModule = null;
					enterAbleCourseModuleLayout = null;
					super.onError(t);
				}
				
				@Override
				public void onCanceled(String entityName) {
					enterAbleCourseModule = null;
					enterAbleCourseModuleLayout = null;
					super.onCanceled(entityName);
				}
			}, this.activityDetailInfo.getId(), this.actAttendance.getId());
		}
	}
	
	//进入资源类模块详细
	private void enterResourseModuleDetail(CourseModule cm) {
		// Starts the resource player with the module entry id, attendance id, module id, name and
		// typecode as extras. CLEAR_TOP removes any activities above an existing player instance
		// in the task.
		Intent mIntent = new Intent(this.viewController.getLearnMateActivity(), ResourceModulePlayActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mIntent.putExtra("ENTITY_ID", cm.getId());
		mIntent.putExtra("COURSE_ATTID", this.actAttendance.getId());
		mIntent.putExtra("COURSE_MODID", cm.getModuleid());
		mIntent.putExtra("ENTITY_NAME", cm.getModulename());
		mIntent.putExtra("ENTITY_TYPE", cm.getTypecode());
		
		this.viewController.getLearnMateActivity().startActivity(mIntent);
	}
	
	//下载资源文件
	private void downloadCourseResourse(CourseModule cm) {
		// The cache folder name is "cache/1_<module entry id>", built through
		// LearnMateActivity.getFolderMainPath.
		String savedPath = LearnMateActivity.getFolderMainPath(new StringBuffer().append("cache").append(File.separator).append(1).append("_").append(cm.getId()).toString());
		String url = StringUtil.encodeUrl(cm.getUrl().startsWith("http://") || cm.getUrl().startsWith("https://") ? cm.getUrl() : this.viewController.getICommunication().getServerMainUrl() + cm.getUrl(),"UTF-8");
		// The local file name is the decoded last path segment of the encoded URL. For example,
		// ".../files/doc.pdf" gives "doc.pdf", appended to savedPath.
		CacheInfo cacheInfo = new CacheInfo(1, cm.getTypecode(), cm.getModulename(), url, savedPath + StringUtil.decode(url.substring(url.lastIndexOf("/") + 1)));
		CacheService.cacheResourseFile(this.viewController.getLearnMateActivity(), cacheInfo, true);
	}
	
	//进入测试类模块详细
	private void enterTestModuleDetail(final CourseModule cm) {
		// Questionnaires load their content here and open the answer screen, while other tests
		// hand their ids to TestDetailReportActivity, which is told by ENTER_TYPE 1 that the test
		// is being entered.
		if("ico_module_questionnaire".equals(cm.getIco_module())) {
			// While the dialog is still showing, a repeated tap is ignored, so two questionnaire
			// requests cannot overlap.
			if(this.dataDownloadDialog == null || !this.dataDownloadDialog.isShowing()) {
				this.dataDownloadDialog = new DataDownloadDialog(this.viewController.getLearnMateActivity(), true);
				this.dataDownloadDialog.setMessage(R.string.enteringQuestionnaire);
				this.dataDownloadDialog.show();
				// The request's task is handed to the dialog, which ties the request to the
				// dialog's lifetime.
				this.dataDownloadDialog.addAsyncTask(this.viewController.getICommunication().enterTestDetail(new MyCallBack<TestDetailReport>() {
					@Override
					public void onCall(TestDetailReport result) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							dataDownloadDialog.cancel();
						}
						Intent mIntent = new Intent(CourseLearnContentWidget.this.viewController.getLearnMateActivity(), TestAnswerOrResultActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.putExtra("TEST_NAME", cm.getModulename());
						Bundle mBundle = new Bundle();
						// The downloaded report travels to the answer screen as a Serializable
						// extra, so TestDetailReport must stay serializable.
						mBundle.putSerializable("TEST_DETAIL_REPORT_CONFIG", result);
						mIntent.putExtras(mBundle);
						CourseLearnContentWidget.this.viewController.getLearnMateActivity().startActivity(mIntent);
					}
					
					@Override
					public void onError(Throwable t) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							dataDownloadDialog.cancel();
						}
						super.onError(t);
					}
					
					@Override
					public void onCanceled(String entityName) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							dataDownloadDialog.cancel();
						}
						super.onCanceled(entityName);
					}
					
				}, cm.getId(), this.activityDetailInfo.getId(), this.actAttendance.getId()));
			}
		}
		else {
			Intent mIntent = new Intent(this.viewController.getLearnMateActivity(), TestDetailReportActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTER_TYPE", 1);
			mIntent.putExtra("ENTITY_TYPE", this.activityDetailInfo.getType());
			mIntent.putExtra("TITLE", cm.getModulename());
			mIntent.putExtra("TEST_ID", cm.getId());
			mIntent.putExtra("ACTIVITY_ID", this.activityDetailInfo.getId());
			mIntent.putExtra("ACT_ATT_ID", this.actAttendance.getId());
			
			this.viewController.getLearnMateActivity().startActivity(mIntent);
		}
	}
	
	//测试模块学习报告
	private void checkTestModuleReport(final CourseModule cm) {
		if("ico_module_questionnaire".equals(cm.getIco_module())) {
			// Same guard as in enterTestModuleDetail: while a dialog is showing, a repeated tap
			// starts no new request.
			if(this.dataDownloadDialog == null || !this.dataDownloadDialog.isShowing()) {
				this.dataDownloadDialog = new DataDownloadDialog(this.viewController.getLearnMateActivity(), true);
				this.dataDownloadDialog.setMessage(R.string.surveyResultLoading);
				this.dataDownloadDialog.show();
				this.dataDownloadDialog.addAsyncTask(this.viewController.getICommunication().getTestAtteReport(new MyCallBack<TestDetailReport>() {
					@Override
					public void onCall(TestDetailReport result) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							dataDownloadDialog.cancel();
						}
						Intent mIntent = new Intent(CourseLearnContentWidget.this.viewController.getLearnMateActivity(), TestAnswerOrResultActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.putExtra("TEST_NAME", cm.getModulename());
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("TEST_DETAIL_REPORT_CONFIG", result);
						mIntent.putExtras(mBundle);
						CourseLearnContentWidget.this.viewController.getLearnMateActivity().startActivity(mIntent);
					}
					
					@Override
					public void onError(Throwable t) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							dataDownloadDialog.cancel();
						}
						super.onError(t);
					}
					
					@Override
					public void onCanceled(String entityName) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
							dataDownloadDialog.cancel();
						}
						super.onCanceled(entityName);
					}
					
				}, "html", this.activityDetailInfo.getId(), cm.getModattid(), 0L, 0L, 0));
			}
		}
		else {
			Intent mIntent = new Intent(this.viewController.getLearnMateActivity(), TestDetailReportActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTER_TYPE", 2);
			mIntent.putExtra("ENTITY_TYPE", this.activityDetailInfo.getType());
			mIntent.putExtra("TITLE", cm.getModulename());
			mIntent.putExtra("ACTIVITY_ID", this.activityDetailInfo.getId());
			mIntent.putExtra("ACT_TEST_ATT_ID", cm.getModattid());
			
			this.viewController.getLearnMateActivity().startActivity(mIntent);
		}	
	}
	
	@Override
	public void onClick(View v) {
		//返回按钮监听器
		if(v == this.getBackBtn) {
			this.onLineContentLayout.setVisibility(VISIBLE);
			this.onLineContentDisplayLayout.setVisibility(GONE);
			this.moduleNameTextView.setText("");
			this.webViewWidget.destroy(true);
		}
		else {
			Object obj = v.getTag();
			if(obj != null) {
				int vId = v.getId();
				// Only CourseModule tags are acted on; ProActivityInfo tags and untagged views
				// reach no action in this handler.
				if(!(obj instanceof ProActivityInfo) && obj instanceof CourseModule) {
					CourseModule cm = (CourseModule)obj;
					//进入课程模块
					if(vId == R.id.courseModuleContentBtnId || vId == R.id.moduleOperateBtnId) {
						// allowEnter was already narrowed in setOnLineContentInfo, so SCORM, AICC,
						// FLASH and ASSIGNMENT typecodes arrive here as not allowed.
						if(cm.isAllowEnter()) {
							if(cm.getType() == 1) {
								// The icon name has its "ico_module_" prefix stripped, so
								// "ico_module_scorm" gives "scorm". These three formats get a
								// dialog instead of the player.
								String cssname = cm.getIco_module().substring("ico_module_".length());
								if("scorm".equals(cssname) || "aicc".equals(cssname) || "flash".equals(cssname)) {
									ShowText.showInDialog(R.string.resourceNotOpenned);
								}
								else {
									this.enterAbleCourseModule = cm;
									// The content button sits directly in the row's
									// RelativeLayout, while the operate button sits inside a
									// LinearLayout within the row, so it needs one more getParent
									// to reach the same row.
									this.enterAbleCourseModuleLayout = (vId == R.id.courseModuleContentBtnId ? (RelativeLayout)v.getParent() : (RelativeLayout)((LinearLayout)v.getParent()).getParent());
									this.enterResourseModuleDetail(cm);
								}
							}
							else if(cm.getType() == 2) {
								// Test modules are not recorded for refresh; only resource modules
								// feed updateCourseModuleStatus.
								this.enterTestModuleDetail(cm);
							}
						}
						else {
							// The module's own refusal prompt is preferred, and the generic "not
							// allowed to enter" text is used only when that prompt is empty.
							ShowText.showToast(!StringUtil.isEmpty(cm.getNotAllowEnterPrompt()) ? cm.getNotAllowEnterPrompt() : StringUtil.getText(R.string.notAllowEnter));
						}
					}
					else if(vId == R.id.reportBtnId) {
						// Resource modules open the learning report directly by module attempt id,
						// while test modules go through checkTestModuleReport.
						if(cm.getType() == 1) {
							Intent mIntent = new Intent(this.viewController.getLearnMateActivity(), ResModLearnReportActivity.class);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mIntent.putExtra("RES_MODULE_NAME", cm.getModulename());
							mIntent.putExtra("RES_MOD_ATT_ID", cm.getModattid());
							this.viewController.getLearnMateActivity().startActivity(mIntent);
						}
						else if(cm.getType() == 2) {
							this.checkTestModuleReport(cm);
						}
					}
					else if(vId == R.id.cacheBtnId) {
						// A download starts only if the module allows it; otherwise a toast
						// explains the refusal.
						if(cm.isAllowdownload()) {
							this.downloadCourseResourse(cm);
						}
						else {
							ShowText.showToast(R.string.notAllowDownload);
						}
					}
				}
			}
		}
	}
	
	// Download callback that closes an attached progress dialog when a download completes, fails
	// or stops. The dialog is optional: if none was set, completion and stop do nothing and an
	// error only passes through to the parent.
	public static class FileDownloadCallBack extends AsynDownloadTask.DownloadedCallBack {
		private DataDownloadDialog dataDownloadDialog;
		
		public FileDownloadCallBack() {
			
		}
		
		public void setDataDownloadDialog(DataDownloadDialog dd) {
			this.dataDownloadDialog = dd;
		}
		
		@Override
		public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
			if(this.dataDownloadDialog != null && this.dataDownloadDialog.isShowing()) {
				this.dataDownloadDialog.cancel();
			}
		}
		
		@Override
		public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
			if(this.dataDownloadDialog != null && this.dataDownloadDialog.isShowing()) {
				this.dataDownloadDialog.cancel();
			}
			// Errors are also handed to the parent callback after the dialog closes, whereas
			// completion and stop are not.
			super.onError(t, downloadCode, downloadUrl, fileSavedPath);
		}
		
		@Override
		public void onStop(String downloadCode, String downloadUrl, String fileSavedPath) {
			if(this.dataDownloadDialog != null && this.dataDownloadDialog.isShowing()) {
				this.dataDownloadDialog.cancel();
			}
		}
	}
}
