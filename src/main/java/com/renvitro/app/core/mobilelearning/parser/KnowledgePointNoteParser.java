/*
 * Holds a list of note records read through getters; notes is not initialized, so it is null until
 * assigned.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class KnowledgePointNoteParser extends SuperParser {
	public ArrayList<note> notes;

	public class note {
		/**
		 * noteId and picType are boxed Integers and may be null; assigning either to an int
		 * unboxes it and throws NullPointerException on null.
		 */
		public Integer noteId;
		public long uid;
		public String uname;
		public String unit;
		public String uphoto;
		public String content;
		public String noteTime;
		public String pic;
		public Integer picType;

		public Integer getNoteId() {
			return noteId;
		}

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

		public String getNoteTime() {
			return noteTime;
		}

		public String getPic() {
			return pic;
		}

		public Integer getPicType() {
			return picType;
		}

	}
}
