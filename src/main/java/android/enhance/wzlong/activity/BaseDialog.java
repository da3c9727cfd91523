package android.enhance.wzlong.activity;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Dialog 的扩展类。
 */
public class BaseDialog extends Dialog {

    /**
     * 防止底层多次弹出。<br>
     * 用于只允许这个标示显示一次。
     */
    public static final int FIRST_FLAG = 1;
    /**
     * Any nonzero int works as a flag; these are shared values so different dialogs can agree on
     * one.
     */
    public static final int SECOND_FLAG = 2;
    public static final int THIRD_FLAG = 3;
    public static final int FOURTH_FLAG = 4;
    
    /**
     * 弹出标示
     */
    private int flag;
    
    /**
     * 弹出该 Dialog 的 BaseActivity
     */
    private BaseActivity baseActivity;
    
    public BaseDialog(BaseActivity baseActivity,
            int flag) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        this.flag = flag;
    }


    public BaseDialog(BaseActivity baseActivity, int theme,
            int flag) {
        super(baseActivity, theme);
        this.baseActivity = baseActivity;
        this.flag = flag;
    }


    public BaseDialog(BaseActivity baseActivity, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener,
            int flag) {
        super(baseActivity, cancelable, cancelListener);
        this.baseActivity = baseActivity;
        this.flag = flag;
    }
    
    @Override
    protected void onStart() {
        // Flag 0 opts out of counting; any other value is tracked on the owning activity from
        // each onStart until the onStop that follows it, so a dialog shown again counts again.
        if(this.flag != 0) {
            baseActivity.addDialogCount(this.flag);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(this.flag != 0) {
            baseActivity.minusDialogCount(this.flag);
        }
        super.onStop();
    }

    @Override
    public void show() {
        // Flag 0 always shows. Any other flag shows only while the activity's count for that flag
        // is zero, so a second dialog with the same flag stays hidden while the first one is up.
        if(flag == 0 || baseActivity.getDialogCount(flag) == 0) {
            super.show();
        }
    }
    
}
