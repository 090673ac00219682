/*
 * One shared Gson that reads and writes dates as yyyy-MM-dd HH:mm:ss, used through three static
 * pass-through methods.
 */
package com.renvitro.app.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson with the server's date format.
 */
public class ImuJson {
	/**
	 * Gson instances are thread-safe, so one static instance serves all callers.
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
