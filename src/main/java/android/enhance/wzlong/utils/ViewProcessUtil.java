package android.enhance.wzlong.utils;

import android.app.Dialog;
import android.enhance.wzlong.app.BaseApplication;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * 
 * @Description: Control display hidden content of tools
 * 
 *               set the text attributes of the View, show or hide the View with an animation<br/>
 * 
 * 
 */
public class ViewProcessUtil {

	private ViewProcessUtil() {

	}

	/**
	 * @Description: Set the text size from a dimension resource
	 *
	 * @param textView textView
	 * @param densityId
	 */
	public static final void setTextSizeByDip(TextView textView, int densityId) {
		// getDimension already returns pixels, so the PX unit avoids scaling twice. densityId is a
		// dimension resource id.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getAppContext().getResources().getDimension(densityId));
	}

	/**
	 * @Description: Set the textView color
	 *
	 * @param textView
	 * @param colorId
	 */
	public static final void setTextColor(TextView textView, int colorId) {
		textView.setTextColor(BaseApplication.getAppContext().getResources().getColor(colorId));
	}

	public static final void setTextColorStateList(TextView textView, int colorId) {
		textView.setTextColor(BaseApplication.getAppContext().getResources().getColorStateList(colorId));
	}

	/**
	 * @Description: Set the view background color
	 *
	 * @param view
	 * @param colorId
	 */
	public static final void setViewBackgroundColor(View view, int colorId) {
		view.setBackgroundColor(BaseApplication.getAppContext().getResources().getColor(colorId));
	}

	/**
	 * @Description: Vertical scaling display hidden
	 *
	 * @param dispHiddView Control display hidden View
	 * @param animView View to display the hidden animation
	 * @param duration duration
	 * @param currentDialog current dialog
	 * @param display is display
	 */
	public static final void playVerticalScaleAnim(final View dispHiddView, final View animView, long duration,
			final Dialog currentDialog, final boolean display) {
		// The view is made visible before the grow starts so it can be seen. Hiding waits for
		// onAnimationEnd.
		if (display && dispHiddView != null) {
			dispHiddView.setVisibility(View.VISIBLE);
		}
		// Passing true shares the decelerate interpolator with both child animations.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On hide, the view goes GONE and the dialog is cancelled only after the animation
				// finishes. cancel() also fires the dialog's cancel listener.
				if (!display) {
					if (dispHiddView != null) {
						dispHiddView.setVisibility(View.GONE);
					}
					if (currentDialog != null) {
						currentDialog.cancel();
					}
				}
			}
		});
		// Width stays 1.0 and height goes 0→1 on show, 1→0 on hide. The pivot is the top edge at
		// horizontal center, so the view unrolls downward.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, display ? 0.0f : 1.0f, display ? 1.0f : 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		scaleAnim.setDuration(duration);
		animationSet.addAnimation(scaleAnim);
		// Alpha moves between 0.3 and 1.0, so the view never fully fades.
		AlphaAnimation alphaAnim = new AlphaAnimation(display ? 0.3f : 1.0f, display ? 1.0f : 0.3f);
		alphaAnim.setDuration(duration);
		animationSet.addAnimation(alphaAnim);
		// animView may differ from dispHiddView and must be non-null.
		animView.startAnimation(animationSet);
	}
}
