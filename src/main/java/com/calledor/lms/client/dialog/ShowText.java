/*
 * Shows a short text to the user as a toast or as an alert with an OK button, on whatever activity
 * BaseApplication reports as current. Both paths drop the text without notice when there is no
 * current activity or isResumeInd returns false.
 */
package com.calledor.lms.client.dialog;

import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.StringUtil;
import android.widget.Toast;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;

public class ShowText {

    public static final void showInDialog(int textResId, String... args) {
        showInDialog(StringUtil.getText(textResId, args));
    }

    public static final void showInDialog(String text) {
    	LearnMateActivity learnMateActivity = (LearnMateActivity) BaseApplication.getCurrentActivity();
        if (null != learnMateActivity && learnMateActivity.isResumeInd()) {
            // Not cancelable by the back key; the OK button has no listener, so tapping it only
            // closes the dialog.
            new BaseAlertDialog(learnMateActivity, false, 0).setMessage(text).setSureButton(R.string.ok, null).show();
        }
    }

    public static final void showToast(int textResId, String... args) {
        showToast(StringUtil.getText(textResId, args));
    }

    public static final void showToast(String text) {
    	LearnMateActivity learnMateActivity = (LearnMateActivity) BaseApplication.getCurrentActivity();
        if (null != learnMateActivity && learnMateActivity.isResumeInd()) {
            Toast.makeText(learnMateActivity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
