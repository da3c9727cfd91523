package android.enhance.wzlong.communication;

import android.content.DialogInterface;
import android.enhance.wzlong.Config.SystemConfig;
import android.view.View;

/**
 * Releases the shared dialog slot when the dialog's cancel button is pressed, or when the dialog's
 * window goes with its activity (rotation, finish) before any button is pressed.
 */
final class AlertCountDecrementListener implements DialogInterface.OnClickListener, View.OnAttachStateChangeListener{

	AlertCountDecrementListener(){
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// 关闭基础告警
		synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
			SystemConfig.alertDialogCount--;
		}
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// A button has already released the slot by the time its dialog's window goes, so only
		// a slot still held is released here.
		synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
			if (SystemConfig.alertDialogCount > 0) SystemConfig.alertDialogCount--;
		}
	}

}
