package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * <pre>
 * Polls the window position of a small marker view pinned to the bottom of this layout
 * to detect the layout being resized by the soft keyboard.
 *
 * Usage
 *  KeyboardStateListenerWidget widget = new KeyboardStateListenerWidget(context);
 *
 *  widget.setOnKeyboardStateChangedListener(new OnKeyboardStateChangedListener(){
 *
 * 		public void onKeyboardStateChanged(int stateCode)
 *      {
 *          // stateCode &gt; 0: keyboard hidden, stateCode &lt; 0: keyboard shown
 * 		}
 * 	});
 *
 *  widget.start();
 *  </pre>
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
//@formatter:off
public class KeyboardStateListenerWidget extends RelativeLayout implements
 Runnable
{
	/**
	 * Marker view whose vertical position moves when the keyboard resizes the layout.
	 */
	private android.widget.ImageView locationView;

	// Polling interval in milliseconds; run() reposts itself at this rate until stop() is called.
	private final long delayMillis=128;
	
	// Reused by every poll; getLocationInWindow fills it with x and y, and only the y value at
	// index 1 is read.
	private final int[] location=new int[2];
	
	/** 0 = unknown, 1 = keyboard shown, 2 = keyboard hidden */
	private int currentState;

	// Smallest marker y seen so far, with the layout shrunk. Zero until the first poll that sees a
	// laid-out marker.
	private int minHeight;

	// Largest marker y seen so far, with the layout at full height.
	private int maxHeight;

	private android.os.Handler mHandler;

	private OnKeyboardStateChangedListener onKeyboardStateChangedListener;
	
	public KeyboardStateListenerWidget(android.content.Context context)
	{
		
		super(context);
		
		layout(context);
	}
	
	public KeyboardStateListenerWidget(android.content.Context context, android.util.AttributeSet attrs)
	{
		
		super(context, attrs);
		
		layout(context);
	}
	
	public KeyboardStateListenerWidget(android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		
		super(context, attrs, defStyle);
		
		layout(context);
	}
	
	private void layout(android.content.Context context)
	{
		
		locationView = new ImageView(context);
		
		android.widget.RelativeLayout.LayoutParams locationViewParams = new android.widget.RelativeLayout.LayoutParams(8,8);
		
		locationViewParams.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
		
		locationViewParams.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		addView(locationView, locationViewParams);
	}

	public static interface OnKeyboardStateChangedListener
	{
		/**
		 * @param stateCode difference between the two observed layout positions;
		 * positive when the keyboard was hidden, negative when it was shown
		 */
		public abstract void onKeyboardStateChanged(int stateCode);

	}
	
	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener onKeyboardStateChangedListener)
	{
		
		this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
	}

	/**
	 * Starts polling the marker position.
	 */
	public final synchronized void start()
	{
		
		// Only one poll loop may run, so a second start() does nothing. new Handler() binds to the
		// calling thread's Looper, so call this from the UI thread.
		if(mHandler == null)
		{
			
			mHandler = new android.os.Handler();
			
			mHandler.postDelayed(this, delayMillis);
		}
	}
	
	public final synchronized void stop()
	{
		
		if(mHandler != null)
		{
			
			mHandler.removeCallbacks(this);
			
			mHandler = null;
		}
	}

	@Override
	protected synchronized void onAttachedToWindow()
	{
		
		super.onAttachedToWindow();
		
		if(mHandler != null)
		{
			
			mHandler.removeCallbacks(this);
			
			mHandler.postDelayed(this, delayMillis);
		}
	}
	
	@Override
	protected synchronized void onDetachedFromWindow()
	{
		
		if(mHandler != null)
		{
			
			mHandler.removeCallbacks(this);
		}
		
		super.onDetachedFromWindow();
	}

	@Override
	public void run()
	{
		
		// Before the marker is laid out its position means nothing, so the poll is skipped but
		// still rescheduled.
		if(locationView.getWidth() > 0 && locationView.getHeight() >  0)
		{
			
			locationView.getLocationInWindow(location);
			
			// Lowest marker position seen: layout at full height, keyboard hidden
			if(maxHeight < location[1])
			{
				
				maxHeight = location[1];
				
				// On the first sighting, minHeight sits one pixel above the baseline so the
				// minimum check below cannot match yet. The next poll at the same y then records
				// state 2 without a callback.
				if(minHeight == 0)
				{
					
					minHeight = maxHeight -1;
				}
			}
			else if(location[1] == maxHeight && currentState != 2)
			{
				if(onKeyboardStateChangedListener != null)
				{
					// Events fire one poll after a new extreme is recorded. Example: hidden y
					// 1800, shown y 1000 gives -800 on show and +800 on hide. currentState only
					// advances while a listener is set.
					if(currentState != 0)
					{

						onKeyboardStateChangedListener.onKeyboardStateChanged(maxHeight
						-minHeight);
						
					}
					currentState  = 2;
				}
			}
			
			// Highest marker position seen: layout shrunk, keyboard shown
			if(minHeight > location[1])
			{
				
				minHeight = location[1];
			}
			
			else if(location[1] == minHeight && currentState != 1)
			{
				
				if(onKeyboardStateChangedListener != null)
				{
					if(currentState != 0)
					{

						onKeyboardStateChangedListener.onKeyboardStateChanged(minHeight-maxHeight);
					}
					currentState  = 1;
				}
			}
		}
		
		mHandler.postDelayed(this, delayMillis);
	}
}
