/*
 * Holds an initially empty list of User entries, each with a long heid, course fields, an add time
 * and user profile fields.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

public class LearningPathCollectParser extends SuperParser {

	public ArrayList<User> collects = new ArrayList<User>();
	
	public class User {
		public long heid;
		public int courseId;
		public String courseName;
		public Date addTime;
		public String uname;
		public String unit;
		public String uphoto;

	}

}
