/*
 * Holds a list, starting empty, of QuanMsgList entries that pair a QuanMsg with the poster's
 * avatar and nickname.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointProblemParser extends SuperParser{

	public List<QuanMsgList> quanMsgList = new ArrayList<QuanMsgList>();

	public class QuanMsgList {
		public QuanMsg quanMsg;
		public String avatar;
		public String userNickName;

	}

	public class QuanMsg {
		public long id;
		public int quanId;
		public String content;
		public int count;
		public String gmtCreated;
		public String gmtModified;
		/**
		 * imgList is a single String, not a list; any splitting is left to callers.
		 */
		public String imgList;
	}
}
