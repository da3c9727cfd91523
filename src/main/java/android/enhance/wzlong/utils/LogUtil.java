/*
 * Thin wrappers over android.util.Log that write every message under the fixed TAG at debug, info,
 * warn or error level, optionally with a Throwable, and return Log's result.
 */
package android.enhance.wzlong.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    /**
     * One shared tag lets all of these messages be filtered together.
     */
    public static final String TAG = "ENHANCE_TAG";
    
    private LogUtil() {}
    
    public static final int d(String msg) {
        return Log.d(TAG, msg);
    }
    
    /**
     * The Throwable comes first in these overloads, unlike Log's own argument order.
     */
    public static final int d(Throwable tr , String msg) {
        return Log.d(TAG, msg , tr);
    }
    
    public static final int i(String msg) {
        return Log.i(TAG, msg);
    }
    
    public static final int i(Throwable tr , String msg) {
        return Log.i(TAG, msg , tr);
    }
    
    public static final int w(String msg) {
        return Log.w(TAG, msg);
    }
    
    public static final int w(Throwable tr , String msg) {
        return Log.w(TAG, msg , tr);
    }
    
    public static final int e(String msg) {
        return Log.e(TAG, msg);
    }
    
    public static final int e(Throwable tr , String msg) {
        return Log.e(TAG, msg , tr);
    }
}
