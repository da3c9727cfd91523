package android.enhance.wzlong.communication;

import android.content.DialogInterface;
import android.enhance.wzlong.Config.SystemConfig;

/**
 * Releases the shared dialog slot when the dialog's cancel button is pressed.
 */
final class AlertCountDecrementListener implements DialogInterface.OnClickListener{

	AlertCountDecrementListener(){
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// 关闭基础告警
		synchronized (SystemConfig.ALERT_DIALOG_COUNT_SYNCH) {
			SystemConfig.alertDialogCount--;
		}
	}

}
