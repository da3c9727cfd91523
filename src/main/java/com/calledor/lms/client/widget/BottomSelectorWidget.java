/*
 * Shows a bottom sheet over a masking background, listing one row per option, each with a check
 * image and a text button. Every clickable view carries an Integer tag, and onClick switches on
 * it: 0 toggles the sheet's visibility, and 1..n marks that option as checked and reports it to
 * the listener. Call reloadSelector to rebuild the options. displaySortDialog and hiddenSortDialog
 * slide the content panel in and out. The whole widget only becomes GONE once the exit animation
 * has finished, through onAnimationEnd.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;

/** 
 * @ClassName: BottomSelectorWidget 
 * @Description: 排序选择器组件
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class BottomSelectorWidget extends RelativeLayout implements Animation.AnimationListener,View.OnClickListener{

	// Child 0 is kept across reloads. After reloadSelector, the remaining children alternate
	// between a divider (odd index) and an option row (even index).
	private LinearLayout sortContentLayout;//内容Layout
	private TextView titleTextView;
	private Button cancelSortBtn;
	// Tag value on the root view and the cancel button that toggles visibility. It is also the
	// index sent to the listener when the sheet is shown and when it finishes hiding.
	public static final int CANCEL_FLAG=0;
	private OnBottomSelectorClickListener onBottomSelectorClickListener;
	public BottomSelectorWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}

	public BottomSelectorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}

	public BottomSelectorWidget(Context context) {
		super(context);
		layout(context);
	}

	private void layout(Context context){
		ViewProcessUtil.setViewBackgroundColor(this,R.color.masking);
		// Tapping the mask outside the panel reaches onClick with tag 0, which hides the sheet
		// while it is visible.
		this.setTag(0);//若是点击了此项View,则关闭排序菜单
		this.setOnClickListener(this);
		LayoutInflater.from(context).inflate(R.layout.bottom_selector, this,true);
		
		sortContentLayout=(LinearLayout)findViewById(R.id.sortContentLayoutId);
		// The panel has no tag, so onClick returns at the tag check. Taps on empty panel areas are
		// consumed here instead of reaching the root view and closing the sheet.
		sortContentLayout.setOnClickListener(this);//防止按事件传递此组件由于onClick事件向下传递获取排序选择错误
		titleTextView=(TextView)sortContentLayout.findViewById(R.id.titleTextViewId);
		cancelSortBtn=(Button) sortContentLayout.findViewById(R.id.cancelSortBtnId);
		// Tag 0 makes the cancel button toggle the sheet the same way the mask does.
		cancelSortBtn.setTag(0);
		cancelSortBtn.setOnClickListener(this);
	}
	
	/**
	 * @Description 重置标题和取消按钮
	 * @param title 标题
	 * @param cancel 取消按钮标题
	 * @return void
	 * @level 1
	 */
	public final void setTitle(String title,String cancel){
		titleTextView.setText(title);
		cancelSortBtn.setText(cancel);
	}
	 
	/**
	 * @Description 重新加入选择器组件
	 * @param selectChilds selectChilds
	 * @param currentSelectedIndex 当前选择器的索引
	 * @return void
	 * @level 1
	 */
	public final void reloadSelector(String[] selectChilds,int currentSelectedIndex){
		
		// Counting down to index 1 keeps child 0 from the inflated layout, and removing from the
		// end keeps the remaining indices valid.
		for(int i=sortContentLayout.getChildCount()-1;i>0;i--){
			sortContentLayout.removeViewAt(i);
		}
		
		// With null or no options, only child 0 remains.
		if(selectChilds==null || selectChilds.length==0){
			return ;
		}
		
		Context context=getContext();
		for(int i=0;i<selectChilds.length;i++){

			//分割线
			ImageView horiLineImageView=new ImageView(context);
			ViewProcessUtil.setViewBackgroundColor(horiLineImageView,R.color.line_2);
			// Dividers land at odd indices, which the step-by-2 loop in onClick relies on.
			sortContentLayout.addView(horiLineImageView,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,BaseApplication.getWidth(0.5F)));
			
			//选择器线性布局
			LinearLayout sortLinearLayout=new LinearLayout(context);
			sortLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			sortLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			sortContentLayout.addView(sortLinearLayout,LayoutParams.WRAP_CONTENT,BaseApplication.getWidth(46.0F));
		
			ImageButton selectorImageBtn=new ImageButton(context);
			selectorImageBtn.setBackgroundResource(R.drawable.sort_check_bg);
			LinearLayout.LayoutParams selectorImageBtnParams=new LinearLayout.LayoutParams(BaseApplication.getWidth(22.0F),BaseApplication.getWidth(22.0F));
			selectorImageBtnParams.leftMargin=BaseApplication.getWidth(12.0F);
			// currentSelectedIndex is zero-based while tags are i+1. An index of -1 or one past
			// the end leaves no option checked.
			selectorImageBtn.setSelected(i==currentSelectedIndex);
			
			sortLinearLayout.addView(selectorImageBtn,selectorImageBtnParams);
			// Both buttons of a row share tag i+1, so 0 stays reserved for closing. For example,
			// the second option (i=1) gets tag 2, and the listener receives 2.
			selectorImageBtn.setTag(i+1);
			selectorImageBtn.setOnClickListener(this);
			
			Button sortTextBtn=new Button(context);
	    	sortTextBtn.setPadding(BaseApplication.getWidth(2.0F), 0, BaseApplication.getWidth(2.0F), 0);
			sortTextBtn.setBackgroundResource(R.drawable.trans_btn_bg_1);
			ViewProcessUtil.setTextColor(sortTextBtn,R.color.black);
			ViewProcessUtil.setTextSizeByDip(sortTextBtn,R.dimen.font_size_16);
			sortTextBtn.setText(selectChilds[i]);
			
			LinearLayout.LayoutParams sortTextBtnParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			sortTextBtnParams.leftMargin=BaseApplication.getWidth(24.0F);
			sortLinearLayout.addView(sortTextBtn,sortTextBtnParams);
			sortTextBtn.setTag(i+1);
			sortTextBtn.setOnClickListener(this);
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The listener is attached only to the exit animation in hiddenSortDialog, so this runs
		// only after the panel has slid out, never after the enter animation.
		this.setVisibility(View.GONE);
		if(onBottomSelectorClickListener!=null){
			onBottomSelectorClickListener.onBottomSelectorClick(CANCEL_FLAG);
		}
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/** 
	 * @Description 隐藏排序对话框
	 * @return void
	 * @level 1
	 */
	public final void hiddenSortDialog(){
		Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.exit_to_bottom);  
		anim.setAnimationListener(this);
		// The widget stays VISIBLE until this animation ends.
		sortContentLayout.startAnimation(anim); 
	}
	
	/** 
	 * @Description 显示排序对话框
	 * @return void
	 * @level 1
	 */
	public final void displaySortDialog(){
		this.setVisibility(View.VISIBLE);
		if(onBottomSelectorClickListener!=null){
			// The listener receives CANCEL_FLAG on show as well, before the enter animation
			// starts.
			onBottomSelectorClickListener.onBottomSelectorClick(CANCEL_FLAG);
		}
		sortContentLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom));
	}
	
	/** 
	 * @Description 设置选择器监听对象
	 */
	public final void setOnBottomSelectorClickListener(
			OnBottomSelectorClickListener onBottomSelectorClickListener) {
		this.onBottomSelectorClickListener = onBottomSelectorClickListener;
	}

	@Override
	public void onClick(View v) {
		
		if(v.getTag()==null || !(v.getTag() instanceof Integer)){
			return ;
		}
		
		int flag=(Integer)v.getTag();
		if(flag!=0){
			// Option rows sit at even indices from 2. For example, three options put rows at 2, 4
			// and 6. Each row's child 0 is the image button, and only the one whose tag equals
			// flag ends up checked.
			for(int i=2;i<sortContentLayout.getChildCount();i+=2){
				ImageButton selectorImageBtn=(ImageButton)((LinearLayout)sortContentLayout.getChildAt(i)).getChildAt(0);
				selectorImageBtn.setSelected(flag==(Integer)selectorImageBtn.getTag());
			}

			if(onBottomSelectorClickListener!=null){
				// The reported index is 1-based; 0 only ever signals show or hide.
				onBottomSelectorClickListener.onBottomSelectorClick(flag);
			}
		}else{
			// A widget that is INVISIBLE matches neither branch and ignores the toggle.
			if(this.getVisibility()==View.VISIBLE){
				hiddenSortDialog();
			}else if(this.getVisibility()==View.GONE){
				displaySortDialog();
			}
		}
	}
	
	/**
	 * @ClassName: OnBottomSelectorClickListener 
	 */
	public interface OnBottomSelectorClickListener{
		/**
		 * @Description 选择器选择事件
		 * @param index 下标索引(0代表关闭)
		 * @return void
		 * @level 1
		 */
		public void onBottomSelectorClick(int index);
	}
}
