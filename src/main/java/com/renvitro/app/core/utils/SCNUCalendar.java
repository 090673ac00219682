/*
 * Maps the current month to a school year string and term, with Y the current year. January to May
 * gives "(Y-1)-Y" term 1, December gives "Y-(Y+1)" term 1, and June to November gives "(Y-1)-Y"
 * term 2.
 */
package com.renvitro.app.core.utils;

import java.util.Calendar;

/**
 * 学校的特殊日历转换：用学年和学期表达当前时间。
 */
public class SCNUCalendar {
	/** 学年，如 2012-2013 */
	private String schoolYear;

	/** 学期 1/2 */
	private String semester;

	public SCNUCalendar() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the +1 makes January 1 and December 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int lastYear = year - 1;
		int nextYear = year + 1;
		if (month < 6) {// 1-5月
			schoolYear = lastYear + "-" + year;
			semester = "1";
		} else if (month > 11) { // 12月
			schoolYear = year + "-" + nextYear;
			semester = "1";
		} else {
			schoolYear = lastYear + "-" + year;
			semester = "2";
		}
	}

	public String getSchoolYear() {
		return schoolYear;
	}

	public String getSemester() {
		return semester;
	}

}
