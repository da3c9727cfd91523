/*
 * Shows a horizontal bar, hidden until started, with an animated image beside a message text.
 * start() posts a self-reposting task on a Handler that steps the image through drawable levels 1
 * to 11 every 150 ms; a non-null runningRunnable is what marks the widget as running. When
 * maxLoadDuration is positive the task stops reposting once its accumulated time reaches that
 * limit, clearing runningRunnable but leaving the widget visible and without notifying the
 * listener. stop() cancels the pending task, optionally hides the widget, and notifies the
 * completion listener on every call.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;

/**
 * 加载效果控制实现类
 * <ul>
 * <hr>
 * <li>支持设置加载效果的最大时长，超时后自动停止加载动画</li>
 * </ul>
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class LoadingWidget extends LinearLayout {

	// Created lazily by start(); the no-argument Handler binds to the Looper of the thread that
	// first calls start(), so that thread must have one, normally the main thread.
	private Handler mHandler;// 主线程处理句柄

	private Runnable runningRunnable;// 保存当前正在执行加载效果任务块
	// Zero or any negative value means no limit; the running task reads this on every tick, so a
	// change applies to an animation already in progress.
	private long maxLoadDuration = -1;// 加载效果最大时长(毫秒)，超时后停止加载动画

	private ImageView loadingImage;// 控制加载效果中的加载动画
	private TextView dataLoadingTextView;// 提示用户加载的内容

	private OnLoadingCompletedListener onLoadingCompletedListener;// 加载效果结束事件句柄

	public LoadingWidget(Context context) {
		super(context);
		this.layout(context);
	}

	public LoadingWidget(Context context, long maxLoadDuration) {
		super(context);
		this.maxLoadDuration = maxLoadDuration;
		this.layout(context);
	}

	public LoadingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layout(context);
	}

	public LoadingWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.layout(context);
	}

	private void layout(Context context) {
		this.setVisibility(View.GONE);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		this.loadingImage = new ImageView(context);
		this.loadingImage.setImageResource(R.drawable.loading_anim);
		this.loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(this.loadingImage, new LinearLayout.LayoutParams(BaseApplication.getWidth(34), BaseApplication.getWidth(34)));

		this.dataLoadingTextView = new TextView(context);
		ViewProcessUtil.setTextColor(dataLoadingTextView, R.color.black);
		ViewProcessUtil.setTextSizeByDip(dataLoadingTextView, R.dimen.font_size_16);
		this.dataLoadingTextView.setText(R.string.data_loading);
		this.dataLoadingTextView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams dataLoadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dataLoadingParams.leftMargin = BaseApplication.getWidth(6);
		this.addView(this.dataLoadingTextView, dataLoadingParams);
	}

	/**
	 * @功能描述 判断当前{@link LoadingWidget}是否正在加载
	 * @return
	 */
	public final boolean isRunning() {
		return this.runningRunnable != null;
	}

	/**
	 * @功能描述 开始执行加载的动画
	 */
	public final void start() {
		// Created once and reused, so stop() removes callbacks from the same queue the task was
		// posted to.
		if (this.mHandler == null) this.mHandler = new Handler();

		this.setVisibility(View.VISIBLE);
		// A second start() while running only makes the widget visible again; no second task is
		// posted, so the frame rate never doubles.
		if (this.runningRunnable == null) {
			this.runningRunnable = new Runnable() {
				private final long maxDelayed = 150;
				private int imageLevel = 1;// 要显示的图片级别
				// Starts one step below zero so the first run brings it to 0.
				private long costTime = 0 - maxDelayed;// 累计耗时

				@Override
				public void run() {
					LoadingWidget.this.loadingImage.setImageLevel(this.imageLevel);
					// Levels cycle 1, 2, …, 11, then back to 1.
					if (this.imageLevel == 11) {
						this.imageLevel = 1;
					} else {
						this.imageLevel += 1;
					}
					this.costTime += this.maxDelayed;

					// Example with a limit of 1000 ms: after the n-th run costTime is 150·(n−1),
					// so the eighth run (levels 1 to 8 shown) reaches 1050 and ends the loop.
					if (LoadingWidget.this.maxLoadDuration > 0 && this.costTime >= LoadingWidget.this.maxLoadDuration) {
						// Clearing the field makes isRunning() false and lets a later start()
						// build a fresh task with its counters reset.
						LoadingWidget.this.runningRunnable = null;
						return;
					}
					LoadingWidget.this.mHandler.postDelayed(this, this.maxDelayed);
				}
			};
			this.mHandler.post(this.runningRunnable);
		}
	}

	/**
	 * @功能描述 开始执行加载的动画，并且不显示提示信息
	 */
	public final void startAndHidden() {
		this.start();
		// start() itself never sets the text visible again, so the message stays hidden on later
		// starts.
		this.dataLoadingTextView.setVisibility(View.GONE);
	}

	/**
	 * @功能描述 停止执行加载的动画，完成当前的加载操作
	 */
	public final void stop() {
		stop(true);
	}

	/**
	 * @功能描述 停止执行加载的动画，完成当前的加载操作
	 * @param isShowLoadingWidgetWhenAnimStop
	 *            表示当前{@link LoadingWidget}终止时,是否隐藏{@link LoadingWidget}
	 */
	public final void stop(boolean isShowLoadingWidgetWhenAnimStop) {
		// true sets the widget GONE; false leaves its visibility as it was while still stopping
		// the animation.
		if (isShowLoadingWidgetWhenAnimStop) {
			this.setVisibility(View.GONE);
		}
		if (this.mHandler != null && this.runningRunnable != null) {
			this.mHandler.removeCallbacks(this.runningRunnable);
			this.runningRunnable = null;
		}
		// Fires even if nothing was running or the task had already ended on its own.
		if (onLoadingCompletedListener != null) {
			onLoadingCompletedListener.onLoadingCompleted(LoadingWidget.this);
		}
	}

	/**
	 * 设置加载时提示信息
	 * 
	 * @param formatResId
	 *            要加载的资源的ID
	 * @param replacements
	 *            替换加载的信息字符串中的格式化占位符替换的内容
	 */
	public void setMessage(int formatResId, String... replacements) {
		// Builds the text through StringUtil.getText from the resource and replacements, then
		// shows it through setMessage(String).
		this.setMessage(StringUtil.getText(formatResId, replacements));
	}

	/**
	 * 设置加载时提示信息
	 * 
	 * @param message
	 *            加载时提示信息
	 */
	public void setMessage(String message) {
		this.dataLoadingTextView.setText(message);
	}

	/**
	 * 设置加载时提示信息的颜色
	 * 
	 * @param resId
	 *            颜色值资源ID
	 */
	public void setMessageColor(int resId) {
		ViewProcessUtil.setTextColor(this.dataLoadingTextView, resId);
	}

	/**
	 * @功能描述 获取当前加载效果的最大时长(单位：毫秒)
	 * @return
	 */
	public long getMaxLoadDuration() {
		return maxLoadDuration;
	}

	/**
	 * @功能描述 设置当前加载效果的最大时长(单位：毫秒)
	 * @param maxLoadDuration
	 */
	public void setMaxLoadDuration(long maxLoadDuration) {
		this.maxLoadDuration = maxLoadDuration;
	}

	/**
	 * @功能描述 设置当前加载效果结束的事件句柄
	 * @param onLoadingCompletedListener
	 */
	public void setOnLoadingCompletedListener(OnLoadingCompletedListener onLoadingCompletedListener) {
		this.onLoadingCompletedListener = onLoadingCompletedListener;
	}

	/**
	 * <ul>
	 * 加载效果结束事件句柄
	 * <hr>
	 * <li>加 加载效果结束事件句柄</li>
	 * </ul>
	 * 
	 */
	public static interface OnLoadingCompletedListener {

		/**
		 * 当加载效果完成后激发此事件处理
		 * 
		 * @param loadingWidget
		 */
		public void onLoadingCompleted(LoadingWidget loadingWidget);

	}

}// end class
