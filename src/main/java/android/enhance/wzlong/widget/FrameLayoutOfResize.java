/*
 * A LinearLayout that reports each size change and each layout pass to an optional listener before
 * the superclass handles them.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class FrameLayoutOfResize extends LinearLayout {
	private OnResizeListener onResizeListener;
	
	public FrameLayoutOfResize(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public FrameLayoutOfResize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FrameLayoutOfResize(Context context) {
		super(context);
	}
	public final void setOnResizeListener(final OnResizeListener onResizeListener){
		this.onResizeListener = onResizeListener;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		if(onResizeListener != null){
			onResizeListener.onResized(this,width, height, oldw, oldh);
		}
		super.onSizeChanged(width, height, oldw, oldh);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(onResizeListener != null){
			onResizeListener.onMarginsChanged(this,changed, left, top, right, bottom);
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
