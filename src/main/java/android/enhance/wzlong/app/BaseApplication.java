/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * onCreate records the instance and computes the width and height scale ratios, which it caches
 * for getWidth and getHeight to resize layout values. It also stores a device identifier, the app
 * version and a JSON request header in SystemConfig, starts a background HandlerThread whose
 * Handler other classes get through getAsynHandler, and loads three language property files into
 * stringResource. The static accessors need appContext set by onCreate, or an activity supplied
 * through setCurrentActivity to fall back on. onTerminate stops the thread and closes the DAOs
 * registered in SqlClientDaoImpl.sqlClientDaoImplMap.
 */
package android.enhance.wzlong.app;

import android.app.Application;
import android.content.Context;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.dao.ISqlClientDao;
import android.enhance.wzlong.dao.SqlClientDaoImpl;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 描述 : Android系统的核心基类<br/>
 */
public class BaseApplication extends Application {

	//Application context
	private static BaseApplication appContext = null;

	//width scale rate
	private static float widthPercent = 0f;
	//height scale rate
	private static float heightPercent = 0f;

	//Handler job executor, take same job queue form HandlerThread, and HandlerThread is infinite loop thread
	private static Handler asynHandler = null;
	//Handler thread backing the asynchronous handler
	private static HandlerThread handlerThread = null;
	//current activity
	private static BaseActivity currentActivity = null;
	//string resource map
	public static final Map<String, String> stringResource = new LinkedHashMap<String, String>();

	/**
	 * 
	 * 方法名：getCurrentAppVersion<br>
	 * 功  能：获取APP的版本号
	 * 
	 * @return String
	 */
	public String getCurrentAppVersion(){
		// A fixed string; onCreate copies it into SystemConfig under CURRENT_APP_VERSION, and from
		// there it goes into the user data JSON.
		return "V1.0.01";
	}

	/**
	 * 
	 * 方法名：getContentWidth<br>
	 * 功  能：获取当前手机屏幕宽度
	 * 
	 * @return float
	 */
	public float getContentWidth(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Fills outMetrics with the default display's size in pixels; nothing is cached here, so
		// each call queries the WindowManager again.
		wm.getDefaultDisplay().getMetrics(outMetrics);

		return outMetrics.widthPixels;
	}
	
	/**
	 * 
	 * 方法名：getWidthDensity<br>
	 * 功  能：获取手机屏幕对应应该有多少像素点
	 * 
	 * @return float
	 */
	public float getWidthDensity(){
		// Fixed divisor for getWidthPercent: a screen 720 px wide gives a ratio of 720 / 320 =
		// 2.25.
		return 320f;
	}
	
	/**
	 * 
	 * 方法名：getContentHeight<br>
	 * 功  能：获取当前手机屏幕高度
	 * 
	 * @return float
	 */
	public float getContentHeight(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		return outMetrics.heightPixels;
	}

	/**
	 * 
	 * 方法名：getHeightDensity<br>
	 * 功  能：获取手机屏幕对应应该有多少像素点
	 * 
	 * @return float
	 */
	public float getHeightDensity(){
		// Fixed divisor for getHeightPercent: a screen 1084 px high gives a ratio of 1084 / 542 =
		// 2.0.
		return 542f;
	}
	
	/**
	 * 
	 * 静态方法：getWidthPercent<br>
	 * 功  能：获取宽度的屏幕放大比例
	 * 参  数：无<br>
	 * 返回值：float
	 */
	public final static float getWidthPercent(){
		// 0 means not yet computed, so the ratio is worked out on first use and reused afterwards.
		// It needs getAppContext to return non-null, which holds once onCreate has run or an
		// activity has been set. A ratio that comes out as 0 is recomputed on every call.
		if(widthPercent == 0f){
			widthPercent = getAppContext().getContentWidth() / (float)getAppContext().getWidthDensity();
		}

		return widthPercent;
	}

	/**
	 * 
	 * 静态方法：getWidth<br>
	 * 功  能：根据比例获取某个长度值
	 * 参  数：oldWidth float[旧的宽度值]<br>
	 * 返回值：int
	 */
	public final static int getWidth(float oldWidth){
		int width = (int)oldWidth;

		// The layout constants MATCH_PARENT (-1) and WRAP_CONTENT (-2) are returned unchanged. The
		// check uses the value truncated toward zero, so an input such as -1.7 also counts as
		// MATCH_PARENT.
		if(width != LayoutParams.MATCH_PARENT && 
				width != LayoutParams.WRAP_CONTENT){
			float width1 = getWidthPercent() * oldWidth;
			// Rounds half up by testing the fractional part: with a ratio of 2.25, oldWidth 10
			// gives 22.5, fraction 0.5, result 23, while oldWidth 9 gives 20.25 and so 20. For
			// other negative inputs the fraction is negative, so they are truncated toward zero,
			// e.g. -10 gives -22.
			float resultWidth = (float)(width1 - (int)width1);

			if(resultWidth >= 0.5f){
				width = (int)(width1 + 1);
			} else {
				width = (int)width1;
			}
		}

		return width;
	}

