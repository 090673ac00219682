/*
 * Declares its own info, hiding SuperParser.info; compare it with DELETE_SUCCESS.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class LearningPathDeleteParser extends SuperParser{
	
	public String info;
	public static String DELETE_SUCCESS = "success";
	

}
