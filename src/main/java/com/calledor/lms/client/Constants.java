/*
 * Holds the app's shared constants: local folder names, separators, flag characters, punctuation
 * strings, date formats, validation regexes and the string keys used for preferences and intent
 * extras. Values are compile-time or static-final, so every class reads the same instance with no
 * setup or call order.
 */
package com.calledor.lms.client;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Silences the lint warning about SimpleDateFormat without an explicit Locale, so the three
 * formats below use the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Constants
{
    /**
     * Float fraction used where rounded rectangles are drawn; keep it between 0 and 1 as its name
     * implies a percentage.
     */
    public static final float ROUND_RECT_VAL_PERCENT = 0.08F;

    /**
     * Name of the top-level app folder that the other folder names below are joined under.
     */
    public static final String MAIN_FOLDER ="learnmate";

    /**
     * Sub-folder name for poster images.
     */
    public static final String POSTER_FOLDER = "poster";
    
    /**
     * Sub-folder name for course files.
     */
    public static final String COURSE_FOLDER = "course";
    
    /**
     * Sub-folder name for resource files; the spelling is part of the on-disk path, so changing it
     * would orphan existing folders.
     */
    public static final String RESOURSE_FOLDER = "resourse";
    
    /**
     * Sub-folder name for temporary files.
     */
    public static final String TEMP_FOLDER = "temp";
    
    /** 课程模块文件夹 */
    public static final String COURSE_MODULE_FOLDER = "module";
    
    /** 缓存文件夹 */
    public static final String CACHE_FOLDER = "cache";
    
    /** 用户头像文件夹 */
    public static final String USER_PHOTO_FOLDER = "user" + File.separator + "photo";
    
    /** 填空题内容分隔符 */
    public static final String FILL_SEPARATE = "{|*|}";

    /** 服务器上的所有格式的分隔符 */
    public static final String SEPARATE = "|_|_|";
    
    /**
     * Single-character yes flag; compared as a char, not a String.
     */
    public static final char YES = 'Y';
    
    /**
     * Single-character no flag, the counterpart of YES.
     */
    public static final char NO = 'N';
    
    /**
     * Ascending sort keyword string.
     */
    public static final String ASC = "ASC";
    
    /**
     * Descending sort keyword string.
     */
    public static final String DESC = "DESC";
    
    /**
     * Single-character value alongside YES and NO.
     */
    public static final char ALL = 'A';
    
    /**
     * File extension without the leading dot.
     */
    public static final String APK = "apk";
    
    /**
     * Colon string.
     */
    public static final String MH = ":";
    
    /**
     * Hyphen string.
     */
    public static final String HG = "-";
    
    /**
     * Underscore string.
     */
    public static final String XHX = "_";
    
    /**
     * Tilde string.
     */
    public static final String BLF = "~";
    
    /**
     * Comma string.
     */
    public static final String COMMA = ",";
    
    /**
     * Dot string, also usable to join a name and an extension such as APK.
     */
    public static final String POINT = ".";
    
    /**
     * A single ellipsis character, so its length is 1, not 3.
     */
    public static final String SLH = "…";
    
    /**
     * Single space string.
     */
    public static final String SPACE = " ";
    
    /**
     * Forward slash string; unlike File.separator it does not change with the platform.
     */
    public static final String XG = "/";

    /**
     * Full date-time format down to seconds.
     */
    public static final SimpleDateFormat S_D_F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Date-time format down to minutes, with no seconds field.
     */
    public static final SimpleDateFormat S_D_F_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Date-only format with no time part.
     */
    public static final SimpleDateFormat S_D_F_2 = new SimpleDateFormat("yyyy-MM-dd");
    
    /** 验证邮箱正则表达式 */
    public static final String EMAIL_REGEX = "\\w+(\\.\\w+)*\\@\\w+(\\.\\w+)*\\.(com|cn|com.cn|net|org|gov|gov.cn|edu|edu.cn)|^$";
    
    /** 验证手机号正则表达式 */
    public static final String MOBILEPHONE_REGEX = "(^18\\d{9}$)|(^13\\d{9}$)|(^15\\d{9}$)|^$";

    /** 验证用户名、密码的正则表达式 */
    public static final String USER_PWD_REGEX = "[\\da-zA-Z(!@#$%)]{3,20}";
    
    /** 用户信息在SharedPreferencesUtil中的key */
    public static final String CURRENT_USER_INFO = "CURRENT_USER_INFO";
    
    /** 默认的服务器地址 */
    public static final String DEFAULT_SERVER_URL = "http://lms.example/";
    
    /** 地址配置文件在SharedPreferencesUtil中的key */
    public static final String SERVER_URL_CONFIG = "SERVER_URL_CONFIG";
    
    /** 地址配置文件在SharedPreferencesUtil中的key */
    public static final String NEW_VERSION_URL_CONFIG = "NEW_VERSION_URL_CONFIG";
    
    /** 操作view是否属于底部按钮的flag */
    public static final String BOTTOM_OPERATE_FLAG = "BOTTOM_OPERATE_FLAG";

    /** 文件是否是本地视频的flag */
    public static final String IS_LOCAL_FILE = "IS_LOCAL_FILE";
    
    /** 标题 */
    public static final String TITLE = "TITLE";
    
    /** 网址链接 */
    public static final String WEB_URL = "WEB_URL";
    
    /** 实体ID */
    public static final String ENTITY_ID = "ENTITY_ID";
    
    /** 实体类型 */
    public static final String ENTITY_TYPE = "ENTITY_TYPE";
    
    /** 实体名称 */
    public static final String ENTITY_NAME = "ENTITY_NAME";
    
    /** 实体信息（序列化对象） */
    public static final String ENTITY_INFO = "ENTITY_INFO";
    
    /** 调用second菜单项时是否先加载的标识 */
    public static final String IS_BEFORE_LOAD = "IS_BEFORE_LOAD";
    
    /**
     * Intent extra key under which request parameters are passed.
     */
    public static final String REQUEST_PARAM_INFO = "REQUEST_PARAM_INFO";
    /**
     * Intent extra key under which request headers are passed.
     */
    public static final String REQUEST_HEAD_INFO = "REQUEST_HEAD_INFO";
    
    public static final int rp = 10;

    /** 拆分其他格式的正则表达式 */
    public static final Pattern SEPARATE_PATTERN = Pattern.compile("\\|_\\|_\\|");
    
    /**
     * Key under which a package name for opening office files is stored.
     */
    public static final String OFFICE_OPEN_APP_PACKAGE_NAME = "OFFICE_OPEN_APP_PACKAGE_NAME";
}
