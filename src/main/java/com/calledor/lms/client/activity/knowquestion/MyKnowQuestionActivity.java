/*
 * Shows a screen with a header, a keyword search box and a two-tab bottom bar, and puts one
 * KnowQuestionInfoListWidget in linearLayoutController for the selected tab, built with
 * "MYPROVIDE" or "MYANSWER". Choosing a tab clears the search box and sets the header count to "0"
 * before the new list is shown. A search, whether from the keyboard's search action, the search
 * button or clearing the text, passes the trimmed keyword to the controller's first child when
 * that child implements ExecuteActionAble. onDestroy runs that child's destroy callbacks when it
 * is a ViewActivityController.
 */
package com.calledor.lms.client.activity.knowquestion;

import android.annotation.SuppressLint;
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
import com.calledor.lms.client.widget.BottomOperateBarWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.knowquestion.KnowQuestionInfoListWidget;

/**
 * 我的问答
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class MyKnowQuestionActivity extends LearnMateActivity implements ExecuteActionAble,
		View.OnClickListener, TextWatcher, TextView.OnEditorActionListener,
		BottomOperateBarWidget.OnOperateBarChangedListener {
	//我提问的
	public static final int OPERATE_MYPROVIDED = 0;
	//我回答的
	public static final int OPERATE_MYANSWERED = 1;
	//顶部标题
	private TextView headTextView;
	//右上角按钮
	private Button rightTopBtn;
	//返回按钮
	private ImageButton getBackBtn;
	//搜索控件
	private EditText mapKeywordSearchEdit;
	//删除关键字button
	private ImageButton keywordDelBtn;
	//关键字搜索button
	private Button mapKeywordSearchBtn;
	//线性布局控制器(控制内容显示的控件)
	private LinearLayoutController linearLayoutController;
	//底部切换条
	private BottomOperateBarWidget bottomOperateBarWidget;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_center);

		headTextView=(TextView)findViewById(R.id.headTextViewId);
		
		//返回按钮并设置事件
		getBackBtn=(ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		//右上角按钮(隐藏)
		rightTopBtn=(Button)findViewById(R.id.rightTopBtnId);
		rightTopBtn.setVisibility(View.GONE);
		
		//搜索控件
		mapKeywordSearchEdit=(EditText)findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);
		
		//删除关键字button
		keywordDelBtn=(ImageButton)findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);
		
		//关键字搜索button
		mapKeywordSearchBtn=(Button)findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);
		
		//线性布局控制器
		linearLayoutController=(LinearLayoutController)findViewById(R.id.linearLayoutControllerId);
		
		bottomOperateBarWidget=(BottomOperateBarWidget)findViewById(R.id.bottomOperateBarWidgetId);
		bottomOperateBarWidget.setOnOperateBarChangedListener(this);
		// The icon, text, background and size arrays are matched by index, so index 0 pairs with
		// OPERATE_MYPROVIDED and index 1 with OPERATE_MYANSWERED, the positions
		// onOperateBarChanged tests. The starting tab comes from the BOTTOM_OPERATE_FLAG intent
		// extra and defaults to OPERATE_MYPROVIDED.
		bottomOperateBarWidget.addOperateBarTexts(new int[]{R.drawable.bottom_wait_solve, R.drawable.bottom_solved}, 
				new int[]{R.string.myProvided, R.string.myAnswered}, new int[]{R.drawable.bottom_operate_bg,
				R.drawable.bottom_operate_bg}, new float[][]{{24, 24}, {24, 24}},
				getIntent().getIntExtra("BOTTOM_OPERATE_FLAG", OPERATE_MYPROVIDED), true);
	}

	@Override
	protected void onDestroy() {
		// Only child 0 is treated as the current content, as in onEditorAction. Its before and
		// after callbacks run in that order ahead of super.onDestroy, and nothing runs when the
		// controller is empty.
		if (linearLayoutController.getChildCount() > 0 &&
				linearLayoutController.getChildAt(0) instanceof ViewActivityController) {
			ViewActivityController viewActivityController=(ViewActivityController)
					linearLayoutController.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public void executeAction(Object... params) {
		// params[1] is cast to String and must exist, so callers pass at least two arguments;
		// params[0] is not read. For example, executeAction(0, "0") puts "0" into the knowCount
		// text after the myKnow title.
		String headString=StringUtil.getText(R.string.myKnow, new String[0]);
		headString+=StringUtil.getText(R.string.knowCount, new String[]{(String)params[1]});
		headTextView.setText(headString);		
	}
	
	@Override
	public void onClick(View view) {
		// Views are matched by reference against the stored fields, and clicks from any other view
		// are ignored.
		if (view==getBackBtn) {
			hiddenKeyboard();
			finish();
		}else if (view==keywordDelBtn) {
			// Setting empty text fires afterTextChanged, which reruns the search with an empty
			// keyword only if the box already has focus. The explicit GONE below covers the case
			// where it does not.
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			keywordDelBtn.setVisibility(View.GONE);
		}else if (view==mapKeywordSearchBtn) {
			// Routes through the same path as the keyboard search key, so the button and the key
			// behave alike.
			onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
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
		// The focus check keeps text changes made while the box is unfocused from changing button
		// visibility or starting a search.
		if (getCurrentFocus()==mapKeywordSearchEdit) {
			boolean isEmpty=StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString().trim());
			keywordDelBtn.setVisibility(isEmpty?View.GONE:View.VISIBLE);
			// The search button mirrors the delete button, so both show only for non-blank text; "
			// " trims to empty and hides both.
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());
			if (isEmpty) {
				//关键字清空时重新搜索全部
				onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH &&
				linearLayoutController.getChildCount() > 0 &&
				linearLayoutController.getChildAt(0) instanceof ExecuteActionAble) {
			((ExecuteActionAble)linearLayoutController.getChildAt(0)).executeAction(v.getText().toString().trim());
		}
		// Returning false leaves the action unconsumed, so the editor still applies its default
		// handling.
		return false;
	}

	@Override
	public void onOperateBarChanged(int pos, String text, Animation anim) {
		mapKeywordSearchEdit.setText("");
		keywordDelBtn.setVisibility(View.GONE);
		mapKeywordSearchBtn.setVisibility(View.GONE);	
		// Resets the header count to "0" for the tab about to be shown.
		executeAction(0, "0");
		//我提问的
		if (pos == OPERATE_MYPROVIDED) {
			// Positions other than 0 and 1 leave the current content unchanged.
			linearLayoutController.show(new KnowQuestionInfoListWidget(linearLayoutController, null, 
					"MYPROVIDE"), anim);
		//我回答的
		}else if (pos == OPERATE_MYANSWERED) {
			linearLayoutController.show(new KnowQuestionInfoListWidget(linearLayoutController, null, 
					"MYANSWER"), anim);
		}
	}

}
