/*
 * Shows a rounded alert window with an optional message and up to two buttons, configured through
 * chained setters before the dialog is shown. onCreate reads the stored texts once to build the
 * views and hides any part whose text is empty. Button clicks go through one handler that stops
 * the auto-close timer, cancels the dialog and then calls the matching listener. An optional timer
 * started in onStart cancels the dialog and reports to the close listener with a null button.
 */
package com.calledor.lms.client.dialog;

import android.annotation.SuppressLint;
import android.enhance.wzlong.activity.BaseDialog;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class BaseAlertDialog extends BaseDialog implements View.OnClickListener {

	// Callback for the dialog's buttons; it receives the clicked button, or null when the
	// auto-close timer closed the dialog.
	public interface OnClickListener {

		void onClick(Button button);
	}

	private LinearLayout windowLayout;

	private String message;

	private String sureText;
	
	private Button sureButton;

	private String cancelText;
	
	private Button cancelButton;

	private OnClickListener onSureClickListener;

	private OnClickListener onCancelClickListener;

	private OnClickListener onClosedListener;

	// Milliseconds before onStart's timer cancels the dialog; it stays 0, meaning no timer, unless
	// a setAutoCloseDuration overload is called.
	private long autoCloseDuration;

	private final Handler autoCloseHandler = new Handler();

	public BaseAlertDialog(LearnMateActivity learnMateActivity, boolean cancelable) {
		this(learnMateActivity, cancelable, 1);
	}

	public BaseAlertDialog(LearnMateActivity learnMateActivity, boolean cancelable, int contextOption) {
		super(learnMateActivity, R.style.Theme_Normal_Dialog, contextOption);
		this.setCancelable(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_alert_dialog);

		windowLayout = (LinearLayout) this.findViewById(R.id.windowLayoutId);
		// Builds a white 302 by 145 base bitmap sized through BaseApplication.getWidth, rounds its
		// corners with a fixed ratio and uses the result as the window background; the base bitmap
		// is recycled once getRoundRectBitmap has returned.
		Bitmap bitMap = Bitmap.createBitmap(BaseApplication.getWidth(302.0f), BaseApplication.getWidth(145.0f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMap);
		canvas.drawARGB(255, 255, 255, 255);
		windowLayout.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), ImageUtil.getRoundRectBitmap(bitMap, 0.08275862f)));
		bitMap.recycle();

		TextView messageTextView = (TextView) this.findViewById(R.id.messageId);
		// With no button texts at all, the message takes the full height and drops its margins so
		// it fills the window alone.
		if (StringUtil.isEmpty(sureText) && StringUtil.isEmpty(cancelText)) {
			LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) messageTextView.getLayoutParams();
			messageParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			messageParams.setMargins(0, 0, 0, 0);
			messageTextView.setLayoutParams(messageParams);
		}
		if (!StringUtil.isEmpty(message)) {
			messageTextView.setText(message);
		} else {
			messageTextView.setVisibility(View.GONE);
		}

		sureButton = (Button) this.findViewById(R.id.sureBtnId);
		// A button is wired to the click handler only when it has text; otherwise it is hidden, so
		// its listener can never fire.
		if (!StringUtil.isEmpty(sureText)) {
			sureButton.setText(sureText);
			sureButton.setOnClickListener(this);
		} else {
			sureButton.setVisibility(View.GONE);
		}

		cancelButton = (Button) this.findViewById(R.id.cancelBtnId);
		if (!StringUtil.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(this);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A duration of zero or less disables auto-close. Each onStart posts a new timer, and the
		// posted runnables are removed when a button closes the dialog.
		if (autoCloseDuration > 0) {
			autoCloseHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					BaseAlertDialog.this.cancel();
					if (null != onClosedListener) {
						onClosedListener.onClick(null);
					}
				}
			}, autoCloseDuration);
		}
	}

	// Setters only store values and the views read them in onCreate, so calls made after the
	// dialog was first shown do not change it.
	public BaseAlertDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	public BaseAlertDialog setMessage(int msgResId) {
		return setMessage(StringUtil.getText(msgResId));
	}

	public BaseAlertDialog setSureButton(String sureText, OnClickListener onSureClickListener) {
		this.sureText = sureText;
		this.onSureClickListener = onSureClickListener;
		return this;
	}

	public BaseAlertDialog setSureButton(int sureButtonResId, OnClickListener onSureClickListener) {
		return this.setSureButton(StringUtil.getText(sureButtonResId), onSureClickListener);
	}

	public BaseAlertDialog setCancelButton(String cancelText, OnClickListener onCancelClickListener) {
		this.cancelText = cancelText;
		this.onCancelClickListener = onCancelClickListener;
		return this;
	}

	public BaseAlertDialog setCancelButton(int cancelButtonResId, OnClickListener onCancelClickListener) {
		return this.setCancelButton(StringUtil.getText(cancelButtonResId), onCancelClickListener);
	}

	public BaseAlertDialog setAutoCloseDuration(long duration, OnClickListener onClosedListener) {
		this.autoCloseDuration = duration;
		this.onClosedListener = onClosedListener;
		return this;
	}

	// Uses a default delay of 1000 ms.
	public BaseAlertDialog setAutoCloseDuration(OnClickListener onClosedListener) {
		return this.setAutoCloseDuration(1000l, onClosedListener);
	}
	
	@Override
	public void onClick(View v) {
	    // Removing pending callbacks first keeps the auto-close runnable from cancelling again and
	    // calling onClosedListener after a button has already closed the dialog; the dialog is
	    // cancelled before the listener runs.
	    autoCloseHandler.removeCallbacksAndMessages(null);
	    cancel();
		if (v == sureButton && null != onSureClickListener) {
			onSureClickListener.onClick(sureButton);
		} else if (v == cancelButton && null != onCancelClickListener) {
			onCancelClickListener.onClick(cancelButton);
		}
	}
}
