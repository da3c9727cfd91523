/*
 * Shows a horizontal, centred row of small page-indicator views, one per page, and keeps one
 * marked selected. reloadPageFlagView rebuilds the row. The size, margin and background setters
 * only affect views built by a later reload, because each indicator reads those fields when it is
 * constructed. setCurrentPageNumber, prePage and nextPage move the selection with one-step
 * wraparound. Taps report a page index to the click listener without changing the selection.
 */
package android.enhance.wzlong.widget;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <pre>
 * Row of page indicator views; the view of the current page is shown selected.
 * </pre>
 */
//@formatter:off
@SuppressLint({"NewApi", "ResourceAsColor"})
public class PageFlagWidget extends LinearLayout implements
 View.OnClickListener
{
	private int currentPageNumber;
	
	// Stays 0 until its setter is called, and each indicator built before then gets no background.
	private int pageFlagBackgroundResId;
	
	private int widthVal;
	
	private int heightVal;
	
	private int marginsVal;
	
	// Set only by reloadPageFlagView and used as the wrap length in setCurrentPageNumber.
	private int pageCount;
	
	private OnPageFlagViewClickListener onPageFlagViewClickListener;

	public PageFlagWidget(android.content.Context context)
	{
		
		super(context);
		
		// These are the default dot size and spacing. setWidthVal and its sibling setters can
		// replace them before the next reload.
		widthVal = android.enhance.wzlong.app.BaseApplication.getWidth(8.0F);
		
		heightVal = android.enhance.wzlong.app.BaseApplication.getWidth(8.0F);
		
		marginsVal = android.enhance.wzlong.app.BaseApplication.getWidth(4.0F);
		
		layout(context);
	}
	
	public PageFlagWidget(android.content.Context context, android.util.AttributeSet attrs)
	{
		
		super(context, attrs);
		
		widthVal = android.enhance.wzlong.app.BaseApplication.getWidth(8.0F);
		
		heightVal = android.enhance.wzlong.app.BaseApplication.getWidth(8.0F);
		
		marginsVal = android.enhance.wzlong.app.BaseApplication.getWidth(4.0F);
		
		layout(context);
	}
	
	public PageFlagWidget(android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		
		super(context, attrs, defStyle);
		
		widthVal = android.enhance.wzlong.app.BaseApplication.getWidth(8.0F);
		
		heightVal = android.enhance.wzlong.app.BaseApplication.getWidth(8.0F);
		
		marginsVal = android.enhance.wzlong.app.BaseApplication.getWidth(4.0F);
		
		layout(context);
	}
	
	private final void layout(android.content.Context context)
	{
		
		setOrientation(HORIZONTAL);
		
		setGravity(Gravity.CENTER);
	}
	
	public final void reloadPageFlagView(int pageCount, int selectedPageNumber)
	{
		
		this.pageCount = pageCount;
		
		currentPageNumber = selectedPageNumber;
		
		// Clears the old indicators so the row holds exactly pageCount views. If
		// selectedPageNumber is outside 0..pageCount-1, none is selected, though currentPageNumber
		// still stores it.
		removeAllViews();
		
		for(int i = 0; i < pageCount; i ++)
		{
			
			PageImageView pageImageView = new PageImageView(getContext(), i);
			
			pageImageView.setOnClickListener(this);
			
			addView(pageImageView);
			
			if(i ==selectedPageNumber)
			{
				
				pageImageView.setSelected(true);
			}
		}
	}
	
	/**
	 * Selects the given page; numbers one step outside the range wrap around.
	 */
	public final void setCurrentPageNumber(int pageNumber)
	{
		
		// Wraps only one period. With pageCount 5, -1 becomes 4 and 5 becomes 0, but -6 becomes -1
		// and no indicator is selected.
		if(pageNumber < 0)
			{
				pageNumber= pageNumber+pageCount;
			}
		else if(pageNumber >= pageCount)
				{
					pageNumber= pageNumber-pageCount;
				}
		
		currentPageNumber = pageNumber;
		
		// Clears every other indicator while setting the chosen one, so at most one stays
		// selected.
		for(int i = 0; i < getChildCount(); i ++)
		{
			
			getChildAt(i).setSelected(i == pageNumber);
		}
	}
	
	public final void prePage()
	{
		
		setCurrentPageNumber(currentPageNumber - 1);
	}
	
	public final void nextPage()
	{
		
		setCurrentPageNumber(currentPageNumber + 1);
	}
	
	public final int getCurrentPageNumber()
	{
		
		return currentPageNumber;
	}
	
	public final int getPageCount()
	{
		
		return pageCount;
	}

	// Captures widthVal, heightVal, marginsVal and pageFlagBackgroundResId at construction, so
	// later setter calls leave it unchanged.
	private final class PageImageView extends android.widget.ImageView
	{
		
		private int pageNum;
		
		public PageImageView(android.content.Context context, int pageNum)
		{
			
			super(context);
			
			this.pageNum = pageNum;
			
			LayoutParams pageImageParams = new LayoutParams(widthVal, heightVal);
			
			pageImageParams.setMargins(marginsVal, 0 ,marginsVal, 0);
			
			setLayoutParams(pageImageParams);
			
			setBackgroundResource(pageFlagBackgroundResId);
		}
	}
	
	public final void setOnPageFlagViewClickListener(OnPageFlagViewClickListener onPageFlagViewClickListener)
	{
		
		this.onPageFlagViewClickListener = onPageFlagViewClickListener;
	}
	public final void setWidthVal(int widthVal)
	{
		
		this.widthVal = widthVal;
	}
	
	public final void setHeightVal(int heightVal)
	{
		
		this.heightVal = heightVal;
	}
	
	public final void setMarginsVal(int marginsVal)
	{
		
		this.marginsVal = marginsVal;
	}
	
	public final void setPageFlagBackgroundResId(int pageFlagBackgroundResId)
	{
		
		this.pageFlagBackgroundResId = pageFlagBackgroundResId;
	}

	@Override
	public void onClick(View v)
	{
		
		if(onPageFlagViewClickListener != null)
		{
			
			// The cast holds for clicks coming from the row, because reloadPageFlagView attaches
			// this listener only to PageImageView children. The selection is not moved here; the
			// receiver decides whether to call setCurrentPageNumber.
			onPageFlagViewClickListener.onPageFlagViewClick(((PageImageView)v).pageNum);
		}
	}

	public static interface OnPageFlagViewClickListener
	{
		
		public abstract void onPageFlagViewClick(int position);
	}
}
