/*
 * Gives one shared instance whose three methods pass their arguments to the static JsonUtil
 * methods of the same name and return the result unchanged, JSON parse errors included.
 */
package com.calledor.lms.client;

import android.enhance.wzlong.utils.JsonUtil;

import org.json.JSONException;

import java.util.List;

/**
 * Json与对象的相互转换, 交给JsonUtil完成
 */
public final class JsonMapper {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static final JsonMapper instance = new JsonMapper();

	private JsonMapper(){
	}

	/**
	 * 获取唯一实例
	 */
	public static final JsonMapper getInstance(){
		return instance;
	}

	/**
	 * 对象转为Json字符串
	 */
	public final String beanToJson(Object bean){
		return JsonUtil.beanToJson(bean);
	}

	/**
	 * Json字符串转为对象
	 */
	public final <T> T jsonToBean(String jsonData, Class<T> c) throws JSONException {
		return JsonUtil.jsonToBean(jsonData, c);
	}

	/**
	 * Json数组字符串转为List集合
	 */
	public final <T> List<T> jsonToList(String jsonData, Class<T> c) throws JSONException {
		return JsonUtil.jsonToList(jsonData, c);
	}
}
