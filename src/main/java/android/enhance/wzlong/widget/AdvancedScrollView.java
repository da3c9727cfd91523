/*
 * A ScrollView that reports drags it judges horizontal to a listener and turns touches on item
 * views into click or long-click callbacks. Item views must use this view as their
 * OnTouchListener. On ACTION_DOWN, onTouch records the item, may swap its background, and
 * schedules run() for 1000 ms later. onTouchEvent tracks raw displacement from the down point and,
 * on ACTION_UP, calls setUpspring with click or cancel, while run() calls it with long click or
 * cancel. setUpspring restores the background, dispatches, then clears currentClickedView, so
 * whichever of ACTION_UP and the timer comes second finds nothing to do.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ScrollView;

@SuppressLint({ "NewApi", "ResourceAsColor", "ClickableViewAccessibility" })
public class AdvancedScrollView extends ScrollView implements OnTouchListener, Runnable {

	/*
	 * 内部类
	 */

	public static interface OnHorizontalMovedListener {
		void onHorizontalMoved(float downedRawX, float downedRawY, boolean isFarMoved, MotionEvent e);
	}

	public static interface OnScrollItemLongClickListener {
		void onScrollItemLongClick(View view);
	}

	public static interface OnScrollItemClickListener {
		void onScrollItemClick(View view);
	}

	/*
	 * 属性
	 */

	/**
	 * 最小水平移动上下比，大于该值则视为水平移动
	 */
	private float minInclineVal = 1;

	/**
	 * 水平移动距离大于该值时视为远距离移动
	 */
	private float minMovedVal = BaseApplication.getWidth(30);

	/**
	 * 手指在ScrollView上移动手指时触发的逻辑
	 */
	private OnHorizontalMovedListener onHorizontalMovedListener;

	/**
	 * 点击事件监听
	 */
	private OnScrollItemClickListener onScrollItemClickListener;

	/**
	 * 长按事件监听
	 */
	private OnScrollItemLongClickListener onScrollItemLongClickListener;

	/**
	 * 被点击的ScrollView Item
	 */
	private View currentClickedView;

	/**
	 * 触摸事件移动完成后延迟控制器
	 */
	private Handler mHandler;

	// Screen coordinates of the last ACTION_DOWN seen by onTouchEvent.
	private float downedRawX;

	private float downedRawY;

	// Displacement of the latest event from the down point; run() reads it to decide long click
	// versus cancel.
	private float movedRawX;

	private float movedRawY;

	/**
	 * 如果大于0，则在按下时将对应Item的背景替换为该资源
	 */
	private int viewPressDownResId;

	/**
	 * 按下时背景替换后若不弹起则保存弹起时的背景对象以便还原背景
	 */
	private Drawable viewUpspringDrawable;

	private Vibrator vibrator;

	/*
	 * 初始化
	 */

	public AdvancedScrollView(Context context) {
		super(context);
	}

	public AdvancedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AdvancedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * 重写父类方法
	 */

	/**
	 * 控制在ScrollView上方时手指移动触发事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean result = super.onTouchEvent(e);
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if (action == MotionEvent.ACTION_DOWN) {
				downedRawX = e.getRawX();
				downedRawY = e.getRawY();
			}
			movedRawX = e.getRawX() - downedRawX;
			movedRawY = e.getRawY() - downedRawY;
			// The zero check avoids dividing by zero; dx 40 and dy 20 give ratio 2 > 1, so the
			// move counts as horizontal. On ACTION_DOWN both values are 0, so the listener fires
			// with isFarMoved false.
			if (movedRawY == 0 || Math.abs((float) movedRawX / movedRawY) > minInclineVal) {
				if (onHorizontalMovedListener != null) {
					onHorizontalMovedListener.onHorizontalMoved(downedRawX, downedRawY, Math.abs(movedRawX) > minMovedVal, e);
				}
			}
			// A release within BaseApplication.getWidth(3) of the down point is a click (1);
			// anything farther cancels (0).
			if (action == MotionEvent.ACTION_UP)
				setUpspring(Math.hypot(movedRawX, movedRawY) < BaseApplication.getWidth(3) ? 1 : 0);
		}
		return result;
	}

	/**
	 * 控制在ScrollView上时作用于item的事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Restores and drops any item still pressed from an earlier touch before tracking the
			// new one.
			setUpspring(0);
			currentClickedView = v;
			if (viewPressDownResId > 0) {
				// The old background is kept so setUpspring can put it back; a null background is
				// restored as resource 0.
				viewUpspringDrawable = currentClickedView.getBackground();
				currentClickedView.setBackgroundResource(viewPressDownResId);
			}
			// The handler is created on the first press; later presses remove the pending run() so
			// an old timer cannot long-click the new item early.
			if (mHandler == null)
				mHandler = new Handler();
			else
				mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, 1000);
		}
		// Returning false leaves the event to the item and the ScrollView.
		return false;
	}

	/**
	 * 滚动item弹起
	 * 
	 * @param event
	 *            0:中断 1:点击 2:长按
	 */
	public final synchronized void setUpspring(int event) {
		// A null item means the press was already finished by ACTION_UP, the timer or a new press.
		if (currentClickedView == null)
			return;
		if (viewPressDownResId > 0) {
			if (viewUpspringDrawable == null)
				currentClickedView.setBackgroundResource(0);
			else
				currentClickedView.setBackgroundDrawable(viewUpspringDrawable);
		}
		if (event == 1 && onScrollItemClickListener != null)
			onScrollItemClickListener.onScrollItemClick(currentClickedView);
		else if (event == 2 && onScrollItemLongClickListener != null) {
			if (vibrator != null)
				vibrator.vibrate(new long[] { 0, 150 }, -1);
			onScrollItemLongClickListener.onScrollItemLongClick(currentClickedView);
		}
		currentClickedView = null;
	}

	/**
	 * 1秒后触发长按事件
	 */
	@Override
	public void run() {
		// Still within BaseApplication.getWidth(3) of the down point after the delay means a long
		// click (2); otherwise cancel.
		setUpspring(Math.hypot(movedRawX, movedRawY) < BaseApplication.getWidth(3) ? 2 : 0);
	}

	/*
	 * 设置属性值
	 */

	public void setMinInclineVal(float minInclineVal) {
		this.minInclineVal = minInclineVal;
	}

	public void setMinMovedVal(float minMovedVal) {
		this.minMovedVal = minMovedVal;
	}

	public void setViewPressDownResId(int viewPressDownResId) {
		this.viewPressDownResId = viewPressDownResId;
	}

	/*
	 * 监听器
	 */

	public void setOnHorizontalMovedListener(OnHorizontalMovedListener onHorizontalMovedListener) {
		this.onHorizontalMovedListener = onHorizontalMovedListener;
	}

	public void setOnScrollItemClickListener(OnScrollItemClickListener onScrollItemClickListener) {
		this.onScrollItemClickListener = onScrollItemClickListener;
	}

	public void setOnScrollItemLongClickListener(OnScrollItemLongClickListener onScrollItemLongClickListener) {
		// The vibrator is fetched only when a listener is given, and setUpspring vibrates only if
		// it was fetched.
		if (onScrollItemLongClickListener != null)
			vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		this.onScrollItemLongClickListener = onScrollItemLongClickListener;
	}

}
