/*
 * Runs the question centre screen: a header title, a keyword search box and a bottom tab bar whose
 * selection swaps the content widget hosted in a LinearLayoutController. A tab change clears the
 * search box, resets the header through executeAction with a count of "0", and then shows a
 * pending list, a solved list or the catalog widget. The ask tab instead starts the question
 * editor and sets getBackAble, so that onResume reselects the previous tab. Searches from the
 * keyboard, the search button or an emptied box all go through onEditorAction, which forwards the
 * trimmed keyword to the hosted widget.
 */
package com.calledor.lms.client.activity.knowquestion;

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
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.knowquestion.KnowQuestionCatalogWidget;
import com.calledor.lms.client.widget.knowquestion.KnowQuestionInfoListWidget;

@SuppressLint({"NewApi", "ResourceAsColor"})
public class KnowQuestionCenterActivity extends LearnMateActivity
		implements ExecuteActionAble,
		View.OnClickListener,
		TextWatcher,
		TextView.OnEditorActionListener,
		BottomOperateBarWidget.OnOperateBarChangedListener
{
	// Intent extra key for an optional Catalog; when it is present the lists are scoped to it and
	// the category tab is left out.
	public static final String KNOW_CATALOG_INFO = "KNOW_CATALOG_INFO";
	// Tab indexes; they must match the order in which onCreate adds the tabs, and OPERATE_CATEGORY
	// exists only when no catalog was passed.
	public static final int OPERATE_WAIT_SOLVE = 0;
	public static final int OPERATE_ASK_ACTION = 1;
	public static final int OPERATE_SOLVED = 2;
	public static final int OPERATE_CATEGORY = 3;
	// Values for params[0] of executeAction, choosing which title the header shows.
	public static final int HEAD_INFO_KNOW_QUES = 1;
	public static final int HEAD_INFO_CATALOG = 2;
	private TextView headTextView;
	private ImageButton getBackBtn;
	private Button rightTopBtn;
	private EditText mapKeywordSearchEdit;
	private ImageButton keywordDelBtn;
	private Button mapKeywordSearchBtn;
	private LinearLayoutController linearLayoutController;
	private Catalog knowCatalog;
	private BottomOperateBarWidget bottomOperateBarWidget;
	// Set when the ask tab starts the editor and cleared by the next onResume.
	private boolean getBackAble;
	
	@Override
	public void executeAction(Object... params)
	{
		// Expects an Integer flag followed by a String count; other types or fewer than two params
		// throw.
		int headInfoFlag = (Integer)params[0];
		// The count is formatted into the knowCount resource, so the header reads as a title
		// followed by that formatted count.
		String entityCount = StringUtil.getText(R.string.knowCount, new String[] {(String)params[1]});
		
		// Any flag other than HEAD_INFO_KNOW_QUES falls through to the catalog title.
		if (headInfoFlag == HEAD_INFO_KNOW_QUES)
		{
			// Without a catalog the general knowledge title is used; otherwise the catalog's own
			// text is used.
			headTextView.setText(
				new StringBuilder(String.valueOf(knowCatalog == null ? StringUtil.getText(R.string.ho_fun_knowledge, new String[0]) : knowCatalog.getText()))
					.append(entityCount).toString()
			);
		}
		else
		{
			headTextView.setText(
				new StringBuilder(String.valueOf(StringUtil.getText(R.string.knowCatalog, new String[0])))
					.append(entityCount).toString()
			);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Null when the extra is absent, which selects the four-tab bar below.
		knowCatalog = (Catalog)getIntent().getSerializableExtra(KNOW_CATALOG_INFO);
		setContentView(R.layout.info_center);
		
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		getBackBtn = (ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		rightTopBtn = (Button)findViewById(R.id.rightTopBtnId);
		rightTopBtn.setText(R.string.myKnow);
		rightTopBtn.setOnClickListener(this);
		mapKeywordSearchEdit = (EditText)findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);
		keywordDelBtn = (ImageButton)findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);
		mapKeywordSearchBtn = (Button)findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);
		linearLayoutController = (LinearLayoutController)findViewById(R.id.linearLayoutControllerId);
		bottomOperateBarWidget = (BottomOperateBarWidget)findViewById(R.id.bottomOperateBarWidgetId);
		bottomOperateBarWidget.setOnOperateBarChangedListener(this);
		
		// The initial tab comes from the BOTTOM_OPERATE_FLAG extra and defaults to the waiting
		// tab. The ask tab opens the question editor.
		if (knowCatalog == null)
		{
			// The four parallel arrays give one entry per tab, in OPERATE_* order.
			bottomOperateBarWidget.addOperateBarTexts(
				new int[] {R.drawable.bottom_wait_solve, R.drawable.bottom_ask_action_bg, R.drawable.bottom_solved, R.drawable.bottom_category_flag},
				new int[] {R.string.waitingSolve, R.string.askQuestion, R.string.solved, R.string.category},
				new int[] {R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg},
				new float[][] {{24F, 24F}, {24F, 24F}, {24F, 24F}, {24F, 24F}},
				getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", OPERATE_WAIT_SOLVE),
				true
			);
		}
		else
		{
			// Same bar as above without the category entry, leaving indexes 0 to 2.
			bottomOperateBarWidget.addOperateBarTexts(
				new int[] {R.drawable.bottom_wait_solve, R.drawable.bottom_ask_action_bg, R.drawable.bottom_solved},
				new int[] {R.string.waitingSolve, R.string.askQuestion, R.string.solved},
				new int[] {R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg, R.drawable.bottom_operate_bg},
				new float[][] {{24F, 24F}, {24F, 24F}, {24F, 24F}},
				getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", OPERATE_WAIT_SOLVE),
				true
			);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Returning from the ask-question screen: reselect the previously active tab
		if (getBackAble)
		{
			getBackAble = false;
			// The ask tab shows no widget of its own, so reselecting the last tab puts list
			// content back on screen.
			bottomOperateBarWidget.selectOperateFlag(bottomOperateBarWidget.getLastOperateFlag(), false);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The hosted widget is always child 0; its teardown hooks run before the activity itself
		// is destroyed.
		if (linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ViewActivityController)
		{
			ViewActivityController viewActivityController = (ViewActivityController)linearLayoutController.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == getBackBtn)
		{
			hiddenKeyboard();
			finish();
		}
		else if (v == rightTopBtn)
		{
			Intent mIntent = new Intent(this, MyKnowQuestionActivity.class);
			// CLEAR_TOP removes any activities above an existing MyKnowQuestionActivity instead of
			// stacking a new copy on top.
			int intentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
			mIntent.addFlags(intentFlag);
			startActivity(mIntent);
		}
		else if (v == keywordDelBtn)
		{
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			// Hides the clear button straight away rather than waiting for afterTextChanged.
			keywordDelBtn.setVisibility(View.GONE);
		}
		else if (v == mapKeywordSearchBtn)
		{
			// The button reuses the keyboard search path; the null event is never read there.
			onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}//end onClick(v)
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Only edits made while the search box has focus are handled, so programmatic clears from
		// other views do not start a search.
		View currentFocusView = getCurrentFocus();
		
		if (currentFocusView == mapKeywordSearchEdit)
		{
			// Whitespace-only text counts as empty, for example "   " hides both buttons.
			boolean keywordIsEmpty = StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString().trim());
			keywordDelBtn.setVisibility(keywordIsEmpty ? View.GONE : View.VISIBLE);
			// The search button always mirrors the clear button's visibility.
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());
			
			if (keywordIsEmpty)
			{
				// Emptying the box sends an empty keyword to the hosted widget at once.
				onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			// Only a hosted child that implements ExecuteActionAble receives the keyword;
			// otherwise the search is ignored.
			if (linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ExecuteActionAble)
			{
				((ExecuteActionAble)linearLayoutController.getChildAt(0)).executeAction(v.getText().toString().trim());
			}
		}
		
		// Returning false leaves the keyboard's default handling of the action in place.
		return false;
	}
	
	@Override
	public void onOperateBarChanged(int index, String text, Animation anim)
	{
		// Every tab except ask resets the search state and the header; with index 3, for example,
		// the header switches to the catalog title with count "0".
		if (index != OPERATE_ASK_ACTION)
		{
			mapKeywordSearchEdit.setText("");
			keywordDelBtn.setVisibility(View.GONE);
			mapKeywordSearchBtn.setVisibility(View.GONE);
			executeAction(index == OPERATE_CATEGORY ? HEAD_INFO_CATALOG : HEAD_INFO_KNOW_QUES, "0");
		}
		
		if (index == OPERATE_WAIT_SOLVE)
		{
			// "PENDING" and "SOLVED" select which questions the list widget loads.
			linearLayoutController.show(new KnowQuestionInfoListWidget(linearLayoutController, knowCatalog, "PENDING"), anim);
		}
		else if (index == OPERATE_ASK_ACTION)
		{
			// Set before starting the editor so that the return trip through onResume restores the
			// tab.
			getBackAble = true;
			Intent mIntent = new Intent(this, AskQuestionEditActivity.class);
			int intentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
			mIntent.addFlags(intentFlag);
			startActivity(mIntent);
		}
		else if (index == OPERATE_SOLVED)
		{
			linearLayoutController.show(new KnowQuestionInfoListWidget(linearLayoutController, knowCatalog, "SOLVED"), anim);
		}
		else if (index == OPERATE_CATEGORY)
		{
			// Unlike the lists, the catalog widget is not given knowCatalog.
			linearLayoutController.show(new KnowQuestionCatalogWidget(linearLayoutController), anim);
		}
	}
}
