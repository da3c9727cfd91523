/*
 * Runs the resource center screen: a header line, a keyword search box, a bottom operate bar and a
 * slide-up sort panel around a LinearLayoutController that holds the current content widget.
 * Choosing a bar item calls onOperateBarChanged, which resets the search box and header and shows
 * a new list or catalog widget. The sort panel and keyword search pass currentSortName and the
 * trimmed keyword to that controller's first child through ExecuteActionAble.executeAction.
 * executeAction on the activity itself takes a header flag and a count string and rewrites the
 * header text.
 */
package com.calledor.lms.client.activity.resourse;

import android.annotation.SuppressLint;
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
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.resourse.ResCatalogWidget;
import com.calledor.lms.client.widget.resourse.ResInfoListWidget;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class ResourseCenterActivity extends LearnMateActivity implements ExecuteActionAble, Animation.AnimationListener,
												 View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, BottomOperateBarWidget.OnOperateBarChangedListener {
	
	// Intent extra key for a Serializable Catalog; when it is absent the bar gets a fourth
	// Category item, when present only three items and the lists are built with that catalog.
	public static final String RES_CATALOG_INFO = "RES_CATALOG_INFO";
	
	// ************************************头部信息标识****************************************
	/** 资源信息 */
	public static final int HEAD_INFO_RES = 1;
	/** 我的收藏 */
	public static final int HEAD_INFO_MY_COLL = 2;
	/** 资源分类 */
	public static final int HEAD_INFO_CATEGORY = 3;
	// ************************************头部信息标识****************************************
	
	// ************************************底部操作标识****************************************
	/** 全部资源操作标识 */
	public static final int OPERATE_FLAG_ALL_RES = 0;
	/** 排序操作标识 */
	public static final int OPERATE_FLAG_SORT = 1;
	/** 我的收藏操作标识 */
	public static final int OPERATE_FLAG_MY_COLL = 2;
	/** 资源分类操作标识 */
	public static final int OPERATE_FLAG_CATEGORY = 3;
	// ************************************底部操作标识****************************************
	
	private Catalog resCatalog;//资源分类信息
	
	// Always one of the four sort keys used in onClick; it is handed to every new list widget and
	// to each search or re-sort request.
	private String currentSortName;//当前资源列表的排序名称
	
	private TextView headTextView;//头部信息组件
	private ImageButton getBackBtn;//返回按钮组件
	private EditText mapKeywordSearchEdit;//输入框
	private ImageButton keywordDelBtn;//删除关键字按钮组件
	private Button mapKeywordSearchBtn;//确定按钮组件
	
	private LinearLayoutController linearLayoutController;//控制器组件
	private BottomOperateBarWidget bottomOperateBarWidget;//底部操作条组件
	
	private LinearLayout sortContentLayout;//排序组件
	private RelativeLayout sortWindowLayout;
	private Button cancelSortBtn;//按钮组件
	private ImageButton defaultSortBtn, mostViewedBtn, mostCollectedBtn, highestEvaluationBtn;//按钮组件
	private TextView defaultSortText, mostViewedText, mostCollectedText, highestEvaluationText;//文本显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化数据
		resCatalog = (Catalog) getIntent().getSerializableExtra(RES_CATALOG_INFO);

		// Set before the sort buttons are bound so their selected flags below mark the default
		// sort on first display.
		currentSortName = "resModifieddate";

		setContentView(R.layout.info_center);//设置布局
		
		// 绐排序界面生成xml，初始化组件
		sortWindowLayout = (RelativeLayout) findViewById(R.id.sortWindowLayoutId);
		// Attaches the sort panel layout into sortWindowLayout, which must happen before the
		// findViewById calls for the sort buttons and sortContentLayout or they would return null.
		LayoutInflater.from(this).inflate(R.layout.resourse_sort_widget, sortWindowLayout, true);
		
		// 绑定组件
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		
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
		
		// Item order matches the OPERATE_FLAG constants, so index 0 to 3 maps to all, sort,
		// collected, category; the initial item comes from the "BOTTOM_OPERATE_FLAG" extra,
		// defaulting to all resources.
		if(resCatalog == null) {//添加资源列表底部操作按钮
			bottomOperateBarWidget.addOperateBarTexts(new int[] {
					R.drawable.bottom_res_flag,
					R.drawable.bottom_sort_flag,
					R.drawable.collection_flag_d,
					R.drawable.bottom_category_flag
			},
			new int[] {
					R.string.allResourse,
					R.string.sort,
					R.string.myCollected,
					R.string.category
					},
			new int[] {
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg
			}, new float[][] {
					new float[] {20.0F, 20.0F},
					new float[] {20.0F, 20.0F},
					new float[] {20.0F, 20.0F},
					new float[] {20.0F, 20.0F}
			},
			getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", OPERATE_FLAG_ALL_RES), true);
		} else {
			// With a catalog the Category item is left out, so OPERATE_FLAG_CATEGORY never arrives
			// from the bar in this case.
			bottomOperateBarWidget.addOperateBarTexts(new int[] {
					R.drawable.bottom_res_flag,
					R.drawable.bottom_sort_flag,
					R.drawable.collection_flag_d
			},
			new int[] {
					R.string.allResourse,
					R.string.sort,
					R.string.myCollected
					},
			new int[] {
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg,
					R.drawable.bottom_operate_bg
			}, new float[][] {
					new float[] {20.0F, 20.0F},
					new float[] {20.0F, 20.0F},
					new float[] {20.0F, 20.0F}
			},
			getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", OPERATE_FLAG_ALL_RES), true);
		}
		
		// A tap on the panel's surrounding area closes the sort panel through onClick.
		sortWindowLayout.setOnClickListener(this);
		
		sortContentLayout = (LinearLayout) findViewById(R.id.sortContentLayoutId);
		// onClick has no branch for sortContentLayout, so taps inside the panel are absorbed there
		// and do not close it.
		sortContentLayout.setOnClickListener(this);
		
		cancelSortBtn = (Button) findViewById(R.id.cancelSortBtnId);
		cancelSortBtn.setOnClickListener(this);
		
		defaultSortBtn = (ImageButton) findViewById(R.id.defaultSortBtnId);
		defaultSortBtn.setSelected(currentSortName.equals("resModifieddate"));
		defaultSortBtn.setOnClickListener(this);
		defaultSortText = (TextView) findViewById(R.id.defaultSortTextId);
		defaultSortText.setOnClickListener(this);
		
		mostViewedBtn = (ImageButton) findViewById(R.id.mostViewedBtnId);
		mostViewedBtn.setSelected(currentSortName.equals("attemptuser"));
		mostViewedBtn.setOnClickListener(this);
		mostViewedText = (TextView) findViewById(R.id.mostViewedTextId);
		mostViewedText.setOnClickListener(this);
		
		mostCollectedBtn = (ImageButton) findViewById(R.id.mostCollectedBtnId);
		mostCollectedBtn.setSelected(currentSortName.equals("favoritecount"));
		mostCollectedBtn.setOnClickListener(this);
		mostCollectedText = (TextView) findViewById(R.id.mostCollectedTextId);
		mostCollectedText.setOnClickListener(this);
		
		highestEvaluationBtn = (ImageButton) findViewById(R.id.highestEvaluationBtnId);
		highestEvaluationBtn.setSelected(currentSortName.equals("commentscore"));
		highestEvaluationBtn.setOnClickListener(this);
		highestEvaluationText = (TextView) findViewById(R.id.highestEvaluationTextId);
		highestEvaluationText.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Only a ViewActivityController first child gets its destroy hooks, called before and
		// after in that order, before the activity itself is destroyed.
		if(linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ViewActivityController) {
			ViewActivityController viewActivityController = (ViewActivityController) linearLayoutController.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		
		super.onDestroy();
	}

	@Override
	public void executeAction(Object... params) {
		// params[0] must be an Integer flag and params[1] a String count, or the casts throw.
		// Example: onOperateBarChanged with index 2 passes (2, "0"), so the header becomes the
		// myCollected text followed by resourceCount formatted with "0".
		int headInfoFlag = (Integer) params[0];
		String entityCount = StringUtil.getText(R.string.resourceCount, new String[] {(String) params[1]});
		
		if(headInfoFlag == HEAD_INFO_RES) {
			// With a catalog its own text replaces the generic resource title.
			headTextView.setText((resCatalog == null ? StringUtil.getText(R.string.ho_fun_resourse, new String[0]) : resCatalog.getText()) + entityCount);
		} else if(headInfoFlag == HEAD_INFO_MY_COLL) {
			headTextView.setText(StringUtil.getText(R.string.myCollected, new String[0]) + entityCount);
		} else if(headInfoFlag == HEAD_INFO_CATEGORY) {
			headTextView.setText(StringUtil.getText(R.string.resCatalog, new String[0]) + entityCount);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the exit animation carries this listener, so the panel is hidden once it has slid
		// out; the bar is then reselected to its last flag with false.
		sortWindowLayout.setVisibility(View.GONE);
		bottomOperateBarWidget.selectOperateFlag(bottomOperateBarWidget.getLastOperateFlag(), false);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	private void hiddenSortDialog() {//隐藏排序资源组件
		// sortWindowLayout stays visible during the exit animation and is hidden in
		// onAnimationEnd.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
		animation.setAnimationListener(this);
		sortContentLayout.startAnimation(animation);
	}
	
	private void displaySortDialog() {//打开排序资源组件
		// Made visible before animating so the slide-in can be seen; no listener is needed on
		// entry.
		sortWindowLayout.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
		sortContentLayout.startAnimation(animation);
	}
	
	private void setSortWay(String sortname) {//设置排序方式
		// Choosing the sort already in use only closes the panel. Example: tapping most viewed
		// while "resModifieddate" is active sets "attemptuser", selects only mostViewedBtn and
		// asks the first child to reload with the current trimmed keyword.
		if(!currentSortName.equals(sortname)) {
			currentSortName = sortname;
			
			defaultSortBtn.setSelected(sortname.equals("resModifieddate"));
			mostViewedBtn.setSelected(sortname.equals("attemptuser"));
			mostCollectedBtn.setSelected(sortname.equals("favoritecount"));
			highestEvaluationBtn.setSelected(sortname.equals("commentscore"));
			
			if(linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
				((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction(currentSortName, mapKeywordSearchEdit.getText().toString().trim());
			}
		}
		
		hiddenSortDialog();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before finishing so it does not stay over the previous screen.
		if(v == getBackBtn) {
			hiddenKeyboard();
			finish();
		} else if(v == keywordDelBtn) {//删除关键字按钮
			// Clearing the text runs afterTextChanged; its empty-keyword search happens only if
			// the edit already held focus at that moment.
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			keywordDelBtn.setVisibility(View.GONE);
		} else if(v == sortWindowLayout || v == cancelSortBtn) {//取消排序资源
			hiddenSortDialog();
		} else if(v == defaultSortBtn || v == defaultSortText) {//设置默认排序
			setSortWay("resModifieddate");
		} else if(v == mostViewedBtn || v == mostViewedText) {//设置最多浏览排序
			setSortWay("attemptuser");
		} else if(v == mostCollectedBtn || v == mostCollectedText) {//设置最多收藏排序
			setSortWay("favoritecount");
		} else if(v == highestEvaluationBtn || v == highestEvaluationText) {//设置最高评价排序
			setSortWay("commentscore");
		} else if(v == mapKeywordSearchBtn) {
			// The search button goes through the same path as the keyboard's search key.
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

	@Override
	public void afterTextChanged(Editable s) {
		// 获得当前获得焦点的组件
		View currentFocusView = getCurrentFocus();
		
		// Ignoring changes while the edit lacks focus keeps programmatic clears, such as in
		// onOperateBarChanged, from starting a search.
		if(currentFocusView == mapKeywordSearchEdit) {//输入框
			boolean keywordIsEmpty = StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString());
			
			keywordDelBtn.setVisibility(keywordIsEmpty ? View.GONE : View.VISIBLE);
			// The search button always mirrors the delete button: both shown for a non-empty
			// keyword, both hidden when empty.
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());
			
			if(keywordIsEmpty) {
				// An emptied box re-runs the search with an empty keyword, so the child list drops
				// the keyword filter.
				onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions and a controller without an ExecuteActionAble first child are
		// ignored.
		if(actionId == EditorInfo.IME_ACTION_SEARCH && linearLayoutController.getChildCount() > 0
			&& linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
			((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction(currentSortName, v.getText().toString().trim());
		}
		// Returning false leaves the editor's own handling of the action in place.
		return false;
	}

	@Override
	public void onOperateBarChanged(int index, String text, Animation anim) {
		// Every item except Sort clears the keyword, hides both buttons and resets the header
		// count to "0"; index 0 maps to HEAD_INFO_RES, 2 to HEAD_INFO_MY_COLL and any other to
		// HEAD_INFO_CATEGORY.
		if(index != OPERATE_FLAG_SORT) {
			mapKeywordSearchEdit.setText("");
			keywordDelBtn.setVisibility(View.GONE);
			mapKeywordSearchBtn.setVisibility(View.GONE);
			
			executeAction(index == OPERATE_FLAG_ALL_RES ? HEAD_INFO_RES : (index == OPERATE_FLAG_MY_COLL ? HEAD_INFO_MY_COLL : HEAD_INFO_CATEGORY), "0");
		}
		
		if(index == OPERATE_FLAG_ALL_RES) {//资源列表
			// A new widget is built on each selection so it starts with the current sort; the
			// boolean is false here for all resources and true below for collected ones.
			linearLayoutController.show(new ResInfoListWidget(linearLayoutController, resCatalog, false, currentSortName), anim);
		} else if(index == OPERATE_FLAG_SORT) {//排序
			// Sort leaves the current content in place and only opens the panel.
			displaySortDialog();
		} else if(index == OPERATE_FLAG_MY_COLL) {//我的收藏
			linearLayoutController.show(new ResInfoListWidget(linearLayoutController, resCatalog, true, currentSortName), anim);
		} else if(index == OPERATE_FLAG_CATEGORY) {//资源分类
			linearLayoutController.show(new ResCatalogWidget(linearLayoutController), anim);
		}
	}

}
