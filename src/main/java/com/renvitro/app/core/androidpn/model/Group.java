/*
 * Group record built through its constructor and read through getters. Equality and hashing use id
 * alone, so two copies of the same group match in sets and maps.
 */
package com.renvitro.app.core.androidpn.model;

import java.util.Date;

/**
 * 群组信息。两个对象的id相同即为同一个群。
 */
public class Group {
	long id;
	String groupName;
	String groupDesc;
	String groupPic;
	int groupAmount;
	Date gmtCreated;
	Date gmtModified;
	/** 1 自由加入，2 需验证 */
	int freeJoin;
	/** 1 提醒，2 静音 */
	int isVoice;
	/** 1 已删除 */
	int isDeleted;

	/**
	 * Parameter order differs from field order: groupAmount comes before groupPic.
	 */
	public Group(long id, String groupName, String groupDesc, int groupAmount, String groupPic, Date gmtCreated,
			Date gmtModified, int freeJoin, int isVoice, int isDeleted) {
		this.id = id;
		this.groupName = groupName;
		this.groupDesc = groupDesc;
		this.groupAmount = groupAmount;
		this.groupPic = groupPic;
		this.gmtCreated = gmtCreated;
		this.gmtModified = gmtModified;
		this.freeJoin = freeJoin;
		this.isVoice = isVoice;
		this.isDeleted = isDeleted;
	}

	public long getId() {
		return id;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Returns the same value as getGroupName.
	 */
	public String getName() {
		return groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public int getGroupAmount() {
		return groupAmount;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public int getFreeJoin() {
		return freeJoin;
	}

	public int getIsVoice() {
		return isVoice;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	@Override
	public boolean equals(Object o) {
		// Because instanceof is used, subclasses with the same id also compare equal.
		return o instanceof Group && ((Group) o).getId() == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
		// consistent with equals.
		return (int) (id ^ (id >>> 32));
	}
}
