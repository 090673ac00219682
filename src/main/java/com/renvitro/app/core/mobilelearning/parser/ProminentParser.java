/*
 * Holds an initially empty list of User entries with package-private fields exposed by getters,
 * including an int count and a Date time.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

public class ProminentParser extends SuperParser {
	public ArrayList<User> users = new ArrayList<User>();
	
	public class User{
		long uid;
		String uname;
		String unit;
		String uphoto;
		/**
		 * Primitive int, so an unset count reads 0 rather than null.
		 */
		int count;
		Date time;
		
		public long getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getUnit() {
			return unit;
		}
		public String getUphoto() {
			return uphoto;
		}
		public int getCount() {
			return count;
		}
		public Date getTime() {
			return time;
		}
	}
}
