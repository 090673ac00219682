/*
 * Flat summary of three int counts plus a course name and image; unset counts read 0.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class LearningProgressParser extends SuperParser {
	public int knowledgePoints;
	public int learningProgresses;
	public int chaptersSections;
	public String courseName;
	public String img;
}
