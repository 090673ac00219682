/*
 * Holds an initially empty list of Points rows; Points repeats the fields of
 * ChaptersParser.Chapter and adds the isLearned and isFavourite int flags.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointsParser extends SuperParser {
	public List<Points> points = new ArrayList<Points>();
	
	public class Points {
		public int id;
		public String name;
		public Date gmtCreated;
		public Date gmtModified;
		public int isDeleted;
		public int courseId;
		public int pid;
		public String entityDesc;
		public int entityLevel;
		public int entitySort;
		public int isLearned;
		public int isFavourite;
	}

}
