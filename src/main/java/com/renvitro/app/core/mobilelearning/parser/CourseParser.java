/*
 * Holds a list of Course records, starting empty.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseParser extends SuperParser {
	public List<Course> courses = new ArrayList<Course>();

	/**
	 * Marked Serializable; all fields are public, and unset ints default to 0.
	 */
	public class Course implements Serializable {
		public int id;
		public String courseName;
		public String courseWeek;
		public String courseTime;
		public String courseWhere;
		public int quanId;
		public int quanMsgNumber;
		public int quanCommentNumber;
		public String coursePic;
		public int totalEntity;
		/**
		 * learnProgress is an int here but a String in CourseIndexParser.CourseVO.
		 */
		public int learnProgress;
		public int tId;
		public String tName;
		public String tImgURL;
	}

}
