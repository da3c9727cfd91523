/*
 * Shows adapter items in a scrolling grid of one or more columns, vertical or horizontal, with
 * overscroll, fling, pull-to-load areas and a drawn scroll bar. Item i is placed in column i %
 * numColumns at row i / numColumns, inside an empty ItemMainLayout placeholder sized from the
 * adapter. Scrolling never moves single items: scrollChangeView applies one offset, totalMovedVal
 * stored on the adapter, to every column with scrollTo, clamps it and updates the scroll bar and
 * pull areas. Touches on contentLayout go through a GestureDetector: drags scroll directly, flings
 * start a VeloScrollTask thread that posts steps to the main Handler, and ACTION_UP runs
 * reboundAndReloadItem. After each move, loadItemView starts an AsyncLoadViewTask thread that
 * decides which placeholders get or lose their adapter view and posts those changes to the
 * Handler, while reboundLoadingData blocks touches and defers public scroll and adapter calls.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可滑动列表组件, 模拟GridView显示效果, 支持多列显示, 横向或纵向滑动<br>
 * Feature:<br>
 * 1) 使用GestureDetector手势处理监听器进行触摸事件处理<br>
 * 2) detail information see the comments within code<br>
 *
 */

@SuppressLint({"UseSparseArrays", "RtlHardcoded", "ClickableViewAccessibility"})
public class ScrollGridView extends RelativeLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {

	// These values are also handed to LinearLayout.setOrientation for the columns and the scroll
	// bar, where LinearLayout.HORIZONTAL is 0 and LinearLayout.VERTICAL is 1, so the two meanings
	// must stay in step.
	public static final int HORIZONTAL = 0; // 该组件横向排列时使用的常量值
	public static final int VERTICAL = 1; // 该组件纵向排列时使用的常量值

	// Read only in onFling, to decide whether the rebound that follows a fling may start a page
	// load through OnScrollLoadDataListener.
	public static final int VELO_SCROLLING_LOAD_DATA_NO = 1; // 快速滑动时不读取上一页或下一页数据
	public static final int VELO_SCROLLING_LOAD_DATA_TOP = 2; // 快速滑动至顶部时读取上一页数据
	public static final int VELO_SCROLLING_LOAD_DATA_BOTTOM = 3; // 快速滑动至底部时读取下一页数据
	public static final int VELO_SCROLLING_LOAD_DATA_ALL = 4; // 快速滑动至顶部或底部时都读取数据

	// Used as the retry interval of every deferred Runnable, as the poll interval while a fling
	// waits for its steps, and as the sleep between posted view creations.
	private final long postDelayedTime = 16; // 延时执行的间隔时间(ms)
	// Replaces postDelayedTime as the sleep between posted view creations in AsyncLoadViewTask
	// when reloadAllItemInd is set, spacing out work when no views are ever deleted.
	private final long asynLoadViewDelayedTime = 64; // 重新加载所有条目时异步加载视图的间隔时间(ms)
	// Starts at 1 so that an ACTION_UP with no earlier reported press or move sends no release
	// callback to onItemMovedListener.
	private int gridViewMovedActionFlag = 1; // 表示该组件本次触摸活动类型, 0-按下, 2-移动, 1-抬起
	// Set in onDown when that press stopped a running fling; while true, click, long press, press
	// feedback and item move callbacks are skipped for the whole gesture, so stopping a fling
	// never counts as a tap.
	private boolean veloScrollingInDown; // 表示在屏幕检测到按下时当前是否正在快速滑动
	// Set by reboundAndReloadItem when a page load starts and cleared on the main thread after
	// loadDataInBackground returns; while true, touches are ignored and scrollToPosition,
	// scrollSpecifiedDistance and setScrollBaseAdapter retry every postDelayedTime ms.
	private boolean reboundLoadingData; // 组件是否处于回弹及读取下一屏或上一屏数据过程中

	// Changing it through setScrollOrientation rebuilds every child view with layout().
	private int scrollOrientation = VERTICAL; // 组件显示每列条目时的排列方向, VERTICAL-每列纵向滑动, HORIZONTAL-每列横向滑动
	private int numColumns = 1; // 每屏中显示的列数
	// When VERTICAL this is the gap between columns (added to column padding); when HORIZONTAL it
	// is the gap between items along the scroll axis.
	private int verticalSpacing; // 每屏中横向排列的条目间隔
	// When VERTICAL this is the gap between items along the scroll axis; when HORIZONTAL it is the
	// gap between columns, the mirror of verticalSpacing.
	private int horizontalSpacing; // 每屏中纵向排列的条目间隔

	private boolean stopScrollInd; // 表示组件是否禁止滑动
	private boolean hiddenScrollBarInd; // 表示是否隐藏滚动条
	private boolean reloadAllItemInd; // 条目列表在切换数据页时是否刷新当前屏内的所有条目
	// Fling distance in pixels is (|velocity| - 400) * this value, so at 2400 px/s with 0.4 the
	// raw distance is 800 px before rounding and capping in VeloScrollTask.
	private float veloScrolledCount = 0.4f; // 快速滑动(fling)时的卷动系数, 该值越大, 快速滑动的距离越远
	// A fling is run as whole steps of this size; the total distance is rounded down to a multiple
	// of it and capped at this value times veloMaxScrolledCount.
	private int veloOneTimeScrolledVal = BaseApplication.getWidth(4); // 快速滑动时每一次绘制调用卷动的像素值个数
	private int veloMaxScrolledCount = 120; // 快速滑动时最多卷动的次数
	// Sleep between fling steps; in the last fifth of a fling getVeloScrolledDuration raises it to
	// at most four times this value, which slows the end of the motion.
	private int veloScrollDuration = 8; // 快速滑动时每一次卷动的间隔时间(ms)
	private int veloScrollingLoadData = VELO_SCROLLING_LOAD_DATA_BOTTOM; // 快速滑动时是否读取上一页或下一页数据, 取值见VELO_SCROLLING_LOAD_DATA_*
	// A drag scrolls only if movement along the scroll axis divided by movement across it exceeds
	// this; for a vertical list, 10 px down and 60 px across gives 0.167, below 0.2, so the list
	// does not move.
	private float inclinationDegree = 0.2f; // 触摸滑动(scroll)事件时触发的位移和倾角(位移手指触发轨迹与组件纵方向顺时针夹角的正切值)的阀值
	// Multiplies raw touch coordinates in getRawVal, so the drag distance is scaled by the same
	// factor; 2.0 moves the list twice as far as the finger.
	private float scrollSpeed = 1.0f; // 用户滑动时的加速(或减速), 1.0为实际情况
	// With a 1000 px content area and 0.4, scrollChangeView stops the offset at -400, that is 400
	// px of empty space above the first item.
	private float topSpaceMaxPercent = 0.4f; // 在第一个条目上方卷动时, 容许卷出的最大距离占内容区域的百分比
	// With total length 3000, content 1000 and 0.4, scrollChangeView stops the offset at 3000 +
	// 1000 * (0.4 - 1) = 2400, 400 px past the normal maximum of 2000.
	private float bottomSpaceMaxPercent = 0.4f; // 在最后一个条目下方卷动时, 容许卷出的最大距离占内容区域的百分比
	// Duration of the rebound animation and base of the column rearrangement animation in
	// setNumColumns; 0 turns off both animations.
	private long animDuration = 256; // 动画持续时间
	// Length of the longest column, item sizes plus spacing, recomputed in loadItemMainLayout;
	// every scroll limit and isScrollAble compare against it.
	private int totalItemHeightWidthVal; // 滚动组件所有条目(item)的高度/宽度之和
	// Updated only by scrollChangeView when called with executeOnPosition, and only when the
	// detected position changes.
	private int currentScrolledPosition; // 最近检查出来的滚动组件所滚动至的条目位置
	// Captured in onDown as the opposite of reboundLoadingData, so a gesture that began during a
	// page load stays inert until the finger lifts, even if loading ends mid-gesture.
	private boolean canOperationInd; // 表示组件是否可以进行触摸操作
	private float downRawX; // 触摸按下屏幕时X坐标值, 调用getRawX()得到
	private float scrollingRawX; // 触摸滑动时X坐标值, 调用getRawX()得到
	private float downRawY; // 触摸按下屏幕时Y坐标值, 调用getRawY()得到
	private float scrollingRawY; // 触摸滑动时Y坐标值, 调用getRawY()得到
	// Coordinate along the scroll axis already multiplied by scrollSpeed; onScroll resets it after
	// every step, so each drag event moves the list only by the change since the previous event.
	private float downRawVal; // 触摸按下屏幕时X或Y坐标值

	private Context context;
	private GestureDetector gestureDetector;
	// Holds one ImageView thumb; the thumb is positioned by scrollTo on this LinearLayout, and the
	// layout's own margin places it beside the last column.
	private LinearLayout scrollBarView; // 滚动条, 使用LinearLayout实现
	// Its only children are ScrollColumnLayout instances, one per column, in column order; many
	// methods cast getChildAt results on that basis.
	private FrameLayout contentLayout; // 显示滚动组件所有内容的frame layout, 为当前屏幕中可以显示的item进行的填充内容
	// Zero-thick along the scroll axis until setTopOrBottomHeight sizes it, which happens only
	// when the listener reports a positive minimum height for this side.
	private LinearLayout topLayout; // 在显示第一屏按数据上方卷动时, 显示上一屏数据的拉动区域
	private LinearLayout bottomLayout; // 在显示最后一屏下方卷动时, 显示下一屏数据的拉动区域
	// Set by ItemTouchListener on ACTION_DOWN on an item's view, which Android dispatches to the
	// child before contentLayout's own touch listener sees it, so onDown can already use it;
	// cleared on ACTION_UP in onTouch.
	private ItemMainLayout currentClickedItem; // 当前按下及触摸的条目
	// Besides the data, this adapter carries the scroll offset and the size caches that
	// loadItemMainLayout clears.
	private ScrollBaseAdapter scrollBaseAdapter;

	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private OnItemPressDownListener onItemPressDownListener;
	private OnItemUpspringListener onItemUpspringListener;
	private OnItemMovedListener onItemMovedListener;
	private OnPositionChangedListener onPositionChangedListener;
	private OnScrollChangedListener onScrollChangedListener;
	private OnScrollLoadDataListener onScrollLoadDataListener;

	// Created on the thread that builds the view; worker threads never touch views directly and
	// post every view change through it.
	private Handler mHandler;
	// At most one loader is in use: loadItemView cancels a live one before starting the next.
	private AsyncLoadViewTask asyncLoadViewTask;
	private VeloScrollTask veloScrollTask;
	// Shared by scrollToPosition and scrollSpecifiedDistance, so a new call of either kind removes
	// a pending deferred call of the other.
	private Runnable scrollToPositionRunnable;
	private Runnable setScrollBaseAdapterRunnable;
	private Runnable animRunnable;

	// All three constructors set context before layout(), because layout() creates every child
	// view from this.context.
	public ScrollGridView(Context context) {
		super(context);
		this.context = context;
		this.mHandler = new Handler();
		this.gestureDetector = new GestureDetector(context, this);
		layout();
	}

