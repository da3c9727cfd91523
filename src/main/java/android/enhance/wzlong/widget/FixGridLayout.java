/*
 * A vertical LinearLayout that wraps added children into horizontal rows using each child's
 * declared layout width rather than a measured one. Every add goes through addCurrentParentLayout,
 * which either opens a new horizontal row or adds the width to the current row's running total.
 * Row margins and gravity apply only to rows created after they are set.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class FixGridLayout extends LinearLayout {

	/*
	 * 属性
	 */

	/**
	 * 当前父元素
	 */
	private LinearLayout currentParentLayout;

	/**
	 * 已累加向当前元素添加的子元素总宽度
	 */
	private int addedTotalWidth;
	
	/**
	 * 每行最大允许的子元素总宽度
	 */
	private int addAbleWidth;

	private int topMarginsVal;

	private int bottomMarginsVal;

	/*
	 * 初始化
	 */

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}

	public FixGridLayout(Context context) {
		super(context);
		layout(context);
	}
	
	private void layout(Context context) {
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/*
	 * 设置属性值
	 */

	public void setTopMarginsVal(int topMarginsVal) {
		this.topMarginsVal = topMarginsVal;
	}

	public void setBottomMarginsVal(int bottomMarginsVal) {
		this.bottomMarginsVal = bottomMarginsVal;
	}

	/*
	 * 公共方法
	 */
	
	/**
	 * 判断当前父元素否存在(是否需要新建)并新建
	 * @param childViewWidth
	 * @param gravity
	 */
	private void addCurrentParentLayout(int childViewWidth, int gravity) {
		// The row width is worked out once from the declared width minus padding, and 0 means not
		// yet computed. Example: width 600 with padding 20 per side gives 560; children of 200
		// fill a row at 200 and 400, and the third (600 > 560) starts a new row.
		if (addAbleWidth == 0)
			addAbleWidth = getLayoutParams().width - getPaddingLeft() - getPaddingRight();
		if (currentParentLayout == null || addedTotalWidth + childViewWidth > addAbleWidth) {
			currentParentLayout = new LinearLayout(getContext());
			currentParentLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (gravity != 0) {
				currentParentLayout.setGravity(gravity);
			}
			LayoutParams currentParentLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			currentParentLayoutParams.setMargins(0, topMarginsVal, 0, bottomMarginsVal);
			addView(currentParentLayout, currentParentLayoutParams);
			// A new row's running total starts at the width of the child that opened it.
			addedTotalWidth = childViewWidth;
		} else {
			addedTotalWidth += childViewWidth;
		}
	}
	
	/**
	 * 添加子元素(自动获取布局)
	 * @param childView
	 * @param gravity
	 */
	public void addChildView(View childView, int gravity) {
		// Reads the child's existing layout params, so the child must already have them.
		addCurrentParentLayout(childView.getLayoutParams().width, gravity);
		currentParentLayout.addView(childView);
	}
	
	/**
	 * 添加子元素
	 * @param childView
	 * @param childLayoutParams
	 * @param gravity
	 */
	public void addChildView(View childView, ViewGroup.LayoutParams childLayoutParams, int gravity) {
		addCurrentParentLayout(childLayoutParams.width, gravity);
		currentParentLayout.addView(childView, childLayoutParams);
	}
	
}
