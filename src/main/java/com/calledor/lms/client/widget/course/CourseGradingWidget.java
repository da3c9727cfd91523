/*
 * Shows the user's rating and comment for a course activity and lets them submit one if they have
 * not yet rated it. The layout builds and configures the widgets once, then reloadGradingInfo
 * copies the state of courseLearnInfo into them. A commentscore of 0 means not yet rated and
 * leaves the stars, comment box and submit button usable. Any score above 0 locks them. A submit
 * shows a progress dialog and sends the rating. On success it writes the returned totals and the
 * user's entry back into the same courseLearnInfo object the caller passed in, and then calls
 * reloadGradingInfo again, which locks the controls.
 */
package com.calledor.lms.client.widget.course;

import android.annotation.SuppressLint;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.StringUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.course.ActivityAttendance;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.course.CourseGrade;
import com.calledor.lms.client.entity.course.CourseLearnInfo;
import com.calledor.lms.client.widget.AppraiseWidget;
import com.calledor.lms.client.widget.ViewController;

/**
 * 课程评分显示Widget 
 *
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class CourseGradingWidget extends LinearLayout implements View.OnClickListener{
	
	private CourseLearnInfo courseLearnInfo;
	private TextView courseAppDescText;//课程评价提示信息
	private AppraiseWidget courseAppraise;
	private TextView gradingTextViewLabel;
	private EditText commentEditText;
	private ImageButton commitBtn;
	private DataDownloadDialog dataDownloadDialog;
	private ViewController viewController;
	
	public CourseGradingWidget(ViewController viewController,CourseLearnInfo courseLearnInfo) {
		super(viewController.getLearnMateActivity());
		this.viewController = viewController;
		this.courseLearnInfo = courseLearnInfo;
		this.layout();
	}
	
	// Needs the widgets assigned in layout. Example: commentscore 4 with an empty commenttext
	// gives prompt 2, a disabled box showing the noCommentContent placeholder, and a hidden
	// button. Commentscore 0 gives prompt 1, an editable box and a visible button.
	private void reloadGradingInfo() {
		ActivityDetailInfo activityDetailInfo = courseLearnInfo.getActivityInfo();
		ActivityAttendance activityAtt = courseLearnInfo.getActivityAttendance();
		courseAppraise.setScore(activityAtt.getCommentscore());
		//当用户点评分大于0时禁止后面操作
		courseAppraise.setSupportAppraise(activityAtt.getCommentscore() == 0);
		int descTextId = R.string.courseGradingPromit_1;
		if(activityAtt.getCommentscore() > 0) {
			descTextId = R.string.courseGradingPromit_2;
		}
		// Both prompts are formatted with the activity's current grading count.
		courseAppDescText.setText(StringUtil.getText(descTextId, 
				String.valueOf(activityDetailInfo.getGradingCount())));
		commentEditText.setEnabled(activityAtt.getCommentscore() == 0);
		String comment = "";
		if(activityAtt.getCommentscore() > 0 && StringUtil.isEmpty(activityAtt.getCommenttext())) {
			comment = StringUtil.getText(R.string.noCommentContent);
		} else {
			comment = StringUtil.getOutOfNull(activityAtt.getCommenttext());
		}
		commentEditText.setText(comment);
		commitBtn.setVisibility(activityAtt.getCommentscore() != 0 ? View.GONE : View.VISIBLE);
	}
	
	@SuppressWarnings("deprecation")
	private void layout() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(viewController.getLearnMateActivity()).inflate(R.layout.course_grading,this, true);
		// Without info, only the bare inflated layout is shown. The click listener is attached
		// only inside this block.
		if(courseLearnInfo != null) {
			gradingTextViewLabel = (TextView)findViewById(R.id.gradingTextViewLabelId);
			// An activity type of "CLASS" gets the training label, and any other type gets the
			// course label.
			gradingTextViewLabel.setText("CLASS".equals(courseLearnInfo.getActivityInfo().getType()) ? R.string.trainGrading
					: R.string.courseGrading);
			courseAppraise = (AppraiseWidget)findViewById(R.id.courseAppraiseId);
			courseAppraise.setDisplayScoreText(true);
			courseAppraise.setFontSize(R.dimen.font_size_16);
			courseAppraise.setIncreaseVal(2F);
			courseAppraise.setPrecisionVal(0);
			courseAppraise.reloadStar(new int[]{R.drawable.ic_star_off,R.drawable.ic_star_on_half,
					R.drawable.ic_star_on},5,BaseApplication.getWidth(40F),BaseApplication.getWidth(40F),
					0,R.color.hint_1,BaseApplication.getWidth(6F));
			
			courseAppDescText = (TextView)findViewById(R.id.courseAppDescTextId);
			commentEditText = (EditText)findViewById(R.id.commentEditTextId);
			commitBtn = (ImageButton)findViewById(R.id.commitBtnId);
			commitBtn.setOnClickListener(this);
			reloadGradingInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// Rechecks the stored score, so once a rating is saved, further clicks do nothing.
		if(v == commitBtn && courseLearnInfo.getActivityAttendance().getCommentscore() == 0) {
			// A star score of zero is rejected with a toast before anything is sent.
			if(courseAppraise.getScore() == 0F) {
				Toast.makeText(viewController.getLearnMateActivity(), R.string.choiceGradingPlease, 
						Toast.LENGTH_SHORT).show();
				return;
			}
			// While the dialog is showing, repeated clicks start no second request.
			if(dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
				dataDownloadDialog = new DataDownloadDialog(viewController.getLearnMateActivity(),true);
				dataDownloadDialog.setMessage(R.string.dataSubmiting);
				dataDownloadDialog.show();
				dataDownloadDialog.addAsyncTask(viewController.getICommunication().saveCourseComment(
					 new MyCallBack<CourseGrade>(){
							@Override
							public void onCall(CourseGrade courseGrade) {
								if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
									dataDownloadDialog.cancel();
								}
								// Copies the server's updated count and average into the shared
								// activity info. It then records the submitted score and comment
								// locally, which makes commentscore nonzero for the reload that
								// follows.
								courseLearnInfo.getActivityInfo().setGradingCount(courseGrade.getGradingCount());
								courseLearnInfo.getActivityInfo().setAvgGrading(courseGrade.getAvgGrading());
								courseLearnInfo.getActivityAttendance().setCommentscore((int)courseAppraise.getScore());
								courseLearnInfo.getActivityAttendance().setCommenttext(
									commentEditText.getText().toString().trim());
								reloadGradingInfo();
								Toast.makeText(viewController.getLearnMateActivity(), R.string.gradingCommited, 
									Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onError(Throwable t) {
								// The dialog is closed and the attendance is left unchanged, so
								// the user can submit again.
								if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
									dataDownloadDialog.cancel();
								}
								super.onError(t);
							}
							
							@Override
							public void onCanceled(String reason) {
								if(dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
									dataDownloadDialog.cancel();
								}
								super.onCanceled(reason);
							}
						},courseLearnInfo.getActivityAttendance().getId(),
					        (int)courseAppraise.getScore(),
					        commentEditText.getText().toString().trim())
		        );
			}
		}
	}
}
