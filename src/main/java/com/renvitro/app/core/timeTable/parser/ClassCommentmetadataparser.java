/*
 * Holds one comment's author fields, text and Date; toString joins them with commas in its own
 * order rather than declaration order.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

import java.util.Date;

public class ClassCommentmetadataparser extends SuperParser {
	public String userAvatar;
	public String userNickname;
	public String userNumber;
	public int userId;
	public int userSex;
	public String userTruename;
	public String content;
	public Date date;	
	
	public String toString(){
		return userNickname+","+userNumber+","+userSex+","+userId+","+userAvatar+","+userTruename
				+","+content+","+date;
	}
	
}
