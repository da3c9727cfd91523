/*
 * Makes a full-screen activity's content shrink above the soft keyboard: on every global layout it
 * measures the visible window height and sets the content frame's first child to that height when
 * the keyboard seems shown, or back to the root view's height otherwise. Only a change in visible
 * height triggers a new layout.
 */
package com.calledor.lms.client;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏Activity中adjustResize不生效的处理: 软键盘弹出或收起时, 把内容视图的高度调整为窗口的可见高度
 */
public final class AndroidBug5497Workaround {

	private final View contentChild;
	/**
	 * Starts at 0, so the first layout always resizes.
	 */
	private int usableHeightPrevious;

	/**
	 * 在setContentView之后调用
	 */
	public static final void assistActivity(Activity activity){
		// The registered listener holds the instance, so no reference needs keeping.
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity){
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentChild = content.getChildAt(0);
		contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContentChild();
			}
		});
	}

	private void resizeContentChild(){
		Rect r = new Rect();
		contentChild.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if(usableHeightNow != usableHeightPrevious){
			// E.g. root 1920 and visible 1100: the difference 820 exceeds 480, so the height
			// becomes 1100; visible 1850 gives 70, so it returns to 1920.
			int fullHeight = contentChild.getRootView().getHeight();
			// Only a difference over a quarter of the screen counts as a shown keyboard.
			contentChild.getLayoutParams().height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : fullHeight;
			contentChild.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}
