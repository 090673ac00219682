/*
 * Holds a list of user entries with id, name, unit and photo; users starts null, and user is a
 * non-static inner class that needs an enclosing parser.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class StudyGroupParser extends SuperParser{
	
	public 	ArrayList<user> users;

	public class user {
		public long uid ;
		public String uname;
		public String unit;
		public String uphoto;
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
		
		
	}
}
