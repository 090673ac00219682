/*
 * Holds a page of Info entries, starting empty, with totalPage and totalCount; Info fields are
 * package-private and read through getters.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

	public class TestInfoParser extends SuperParser {
		public ArrayList<Info>test = new ArrayList<>();
		public int totalPage ;
		public int totalCount ;
				
		
		public class Info{
			Date testDate;
			int pass;
			String testName;
			int pointId;
			float studBfz;
			long chIdx;
			
			/**
			 * Boxes the primitive long chIdx into a Long, so it never returns null.
			 */
			public Long getChIdx() {
				return chIdx;
			}
			public String getTestName() {
				return testName;
			}
			public float getStudBfz() {
				return studBfz;
			}
			public int getPass() {
				return pass;
			}
			public Date getTestDate() {
				return testDate;
			}
			public int getPointId() {
				return pointId;
			}
		}

	}
