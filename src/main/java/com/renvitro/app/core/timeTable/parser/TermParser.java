/*
 * A SuperParser response that carries one SchoolTerm, the current term. The term is read through
 * plain getters, and only the term itself and its gmtModified date have setters.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

import java.util.Date;

/**
 * 当前学期（SchoolTerm.html 的回复，也存在本地 termBook 表里）
 */
public class TermParser extends SuperParser {

	private SchoolTerm schoolTerm;

	public SchoolTerm getSchoolTerm() {
		return schoolTerm;
	}

	public void setSchoolTerm(SchoolTerm schoolTerm) {
		this.schoolTerm = schoolTerm;
	}

	/**
	 * Being an inner, non-static class, a SchoolTerm can only be built through an enclosing
	 * TermParser, as in parser.new SchoolTerm(...).
	 */
	public class SchoolTerm {
		String id;
		String spId;
		public String schoolYear;
		/** 第几学期 */
		public String term;
		/** gmtModified 那天是第几周 */
		public int currentWeek;
		Date schoolBegin;
		Date schoolEnd;
		Date gmtCreated;
		Date gmtModified;
		int isDeleted;

		/**
		 * Takes every field in declaration order and validates none, so null dates are stored as
		 * given.
		 */
		public SchoolTerm(String id, String spId, String schoolYear, String term, int currentWeek,
				Date schoolBegin, Date schoolEnd, Date gmtCreated, Date gmtModified, int isDeleted) {
			this.id = id;
			this.spId = spId;
			this.schoolYear = schoolYear;
			this.term = term;
			this.currentWeek = currentWeek;
			this.schoolBegin = schoolBegin;
			this.schoolEnd = schoolEnd;
			this.gmtCreated = gmtCreated;
			this.gmtModified = gmtModified;
			this.isDeleted = isDeleted;
		}

		public String getId() {
			return id;
		}

		public String getSpId() {
			return spId;
		}

		public String getSchoolYear() {
			return schoolYear;
		}

		public String getTerm() {
			return term;
		}

		public int getCurrentWeek() {
			return currentWeek;
		}

		public Date getSchoolBegin() {
			return schoolBegin;
		}

		public Date getSchoolEnd() {
			return schoolEnd;
		}

		public Date getGmtCreated() {
			return gmtCreated;
		}

		public Date getGmtModified() {
			return gmtModified;
		}

		/**
		 * currentWeek is defined relative to this date, so changing gmtModified alone changes
		 * which day that week number refers to.
		 */
		public void setGmtModified(Date gmtModified) {
			this.gmtModified = gmtModified;
		}

		public int getIsDeleted() {
			return isDeleted;
		}
	}
}
