/*
 * Holds a list of SchedulesType items, starting empty, and compares two parsers by those lists
 * alone.
 */
package com.renvitro.app.core.mobilelearning.parser;

import com.renvitro.app.core.mobilelearning.type.SchedulesType;

import java.util.ArrayList;

public class StudyScheduleParser extends SuperParser{
	public ArrayList<SchedulesType> schedules = new ArrayList<SchedulesType>();
	
	/**
	 * Matches when both lists have the same size and pairwise equal items in order; code and info
	 * are ignored, and a null argument throws NullPointerException.
	 */
	public boolean equals(StudyScheduleParser scheduleParser){
		if(schedules.equals(scheduleParser.schedules)){
			return true;
		}
		return false;
	}

}
