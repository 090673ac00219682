/*
 * Holds one classmate's profile entirely as Strings, including userId and userSex, which
 * ClassCommentmetadataparser keeps as ints; toString joins the fields with commas.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

public class ClassmateDetailParser extends SuperParser{
	public String userAvatar;
	public String userNickname;
	public String userNumber;
	public String userId;
	public String userSex;
	public String userTruename;
	public String userCollege;
	public String userClass;
	
	public String toString(){
		return userNickname+","+userNumber+","+userSex+","+userId+","+userAvatar+","+userTruename
				+","+userClass+","+userCollege;
	}
	
}
