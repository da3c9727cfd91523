/*
 * Callback base that sends every request error through a new VisitExceptionProcessor, with an
 * optional flag and loop setting passed to the parent. Alerts appear as a dialog only while the
 * current activity is resumed.
 */
package com.calledor.lms.client.communication;

import android.enhance.wzlong.communication.AsyncRequestTask;

import com.calledor.lms.client.dialog.ShowText;

public abstract class MyCallBack<E> extends AsyncRequestTask.CallBack<E> {

	public MyCallBack() {
		super(new VisitExceptionProcessor(), false);
	}

	public MyCallBack(boolean loop) {
		super(new VisitExceptionProcessor(), loop);
	}

	public MyCallBack(int flag) {
		super(new VisitExceptionProcessor(flag), false);
	}

	public MyCallBack(int flag, boolean loop) {
		super(new VisitExceptionProcessor(flag), loop);
	}

	@Override
	public void alert(String message) {
		if (currentActivityIsResume(true)) {
			ShowText.showInDialog(message);
		}
	}

}
