/*
 * Holds an initially empty list of Sections rows in a field named points; Sections has the same
 * fields as ChaptersParser.Chapter.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SectionsParser extends SuperParser {
	public List<Sections> points = new ArrayList<Sections>();
	
	public class Sections {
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
