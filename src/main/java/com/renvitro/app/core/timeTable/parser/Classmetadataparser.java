/*
 * Holds one timetable slot: the course, weekday, starting section and length, week range with its
 * week-type code, place, teacher, term and display colour. Instances are built with the
 * no-argument constructor plus field writes, or with the all-fields constructor. The public fields
 * can be read directly or through the getters and setters. Equality follows the course rather than
 * the slot: equals and hashCode look only at courseId, so in hash-based collections slots of one
 * course count as the same element.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;
import com.renvitro.app.core.utils.ImuJson;

import java.io.Serializable;

public class Classmetadataparser extends SuperParser implements Serializable{
	
	/**
	 * The week-type codes stored in weekType; every entry in main's sample carries 3, which is
	 * BOTH.
	 */
	public static final int NONE = 0;
	public static final int SINGLE = 1;
	public static final int DOUBLE = 2;
	public static final int BOTH = 3;
	
	
	
	/**
	 * 课程id*/
	public long courseId = -1L;
	
	/**
	 * Slot id, held as a String while courseId is a long; in main's sample the slots 387032 and
	 * 406752 share courseId 2844.
	 */
	public String id;
	
	/**课程名*/
	public String courseName;
	
	/**周几*/
	public int dayOfWeek;
	
	/**第几节课开始*/
	public int whichSection;
	
	/**上课开始周次*/
	public int startWeek;
	
	/**单双周类型，取值见 NONE/SINGLE/DOUBLE/BOTH*/
	public short weekType = 0;
	
	/**上课结束周次*/
	public int endWeek;
	
	/**上了多少节课*/
	public int courseLength;
	
	/**上课地点**/
	public String address;
	
	/**上课详情描述**/
	public String timetableDesc;
	
	/**老师名字**/
	public String teacherName;
	
	public String schoolYear;
	/**
	 * Held as a String even though main's sample sends schoolTerm as the JSON number 2.
	 */
	public String schoolTerm;
	public short isMine;
	
	public String color;
	
	/**
	 * Starts at -1 unless the full constructor sets it, so code reading it must allow for -1.
	 */
	public int colorIndex = -1;
	
	
	
	
	
	
	
	/**
	 * Leaves courseId and colorIndex at -1, weekType at 0 (NONE) and all other fields at Java
	 * defaults until they are set.
	 */
	public Classmetadataparser(){
		
	}
	
	
	
	
	/**
	 * Sets every field in one call; the argument order starts with colorIndex and does not follow
	 * the field order, so positional callers must match this signature exactly.
	 */
	public Classmetadataparser(int colorIndex, long courseId, String id,
			String courseName, int dayOfWeek, int whichSection, int startWeek,
			short weekType, int endWeek, int courseLength, String address,
			String timetableDesc, String teacherName, String schoolYear,
			String schoolTerm, short isMine, String color) {
		super();
		this.colorIndex = colorIndex;
		this.courseId = courseId;
		this.id = id;
		this.courseName = courseName;
		this.dayOfWeek = dayOfWeek;
		this.whichSection = whichSection;
		this.startWeek = startWeek;
		this.weekType = weekType;
		this.endWeek = endWeek;
		this.courseLength = courseLength;
		this.address = address;
		this.timetableDesc = timetableDesc;
		this.teacherName = teacherName;
		this.schoolYear = schoolYear;
		this.schoolTerm = schoolTerm;
		this.isMine = isMine;
		this.color = color;
	}




	/**
	 * The accessors and mutators below are plain reads and writes with no checks, so setWeekType
	 * accepts values outside 0 to 3 and setDayOfWeek accepts any int.
	 */
	public long getCourseId() {
		return courseId;
	}


	public String getId() {
		return id;
	}


	public String getCourseName() {
		return courseName;
	}


	public int getDayOfWeek() {
		return dayOfWeek;
	}


	public int getWhichSection() {
		return whichSection;
	}


	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}


	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}


	public void setWhichSection(int whichSection) {
		this.whichSection = whichSection;
	}


	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}


	public void setWeekType(short weekType) {
		this.weekType = weekType;
	}


	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}


	public void setCourseLength(int courseLength) {
		this.courseLength = courseLength;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public void setTimetableDesc(String timetableDesc) {
		this.timetableDesc = timetableDesc;
	}


	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}


	public void setSchoolYear(String schoolYear) {
		this.schoolYear = schoolYear;
	}


	public void setSchoolTerm(String schoolTerm) {
		this.schoolTerm = schoolTerm;
	}


	public void setIsMine(short isMine) {
		this.isMine = isMine;
	}


	public void setColor(String color) {
		this.color = color;
	}


	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}


	public int getStartWeek() {
		return startWeek;
	}




	public short getWeekType() {
		return weekType;
	}




	public int getEndWeek() {
		return endWeek;
	}




	public int getCourseLength() {
		return courseLength;
	}




	public String getAddress() {
		return address;
	}




	public String getTimetableDesc() {
		return timetableDesc;
	}




	public String getTeacherName() {
		return teacherName;
	}




	public String getSchoolYear() {
		return schoolYear;
	}




	public String getSchoolTerm() {
		return schoolTerm;
	}




	public short getIsMine() {
		return isMine;
	}




	public String getColor() {
		return color;
	}




	public int getColorIndex() {
		return colorIndex;
	}




	@Override
	public boolean equals(Object o) {
		// Any two slots with the same courseId are equal, whatever their id, day or section; in
		// main's sample the slots 387032 and 406752 are equal. Objects of other types fall back to
		// super.equals.
		if(o instanceof Classmetadataparser)
		{
			Classmetadataparser to = (Classmetadataparser)o;
			return this.courseId == to.courseId;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit courseId into 32 bits by XOR-ing its high and low halves, which keeps
		// hashCode consistent with equals. courseId 2844 hashes to 2844. The default -1 gives
		// 0xFFFFFFFF00000000, which truncates to 0.
		return (int)(courseId ^ (courseId >>> 32));
	}

	

	
	/**
	 * Standalone check run outside the app: parses a hard-coded response of ten slots and prints
	 * the result.
	 */
	public static void main(String[]arg){
		// In the first entry, whichSection 5 with courseLength 2 covers sections 5 and 6, matching
		// the "5,6" in its timetableDesc.
		String b = "{\"timetableList\":[{\"id\":387032,\"schoolId\":1,\"courseId\":2844,\"userId\":9532,\"type\":1,\"dayOfWeek\":1,\"whichSection\":5,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":18,\"address\":\"南201\",\"timetableDesc\":\"编译原理\\u003cbr\\u003e周一第5,6节{第1-18周}\\u003cbr\\u003e教师甲\\u003cbr\\u003e南201\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"编译原理\",\"isMine\":1},{\"id\":406752,\"schoolId\":1,\"courseId\":2844,\"userId\":9532,\"type\":1,\"dayOfWeek\":1,\"whichSection\":7,\"courseLength\":1,\"weekType\":3,\"startWeek\":1,\"endWeek\":18,\"address\":\"南201\",\"timetableDesc\":\"编译原理\\u003cbr\\u003e周一第7节{第1-18周}\\u003cbr\\u003e教师甲\\u003cbr\\u003e南201\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"编译原理\",\"isMine\":1},{\"id\":444284,\"schoolId\":1,\"courseId\":3095,\"userId\":9532,\"type\":1,\"dayOfWeek\":2,\"whichSection\":9,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":17,\"address\":\"南305\",\"timetableDesc\":\"中医养生方法学\\u003cbr\\u003e周二第9,10节{第1-17周}\\u003cbr\\u003e教师乙\\u003cbr\\u003e南305\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"中医养生方法学\",\"isMine\":1},{\"id\":504532,\"schoolId\":1,\"courseId\":8107,\"userId\":9532,\"type\":1,\"dayOfWeek\":3,\"whichSection\":3,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":18,\"address\":\"南404\",\"timetableDesc\":\"Java EE应用技术\\u003cbr\\u003e周三第3,4节{第1-18周}\\u003cbr\\u003e教师丙\\u003cbr\\u003e南404\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"Java EE应用技术\",\"isMine\":1},{\"id\":609710,\"schoolId\":1,\"courseId\":1832,\"userId\":9532,\"type\":1,\"dayOfWeek\":1,\"whichSection\":1,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":16,\"address\":\"南505\",\"timetableDesc\":\"网络安全\\u003cbr\\u003e周一第1,2节{第1-16周}\\u003cbr\\u003e教师丁\\u003cbr\\u003e南505\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"网络安全\",\"isMine\":1},{\"id\":609719,\"schoolId\":1,\"courseId\":6921,\"userId\":9532,\"type\":1,\"dayOfWeek\":3,\"whichSection\":5,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":9,\"address\":\"南406\",\"timetableDesc\":\"网站设计与实现\\u003cbr\\u003e周三第5,6节{第1-9周}\\u003cbr\\u003e教师戊\\u003cbr\\u003e南406\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"网站设计与实现\",\"isMine\":1},{\"id\":629471,\"schoolId\":1,\"courseId\":3881,\"userId\":9532,\"type\":1,\"dayOfWeek\":5,\"whichSection\":1,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":18,\"address\":\"南503\",\"timetableDesc\":\"软件工程\\u003cbr\\u003e周五第1,2节{第1-18周}\\u003cbr\\u003e教师己\\u003cbr\\u003e南503\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"软件工程\",\"isMine\":1},{\"id\":647951,\"schoolId\":1,\"courseId\":1832,\"userId\":9532,\"type\":1,\"dayOfWeek\":1,\"whichSection\":3,\"courseLength\":1,\"weekType\":3,\"startWeek\":1,\"endWeek\":16,\"address\":\"南505\",\"timetableDesc\":\"网络安全\\u003cbr\\u003e周一第3节{第1-16周}\\u003cbr\\u003e教师丁\\u003cbr\\u003e南505\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"网络安全\",\"isMine\":1},{\"id\":659118,\"schoolId\":1,\"courseId\":3881,\"userId\":9532,\"type\":1,\"dayOfWeek\":5,\"whichSection\":3,\"courseLength\":1,\"weekType\":3,\"startWeek\":1,\"endWeek\":18,\"address\":\"南503\",\"timetableDesc\":\"软件工程\\u003cbr\\u003e周五第3节{第1-18周}\\u003cbr\\u003e教师己\\u003cbr\\u003e南503\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"软件工程\",\"isMine\":1},{\"id\":670281,\"schoolId\":1,\"courseId\":5104,\"userId\":9532,\"type\":2,\"dayOfWeek\":1,\"whichSection\":9,\"courseLength\":2,\"weekType\":3,\"startWeek\":1,\"endWeek\":17,\"address\":\"南306\",\"timetableDesc\":\"大学生心理素质训练\\u003cbr\\u003e周一第9,10节{第1-17周}\\u003cbr\\u003e教师庚\\u003cbr\\u003e南306\",\"schoolYear\":\"2014-2015\",\"schoolTerm\":2,\"isDeleted\":0,\"courseName\":\"大学生心理素质训练\",\"isMine\":1}],\"code\":\"1\",\"info\":\"操作成功\"}";
		// The JSON is a wrapper object holding a timetableList array plus code and info, so it is
		// parsed as SearchCourseListparser rather than as this class. The printed text comes from
		// that result's toString.
		SearchCourseListparser object = ImuJson.fromJson(b, SearchCourseListparser.class);
		System.out.println(object);
	}
	
}
