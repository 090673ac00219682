/*
 * Holds a list of problem entries, each exposing user, content, time and picture fields through
 * getters; problems starts null.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class StudyGroupDynamicParser extends SuperParser  {
	public 	ArrayList<problem> problems;

	public class problem {
		public long uid ;
		public String uname;
		public String unit;
		public String uphoto;
		public String content;
		public int  problemId;
		/**
		 * picType is a boxed Integer and may be null, while problemId is a primitive int that
		 * reads 0 when unset.
		 */
		public Integer  picType;
		public String  problemTime;
		public String pic;
		
		public long getUid() {
			return uid;
		}
		public String getUname() {
			return uname;
		}
		public String getUnit() {
			return unit;
		}
		public String getUphoto() {
			return uphoto;
		}
		public String getContent() {
			return content;
		}
		public int getProblemId() {
			return problemId;
		}
		public String getProblemTime() {
			return problemTime;
		}
		public String getPic() {
			return pic;
		}
		public Integer getPicType() {
			return picType;
		}

		
		
	}
}
