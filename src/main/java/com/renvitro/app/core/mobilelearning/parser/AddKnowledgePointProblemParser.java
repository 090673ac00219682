/*
 * Carries an int message beside the inherited code and info status fields.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class AddKnowledgePointProblemParser extends SuperParser{
	public int message;
}
