package android.enhance.wzlong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity 的扩展类。
 * 在 onActivityResult 方法中会重新设置当前的 BaseActivity
 */
public class BaseActivity extends Activity {
    /**
     * True only between onResume and onPause.
     */
    private boolean                         resumeInd;
    /**
     * <BaseDialog 标示, 该页面带有的 BaseDialog 数量>
     */
    private final Map<Integer, Integer>     dialogFlagCountMap = Collections
                                                               .synchronizedMap(new LinkedHashMap<Integer, Integer>());

    /**
     * 该页面运行的所有的 AsyncTask
     */
    private final List<AsyncTask<?, ?, ?>>  asyncTaskList       = Collections.synchronizedList(new ArrayList<AsyncTask<?, ?, ?>>());

    /**
     * 记录所有 Activity 的集合
     */
    public static final List<BaseActivity> baseActivityList = Collections.synchronizedList(new ArrayList<BaseActivity>());
    
    /**
     * ACTIVITY_STATUS
     * 提供 Activity intent 传参定义的参数 key
     */
    public static final String ACTIVITY_STATUS = "ACTIVITY_STATUS";
    /**
     * NORMAL_ACTIVITY_STATUS
     * 默认的 activityStatus, 值为 1
     */
    public static final int NORMAL_ACTIVITY_STATUS = 1;
    /**
     * activityStatus
     * 该 Activity 的执行状态, 默认为 NORMAL_ACTIVITY_STATUS. 如果 intent 有传值进来，则以 intent 为准。
     */
    public int                            activityStatus;
    
    /**
     * 是否打印生命周期日志
     */
    public static boolean logInputInd;

    /**
     * 显示该页面是否 Resume
     * 
     * @return
     *         the resumeInd
     */
    public final boolean isResumeInd() {
        return resumeInd;
    }

    /**
     * 获取界面宽度比例
     * 
     * @return width percent
     */
    public final float getWidthPercent() {
        return BaseApplication.getWidthPercent();
    }

    /**
     * 按比例换算宽度
     * 
     * @param widthNum
     *        widthNum
     * @return width
     */
    public final int getWidth(float widthNum) {
        return BaseApplication.getWidth(widthNum);
    }

    /**
     * 获取界面高度比例
     * 
     * @return height percent
     */
    public final float getHeightPercent() {
        return BaseApplication.getHeightPercent();
    }

    /**
     * 按比例换算高度
     * 
     * @param heightNum
     *        heightNum
     * @return height
     */
    public final int getHeight(float heightNum) {
        return BaseApplication.getHeight(heightNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onCreate()");
        }
        // Each instance is added after super.onCreate and stays strongly held in the static list
        // until onDestroy removes it.
        super.onCreate(savedInstanceState);
        // 把该 BaseActivity 添加到自己的集合之中
        baseActivityList.add(this);
        // The current activity is also reset in onRestart, onStart, onResume and onActivityResult,
        // so a page coming back to the front becomes current again.
        BaseApplication.setCurrentActivity(this);
        // 初始化 activityStatus
        this.activityStatus = getIntent().getIntExtra(ACTIVITY_STATUS, NORMAL_ACTIVITY_STATUS);
    }

