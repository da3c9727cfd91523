/*
 * Date helpers working in the default time zone: today's midnight, parsing and formatting through
 * a caller-supplied SimpleDateFormat, days in a month, and the offset between UTC+8 and local
 * time. Parse failures are logged and returned as null or 0 instead of thrown.
 */
package android.enhance.wzlong.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * @描述: 日期操作工具类
 */
public class DateUtil {
    
    private DateUtil() {
        
    }

    /**
     * @描述: 获取当天零点的毫秒数
     */
    public static final long getCurrentDayMillis() {
        // The second calendar takes today's year, month and day with hour, minute and second set
        // to zero, in the default zone.
        Calendar currentDate = new GregorianCalendar();
        currentDate = new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return currentDate.getTimeInMillis();
    }

    /**
     * @描述: 根据日期字符串和指定格式，获取Date类型日期
     */
    public static final Date getDateFromSource(String dateSorce, SimpleDateFormat sdf) {
        Date ret = null;
        try {
            ret = sdf.parse(dateSorce);
        } catch (Exception e) {
            LogUtil.e(e, "Parse date error.\n");
        }
        return ret;
    }

    /**
     * @描述: 根据日期字符串和指定格式，获取long类型日期
     */
    public static final long getTimeMillisFromDateSource(String dateSorce, SimpleDateFormat sdf) {
        long ret = 0;
        try {
            // A failed parse returns 0, which is also the epoch itself.
            ret = sdf.parse(dateSorce).getTime();
        } catch (Exception e) {
            LogUtil.e(e, "Parse date error.\n");
        }
        return ret;
    }

    /**
     * @描述: 根据日期和指定格式，获取字符串型日期
     */
    public static final String getDateSourceFromDate(Date dateSorce, SimpleDateFormat sdf) {
        return sdf.format(dateSorce);
    }

    /**
     * @描述: 根据毫秒数和指定格式，获取字符串型日期
     */
    public static final String getDateSourceFromTime(long timeInMillis, SimpleDateFormat sdf) {
        return sdf.format(new Date(timeInMillis));
    }

    /**
     * @描述: 获取某年/月的天数(月份从1开始)
     */
    public static final int getMaxDayCountOfMonth(int paramYear, int paramMonth) {
        switch (paramMonth) {
        case 4:
        case 6:
        case 9:
        case 11:
            return 30;
        case 2:
            // Gregorian leap rule: 2000 and 1996 give 29, 1900 gives 28. Month values outside 1 to
            // 12 fall to the default and give 31.
            return ((paramYear % 400 == 0) || ((paramYear % 100 != 0) && (paramYear % 4 == 0))) ? 29
                    : 28;
        default:
            return 31;
        }
    }

    /**
     * @描述: 获取东八区与本地时区的时间差(毫秒)
     */
    @SuppressLint("SimpleDateFormat")
    public static final long getTimeDifference() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        // Both times are read in the local zone. system is the local rendering of the epoch with
        // its day raised by one, so systemTime is always the epoch plus a day. The result is 8
        // hours minus the local offset: in UTC, 115200000 - 86400000 = 28800000; in UTC+8, 0.
        long normalTime = DateUtil.getTimeMillisFromDateSource("1970-01-02-08-00-00", sdf);
        String system = DateUtil.getDateSourceFromTime(0, sdf);
        String[] tmp = system.split("-");
        String tmpDate = "";
        for (int i = 0; i < tmp.length; i++) {
            if (i == 2) tmpDate += (Integer.valueOf(tmp[i]) + 1);
            else tmpDate += (tmp[i]);
            if ((i + 1) < tmp.length) tmpDate += ("-");
        }
        long systemTime = DateUtil.getTimeMillisFromDateSource(tmpDate, sdf);
        return normalTime - systemTime;
    }
    
}
