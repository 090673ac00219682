/*
 * Keeps two separate lists of GroupQuan entries, each wrapping a XueYouQuanVo record plus a
 * failureDate; both lists start empty.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupsParser extends SuperParser {
	public List<GroupQuan> processGroupQuan = new ArrayList<GroupQuan>();
	public List<GroupQuan> failureGroupQuan = new ArrayList<GroupQuan>();

	public class GroupQuan {
		public XueYouQuanVo xueyouquanVo;
		/**
		 * Typed Object, so any value or null may be stored; callers must check the runtime type
		 * before casting.
		 */
		public Object failureDate;
	}

	public class XueYouQuanVo {
		public int id;
		public String name;
		public String quanDesc;
		public String imgPath;
		public int type;
		public int quanMsgNumber;
		public int quanCommentNumber;
		public int hide;
		public Date gmtCreated;
		public Date gmtModified;
		public int isDeleted;
		public int spId;
		public String categoryType;
		public int count;
	}

}