	/**
	 * 
	 * 静态方法：getHeightPercent<br>
	 * 功  能：获取高度的屏幕放大比例
	 * 参  数：无<br>
	 * 返回值：float
	 */
	public final static float getHeightPercent(){
		// Cached the same way as widthPercent, dividing the display height by getHeightDensity.
		if(heightPercent == 0f){
			heightPercent = getAppContext().getContentHeight() / (float)getAppContext().getHeightDensity();
		}

		return heightPercent;
	}

	/**
	 * 
	 * 静态方法：getHeight<br>
	 * 功  能：根据比例获取某个长度值
	 * 参  数：oldHeight float[旧的高度值]<br>
	 * 返回值：int
	 */
	public final static int getHeight(float oldHeight){
		int height = (int)oldHeight;

		if(height != LayoutParams.MATCH_PARENT && 
				height != LayoutParams.WRAP_CONTENT){
			float height1 = getHeightPercent() * oldHeight;
			// Same half-up rounding as getWidth: with a ratio of 2.0, oldHeight 10.3 gives 20.6
			// and so 21.
			float resultHeight = (float)(height1 - (int)height1);

			if(resultHeight >= 0.5f){
				height = (int)(height1 + 1);
			} else {
				height = (int)height1;
			}
		}

		return height;
	}

	/**
	 * 
	 * 静态方法：getAppContext<br>
	 * 功  能：Application的上下文对象取值
	 * 参  数：无<br>
	 * 返回值：BaseApplication
	 */
	public final static BaseApplication getAppContext(){
		// Falls back to the current activity's Application, cast to BaseApplication, when onCreate
		// has not set appContext. Returns null if neither is available.
		if(appContext == null && getCurrentActivity() != null){
			appContext = (BaseApplication)getCurrentActivity().getApplication();
		}

		return appContext;
	}

	/**
	 * 
	 * 静态方法：setCurrentActivity<br>
	 * 功  能：初始化当前Activity的属性
	 * 参  数：activity-[当前Activity]<br>
	 * 返回值：无
	 */
	public final static void setCurrentActivity(BaseActivity activity){
		// Only this method changes the static reference; getAppContext reads it as its fallback
		// source of the Application.
		currentActivity = activity;
	}

	/**
	 * 
	 * 静态方法：getCurrentActivity<br>
	 * 功  能：获取当前的Activity对象
	 * 参  数：无<br>
	 * 返回值：BaseActivity
	 */
	public final static BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * 
	 * 静态方法：getAsynHandler<br>
	 * 功  能：获取异步执行器
	 * 参  数：无<br>
	 * 返回值：Handler
	 */
	public static Handler getAsynHandler(){
		// Null before onCreate creates the handler thread and again after onTerminate. Work posted
		// here runs one task at a time on that single background thread.
		return asynHandler;
	}

