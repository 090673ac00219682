/*
 * Holds a flat list of Chapter records in a field named points; the list starts empty.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChaptersParser extends SuperParser {
	public List<Chapter> points = new ArrayList<Chapter>();

	/**
	 * Non-static inner class, so creating a Chapter needs an enclosing ChaptersParser instance.
	 */
	public class Chapter {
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
	}
}
