/*
 * Reads the device id and SIM serial number from the TelephonyManager of BaseApplication's
 * context, fetching the service again on every call.
 */
package android.enhance.wzlong.utils;

import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.telephony.TelephonyManager;

/**
 * @描述: 设备信息获取工具类
 */
public class DeviceInfoUtil {
    
    private DeviceInfoUtil() {
        
    }
    
    /**
     * @描述: 获取设备的唯一标识(需要权限：android.permission.READ_PHONE_STATE)
     */
    public static final String getIMEI() {
        TelephonyManager tm = (TelephonyManager) BaseApplication
                .getAppContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        // On phones this is the IMEI or MEID; null comes back when no id is available.
        return tm.getDeviceId();
    }
    
    /**
     * @描述: 获取sim卡的序列号(需要权限：android.permission.READ_PHONE_STATE)
     */
    public static final String getSimSerialNumber() {
        TelephonyManager tm = (TelephonyManager) BaseApplication
                .getAppContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        // Null comes back when the serial is unavailable.
        return tm.getSimSerialNumber(); //取出ICCID
    }

}
