/*
 * Holds static constants shared across the library. These are separator strings for joining
 * two-dimensional array data, and regular expressions that check email, password and mobile input.
 * The email and mobile expressions also accept an empty string through their trailing ^$
 * alternative. It also holds single punctuation strings, the UTF-8 charset name, and two date
 * formatters built once when the class loads.
 */
package android.enhance.wzlong;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 用于存放通用静态常量
 */
@SuppressLint("SimpleDateFormat")
public class ComConstants {
    //共通常量
    /**
     * 二维数组的填充分隔符为{|*|}
     */
    public static final String FILL_SEPARATE = "{|*|}";
    /**
     * 二维数组的分隔符为|_|_|
     */
    public static final String SEPARATE = "|_|_|";
    
    /**
     * Compiled form of SEPARATE, used for splitting. Each pipe is escaped because a bare | means
     * alternation in a regex, so the pattern matches only the literal text, and splitting
     * "a|_|_|b" gives "a" and "b". Keep it in step with SEPARATE.
     */
    public static final Pattern SEPARATE_PATTERN = Pattern.compile("\\|_\\|_\\|");
    /**
     * 输入合法性 - "邮箱" 正则表达式（允许为空）
     */
    public static final String EMAIL_REGEX = "\\w+(\\.\\w+)*\\@\\w+(\\.\\w+)*\\.(com|cn|com.cn|net|org|gov|gov.cn|edu|edu.cn)|^$";
    /**
     * 输入合法性 - "用户密码" 正则表达式
     * { "[\\da-zA-Z(!@#$%)]{3,20}" }
     */
    public static final String USER_PWD_REGEX = "[\\da-zA-Z(!@#$%)]{3,20}";
        /**
     * 输入合法性 - "手机号" 正则表达式（允许为空）
     */
    public static final String MOBILEPHONE_REGEX = "(^18\\d{9}$)|(^13\\d{9}$)|(^15\\d{9}$)|^$";
    /**
     * 波浪号
     */
    public static final String BLF = "~";
    /**
     * 横杠
     */
    public static final String HG = "-";
    /**
     * 中文逗号
     */
    public static final String COMMA_CHINA ="，";
    /**
     * 英文逗号
     */
    public static final String COMMA = ",";
    /**
     * 斜杠
     */
    public static final String XG = "/";
    /**
     * 省略号
     */
    public static final String SLH = "…";
    /**
     * 英文句号
     */
    public static final String POINT = ".";
    /**
     * 下划线
     */
    public static final String XHX = "_";
    /**
     * 英文冒号
     */
    public static final String MH = ":";
    /**
     * UTF-8
     */
    public static final String UTF_8 = "UTF-8";
    /**
     * 空格
     */
    public static final String SPACE =" ";
    
    /**
     * SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
     */
    public static final SimpleDateFormat S_D_F = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    
    /**
     * SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
     */
    public static final SimpleDateFormat S_D_F_1 = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
}
