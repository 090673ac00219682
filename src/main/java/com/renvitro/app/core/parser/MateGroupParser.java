/*
 * Holds the list of circles the user has joined, each with its latest post, and finds a circle's
 * position by id.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我加入的圈子
 * 
 *
 */
public class MateGroupParser extends SuperParser {
	
	public class Info{
		
		public boolean isVip() {
			return type == 1;
		}
		
		/** 圈ID*/
		public Long quanId;
		/** 圈名称*/
		public String quanName;
		/** 圈动态图片*/
		public String quanImg;
		public String from;
		/** 动态内容*/
		public String msgContent;
		public Date msgTime;
		public Short type;
	}
	
	public List<Info> quans;
	
	public MateGroupParser () {
		this.quans = new ArrayList<Info>();
	}
	
	public int indexOf (Long quanId) {
		
		for (Info quan : quans) {
			// Compares id values, not references, and returns the first match's index, or -1 when
			// nothing matches.
			if (quanId.longValue () == quan.quanId.longValue ())
				return quans.indexOf (quan);
		}
		
		return -1;
	}


	

}
