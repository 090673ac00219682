/*
 * Holds an initially empty list of Score entries whose package-private fields are read through
 * getters.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

public class MyScoreParser extends SuperParser {
	public ArrayList<Score> scoreList = new ArrayList<Score>();
	
	public class Score {
		double scrore;
		Date time;
		String courseName;
		
		/**
		 * Returns the field named scrore; outside the package it is seen only as getScore.
		 */
		public double getScore() {
			return scrore;
		}
		
		public Date getTime() {
			return time;
		}
		
		public String getCourseName() {
			return courseName;
		}
	}
}
