/*
 * Holds recommended circles. Info is a non-static inner class, so each instance needs an enclosing
 * RecommendedGroupsParser.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 推荐的圈子列表
 */
public class RecommendedGroupsParser extends SuperParser {
	
	public List<Info> quans = new ArrayList<Info>();
	
	public class Info {
		public Long quanId;
		public Short quanType; // 为1时为VIP圈子
		public String quanName;
		public String quanImg;
		public Date msgTime; // 消息时间
		public String from;
        public String msgContent;
        public Integer count;
        
        /**
         * Unboxes quanType, so a null value throws. Only the value 1 counts as VIP.
         */
        public boolean isVip(){
        	return quanType == 1;
        }
	}

}
