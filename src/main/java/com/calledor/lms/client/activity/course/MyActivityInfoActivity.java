/*
 * Lists the learner's own courses, classes or exams, split by status into bottom bar tabs, with
 * keyword search over the shown list. The "ENTITY_TYPE" extra decides the labels, the target of
 * the top right button, and whether a fourth exercise tab exists, which only "EXAM" gets. Changing
 * tab clears the search, resets the header count through executeAction, and shows a new
 * MyActivityInfoListWidget for that status. The search field, its clear button and its search
 * button all reach the shown widget through onEditorAction, which passes the trimmed keyword to
 * its executeAction.
 */
package com.calledor.lms.client.activity.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.exam.ExamCenterActivity;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.course.MyActivityInfoListWidget;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MyActivityInfoActivity extends LearnMateActivity implements ExecuteActionAble, View.OnClickListener, TextWatcher,
		TextView.OnEditorActionListener, BottomOperateBarWidget.OnOperateBarChangedListener {
	// Tab indices matching the order given to addOperateBarTexts; OPERATE_STATUS_EXERCISE exists
	// only for "EXAM".
	public static final int OPERATE_STATUS_PENDING = 0;
	public static final int OPERATE_STATUS_PROGRESS = 1;
	public static final int OPERATE_STATUS_ENDED = 2;
	public static final int OPERATE_STATUS_EXERCISE = 3;
	private ImageButton getBackBtn;
	private TextView headTextView;
	private Button rightTopBtn;
	private EditText mapKeywordSearchEdit;
	private ImageButton keywordDelBtn;
	private Button mapKeywordSearchBtn;
	private LinearLayoutController linearLayoutController;
	private BottomOperateBarWidget bottomOperateBarWidget;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.type = this.getIntent().getStringExtra("ENTITY_TYPE");
		this.setContentView(R.layout.info_center);

		getBackBtn = (ImageButton) this.findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);

		headTextView = (TextView) findViewById(R.id.headTextViewId);
		rightTopBtn = (Button) findViewById(R.id.rightTopBtnId);
		// "EXAM" opens the exam join screen, "CLASS" shows the enroll label, any other type the
		// course choice label.
		rightTopBtn
				.setText(type.equals("EXAM") ? R.string.joinExam : (type
						.equals("CLASS") ? R.string.operate_enroll : R.string.choiceCourse));
		rightTopBtn.setOnClickListener(this);

		mapKeywordSearchEdit = (EditText) this.findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);

		keywordDelBtn = (ImageButton) findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);

		mapKeywordSearchBtn = (Button) findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);

		this.linearLayoutController = (LinearLayoutController) findViewById(R.id.linearLayoutControllerId);

		this.bottomOperateBarWidget = (BottomOperateBarWidget) findViewById(R.id.bottomOperateBarWidgetId);
		bottomOperateBarWidget.setOnOperateBarChangedListener(this);
		// "EXAM" gets four tabs, the last with a smaller 20f icon size; other types get three. In
		// both cases the first tab shown is the "BOTTOM_OPERATE_FLAG" extra, 1 (in progress) by
		// default.
		if (type.equals("EXAM"))
			bottomOperateBarWidget.addOperateBarTexts(new int[] { R.drawable.icon_approving, R.drawable.icon_progress,
					R.drawable.icon_ended, R.drawable.icon_exercise }, new int[] { R.string.approving,
					R.string.progress, R.string.ended, R.string.exercise }, new int[] {
					R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg }, new float[][] { new float[] { 24f, 24f },
					new float[] { 24f, 24f }, new float[] { 24f, 24f }, new float[] { 20f, 20f } }, getIntent()
					.getIntExtra("BOTTOM_OPERATE_FLAG", 1), true);
		else
			bottomOperateBarWidget.addOperateBarTexts(
					new int[] { R.drawable.icon_approving, R.drawable.icon_progress, R.drawable.icon_ended },
					new int[] { R.string.approving, R.string.progress, R.string.ended },
					new int[] { R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg,
							R.drawable.bottom_operate_bg },
					new float[][] { new float[] { 24f, 24f }, new float[] { 24f, 24f }, new float[] { 24f, 24f } },
					getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", 1), true);
	}

	@Override
	protected void onDestroy() {
		if (linearLayoutController.getChildCount() > 0
				&& linearLayoutController.getChildAt(0) instanceof ViewActivityController) {
			ViewActivityController viewActivityController = (ViewActivityController) linearLayoutController
					.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public void executeAction(Object... params) {
		int titleId = 0;
		if (this.type.equals("CLASS"))
			titleId = R.string.myclass;
		else if (this.type.equals("EXAM")) {
			titleId = (bottomOperateBarWidget.getCurrentOperateFlag() == OPERATE_STATUS_EXERCISE) ? R.string.myExercise
					: R.string.myExam;
		} else
			titleId = R.string.mylearning;

		headTextView.setText(StringUtil.getText(titleId) + StringUtil.getText(R.string.resourceCount, new String[] { (String) params[0] }));
		if (this.type.equals("EXAM"))
			rightTopBtn
					.setText(bottomOperateBarWidget.getCurrentOperateFlag() == OPERATE_STATUS_EXERCISE ? R.string.lookForExercise
							: R.string.joinExam);
	}

	@Override
	public void onClick(View v) {
		if (v == this.getBackBtn) {
			this.hiddenKeyboard();
			this.finish();
		} else if (v == this.rightTopBtn) {
			// "EXAM" goes to the exam centre, any other type to the course centre; CLEAR_TOP
			// reuses an instance already in the back stack, and EXERCISE_IND tells it whether the
			// exercise tab was current.
			Intent mIntent = null;
			if (type.equals("EXAM")) {
				mIntent = new Intent(this, ExamCenterActivity.class);
			} else {
				mIntent = new Intent(this, CourseCenterActivity.class);
			}

			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("EXERCISE_IND", this.bottomOperateBarWidget.getCurrentOperateFlag() == OPERATE_STATUS_EXERCISE);
			mIntent.putExtra("ENTITY_TYPE", this.type);
			startActivity(mIntent);
		} else if (v == this.keywordDelBtn) {
			// setText runs before requestFocus, so the search rerun in afterTextChanged happens
			// only if the field already had focus.
			mapKeywordSearchEdit.setText("");
			this.mapKeywordSearchEdit.requestFocus();
			this.keywordDelBtn.setVisibility(View.GONE);
		} else if (v == mapKeywordSearchBtn) {
			this.onEditorAction(this.mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Acts only while the search field has focus, so the setText("") done on a tab change does
		// not start a search.
		View curView = this.getCurrentFocus();
		if (curView == mapKeywordSearchEdit) {
			boolean keywordIsEmpty = StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString());
			this.keywordDelBtn.setVisibility(keywordIsEmpty ? View.GONE : View.VISIBLE);
			// The search button is shown and hidden together with the clear button, so both stay
			// hidden on an empty keyword.
			this.mapKeywordSearchBtn.setVisibility(this.keywordDelBtn.getVisibility());
			// 发动再搜索
			if (keywordIsEmpty)
				this.onEditorAction(this.mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (this.linearLayoutController.getChildCount() > 0
					&& this.linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
				((ExecuteActionAble) this.linearLayoutController.getChildAt(0)).executeAction(v.getText().toString()
						.trim());
			}
		}
		// Returns false so the action is not marked as consumed and the keyboard's default
		// handling still runs.
		return false;
	}

	@Override
	public void onOperateBarChanged(int index, String operateText, Animation animation) {
		// The search state is reset before the new list widget is shown, so the new tab opens
		// without a leftover keyword.
		this.mapKeywordSearchEdit.setText("");
		this.keywordDelBtn.setVisibility(View.GONE);
		this.mapKeywordSearchBtn.setVisibility(View.GONE);
		executeAction("0");
		// Each status key is paired with the field its list is sorted by; pending and exercise
		// both use "applyDate".
		if (index == OPERATE_STATUS_PENDING) {
			// 待审核
			this.linearLayoutController.show(new MyActivityInfoListWidget(this.linearLayoutController, type, "pending",
					"applyDate"), animation);
		} else if (index == OPERATE_STATUS_PROGRESS) {
			// 进行中
			this.linearLayoutController.show(new MyActivityInfoListWidget(this.linearLayoutController, type, "progress",
					"lastAttemptDate"), animation);
		} else if (index == OPERATE_STATUS_ENDED) {
			// 已完成
			this.linearLayoutController.show(new MyActivityInfoListWidget(this.linearLayoutController, type, "ended",
					"completeDate"), animation);
		} else if (index == OPERATE_STATUS_EXERCISE) {
			// 练习
			this.linearLayoutController.show(new MyActivityInfoListWidget(this.linearLayoutController, type, "exercise",
					"applyDate"), animation);
		}
	}
}