	@SuppressWarnings("unused")
	public ScrollGridView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		this.mHandler = new Handler();
		this.gestureDetector = new GestureDetector(context, this);
		layout();
	}

	@SuppressWarnings("unused")
	public ScrollGridView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		this.mHandler = new Handler();
		this.gestureDetector = new GestureDetector(context, this);
		layout();
	}

	public final int getTotalItemHeightWidthVal() {
		return totalItemHeightWidthVal;
	}

	public final int getCurrentScrolledPosition() {
		return currentScrolledPosition;
	}

	public final int getCanScrolledVal() {
		// Largest non-overscrolled offset, e.g. total 2500 and content 1000 give 1500; 0 whenever
		// the content area is at least as long as all items.
		int canScrolledVal = totalItemHeightWidthVal - getContentHeightWidth();
		return canScrolledVal < 0 ? 0 : canScrolledVal;
	}

	/**
	 * 判断滚动组件是否可滑动
	 *
	 * @param pullDownOperating
	 * @return
	 */
	public final boolean isScrollAble(boolean pullDownOperating) {
		// Besides the usual case of items longer than the viewport, a short list counts as
		// scrollable during a pull when the offset is at or above the top and the listener reports
		// a positive top minimum height, so it can still be pulled down to load.
		return totalItemHeightWidthVal > getContentHeightWidth() || (pullDownOperating && scrollBaseAdapter != null
				&& scrollBaseAdapter.totalMovedVal <= 0 && onScrollLoadDataListener != null
				&& onScrollLoadDataListener.getLoadDataMinHeight(true, topLayout) > 0);
	}

	/**
	 * 将滚动组件滚动至指定位置的条目
	 *
	 * @param position
	 */
	private final void scrollToPositionExecute(final int position) {
		// Ignored when scrolling is stopped, the position is out of range or the items fit on
		// screen.
		if (scrollBaseAdapter != null && (!stopScrollInd) && (position >= 0) && (position < scrollBaseAdapter.getCount())
				&& isScrollAble(false)) {
			int itemScrollVal = 0;
			int canScrolledVal;
			// Sums the items above this one in the same column; with 2 columns and position 5 it
			// adds items 3 and 1, each length plus spacing, so any first-row position gives 0.
			for (int j = position - numColumns; j >= 0; j -= numColumns) {
				itemScrollVal += scrollOrientation == VERTICAL ? (scrollBaseAdapter.getViewHeight(j) + horizontalSpacing)
						: (scrollBaseAdapter.getViewWidth(j) + verticalSpacing);
			}
			canScrolledVal = totalItemHeightWidthVal - getContentHeightWidth();
			stopVeloScroll(true); // 停止该组件快速滚动时的子线程
			stopAsyncLoadView(); // 停止显示当前屏内Item数据
			// Clamped to the last valid offset, so targets near the end leave the last item at the
			// bottom edge instead of overscrolling.
			itemScrollVal = itemScrollVal <= canScrolledVal ? itemScrollVal : canScrolledVal;
			// scrollChangeView takes a relative move, so the current offset is subtracted;
			// executeOnPosition is false, so no position callback fires.
			scrollChangeView(itemScrollVal - scrollBaseAdapter.totalMovedVal, false);
			// Views near the new offset are created by a fresh AsyncLoadViewTask.
			loadItemView();
		}
	}

	/**
	 * 将滚动组件滚动至指定位置的条目, 正在回弹读取数据时延后执行
	 *
	 * @param position
	 */
	public final void scrollToPosition(final int position) {
		// Only the latest request survives: a pending deferred call is dropped before scheduling
		// or running this one.
		if (scrollToPositionRunnable != null) {
			mHandler.removeCallbacks(scrollToPositionRunnable);
			scrollToPositionRunnable = null;
		}
		if (reboundLoadingData) { // 正在回弹或获取下一屏或上一屏数据
			// Re-posts itself every postDelayedTime ms until the page load ends, then runs with
			// the position captured now.
			scrollToPositionRunnable = new Runnable() {

				@Override
				public void run() {
					if (reboundLoadingData) { // 正在回弹或获取下一屏或上一屏数据
						mHandler.postDelayed(this, postDelayedTime);
					} else {
						scrollToPositionRunnable = null;
						scrollToPositionExecute(position);
					}
				}
			};
			mHandler.postDelayed(scrollToPositionRunnable, postDelayedTime);
		} else {
			scrollToPositionExecute(position);
		}
	}

	/**
	 * 将滚动组件滑动一个指定的距离
	 *
	 * @param limitRebound      手指拖动是否限制到顶端及底端的位置, 否则是可以一直拖到下一屏或上一屏的位置
	 * @param executeOnPosition 滑动后是否执行具体的条目位置变化回调
	 */
	private final void scrollSpecifiedDistanceExecute(int distance, boolean limitRebound, boolean executeOnPosition) {
		int canScrolledVal;
		int willScrolledVal;
		// When scrolling is stopped the call does nothing and is not deferred.
		if (!stopScrollInd) {
			if (isScrollAble(false)) {
				stopVeloScroll(true);
				stopAsyncLoadView();
				// Keeps the offset inside 0 and getCanScrolledVal; e.g. offset 100 with distance
				// -300 would reach -200, so distance becomes -300 - (-200) = -100 and the list
				// stops at 0.
				if (limitRebound) {
					canScrolledVal = totalItemHeightWidthVal - getContentHeightWidth();
					willScrolledVal = scrollBaseAdapter.getTotalMovedVal() + distance; // 将滚动组件滑动一个指定的距离会卷动到的位置
					if (willScrolledVal < 0) { // 到达顶端边缘
						distance = distance - willScrolledVal; // 使用distance减去相差值
					} else if (willScrolledVal > canScrolledVal) {
						distance = distance - (willScrolledVal - canScrolledVal); // 使用distance减去相差值
					}
					scrollChangeView(distance, executeOnPosition);
				} else {
					scrollChangeView(distance, executeOnPosition);
				}

				loadItemView();
			} else {
				// Items fit on screen: columns are moved directly to the absolute value distance
				// without changing totalMovedVal, and reboundAndReloadItemView puts them back to
				// 0; with limitRebound set nothing moves.
				if (!limitRebound) {
					for (int i = 0; i < contentLayout.getChildCount(); i++) {
						if (scrollOrientation == VERTICAL) {
							contentLayout.getChildAt(i).scrollTo(0, distance);
						} else if (scrollOrientation == HORIZONTAL) {
							contentLayout.getChildAt(i).scrollTo(distance, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * 将滚动组件滑动一个指定的距离
	 *
	 * @param limitRebound      手指拖动是否限制到顶端及底端的位置, 否则是可以一直拖到下一屏或上一屏的位置
	 * @param executeOnPosition 滑动后是否执行具体的条目位置变化回调
	 */
	public final void scrollSpecifiedDistance(final int distance, final boolean limitRebound, final boolean executeOnPosition) {
		if (scrollToPositionRunnable != null) {
			mHandler.removeCallbacks(scrollToPositionRunnable);
			scrollToPositionRunnable = null;
		}
		if (reboundLoadingData) { // 正在回弹或获取下一屏或上一屏数据
			scrollToPositionRunnable = new Runnable() {

				@Override
				public void run() {
					if (reboundLoadingData) { // 正在回弹或获取下一屏或上一屏数据
						mHandler.postDelayed(this, postDelayedTime);
					} else {
						scrollToPositionRunnable = null;
						scrollSpecifiedDistanceExecute(distance, limitRebound, executeOnPosition);
					}
				}
			};
			mHandler.postDelayed(scrollToPositionRunnable, postDelayedTime);
		} else {
			scrollSpecifiedDistanceExecute(distance, limitRebound, executeOnPosition);
		}
	}

	/**
	 * 允许外部调用的回弹及条目显示时的方法
	 */
	public final void reboundAndReloadItemView() {
		// Animated rebound without page loading when scrollable; only a view reload when scrolling
		// is stopped; otherwise columns are reset to 0, undoing the direct shift from
		// scrollSpecifiedDistanceExecute.
		if (isScrollAble(false)) {
			if (!stopScrollInd) {
				reboundAndReloadItem(false, animDuration);
			} else {
				loadItemView();
			}
		} else {
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				contentLayout.getChildAt(i).scrollTo(0, 0);
			}
		}
	}

	/**
	 * 增加或减少scrollGridView指定数据位置的条目View视图的高度/宽度
	 *
	 * @param position
	 * @param addOrMinusWidth  宽度的增减值
	 * @param addOrMinusHeight 高度的增减值
	 */
	public final void addItemViewHeightWidth(int position, int addOrMinusWidth, int addOrMinusHeight) {
		if (scrollBaseAdapter != null && (position >= 0) && (position < scrollBaseAdapter.getCount())) {
			// Placeholder lookup: with 3 columns, position 7 is in column 1, row 2.
			ItemMainLayout itemViewElement = (ItemMainLayout) ((ScrollColumnLayout) contentLayout.getChildAt(position % numColumns))
					.getChildAt(position / numColumns); // 找到当前需要加入主Item视图的所位于的列
			LinearLayout.LayoutParams itemViewParams = (LinearLayout.LayoutParams) itemViewElement.getLayoutParams();
			// Only the placeholder's layout params change; the adapter's getViewWidth and
			// getViewHeight are not consulted, so loadItemMainLayout later rebuilds from the
			// adapter's values.
			itemViewParams.width += addOrMinusWidth; // 改变item的宽度
			itemViewParams.height += addOrMinusHeight; // 改变item的高度
			itemViewElement.setLayoutParams(itemViewParams);
			if (scrollOrientation == VERTICAL) {
				// The change is added straight to the total along the scroll axis, whichever
				// column holds the item.
				totalItemHeightWidthVal += addOrMinusHeight;
			} else if (scrollOrientation == HORIZONTAL) {
				totalItemHeightWidthVal += addOrMinusWidth;
			}
		}
	}

	public final ScrollBaseAdapter getScrollBaseAdapter() {
		return scrollBaseAdapter;
	}

	/**
	 * 设置scrollGridView的Adapter数据
	 *
	 * @param scrollBaseAdapter
	 * @param lastPosition     最后要保留的条目数据
	 */
	public final void setScrollBaseAdapter(final ScrollBaseAdapter scrollBaseAdapter, final int lastPosition) {
		int currentcolumn;
		int dp_4;
		// A pending deferred adapter set is dropped first, so only the latest adapter is ever
		// loaded.
		if (setScrollBaseAdapterRunnable != null) {
			mHandler.removeCallbacks(setScrollBaseAdapterRunnable);
			setScrollBaseAdapterRunnable = null;
		}
		stopVeloScroll(true);
		stopAsyncLoadView();
		if (scrollBaseAdapter != null) {
			this.scrollBaseAdapter = scrollBaseAdapter;
			// Columns that actually get items, e.g. 2 items in 3 columns gives 2, so the empty
			// third column gets no padding.
			int minColumn = (scrollBaseAdapter.getCount() < contentLayout.getChildCount()
					? scrollBaseAdapter.getCount() : contentLayout.getChildCount());
			dp_4 = 0;
			// Columns overlap in the FrameLayout; each column after the first is shifted by
			// padding equal to the sizes of the earlier first-row items plus spacing, e.g. widths
			// 200 and 220 with spacing 10 give paddings 210 and 440.
			if (minColumn > 1) { // 多于一列时计算各列的偏移
				if (scrollOrientation == VERTICAL) {
					dp_4 = scrollBaseAdapter.getViewWidth(0) + verticalSpacing;
				} else {
					dp_4 = scrollBaseAdapter.getViewHeight(0) + horizontalSpacing;
				}
			}
			for (currentcolumn = 1; currentcolumn < minColumn; currentcolumn++) {
				if (scrollOrientation == VERTICAL) {
					contentLayout.getChildAt(currentcolumn).setPadding(dp_4, 0, 0, 0);
					dp_4 += scrollBaseAdapter.getViewWidth(currentcolumn) + verticalSpacing;
				} else if (scrollOrientation == HORIZONTAL) {
					contentLayout.getChildAt(currentcolumn).setPadding(0, dp_4, 0, 0);
					dp_4 += scrollBaseAdapter.getViewHeight(currentcolumn) + horizontalSpacing;
				}
			}
			// Placeholder sizes and scroll limits need the content size, which is 0 before the
			// first layout pass, so loading waits for layout and for any page load to finish.
			if ((!reboundLoadingData) && getContentHeightWidth() != 0) {
				loadItemMainLayout(lastPosition);
			} else {
				// Zeroed while waiting so isScrollAble reports false and no scroll runs against
				// stale lengths.
				totalItemHeightWidthVal = 0;
				setScrollBaseAdapterRunnable = new Runnable() {

					@Override
					public void run() {
						if (reboundLoadingData || getContentHeightWidth() == 0) { // 正在回弹或获取下一屏或上一屏数据
							mHandler.postDelayed(this, postDelayedTime);
						} else {
							setScrollBaseAdapterRunnable = null;
							loadItemMainLayout(lastPosition);
						}
					}
				};
				mHandler.postDelayed(setScrollBaseAdapterRunnable, postDelayedTime);
			}
		} else {
			// A null adapter empties the grid: paddings and offsets reset, placeholders removed,
			// and the old adapter's releaseAllViewResource(-1) called; any exception it throws is
			// logged, not passed on.
			int i;
			for (i = 0; i < contentLayout.getChildCount(); i++) { // set padding
				contentLayout.getChildAt(i).setPadding(0, 0, 0, 0);
			}
			totalItemHeightWidthVal = 0;
			for (i = 0; i < contentLayout.getChildCount(); i++) { // remove views
				ScrollColumnLayout scrollingColumnLayout = (ScrollColumnLayout) contentLayout.getChildAt(i);
				scrollingColumnLayout.scrollTo(0, 0);
				if (scrollingColumnLayout.getChildCount() > 0)
					scrollingColumnLayout.removeAllViews();
			}
			if (this.scrollBaseAdapter != null) {
				try {
					this.scrollBaseAdapter.releaseAllViewResource(-1);
				} catch (Exception e) {
					LogUtil.e(e, "Release all View Resource failred.\n");
				}
				this.scrollBaseAdapter = null;
			}
		}
	}

	/**
	 * 设置scrollGridView的Adapter数据
	 *
	 * @param scrollBaseAdapter
	 */
	public final void setScrollBaseAdapter(ScrollBaseAdapter scrollBaseAdapter) {
		// -1 means no placeholder is kept and every one is rebuilt.
		this.setScrollBaseAdapter(scrollBaseAdapter, -1);
	}

	/**
	 * 获得相应数据位置上scrollGridView条目的View视图
	 *
	 * @param position
	 * @return
	 */
	public final View getItemViewBySpecifyPosition(int position) {
		View view = null;
		if (scrollBaseAdapter != null && (position >= 0) && (position < scrollBaseAdapter.getCount())) {
			ItemMainLayout itemViewElement = (ItemMainLayout) ((ScrollColumnLayout) contentLayout
					.getChildAt(position % numColumns)).getChildAt(position / numColumns); // 找到当前需要加入主Item视图的所位于的列
			// Null when the placeholder has not yet received its view from AsyncLoadViewTask or
			// had it removed for being far from the screen.
			if (itemViewElement != null && itemViewElement.getChildCount() > 0)
				view = itemViewElement.getChildAt(0);
		}
		return view;
	}

	public final int getScrollOrientation() {
		return scrollOrientation;
	}

	public final void setScrollOrientation(int scrollOrientation) {
		// The offset goes back to 0 and layout() replaces every child, so the columns stay empty
		// until setScrollBaseAdapter runs again.
		if (this.scrollOrientation != scrollOrientation) {
			stopVeloScroll(true);
			stopAsyncLoadView();
			if (scrollBaseAdapter != null)
				scrollBaseAdapter.setTotalMovedVal(0);
			this.scrollOrientation = scrollOrientation;
			layout();
		}
	}

	public final int getNumColumns() {
		return numColumns;
	}

	public final void setNumColumns(int numColumns) {
		if (this.numColumns != numColumns) {
			int i;
			int j;
			// Without an adapter there are no placeholders, so the columns are just rebuilt empty.
			if (this.scrollBaseAdapter == null) { // 如果该组件还没有进行绘制Item视图的初始化, 也就是scrollBaseAdapter为空
				this.numColumns = numColumns;
				if (contentLayout.getChildCount() > 0)
					contentLayout.removeAllViews();
				for (i = 0; i < this.numColumns; i++) {
					contentLayout.addView(new ScrollColumnLayout(context, scrollOrientation));
				}
			} else { // 如果该组件已经进行了绘制Item视图的初始化
				// With an adapter: record the screen positions of items near the viewport, compute
				// an offset that keeps the first visible item at the top, rebuild the columns,
				// reload the adapter, and animate each moved item from its old position.
				stopVeloScroll(true);
				stopAsyncLoadView();
				int itemWidthHeight;
				int[] contentLayoutLocations = new int[2];
				ItemMainLayout finalElementView = null;
				int finalElementUpMovedVal = 0;
				Map<Integer, Point> positionPointMap = new HashMap<>();
				List<Pair<ItemMainLayout, TranslateAnimation>> viewAnimList;
				final List<Pair<ItemMainLayout, TranslateAnimation>> sourceViewAnimList;
				ScrollColumnLayout scrollingColumnLayout;
				ItemMainLayout elementView;
				int scrolledColumnVal;
				Point oldPoint;
				Point newPoint;
				TranslateAnimation anim;
				float movedPercent;

				contentLayout.getLocationInWindow(contentLayoutLocations); // 获得当前可移动Item栏目中列视图在Window中的当前位置
				// Walks columns in order, so the chosen item is the first visible item of the
				// lowest column that has one, normally column 0; finalElementUpMovedVal is how
				// much of it is hidden, e.g. an item of 300 ending at 900 with offset 700 has 100
				// hidden.
				for (i = 0; i < contentLayout.getChildCount(); i++) { // 求得当前显示的第一个条目及其已卷出的距离, 并记录各条目原来的位置
					scrollingColumnLayout = (ScrollColumnLayout) contentLayout.getChildAt(i);
					scrolledColumnVal = 0;
					boolean elementNeedInd = true;
					for (j = 0; j < scrollingColumnLayout.getChildCount(); j++) {
						elementView = (ItemMainLayout) scrollingColumnLayout.getChildAt(j);
						if (scrollOrientation == VERTICAL) {
							itemWidthHeight = scrollBaseAdapter.getViewHeight(elementView.position);
						} else {
							itemWidthHeight = scrollBaseAdapter.getViewWidth(elementView.position);
						}
						scrolledColumnVal += itemWidthHeight;
						if ((elementNeedInd) && (scrolledColumnVal > scrollBaseAdapter.totalMovedVal)
								&& ((scrolledColumnVal - itemWidthHeight) < scrollBaseAdapter.totalMovedVal
								+ getContentHeightWidth())
								&& ((finalElementView == null)
								|| elementView.position % this.numColumns < finalElementView.position % this.numColumns)) {
							elementNeedInd = false;
							finalElementView = elementView;
							finalElementUpMovedVal = itemWidthHeight - (scrolledColumnVal - scrollBaseAdapter.totalMovedVal);
						}
						// Positions are recorded for items from about two viewports before the
						// offset to three after it; items off screen get their start clamped to
						// one item length before the viewport or to its far edge, so their
						// animation starts near the screen.
						if (animDuration != 0 && ((getContentHeightWidth() * 2 + scrolledColumnVal) > scrollBaseAdapter.totalMovedVal)
								&& ((scrolledColumnVal - itemWidthHeight) < scrollBaseAdapter.totalMovedVal
								+ getContentHeightWidth() * 3)) { // 记录当前屏附近条目原来的位置
							oldPoint = new Point(contentLayoutLocations[0], contentLayoutLocations[1]);
							if (scrollOrientation == VERTICAL) {
								if (elementView.position % this.numColumns > 0) // 非第一列的条目加上列的偏移
									oldPoint.x += ((LinearLayout) elementView.getParent()).getPaddingLeft();
							} else if (scrollOrientation == HORIZONTAL) {
								int contentLayoutWidth = scrolledColumnVal - scrollBaseAdapter.totalMovedVal - itemWidthHeight;
								if (-contentLayoutWidth > itemWidthHeight) // 将屏幕外条目的位置限制在屏幕边缘附近
									contentLayoutWidth = -itemWidthHeight;
								if (contentLayoutWidth > getContentHeightWidth())
									contentLayoutWidth = getContentHeightWidth();
								oldPoint.x += contentLayoutWidth;
							}
							if (scrollOrientation == VERTICAL) {
								int contentLayoutHeight = scrolledColumnVal - scrollBaseAdapter.totalMovedVal - itemWidthHeight;
								if (-contentLayoutHeight > itemWidthHeight) // 将屏幕外条目的位置限制在屏幕边缘附近
									contentLayoutHeight = -itemWidthHeight;
								if (contentLayoutHeight > getContentHeightWidth())
									contentLayoutHeight = getContentHeightWidth();
								oldPoint.y += contentLayoutHeight;
							} else if (scrollOrientation == HORIZONTAL) {
								if (elementView.position % this.numColumns > 0) // 非第一列的条目加上列的偏移
									oldPoint.y += ((LinearLayout) elementView.getParent()).getPaddingTop();
							}
							positionPointMap.put(Integer.valueOf(elementView.position), oldPoint);
						}
						scrolledColumnVal += elementView.position < this.numColumns ? 0
								: (scrollOrientation == VERTICAL ? horizontalSpacing : verticalSpacing);
					}
				}
				// The parameter numColumns is the new count, so this sums the items above the
				// anchor in its new column; e.g. anchor 6 in 2 new columns adds items 4, 2 and 0
				// to the 100 px hidden part.
				if (finalElementView != null) {
					scrollBaseAdapter.totalMovedVal = finalElementUpMovedVal;
					for (i = finalElementView.position - numColumns; i >= 0; i -= numColumns) {
						scrollBaseAdapter.totalMovedVal += scrollOrientation == VERTICAL
								? (scrollBaseAdapter.getViewHeight(i) + horizontalSpacing)
								: (scrollBaseAdapter.getViewWidth(i) + verticalSpacing);
					}
				} else {
					// Without a visible anchor the offset is scaled by the column ratio, e.g. 900
					// going from 3 to 2 columns becomes 1350.
					scrollBaseAdapter.totalMovedVal = scrollBaseAdapter.totalMovedVal * this.numColumns / numColumns;
				}
				this.numColumns = numColumns;
				if (contentLayout.getChildCount() > 0)
					contentLayout.removeAllViews();
				for (i = 0; i < numColumns; i++) { // 重新显示每一列的Item数据
					contentLayout.addView(new ScrollColumnLayout(context, scrollOrientation));
				}
				// Rebuilds placeholders with the new count and restores the adjusted offset
				// through loadItemMainLayout; if the content size is still 0 this is deferred and
				// the columns stay empty, so no animations are found below.
				setScrollBaseAdapter(scrollBaseAdapter);
				if (animDuration != 0) { // 在重新排列前后进行条目移动动画
					viewAnimList = new ArrayList<>();
					for (i = 0; i < contentLayout.getChildCount(); i++) { // 计算重新排列后显示的条目位置, 生成移动动画
						scrollingColumnLayout = (ScrollColumnLayout) contentLayout.getChildAt(i);
						scrolledColumnVal = 0;
						for (j = 0; j < scrollingColumnLayout.getChildCount(); j++) {
							elementView = (ItemMainLayout) scrollingColumnLayout.getChildAt(j);
							if (scrollOrientation == VERTICAL) {
								itemWidthHeight = scrollBaseAdapter.getViewHeight(elementView.position);
							} else {
								itemWidthHeight = scrollBaseAdapter.getViewWidth(elementView.position);
							}
							scrolledColumnVal += itemWidthHeight;
							if (scrolledColumnVal > scrollBaseAdapter.totalMovedVal
									&& scrolledColumnVal - itemWidthHeight < scrollBaseAdapter.totalMovedVal + getContentHeightWidth()) {
								oldPoint = positionPointMap.get(Integer.valueOf(elementView.position));
								newPoint = new Point(contentLayoutLocations[0], contentLayoutLocations[1]);
								if (scrollOrientation == VERTICAL) {
									if (elementView.position % this.numColumns > 0)
										newPoint.x += ((LinearLayout) elementView.getParent()).getPaddingLeft();
								} else if (scrollOrientation == HORIZONTAL) {
									newPoint.x += scrolledColumnVal - scrollBaseAdapter.totalMovedVal
											- itemWidthHeight;
								}
								if (scrollOrientation == VERTICAL) {
									newPoint.y += scrolledColumnVal - scrollBaseAdapter.totalMovedVal
											- itemWidthHeight;
								} else if (scrollOrientation == HORIZONTAL) {
									if (elementView.position % this.numColumns > 0)
										newPoint.y += ((LinearLayout) elementView.getParent()).getPaddingTop();
								}
								if (oldPoint != null && (!newPoint.equals(oldPoint))) {
									// RELATIVE_TO_SELF fractions are the old-minus-new distance
									// divided by the item's own size, so each item starts at its
									// old window position and ends in its new place.
									anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
											(float) (oldPoint.x - newPoint.x)
													/ scrollBaseAdapter.getViewWidth(elementView.position),
											Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
											(float) (oldPoint.y - newPoint.y)
													/ scrollBaseAdapter.getViewHeight(elementView.position),
											Animation.RELATIVE_TO_SELF, 0);
									// Duration scales with the distance moved relative to the
									// content diagonal: a 500 px move on a 1250 px diagonal with
									// animDuration 256 lasts 256 * 0.4 * 2 = 204 ms.
									movedPercent = (float) (Math.hypot(oldPoint.x - newPoint.x, oldPoint.y - newPoint.y)
											/ Math.hypot(contentLayout.getWidth(), contentLayout.getHeight()));
									anim.setDuration((long) (animDuration * movedPercent * 2));
									anim.setInterpolator(new LinearInterpolator());
									viewAnimList.add(new Pair<>(elementView, anim));
								}
							}
							scrolledColumnVal += elementView.position < this.numColumns ? 0
									: (scrollOrientation == VERTICAL ? horizontalSpacing : verticalSpacing);
						}
					}
					sourceViewAnimList = viewAnimList;
					if (animRunnable != null) {
						mHandler.removeCallbacks(animRunnable);
						animRunnable = null;
					}
					// Placeholders get views and sizes only after AsyncLoadViewTask posts them and
					// a layout pass runs, so this retries every postDelayedTime ms, starting each
					// animation once its item is ready, until the list is empty or 500 tries have
					// passed.
					animRunnable = new Runnable() {
						private int times;

						@Override
						public void run() {
							for (int i = sourceViewAnimList.size() - 1; i >= 0; i--) {
								Pair<ItemMainLayout, TranslateAnimation> pair = sourceViewAnimList.get(i);
								if (pair.first.getChildCount() > 0 && pair.first.getWidth() > 0
										&& pair.first.getHeight() > 0) {
									pair.first.startAnimation(pair.second);
									sourceViewAnimList.remove(i);
								}
							}
							if ((!ListUtil.isEmpty(sourceViewAnimList)) && times < 500) {
								mHandler.postDelayed(this, postDelayedTime);
							} else {
								animRunnable = null;
							}
							times++;
						}
					};
					mHandler.post(animRunnable);
				}
			}
		}
	}

	public final int getVerticalSpacing() {
		return verticalSpacing;
	}

	// Spacing values are only stored; they affect placement from the next setScrollBaseAdapter or
	// setNumColumns onward.
	public final void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public final int getHorizontalSpacing() {
		return horizontalSpacing;
	}

	public final void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	/**
	 * 设置是否禁止组件滑动
	 *
	 * @param stopScrollInd
	 */
	public final void setStopScrollInd(boolean stopScrollInd) {
		this.stopScrollInd = stopScrollInd;
	}

	/**
	 * 判断是否禁止组件滑动
	 *
	 * @return
	 */
	public final boolean isStopScrollInd() {
		return stopScrollInd;
	}

	public final void setHiddenScrollBarInd(boolean hiddenScrollBarInd) {
		this.hiddenScrollBarInd = hiddenScrollBarInd;
	}

	public final boolean isHiddenScrollBarInd() {
		return this.hiddenScrollBarInd;
	}

	/**
	 * 设置条目列表内容在切换页面时是否重新刷新所有已显示的条目
	 *
	 * @param reloadAllItemInd
	 */
	public final void setReloadAllItemInd(boolean reloadAllItemInd) {
		this.reloadAllItemInd = reloadAllItemInd;
	}

	/**
	 * 判断条目列表内容在切换页面时是否重新刷新所有已显示的条目
	 *
	 * @return
	 */
	public final boolean isReloadAllItemInd() {
		return this.reloadAllItemInd;
	}

	/**
	 * 设置快速滑动时的卷动系数, 该值越大, 快速滑动的距离越远
	 *
	 * @param veloScrolledCount
	 */
	public final void setVeloScrolledCount(float veloScrolledCount) {
		this.veloScrolledCount = veloScrolledCount;
	}

	/**
	 * 设置快速滑动时每一次绘制调用卷动的像素值个数
	 *
	 * @param veloOneTimeScrolledVal
	 */
	public final void setVeloOneTimeScrolledVal(float veloOneTimeScrolledVal) {
		// Passed through BaseApplication.getWidth, the same conversion used for the default value.
		this.veloOneTimeScrolledVal = BaseApplication.getWidth(veloOneTimeScrolledVal);
	}

	/**
	 * 设置快速滑动时最多卷动的次数
	 *
	 * @param veloMaxScrolledCount
	 */
	public final void setVeloMaxScrolledCount(int veloMaxScrolledCount) {
		this.veloMaxScrolledCount = veloMaxScrolledCount;
	}

	/**
	 * 设置快速滑动时每一次卷动的间隔时间(ms)
	 *
	 * @param veloScrollDuration
	 */
	public final void setVeloScrollDuration(int veloScrollDuration) {
		this.veloScrollDuration = veloScrollDuration;
	}

	/**
	 * 设置快速滑动时是否读取上一页或下一页数据, 取值见VELO_SCROLLING_LOAD_DATA_*
	 *
	 * @param veloScrollingLoadData
	 */
	public final void setVeloScrollingLoadData(int veloScrollingLoadData) {
		this.veloScrollingLoadData = veloScrollingLoadData;
	}

	/**
	 * 设置本组件scroll滚动事件所响应的阀值<br> 最终有效的阀值为两个手指事件触发的X、Y参数距离的比值
	 *
	 * @param inclinationDegree
	 */
	public void setInclinationDegree(float inclinationDegree) {
		this.inclinationDegree = inclinationDegree;
	}

	/**
	 * 设置用户滑动时的加速(或减速), 默认值为实际情况
	 *
	 * @param scrollSpeed
	 */
	public final void setScrollSpeed(float scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}

	public final void setTopSpaceMaxPercent(float topSpaceMaxPercent) {
		this.topSpaceMaxPercent = topSpaceMaxPercent;
	}

	public final void setBottomSpaceMaxPercent(float bottomSpaceMaxPercent) {
		this.bottomSpaceMaxPercent = bottomSpaceMaxPercent;
	}

	public final void setAnimDuration(long animDuration) {
		this.animDuration = animDuration;
	}

	public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public final void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public final void setOnItemPressDownListener(OnItemPressDownListener onItemPressDownListener) {
		this.onItemPressDownListener = onItemPressDownListener;
	}

	public final void setOnItemUpspringListener(OnItemUpspringListener onItemUpspringListener) {
		this.onItemUpspringListener = onItemUpspringListener;
	}

	public final void setOnItemMovedListener(OnItemMovedListener onItemMovedListener) {
		this.onItemMovedListener = onItemMovedListener;
	}

	public final void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
		this.onPositionChangedListener = onPositionChangedListener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	public final void setOnScrollLoadDataListener(OnScrollLoadDataListener onScrollLoadDataListener) {
		this.onScrollLoadDataListener = onScrollLoadDataListener;
	}

	/**
	 * 初始化组件的内容区域, 上方及下方的拉动区域和滚动条
	 */
	private final void layout() {
		// Old children are discarded, so any placeholders and the scroll bar thumb are created
		// anew.
		if (getChildCount() > 0)
			removeAllViews();
		contentLayout = new FrameLayout(context);
		// Only contentLayout feeds the GestureDetector; the pull areas and scroll bar do not
		// receive this listener.
		contentLayout.setOnTouchListener(this);
		topLayout = new LinearLayout(context);
		bottomLayout = new LinearLayout(context);
		// Children are added content first, then pull areas and scroll bar, so the later ones are
		// drawn over the items; the pull areas start with zero size along the scroll axis and
		// gravity keeps their contents next to the list edge.
		if (scrollOrientation == VERTICAL) {
			addView(contentLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			topLayout.setOrientation(LinearLayout.VERTICAL);
			topLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			topParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(topLayout, topParams);
			bottomLayout.setOrientation(LinearLayout.VERTICAL);
			bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(bottomLayout, bottomParams);
		} else if (scrollOrientation == HORIZONTAL) {
			addView(contentLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			topLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			topParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(topLayout, topParams);
			bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			bottomLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(bottomLayout, bottomParams);
		}
		for (int i = 0; i < numColumns; i++) {
			contentLayout.addView(new ScrollColumnLayout(context, scrollOrientation));
		}
		scrollBarView = new LinearLayout(context);
		scrollBarView.setOrientation(scrollOrientation);
		scrollBarView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				scrollOrientation == VERTICAL ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
				scrollOrientation == VERTICAL ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(scrollBarView, scrollParams);
		// The thumb starts as a small square; loadItemMainLayout later sets its length and
		// background.
		scrollBarView.addView(new ImageView(context),
				new LinearLayout.LayoutParams(BaseApplication.getWidth(3), BaseApplication.getWidth(3)));
	}

	/**
	 * 在滚动组件结束所有Item条目显示后调用, 依次对当前显示屏条目进行加载处理
	 */
	private final void loadItemView() {
		// The scroll bar is shown only while moving, so it is hidden whenever the list settles and
		// views are reloaded.
		scrollBarView.setVisibility(View.GONE);
		// The previous loader is cancelled so its posted additions and removals cannot mix with
		// the new pass.
		if (asyncLoadViewTask != null && asyncLoadViewTask.isAlive()) {
			asyncLoadViewTask.setCancedLoad(true);
		}
		asyncLoadViewTask = new AsyncLoadViewTask();
		asyncLoadViewTask.start();
	}

	/**
	 * 停止显示当前滚动组件列表中所有Item条目的显示
	 *
	 * @return
	 */
	private final boolean stopAsyncLoadView() {
		// Reports whether a loader was still running when it was cancelled.
		boolean returnInd = false;
		if (asyncLoadViewTask != null) {
			returnInd = asyncLoadViewTask.isAlive();
			asyncLoadViewTask.setCancedLoad(true);
		}
		return returnInd;
	}

	/**
	 * 停止当前快速滚动
	 *
	 * @return
	 */
	private final boolean stopVeloScroll(boolean cancelReboundReload) {
		// Returns whether a fling was running; cancelReboundReload true also suppresses the
		// rebound the fling thread posts when it ends, while false, as used by onDown and
		// overscroll clamping, still lets that rebound run.
		boolean returnInd = false;
		if (veloScrollTask != null) {
			returnInd = veloScrollTask.isRunning();
			veloScrollTask.setCanced(true, cancelReboundReload);
		}
		return returnInd;
	}

	/**
	 * 根据条目的宽高及间隔创建属于该Item主视图
	 *
	 * @param position
	 * @param itemWidth
	 * @param itemHeight
	 * @param spacingVal 条目前面的间隔
	 * @return
	 */
	private final ItemMainLayout createItemMainLayout(int position, int itemWidth, int itemHeight, int spacingVal) {
		Context context = this.context;
		ItemMainLayout itemMainLayout = new ItemMainLayout(context, position); // 创建item主视图栏目
		// The placeholder includes the leading gap along the scroll axis, applied as padding, so
		// the adapter view fills the rest: height 300 with spacing 10 gives a 310 px placeholder
		// with 10 px top padding.
		itemMainLayout.setLayoutParams(new LinearLayout.LayoutParams(scrollOrientation == VERTICAL ? itemWidth : itemWidth + spacingVal,
				scrollOrientation == VERTICAL ? itemHeight + spacingVal : itemHeight));
		if (spacingVal > 0) { // 在条目主视图前面添加对应的间隔
			if (scrollOrientation == VERTICAL) {
				itemMainLayout.setPadding(0, spacingVal, 0, 0);
			} else if (scrollOrientation == HORIZONTAL) {
				itemMainLayout.setPadding(spacingVal, 0, 0, 0);
			}
		}
		return itemMainLayout;
	}

	/**
	 * 设置滚动条位置
	 */
	private final void setScrollBarPosition() {
		int i;
		int scrolledColumnVal;
		int canScrolledVal;
		RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollBarView.getLayoutParams();
		if (scrollOrientation == VERTICAL) {
			// Places the bar just beyond the last column: sum of first-row item widths with
			// spacing, minus one spacing and BaseApplication.getWidth(4); the margin is left
			// unchanged when this is not positive.
			scrolledColumnVal = -verticalSpacing - BaseApplication.getWidth(4);
			for (i = 0; i < contentLayout.getChildCount() && i < scrollBaseAdapter.getCount(); i++) {
				scrolledColumnVal += scrollBaseAdapter.getViewWidth(i) + verticalSpacing;
			}
			if (scrolledColumnVal > 0) {
				scrollParams.leftMargin = scrolledColumnVal;
				scrollBarView.setLayoutParams(scrollParams);
			}
			// 计算滚动条可以滚动的最大值
			canScrolledVal = getContentHeightWidth() - scrollBarView.getChildAt(0).getHeight();
			// Track length is content size minus thumb size; the offset is mapped onto it, e.g.
			// track 850, total 3000, content 1000 and offset 1000 give 1000 * 850 / 2000 = 425.
			scrolledColumnVal = totalItemHeightWidthVal - getContentHeightWidth();
			// The divisor falls back to 1 when nothing can scroll, which avoids dividing by zero
			// or a negative length.
			scrolledColumnVal = scrollBaseAdapter.totalMovedVal * canScrolledVal
					/ (scrolledColumnVal > 0 ? scrolledColumnVal : 1);
			// scrollTo with a negative value shifts the thumb forward; clamping to between -track
			// and 0 pins it at the ends during overscroll.
			scrolledColumnVal = -scrolledColumnVal;
			scrolledColumnVal = scrolledColumnVal > 0 ? 0
					: (-scrolledColumnVal > canScrolledVal ? -canScrolledVal : scrolledColumnVal);
			scrollBarView.scrollTo(0, scrolledColumnVal);
		} else if (scrollOrientation == HORIZONTAL) {
			scrolledColumnVal = -horizontalSpacing - BaseApplication.getWidth(4);
			for (i = 0; i < contentLayout.getChildCount() && i < scrollBaseAdapter.getCount(); i++) {
				scrolledColumnVal += scrollBaseAdapter.getViewHeight(i) + horizontalSpacing;
			}
			if (scrolledColumnVal > 0) {
				scrollParams.topMargin = scrolledColumnVal;
				scrollBarView.setLayoutParams(scrollParams);
			}
			// 计算滚动条可以滚动的最大值
			canScrolledVal = getContentHeightWidth() - scrollBarView.getChildAt(0).getWidth();
			scrolledColumnVal = totalItemHeightWidthVal - getContentHeightWidth();
			scrolledColumnVal = scrollBaseAdapter.totalMovedVal * canScrolledVal
					/ (scrolledColumnVal > 0 ? scrolledColumnVal : 1);
			scrolledColumnVal = -scrolledColumnVal;
			scrolledColumnVal = scrolledColumnVal > 0 ? 0
					: (-scrolledColumnVal > canScrolledVal ? -canScrolledVal : scrolledColumnVal);
			scrollBarView.scrollTo(scrolledColumnVal, 0);
		}
	}

	/**
	 * 计算滚动组件列表需要回弹滚动的值
	 */
	private final int getReboundMovedVal() {
		// Move needed to bring the offset back inside 0 and the maximum: offset -120 gives 120;
		// total 3000, content 1000 and offset 2150 give -150; an unscrollable list always returns
		// to 0.
		int reboundMovedVal = 0;
		if (isScrollAble(false) && scrollBaseAdapter.totalMovedVal >= 0) { // 未卷出顶端时, 检查是否卷出了底端
			if (isScrollAble(false)
					&& scrollBaseAdapter.totalMovedVal + getContentHeightWidth() > totalItemHeightWidthVal) { // 得到卷出底端时的回弹值
				reboundMovedVal = totalItemHeightWidthVal - (scrollBaseAdapter.totalMovedVal + getContentHeightWidth());
			}
		} else {
			reboundMovedVal = -scrollBaseAdapter.totalMovedVal;
		}
		return reboundMovedVal;
	}

	private final void reboundScroll(final int reboundMovedVal, long runAnimDuration) {
		TranslateAnimation anim = null;
		// The offset jumps to its final value at once; the animation below only makes the jump
		// look gradual.
		scrollChangeView(reboundMovedVal, false);
		if (reboundMovedVal != 0 && runAnimDuration != 0) {
			if (scrollOrientation == VERTICAL) {
				// Starting at reboundMovedVal / content size of the view's own size puts the
				// content back where it was before the jump, e.g. 120 / 1000 = 0.12, then it
				// decelerates to its true place.
				anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, (float) reboundMovedVal / getContentHeightWidth(),
						Animation.RELATIVE_TO_SELF, 0);
			} else if (scrollOrientation == HORIZONTAL) {
				anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float) reboundMovedVal / getContentHeightWidth(),
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
						0);
			}
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(runAnimDuration);
			contentLayout.startAnimation(anim);
		}
	}

	/**
	 * 将当前可移动的Item栏目滚动至合法位置, 同时加载条目数据
	 *
	 * @param reboundLoadData 回弹时是否读取上一屏或下一屏数据
	 * @param runAnimDuration 回弹动画的持续时间, 为0时不使用动画
	 */
	private final void reboundAndReloadItem(final boolean reboundLoadData, long runAnimDuration) {
		// Does nothing while a page load or a fling runs; a finished fling calls it again through
		// its own posted rebound.
		if (!(reboundLoadingData || (veloScrollTask != null && veloScrollTask.isRunning()))) {
			boolean loadItemViewInd = true;
			int top;
			int bottom;
			int reboundMovedVal = getReboundMovedVal();
			if (reboundMovedVal != 0) {
				// top is the load threshold only when the list is pulled below its top edge,
				// bottom only when pulled past its end.
				top = reboundMovedVal > 0 && onScrollLoadDataListener != null ? onScrollLoadDataListener.getLoadDataMinHeight(true, topLayout) : 0;
				bottom = reboundMovedVal < 0 && onScrollLoadDataListener != null ? onScrollLoadDataListener.getLoadDataMinHeight(false, bottomLayout) : 0;
				// A load starts only when allowed by the caller, the threshold is nonzero and the
				// pull reaches it; with top 80, a 120 px pull loads and a 50 px pull just
				// rebounds.
				if (reboundLoadData && onScrollLoadDataListener != null && (top != 0 || bottom != 0)
						&& !(reboundMovedVal > 0 && reboundMovedVal < top)
						&& !(reboundMovedVal < 0 && -reboundMovedVal < bottom)) {
					reboundLoadingData = true;
					// Snaps without animation so exactly the threshold stays visible, e.g. a 120
					// px pull with top 80 moves by 40 and leaves offset -80 showing the pull area.
					reboundScroll(reboundMovedVal > 0 ? reboundMovedVal - top : reboundMovedVal + bottom, 0);
					onScrollLoadDataListener.onPreLoadDataInBackground(reboundMovedVal > 0, reboundMovedVal > 0 ? topLayout : bottomLayout);
					final int topMinHeight = top;
					final int bottomMinHeight = bottom;
					// loadDataInBackground runs off the main thread; the result is handled on the
					// main thread through mHandler, where the flag is cleared first so the
					// listener may call scroll methods again.
					new Thread() {

						@Override
						public void run() {
							onScrollLoadDataListener.loadDataInBackground(reboundMovedVal > 0,
									reboundMovedVal > 0 ? topLayout : bottomLayout);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									reboundLoadingData = false;
									boolean viewChanged = onScrollLoadDataListener.notifyViewChanged(reboundMovedVal > 0,
											reboundMovedVal > 0 ? topLayout : bottomLayout);
									if (!viewChanged) {
										// When notifyViewChanged returns false the remaining
										// threshold is animated away; when it returns true the
										// offset is left as it is here.
										reboundScroll(reboundMovedVal > 0 ? topMinHeight : -bottomMinHeight,
												runAnimDuration);
									}
								}
							});
						}
					}.start();
					// No views are loaded now; the scroll bar is hidden instead.
					loadItemViewInd = false;
				} else {
					reboundScroll(reboundMovedVal, runAnimDuration);
				}
			}
			if (loadItemViewInd) {
				loadItemView();
			} else {
				scrollBarView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 在Item栏目滚动变化时设置下一屏或上一屏Item栏目的高度
	 *
	 * @param top
	 * @param topHeight
	 */
	private final void setTopOrBottomHeight(boolean top, int topHeight) {
		// Only sides with a positive minimum height are resized; the listener is told the new
		// thickness and whether a load is in progress.
		if (onScrollLoadDataListener != null
				&& onScrollLoadDataListener.getLoadDataMinHeight(top, top ? topLayout : bottomLayout) > 0) {
			RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) (top ? topLayout : bottomLayout)
					.getLayoutParams();
			if (scrollOrientation == VERTICAL) {
				topParams.height = topHeight;
				(top ? topLayout : bottomLayout).setLayoutParams(topParams);
			} else if (scrollOrientation == HORIZONTAL) {
				topParams.width = topHeight;
				(top ? topLayout : bottomLayout).setLayoutParams(topParams);
			}
			onScrollLoadDataListener.onScrollToTopOrBottom(top, top ? topLayout : bottomLayout, topHeight,
					reboundLoadingData);
		}
	}

	/**
	 * 为各列重新创建Item主视图栏目, 并计算条目的总高度/宽度及滚动条的大小
	 *
	 * @param lastPosition 最后要保留的条目数据
	 */
	private final void loadItemMainLayout(int lastPosition) {
		int i;
		int j;
		int scrolledColumnVal;
		int elementWidthHeightVal;
		int spaceVal;
		int itemWidth;
		int itemHeight;
		ScrollColumnLayout scrollingColumnLayout;
		// Every rebuild starts with both pull areas collapsed and the total recomputed from
		// scratch.
		totalItemHeightWidthVal = 0;
		setTopOrBottomHeight(true, 0);
		setTopOrBottomHeight(false, 0);
		for (i = 0; i < contentLayout.getChildCount(); i++) {
			scrollingColumnLayout = (ScrollColumnLayout) contentLayout.getChildAt(i);
			if (scrollingColumnLayout.getChildCount() > 0) { // 移除所有子view
				if (lastPosition == -1) {
					scrollingColumnLayout.removeAllViews();
				} else {
					// Each column holds positions in ascending order, so removing from the end
					// stops at the first placeholder at or below lastPosition and keeps all
					// earlier ones.
					for (j = scrollingColumnLayout.getChildCount() - 1; j >= 0
							&& ((ItemMainLayout) scrollingColumnLayout.getChildAt(j)).position > lastPosition; j--) {
						scrollingColumnLayout.removeViewAt(j);
					}
				}
			}
		}
		// Protected caches of sizes and press resources are emptied on every rebuild, then
		// releaseAllViewResource is called; its exceptions are logged only.
		scrollBaseAdapter.viewWidthMap.clear();
		scrollBaseAdapter.viewHeightMap.clear();
		scrollBaseAdapter.itemPressDownResIdMap.clear();
		try {
			scrollBaseAdapter.releaseAllViewResource(lastPosition);
		} catch (Exception e) {
			LogUtil.e(e, "Release all View Resource failred.\n");
		}
		for (i = 0; i < contentLayout.getChildCount(); i++) {
			scrolledColumnVal = 0;
			// Column i gets positions i, i + numColumns and so on; the gap goes before every item
			// outside the first row. With heights 100, spacing 10 and 5 items in 2 columns, column
			// 0 is 320 and column 1 is 210, so the total is 320.
			for (j = i; j < scrollBaseAdapter.getCount(); j += numColumns) {
				if (scrollOrientation == VERTICAL) {
					elementWidthHeightVal = scrollBaseAdapter.getViewHeight(j);
				} else {
					elementWidthHeightVal = scrollBaseAdapter.getViewWidth(j);
				}
				spaceVal = j < numColumns ? 0 : (scrollOrientation == VERTICAL ? horizontalSpacing : verticalSpacing);
				scrolledColumnVal += elementWidthHeightVal + spaceVal;
				// Kept placeholders are counted in the length but not created again.
				if (j > lastPosition) {
					itemWidth = scrollBaseAdapter.getViewWidth(j);
					itemHeight = scrollBaseAdapter.getViewHeight(j);
					((ScrollColumnLayout) contentLayout.getChildAt(i))
							.addView(createItemMainLayout(j, itemWidth, itemHeight, spaceVal));
				}
			}
			totalItemHeightWidthVal = scrolledColumnVal > totalItemHeightWidthVal ? scrolledColumnVal
					: totalItemHeightWidthVal;
		}
		boolean scrollToTotalMovedVal = false;
		// A saved positive offset is replayed from 0 through scrollChangeView so limits, scroll
		// bar and position callback apply to the new lengths; if the list no longer scrolls the
		// offset becomes 0.
		if (scrollBaseAdapter.totalMovedVal > 0) { // 恢复之前的卷动位置
			if (isScrollAble(false)) {
				elementWidthHeightVal = scrollBaseAdapter.totalMovedVal;
				scrollBaseAdapter.totalMovedVal = 0;
				scrollToTotalMovedVal = scrollChangeView(elementWidthHeightVal, true);
			} else {
				scrollBaseAdapter.totalMovedVal = 0;
			}
		} else if (onPositionChangedListener != null && isScrollAble(false) && scrollBaseAdapter.getCount() > 0) {
			// At the top, position 0 is reported directly, since no scroll happens to report it.
			try {
				onPositionChangedListener.onPositionChanged(0, scrollBaseAdapter.getItemId(0),
						scrollBaseAdapter.getItem(0));
			} catch (Exception e) {
				LogUtil.e(e, "On position change listener execute error.\n");
			}
		}
		// When no scroll was replayed, columns are set to the stored offset explicitly so new
		// placeholders line up with it.
		if (!scrollToTotalMovedVal) {
			for (i = 0; i < contentLayout.getChildCount(); i++) {
				((ScrollColumnLayout) contentLayout.getChildAt(i)).scrollTo(
						scrollOrientation == VERTICAL ? 0 : scrollBaseAdapter.totalMovedVal,
						scrollOrientation == VERTICAL ? scrollBaseAdapter.totalMovedVal : 0);
			}
		}
		final int dp_8 = BaseApplication.getWidth(8);
		ImageView scrollImageBar = (ImageView) scrollBarView.getChildAt(0);
		LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollImageBar.getLayoutParams();
		if (scrollOrientation == VERTICAL) {
			if (totalItemHeightWidthVal == 0) {
				scrollParams.height = 0;
			} else {
				// Thumb length is a² * 5 / total with a being three quarters of the content,
				// limited to BaseApplication.getWidth(8) and a; content 1000 gives a = 750, and a
				// total of 5000 gives 562.
				itemHeight = getContentHeightWidth() * 3 / 4;
				elementWidthHeightVal = itemHeight * itemHeight * 5 / (totalItemHeightWidthVal == 0 ? 1 : totalItemHeightWidthVal);
				scrollParams.height = elementWidthHeightVal <= itemHeight ? (elementWidthHeightVal < dp_8 ? dp_8 : elementWidthHeightVal) : itemHeight;
			}
		} else if (scrollOrientation == HORIZONTAL) {
			if (totalItemHeightWidthVal == 0) {
				scrollParams.width = 0;
			} else {
				itemHeight = getContentHeightWidth() * 3 / 4;
				elementWidthHeightVal = itemHeight * itemHeight * 5 / (totalItemHeightWidthVal == 0 ? 1 : totalItemHeightWidthVal);
				scrollParams.width = elementWidthHeightVal <= itemHeight ? (elementWidthHeightVal < dp_8 ? dp_8 : elementWidthHeightVal) : itemHeight;
			}
		}
		scrollImageBar.setLayoutParams(scrollParams);
		if (totalItemHeightWidthVal > 0) {
			// The thumb is drawn into a bitmap, filled grey and rounded by
			// ImageUtil.getRoundRectBitmap with a radius of half its thickness;
			// Bitmap.createBitmap throws when either size is not positive.
			Bitmap bitMap = Bitmap.createBitmap(scrollParams.width, scrollParams.height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitMap);
			canvas.drawARGB(255, 136, 136, 136); // 将滚动条填充为灰色
			scrollImageBar.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(),
					ImageUtil.getRoundRectBitmap(bitMap, (scrollOrientation == VERTICAL ? scrollParams.width : scrollParams.height) / 2, 3, true)));
			bitMap.recycle();
		} else {
			scrollImageBar.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		}
		// Loading ends with an instant rebound and no page load when scrollable; a full rebuild
		// (lastPosition -1) also accepts the short-list pull case of isScrollAble.
		if ((!stopScrollInd) && isScrollAble(lastPosition == -1)) {
			reboundAndReloadItem(false, 0);
		} else {
			loadItemView();
		}
	}

	/**
	 * 在可读取上一屏或下一屏数据的区域中卷动时, 将卷动值减半
	 *
	 * @param movedVal
	 * @param reboundLoadData
	 * @return
	 */
	private final int minusTopOrBottomScrollVal(int movedVal, boolean reboundLoadData) {
		// Halves moves while the list is past an edge whose pull area has a positive minimum
		// height, giving resistance; Java division truncates, so a 1 px move becomes 0.
		if (reboundLoadData && onScrollLoadDataListener != null) {
			int reboundMovedVal = getReboundMovedVal();
			if (reboundMovedVal != 0
					&& onScrollLoadDataListener.getLoadDataMinHeight(reboundMovedVal > 0,
					reboundMovedVal > 0 ? topLayout : bottomLayout) > 0) {
				movedVal /= 2;
			}
		}
		return movedVal;
	}

	/**
	 * 当前的Item栏目进行卷动一定位移
	 *
	 * @param movedVal
	 * @param executeOnPosition 滑动后是否执行具体的条目位置变化回调
	 */
	private final boolean scrollChangeView(int movedVal, boolean executeOnPosition) {
		if (movedVal != 0) {
			boolean processedMovedVal = false;
			int top_space_height; // 在第一个条目上方卷动时, 容许卷出的最大距离
			int bottom_space_height; // 在最后一个条目下方卷动时, 容许卷到的最大位置
			// First stage: a list that fits on screen may go negative (pulled down) but any move
			// that would end above 0 is replaced by a return to 0.
			if (processedMovedVal || isScrollAble(false) || scrollBaseAdapter.totalMovedVal + movedVal <= 0) {
			} else { // 当前可移动Item栏目处于不可移动状态时，其实滚动值一直为0
				movedVal = -scrollBaseAdapter.totalMovedVal;
				processedMovedVal = true;
			}
			if (processedMovedVal || movedVal >= 0) {
			} else { // 如果当前可移动Item条目区域在顶端上方卷出超过了界限值, 则修正其卷动值
				// Second stage: an upward overscroll beyond the limit is cut so the offset ends
				// exactly at the limit; content 1000 and 0.4 give 400, so offset -350 with move
				// -100 becomes move -50, ending at -400.
				top_space_height = (int) (getContentHeightWidth() * topSpaceMaxPercent);
				if (-scrollBaseAdapter.totalMovedVal - movedVal > top_space_height) {
					movedVal += (-scrollBaseAdapter.totalMovedVal - movedVal - top_space_height);
					movedVal = movedVal > 0 ? 0 : movedVal;
					// The fling stops at the limit but keeps its rebound, so the list springs back
					// afterwards.
					stopVeloScroll(false);
					processedMovedVal = true;
				}
			}
			if (processedMovedVal || (!isScrollAble(false)) || movedVal <= 0) {
			} else { // 如果当前可移动Item条目区域在底端下方卷出超过了界限值, 则修正其卷动值
				// Third stage: the maximum offset is total + content * (bottomSpaceMaxPercent -
				// 1); a move crossing it is cut to reach it exactly and never reversed.
				bottom_space_height = totalItemHeightWidthVal + (int) (getContentHeightWidth() * (bottomSpaceMaxPercent - 1));
				if (scrollBaseAdapter.totalMovedVal + movedVal > bottom_space_height) {
					movedVal -= (scrollBaseAdapter.totalMovedVal + movedVal - bottom_space_height);
					movedVal = movedVal < 0 ? 0 : movedVal;
					stopVeloScroll(false);
				}
			}
		}
		// Returns true only when the offset actually changed, which loadItemMainLayout uses to
		// decide whether the columns still need aligning.
		if (movedVal != 0) {
			scrollBaseAdapter.totalMovedVal += movedVal;
			int i;
			for (i = 0; i < contentLayout.getChildCount(); i++) {
				if (scrollOrientation == VERTICAL) {
					contentLayout.getChildAt(i).scrollTo(0, scrollBaseAdapter.totalMovedVal);
				} else if (scrollOrientation == HORIZONTAL) {
					contentLayout.getChildAt(i).scrollTo(scrollBaseAdapter.totalMovedVal, 0);
				}
			}
			if (onScrollChangedListener != null) {
				onScrollChangedListener.onScrollChanged(scrollBaseAdapter.totalMovedVal);
			}
			scrollBarView.setVisibility(hiddenScrollBarInd ? View.GONE : View.VISIBLE);
			setScrollBarPosition();
			if (executeOnPosition && onPositionChangedListener != null) {
				// Only column 0 is walked, so the reported position is always a multiple of
				// numColumns; it is the first item whose middle lies past the offset, e.g. heights
				// 300 in 2 columns with offset 160 give position 2 because item 0's middle is at
				// 150.
				int movedItemPosition = 0;
				int j;
				ItemMainLayout itemMainLayout;

				ScrollColumnLayout scrollingColumnLayout = (ScrollColumnLayout) contentLayout.getChildAt(0);
				int scrolledColumnVal = 0;
				for (j = 0; j < scrollingColumnLayout.getChildCount(); j++) {
					itemMainLayout = (ItemMainLayout) scrollingColumnLayout.getChildAt(j);
					int elementWidthHeightVal;
					if (scrollOrientation == VERTICAL) {
						elementWidthHeightVal = scrollBaseAdapter.getViewHeight(itemMainLayout.position);
					} else {
						elementWidthHeightVal = scrollBaseAdapter.getViewWidth(itemMainLayout.position);
					}
					scrolledColumnVal += elementWidthHeightVal;
					if (scrolledColumnVal - (elementWidthHeightVal / 2) > scrollBaseAdapter.totalMovedVal) {
						movedItemPosition = itemMainLayout.position;
						break;
					}
					scrolledColumnVal += itemMainLayout.position < numColumns ? 0
							: (scrollOrientation == VERTICAL ? horizontalSpacing : verticalSpacing);
				}
				if (this.currentScrolledPosition != movedItemPosition && movedItemPosition >= 0
						&& movedItemPosition < scrollBaseAdapter.getCount()) {
					this.currentScrolledPosition = movedItemPosition;
					try {
						onPositionChangedListener.onPositionChanged(movedItemPosition,
								scrollBaseAdapter.getItemId(movedItemPosition), scrollBaseAdapter.getItem(movedItemPosition));
					} catch (Exception e) {
						LogUtil.e(e, "On position change listener execute error.\n");
					}
				}
			}
			if (onScrollLoadDataListener != null) {
				// Pull area thickness follows the offset: at or above the top the top area equals
				// -offset; otherwise the bottom area equals the overscroll past the end, e.g.
				// offset 2150, content 1000 and total 3000 give 150.
				if (scrollBaseAdapter.totalMovedVal <= 0) { // 在顶端上方卷动时, 显示上方的拉动区域
					if (onScrollLoadDataListener.getLoadDataMinHeight(true, topLayout) > 0)
						setTopOrBottomHeight(true, -scrollBaseAdapter.totalMovedVal);
					if (onScrollLoadDataListener.getLoadDataMinHeight(false, bottomLayout) > 0)
						setTopOrBottomHeight(false, 0);
				} else {
					if (onScrollLoadDataListener.getLoadDataMinHeight(true, topLayout) > 0)
						setTopOrBottomHeight(true, 0);
					if (onScrollLoadDataListener.getLoadDataMinHeight(false, bottomLayout) > 0) {
						int topOrBottomHeight = scrollBaseAdapter.totalMovedVal + getContentHeightWidth()
								- totalItemHeightWidthVal;
						topOrBottomHeight = isScrollAble(false) && topOrBottomHeight > 0 ? topOrBottomHeight : 0;
						setTopOrBottomHeight(false, topOrBottomHeight);
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private final float getRawVal(MotionEvent e) {
		// Coordinate along the scroll axis only, scaled by scrollSpeed, so drags across the axis
		// produce no scroll.
		return (scrollOrientation == VERTICAL ? e.getRawY() : e.getRawX()) * scrollSpeed;
	}

	// 0 before the first layout pass; setScrollBaseAdapter waits on this.
	private final int getContentHeightWidth() {
		return scrollOrientation == VERTICAL ? contentLayout.getHeight() : contentLayout.getWidth();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Always returns true, which keeps contentLayout receiving the rest of the gesture through
		// onTouch.
		canOperationInd = !reboundLoadingData;
		veloScrollingInDown = false;
		downRawX = e.getRawX();
		scrollingRawX = downRawX;
		downRawY = e.getRawY();
		scrollingRawY = downRawY;
		if ((!reboundLoadingData) && canOperationInd && (!stopScrollInd) && isScrollAble(true)) {
			// Remembers whether this press stopped a fling, which disables taps and item callbacks
			// until release.
			veloScrollingInDown = stopVeloScroll(false); // 停止该组件快速滚动时的子线程
			downRawVal = getRawVal(e);
			setScrollBarPosition();
			scrollBarView.setVisibility(hiddenScrollBarInd ? View.GONE : View.VISIBLE);
		}
		if ((!veloScrollingInDown) && (!reboundLoadingData) && canOperationInd
				&& (veloScrollTask == null || (!veloScrollTask.isRunning()))) {
			// Press feedback is reverted by ItemMainLayout.run after 1500 ms if the finger is
			// still down; the pending callback is replaced on each new press.
			if (currentClickedItem != null) {
				currentClickedItem.setItemPressDownResource();
				mHandler.removeCallbacks(currentClickedItem);
				mHandler.postDelayed(currentClickedItem, 1500);
				if (onItemMovedListener != null) {
					currentClickedItem.setItemMoved(true, downRawX, downRawY, downRawX, downRawY, 0); // 按下
				}
			}
			if (onItemMovedListener != null) {
				try {
					gridViewMovedActionFlag = 0; // 按下
					onItemMovedListener.onScrollGridViewMoved(true, downRawX, downRawY, downRawX, downRawY, gridViewMovedActionFlag);
				} catch (Exception e2) {
					LogUtil.e(e2, "On scrollGridView moved listener execute error.\n");
				}
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent me) {
		if ((!veloScrollingInDown) && (!reboundLoadingData) && canOperationInd && (currentClickedItem != null)
				&& (onItemClickListener != null)
				&& (veloScrollTask == null || (!veloScrollTask.isRunning()))) { // 点击了某条目后的操作
			// A tap counts only if the finger moved less than BaseApplication.getWidth(8) between
			// press and release; percentages use the press point, e.g. item at x 100 with width
			// 400 pressed at 300 gives 50.
			if (Math.hypot(me.getRawX() - downRawX, me.getRawY() - downRawY) < BaseApplication.getWidth(8)) { // 手指按下和抬起屏幕的位置距离很小
				int[] location = new int[2];
				currentClickedItem.getLocationInWindow(location);
				currentClickedItem.setItemClick(((int) downRawX - location[0]) * 100 / currentClickedItem.getWidth(),
						((int) downRawY - location[1]) * 100 / currentClickedItem.getHeight());
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Movement since the previous scroll event; float division by zero gives Infinity, or NaN
		// when both are zero, and a NaN ratio fails the test.
		float movedRawX = Math.abs(e2.getRawX() - scrollingRawX);
		float movedRawY = Math.abs(e2.getRawY() - scrollingRawY);
		scrollingRawX = e2.getRawX();
		scrollingRawY = e2.getRawY();
		if (!reboundLoadingData && canOperationInd && (!stopScrollInd) && isScrollAble(true)) {
			if ((scrollOrientation == VERTICAL && movedRawY / movedRawX > inclinationDegree)
					|| (scrollOrientation == HORIZONTAL && movedRawX / movedRawY > inclinationDegree)) {
				float rawVal = getRawVal(e2);
				// Finger moving up 30 px gives downRawVal - rawVal = 30, raising the offset and
				// moving content up; pull-area resistance applies first.
				scrollChangeView(minusTopOrBottomScrollVal((int) (downRawVal - rawVal), true), true);
				downRawVal = rawVal;
			}
		}
		if ((!veloScrollingInDown) && (!reboundLoadingData) && canOperationInd && (onItemMovedListener != null)
				&& (veloScrollTask == null || (!veloScrollTask.isRunning()))) {
			// Movement across the scroll axis, like a sideways swipe on a vertical list, is
			// reported as action 2 to the item and to the list listeners instead.
			if (scrollOrientation == VERTICAL) {
				if (movedRawX / movedRawY > inclinationDegree) {
					if (currentClickedItem != null)
						currentClickedItem.setItemMoved(true, downRawX, downRawY, e2.getRawX(), e2.getRawY(), 2); // 移动
					try {
						gridViewMovedActionFlag = 2; // 移动
						onItemMovedListener.onScrollGridViewMoved(true, downRawX, downRawY, e2.getRawX(), e2.getRawY(), gridViewMovedActionFlag);
					} catch (Exception e2_2) {
						LogUtil.e(e2_2, "On scrollGridView moved listener execute error.\n");
					}
				}
			} else if (scrollOrientation == HORIZONTAL) {
				if (movedRawY / movedRawX > inclinationDegree) {
					if (currentClickedItem != null)
						currentClickedItem.setItemMoved(true, downRawX, downRawY, e2.getRawX(), e2.getRawY(), 2); // 移动
					try {
						gridViewMovedActionFlag = 2; // 移动
						onItemMovedListener.onScrollGridViewMoved(true, downRawX, downRawY, e2.getRawX(), e2.getRawY(), gridViewMovedActionFlag);
					} catch (Exception e2_2) {
						LogUtil.e(e2_2, "On scrollGridView moved listener execute error.\n");
					}
				}
			}

		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent me) {
		if (!veloScrollingInDown && !reboundLoadingData && canOperationInd && currentClickedItem != null
				&& onItemLongClickListener != null && (veloScrollTask == null || !veloScrollTask.isRunning())) {
			if (Math.hypot(me.getRawX() - downRawX, me.getRawY() - downRawY) < BaseApplication.getWidth(8)) { // 手指按下和抬起屏幕的位置距离很小
				int[] location = new int[2];
				currentClickedItem.getLocationInWindow(location);
				currentClickedItem.setItemLongClick(((int) downRawX - location[0]) * 100 / currentClickedItem.getWidth(),
						((int) downRawY - location[1]) * 100 / currentClickedItem.getHeight());
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Unlike onScroll, the angle test uses total movement since the press, and the velocity
		// along the axis must exceed 400 px/s.
		float movedRawX = Math.abs(e2.getRawX() - downRawX);
		float movedRawY = Math.abs(e2.getRawY() - downRawY);
		if ((!reboundLoadingData) && canOperationInd && (!stopScrollInd) && isScrollAble(true)) {
			if ((scrollOrientation == VERTICAL && Math.abs(velocityY) > 400
					&& movedRawY / movedRawX > inclinationDegree)
					|| (scrollOrientation == HORIZONTAL && Math.abs(velocityX) > 400 && movedRawX / movedRawY > inclinationDegree)) {
				stopVeloScroll(true);
				boolean reboundLoadData = true;
				// Page loading after the fling is off unless the mode is ALL, the fling heads
				// toward the top with TOP, toward the bottom with BOTTOM, or the list is already
				// overscrolled; with the default BOTTOM an upward flick at -3000 px/s allows it.
				if (veloScrollingLoadData != VELO_SCROLLING_LOAD_DATA_ALL
						&& ((scrollOrientation == VERTICAL ? velocityY : velocityX) <= 0
						|| veloScrollingLoadData != VELO_SCROLLING_LOAD_DATA_TOP)
						&& ((scrollOrientation == VERTICAL ? velocityY : velocityX) >= 0
						|| veloScrollingLoadData != VELO_SCROLLING_LOAD_DATA_BOTTOM) && getReboundMovedVal() == 0)
					reboundLoadData = false;
				// The new task replaces the reference; the stopped one can still post its rebound
				// if it was cancelled with false, but here it was cancelled with true.
				veloScrollTask = new VeloScrollTask(reboundLoadData, velocityX, velocityY);
				veloScrollTask.start();
			}
		}
		return false;
	}

	// -----------------------implemet interface OnTouchListener-----------------------
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int actionId = event.getAction();
		boolean returnVal = gestureDetector.onTouchEvent(event);
		// Release is handled after the detector so onFling has already started any fling, in which
		// case reboundAndReloadItem returns at once and the fling posts its own rebound.
		if (actionId == MotionEvent.ACTION_UP) {
			if ((canOperationInd) && (!stopScrollInd) && isScrollAble(true)) { // 是否滚到当前可加载Item栏目的上边缘或下边缘, 并是否允许条目滚动回弹
				reboundAndReloadItem(true, animDuration);
			} else {
				loadItemView();
			}
			if (currentClickedItem != null) {
				// The argument tells the listeners whether this gesture was a real press: false
				// when it stopped a fling, began during a load or a fling is running.
				currentClickedItem.setItemUpspringResource((!veloScrollingInDown) && (!reboundLoadingData) && canOperationInd
						&& (veloScrollTask == null || (!veloScrollTask.isRunning())));
			}
			if (onItemMovedListener != null) {
				if (currentClickedItem != null)
					currentClickedItem.setItemMoved((!veloScrollingInDown) && (!reboundLoadingData) && canOperationInd
									&& (veloScrollTask == null || (!veloScrollTask.isRunning())),
							downRawX, downRawY, event.getRawX(), event.getRawY(), 1); // 抬起
				// The list-wide release is sent only if a press or move was reported earlier,
				// keeping the 0, 2, 1 sequence without duplicate releases.
				if (gridViewMovedActionFlag != 1) {
					try {
						gridViewMovedActionFlag = 1; // 抬起
						onItemMovedListener.onScrollGridViewMoved((!veloScrollingInDown) && (!reboundLoadingData)
								&& canOperationInd && (veloScrollTask == null || (!veloScrollTask.isRunning())), downRawX,
								downRawY, event.getRawX(), event.getRawY(), gridViewMovedActionFlag);
					} catch (Exception e) {
						LogUtil.e(e, "On scrollGridView moved listener execute error.\n");
					}
				}
			}
			// Cleared so the next gesture starts without an item unless ItemTouchListener sets one
			// again.
			currentClickedItem = null;
		}
		return returnVal;
	}
	// -----------------------implemet interface OnTouchListener-----------------------

	/**
	 * 点击条目事件
	 */
	public interface OnItemClickListener {
		/**
		 * @param view
		 * @param position
		 * @param itemId
		 * @param percentOfRawX 被点击处在条目X轴中的百分比比例
		 * @param percentOfRawY 被点击处在条目Y轴中的百分比比例
		 */
		public void onItemClick(View view, final int position, final long itemId, final int percentOfRawX, final int percentOfRawY);
	}

	/**
	 * 长按条目事件
	 */
	public interface OnItemLongClickListener {
		/**
		 * @param view
		 * @param position
		 * @param itemId
		 * @param percentOfRawX 被点击处在条目X轴中的百分比比例
		 * @param percentOfRawY 被点击处在条目Y轴中的百分比比例
		 */
		public void onItemLongClick(View view, final int position, final long itemId, final int percentOfRawX, final int percentOfRawY);
	}

	/**
	 * 条目被按下监听器
	 */
	public interface OnItemPressDownListener {
		/**
		 * Called once per press from setItemPressDownResource, only when the item already shows
		 * its adapter view.
		 */
		public void onItemPressDown(View view, final int position, final long itemId);
	}

	/**
	 * 条目被释放按下手指监听器
	 */
	public interface OnItemUpspringListener {
		/**
		 * @param isAlive 该Item条目真实是否获得鼠标事件
		 * @param view
		 * @param position
		 */
		public void onItemUpspring(boolean isAlive, View view, final int position, final long itemId);
	}

	/**
	 * 条目被按下, 移动, 释放按下手指的监听器
	 */
	public interface OnItemMovedListener {

		/**
		 * 整个滚动区域滚动监听器, 手指按下, 拖动, 释放时都会调用
		 *
		 * @param isAlive                 触发事件是否真实的获得用户鼠标事件(点击/长按)
		 * @param downX                   按下X坐标
		 * @param downY                   按下Y坐标
		 * @param movedOrUpX              移动或抬起时的X坐标
		 * @param movedOrUpY              移动或抬起时的Y坐标
		 * @param gridViewMovedActionFlag 监听鼠标移动类型, 可以是按下(0), 移动(2), 释放(1)三个值
		 */
		public void onScrollGridViewMoved(boolean isAlive, float downX, float downY, float movedOrUpX, float movedOrUpY, int gridViewMovedActionFlag);

		/**
		 * 条目监听器
		 *
		 * @param isAlive          触发事件是否真实的获得用户鼠标事件(点击/长按)
		 * @param view
		 * @param position
		 * @param downX            按下X坐标
		 * @param downY            按下Y坐标
		 * @param movedOrUpX       移动或抬起时的X坐标
		 * @param movedOrUpY       移动或抬起时的Y坐标
		 * @param itemMovedAct     监听鼠标移动类型, 可以是按下(0), 移动(2), 释放(1)三个值
		 */
		public void onItemMoved(boolean isAlive, View view, final int position, final long itemId, float downX, float downY, float movedOrUpX, float movedOrUpY, int itemMovedAct);
	}

	/**
	 * 条目位置变化监听器
	 */
	public interface OnPositionChangedListener {

		/**
		 * Called from scrollChangeView on position changes and from loadItemMainLayout with
		 * position 0; item comes from getItem, which returns null unless overridden.
		 */
		public void onPositionChanged(int position, long itemId, Object item);
	}

	/**
	 * 内容区域滚动监听器
	 */
	public interface OnScrollChangedListener {

		/**
		 * 滚动回调
		 *
		 * @param scrollY
		 */
		void onScrollChanged(int scrollY);
	}


	/**
	 * 条目读取下一屏或上一屏数据的监听器
	 */
	public interface OnScrollLoadDataListener {

		/**
		 * @param top               返回此值用来判断是否要获取前一屏的Item栏目来进行显示
		 * @param loadDataLayout    读取数据的栏目
		 * @return
		 */
		int getLoadDataMinHeight(boolean top, LinearLayout loadDataLayout);

		/**
		 * 处理滚动到顶部或底部的时间监听
		 *
		 * @param top
		 * @param loadDataLayout
		 * @param topHeight
		 * @param reboundLoadingData
		 */
		void onScrollToTopOrBottom(boolean top, LinearLayout loadDataLayout, int topHeight, boolean reboundLoadingData);

		/**
		 * 装载数据前的预处理事件
		 *
		 * @param top
		 * @param loadDataLayout
		 */
		void onPreLoadDataInBackground(boolean top, LinearLayout loadDataLayout);

		/**
		 * 装载数据的操作
		 *
		 * @param top
		 * @param loadDataLayout
		 */
		void loadDataInBackground(boolean top, LinearLayout loadDataLayout);

		/**
		 * 数据加载到view视图后的处理方法
		 *
		 * @param top
		 * @param loadDataLayout
		 */
		boolean notifyViewChanged(boolean top, LinearLayout loadDataLayout);
	}

	/**
	 * 可以滑动区域的adpater
	 */
	public static abstract class ScrollBaseAdapter extends BaseAdapter {
		/**
		 * Scroll offset in pixels along the scroll axis, negative when pulled past the top;
		 * ScrollGridView reads and writes it directly.
		 */
		private int totalMovedVal; // 当前所有Item数据的已滚动的位移值
		/**
		 * Emptied together with the other two maps by every loadItemMainLayout call.
		 */
		protected final Map<Integer, Integer> viewWidthMap = new HashMap<Integer, Integer>(); // Item条目View的宽度缓存
		protected final Map<Integer, Integer> viewHeightMap = new HashMap<Integer, Integer>(); // Item条目View的高度缓存
		protected final Map<Integer, Integer> itemPressDownResIdMap = new HashMap<Integer, Integer>(); // Item条目View按下时背景资源的缓存

		public final int getTotalMovedVal() {
			return totalMovedVal;
		}

		public final void setTotalMovedVal(int totalMovedVal) {
			this.totalMovedVal = totalMovedVal;
		}

		@Override
		public void notifyDataSetChanged() {
			// Only resets the offset; nothing in ScrollGridView observes the adapter, so the grid
			// is rebuilt only through setScrollBaseAdapter.
			this.totalMovedVal = 0;
			super.notifyDataSetChanged();
		}

		@Override
		public abstract int getCount();

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Default id is the position itself; it is passed to every item callback.
			return position;
		}

		@Override
		public abstract View getView(final int position, View convertView, final ViewGroup parent);

		/**
		 * 根据数据位置获得它绘制ListView条目View视图的实际高度值
		 *
		 * @param position 数据位置
		 * @return
		 */
		public abstract int getViewHeight(final int position);

		/**
		 * 根据数据位置获得它绘制ListView条目View视图的实际宽度值
		 *
		 * @param position 数据位置
		 * @return
		 */
		public abstract int getViewWidth(final int position);

		/**
		 * Chooses which view gets the ItemTouchListener that records the pressed item; the default
		 * is the whole item view.
		 */
		public View getItemClickedView(View view) {
			return view;
		}

		/**
		 * 释放一条Item资源
		 *
		 * @param position
		 */
		public void releaseViewResource(int position) {
		}

		/**
		 * 释放所有Item资源
		 */
		public void releaseAllViewResource(int lastPosition) {
		}

		/**
		 * 获得点击条目后显示的背景色ResId
		 *
		 * @param position
		 * @return
		 */
		public int getItemPressDownResId(int position) {
			// 0 or less means no press background; setItemPressDownResource only swaps backgrounds
			// for positive ids.
			return 0;
		}
	}

	/**
	 * 对用户操作的滚动页面布局管理器
	 */
	private final static class ScrollColumnLayout extends LinearLayout {

		/**
		 * Orientation uses the grid's constants, which match LinearLayout's, so items stack along
		 * the scroll axis.
		 */
		public ScrollColumnLayout(Context context, int scrollOrientation) {
			super(context);
			setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setOrientation(scrollOrientation);
		}
	}

	/**
	 * 当前List条目区域的主视图栏目处理多线程, 处理视图栏目的创建或删除
	 */
	private final class AsyncLoadViewTask extends Thread {
		/**
		 * Checked in the loop and again inside every posted Runnable, so cancelling also stops
		 * work already queued on the Handler.
		 */
		private boolean cancedLoad;
		/**
		 * Records every posted Runnable so cancellation can remove those not yet run.
		 */
		private final List<Runnable> processViewRunnableList = Collections.synchronizedList(new ArrayList<Runnable>());

		/**
		 * interrupt wakes the thread from Thread.sleep so a cancelled pass ends quickly.
		 */
		public final void setCancedLoad(boolean cancedLoad) {
			this.cancedLoad = cancedLoad;
			if (cancedLoad && this.isAlive()) {
				this.interrupt();
			}
			synchronized (processViewRunnableList) {
				if (!processViewRunnableList.isEmpty()) {
					for (int i = 0; i < processViewRunnableList.size(); i++) {
						mHandler.removeCallbacks(processViewRunnableList.get(i));
					}
					processViewRunnableList.clear();
				}
			}
		}

		@SuppressWarnings("SynchronizeOnNonFinalField")
		@Override
		public void run() {
			if (scrollBaseAdapter != null && scrollBaseAdapter.getCount() > 0) { // 如果已设置数据且至少有一条数据
				// Items farther than one full fling plus one viewport from the screen lose their
				// views; with a 10 px step, 120 steps and content 1000 that margin is 2200 px on
				// each side.
				int maxVeloScrollVal = veloMaxScrolledCount * veloOneTimeScrolledVal + getContentHeightWidth();
				Map<Integer, Integer> scrolledColumnValMap = new HashMap<Integer, Integer>();
				List<ItemMainLayout> deletedItemViewList = new ArrayList<ItemMainLayout>(); // 已远离当前屏而需要删除条目数据的主视图
				List<ItemMainLayout> addedItemViewList = new ArrayList<ItemMainLayout>(); // 位于当前屏附近且当前未创建其条目数据故可以增加的主视图
				ScrollColumnLayout scrollingColumnLayout;

				int elementWidthHeightVal;
				int scrolledColumnVal;
				boolean loadDisplayedViewLast = false;

				// Item i sits in column i % numColumns at row i / numColumns; the pass ends if a
				// column or placeholder is missing, as happens after the columns are rebuilt.
				for (int i = 0; !cancedLoad && i < scrollBaseAdapter.getCount(); i++) { // 逐个Item栏目读取
					scrollingColumnLayout = (ScrollColumnLayout) contentLayout.getChildAt(i % numColumns);
					if (scrollingColumnLayout == null)
						return;
					final ItemMainLayout itemMainLayout = (ItemMainLayout) scrollingColumnLayout.getChildAt(i / numColumns);
					if (itemMainLayout == null)
						return;

					// Running length of this item's column, kept per column across the loop.
					scrolledColumnVal = MapUtil.getInt(scrolledColumnValMap, i % numColumns);
					if (scrollOrientation == VERTICAL) {
						elementWidthHeightVal = scrollBaseAdapter.getViewHeight(itemMainLayout.position);
					} else {
						elementWidthHeightVal = scrollBaseAdapter.getViewWidth(itemMainLayout.position);
					}
					scrolledColumnVal += elementWidthHeightVal;
					// Visible items get their creation posted immediately; loadDisplayedViewLast
					// makes the first nearby item after a visible run sleep once, giving the main
					// thread time to build the visible views first.
					if (scrolledColumnVal >= scrollBaseAdapter.totalMovedVal
							&& (scrolledColumnVal - elementWidthHeightVal) <= scrollBaseAdapter.totalMovedVal + getContentHeightWidth()) { // 此Item视图位于当前屏内
						loadDisplayedViewLast = true;
						if (itemMainLayout.getChildCount() == 0 && itemMainLayout.position < scrollBaseAdapter.getCount()) { // 如果该item栏目的条目数据还没有添加
							Runnable addViewRunnable = new Runnable() {

								@Override
								public void run() {
									try {
										if ((!cancedLoad) && itemMainLayout.getChildCount() == 0
												&& itemMainLayout.position < scrollBaseAdapter.getCount()) {
											// getView receives null for both convertView and
											// parent, so each placeholder gets a fresh view that
											// fills it.
											View itemView = scrollBaseAdapter.getView(itemMainLayout.position, null, null);
											itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
											itemMainLayout.addView(itemView);
											scrollBaseAdapter.getItemClickedView(itemView)
													.setOnTouchListener(new ItemTouchListener(itemMainLayout));
										}
									} catch (Exception e) {
										LogUtil.e(e, "Create view of position " + itemMainLayout.position + " failred.\n");
									}
								}
							};
							processViewRunnableList.add(addViewRunnable);
							mHandler.post(addViewRunnable);
						}
					} else if (!reloadAllItemInd
							&& (scrolledColumnVal < scrollBaseAdapter.totalMovedVal - maxVeloScrollVal
							|| (scrolledColumnVal - elementWidthHeightVal) > scrollBaseAdapter.totalMovedVal + getContentHeightWidth()
							+ maxVeloScrollVal)) { // 此Item视图已远离当前屏, 需要删除其条目数据
						// With reloadAllItemInd set, no item is ever deleted, so all created views
						// stay in place.
						if (!reloadAllItemInd && itemMainLayout.getChildCount() > 0) {
							deletedItemViewList.add(itemMainLayout);
						}
					} else { // 此Item视图位于当前屏附近, 预先加载其条目数据
						// Nearby items are queued and created only after all removals are posted.
						try {
							if (itemMainLayout.getChildCount() == 0
									&& itemMainLayout.position < scrollBaseAdapter.getCount()) { // 如果该item栏目的条目数据还没有添加
								addedItemViewList.add(itemMainLayout);
								if (loadDisplayedViewLast) {
									loadDisplayedViewLast = false;
									try {
										Thread.sleep(reloadAllItemInd ? asynLoadViewDelayedTime : postDelayedTime);
									} catch (Exception e1) {
									}
								}
							}
						} catch (Exception e) {
							LogUtil.e(e, "Create view of position " + itemMainLayout.position + " failred.\n");
						}
					}
					scrolledColumnVal += itemMainLayout.position < numColumns ? 0
							: (scrollOrientation == VERTICAL ? horizontalSpacing : verticalSpacing);
					scrolledColumnValMap.put(Integer.valueOf(i % numColumns), Integer.valueOf(scrolledColumnVal));
				}
				// Removals are posted before additions; each removal calls releaseViewResource for
				// its position after the view is gone.
				if (!ListUtil.isEmpty(deletedItemViewList)) {
					for (final ItemMainLayout deletedItemView : deletedItemViewList) {
						if (!cancedLoad) { // 此Item视图已远离当前屏, 需要删除其条目数据
							Runnable delRunnable = new Runnable() {

								@Override
								public void run() {
									try {
										if ((!cancedLoad) && deletedItemView.getChildCount() > 0) {
											deletedItemView.removeAllViews();
											scrollBaseAdapter.releaseViewResource(deletedItemView.position);
										}
									} catch (Exception e) {
										LogUtil.e(e, "Remove view of position " + deletedItemView.position + " failred.\n");
									}
								}
							};
							processViewRunnableList.add(delRunnable);
							mHandler.post(delRunnable);
						} else {
							return;
						}
					}
				}
				// Additions are posted one at a time with a sleep between them, postDelayedTime
				// normally or asynLoadViewDelayedTime with reloadAllItemInd, so the main thread is
				// not flooded.
				if (!ListUtil.isEmpty(addedItemViewList)) {
					for (final ItemMainLayout addedItemView : addedItemViewList) {
						if (!cancedLoad) { // 为位于当前屏附近的Item视图创建条目数据
							Runnable addViewRunnable = new Runnable() {

								@Override
								public void run() {
									try {
										if ((!cancedLoad) && addedItemView.getChildCount() == 0
												&& addedItemView.position < scrollBaseAdapter.getCount()) {
											View itemView = scrollBaseAdapter.getView(addedItemView.position, null, null);
											itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
											addedItemView.addView(itemView);
											scrollBaseAdapter.getItemClickedView(itemView)
													.setOnTouchListener(new ItemTouchListener(addedItemView));
										}
									} catch (Exception e) {
										LogUtil.e(e, "Create view of position " + addedItemView.position + " failred.\n");
									}
								}
							};
							processViewRunnableList.add(addViewRunnable);
							mHandler.post(addViewRunnable);
							try {
								Thread.sleep(reloadAllItemInd ? asynLoadViewDelayedTime : postDelayedTime);
							} catch (InterruptedException e) {
							}
						} else {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * ItemTouch事件响应接口对象
	 */
	private final class ItemTouchListener implements OnTouchListener {
		/**
		 * Returns false so the item view's own handling and contentLayout's gesture processing
		 * still get the event.
		 */
		private ItemMainLayout currentItemMainLayout;

		public ItemTouchListener(ItemMainLayout currentItemMainLayout) {
			this.currentItemMainLayout = currentItemMainLayout;
		}

		// -----------------------implemet interface OnTouchListener-----------------------
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // 从屏幕上按下时, 需要将该item对象立即设置为当前对象
				currentClickedItem = currentItemMainLayout;
			}
			return false;
		}
		// -----------------------implemet interface OnTouchListener-----------------------
	}

	/**
	 * Item条目视图布局对象
	 */
	@SuppressWarnings("all")
	private final class ItemMainLayout extends LinearLayout implements Runnable {
		/**
		 * Pairs press and release feedback so each press is undone once, whether by release or by
		 * the 1500 ms timeout in run().
		 */
		private boolean itemPressDowned; // 表示当前Item是否已经按下
		/**
		 * Starts at 1 so a release with no earlier press or move is not sent again.
		 */
		private int itemMovedActionFlag = 1; // 表示该条目本次触摸活动类型, 0-按下, 2-移动, 1-抬起
		/**
		 * Captured on the first press only and restored on release; when null, the background is
		 * cleared instead.
		 */
		private Drawable itemUpspringDrawable;
		/**
		 * Adapter position fixed when the placeholder is built; the range checks below guard
		 * against data that has shrunk since.
		 */
		private int position;

		public ItemMainLayout(Context context, int position) {
			super(context);
			this.position = position;
			setOrientation(VERTICAL);
			setGravity(Gravity.LEFT | Gravity.TOP);
		}

		/**
		 * 点击了某条目后的操作
		 *
		 * @param percentOfRawX 被点击处在条目X轴中的百分比比例
		 * @param percentOfRawY 被点击处在条目Y轴中的百分比比例
		 */
		private final void setItemClick(final int percentOfRawX, final int percentOfRawY) {
			// Ignored when the position is out of range or the placeholder has no view yet;
			// listener exceptions are logged only.
			if (this.position >= 0 && this.position < scrollBaseAdapter.getCount() && getChildCount() > 0) {
				try {
					onItemClickListener.onItemClick(getChildAt(0), this.position, scrollBaseAdapter.getItemId(this.position), percentOfRawX, percentOfRawY);
				} catch (Exception e) {
					LogUtil.e(e, "On item click listener execute error.\n");
				}
			}
		}

		/**
		 * 长按了某条目后的操作
		 *
		 * @param percentOfRawX 被点击处在条目X轴中的百分比比例
		 * @param percentOfRawY 被点击处在条目Y轴中的百分比比例
		 */
		private final void setItemLongClick(final int percentOfRawX, final int percentOfRawY) {
			if (this.position >= 0 && this.position < scrollBaseAdapter.getCount() && getChildCount() > 0) {
				try {
					onItemLongClickListener.onItemLongClick(getChildAt(0), this.position, scrollBaseAdapter.getItemId(this.position), percentOfRawX, percentOfRawY);
				} catch (Exception e) {
					LogUtil.e(e, "On item long click listener execute error.\n");
				}
			}
		}

		/**
		 * 设置按下Item时背景色
		 */
		private final void setItemPressDownResource() {
			// Only acts once per press and only for loaded items; the press background is applied
			// when the adapter returns a positive resource id.
			if ((!itemPressDowned) && this.position >= 0 && this.position < scrollBaseAdapter.getCount()
					&& getChildCount() > 0) {
				this.itemPressDowned = true;
				final int itemPressDownResId = scrollBaseAdapter.getItemPressDownResId(this.position);
				if (itemPressDownResId > 0) { // 如果按下后的显示背景色资源Id有效
					if (itemUpspringDrawable == null)
						itemUpspringDrawable = getChildAt(0).getBackground();
					getChildAt(0).setBackgroundResource(itemPressDownResId);
				}
				if (onItemPressDownListener != null) {
					try {
						onItemPressDownListener.onItemPressDown(getChildAt(0), this.position, scrollBaseAdapter.getItemId(this.position));
					} catch (Exception e) {
						LogUtil.e(e, "On item press down listener execute failred.\n");
					}
				}
			}
		}

		/**
		 * 设置释放Item时背景色
		 */
		private final void setItemUpspringResource(boolean isAlive) {
			// Only undoes an active press; runs from onTouch on release or from run() after the
			// timeout, whichever comes first.
			if (this.itemPressDowned && this.position >= 0 && this.position < scrollBaseAdapter.getCount()
					&& getChildCount() > 0) {
				this.itemPressDowned = false;
				if (scrollBaseAdapter.getItemPressDownResId(this.position) > 0) { // 如果按下后的显示背景色资源Id有效
					if (itemUpspringDrawable == null) {
						getChildAt(0).setBackgroundResource(0);
					} else {
						getChildAt(0).setBackgroundDrawable(itemUpspringDrawable);
					}
				}
				if (onItemUpspringListener != null) {
					try {
						onItemUpspringListener.onItemUpspring(isAlive, getChildAt(0), this.position, scrollBaseAdapter.getItemId(this.position));
					} catch (Exception e) {
						LogUtil.e(e, "On item upspring listener execute failred.\n");
					}
				}
			}
		}

		/**
		 * 回调条目的按下, 移动, 抬起事件
		 */
		public final void setItemMoved(boolean isAlive, float downX, float downY, float movedOrUpX, float movedOrUpY, int itemMovedAct) {
			// Skips a release if the item is already in the released state, so onTouch cannot send
			// it twice.
			if (itemMovedAct != 1 || itemMovedActionFlag != 1) { // 已抬起的条目不再重复回调抬起事件
				if (this.position >= 0 && this.position < scrollBaseAdapter.getCount() && getChildCount() > 0) {
					this.itemMovedActionFlag = itemMovedAct;
					try {
						onItemMovedListener.onItemMoved(isAlive, getChildAt(0), this.position, scrollBaseAdapter.getItemId(this.position), downX, downY, movedOrUpX, movedOrUpY, itemMovedAct);
					} catch (Exception e) {
						LogUtil.e(e, "On item moved listener execute error.\n");
					}
				}
			}
		}

		@Override
		public void run() { // 用来处理按下Item后超出一定时间还没有抬起手指后, Item自动还原显示时的背景色
			setItemUpspringResource(!reboundLoadingData && canOperationInd
					&& (veloScrollTask == null || (!veloScrollTask.isRunning())));
		}
	}

	/**
	 * 快速滚动视图的多线程
	 */
	private final class VeloScrollTask extends Thread {
		private boolean canced; // 表示当前正在进行的快速滚动的视图多线程是否需要取消
		private boolean reboundLoadData; // 滚动组件列表回弹时是否允许读取新数据
		private boolean cancelReboundReload; // 滚动组件列表回弹时是否取消读取新数据
		/**
		 * Always a whole number of steps, at most veloOneTimeScrolledVal * veloMaxScrolledCount.
		 */
		private int veloScrolledVal; // 本次快速滑动需要卷动的总像素值
		/**
		 * Opposite sign to the velocity: flicking up gives negative velocity and a positive step,
		 * which raises the offset and moves content up.
		 */
		private int movedVal; // 快速滑动时每一次卷动的像素值, 正负表示卷动方向
		private boolean running; // 表示快速滚动的视图多线程当前是否正在快速滚动显示
		private final List<Runnable> veloScrolledRunnableList = Collections
				.synchronizedList(new ArrayList<Runnable>());
		private Runnable reboundReloadRunnable;

		public VeloScrollTask(boolean reboundLoadData, float velocityX, float velocityY) {
			this.reboundLoadData = reboundLoadData;
			// At -2400 px/s with 0.4 and a 12 px step: 2000 * 0.4 = 800, rounded down to 792,
			// under the 1440 cap, so 66 steps of +12.
			int temVeloScrolledVal = (int) ((Math
					.abs(scrollOrientation == VERTICAL ? velocityY : velocityX) - 400) * veloScrolledCount);
			temVeloScrolledVal -= temVeloScrolledVal % veloOneTimeScrolledVal;
			this.veloScrolledVal = temVeloScrolledVal <= veloOneTimeScrolledVal * veloMaxScrolledCount
					? temVeloScrolledVal : (veloOneTimeScrolledVal * veloMaxScrolledCount);
			this.movedVal = (int) (scrollOrientation == VERTICAL ? -velocityY : -velocityX);
			this.movedVal = this.movedVal < 0 ? -veloOneTimeScrolledVal : veloOneTimeScrolledVal;
		}

		/**
		 * Synchronized because the main thread reads it while the fling thread and the posted
		 * rebound change it.
		 */
		public final synchronized boolean isRunning() {
			return running;
		}

		public final synchronized void setRunning(boolean running) {
			this.running = running;
		}

		/**
		 * Interrupt wakes the step sleep; pending steps are removed from the Handler, and the
		 * stored flag decides whether the rebound still runs after the loop.
		 */
		public final void setCanced(boolean canced, boolean cancelReboundReload) {
			this.canced = canced;
			this.cancelReboundReload = cancelReboundReload;
			if (canced && this.isAlive()) {
				this.interrupt();
			}
			synchronized (veloScrolledRunnableList) {
				if (!veloScrolledRunnableList.isEmpty()) {
					for (Runnable veloScrolledRunnable : veloScrolledRunnableList) {
						mHandler.removeCallbacks(veloScrolledRunnable);
					}
					veloScrolledRunnableList.clear();
				}
			}
		}

		@Override
		public synchronized void start() {
			// A fling shorter than one step never starts, so running stays false and no rebound is
			// posted by this task.
			if (this.veloScrolledVal >= veloOneTimeScrolledVal) {
				setRunning(true);
				super.start();
			}
		}

		@SuppressWarnings("SynchronizedOnNonFinalField")
		@Override
		public void run() {
			int hasScrolledCount;
			int allScrolledCount;
			if (this.veloScrolledVal >= veloOneTimeScrolledVal) {
				hasScrolledCount = 0;
				allScrolledCount = this.veloScrolledVal / veloOneTimeScrolledVal;
				// One step is posted per iteration; each step runs on the main thread through
				// scrollChangeView with pull-area halving and position callbacks, then removes
				// itself from the list.
				for (int i = veloOneTimeScrolledVal; !canced && i <= this.veloScrolledVal; i += veloOneTimeScrolledVal) {
					Runnable scrollViewRunnable = new Runnable() {
						@Override
						public void run() {
							if (!canced) {
								scrollChangeView(minusTopOrBottomScrollVal(movedVal, reboundLoadData), true);
							}
							veloScrolledRunnableList.remove(this);
						}
					};
					veloScrolledRunnableList.add(scrollViewRunnable);
					mHandler.post(scrollViewRunnable);
					hasScrolledCount++;
					try {
						Thread.sleep(getVeloScrolledDuration(hasScrolledCount, allScrolledCount));
					} catch (InterruptedException e) {
					}
				}
				if (reboundReloadRunnable != null) {
					mHandler.removeCallbacks(reboundReloadRunnable);
					reboundReloadRunnable = null;
				}
				// Waits until every posted step has run, or the list was cleared by cancellation,
				// before posting the rebound; running stays true until that rebound runs, so
				// touches treat the fling as active until then.
				if (!cancelReboundReload) {
					while (!veloScrolledRunnableList.isEmpty()) {
						try {
							Thread.sleep(postDelayedTime);
						} catch (InterruptedException e) {
						}
					}
					reboundReloadRunnable = new Runnable() {
						@Override
						public void run() {
							reboundReloadRunnable = null;
							setRunning(false);
							if (!stopScrollInd && isScrollAble(true)) {
								reboundAndReloadItem(reboundLoadData, animDuration);
							} else {
								loadItemView();
							}
						}
					};
					mHandler.post(reboundReloadRunnable);
				} else {
					setRunning(false);
				}
			}
		}

		/**
		 * 获得当前卷动进度下每一次绘制所必需的时间(ms)
		 *
		 * @param hasScrolledCount
		 * @param allScrollCount
		 * @return
		 */
		private final int getVeloScrolledDuration(int hasScrolledCount, int allScrollCount) {
			int scrolledDuration;
			// Over the last fifth of the steps the sleep rises linearly from veloScrollDuration to
			// four times it; with 8 ms and 100 steps, step 80 sleeps 8 ms, step 90 sleeps 24 ms,
			// and step 100 would be 40 ms but is capped at 32.
			if (((float) hasScrolledCount / (float) allScrollCount) >= 0.8f) { // 如果快速滚动的目的位置已达80%
				scrolledDuration = (int) ((veloScrollDuration * 4f / (0.19999999f * allScrollCount)) * (float) hasScrolledCount
						+ (veloScrollDuration - (veloScrollDuration * 4f)) / 0.19999999f);
				if (scrolledDuration > veloScrollDuration * 4) {
					scrolledDuration = veloScrollDuration * 4; // 限制最大间隔时间
				}
			} else {
				scrolledDuration = veloScrollDuration;
			}
			return scrolledDuration;
		}
	}
}
