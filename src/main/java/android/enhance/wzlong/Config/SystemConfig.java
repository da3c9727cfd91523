package android.enhance.wzlong.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于处理配置大量参数和对象。主旨是直接配置。<br>
 * 对于 Activity 之间的通话，可以配置一个对象实现。<br>
 * 该 SystemConfig 就是一个缓存。
 * @see BaseApplication
 */
public class SystemConfig {
    /**
     * USER_HEAD_INFO, 头部信息，记录了请求接口的身份信息或请求信息. space
     */
    public static final String USER_HEAD_INFO = "USER_HEAD_INFO";
    /**
     * ANDROID_ENHANCE_SYSTEM_CONFIG_, 存放的 prefs 文件名
     */
    public static final String ANDROID_ENHANCE_SYSTEM_CONFIG = "ANDROID_ENHANCE_SYSTEM_CONFIG_";
    /**
     * APP_FIRST_TIME_RUN, 是否是第一次运行软件的标志位
     */
    public static final String APP_FIRST_TIME_RUN = "APP_FIRST_TIME_RUN";
    /**
     * APP_MAIN_DIRECTORY, app_enhance sd 卡上的根目录
     */
    public static final String APP_MAIN_DIRECTORY = "APP_MAIN_DIRECTORY";
    /**
     * CURRENT_APP_VERSION, 应用数据版本
     */
    public static final String CURRENT_APP_VERSION = "CURRENT_APP_VERSION";
    /**
     * CON_FIRST_TIME_RUNING, 专门用于一些一次性首次运行用标志位
     */
    public static final String CON_FIRST_TIME_RUNING = "CON_FIRST_TIME_RUNING";
    /**
     * REQUEST_HEADER_INFO, 用于存放请求头信息
     */
    public static final String REQUEST_HEADER_INFO = "REQUEST_HEADER_INFO";
    /**
     * AlertDialog 异步同步。
     * 该 AlertDialog 是应用于多页面之间共享的信息量 Dialog
     */
    public static final Object ALERT_DIALOG_COUNT_SYNCH = new Object();
    /**
     * AlertDialog 显示总数量
     */
    public static int alertDialogCount;
    /**
     * IMEI_NUM, 序列码(移动设备标识码)
     */
    public static final String IMEI_NUM = "IMEI_NUM";
    /**
     * JSESSIONID, jsessionid Name
     */
    private static final String JSESSIONID = "JSESSIONID";
    /**
     * JSESSIONID_VALUE, jsessionid_Value
     */
    private static final String JSESSIONID_VALUE = "JSESSIONID_VALUE";
    /**
     * JSESSIONTOKEN, jsessionToken Name
     */
    private static final String JSESSIONTOKEN = "JSESSIONTOKEN";
    /**
     * JSESSIONTOKEN_VALUE, jsessionToken_Value
     */
    private static final String JSESSIONTOKEN_VALUE = "JSESSIONTOKEN_VALUE";

