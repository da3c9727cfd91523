package com.calledor.lms.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.calledor.lms.client.activity.PersonalCenterActivity;
import com.calledor.lms.client.activity.WebViewActivity;
import com.calledor.lms.client.entity.userinfo.User;

import java.io.Serializable;
import java.util.Map;

/**
 * 页面跳转及图片采样工具类
 */
public final class IntentUtil {

	private IntentUtil(){
		//deny instantiation, just using static method
	}

	/**
	 * 跳转到WebView页面
	 * @param title, 标题(为空时不显示标题栏)
	 * @param webUrl, 网址或本地文件路径
	 * @param isBeforeLoad, 是否在显示前先加载
	 * @param isLocalFile, 是否为本地文件
	 * @param requestHeadInfo, 请求头信息
	 * @param requestParamInfo, 请求参数
	 * @param isClearTop, 是否清除栈中该页面之上的页面
	 */
	public static final void jumpToWebViewActivity(Context context, String title, String webUrl, boolean isBeforeLoad,
			boolean isLocalFile, Map<String, String> requestHeadInfo, Map<String, Object> requestParamInfo, boolean isClearTop){
		Intent mIntent = new Intent(context, WebViewActivity.class);
		mIntent.putExtra("TITLE", title);
		mIntent.putExtra("WEB_URL", webUrl);
		mIntent.putExtra("IS_BEFORE_LOAD", isBeforeLoad);
		mIntent.putExtra("IS_LOCAL_FILE", isLocalFile);
		mIntent.putExtra("REQUEST_HEAD_INFO", (Serializable) requestHeadInfo);
		mIntent.putExtra("REQUEST_PARAM_INFO", (Serializable) requestParamInfo);
		if(isClearTop) mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A receiver or the application context has no task to start the activity in.
		if(!(context instanceof Activity)) mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
	}

	/**
	 * 跳转到用户的个人空间
	 */
	public static final void jumpToPersonalCenterActivity(Context context, User user){
		jumpToPersonalCenterActivity(context, user.getId(), user.getUsername());
	}

	/**
	 * 跳转到用户的个人空间
	 * @param userId, 用户id
	 * @param userName, 用户名称
	 */
	public static final void jumpToPersonalCenterActivity(Context context, long userId, String userName){
		Intent mIntent = new Intent(context, PersonalCenterActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("ENTITY_ID", userId);
		mIntent.putExtra("ENTITY_NAME", userName);
		context.startActivity(mIntent);
	}

	/**
	 * 计算图片的采样率(inSampleSize)
	 * @param options, 已读取图片宽高(inJustDecodeBounds)的参数
	 * @param minSideLength, 最短边的最小长度, -1为不限制
	 * @param maxNumOfPixels, 最大像素数, -1为不限制
	 * @return 8以内为2的幂, 否则为8的倍数
	 */
	public static final int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		if(upperBound < lowerBound){
			initialSize = lowerBound;
		}else if(maxNumOfPixels == -1 && minSideLength == -1){
			initialSize = 1;
		}else{
			initialSize = minSideLength == -1 ? lowerBound : upperBound;
		}
		if(initialSize <= 8){
			int roundedSize = 1;
			while(roundedSize < initialSize){
				roundedSize <<= 1;
			}
			return roundedSize;
		}
		return (initialSize + 7) / 8 * 8;
	}
}