    @Override
    protected void onRestart() {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onRestart()");
        }
        BaseApplication.setCurrentActivity(this);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onStart()");
        }
        BaseApplication.setCurrentActivity(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onResume()");
        }
        super.onResume();
        // Set after super.onResume, so code inside the superclass call still sees false.
        resumeInd = true;
        BaseApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onPause()");
        }
        super.onPause();
        resumeInd = false;
    }

    @Override
    protected void onStop() {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onStop()");
        }
        super.onStop();
    }

    /**
     * 把 Dialog 的标示提交上来，给 onStop 方法时候检查该 Dialog 引用是不是够了。
     * 
     * @param flag
     *        flag
     */
    public final synchronized void addDialogCount(int flag) {
        // Counts BaseDialogs per flag that are created but not yet stopped. Add and minus lock the
        // activity so concurrent updates are not lost.
        dialogFlagCountMap.put(flag, MapUtil.getInt(dialogFlagCountMap, flag) + 1);
    }

    /**
     * 把 Dialog 的标示提交消除，给没有键值对的 Dialog 显示。
     * 
     * @param flag
     *        flag
     */
    public final synchronized void minusDialogCount(int flag) {
        // Paired with BaseDialog.onStop; once the count is back to zero, show() for that flag is
        // allowed again.
        dialogFlagCountMap.put(flag, MapUtil.getInt(dialogFlagCountMap, flag) - 1);
    }

    /**
     * 获得该 Activity 存在该 flag 键值对数量
     * 
     * @param flag
     *        flag
     */
    public final synchronized int getDialogCount(int flag) {
        return MapUtil.getInt(dialogFlagCountMap, flag);
    }

    /**
     * 返回启动的 AsyncTask 列表
     * 
     * @return AsyncTask列表
     */
    public final List<AsyncTask<?, ?, ?>> getAsyncTaskList() {
        // Returns the live list, not a copy; tasks must be added here to be cancelled in
        // onDestroy.
        return asyncTaskList;
    }

    /**
     * 取消该页面所有启动的 AsyncTask
     */
    public final synchronized void cancelAllAsyncTask() {
        if(!ListUtil.isEmpty(asyncTaskList)) {
            for(AsyncTask<?, ?, ?> asyncTask : asyncTaskList) {
                // Pending and running tasks are cancelled; finished ones are just dropped from
                // the list by clear().
                if(!asyncTask.isCancelled() && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // Passing true interrupts the worker thread if it is inside doInBackground.
                    asyncTask.cancel(true);
                }
            }
            asyncTaskList.clear();
        }
    }

    /**
     * 取消该页面指定的 AsyncTask
     */
    public final synchronized void cancelAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
        if(asyncTaskList.contains(asyncTask)) {// 判断任务是否在 List 中执行过
            // Only a running task is cancelled, but the task is
            // removed either way.
            if(!asyncTask.isCancelled() && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                asyncTask.cancel(true);
            }
            asyncTaskList.remove(asyncTask);
        }
    }

    @Override
    protected void onDestroy() {
        if(logInputInd) {
            LogUtil.i(getClass().getName() + " onDestroy()");
        }
        // Tasks are cancelled before the page is removed from baseActivityList and before
        // super.onDestroy.
        cancelAllAsyncTask();
        baseActivityList.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseApplication.setCurrentActivity(this);
    }

    /**
     * 隐藏当前页面键盘
     * 
     * @return
     *         if successful return true<br>
     *         else return false;
     */
    public final boolean hiddenKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentView = getCurrentFocus();
        // Returns false when the input method is inactive or no view has focus.
        if(inputManager.isActive() && currentView != null) {
            return inputManager.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    /**
     * 通过反射调用 setShowSoftInputOnFocus(false)，使这些 EditText 获得焦点时不弹出软键盘。
     * 
     * @return 全部设置成功返回 true，否则返回 false
     * @see InputMethodManager
     */
    public static final boolean stopEditTextDisplayKeyboard(EditText[] editTexts) {
        try {
            // The method is looked up by reflection. A missing method, a null array or any invoke
            // failure is swallowed and yields false. EditTexts before a failing one keep the new
            // setting.
            Method setShowSoftInputOnFocusMethod = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
            if(setShowSoftInputOnFocusMethod != null) {
                if(setShowSoftInputOnFocusMethod.isAccessible()) {
                    setShowSoftInputOnFocusMethod.setAccessible(false);
                }
                for(EditText editText : editTexts) {
                    setShowSoftInputOnFocusMethod.invoke(editText, new Object[] { false });
                }
                return true;
            }
        } catch (Throwable t) {}
        return false;
    }
}
