/*
 * Result holder for classes and their members. Each Classmate pairs a unit name with its users,
 * and each User carries an ID, nickname, avatar and sort key.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.im.contact.myClass.ComparatorInterface;
import com.renvitro.app.core.parser.SuperParser;

import java.io.Serializable;
import java.util.List;

/**
 * 我的班级及各班同学
 */
public class ClassmateList extends SuperParser implements Serializable {
	/**
	 * The getters return the stored lists as they are, or null if they were never filled.
	 */
	List<Classmate> classmate;

	public List<Classmate> getClassmate() {
		return classmate;
	}

	public static class Classmate implements Serializable {
		String unitName;
		List<User> users;

		public String getUnitName() {
			return unitName;
		}

		public List<User> getUsers() {
			return users;
		}
	}

	public static class User implements Serializable, ComparatorInterface {
		long userId;
		String userNickname;
		String userAvatar;
		/**
		 * sortLetters is the only field with a setter; it is read and written through
		 * ComparatorInterface.
		 */
		String sortLetters;

		public long getUserId() {
			return userId;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public String getUserAvatar() {
			return userAvatar;
		}

		@Override
		public String getSortLetters() {
			return sortLetters;
		}

		@Override
		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}
}
