/*
 * Shows a tappable "network is bad" prompt made of an icon button and a text. Both views send
 * clicks to this widget's onClick, which detaches the widget from a LinearLayout, RelativeLayout
 * or FrameLayout parent and then calls the subclass's reloadInfo, so each subclass supplies its
 * own retry action.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;

/**
 * <ul>
 * 当前网络不给力图标提示信息布局控制类
 * <hr>
 * <li>增 提供抽象事件用于刷新当前提示信息子类内容</li>
 * <li>改 在点击之后，将自动移除当前提示布局后激发抽象业务刷新事件</li>
 * </ul>
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public abstract class NetworkIsBadWidget extends LinearLayout implements View.OnClickListener {

	// Public so callers and subclasses can reach the icon button directly.
	public ImageButton netWorkIconBtn;

	public NetworkIsBadWidget(Context context) {
		super(context);
		this.layout(context);
	}

	public NetworkIsBadWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layout(context);
	}

	public NetworkIsBadWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.layout(context);
	}

	private void layout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);

		this.netWorkIconBtn = new ImageButton(context);
		this.netWorkIconBtn.setLayoutParams(new LinearLayout.LayoutParams(BaseApplication.getWidth(80), BaseApplication.getWidth(54)));
		this.netWorkIconBtn.setBackgroundResource(R.drawable.network_is_bad);
		// The icon and the text share this listener, so a tap on either takes the same
		// remove-and-reload path.
		this.netWorkIconBtn.setOnClickListener(this);
		this.addView(this.netWorkIconBtn);

		TextView promitTextView = new TextView(context);
		promitTextView.setTextColor(context.getResources().getColor(R.color.black));
		ViewProcessUtil.setTextSizeByDip(promitTextView, R.dimen.font_size_18);
		promitTextView.setText(R.string.network_is_bad);
		promitTextView.setOnClickListener(this);
		LinearLayout.LayoutParams promitTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		promitTextViewParams.leftMargin = BaseApplication.getWidth(6);
		this.addView(promitTextView, promitTextViewParams);
	}

	@Override
	public void onClick(View v) {
		ViewParent p = this.getParent();
		// With any other parent type, or no parent, the widget stays where it is but reloadInfo
		// still runs.
		if (p instanceof LinearLayout) {
			((LinearLayout) p).removeView(this);
		} else if (p instanceof RelativeLayout) {
			((RelativeLayout) p).removeView(this);
		} else if (p instanceof FrameLayout) {
			((FrameLayout) p).removeView(this);
		}
		// Runs after removal, so a reload that adds this widget back does not find it still
		// attached to its old parent.
		this.reloadInfo();
	}

	// 当前提示信息处理完成后刷新相应子类的数据内容
	protected abstract void reloadInfo();

}// end class
