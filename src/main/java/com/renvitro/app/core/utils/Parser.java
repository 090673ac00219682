package com.renvitro.app.core.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解释器接口
 * 
 */
public interface Parser<T> {

	/**
	 * 将JSONObject对象T转换为泛型为变量
	 *
	 * @param jobject
	 *            .泛型变量
	 * @return 转换后的泛型对象
	 */
	public T parse(JSONObject jobject) throws JSONException;

	/**
	 * 将JSONArray对象转换为List
	 *
	 * @param jobject
	 *            .泛型变量
	 * @return 转换后的对象
	 */
	public List<T> parse(JSONArray jobject) throws JSONException;

}
