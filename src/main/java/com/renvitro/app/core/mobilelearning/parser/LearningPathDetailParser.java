/*
 * Holds a list of Path entries read through getters; learningPath is not initialized, so it is
 * null until set.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;

public class LearningPathDetailParser extends SuperParser {

	public ArrayList<Path> learningPath;
	public class Path {
		String chTitle; // 记录学习路径
		/**
		 * Package-private fields: outside this package they can be reached only through the
		 * getters.
		 */
		String secTitle;
		String kpName;
		String kpid;
		String addTime;
		int pointId;

		public String getChTitle() {
			return chTitle;
		}

		public String getSecTitle() {
			return secTitle;
		}

		public String getKpName() {
			return kpName;
		}

		public String getKpid() {
			return kpid;
		}

		public String getAddTime() {
			return addTime;
		}

		public int getPointId() {
			return pointId;
		}
	}

}
