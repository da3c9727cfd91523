/*
 * Shows a modal loading indicator while background tasks run, and cancels the tasks still running
 * when the dialog stops. Callers register tasks with addAsyncTask; onStop asks the owning activity
 * to cancel each one whose status is RUNNING and then empties the list. In transparent mode the
 * dialog uses a transparent theme, sets no content view and ignores messages, so only the task
 * handling applies.
 */
package com.calledor.lms.client.dialog;

import android.annotation.SuppressLint;
import android.enhance.wzlong.activity.BaseDialog;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.widget.LoadingWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class DataDownloadDialog extends BaseDialog {

    private LearnMateActivity learnMateActivity;
    
    // Wrapped with Collections.synchronizedList, so single add and clear calls are synchronized.
    private final List<AsyncTask<?, ?, ?>> asyncTaskList = Collections.synchronizedList(new ArrayList<AsyncTask<?, ?, ?>>());

    private LoadingWidget loadingWidget;
    
    private String message;
    
    private boolean transparent;

    public DataDownloadDialog(LearnMateActivity learnMateActivity, boolean cancelable, int contextOption, boolean transparent) {
        super(learnMateActivity, transparent ? R.style.Theme_Full_Transparent_Dialog : R.style.Theme_Normal_Dialog, contextOption);
        this.learnMateActivity = learnMateActivity;
        this.setCancelable(cancelable);
        this.transparent = transparent;
    }

    public DataDownloadDialog(LearnMateActivity learnMateActivity, boolean cancelable) {
        this(learnMateActivity, cancelable, 1, false);
    }

    public DataDownloadDialog(LearnMateActivity learnMateActivity, boolean cancelable, boolean transparent) {
        this(learnMateActivity, cancelable, 1, transparent);
    }

    // Before onCreate the text is only stored and applied later; once the widget exists it is
    // updated at once. An empty message shows the data_loading string instead.
    public void setMessage(String message) {
        if (!transparent) {
            this.message = message;
            if (null != loadingWidget) {
                loadingWidget.setMessage(StringUtil.isEmpty(message) ? StringUtil.getText(R.string.data_loading) : message);
            }
        }
    }

    public void setMessage(int msgResId, String ... args) {
        setMessage(StringUtil.getText(msgResId, args));
    }
    
    public void addAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
        asyncTaskList.add(asyncTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!transparent) {
            setContentView(R.layout.data_download_dialog);
            LinearLayout windowLayout = (LinearLayout) this.findViewById(R.id.dialogContentLayoutId);
            // Same rounded-window technique as the alert dialog, with a light grey fill and its
            // own corner ratio; the base bitmap is recycled afterwards.
            Bitmap bitMap = Bitmap.createBitmap(BaseApplication.getWidth(302.0f), BaseApplication.getWidth(145.0f), Bitmap.Config.ARGB_8888);
            new Canvas(bitMap).drawARGB(255, 241, 241, 241);
            windowLayout.setBackgroundDrawable(new BitmapDrawable(this.getContext().getResources(), ImageUtil.getRoundRectBitmap(bitMap, 0.06896552f)));
            bitMap.recycle();
            loadingWidget = (LoadingWidget) this.findViewById(R.id.loadingWidgetId);
            loadingWidget.setMessage(StringUtil.isEmpty(message) ? StringUtil.getText(R.string.data_loading) : message);
            loadingWidget.start();
        }
    }
    
	@Override
	protected void onStop() {
	    if (!ListUtil.isEmpty(asyncTaskList)) {
		    for (AsyncTask<?, ?, ?> asyncTask : asyncTaskList) {
		        // Only RUNNING tasks are passed to the activity for cancellation; pending or
		        // finished ones are just dropped when the list is cleared, so each registered task
		        // is handled for one stop only.
		        if (null != asyncTask && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
		            learnMateActivity.cancelAsyncTask(asyncTask);
		        }
		    }
		    asyncTaskList.clear();
	    }
	    // The widget exists only in non-transparent mode, and it is stopped before the superclass
	    // onStop runs.
	    if (!transparent && null != loadingWidget) {
            loadingWidget.stop();
	    }
		super.onStop();
	}
}
