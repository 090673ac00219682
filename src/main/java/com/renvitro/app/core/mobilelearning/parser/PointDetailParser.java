/*
 * Holds one Point, created at construction and so non-null unless reassigned, an initially empty
 * list of Resource rows, and nextPointId and favouriteId.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointDetailParser extends SuperParser {
	public List<Resource> courseResList = new ArrayList<Resource>();
	/**
	 * Unlike the list fields in many sibling parsers, this nested record is created up front.
	 */
	public Point point = new Point();
	
	public class Resource {
		public int id;
		public int courseId;
		public Date gmtCreated;
		public Date gmtModified;
		public int isDeleted;
		public int courseEntityId;
		public String resName; 
		public String resUrl; 
		public int resType; 
		public String resDesc;
		public int resSort;
	}
	
	public class Point {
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

    /**
     * nextPointId defaults to 0 and favouriteId to null when unset.
     */
    public int nextPointId;
    public String favouriteId;
}
