/*
 * An Android screen that shows an online exam list, an exercise list or an exam catalog inside a
 * LinearLayoutController, switched by a bottom operate bar, with a keyword search box and a sort
 * panel that slides up from the bottom. Each bar change arrives in onOperateBarChanged, which
 * clears the search, resets the header through executeAction and shows a new child widget built
 * with the current sort name. Sort choices and searches go only to the child at index 0, and only
 * when it implements ExecuteActionAble. The sort panel closes through an exit animation whose end
 * callback hides the overlay and sets the bar back to its last flag.
 */
package com.calledor.lms.client.activity.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.course.MyActivityInfoActivity;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.exam.ExamCatalogWidget;
import com.calledor.lms.client.widget.exam.ExamInfoListWidget;

/**
 * 模块中心
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class ExamCenterActivity extends LearnMateActivity implements ExecuteActionAble, Animation.AnimationListener,
		View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, BottomOperateBarWidget.OnOperateBarChangedListener {
	// Header kinds, passed as the first argument of executeAction to choose the title prefix.
	public static final int HEAD_INFO_EXAM = 1, HEAD_INFO_EXERCISE = 2, HEAD_INFO_CATEGORY = 3;
	// Positions on the operate bar, matching the order of the arrays given to addOperateBarTexts;
	// the category position exists only when no catalog was passed in.
	public static final int OPERATE_FLAG_EXAM = 0, OPERATE_FLAG_SORT = 1, OPERATE_FLAG_EXERCISE = 2, OPERATE_FLAG_CATEGORY = 3;

	// Intent extra key for a serializable Catalog; when it is absent, examCatalog stays null and
	// the screen shows the generic lists plus a category tab.
	public static final String EXAM_CATALOG_INFO = "EXAM_CATALOG_INFO";
	// Intent extra key for a boolean; true opens the screen on the exercise tab instead of the
	// exam tab.
	public static final String EXERCISE_IND = "EXERCISE_IND";

	private TextView headTextView;
	private ImageButton getBackBtn;
	private Button rightTopBtn;
	private EditText mapKeywordSearchEdit;
	private ImageButton keywordDelBtn;
	private Button mapKeywordSearchBtn;
	private LinearLayoutController linearLayoutController;
	private BottomOperateBarWidget bottomOperateBarWidget;

	private RelativeLayout sortWindowLayout;
	private LinearLayout sortContentLayout;
	private Button cancelSortBtn;
	private ImageButton defaultSortBtn;
	private TextView defaultSortText;
	private ImageButton publishNewestBtn;
	private TextView publishNewestText;
	private ImageButton referenceMostBtn;
	private TextView referenceMostText;

	private Catalog examCatalog;
	private boolean exerciseInd;
	// Sort key handed to child widgets; it holds "activityName", "activityPublishdate" or
	// "enrollcount", and starts as "activityName".
	private String currentSortName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		examCatalog = (Catalog) getIntent().getSerializableExtra(EXAM_CATALOG_INFO);
		exerciseInd = getIntent().getBooleanExtra(EXERCISE_IND, false);
		currentSortName = "activityName";

		setContentView(R.layout.info_center);
		sortWindowLayout = (RelativeLayout) findViewById(R.id.sortWindowLayoutId);
		// The sort widget must be inflated into the overlay before the findViewById lookups for
		// the sort views below, which would otherwise find nothing.
		LayoutInflater.from(this).inflate(R.layout.activity_sort_widget, sortWindowLayout, true);

		headTextView = (TextView) findViewById(R.id.headTextViewId);
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		rightTopBtn = (Button) findViewById(R.id.rightTopBtnId);
		rightTopBtn.setText(R.string.myExam);
		rightTopBtn.setOnClickListener(this);
		mapKeywordSearchEdit = (EditText) findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);
		keywordDelBtn = (ImageButton) findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);
		mapKeywordSearchBtn = (Button) findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);
		linearLayoutController = (LinearLayoutController) findViewById(R.id.linearLayoutControllerId);

		bottomOperateBarWidget = (BottomOperateBarWidget) findViewById(R.id.bottomOperateBarWidgetId);
		bottomOperateBarWidget.setOnOperateBarChangedListener(this);
		// Without a catalog the bar gets four tabs (exam, sort, exercise, category); with one it
		// gets three, so OPERATE_FLAG_CATEGORY cannot be chosen and the header keeps the catalog's
		// text. The initial flag is OPERATE_FLAG_EXERCISE (2) when exerciseInd is true, otherwise
		// OPERATE_FLAG_EXAM (0).
		if (examCatalog == null) {
			bottomOperateBarWidget.addOperateBarTexts(new int[] {
					R.drawable.icon_exam,
					R.drawable.icon_sort,
					R.drawable.icon_exercise,
					R.drawable.icon_category
					}, new int[] {
					R.string.onLineExam,
					R.string.sort,
					R.string.onLineExercise,
					R.string.category
					}, new int[] {
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg
					}, new float[][] {
					{20, 20},
					{20, 20},
					{20, 20},
					{20, 20}
					}, !exerciseInd ? OPERATE_FLAG_EXAM : OPERATE_FLAG_EXERCISE, true);
		} else {
			bottomOperateBarWidget.addOperateBarTexts(new int[] {
					R.drawable.icon_exam,
					R.drawable.icon_sort,
					R.drawable.icon_exercise
					}, new int[] {
					R.string.onLineExam,
					R.string.sort,
					R.string.onLineExercise
				  }, new int[] {
				    R.drawable.bottom_operate_bg,
				    R.drawable.bottom_operate_bg,
				    R.drawable.bottom_operate_bg
				  }, new float[][] {
					{20, 20},
					{20, 20},
					{20, 20}
				  }, !exerciseInd ? OPERATE_FLAG_EXAM : OPERATE_FLAG_EXERCISE, true);
		}
		// A tap on the dimmed overlay closes the panel; the panel itself also gets a listener so
		// that taps inside it match no branch in onClick and do not close it.
		sortWindowLayout.setOnClickListener(this);
		sortContentLayout = (LinearLayout) findViewById(R.id.sortContentLayoutId);
		sortContentLayout.setOnClickListener(this);
		cancelSortBtn = (Button) findViewById(R.id.cancelSortBtnId);
		cancelSortBtn.setOnClickListener(this);
		defaultSortBtn = (ImageButton) findViewById(R.id.defaultSortBtnId);
		// The three sort buttons start with the button for currentSortName selected, so
		// "activityName" is highlighted.
		defaultSortBtn.setSelected(currentSortName.equals("activityName"));
		defaultSortBtn.setOnClickListener(this);
		defaultSortText = (TextView) findViewById(R.id.defaultSortTextId);
		defaultSortText.setOnClickListener(this);
		publishNewestBtn = (ImageButton) findViewById(R.id.publishNewestBtnId);
		publishNewestBtn.setSelected(currentSortName.equals("activityPublishdate"));
		publishNewestBtn.setOnClickListener(this);
		publishNewestText = (TextView) findViewById(R.id.publishNewestTextId);
		publishNewestText.setOnClickListener(this);
		referenceMostBtn = (ImageButton) findViewById(R.id.referenceMostBtnId);
		referenceMostBtn.setSelected(currentSortName.equals("enrollcount"));
		referenceMostBtn.setOnClickListener(this);
		referenceMostText = (TextView) findViewById(R.id.referenceMostTextId);
		referenceMostText.setOnClickListener(this);
	}

	// Forwards both destroy callbacks to the child currently shown at index 0 before the activity
	// itself is torn down.
	@Override
	protected void onDestroy() {
		//当前视图布局销毁时，通知当前显示的子视图销毁
		if (linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ViewActivityController) {
			ViewActivityController viewActivityController = (ViewActivityController) linearLayoutController.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		super.onDestroy();
	}

	// Expects param[0] as an Integer header kind and param[1] as a String count, which is inserted
	// through the resourceCount string. For example, HEAD_INFO_EXAM with "0" and no catalog gives
	// the onLineExam label followed by the formatted count. With a catalog, both the exam and
	// exercise headers use the catalog's text. An unknown kind leaves the header unchanged.
	@Override
	public void executeAction(Object... param) {
		int headInfoFlag = (Integer) param[0];
		String entityCount = StringUtil.getText(R.string.resourceCount, (String) param[1]);
		if (headInfoFlag == HEAD_INFO_EXAM) {
			headTextView.setText(new StringBuilder(String.valueOf(examCatalog == null ? StringUtil.getText(R.string.onLineExam) : examCatalog.getText())).append(entityCount).toString());
		} else if (headInfoFlag == HEAD_INFO_EXERCISE) {
			headTextView.setText(new StringBuilder(String.valueOf(examCatalog == null ? StringUtil.getText(R.string.onLineExercise) : examCatalog.getText())).append(entityCount).toString());
		} else if (headInfoFlag == HEAD_INFO_CATEGORY) {
			headTextView.setText(new StringBuilder(String.valueOf(StringUtil.getText(R.string.examCatalog))).append(entityCount).toString());
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	// Only the exit animation registers this listener, so the overlay is hidden after the panel
	// has slid out. The bar is then returned to the flag from getLastOperateFlag, passing false.
	@Override
	public void onAnimationEnd(Animation animation) {
		sortWindowLayout.setVisibility(View.GONE);
		bottomOperateBarWidget.selectOperateFlag(bottomOperateBarWidget.getLastOperateFlag(), false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	// The overlay stays visible while this animation runs and is hidden in onAnimationEnd.
	private void hiddenSortDialog() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
		anim.setAnimationListener(this);
		sortContentLayout.startAnimation(anim);
	}
	
	private void displaySortDialog() {
		sortWindowLayout.setVisibility(View.VISIBLE);
		sortContentLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom));
	}
	
	// Choosing the sort already in use skips the reload but still closes the panel. Otherwise the
	// buttons are reselected and the child reloads with the new sort and the trimmed keyword.
	private void setActivitySortWay(String sortname) {
		if (!currentSortName.equals(sortname)) {
			currentSortName = sortname;
			defaultSortBtn.setSelected(sortname.equals("activityName"));
			publishNewestBtn.setSelected(sortname.equals("activityPublishdate"));
			referenceMostBtn.setSelected(sortname.equals("enrollcount"));
			if (linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
				((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction(currentSortName, mapKeywordSearchEdit.getText().toString().trim());
			}
		}
		hiddenSortDialog();
	}
	
	@Override
	public void onClick(View v) {
		if (v == getBackBtn) {
			hiddenKeyboard();
		    finish();
		} else if (v == rightTopBtn) {
			// CLEAR_TOP reuses an existing MyActivityInfoActivity in the task instead of stacking
			// another; the "EXAM" type tells it which entities to list.
			Intent mIntent = new Intent(this, MyActivityInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_TYPE", "EXAM");
			startActivity(mIntent);
		} else if (v == keywordDelBtn) {
			// setText fires afterTextChanged before requestFocus, so a search with an empty
			// keyword runs only if the edit box already had focus.
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			keywordDelBtn.setVisibility(View.GONE);
		} else if (v == sortWindowLayout || v == cancelSortBtn) {
			hiddenSortDialog();
		} else if (v == defaultSortBtn || v == defaultSortText) {
			setActivitySortWay("activityName");
		} else if (v == publishNewestBtn || v == publishNewestText) {
			setActivitySortWay("activityPublishdate");
		} else if (v == referenceMostBtn || v == referenceMostText) {
			setActivitySortWay("enrollcount");
		} else if (v == mapKeywordSearchBtn) {
			// The search button reuses the keyboard search path, so both send the same sort and
			// trimmed keyword.
			onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	// Reacts only while the edit box has focus, so programmatic clears made elsewhere without
	// focus do not start a search. The search button's visibility mirrors the delete button's.
	// Emptying the box reloads the list with an empty keyword.
	@Override
	public void afterTextChanged(Editable s) {
		View currentFocusView = getCurrentFocus();
		if (currentFocusView == mapKeywordSearchEdit) {
			boolean keywordIsEmpty = StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString());
			keywordDelBtn.setVisibility(keywordIsEmpty ? View.GONE : View.VISIBLE);
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());
			if (keywordIsEmpty) {
				onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}

	// Acts only on the search action, and only if the child at index 0 implements
	// ExecuteActionAble.
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH && linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
			((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction(currentSortName, v.getText().toString().trim());
		}
		// Returning false leaves the event unconsumed, so the system's default handling for the
		// action still runs.
		return false;
	}

	// Every tab except sort clears the keyword and hides both search buttons, then resets the
	// header with count "0". Any flag other than exam or exercise maps to HEAD_INFO_CATEGORY; for
	// example, flag 3 gives header kind 3.
	@Override
	public void onOperateBarChanged(int operateFlag, String text, Animation anim) {
		if (operateFlag != OPERATE_FLAG_SORT) {
			mapKeywordSearchEdit.setText("");
			keywordDelBtn.setVisibility(View.GONE);
			mapKeywordSearchBtn.setVisibility(View.GONE);
			executeAction(operateFlag == OPERATE_FLAG_EXAM ? HEAD_INFO_EXAM : (operateFlag == OPERATE_FLAG_EXERCISE ? HEAD_INFO_EXERCISE : HEAD_INFO_CATEGORY), "0");
		}
		if (operateFlag == OPERATE_FLAG_EXAM) {
			// Each tab switch builds a new list widget carrying the current sort; false marks the
			// exam list and true the exercise list.
			linearLayoutController.show(new ExamInfoListWidget(linearLayoutController, examCatalog, false, currentSortName), anim);
		} else if (operateFlag == OPERATE_FLAG_SORT) {
			// The sort tab does not replace the shown child; it only opens the panel over it.
			displaySortDialog();
		} else if (operateFlag == OPERATE_FLAG_EXERCISE) {
			linearLayoutController.show(new ExamInfoListWidget(linearLayoutController, examCatalog, true, currentSortName), anim);
		} else if (operateFlag == OPERATE_FLAG_CATEGORY) {
			linearLayoutController.show(new ExamCatalogWidget(linearLayoutController), anim);
		}
	}

}
