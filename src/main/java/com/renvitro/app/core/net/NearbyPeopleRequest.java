/*
 * Sends the two discover lookups: people near a coordinate and fellow-townsman members. Each
 * method fills a String-keyed map, passes it to a fresh NetRequest through finishRequsetLocalTime,
 * and posts from the doRequest callback via NetUtil.doPostRequest with its own parser class.
 */
package com.renvitro.app.core.net;

import com.renvitro.app.core.data.Config;
import com.renvitro.app.core.parser.NearbyPeopleParser;
import com.renvitro.app.core.parser.TownmanParser;
import com.android.volley.Response;

import java.util.HashMap;

/**
 * 周边的人的Request
 */
public class NearbyPeopleRequest{
	// 获取附近成员
	public static final String NEARBY_PEOPLE = Config.SERVER_IP + "/discover/Nearby_person.html";
	// 获取同乡会成员
	public static final String TOWNMAN = Config.SERVER_IP + "/discover/Fellow_townsman.html";
	
	/**
	 * 获取附近的人
	 * @param longitude 		地球经度
	 * @param latitude			地球纬度
	 * @param type				1表示获取所有人，2表示获取所有同城
	 * @param inMain			是否显示菊花
	 * @param listener			成功的响应方式
	 * @param response			错误的响应方式
	 */
	public static void getNearbyPeople(final double longitude, final double latitude, final int type, final boolean inMain,
			final Response.Listener<NearbyPeopleParser> listener, final Response.ErrorListener response){
		HashMap<String, String> user = new HashMap<String, String>();
		// Doubles are written with Double.toString. Example: 116.4 gives "116.4", but a value
		// below 0.001 in size, such as 0.0005, gives "5.0E-4".
		user.put("longitude", String.valueOf(longitude));
		user.put("latitude", String.valueOf(latitude));
		user.put("type", String.valueOf(type));
		new NetRequest().finishRequsetLocalTime(user, new NetRequest.RequestListener() {
			@Override
			public void doRequest(HashMap maps) {
				NetUtil.doPostRequest(NEARBY_PEOPLE, maps, inMain, listener, response, NearbyPeopleParser.class);
			}
		});
	}
	/**
	 * 获取同乡会的人
	 * @param type				1、获取同省他人消息？2、获取同城他人消息？3、获取社校他人？
	 * @param inMain			是否显示菊花
	 * @param listener			成功的响应方式
	 * @param response			错误的响应方式
	 */
	public static void getTownman(final int type, final boolean inMain,
			final Response.Listener listener, final Response.ErrorListener response){
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("type", String.valueOf(type));
		new NetRequest().finishRequsetLocalTime(user, new NetRequest.RequestListener() {
			@Override
			public void doRequest(HashMap maps) {
				// The listener is raw, so the compiler does not check that it accepts the
				// TownmanParser the reply is parsed into.
				NetUtil.doPostRequest(TOWNMAN, maps, inMain, listener, response, TownmanParser.class);
			}
		});
		
	}
	
	
}
