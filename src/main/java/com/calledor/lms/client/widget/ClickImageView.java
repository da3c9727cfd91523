/*
 * An ImageView that reports clicks through its own ClickListener. Each constructor makes it
 * clickable so that the view's touch handling reaches performClick, which runs the usual click
 * handling first and then the ClickListener.
 */
package com.calledor.lms.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可点击的图片控件, 点击(在控件内抬起)时通知ClickListener
 */
public class ClickImageView extends ImageView {

	private ClickListener clickListener;

	public ClickImageView(Context context) {
		super(context);
		setClickable(true);
	}

	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public ClickImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	/**
	 * 设置点击事件句柄
	 */
	public final void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/* (non-Javadoc)
	 * @see android.view.View#performClick()
	 */
	@Override
	public boolean performClick() {
		// Called first, so an OnClickListener set the usual way still runs alongside
		// ClickListener.
		boolean handled = super.performClick();
		if (clickListener != null) {
			clickListener.onClick(this);
			// With a ClickListener set, the click counts as handled even when super found no
			// OnClickListener.
			return true;
		}
		return handled;
	}

	/**
	 * 点击事件句柄
	 */
	public interface ClickListener {
		void onClick(View view);
	}
}
