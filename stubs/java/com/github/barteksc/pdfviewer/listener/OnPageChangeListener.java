/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener of the PDF view library,
 * whose served build needs Android's native pdfium. A plain stand-in: only the member the app uses.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told the shown page (0-based) and the document's page count.
 */
public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
