/*
 * Represents one user's membership in a group: role, group nickname, avatar and a soft-delete
 * flag. It also acts as a selectable item through ISelect. equals and hashCode use userId alone,
 * so the same user counts once whatever the group or role.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.data.Constants;
import com.renvitro.app.core.im.common.ISelect;

import java.io.Serializable;

public class GroupMember implements ISelect,Serializable  {
	/**
	 * Values for groupRole.
	 */
	public static final int HOLDER = 1;
	public static final int ADMINS = 2;
	public static final int MEMBERS = 3;
	
	long id;
	long userId;
	String groupNick;
	int groupRole;
	long groupId;
	String avatar;
	/**
	 * Starts at Constants.NOT_DELETE, read through shortValue() and widened to int.
	 */
	int isDeleted=Constants.NOT_DELETE.shortValue(); 
	public GroupMember(){
		
	}
	
	public GroupMember(long id, long userId, String nickname, int groupRole,long groupId,String avatar) {
		super();
		this.id = id;
		this.userId = userId;
		this.groupNick = nickname;
		this.groupRole = groupRole;
		this.groupId=groupId;
		this.avatar=avatar;
	}
	/**
	 * groupRole and groupId stay 0; a groupRole of 0 matches no role constant.
	 */
	public GroupMember(long id, long userId, String nickname,String avatar) {
		super();
		this.id = id;
		this.userId = userId;
		this.groupNick = nickname;
		
		this.avatar=avatar;
	}
	
	
	/**
	 * Builds a member from a friend with id -1; groupNick falls back to friendName when nickName
	 * is null or empty, and userId comes from friendId.
	 */
	public GroupMember(Friendship f,long groupId, int groupRole) {
		super();
		this.id = -1;
		this.userId = f.getFriendId();
		if(f.getNickName()==null||f.getNickName().equals("")){
			this.groupNick = f.getFriendName();
		}else{
			this.groupNick = f.getNickName();
		}
		this.groupRole = groupRole;
		this.groupId=groupId;
		this.avatar=f.getAvatar();
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getGroupNick() {
		return groupNick;
	}
	public void setGroupNick(String nickname) {
		this.groupNick = nickname;
	}
	public int getGroupRole() {
		return groupRole;
	}
	public void setGroupRole(int groupRole) {
		this.groupRole = groupRole;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setGroupId(long topicId) {
		this.groupId = topicId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof GroupMember) {
			GroupMember groupMember = (GroupMember) o;
			ret = this.userId == groupMember.getUserId();
		} else {
			ret = super.equals(o);
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves of userId like Long.hashCode, so members equal by userId
		// hash alike; for example, userId 5 hashes to 5.
		return (int) (userId ^ (userId >>> 32));
	}
	
	
	@Override
	public String getName() {
		return groupNick;
	}
	@Override
	public String getImage() {
	
		return avatar;
	}
	@Override
	public long getSelectId() {
	
		// Selection is keyed by userId, the same field equals uses.
		return userId;
	}
	
	
	boolean selected;
	@Override
	public void setSelected(boolean selected) {
		this.selected=selected;
	
	}
	@Override
	public boolean isSelected() {
	
		return selected;
	}
}
