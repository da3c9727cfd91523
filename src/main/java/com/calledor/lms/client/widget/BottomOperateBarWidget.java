/*
 * Bottom tab bar: addOperateBarTexts replaces the children with one OperateLayout per text, then
 * selects an initial item. Selecting an item, by click or by index, marks that item's button and
 * icon as selected and moves currentOperateFlag into lastOperateFlag. When asked to, and the index
 * changed, it notifies the listener with the item's index, text and a slide animation. The texts
 * array sets the item count, so the image, background and size arrays must be at least as long.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;

/**
 * 底部操作栏图标 控件
 *
 *
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class BottomOperateBarWidget extends LinearLayout implements View.OnClickListener{
	private int lastOperateFlag = -1;
	private int currentOperateFlag = -1;
	private OnOperateBarChangedListener onOperateBarChangedListener;

	public BottomOperateBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}

	public BottomOperateBarWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}

	public BottomOperateBarWidget(Context context) {
		super(context);
		layout(context);
	}

	/**
	 * @param context 上下文
	 */
	private void layout(final Context context){
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * 增加底部操作栏图标
	 * @param imgBgResIds 需要显示的图片资源ID
	 * @param texts 需要显示的描述文本数组
	 * @param bottomBgResIds 选中后的底部背景资源id
	 * @param imgWidthHeightDps 图片宽高Dp数组 imgWidthHeightDps[0]为图片宽，imgWidthHeightDps[1]为图片高
	 * @param operateFlag 选中操作栏标记(-1表示无选中项)
	 */
	public void addOperateBarTexts(int[] imgBgResIds, String[] texts, int[] bottomBgResIds, float[][] imgWidthHeightDps, int operateFlag, boolean executeOperateBarChangedEvent){
		// Children are cleared before the empty check, so a null or empty text array leaves an
		// empty bar with the selection flags untouched.
		if(getChildCount() > 0){
			removeAllViews();
		}

		if(texts == null || texts.length == 0){
			return;
		}
		for(int i = 0; i < texts.length; i++){
			OperateLayout operateLayout = new OperateLayout(getContext(), i, imgBgResIds[i], texts[i], bottomBgResIds[i],
					imgWidthHeightDps[i][0], imgWidthHeightDps[i][1]);
			// Items share the width equally: BaseApplication.getWidth is given 320 divided by the
			// count, e.g. 80 for four items, and each item fills the bar's height.
			addView(operateLayout, new LinearLayout.LayoutParams(
					BaseApplication.getWidth(320.0f / texts.length), LinearLayout.LayoutParams.FILL_PARENT));
		}
		selectOperateFlag(operateFlag, executeOperateBarChangedEvent);
	}

	/**
	 * 增加底部操作栏图标
	 * @param imgBgResIds 需要显示的图片资源ID
	 * @param textResIds 需要显示的描述文本资源ID数组(0表示无文本)
	 * @param bottomBgResIds 选中后的底部背景资源id
	 * @param imgWidthHeightDps 图片宽高Dp数组 imgWidthHeightDps[0]为图片宽，imgWidthHeightDps[1]为图片高
	 * @param operateFlag 选中操作栏标记(-1表示无选中项)
	 */
	public void addOperateBarTexts(int[] imgBgResIds, int[] textResIds, int[] bottomBgResIds, float[][] imgWidthHeightDps, int operateFlag, boolean executeOperateBarChangedEvent){
		// A null or empty id array is passed on as null texts, which empties the bar. An id of 0
		// becomes a null text, so that item shows only its icon.
		String[] texts = (textResIds == null || textResIds.length == 0 ? null : new String[textResIds.length]);
		if(texts != null){
			for(int i = 0; i < textResIds.length; i++){
				texts[i] = (textResIds[i] == 0 ? null : StringUtil.getText(textResIds[i]));
			}
		}
		addOperateBarTexts(imgBgResIds, texts, bottomBgResIds, imgWidthHeightDps, operateFlag, executeOperateBarChangedEvent);
	}

	public void setOnOperateBarChangedListener(OnOperateBarChangedListener onOperateBarChangedListener){
		this.onOperateBarChangedListener = onOperateBarChangedListener;
	}

	/**
	 * 获取上次操作栏标记(当前选中项前一项)
	 * @return
	 */
	public int getLastOperateFlag(){
		return lastOperateFlag;
	}

	/**
	 * 获取当前操作栏标记
	 * @return
	 */
	public int getCurrentOperateFlag(){
		return currentOperateFlag;
	}

	/**
	 * 设置选中的操作栏
	 * @param operateLayout， 需要选中的操作栏
	 * @param executeOperateBarChangedEvent 是否执行切换事件
	 *
	 */
	public void selectOperateFlag(OperateLayout operateLayout, boolean executeOperateBarChangedEvent){
		if(getChildCount() > 0){
			for(int i = 0; i < getChildCount(); i++){
				OperateLayout _operateLayout = (OperateLayout)getChildAt(i);
				// Child 0 is the click-area button and child 1 the column whose first child is the
				// icon, matching the order OperateLayout adds them.
				_operateLayout.getChildAt(0).setSelected(_operateLayout == operateLayout);
				((LinearLayout)_operateLayout.getChildAt(1)).getChildAt(0).setSelected(_operateLayout == operateLayout);
			}
			// The flags move even when no event is sent. Reselecting the current item makes both
			// flags equal, e.g. 2 and 2, so no event fires for it.
			lastOperateFlag = currentOperateFlag;
			currentOperateFlag = operateLayout.index;
			if(executeOperateBarChangedEvent && lastOperateFlag != currentOperateFlag && onOperateBarChangedListener != null){
				Animation animation = null;
				// The first selection (previous -1) gets no animation. Otherwise moving to a
				// higher index, e.g. 1 to 3, slides in from the right, and moving to a lower one
				// slides in from the left.
				if(lastOperateFlag > -1){
					animation = AnimationUtils.loadAnimation(getContext(),
							currentOperateFlag > lastOperateFlag ? R.anim.enter_from_right : R.anim.enter_from_left);
				}
				onOperateBarChangedListener.onOperateBarChanged(operateLayout.index, operateLayout.text, animation);
			}
		}
	}

	/**
	 * 设置选中的操作栏标记
	 * @param operateFlag 操作栏标记
	 * @param executeOperateBarChangedEvent 是否执行切换事件
	 *
	 */
	public void selectOperateFlag(int operateFlag, boolean executeOperateBarChangedEvent){
		// -1 means no selection, so nothing changes; any other value is used as the child position
		// of the item.
		if(operateFlag == -1){
			return;
		}
		selectOperateFlag((OperateLayout)getChildAt(operateFlag), executeOperateBarChangedEvent);
	}

	@Override
	public void onClick(View v) {
		// Only the click-area buttons register this listener, so the clicked view's parent is its
		// OperateLayout.
		selectOperateFlag((OperateLayout)v.getParent(), true);
	}

	// A FrameLayout stacking a full-size button, whose background shows the selected state and
	// takes clicks, beneath a centred vertical column of icon and optional label. index and text
	// are what the listener receives.
	private final class OperateLayout extends FrameLayout{
		private int index;
		private String text;
		public OperateLayout(final Context context, int index, final int imgBgResId, String text,
				final int bottomBgResId, final float imgWidthDp, final float imgHeightDp) {
			super(context);
			this.index = index;
			this.text = text;
		    // 增加点击区域
			final ImageButton clickAreaBtn = new ImageButton(context);
			clickAreaBtn.setBackgroundResource(bottomBgResId);
			clickAreaBtn.setOnClickListener(BottomOperateBarWidget.this);
			addView(clickAreaBtn, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			final LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setGravity(Gravity.CENTER);
			addView(mainLayout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			final ImageView imgFlagView = new ImageView(context);
			imgFlagView.setBackgroundResource(imgBgResId);
			mainLayout.addView(imgFlagView, new LinearLayout.LayoutParams(
					BaseApplication.getWidth(imgWidthDp), BaseApplication.getWidth(imgHeightDp)));
			if(!StringUtil.isEmpty(text)){
			   final TextView textView = new TextView(context);
			   ViewProcessUtil.setTextColor(textView, R.color.white);
			   ViewProcessUtil.setTextSizeByDip(textView, R.dimen.font_size_13);
			   textView.setText(text);
			   mainLayout.addView(textView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

    /**
	 * 底部操作栏切换事件
	 *
	 */
	public interface OnOperateBarChangedListener{
		/**
		 * text is null for an item built without a label, and animation is null when no item was
		 * selected before.
		 */
		public void onOperateBarChanged(int newOperateFlag, String text, Animation animation);
	}
}
