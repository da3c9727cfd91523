/*
 * Builds a vertical white list of tappable rows from parallel arrays of codes and captions. Each
 * row has a full-width, left-aligned text button, a right arrow and thin border lines.
 * reloadFunItemBtn clears the existing rows and adds one inner FunItemLayout per index; the
 * int-array overload resolves string resources first and then delegates. Each row reports clicks
 * with its index, code, caption and button to the single listener stored by
 * setOnFunItemBtnClickListener. The listener is read at click time, so it can be set before or
 * after the rows are loaded.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calledor.lms.client.R;

@SuppressLint({"NewApi", "ResourceAsColor", "RtlHardcoded"})
public class FunItemBtnWidget extends LinearLayout{

	// Pixel sizes from BaseApplication.getWidth, computed once in each constructor and shared by
	// all rows.
	private final int dp_0_5;
	private final int dp_1;
	private final int dp_8_5;
	private final int dp_15;
	private final int dp_16;
	private final float funItemBtnHeight=44f;
	// While this is null, row clicks are ignored.
	private OnFunItemBtnClickListener onFunItemBtnClickListener;
	
	public FunItemBtnWidget(Context context) {
		super(context);
		this.dp_0_5=BaseApplication.getWidth(0.5f);
		this.dp_1=BaseApplication.getWidth(1);
		this.dp_8_5=BaseApplication.getWidth(8.5f);
		this.dp_15=BaseApplication.getWidth(15);
		this.dp_16=BaseApplication.getWidth(16);
		layout();
	}
	
	public FunItemBtnWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dp_0_5=BaseApplication.getWidth(0.5f);
		this.dp_1=BaseApplication.getWidth(1);
		this.dp_8_5=BaseApplication.getWidth(8.5f);
		this.dp_15=BaseApplication.getWidth(15);
		this.dp_16=BaseApplication.getWidth(16);
		layout();
	}
		
	public FunItemBtnWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.dp_0_5=BaseApplication.getWidth(0.5f);
		this.dp_1=BaseApplication.getWidth(1);
		this.dp_8_5=BaseApplication.getWidth(8.5f);
		this.dp_15=BaseApplication.getWidth(15);
		this.dp_16=BaseApplication.getWidth(16);
		layout();
	}
	
	private void layout(){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		ViewProcessUtil.setViewBackgroundColor(this , R.color.white);
	}
	
	// Old rows are always removed first; new rows are added only when both arrays are non-null and
	// of equal length, otherwise the widget ends empty. The last index is flagged so its row gets
	// the thicker bottom line.
	public void reloadFunItemBtn(String [] funBtnCodes, String [] funBtnCaptionNames){
		if(this.getChildCount() > 0){
			this.removeAllViews();
		}
		if(funBtnCodes != null && funBtnCaptionNames != null && funBtnCodes.length == funBtnCaptionNames.length){
			for(int i = 0 ; i < funBtnCodes.length ; i++){
				this.addView(new FunItemLayout(getContext(), i , (i + 1) == funBtnCodes.length, funBtnCodes[i], funBtnCaptionNames[i]));
			}
		}
	}
	
	

	// A null or empty resource array just clears the rows; otherwise each id is turned into text
	// in order, so a length mismatch with the codes still ends in an empty widget through the
	// delegate.
	public void reloadFunItemBtn(String [] funBtnCodes, int [] funBtnCaptionNameRess){
		if(funBtnCaptionNameRess != null && funBtnCaptionNameRess.length > 0){
			String [] funBtnCaptionNames = new String[funBtnCaptionNameRess.length];
			for(int i = 0 ; i < funBtnCaptionNameRess.length ; i++){
				funBtnCaptionNames[i] = StringUtil.getText(funBtnCaptionNameRess[i]);
			}
			this.reloadFunItemBtn(funBtnCodes, funBtnCaptionNames);
		}else{
			if(this.getChildCount() > 0){
				this.removeAllViews();
			}
		}
	}
	
	
	// One row; it keeps its index, code and caption so the click callback can report them.
	private final class FunItemLayout extends RelativeLayout implements OnClickListener{
		
		private String code;
		private String text;
		private Button funtemBtn;
		private int index;
		private boolean isLast;
		
		public FunItemLayout(Context context, int index, boolean isLast, String code ,String text) {
			super(context);
			this.index=index;
			this.isLast=isLast;
			this.code=code;
			this.text=text;
			layout(context);
		}
		
		private void layout(Context context){
			// Base height is 44.5 for middle rows and 45 for the last, plus 1 for the first, which
			// matches the line thicknesses below. Example: three rows give 45.5, 44.5 and 45; a
			// single row (first and last) gives 46.
			float h=isLast?45f:44.5f;
			if(this.index==0){
				h +=1f;
			}
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
					BaseApplication.getWidth(h)));
			funtemBtn=new Button(context);
			ViewProcessUtil.setTextColor(funtemBtn, R.color.black);
			ViewProcessUtil.setTextSizeByDip(funtemBtn, R.dimen.font_size_16);
			funtemBtn.setText(this.text);
			funtemBtn.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			// The left inset matches the arrow's right margin, so the text and arrow sit
			// symmetrically.
			funtemBtn.setPadding(dp_16,0,0,0);
			funtemBtn.setBackgroundResource(R.drawable.trans_btn_bg_2);
			funtemBtn.setOnClickListener(this);
			android.widget.RelativeLayout.LayoutParams funItemBtnParams=
					new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			funItemBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The button fills the row and is added first, so the arrow and lines added later draw
			// over it.
			addView(funtemBtn, funItemBtnParams);
			
			ImageView rightArrow=new ImageView(context);
			rightArrow.setBackgroundResource(R.drawable.right_arrow);
			android.widget.RelativeLayout.LayoutParams rightArrowParams=new android.widget.RelativeLayout.LayoutParams(
					dp_8_5, dp_15);
			rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightArrowParams.rightMargin=dp_16;
			addView(rightArrow, rightArrowParams);
			
			// Only the first row gets a top line; each row's bottom line serves as the divider
			// above the next row, avoiding doubled lines.
			if(this.index==0){
				ImageView upLine=new ImageView(context);
				ViewProcessUtil.setViewBackgroundColor(upLine, R.color.line_1);
				android.widget.RelativeLayout.LayoutParams upLineParams=
						new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp_1);
				upLineParams.addRule(ALIGN_PARENT_TOP);
				upLineParams.addRule(CENTER_HORIZONTAL);
				addView(upLine, upLineParams);
			}
			
			ImageView downLine=new ImageView(context);
			ViewProcessUtil.setViewBackgroundColor(downLine, R.color.line_1);
			android.widget.RelativeLayout.LayoutParams downLineParams=
					new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,isLast?dp_1:dp_0_5);
			downLineParams.addRule(ALIGN_PARENT_BOTTOM);
			downLineParams.addRule(CENTER_HORIZONTAL);
			addView(downLine, downLineParams);
			
			// Left and right lines on every row join into continuous side borders.
			ImageView leftLine=new ImageView(context);
			ViewProcessUtil.setViewBackgroundColor(leftLine, R.color.line_1);
			android.widget.RelativeLayout.LayoutParams leftLineParams=
					new android.widget.RelativeLayout.LayoutParams(dp_1, LayoutParams.MATCH_PARENT);
			leftLineParams.addRule(ALIGN_PARENT_LEFT);
			leftLineParams.addRule(CENTER_VERTICAL);
			addView(leftLine, leftLineParams);
			
			ImageView rightLine=new ImageView(context);
			ViewProcessUtil.setViewBackgroundColor(rightLine, R.color.line_1);
			android.widget.RelativeLayout.LayoutParams rightLineParams=
					new android.widget.RelativeLayout.LayoutParams(dp_1, LayoutParams.MATCH_PARENT);
			rightLineParams.addRule(ALIGN_PARENT_RIGHT);
			rightLineParams.addRule(CENTER_VERTICAL);
			addView(rightLine, rightLineParams);
		}
		@Override
		public void onClick(View clickedView) {
			// Reports this row's own button, so the listener can change that button directly.
			if(onFunItemBtnClickListener != null){
				onFunItemBtnClickListener.onFunItemBtnClick(this.index, this.code, this.text, this.funtemBtn);
			}
		}
	}
	
	public void setOnFunItemBtnClickListener(OnFunItemBtnClickListener listener){
		this.onFunItemBtnClickListener=listener;
	}
	
	
	// Callback for a tapped row; index is the row's position in the arrays last passed to
	// reloadFunItemBtn.
	public static interface OnFunItemBtnClickListener {
		
		public void onFunItemBtnClick(int index, String code, String text, Button funItemBtn);
		
	}
}