    /**
     * 获得系统中持久化数据。<br>
     * ANDROID_ENHANCE_SYSTEM_CONFIG_<br>
     * 该方法是从 ANDROID_ENHANCE_SYSTEM_CONFIG_ 中获得存储数据的方式实现。
     * @param <T>
     * @param name 缓存名称
     * @param defaultValule 默认值<br>
     *                         仅支持 String, Integer, Float, Long, Boolean
     * @return 取出的对象（失败则会抛出异常）
     * @throws IllegalArgumentException
     * (name 或默认值为空，默认值类型不支持，或该缓存类型和默认值类型不一致)
     * @see SharedPreferences
     */
    public static final <T> T getSystemConfig(String name, T defaultValule) {
        // Reads and writes share one private prefs file, so keys are global across the app.
        return getSystemConfig(BaseApplication.getAppContext().getSharedPreferences(ANDROID_ENHANCE_SYSTEM_CONFIG,
                Context.MODE_PRIVATE), name, defaultValule);
    }
    /**
     * 存储系统中持久化数据。<br>
     * ANDROID_ENHANCE_SYSTEM_CONFIG_<br>
     * 该方法是向 ANDROID_ENHANCE_SYSTEM_CONFIG_ 中存储数据的方式实现。
     * @param name 缓存名称
     * @param value 缓存对象
     * @throws IllegalArgumentException name 和 value 都不能为空。而且 存放值只能 基础类型，数组类型，集合类型，对象类型
     * @see SharedPreferences
     */
    public static final void setSystemConfig(String name, Object value) {
        setSystemConfig(BaseApplication.getAppContext().getSharedPreferences(ANDROID_ENHANCE_SYSTEM_CONFIG,
                Context.MODE_PRIVATE), name, value);
    }
    /**
     * 移除 SharedPreferences 中指定 name 的数据
     * @param name 要移除数据的名字（key）
     * @see SharedPreferences
     */
    public static final void removeSystemConfig(String name) {
        // commit() writes synchronously and its boolean result is ignored. Removing a missing key
        // does nothing.
        BaseApplication.getAppContext().getSharedPreferences(ANDROID_ENHANCE_SYSTEM_CONFIG, Context.MODE_PRIVATE).edit().remove(name).commit();
    }
    /**
     * 清除 SystemConfig 中的缓存，而且进行白名单过滤
     * @param unClearedValue 不清除的缓存 key 值
     * @see ListUtil#arrayToList
     */
    public static final void clearSystemConfig(String... unClearedValue) {
        SharedPreferences sharedPreferences = BaseApplication.getAppContext().getSharedPreferences(ANDROID_ENHANCE_SYSTEM_CONFIG,
                Context.MODE_PRIVATE);
        // Removals go through an editor that applies only on commit, so this key set does not
        // change while the loop runs.
        Set<String> keys = sharedPreferences.getAll().keySet();
        // 如果缓存值中没有值，直接返回
        if(keys == null || keys.isEmpty()) {
            return ;
        }
        // 如果传入了白名单
        if(unClearedValue != null && unClearedValue.length > 0) {
            // 转换成列表
            List<String> unClearedValueList = ListUtil.arrayToList(unClearedValue);
            // Using one editor for all removals keeps them in a single commit.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // 如果白名单包含该 key，则不会删除。
            for(String key : keys) {
                // Keys must match exactly, including case. Whitelist names absent from the prefs
                // are simply ignored.
                if(!unClearedValueList.contains(key)) {
                    editor.remove(key);
                }
            }
            editor.commit();
        } else { // 全部删除
            sharedPreferences.edit().clear().commit();
        }
    }
    /**
     * 获取 SystemConfig 中的 JsessionName
     * @return jsessionName
     */
    public static final synchronized String getJsessionid() {
        // The default is the key itself, so until a name is stored the cookie name is
        // "JSESSIONID".
        return getSystemConfig(JSESSIONID, JSESSIONID);
    }

    /**
     * 保存 SystemConfig 中的 JsessionName
     * @param jsessionid
     */
    public static final synchronized void setJsessionid(final String jsessionid) {
        setSystemConfig(JSESSIONID, jsessionid);
    }

    /**
     * 获取 SystemConfig 中的 JsessionValue
     * @return jsessionidValue
     */
    public static final synchronized String getJsessionidValue() {
        // An empty default means no session pair is added to the cookie.
        return getSystemConfig(JSESSIONID_VALUE, "");
    }

    /**
     * 保存 SystemConfig 中的 JsessionValue
     * @param jsessionidValue
     */
    public static final synchronized void setJsessionidValue(final String jsessionidValue) {
        setSystemConfig(JSESSIONID_VALUE, jsessionidValue);
    }

    /**
     * 获取 SystemConfig 中的 JsessionTokenName
     * @return jsessionTokenName
     */
    public static final synchronized String getJsessionToken() {
        return getSystemConfig(JSESSIONTOKEN, JSESSIONTOKEN);
    }

    /**
     * 保存  SystemConfig 中的 JsessionTokenName
     * @param jsessionToken
     */
    public static final synchronized void setJsessionToken(final String jsessionToken) {
        setSystemConfig(JSESSIONTOKEN, jsessionToken);
    }

    /**
     * 获取  SystemConfig 中的 JsessionTokenValue
     * @return jsessionTokenValue
     */
    public static final synchronized String getJsessionTokenValue() {
        // An empty default means the token pair is left out of the cookie.
        return getSystemConfig(JSESSIONTOKEN_VALUE, "");
    }

    /**
     * 保存  SystemConfig 中的 JsessionTokenValue
     * @param jsessionTokenValue
     */
    public static final synchronized void setJsessionTokenValue(final String jsessionTokenValue) {
        setSystemConfig(JSESSIONTOKEN_VALUE, jsessionTokenValue);
    }

    /**
     * 获取同步 jession 的 cookie 值
     * @return cookie 值
     */
    public static final synchronized String getCookieValue() {
        // With id value "abc" and token value "", this gives "JSESSIONID=abc". If the token value
        // is also "xyz", it gives "JSESSIONID=abc;JSESSIONTOKEN=xyz". Both empty gives "". These
        // methods lock SystemConfig.class, so the reads are not interleaved with the synchronized
        // setters.
        StringBuffer cookie = new StringBuffer();
        if(!StringUtil.isEmpty(getJsessionidValue())) {
            cookie.append(getJsessionid()).append("=").append(getJsessionidValue());
        }
        if(!StringUtil.isEmpty(getJsessionTokenValue())) {
            // The separator only goes between pairs and is never leading.
            if(cookie.length() > 0) {
                cookie.append(";");
            }
            cookie.append(getJsessionToken()).append("=").append(getJsessionTokenValue());
        }

        return cookie.toString();
    }

