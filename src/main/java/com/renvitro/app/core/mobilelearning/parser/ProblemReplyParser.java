/*
 * Holds a list of Reply entries read through getters; replys starts null.
 */
package com.renvitro.app.core.mobilelearning.parser;

import java.util.ArrayList;
import java.util.Date;

public class ProblemReplyParser extends SuperParser {
    public ArrayList<Reply> replys;
    
    public class Reply {
    	int replyId;//回复id
		/**
		 * Boxed Long, so getUid may return null, and unboxing that to long throws
		 * NullPointerException.
		 */
		Long uid;//回复人的id
		String uname;//回复人姓名
		String unit;//回复人学校
		String uphoto;//回复人头像
		/**
		 * Primitive int, so an absent value reads 0, unlike the boxed picType in
		 * KnowledgePointNoteParser.note.
		 */
		int picType;//图片类型
		String content;//回复内容
		Date replyTime;//回复时间
		String pic;//图片
		
		public int getReplyId() {
			return replyId;
		}

		public Long getUid() {
			return uid;
		}

		public String getUname() {
			return uname;
		}

		public String getUnit() {
			return unit;
		}

		public String getUphoto() {
			return uphoto;
		}

		public String getContent() {
			return content;
		}

		public Date getReplyTime() {
			return replyTime;
		}

		public String getPic() {
			return pic;
		}
		
		public int getPicType() {
			return picType;
		}
    }
}
