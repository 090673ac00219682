/*
 * Holds a page of classmates in userList, typed with the inner Classmate class; userList has no
 * initializer, so it stays null until assigned, unlike ClassCommentParser's reviews.
 */
package com.renvitro.app.core.timeTable.parser;

import com.renvitro.app.core.parser.SuperParser;

import java.util.List;

public class ClassmateListParser extends SuperParser {
	public class Classmate{	
		public long id;
		 public long spId;
		 public String college;
		 public String grade;
		 public String major;
		 public long refId;
		 /**
		  * 用户类型*/
		 public short userType;
		 /**
		  * 学号*/
		 public String username;
		 public String truename;
		 public String nickname;
		 public String avatar;
		 public String klass;
		 public long upid;
		 /**
		  * 删除标记位*/
		 public short isDeleted;
		 
	}
	
	public List<Classmate> userList;
}