	/**
	 * 
	 * 方法名: getUserLoginHeadInfo<br>
	 * 功  能: 获取用户登陆后返回的基本信息
	 * 参  数：无<br>
	 * 返回值：String
	 */
	public String getUserLoginHeadInfo(){
		// Reads the USER_HEAD_INFO setting, passing "0" to SystemConfig as the default.
		return SystemConfig.getSystemConfig("USER_HEAD_INFO", "0");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		LogUtil.i("The screen width is " + outMetrics.widthPixels + " px");
		LogUtil.i("The screen height is " + outMetrics.heightPixels + " px");

		// Set before the scale ratios are computed, since getWidthPercent and getHeightPercent
		// reach the display through getAppContext.
		if(appContext == null){
			appContext = this;
		}

		//Current screen scale
		getWidthPercent();
		getHeightPercent();

		// The device is queried only when SystemConfig has no IMEI_NUM value yet.
		String imeiNum = SystemConfig.getSystemConfig("IMEI_NUM", "");

		if(StringUtil.isEmpty(imeiNum)){
			try {
				TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				// Prefers the SIM serial number and falls back to the device ID. If both are
				// empty, or either call throws, a fixed zero string is stored instead, so the
				// header built below always gets a value.
				imeiNum = tm.getSimSerialNumber();
				
				if(StringUtil.isEmpty(imeiNum)){
					imeiNum = tm.getDeviceId();
				}
				
				if(StringUtil.isEmpty(imeiNum)){
					SystemConfig.setSystemConfig("IMEI_NUM", "00000000000000000000");
				} else {
					SystemConfig.setSystemConfig("IMEI_NUM", imeiNum);
				}
			} catch (Exception e) {
				SystemConfig.setSystemConfig("IMEI_NUM", "00000000000000000000");
			}
		}

		// Stored before the user data JSON is built, because that JSON reads the version back from
		// SystemConfig. The user_info field holds the literal ${user_info} text, and the resulting
		// JSON becomes the user-data value of the header map saved under REQUEST_HEADER_INFO.
		SystemConfig.setSystemConfig("CURRENT_APP_VERSION", getCurrentAppVersion());
		//The current user information
		String userDataInfo = JsonUtil.mapToJson(MapUtil.getMap(new String[]{
				"user_info", "mobile_model", "sys_version", "app_version", "imei_num"
				}, new String[]{
						"${user_info}",
						Build.MODEL, 
						Build.VERSION.RELEASE,
						SystemConfig.getSystemConfig("CURRENT_APP_VERSION", ""),
						SystemConfig.getSystemConfig("IMEI_NUM", "")
						}));

		//The current http request header information
		SystemConfig.setSystemConfig("REQUEST_HEADER_INFO", 
				JsonUtil.mapToJson(MapUtil.getMap(new String[]{"user-data" , "user-agent"}
						, new String[]{userDataInfo, "Android"})));

		//The handler that is using in application
		if(asynHandler == null){
			// Created only when no handler exists yet; start() must come before new Handler
			// because the Looper passed to it comes from the running thread.
			handlerThread = new HandlerThread("HANDLER_THREAD_IN_APPLICATION");
			handlerThread.start();
			asynHandler = new Handler(handlerThread.getLooper());
		}

		//遍历资源文件加载国际化资源文件
		if(stringResource.isEmpty()){
			//语言数组
			String[] languageNames = {"zh_CN", "en_US", "zh_TW"};
			// Matches languageNames by index; each language name becomes the suffix for the keys
			// read from its file.
			String[] languageFiles = {"config_zh_CN.properties", "config_en_US.properties", "config_zh_TW.properties"};

			for(int i=0; i<languageNames.length; i++){
				InputStream is = null;
				String key = null;
				Properties resProp = new Properties();

				try {
					// Files are looked up on the classpath in SystemConfig's package directory,
					// e.g. /android/enhance/wzlong/Config/config_en_US.properties.
					String path = "/" + SystemConfig.class.getPackage().getName().replace(".", "/") + "/";

					is = this.getClass().getResourceAsStream(path + languageFiles[i]);

					// A missing file yields a null stream, so Properties.load throws and the catch
					// logs it; the remaining languages are still loaded.
					resProp.load(is);

					Set<?> set = resProp.keySet();
					Iterator<?> itor = set.iterator();
					String value = "";

					//资源key后拼接语言名称
					while(itor.hasNext()){
						key = (String)itor.next();
						value = resProp.getProperty(key, "");
						// Keys are stored with the language appended, so key title from the en_US
						// file becomes titleen_US and all three languages share one map.
						stringResource.put(key + languageNames[i], value);
					}
				} catch (Exception e) {
					LogUtil.e(e, "Load " + languageNames[i] + " language file failred.\n");
				} finally {
					// Closes the stream whether or not loading failed; an error while closing is
					// ignored.
					if(is != null){
						try{
							is.close();
						}catch(Exception e){
							is = null;
						}
					}
				}
			}
		}

		LogUtil.i("System init completed.\n");
	}

	/**
	 * Does nothing and does not pass the call on to super.
	 */
	@Override
	public void onLowMemory() {
	}

	@Override
	public void onTerminate() {
		//销毁线程
		if(handlerThread != null){
			// quit() stops the looper without running messages still queued. Both statics are
			// cleared, so getAsynHandler returns null afterwards and a later onCreate would start
			// a new thread.
			handlerThread.quit();
			handlerThread = null;
			asynHandler = null;
		}

		//关闭所有的数据库连接代理
		if(!SqlClientDaoImpl.sqlClientDaoImplMap.isEmpty()){
			Set<String> keySets = SqlClientDaoImpl.sqlClientDaoImplMap.keySet();

			for(String keySet : keySets){
				ISqlClientDao sqlClientDao = SqlClientDaoImpl.sqlClientDaoImplMap.get(keySet);
				if(sqlClientDao != null){
					// Each registered DAO has its database closed before the shared map is
					// emptied, so the map keeps no closed DAOs.
					sqlClientDao.closeDB();
				}
			}

			SqlClientDaoImpl.sqlClientDaoImplMap.clear();
		}

		super.onTerminate();
	}
}
