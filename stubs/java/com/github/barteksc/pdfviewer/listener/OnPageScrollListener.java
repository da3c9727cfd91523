/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnPageScrollListener of the PDF view library,
 * whose served build needs Android's native pdfium. A plain stand-in: only the member the app uses.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told the page being scrolled and the scroll offset (0 to 1).
 */
public interface OnPageScrollListener {

	void onPageScrolled(int page, float positionOffset);
}
