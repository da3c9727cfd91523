/*
 * Lets the user browse courses (or classes, when the intent's ENTITY_TYPE is "CLASS") through a
 * bottom bar that switches between hottest, newest and best lists and a category browser. Each tab
 * puts a new widget into linearLayoutController, and the keyword search sends its text to
 * whichever widget is shown there, if it implements ExecuteActionAble. When the intent carries a
 * Catalog, the category tab is left out and the newest list is the default tab. The header text is
 * built by executeAction, which this class calls with a count of "0" on every tab switch.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.BottomOperateBarWidget.OnOperateBarChangedListener;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.course.CourseCatalogWidget;
import com.calledor.lms.client.widget.course.CourseInfoListWidget;

/**
 * 课程中心（点击进入）
 */
@SuppressLint( { "NewApi", "ResourceAsColor" })
public class CourseCenterActivity extends LearnMateActivity implements ExecuteActionAble, OnClickListener,
		TextWatcher, OnEditorActionListener, OnOperateBarChangedListener {
	/** 课程类目信息 */
	public final static String COURSE_CATALOG_INFO = "COURSE_CATALOG_INFO";
	/** 头部展示课程 */
	public final static int HEAD_INFO_COURSE = 1;
	/** 头部展示目录 */
	public final static int HEAD_INFO_CATALOG = 2;
	/** 最热课程 */
	public final static int OPERATE_HOTEST_COURSE = 0;
	/** 最新课程 */
	public final static int OPERATE_NEWEST_COURSE = 1;
	/** 最佳课程 */
	public final static int OPERATE_BEST_COURSE = 2;
	/** 课程类目 */
	public final static int OPERATE_COURSE_CATEGORY = 3;
	
	/** 头部标题 */
	private TextView headTextView;
	/** 返回按钮 */
	private ImageButton getBackBtn;
	/** 头部右按钮 */
	private Button rightTopBtn;
	/** 关键字搜索EdittextView */
	private EditText mapKeywordSearchEdit;
	/** 关键字删除按钮 */
	private ImageButton keywordDelBtn;
	/** 关键字搜索按钮 */
	private Button mapKeywordSearchBtn;
	/** 课程内容线性布局控制器（垂直排列） */
	private LinearLayoutController linearLayoutController;
	/** 底部操作栏部件 */
	private BottomOperateBarWidget bottomOperateBarWidget;

	/** 课程类目 */
	private Catalog courseCatalog;
	/** 课程类型 */
	private String courseType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The catalog may be absent; whether it is null decides which tabs the bottom bar shows.
		courseCatalog = (Catalog) this.getIntent().getSerializableExtra(COURSE_CATALOG_INFO);
		courseType = this.getIntent().getStringExtra("ENTITY_TYPE");
		if (StringUtil.isEmpty(courseType)) {
			// An empty or missing ENTITY_TYPE defaults to "ONLINE". Any value other than "CLASS"
			// gets the course labels.
			courseType = "ONLINE";
		}

		// 页面容器内容
		this.setContentView(R.layout.info_center);

		// 内容头部
		headTextView = (TextView) this.findViewById(R.id.headTextViewId);
		// 返回按钮
		getBackBtn = (ImageButton) this.findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		// 右按钮
		rightTopBtn = (Button) this.findViewById(R.id.rightTopBtnId);
		rightTopBtn.setText(courseType.equals("CLASS") ? R.string.myclass : R.string.mylearning);
		rightTopBtn.setOnClickListener(this);
		// 关键字搜索EdittextView
		mapKeywordSearchEdit = (EditText) this.findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);
		// 关键字删除按钮
		keywordDelBtn = (ImageButton) findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);
		// 关键字搜索按钮
		mapKeywordSearchBtn = (Button) this.findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);

		// 线性布局控制器
		linearLayoutController = (LinearLayoutController) findViewById(R.id.linearLayoutControllerId);

		// 添加底部操作按钮
		bottomOperateBarWidget = (BottomOperateBarWidget) findViewById(R.id.bottomOperateBarWidgetId);
		bottomOperateBarWidget.setOnOperateBarChangedListener(this);
		// Tab positions match the OPERATE_ constants. Without a catalog there are four tabs and
		// BOTTOM_OPERATE_FLAG defaults to 3 (category). With a catalog there are three tabs and it
		// defaults to 1 (newest).
		if (courseCatalog == null) {
			bottomOperateBarWidget.addOperateBarTexts(new int[] { R.drawable.icon_hot, R.drawable.icon_new,
					R.drawable.icon_best, R.drawable.icon_category }, new int[] { R.string.hot, R.string.newest,
					R.string.best, R.string.category },
					new int[] { R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg,
							R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg }, new float[][] {
							{ 24, 24 }, { 24, 24 }, { 24, 24 }, { 24, 24 } }, this.getIntent().getIntExtra(
							"BOTTOM_OPERATE_FLAG", OPERATE_COURSE_CATEGORY), true);
		} else {
			bottomOperateBarWidget.addOperateBarTexts(new int[] { R.drawable.icon_hot, R.drawable.icon_new,
					R.drawable.icon_best }, new int[] { R.string.hot, R.string.newest, R.string.best },
					new int[] { R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg,
							R.drawable.bottom_operate_bg }, new float[][] { { 24, 24 }, { 24, 24 }, { 24, 24 } }, this
							.getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", OPERATE_NEWEST_COURSE), true);
		}
	}

	@Override
	protected void onDestroy() {
		// The widget shown in the controller is told before and after its destruction, and this
		// happens before super.onDestroy.
		if (linearLayoutController.getChildCount() > 0
				&& linearLayoutController.getChildAt(0) instanceof ViewActivityController) {
			ViewActivityController viewActivityController = (ViewActivityController) linearLayoutController
					.getChildAt(0);

			// 页面销毁通知
			viewActivityController.onBeforeViewDestroyed();
			// 页面销毁通知完成通知
			viewActivityController.onAfterViewDestroyed();
		}

		super.onDestroy();
	}

	public void executeAction(Object... params) {
		// params[0] must be an Integer flag and params[1] a String count; other types fail the
		// casts. For example, (HEAD_INFO_COURSE, "0") gives the course or catalog title followed
		// by a count of 0.
		int headInfoFlag = (Integer) params[0];
		String entityCount = StringUtil.getText((courseType.equals("CLASS") ? R.string.resourceCount
				: R.string.activityCount), (String) params[1]);
		if (headInfoFlag == HEAD_INFO_COURSE) {
			headTextView.setText((courseCatalog == null ? StringUtil.getText(courseType.equals("CLASS") ? R.string.ho_fun_class
					: R.string.ho_fun_course)
					: courseCatalog.getText())
					+ entityCount);
		} else {
			headTextView.setText(StringUtil.getText(R.string.courseCatalog) + entityCount);
		}
	}

	public void onClick(View v) {
		if (v == getBackBtn) {
			this.hiddenKeyboard();

			finish();
		} else if (v == rightTopBtn) {
			// CLEAR_TOP reuses an existing MyActivityInfoActivity in the back stack, and the
			// current course type is passed on to it.
			Intent mIntent = new Intent(this, MyActivityInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_TYPE", courseType);
			this.startActivity(mIntent);
		} else if (v == keywordDelBtn) {
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			keywordDelBtn.setVisibility(View.GONE);
		} else if (v == mapKeywordSearchBtn) {
			// The search button runs the same path as the keyboard's search action.
			this.onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		View currentFocusView = CourseCenterActivity.this.getCurrentFocus();
		// Only edits made while the search field has focus are handled here. The search button is
		// shown or hidden together with the delete button.
		if (currentFocusView == mapKeywordSearchEdit) {
			boolean keywordNullOrBlank = StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString());
			keywordDelBtn.setVisibility(keywordNullOrBlank ? View.GONE : View.VISIBLE);
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());

			// Emptying the field sends an empty keyword straight to the shown widget, without
			// waiting for the search button.
			if (keywordNullOrBlank) {// 关键字为空
				// 强制执行搜索
				this.onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// The trimmed keyword goes only to the first child, and only if it implements
			// ExecuteActionAble; otherwise the search does nothing.
			if (linearLayoutController.getChildCount() > 0
					&& linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
				((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction(v.getText().toString().trim());
			}
		}

		// Returning false leaves the event unconsumed, so the editor's default handling of the
		// action still runs.
		return false;
	}

	public void onOperateBarChanged(int index, String text, Animation anim) {
		// Each tab switch clears the keyword and hides both search buttons before the new widget
		// is shown.
		mapKeywordSearchEdit.setText("");
		keywordDelBtn.setVisibility(View.GONE);
		mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());

		// The category tab sets the catalog header and every other tab sets the course header,
		// both with a count of "0".
		executeAction(index == OPERATE_COURSE_CATEGORY ? HEAD_INFO_CATALOG : HEAD_INFO_COURSE, "0");

		// The three list tabs differ only in the sort field string given to CourseInfoListWidget.
		if (index == OPERATE_HOTEST_COURSE) {
			linearLayoutController.show(new CourseInfoListWidget(linearLayoutController, courseCatalog, courseType,
					"enrollcount"), anim);
		} else if (index == OPERATE_NEWEST_COURSE) {
			linearLayoutController.show(new CourseInfoListWidget(linearLayoutController, courseCatalog, courseType,
					"activityPublishdate"), anim);
		} else if (index == OPERATE_BEST_COURSE) {
			linearLayoutController.show(new CourseInfoListWidget(linearLayoutController, courseCatalog, courseType,
					"score.commentscore"), anim);
		} else if (index == OPERATE_COURSE_CATEGORY) {
			linearLayoutController.show(new CourseCatalogWidget(linearLayoutController, courseType), anim);
		}
	}
}
