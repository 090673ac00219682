/*
 * Declares its own info, hiding SuperParser.info; compare it with the two String constants.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class LearningPathAddParser extends SuperParser{
	
	public String info;
	public static String DELETE_SUCCESS = "success";
	public static String DELETE_EXITS = "exits";
	

}