    /**
     * 同步 WebKit 中临时存储的 jession 信息.针对 cookies 机制
     * 该 cookies 管理单例机制，即所有地址只保存最近的 cookies
     * <p>
     * 该方法需要在主线程中运行。<br>
     * 而且 cookie 中需要更新的信息与新建信息是不一样的。<br>
     * 该方法只针对独立服务器请求 cookie，没有定制化 domain 的请求 cookie。<br>
     *
     * @param serviceURL
     */
    public static final synchronized void synchronizedJsessionToWebKit(String serviceURL) {
        // 注册 cookie 线程与 app 线程进行同步的同步锁机制
        CookieSyncManager.createInstance(BaseApplication.getAppContext());
        // 获取 webkit cookie 锁，并设置运行 cookie 管理. http 请求无 cookie 信息，而 cookie 有 http 信息，但无影响
        CookieManager.getInstance().setAcceptCookie(true);
        // 创建 cookie 的值
        String cookie = getCookieValue();
        // When there is no pair to send, any cookie WebKit already holds for the URL is left as it
        // is.
        if(!StringUtil.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie(serviceURL, cookie);
        }
        // Pushes the cookie change from memory to WebKit's persistent store.
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * The runtime class of the default chooses the getter, so the default also fixes the result
     * type. Every failure is logged and rethrown wrapped in IllegalArgumentException. That
     * includes the argument checks below and the ClassCastException SharedPreferences throws when
     * the stored value has another type.
     */
    private static final <T> T getSystemConfig(SharedPreferences sharedPreferences, String name, T defaultValule) {
        try {
            if(StringUtil.isEmpty(name)) {
                throw new IllegalArgumentException("The name is null.\n");
            }
            if(defaultValule == null) {
                throw new IllegalArgumentException("The defaultValue and typeReference is both null.\n");
            }
            T result = null;
            // 基础类型的判断
            if(defaultValule instanceof String) {
                // This unchecked cast holds because T is the default's own class.
                result = (T) sharedPreferences.getString(name, (String) defaultValule);
            } else if(defaultValule instanceof Integer) {
                result = (T) Integer.valueOf(sharedPreferences.getInt(name, (Integer) defaultValule));
            } else if(defaultValule instanceof Float) {
                result = (T) Float.valueOf(sharedPreferences.getFloat(name, (Float) defaultValule));
            } else if(defaultValule instanceof Long) {
                result = (T) Long.valueOf(sharedPreferences.getLong(name, (Long) defaultValule));
            } else if(defaultValule instanceof Boolean) {
                result = (T) Boolean.valueOf(sharedPreferences.getBoolean(name, (Boolean) defaultValule));
            } 
            // 不支持的类型,则抛出非法参数异常
            else {
                throw new IllegalArgumentException("Not support default value type [" + defaultValule.getClass().getName() + "]");
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(e, "get SystemConfig error.\n");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Five primitive-like types are stored natively, and everything else becomes a JSON string.
     * Each branch commits its own editor synchronously on the calling thread.
     */
    private static final void setSystemConfig(SharedPreferences sharedPreferences, String name, Object value) {
        // A null value is rejected rather than removing the key; use removeSystemConfig for that.
        if(StringUtil.isEmpty(name) || value == null) {
            throw new IllegalArgumentException("The argument name or value is null.\n");
        }
        // 基础类型的判断
        if(value instanceof String) {
            sharedPreferences.edit().putString(name, (String) value).commit();
        } else if(value instanceof Integer) {
            sharedPreferences.edit().putInt(name, ((Integer) value)).commit();
        } else if(value instanceof Float) {
            sharedPreferences.edit().putFloat(name, (Float) value).commit();
        } else if(value instanceof Long) {
            sharedPreferences.edit().putLong(name, (Long) value).commit();
        } else if(value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(name, (Boolean) value).commit();
        }
        // 对象/数组/集合/map 进行 json 转换
        else if(value.getClass() != Object.class &&
                (value.getClass().isArray() || value instanceof Collection || value instanceof Map || value.getClass().getDeclaredFields().length > 0)) {
            // JSON-stored values can only be read back through a String default, which yields the
            // raw JSON. A plain Object, or a class with no declared fields of its own, falls
            // through to the exception. Inherited fields are not counted.
            sharedPreferences.edit().putString(name, JsonUtil.generalToJson(value)).commit();
        }
        // 其他类型抛出异常
        else {
            throw new IllegalArgumentException("The type [" + value.getClass().getName() + "] is not support in SharedPreferences.\n");
        }
    }
}
