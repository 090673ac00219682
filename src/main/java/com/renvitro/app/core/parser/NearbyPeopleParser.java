/*
 * Holds nearby users with their location and a distance in metres, which getDistance renders as
 * metres or kilometres.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人信息
 */
public class NearbyPeopleParser extends SuperParser{
	public List<Info> users = new ArrayList<Info>();
	public static class Info {
		public Long userId;
		public String userNickname;
		public String userAvatar;
		public String userSelfhood; // 个人说明
		public Integer userSex; // 性别
		public Double latitude; // 纬度
		public Double longitude; // 经度
		public Integer distance; // x 米之内
		
		/**
		 * Up to 1000 prints metres, so 1000 gives "1000米以内". Above that it prints kilometres with
		 * two decimals in the default locale, so 1500 gives "1.50公里". A null distance throws on
		 * unboxing.
		 */
		public String getDistance(){
			if (distance <= 1000)
				return distance + "米以内";
			else 
				return String.format("%.2f", distance/1000.0) + "公里";
		}
	}
}
