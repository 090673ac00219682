/*
 * Holds an int message with two constants to compare it against; an unset message stays 0, which
 * matches neither.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class AddProblemReplyParser extends SuperParser{
	public int message;
	
	public static final int RESULT_SUCCESS = 1;
	
	public static final int RESULT_FAIL = -1;
}
