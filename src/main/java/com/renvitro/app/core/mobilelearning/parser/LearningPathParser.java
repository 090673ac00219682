/*
 * Holds an initially empty list of LearningLog rows plus three int totals: pointTotalNumber,
 * pointNumber and learningProgress.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

public class LearningPathParser extends SuperParser {
	public ArrayList<LearningLog> learningLogList = new ArrayList<LearningLog>();
	public int pointTotalNumber;
	public int pointNumber;
	public int learningProgress;
	
	public class LearningLog {
		/**
		 * Ids are Strings here while chapterId and the indexes are ints, so matching them against
		 * int ids elsewhere needs conversion.
		 */
		public String id;
		public String userId;
		public String courseId;
		public String pointId;
		public Date gmtCreated;
		public Date gmtModified;
		public int isDeleted;
		public String sectionId;
		public String pointName;
		public int chapterIdx;
		public int sectionIdx;
		public int videoPointIdx;
		public String sectionTitle;
		public int chapterId;
	}

}
