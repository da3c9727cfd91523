/*
 * Shows the detail page for one learning item, an exam or exercise, a class or a course, whose id
 * and type arrive as Intent extras. onCreate binds the views, sets the title, placeholder image
 * and rating widget by type, and then calls reloadActivityDetailInfo. That method's callback
 * stores the server result in activityDetailInfo and fills the page. onClick reads the operate
 * code kept as the operate button's tag. It either confirms and calls enroll or cancelEnroll,
 * which patch the button, status text and stored plan id in place, or it opens the learning or
 * exam screen.
 */
package com.calledor.lms.client.activity.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.DateUtil;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.course.ActivityInfo;
import com.calledor.lms.client.entity.course.EnrollmentInfo;
import com.calledor.lms.client.widget.AppraiseWidget;

import java.io.File;

/**
 * activity入口
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class ActivityDetailActivity extends LearnMateActivity implements View.OnClickListener{
	/**
	 * 是否是练习参数名称
	 */
	public static final String EXERCISE_IND = "EXERCISE_IND";
	/**
	 * 是否是练习
	 */
	private boolean exerciseInd;
	
	/**
	 * activity id
	 */
	private long activityId;
	
	/**
	 * activity type
	 */
	private String activityType;
	
	private TextView headTextView;
	private ImageButton getBackBtn;
	
	private ImageView activityImgView;
	private TextView activityNameTextView;
	private TextView activityCategoryText;
	private AppraiseWidget activityAppraise;
	private TextView commentScoreTextView;
	// Its tag holds the current operate code string, written by setActivityOperateBtnStatus and
	// read back by onClick to pick the action.
	private Button activityOperateBtn;
	
	private TextView creditpointTextView;
	private TextView activityCatalogText;
	private TextView actiCataTextLabel;
	private TextView knowledgeTextView;
	private TextView publishDeadlineTextView;
	private TextView enrollDeadlineTextView;
	private TextView enrollStatusTextView;
	private TextView activityObjectiveTextView;
	private TextView activitySummaryTextView;
	
	/**
	 * type=='CLASS'
	 */
	private LinearLayout trainInfoLayout;
	private TextView trainDurationTextView;
	private TextView trainTeacherTextView;
	private TextView trainPlaceTextView;
	private TextView trainDeadlineTextView;
	private TextView enrollCountTextView;
	
	// Null until the first detail load succeeds; enroll and cancelEnroll later change its plan id
	// and remaining count in place rather than reloading.
	private ActivityDetailInfo activityDetailInfo;
	
	/**
	 * 加载数据
	 */
	private DataDownloadDialog dataDownloadDialog;
	/**
	 * 下载图片
	 */
	private AsynDownloadTask asynDownloadTask;
	
	// Reads the extras, binds the views, adjusts the layout by type and starts the detail load;
	// the operate button gets no tag here, so clicks on it do nothing until the load completes.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		Intent mIntent = getIntent();
		
		// A missing ENTITY_ID gives 0, and that value is then used as the activity id in the
		// server call.
		activityId = mIntent.getLongExtra("ENTITY_ID", 0L);
		
		// activityType has equals called on it directly here and in many other places, so the
		// launching Intent must carry ENTITY_TYPE.
		activityType = mIntent.getStringExtra("ENTITY_TYPE");
		
		exerciseInd = mIntent.getBooleanExtra(EXERCISE_IND,false);
		
		setContentView(R.layout.activity_detail);
		
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		// EXAM with the exercise flag gives exerciseDetail, EXAM alone gives examDetail, CLASS
		// gives classDetail, and any other type falls back to courseDetail.
		headTextView.setText(activityType.equals("EXAM") ? (exerciseInd ? R.string.exerciseDetail : R.string.examDetail) : (activityType.equals("CLASS") ? R.string.classDetail : R.string.courseDetail));
		
		getBackBtn = (ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		
		activityImgView = (ImageView)findViewById(R.id.activityImgViewId);
		// Placeholder image chosen by type and rounded with a 0.08f factor; exams keep it, because
		// the load callback only downloads images for other types.
		activityImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), activityType.equals("EXAM") ? (exerciseInd ? R.drawable.exercise : R.drawable.exam) : R.drawable.course), 0.08f));
		activityNameTextView = (TextView)findViewById(R.id.activityNameTextViewId);
		activityCategoryText = (TextView)findViewById(R.id.activityCategoryTextId);
		activityAppraise = (AppraiseWidget)findViewById(R.id.activityAppraiseId);
		// The rating widget is set up only for non-exam types; for exams it is hidden in the load
		// callback instead.
		if(!activityType.equals("EXAM")){
			activityAppraise.setIncreaseVal(2f);
			activityAppraise.setDisplayScoreText(true);
			activityAppraise.setPrecisionVal(0);
			// Five stars, using off, half and on drawables, with sizes and spacing taken from
			// BaseApplication.getWidth.
			activityAppraise.reloadStar(new int[]{R.drawable.ic_star_off,R.drawable.ic_star_on_half,R.drawable.ic_star_on}, 5, BaseApplication.getWidth(15f), BaseApplication.getWidth(15f), 0, R.color.emphasis_text, BaseApplication.getWidth(6f));
		}
		activityOperateBtn = (Button)findViewById(R.id.activityOperateBtnId);
		activityOperateBtn.setOnClickListener(this);
		
		commentScoreTextView = (TextView)findViewById(R.id.commentScoreTextViewId);
		creditpointTextView = (TextView)findViewById(R.id.creditpointTextViewId);
		actiCataTextLabel = (TextView)findViewById(R.id.actiCataTextLabelId);
		activityCatalogText = (TextView)findViewById(R.id.activityCatalogTextId);
		knowledgeTextView = (TextView)findViewById(R.id.knowledgeTextViewId);
		publishDeadlineTextView = (TextView)findViewById(R.id.publishDeadlineTextViewId);
		enrollDeadlineTextView = (TextView)findViewById(R.id.enrollDeadlineTextViewId);
		
		// Exercises have no enrollment, so their enrollment status row is hidden.
		if(exerciseInd && activityType.equals("EXAM")){
			findViewById(R.id.enrollStatusLayoutId).setVisibility(View.GONE);
		}
		
		enrollStatusTextView = (TextView)findViewById(R.id.enrollStatusTextViewId);
		trainInfoLayout = (LinearLayout)findViewById(R.id.trainInfoLayoutId);
		trainDurationTextView = (TextView)findViewById(R.id.trainDurationTextViewId);
		trainTeacherTextView = (TextView)findViewById(R.id.trainTeacherTextViewId);
		trainPlaceTextView = (TextView)findViewById(R.id.trainPlaceTextViewId);
		trainDeadlineTextView = (TextView)findViewById(R.id.trainDeadlineTextViewId);
		enrollCountTextView = (TextView)findViewById(R.id.enrollCountTextViewId);
		activityObjectiveTextView = (TextView)findViewById(R.id.activityObjectiveTextViewId);
		activitySummaryTextView = (TextView)findViewById(R.id.activitySummaryTextViewId);
		
		reloadActivityDetailInfo();
	}
	
	// Does nothing while a DataDownloadDialog is still showing, so only one request runs at a
	// time; the dialog is given the request task, and each callback closes it first.
	private void reloadActivityDetailInfo(){
		if(dataDownloadDialog==null || !dataDownloadDialog.isShowing()){
			dataDownloadDialog = new DataDownloadDialog(this,true);
			dataDownloadDialog.show();
		
			dataDownloadDialog.addAsyncTask(communication.getActivityDetailInfo(new MyCallBack<ActivityDetailInfo>(){

				@Override
				public void onCall(ActivityDetailInfo activityDetailInfo) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
					
					// Stored for later use by onClick, enroll and cancelEnroll.
					ActivityDetailActivity.this.activityDetailInfo = activityDetailInfo;
					
					String activityDownloadUrl = activityDetailInfo.getImgFullpath();
					
					// The cover image is fetched only when the server gives a path and the item is
					// not an exam.
					if(!StringUtil.isEmpty(activityDownloadUrl) && !ActivityDetailActivity.this.activityType.equals("EXAM")){
						// A reload replaces asynDownloadTask, so an earlier download that is still
						// running is cancelled first.
						if(asynDownloadTask!=null && !asynDownloadTask.isCancelled() && asynDownloadTask.getStatus()==AsyncTask.Status.RUNNING && asynDownloadTask.isRunning())
							asynDownloadTask.cancel(true);
						
						// local path of the downloaded image
						String filePathName = new StringBuffer(getFolderMainPath("course"+File.separator+ActivityDetailActivity.this.activityId))
						.append(activityDownloadUrl.substring(activityDownloadUrl.lastIndexOf("/")+1)).toString();
						
						// A relative path is prefixed with the server main URL, while absolute
						// http or https URLs are used as given. For example, "/img/a.png" is
						// fetched from getServerMainUrl()+"/img/a.png" and saved as "a.png" in the
						// folder for "course"+separator+activityId.
						asynDownloadTask = new AsynDownloadTask((activityDownloadUrl.startsWith("http://") || activityDownloadUrl.startsWith("https://")) ? activityDownloadUrl : communication.getServerMainUrl()+activityDownloadUrl, null, null, filePathName, true, new AsynDownloadTask.DownloadedCallBack() {
							
							@Override
							public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
								// An empty saved path means nothing usable was saved, so the
								// placeholder stays.
								if(!StringUtil.isEmpty(fileSavedPath)){
									BitmapFactory.Options opts = new BitmapFactory.Options();
									// Two-pass decode: the first pass reads only the bounds, so a
									// sample size can be computed against 720*510 = 367200 pixels
									// before the real bitmap is decoded.
									opts.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(fileSavedPath, opts);
					    	        opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 720*510);
					    	        opts.inJustDecodeBounds = false;
					    	        try {
					    	        	// If decoding runs out of memory, the error is swallowed
					    	        	// and the placeholder image stays.
					    	        	activityImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(fileSavedPath, opts),0.08f));
					                 } catch (OutOfMemoryError err) { }
								}
							}
						});
						// Each download runs on its own new SerialExecutor.
						asynDownloadTask.executeOnExecutor(new SerialExecutor());
					}
					
					String activityNameStr = StringUtil.replaceNullToHg(activityDetailInfo.getName());
					// Names of 24 or more characters are cut to their first 22 plus an ellipsis; a
					// 30-character name shows as 23 characters, while a 23-character name is shown
					// whole.
					activityNameTextView.setText(activityNameStr.length()>=24 ? (activityNameStr.substring(0, 22)+"…") : activityNameStr);
					activityCategoryText.setText(StringUtil.replaceNullToHg(activityDetailInfo.getTypename()));
					
					// Exams show neither a rating nor a grading count.
					if(activityType.equals("EXAM")){
						activityAppraise.setVisibility(View.GONE);
						commentScoreTextView.setVisibility(View.GONE);
					}else{
						activityAppraise.setScore(activityDetailInfo.getAvgGrading());
						commentScoreTextView.setText(StringUtil.getText(R.string.gradingCount, new String[]{String.valueOf(activityDetailInfo.getGradingCount())}));
					}
					
					// The button's label, background and tag all come from the server's operate
					// code.
					setActivityOperateBtnStatus(activityDetailInfo.getOperate());
					
					creditpointTextView.setText(String.valueOf(activityDetailInfo.getScore()));
					
					// The catalog label follows the same exam, exercise or course choice as the
					// page title.
					actiCataTextLabel.setText(activityType.equals("EXAM") ? (exerciseInd ? R.string.exerciseCatalog : R.string.examCatalog) : R.string.courseCatalog);
					activityCatalogText.setText(StringUtil.replaceNullToHg(activityDetailInfo.getCatnamelst()));
					knowledgeTextView.setText(StringUtil.replaceNullToHg(activityDetailInfo.getKnowledgenamelst()));
					
					// A date of 0 means "unset". Both unset shows noLimit, a missing start shows
					// "to end", a missing end shows "from start to noLimit", and otherwise both
					// dates are shown, all formatted with Constants.S_D_F_2.
					if(activityDetailInfo.getStartdate()==0 && activityDetailInfo.getEnddate()==0)
						publishDeadlineTextView.setText(R.string.noLimit);
					else if(activityDetailInfo.getStartdate()==0)
						publishDeadlineTextView.setText(StringUtil.getText(R.string.to, new String[]{DateUtil.getDateSourceFromTime(activityDetailInfo.getEnddate(), Constants.S_D_F_2)}));
					else if(activityDetailInfo.getEnddate()==0)
						publishDeadlineTextView.setText(StringUtil.getText(R.string.from_to, new String[]{DateUtil.getDateSourceFromTime(activityDetailInfo.getStartdate(), Constants.S_D_F_2),StringUtil.getText(R.string.noLimit, new String[]{})}));
					else
						publishDeadlineTextView.setText(StringUtil.getText(R.string.from_to, new String[]{DateUtil.getDateSourceFromTime(activityDetailInfo.getStartdate(), Constants.S_D_F_2),DateUtil.getDateSourceFromTime(activityDetailInfo.getEnddate(), Constants.S_D_F_2)}));
					
					// Same four cases as the publish dates, applied to the enrollment window.
					if(activityDetailInfo.getEnrollstartdate()==0 && activityDetailInfo.getEnrollenddate()==0)
						enrollDeadlineTextView.setText(R.string.noLimit);
					else if(activityDetailInfo.getEnrollstartdate()==0)
						enrollDeadlineTextView.setText(StringUtil.getText(R.string.to, new String[]{DateUtil.getDateSourceFromTime(activityDetailInfo.getEnrollenddate(), Constants.S_D_F_2)}));
					else if(activityDetailInfo.getEnrollenddate()==0)
						enrollDeadlineTextView.setText(StringUtil.getText(R.string.from_to, new String[]{DateUtil.getDateSourceFromTime(activityDetailInfo.getEnrollstartdate(), Constants.S_D_F_2),StringUtil.getText(R.string.noLimit, new String[]{})}));
					else
						enrollDeadlineTextView.setText(StringUtil.getText(R.string.from_to, new String[]{DateUtil.getDateSourceFromTime(activityDetailInfo.getEnrollstartdate(), Constants.S_D_F_2),DateUtil.getDateSourceFromTime(activityDetailInfo.getEnrollenddate(), Constants.S_D_F_2)}));
					
					// Status text is shown exactly as the server sends it; enroll and cancelEnroll
					// overwrite it locally.
					enrollStatusTextView.setText(activityDetailInfo.getEnrollStatus());
					
					// Training details are filled only for CLASS items; the layout is hidden for
					// other types on the next step.
					if("CLASS".equals(activityType)){
						trainDurationTextView.setText(String.valueOf(activityDetailInfo.getCredithours())+StringUtil.getText(R.string.credithours, new String[]{}));
						// A null teacher list shows as empty text instead of going through
						// replaceNullToHg like the other fields.
						trainTeacherTextView.setText(activityDetailInfo.getTeachernamelst()==null ? "":activityDetailInfo.getTeachernamelst().trim());
						trainPlaceTextView.setText(StringUtil.replaceNullToHg(activityDetailInfo.getPlace()));
						// Missing training start or end strings are each shown as "-".
						trainDeadlineTextView.setText(StringUtil.getText(R.string.from_to, new String[]{StringUtil.isEmpty(activityDetailInfo.getTrainingStartDateStr()) ? "-" : activityDetailInfo.getTrainingStartDateStr(),StringUtil.isEmpty(activityDetailInfo.getTrainingEndDateStr()) ? "-" : activityDetailInfo.getTrainingEndDateStr()}));
						// A capacity of 0 means unlimited. Otherwise both numbers are shown, for
						// example capacity 30 with 12 places remaining.
						enrollCountTextView.setText( activityDetailInfo.getMaxcapacity()==0 ? StringUtil.getText(R.string.noLimit, new String[]{}) : StringUtil.getText(R.string.enrollCountDetail, new String[]{String.valueOf(activityDetailInfo.getMaxcapacity()),String.valueOf(activityDetailInfo.getRemainNumber())}));
					}
					trainInfoLayout.setVisibility("CLASS".equals(activityType) ? View.VISIBLE : View.GONE);
					
					// Empty objective or description text falls back to the noObjective and
					// noDescription strings.
					activityObjectiveTextView.setText(StringUtil.isEmpty(activityDetailInfo.getObjective()) ? StringUtil.getText(R.string.noObjective, new String[]{}) : activityDetailInfo.getObjective());
					
					activitySummaryTextView.setText(StringUtil.isEmpty(activityDetailInfo.getDescription()) ? StringUtil.getText(R.string.noDescription, new String[]{}) : activityDetailInfo.getDescription());
					
				}
				
				// Closes the loading dialog, then hands the error to MyCallBack's own handling.
				public void onError(Throwable t) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
				    
					super.onError(t);
				}
				
				// Closes the loading dialog, then passes the cancel code to MyCallBack.
				public void onCanceled(String cancelMessageCode) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
				    
					super.onCanceled(cancelMessageCode);
				}
				
			}, activityId));
		}
	}
	
	// Applies an operate code: the code is kept as the tag for onClick, and the label comes from
	// ActivityInfo.getActivityOperateText. When that text is empty, the button gets a transparent
	// background and no label.
	private void setActivityOperateBtnStatus(String operate){
		activityOperateBtn.setTag(operate);
		String operateText = ActivityInfo.getActivityOperateText(operate);
		activityOperateBtn.setText(operateText);
		
		if(StringUtil.isEmpty(operateText))
			ViewProcessUtil.setViewBackgroundColor(activityOperateBtn, R.color.transparent);
		else
			activityOperateBtn.setBackgroundResource(R.drawable.activity_operate_btn_bg);
	}
	
	// Cancels a download that is still running when the screen is destroyed, before calling the
	// superclass.
	@Override
	protected void onDestroy(){
		if(asynDownloadTask!=null && !asynDownloadTask.isCancelled() && asynDownloadTask.getStatus()==AsyncTask.Status.RUNNING && asynDownloadTask.isRunning())
			asynDownloadTask.cancel(true);
		
		super.onDestroy();
	}

	// Same one-request guard as the detail load. Sends getUserId_2() and the activity id, with the
	// dialog showing the enrolling message.
	private void enroll(){
		if(dataDownloadDialog==null || !dataDownloadDialog.isShowing()){
			dataDownloadDialog = new DataDownloadDialog(this,true);
			dataDownloadDialog.setMessage(R.string.enrolling, new String[]{});
			dataDownloadDialog.show();
		
			dataDownloadDialog.addAsyncTask(communication.enrollment(new MyCallBack<EnrollmentInfo>(){

				@Override
				public void onCall(EnrollmentInfo enrollmentInfo) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();

					// The server's message is shown whether or not the enrollment succeeded.
					ShowText.showInDialog(enrollmentInfo.getMsg());
					

					// On failure, the button, status text and stored details stay unchanged.
					if(!enrollmentInfo.isSuccess())
						return;
					
					// The returned enroll id becomes the plan id, which the DEL branch in onClick
					// checks and which cancelEnroll sends.
					activityDetailInfo.setPlanid(enrollmentInfo.getEnrollid());
					
					// APPROVING turns the button into DEL so the pending application can be
					// withdrawn; APPROVED turns it into ENTER, or EXAM for an exam.
					if("APPROVING".equals(enrollmentInfo.getStatus())){
						setActivityOperateBtnStatus("DEL");
						enrollStatusTextView.setText(R.string.approving);
					}
					else if("APPROVED".equals(enrollmentInfo.getStatus())){
						setActivityOperateBtnStatus("EXAM".equals(activityType) ? "EXAM" : "ENTER");
						enrollStatusTextView.setText(R.string.enrolledLabel);
						
						// Only a class with a capacity limit counts places locally; for example,
						// 12 remaining becomes 11 without reloading the details.
						if("CLASS".equals(activityType) && activityDetailInfo.getMaxcapacity()>0){
							activityDetailInfo.setRemainNumber(activityDetailInfo.getRemainNumber()-1);
							enrollCountTextView.setText( StringUtil.getText(R.string.enrollCountDetail, new String[]{String.valueOf(activityDetailInfo.getMaxcapacity()),String.valueOf(activityDetailInfo.getRemainNumber())}));
						}
					}
				}
				
				public void onError(Throwable t) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
					
					super.onError(t);
				}
				
				public void onCanceled(String cancelMessageCode) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
				    
					super.onCanceled(cancelMessageCode);
				}
			}, getUserId_2(), activityId));
		}
	}
	
	// Sends the stored plan id with the activity id. onClick only gets here through the DEL
	// branch, which requires a plan id greater than 0.
	private void cancelEnroll(){
		if(dataDownloadDialog==null || !dataDownloadDialog.isShowing()){
			dataDownloadDialog = new DataDownloadDialog(this,true);
			dataDownloadDialog.setMessage(R.string.cancelEnrolling, new String[]{});
			dataDownloadDialog.show();
		
			dataDownloadDialog.addAsyncTask(communication.cancelEnrollment(new MyCallBack<EnrollmentInfo>(){
		
				@Override
				public void onCall(EnrollmentInfo enrollmentInfo) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();

					ShowText.showInDialog(enrollmentInfo.getMsg());
					
					if(!enrollmentInfo.isSuccess())
						return;
					
					// Resetting the plan id to 0 blocks the DEL branch until a new enrollment
					// stores a fresh id.
					activityDetailInfo.setPlanid(0L);
					setActivityOperateBtnStatus("ENROLL");
					enrollStatusTextView.setText(R.string.unEnrolledLabel);
				}
				
				public void onError(Throwable t) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
					
					super.onError(t);
				}
				
				public void onCanceled(String cancelMessageCode) {
					if(dataDownloadDialog!=null && dataDownloadDialog.isShowing())
						dataDownloadDialog.cancel();
				    
					super.onCanceled(cancelMessageCode);
				}
			}, this.activityDetailInfo.getPlanid(), activityId));
		}
	}
	
	// The back button closes the screen; the operate button acts on the code in its tag and the
	// item type.
	@Override
	public void onClick(View v) {
		if(v == this.getBackBtn)
			finish();
		else if(v == activityOperateBtn){
			// Before the details load, the tag is null, so clicks are ignored.
			if(v.getTag()==null || !(v.getTag() instanceof String)) return;
			String operateType = (String) activityOperateBtn.getTag();
			
			// ENROLL and REPEATENROLL both ask for confirmation, naming the item as an exam or a
			// course along with its name, before calling enroll.
			if("ENROLL".equals(operateType) || "REPEATENROLL".equals(operateType)){
				new BaseAlertDialog(this,true).setMessage(StringUtil.getText(R.string.enrollSure, new String[]{StringUtil.getText(activityType.equals("EXAM") ? R.string.ho_fun_exam : R.string.ho_fun_course, new String[]{}),activityDetailInfo.getName()}))
				.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(Button button) {
						enroll();
					}
				}).setCancelButton(R.string.cancel, null).show();
			}
			else if("DEL".equals(operateType) && activityDetailInfo.getPlanid()>0){
				// Withdrawal is offered only when a plan id is known.
				new BaseAlertDialog(this,true).setMessage(StringUtil.getText(R.string.cancelEnrollSure, new String[]{StringUtil.getText(activityType.equals("EXAM") ? R.string.ho_fun_exam : R.string.ho_fun_course, new String[]{}),activityDetailInfo.getName()}))
				.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(Button button) {
						cancelEnroll();
						
					}
				}).setCancelButton(R.string.cancel, null).show();
			}
			else if(("ENTER".equals(operateType) || "LEARN".equals(operateType)|| "REVIEW".equals(operateType)) && !activityType.equals("EXAM")){
				// ENTER, LEARN and REVIEW open the learning screen for non-exam items, passing the
				// server's type and the activity id as COURSE_ID, with CLEAR_TOP set.
				Intent mIntent = new Intent(this,CourseLearnActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_TYPE", activityDetailInfo.getType());
				mIntent.putExtra("COURSE_ID", activityId);
				startActivity(mIntent);
			}
			else if("EXAM".equals(operateType) && activityType.equals("EXAM")){
				// The EXAM code opens the exam entry screen only for exam items, passing the
				// exercise flag on.
				Intent mIntent = new Intent(this,EnterExamActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID", activityId);
				mIntent.putExtra(EXERCISE_IND, exerciseInd);
				startActivity(mIntent);
			}
		}
	}

}
