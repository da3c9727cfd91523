/*
 * Supplies the base application with the version string, content size and stored login header from
 * resources and system config. On startup it builds the request header, saves it under
 * REQUEST_HEADER_INFO, and then starts JPush push messaging.
 */
package com.calledor.lms.client.app;

import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.calledor.lms.client.R;

public class LearnMateApp extends BaseApplication {

	@Override
	public String getCurrentAppVersion() {
		return StringUtil.getText(R.string.version_number);
	}

	@Override
	public float getContentWidth() {
		return this.getResources().getDimension(R.dimen.content_width);
	}
	
	@Override
	public float getContentHeight() {
		return this.getResources().getDimension(R.dimen.content_height);
	}

	@Override
	public String getUserLoginHeadInfo() {
		return SystemConfig.getSystemConfig("USER_HEAD_INFO", 0l).toString();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		//———————— setting request header ——————————————
		String userData = JsonUtil.mapToJson(MapUtil.getMap(
				new String[]{"user_id", "mobile_model", "sys_version", "app_version", "imei_num"},
				new String[]{"${user_info}", Build.MODEL, Build.VERSION.RELEASE, 
						SystemConfig.getSystemConfig("CURRENT_APP_VERSION", ""), SystemConfig.getSystemConfig("IMEI_NUM", "")}));
		// The header is JSON whose user-data value is itself a JSON string, so it is encoded
		// twice. user_id holds the literal text ${user_info}, and the app version and IMEI come
		// from config with empty-string defaults.
		SystemConfig.setSystemConfig("REQUEST_HEADER_INFO", JsonUtil.mapToJson(MapUtil.getMap(
				new String[]{"user-data", "user-agent"}, new String[]{userData, "Android"})));
		
		//——————— setting JPUSH ———————————————————————
		JPushInterface.setDebugMode(false); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}

}
