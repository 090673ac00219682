/*
 * Result holder for a user search. Each User adds a user number to the ID, nickname and avatar,
 * and every field is read-only.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索用户的结果
 */
public class UserSearchResult extends SuperParser implements Serializable {
	List<User> users;

	public List<User> getUsers() {
		return users;
	}

	public static class User implements Serializable {
		long userId;
		String userNickname;
		String userAvatar;
		String userNumber;

		public long getUserId() {
			return userId;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public String getUserAvatar() {
			return userAvatar;
		}

		public String getUserNumber() {
			return userNumber;
		}
	}
}
