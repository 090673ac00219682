/*
 * Holds a flat, initially empty list of Resources rows, each repeating its chapter and section
 * index and title next to the resource fields.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointsChapterResParser extends SuperParser{
	public List<Resources> resources = new ArrayList<Resources>();
	
	public class Resources {
		public int pointId;
		/**
		 * kpid is an int here, while other point records in this package store it as a String.
		 */
		public int kpid;
		public int kpIdx;
		public String kpName;
		public int chIdx;
		public String chTitle;
		public int secIdx;
		public String secTitle;
		public String title;
		public String url;
		public int type;
		public int resIdx;
	}
}
