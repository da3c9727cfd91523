/*
 * Extends LinearLayout so that one OnResizeListener, set through the setter, hears about each size
 * change and each layout pass. The listener receives this view with the new and old sizes, or the
 * layout bounds.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;

/**
 * <pre>
 * LinearLayout that reports size and layout changes to an {@link OnResizeListener}.
 * </pre>
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
//@formatter:off
public class LinearLayoutOfResize extends android.widget.LinearLayout
{
	private OnResizeListener onResizeListener;

	public LinearLayoutOfResize(android.content.Context context,android.util.AttributeSet as,int defStyle){super(context,as,defStyle);}
	public LinearLayoutOfResize(android.content.Context context,android.util.AttributeSet as){super(context,as);}
	public LinearLayoutOfResize(android.content.Context context){super(context);}
	public final void setOnResizeListener(OnResizeListener onResizeListener)
	{
		this.onResizeListener = onResizeListener;
	}
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		// The listener runs before the base class handles the change. With no listener set, the
		// call goes straight through.
		if(onResizeListener != null)onResizeListener
			.onResized(this,w,h,oldw,oldh);
		super.onSizeChanged(w,h,oldw,oldh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		
		if(onResizeListener != null)
		{
			
			// Runs on every layout pass, including passes where changed is false, so a listener
			// that only cares about moves should check that flag.
			onResizeListener.onMarginsChanged(this,changed,l,t,r,b);
		}
		
		super.onLayout(changed, l, t, r, b);	
	}
}
