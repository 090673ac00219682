/*
 * Represents one friend entry of a user, as a serializable model and as a selectable, sortable
 * list item through ISelect and ComparatorInterface. Each constructor fills a different subset of
 * fields. Fields left out keep their defaults: empty strings, friendType 1, and zero ids and
 * status. equals uses friendId alone, and getName prefers nickName over friendName.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.im.common.ISelect;
import com.renvitro.app.core.im.contact.myClass.ComparatorInterface;

import java.io.Serializable;
import java.util.Date;

public class Friendship implements Serializable, ComparatorInterface, ISelect {
	/**
	 * Values for friendType; the field starts at STUDENT (1) unless a constructor sets it.
	 */
	public static final int STUDENT = 1;
	public static final int TEACHER = 2;
	public static final int SP = 3; //公共号

	/**
	 * Values for friendStatus; constructors that take no status leave it 0, which matches none of
	 * these.
	 */
	public static final int FRIEND_CONFIRM = 1;
	public static final int FRIEND_REQUEST = 2;
	public static final int FRIEND_TOBE = 3;
	public static final int FRIEND_DEL = 4;
	private Date gmtCreated;
	private String friendName = "";
	private long userId;
	private long friendId;
	private int friendStatus;
	private int friendType = 1;
	private String nickName = "";
	private String avatar = "";
	private long id;
	private static final long serialVersionUID = -2991642993012331329L;

	/**
	 * pinyin is stored in sortLetters; userId is a boxed Long, so a null argument throws a
	 * NullPointerException on unboxing.
	 */
	public Friendship(long id, Long userId, long friendId, String friendName, int friendStatus, int friend_type, String nickName, String avatar, String pinyin, Date gmtCreated) {
		super();
		this.id = id;
		this.userId = userId;
		this.friendId = friendId;
		this.friendName = friendName;
		this.friendStatus = friendStatus;
		this.friendType = friend_type;
		this.nickName = nickName;
		this.avatar = avatar;
		this.sortLetters = pinyin;
		this.gmtCreated = gmtCreated;
	}

	/**
	 * Same as the constructor above, but avatar keeps its "" default.
	 */
	public Friendship(long id, Long userId, long friendId, String friendName, int friendStatus, int friend_type, String nickName, String pinyin, Date gmtCreated) {
		super();
		this.id = id;
		this.userId = userId;
		this.friendId = friendId;
		this.friendName = friendName;
		this.friendStatus = friendStatus;
		this.friendType = friend_type;
		this.nickName = nickName;
		this.sortLetters = pinyin;
		this.gmtCreated = gmtCreated;
	}

	/**
	 * id and userId stay 0, friendStatus 0, friendType 1 and avatar "".
	 */
	public Friendship(long friendId, String friendName, String nickName, String pinyin, Date gmtCreated) {
		this.friendId = friendId;
		this.friendName = friendName;
		this.nickName = nickName;
		this.gmtCreated = gmtCreated;
		this.sortLetters = pinyin;
	}

	/**
	 * No date or pinyin is given, so gmtCreated stays null and sortLetters "".
	 */
	public Friendship(long friendId, String friendName, String nickName, String avatar, int friendType) {
		this.friendId = friendId;
		this.friendName = friendName;
		this.nickName = nickName;
		this.avatar = avatar;
		this.friendType = friendType;
	}

	/**
	 * Takes a primitive userId; id stays 0 and sortLetters "".
	 */
	public Friendship(long userId, long friendId, String friendName, String nickName, int friendStatus, int friendType, String avatar, Date gmtCreated) {
		this.friendId = friendId;
		this.friendName = friendName;
		this.nickName = nickName;
		this.friendStatus = friendStatus;
		this.friendType = friendType;
		this.avatar = avatar;
		this.gmtCreated = gmtCreated;
		this.userId = userId;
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

	public long getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setFriendId(long friend_id) {
		this.friendId = friend_id;
	}

	public int getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(int friendStatus) {
		this.friendStatus = friendStatus;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(Date gmtCreated) {
		this.gmtCreated = gmtCreated;
	}

	private String sortLetters = ""; // 显示数据拼音的首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String pinyin) {
		this.sortLetters = pinyin;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof Friendship) {
			Friendship friendship = (Friendship) o;
			ret = this.friendId == friendship.getFriendId();
		} else {
			ret = super.equals(o);
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return Long.getLong(friendId + "", -1).hashCode();
	}

	@Override
	public String getName() {
		// A null or empty nickName falls back to friendName; with nickName "" and friendName "x",
		// "x" is returned.
		return nickName == null || nickName.equals("") ? friendName : nickName;
	}

	@Override
	public String getImage() {
		return avatar;
	}

	/**
	 * Selection is keyed by friendId, the same field equals uses.
	 */
	@Override
	public long getSelectId() {
		return friendId;
	}

	/**
	 * UI selection flag; it is not part of equals.
	 */
	boolean selected;

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

}
