/*
 * Flat set of int ids and indexes plus a section title; unset ints stay 0 and the title stays
 * null.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class ContinueStudyParser extends SuperParser {
	public int pointId;
	public int chapterIdx;
	public int sectionIdx;
	public int videoPointIdx;
	public int sectionId;
	public String sectionTitle;
}
