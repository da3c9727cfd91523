/*
 * Static helpers that resolve color, dimension and string resources through the application
 * context and apply them to views, plus a show/hide animation for dialogs. playVerticalScaleAnim
 * combines a vertical scale and an alpha fade in one AnimationSet. In the hide case it makes the
 * given view GONE and cancels the dialog only after the animation ends.
 */
package com.calledor.lms.client.util;

import android.app.Dialog;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.StringUtil;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * 页面元素处理工具类
 *
 *
 */
@SuppressWarnings("all")
public final class ViewProcessUtil {

	private ViewProcessUtil(){
		//deny instantiation, just using static method
	}

	/**
	 * 设置textView的文字大小，如 14px，16dp等等
	 * @param textView， 需要设置文字大小的控件对象
	 * @param sizeId， 文字大小id
	 */
	public static final void setTextSizeByDip(final TextView textView, final int sizeId){
		// getDimension already returns pixels for the current density, so the size is applied as
		// COMPLEX_UNIT_PX; e.g. a 14dp dimension on a density-2 screen yields 28px, and passing it
		// as dp would scale it a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getAppContext().getResources().getDimension(sizeId));
	}

	/**
	 * 设置textView的文字颜色
	 * @param textView， 需要设置文字颜色的控件对象
	 * @param colorId， 文字颜色id
	 */
	public static final void setTextColor(final TextView textView, final int colorId){
		final Context context = BaseApplication.getAppContext();
		textView.setTextColor(context.getResources().getColor(colorId));
	}

	/**
	 * 设置textView的文字颜色(支持ColorStateList，即selector以ColorStateList resource文件的形式存在，如status_等文件)
	 * @param textView， 需要设置文字颜色的控件对象
	 * @param colorId， 文字颜色id
	 */
	public static final void setTextColorStateList(final TextView textView, final int colorId){
		final Context context = BaseApplication.getAppContext();
		textView.setTextColor(context.getResources().getColorStateList(colorId));
	}

	/**
	 * 设置html文本到控件
	 * @param textView，控件
	 * @param htmlBean, html文本
	 *
	 */
	public static final void setHtmlText(TextView textView, String htmlBean){
       textView.setText(Html.fromHtml(htmlBean));
    }

	/**
	 * 设置html文本到控件
	 * @param textView，控件
	 * @param strFormatId, 字符串格式ID, 如在strings.xml文件中的：@string/name_format (<html><font color=\"#303030\">%1$s:</font></html>)
	 * @param textValue, 字符串值
	 *
	 */
	public static final void setHtmlText(final TextView textView, final int strFormatId, final String... textValue){
		// The format resource is filled with the arguments first, and the resulting markup is then
		// parsed by Html.fromHtml.
		setHtmlText(textView, StringUtil.getText(strFormatId, textValue));
	}

	/**
	 * 设置View的背景色
	 * @param view, 需要设置背景色的控件
	 * @param bgColorId, 背景色ID
	 */
	public static final void setViewBackgroundColor(final View view, final int bgColorId){
		final Context context = BaseApplication.getAppContext();
		view.setBackgroundColor(context.getResources().getColor(bgColorId));
	}

	/**
	 * 显示/隐藏对话框时，播放竖向放大缩小动画
	 * @param display， 构成显示/隐藏动画，为true时是显示动画，为false时是隐藏动画
	 * @param dispHiddView，当显示/隐藏动画结束时，需要可见消失的控件(当为显示动画时，传null即可)
	 * @param animView，执行动画的控件
	 * @param animDuration, 动画播放时间
	 */
	public static final void playVerticalScaleAnim(final View dispHiddView, final View animView,
			final long animDuration, final Dialog currentDialog, final boolean display) {
		// When showing, the view must be visible before the animation starts or nothing would be
		// seen; when hiding, it stays visible until onAnimationEnd.
		if(display && dispHiddView != null){
			dispHiddView.setVisibility(View.VISIBLE);
		}
		final AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		//动画执行完毕的监听器
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				//do nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//do nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the hide animation has end work, so the view disappears and the dialog is
				// cancelled after the shrink has finished playing, not before.
				if(!display){
					if(dispHiddView != null){
						dispHiddView.setVisibility(View.GONE);
					}
					if(currentDialog != null){
						currentDialog.cancel();
					}
				}
			}
		};
		// Width stays at 1, and height goes 0 to 1 when showing and 1 to 0 when hiding. The pivot
		// is the horizontal centre and the top edge, so the view unrolls downward and rolls back
		// up.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, display ? 0.0f : 1.0f, display ? 1.0f : 0.0f,
	               Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		scale.setDuration(animDuration);
		set.addAnimation(scale);
		// The fade runs between 0.3 and full opacity rather than from zero, over the same duration
		// as the scale.
		AlphaAnimation alphaAnim = new AlphaAnimation(display ? 0.3f : 1.0f, display ? 1.0f : 0.3f);
		alphaAnim.setDuration(animDuration);
		set.addAnimation(alphaAnim);
		set.setAnimationListener(animationListener);
		animView.startAnimation(set);
	 }
}
