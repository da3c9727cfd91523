package android.enhance.wzlong.utils;

import android.annotation.SuppressLint;
import android.enhance.wzlong.app.BaseApplication;

/**
 * 
 * @Description: Resolves resource ids of Drawable and Layout files by name
 * 
 * @class Name ResUtil<br>
 *           According to the resources in the project of Drawable and Layout file
 * 
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class ResUtil {

    /**
     * @Description: Resource analysis, property identifier for the Drawable file
     *
     * @param drawableName
     * @return
     */
    public static final int getDrawable(String drawableName) {
        int res;
        try {
            // getIdentifier returns 0 when no resource of that name and type exists. A miss
            // becomes an exception, so callers never receive id 0.
            res = BaseApplication.getAppContext().getResources().getIdentifier(drawableName, "drawable",
                                                                               BaseApplication.getAppContext().getPackageName());
            if (res == 0) {
                throw new RuntimeException("Not found R.drawable." + drawableName + " in resource.\n");
            }
        } catch (Exception e) {
            // RuntimeExceptions, including the one thrown above, pass through unchanged. Only
            // checked exceptions are rewrapped with the same message.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException("Not found R.drawable." + drawableName + " in resource.\n");
        }
        return res;
    }

    /**
     * @Description: Resource analysis, identification for the Layout file properties,
     *
     * @param layoutName
     * @return
     */
    public static final int getLayout(String layoutName) {
        int res;
        try {
            res = BaseApplication.getAppContext().getResources().getIdentifier(layoutName, "layout",
                                                                               BaseApplication.getAppContext().getPackageName());
            if (res == 0) {
                throw new RuntimeException("Not found R.layout." + layoutName + " in resource.\n");
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException("Not found R.layout." + layoutName + " in resource.\n");
        }
        return res;
    }

    /**
     * @Description: Gets the color values from the color
     *
     * @param colorStr #00BEFF/#CCB417
     * @return
     */
    public static final int getColorByStr(String colorStr) {
        // The first character is dropped and alpha is forced to FF. "#00BEFF" becomes "0XFF00BEFF"
        // = 4278238975, and intValue() gives -16728321.
        Long color = Long.decode(new StringBuffer("0XFF").append(colorStr.substring(1)).toString());
        return color.intValue();
    }
}
