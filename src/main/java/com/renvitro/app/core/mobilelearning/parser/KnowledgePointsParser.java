/*
 * Holds an initially empty list of Point rows; kpIdx and pointId are Strings here, unlike the int
 * forms in sibling classes.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointsParser extends SuperParser {
	public List<Point> points = new ArrayList<Point>();
	
	public class Point {
		public String kpid;
		public String kpIdx;
		public String pointId;
		public String kpName;
		public int isRead;
		public int isCollect;
	}

}
