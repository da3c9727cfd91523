/*
 * Shows a small horizontal loading bar whose image is animated by stepping its level on a Handler
 * loop. start makes the bar visible and posts a Runnable that sets levels 4 through 28, wraps
 * around and reposts every 60 ms. stop removes the pending Runnable and either hides the bar or
 * keeps it visible. runningRunnable doubles as the running flag read by isRunning, and it stops
 * start from posting a second loop. If maxLoadDuration is positive, the loop ends itself after
 * that many milliseconds of ticks; the default -1 runs until stopped.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.lms.client.R;

@SuppressLint({"NewApi", "ResourceAsColor", "RtlHardcoded"})
public class ListLoadingWidget extends LinearLayout {

	private LinearLayout mainLayout;
	private ImageView loadingImage;
	private Handler mHandler;
	private Runnable runningRunnable;
	// Zero or negative means no limit; it is read on every tick, so the setter also affects a loop
	// that is already running.
	private long maxLoadDuration=-1;//最大加载时长
	
	public ListLoadingWidget(Context context) {
		super(context);
		layout(context);
	}
	
	public ListLoadingWidget(Context context,long maxLoadDuration) {
		super(context);
		this.maxLoadDuration=maxLoadDuration;
		layout(context);
	}
	
	public ListLoadingWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}
	
	public ListLoadingWidget(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}
	
	private void layout(Context context){
		//1.自身
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		
		//2.主面板
		this.mainLayout=new LinearLayout(context);
		this.mainLayout.setOrientation(HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		this.mainLayout.setPadding(0,0,BaseApplication.getWidth(4f),0);
		this.mainLayout.setBackgroundResource(R.drawable.list_loading);
		addView(mainLayout, new LinearLayout.LayoutParams(
				BaseApplication.getWidth(134f), BaseApplication.getWidth(20f)));
		
		//3.加载图片
		loadingImage=new ImageView(context);
		this.loadingImage.setImageResource(R.drawable.list_loading_anim);
		loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mainLayout.addView(loadingImage, new LinearLayout.LayoutParams(
				BaseApplication.getWidth(57f), BaseApplication.getWidth(15f)));
	}
	
	/**
	 * 是否正在运行
	 */
	public final boolean isRunning(){
		return runningRunnable != null;
	}
	
	public final void setBackgroundImage(int rid){
		this.mainLayout.setBackgroundResource(rid);
	}
	
	public final void setImageLevel(int imageLevel){
		this.loadingImage.setImageLevel(imageLevel);
	}
	
	public final void start(){
		if(mHandler == null){
			// Created lazily on the thread that first calls start, which must have a Looper; ticks
			// then run on that thread.
			mHandler = new Handler();
		}
		setVisibility(View.VISIBLE);
		// A second start while running only makes the bar visible again.
		if(runningRunnable == null){
			runningRunnable=new Runnable() {
				private final long maxDelayed = 60l;
				private int imageLevel = 4;
				// Starts at -60 so the first tick counts as 0 ms; after n ticks costTime is
				// 60(n-1). Example: with maxLoadDuration 300, the sixth tick reaches 300 and ends
				// the loop.
				private long costTime=-maxDelayed;
				@Override
				public void run() {
					loadingImage.setImageLevel(imageLevel);
					// Levels cycle through 4 to 28 inclusive, 25 frames in all.
					if(imageLevel == 28){
						imageLevel = 4;
					}else{
						imageLevel++;
					}
					costTime+=maxDelayed;
					if(maxLoadDuration>0&&costTime>=maxLoadDuration){
						// Ending the loop this way makes isRunning false but leaves the bar
						// visible on its last frame.
						runningRunnable=null;
					}else{
						mHandler.postDelayed(this, maxDelayed);
					}
				}
			};
			mHandler.post(runningRunnable);
		}
	}
	
	public final void stop(){
		stop(true);
	}
	// invisible false keeps the bar shown with its current frame; callbacks are removed only if
	// start has created the handler.
	public final void stop(boolean invisible){
		if(invisible){
			setVisibility(View.GONE);			
		}else{
			setVisibility(View.VISIBLE);
		}
		if(mHandler != null){
			if(runningRunnable != null){
				mHandler.removeCallbacks(runningRunnable);
				runningRunnable = null;
			}
		}
	}

	public long getMaxLoadDuration() {
		return maxLoadDuration;
	}

	public void setMaxLoadDuration(long maxLoadDuration) {
		this.maxLoadDuration = maxLoadDuration;
	}
	
	
	
}
