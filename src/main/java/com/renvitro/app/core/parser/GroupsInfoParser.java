/*
 * Holds a circle's detail record, the viewer's relationship code and the member list, with helpers
 * that interpret those codes.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;

/**
 * 圈主圈详情
 * 
 *
 */
public class GroupsInfoParser extends SuperParser {
	
	/**
	 * Values compared against userRelationshiop by isCreator and isUnJoined; JOINED has no helper
	 * here.
	 */
	public final static short CREATOR = 1;
	public final static short JOINED = 2;
	public final static short UNJOINED = 3;
	
	/** 圈信息*/
	
	public Group xuanyouquanDetail;
	
	public Short userRelationshiop;	//1是创建者，2是已加入,3是从来没加入过
	public ArrayList<User> users;
	
	public boolean isHide() {
		
		// Hidden only when quanHide is exactly 1; null or any other value reads as visible.
		if (xuanyouquanDetail.quanHide==null||xuanyouquanDetail.quanHide!=1)
            return false;
        else
            return true;
	}
	
	public boolean isUnJoined () {
		return userRelationshiop == UNJOINED;
	}
	
	public boolean isOfficial () {
		// Official means quanType equals 1; xuanyouquanDetail must be set before calling, as
		// isHide also assumes.
		return xuanyouquanDetail.quanType == 1;
	}
	
	public boolean isCreator () {
		return userRelationshiop == CREATOR;
	}
	
	public GroupsInfoParser () {
		this.users = new ArrayList<GroupsInfoParser.User>();
	}
	
	public class User{
		
		/** 程度 */
		public int relationshiop;
		
		public String userId;
		
		/** 用户头像*/
		public String userAvatar;
		
		/** 用户昵称*/
		public String userNickname;
		
	}
	
	public class Group {
		/** 圈图片 */
		public String quanImg;
		
		/** 圈名称 */
		public String quanName;
		
		/** 圈描述*/
		public String quanDesc;
		
		/**圈所属院校*/
		public String from;
		
		/** 圈类型 1官方 其他非官方*/
		public Short quanType;
		
		/** 圈隐藏*/
		public Short quanHide;
		
		/** 圈分类*/
		public String quanCategoryType;

	}
}
