/*
 * Lays out tabs in a horizontal row; each tab is a FrameLayout holding a background ImageButton
 * with a centered label over it. addTabBarItems discards any existing tabs, builds one per text,
 * and selects a starting tab. A tap on a tab's button reaches onClick, which maps the button to
 * its parent tab and selects it. Selection marks that button as selected, recolors every label,
 * records the previous and current index, and, when requested and the index changed, passes the
 * listener a slide-in animation chosen by direction, or null on the first selection.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;

/**
 * <ul>
 * 基于选项卡实现定制分页的控制类实现
 * <hr>
 * <li>增 提供基于资源ID实现函数</li>
 * <li>加 提供分页切换后事件句柄</li>
 * </ul>
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class TabBarWidget extends LinearLayout implements View.OnClickListener {

	// 上一个被选择项索引
	private int lastTabItemIndex = -1;
	// 当前选择项索引
	private int currentTabItemIndex = -1;

	// 事件句柄
	private OnTabBarChangedListener onTabBarChangedListener;

	public TabBarWidget(Context context) {
		super(context);
		this.layout(context);
	}

	public TabBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layout(context);
	}

	public TabBarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.layout(context);
	}

	private void layout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * 通过{@link TabBarWidget}标签对应的文本与背景样式添加选项标签
	 * 
	 * @param tabItemTexts
	 *            指定当前添加选项标签对应的文本,通过{@link StringUtil#getText(int, String...)}获取
	 * @param tabItemBgResIds
	 *            指定当前添加选项标签对应的背景样式
	 * @param selectedTabItemIndex
	 *            默认选项所在的索引，0<=x<tabItemTexts.length
	 * @param executeChangedListener
	 *            为true时，更改默认选中项时激发分页事件句柄，否则不执行操作
	 */
	public void addTabBarItems(String[] tabItemTexts, int[] tabItemBgResIds, int selectedTabItemIndex, boolean executeChangedListener) {
		// 先清除当前容器内的所有(选项)子视图
		if (this.getChildCount() > 0) {
			// Old tabs are dropped so indices in the new set restart at 0 and match child
			// positions.
			this.removeAllViews();
		}

		if (tabItemTexts == null || tabItemTexts.length == 0) {
			// With no texts the bar is left empty and no selection is made.
			return;
		}

		// tabItemBgResIds must hold at least as many entries as tabItemTexts, or indexing it
		// throws.
		for (int i = 0; i < tabItemTexts.length; i++) {
			// Each tab receives an equal share of 320 passed to BaseApplication.getWidth; for
			// example, 4 tabs give getWidth(80.0F) each.
			this.addView(new TabItemLayout(this.getContext(), i, tabItemTexts[i], tabItemBgResIds[i]), new LinearLayout.LayoutParams(BaseApplication.getWidth(320.0F / tabItemTexts.length), LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// 选中指定的选项
		this.selectTabItem(selectedTabItemIndex, executeChangedListener);
	}

	/**
	 * 通过{@link TabBarWidget}标签对应的文本资源ID与背景样式资源ID添加选项标签，<br />
	 * 其实现函数 {@link TabBarWidget#addTabBarItems(String[], int[], int, boolean)}
	 * 
	 * @param tabItemTextResIds
	 * @param tabItemBgResIds
	 * @param selectedTabItemIndex
	 *            默认选项所在的索引，0<=x<tabItemTexts.length
	 * @param executeChangedListener
	 *            为true时，更改默认选中项时激发分页事件句柄，否则不执行操作
	 * @see #addTabBarItems(String[], int[], int, boolean)
	 */
	public void addTabBarItems(int[] tabItemTextResIds, int[] tabItemBgResIds, int selectedTabItemIndex, boolean executeChangedListener) {
		String[] tabItemTexts = null;
		// A null or empty id array leaves tabItemTexts null, so the String overload only clears
		// the bar and returns.
		if (tabItemTextResIds != null && tabItemTextResIds.length != 0) {
			tabItemTexts = new String[tabItemTextResIds.length];
		}
		if (tabItemTexts != null) {
			for (int i = 0; i < tabItemTextResIds.length; i++) {
				// An id of 0 yields a null text; the tab is still created, with no label.
				tabItemTexts[i] = tabItemTextResIds[i] == 0 ? null : StringUtil.getText(tabItemTextResIds[i]);
			}
		}

		this.addTabBarItems(tabItemTexts, tabItemBgResIds, selectedTabItemIndex, executeChangedListener);
	}

	/**
	 * @功能描述 设置当前选项卡选中项更改后事件句柄
	 * @param onTabBarChangedListener
	 */
	public void setOnTabBarChangedListener(OnTabBarChangedListener onTabBarChangedListener) {
		this.onTabBarChangedListener = onTabBarChangedListener;
	}

	/**
	 * @功能描述 获取上一个被选择项索引
	 * @return 表示当前选择项已被改变过，当前值表示改变前的索引；否则表示当前选择项未曾被改变过，需要通过
	 *         {@link #getCurrentTabItemIndex()}来获取当前索引
	 * @see #getCurrentTabItemIndex()
	 */
	public int getLastTabItemIndex() {
		return lastTabItemIndex;
	}

	/**
	 * @功能描述 获取当前选择项索引
	 * @return
	 */
	public int getCurrentTabItemIndex() {
		return currentTabItemIndex;
	}

	/**
	 * 选中指定的选项标签
	 * 
	 * @param currentTabItemLayout
	 *            当前选择选项容器
	 * @param executeChangedListener
	 *            为true时，默认选中项被当前选项时激发分页事件句柄，否则不执行操作
	 */
	public void selectTabItem(TabItemLayout currentTabItemLayout, boolean executeChangedListener) {
		// With no tabs nothing changes, including the recorded indices.
		if (this.getChildCount() > 0) {
			TabItemLayout currentChild = null;

			for (int i = 0; i < this.getChildCount(); i++) {
				// The cast assumes every child was added by addTabBarItems; the code expects child
				// 0 to be the button and child 1 the label.
				currentChild = (TabItemLayout) this.getChildAt(i);
				// 基于切换样式的标志
				currentChild.getChildAt(0).setSelected(currentChild == currentTabItemLayout);
				// 切换按钮选中时文本的颜色
				ViewProcessUtil.setTextColor((TextView) currentChild.getChildAt(1), currentChild == currentTabItemLayout ? R.color.black : R.color.hint_5);
			}

			// Updated even when the same tab is selected again, so last then equals current.
			this.lastTabItemIndex = this.currentTabItemIndex;
			this.currentTabItemIndex = currentTabItemLayout.index;
			// 激发切换后事件
			if (executeChangedListener && this.lastTabItemIndex != this.currentTabItemIndex && this.onTabBarChangedListener != null) {
				Animation animation = null;
				// Example: from 1 to 3 loads enter_from_right, from 3 to 0 enter_from_left; when
				// last is -1 (first selection) animation stays null.
				if (this.lastTabItemIndex > -1) {
					// 基于当前索引值来判断，如当前索引>上一个索引时，则从右进入
					animation = AnimationUtils.loadAnimation(this.getContext(), this.currentTabItemIndex > this.lastTabItemIndex ? R.anim.enter_from_right : R.anim.enter_from_left);
				}
				// Reports the index and text stored on the tab itself, which are the values given
				// when it was built.
				onTabBarChangedListener.onTabBarChanged(currentTabItemLayout.index, currentTabItemLayout.text, animation);
			}
		}
	}

	/**
	 * 选中指定的选项标签，executeChangedListener为true时激发选项切换后事件句柄
	 * 
	 * @param index
	 *            该索引值对应于在调用
	 *            {@link #addTabBarItems(String[], int[], int, boolean)} 或
	 *            {@link #addTabBarItems(int[], int[], int, boolean)} 时的参数 ，
	 *            如果index等于-1将不执行操作
	 */
	public void selectTabItem(int index, boolean executeChangedListener) {
		// Only -1 is skipped; any other index outside 0 to count−1 makes getChildAt return null,
		// and the call then fails when reading its index.
		if (index != -1) {
			this.selectTabItem((TabItemLayout) this.getChildAt(index), executeChangedListener);
		}
	}

	@Override
	public void onClick(View v) {
		// v is a tab's ImageButton, whose parent is its TabItemLayout; user taps always request
		// the change event.
		this.selectTabItem((TabItemLayout) v.getParent(), true);
	}

	/**
	 * <ul>
	 * 选项标签容器布局定义
	 * <hr>
	 * </ul>
	 * 
	 */
	private final class TabItemLayout extends FrameLayout {

		/**
		 * Position of this tab in the bar, equal to its child index because tabs are added in
		 * order.
		 */
		private int index;
		private String text;

		/**
		 * @param context
		 * @param index
		 *            当前选项标签对应的索引
		 * @param text
		 *            选项标签对应的文本
		 * @param bgId
		 *            选项标签对应的背景样式
		 */
		public TabItemLayout(Context context, int index, String text, int bgId) {
			super(context);

			this.index = index;
			this.text = text;

			ImageButton clickAreaBtn = new ImageButton(context);
			// 定制样式资源
			clickAreaBtn.setBackgroundResource(bgId);
			// Only the button listens for clicks; onClick depends on it being a direct child of
			// this tab.
			clickAreaBtn.setOnClickListener(TabBarWidget.this);
			this.addView(clickAreaBtn, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// Added second, so it is child 1 and is drawn over the button.
			TextView textView = new TextView(context);
			ViewProcessUtil.setTextColor(textView, R.color.black);
			ViewProcessUtil.setTextSizeByDip(textView, R.dimen.font_size_14);
			textView.setText(text);
			textView.setGravity(Gravity.CENTER);
			this.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

	}// end class

	/**
	 * <ul>
	 * 当前选项卡分页切换后事件句柄
	 * <hr>
	 * <li>加 当前选项卡分页切换后事件句柄</li>
	 * </ul>
	 * 
	 */
	public static interface OnTabBarChangedListener {

		/**
		 * 当分页切换后激发此事件处理
		 * 
		 * @param tabItemIndex
		 *            当前选项卡对应的索引
		 * @see {@link TabItemLayout#index}
		 * @param tabItemText
		 *            当前选项卡对应的文本信息
		 * @see {@link TabItemLayout#text}
		 * @param animation
		 *            在进入之前的动画效果，只有当上一个索引不等于-1
		 * @see {@link TabBarWidget#getLastTabItemIndex()}
		 *      时，当前animation参数不会为null，否则表明当前选项是第一次加载
		 */
		public void onTabBarChanged(int tabItemIndex, String tabItemText, Animation animation);

	}

}// end class
