/*
 * Holds a course detail reply: a nested Course record, one timetable slot and a count. Course is a
 * non-static inner class, and all its fields except quanId (default -1) are package-private.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

public class ClassDetailParser extends SuperParser{
	public class Course{
		long id;
		long spId;
		int schoolId;
		String schoolYear;
		short schoolTerm;
		long collegeId;
		long campusId;
		int isDeleted;
		public long quanId = -1L;
		String courseCode;
		String courseName;
		String courseDesc;
		long courseCategoryId;
	    long courseNatureId;
	    short isShareCourse;
	}
	public Course course;
	public Classmetadataparser courseTimetable;
	/**
	 * 上课人数*/
	public int total;

}
