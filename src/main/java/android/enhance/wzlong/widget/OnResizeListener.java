/*
 * Callbacks that the resize-reporting layouts invoke on each size change and on each layout pass.
 */
package android.enhance.wzlong.widget;

public interface OnResizeListener
{
	void onResized(android.view.View v, int w, int h, int oldw,int oldh);
	
	void onMarginsChanged(android.view.View v, boolean changed, int left, int top, int right, int bottom);
}
