/*
 * Serializable model of one activity-list entry: the activity's fields and the user's signup
 * record, exposed through getters only. Neither class has setters, so within these classes the
 * fields are only read.
 */
package com.renvitro.app.core.parser;

import java.io.Serializable;

/**
 * 活动列表的一项：活动本身，以及当前用户对它的报名记录（没报名时为 null）。
 * 整个对象经 Intent 以 Serializable 传给活动详情页。
 */
public class ActivityListParser implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	Activity activity;
	/**
	 * Null when the user has not signed up, so callers must check it before calling getState.
	 */
	UserActivity userActivity;

	public Activity getActivity() {
		return activity;
	}

	public UserActivity getUserActivity() {
		return userActivity;
	}

	public static class Activity implements Serializable {
		private static final long serialVersionUID = 1L;

		long id;
		String name;
		String img_url;
		String content;
		String gmtCreate;
		String address;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImg_url() {
			return img_url;
		}

		public String getContent() {
			return content;
		}

		public String getGmtCreate() {
			return gmtCreate;
		}

		public String getAddress() {
			return address;
		}
	}

	/**
	 * state: 0 待审核，1 报名成功，2 已签到，3 管理，4 确认签到中
	 */
	public static class UserActivity implements Serializable {
		private static final long serialVersionUID = 1L;

		long id;
		/**
		 * Holds one of the codes listed above the class; nothing here checks the range.
		 */
		int state;

		public long getId() {
			return id;
		}

		public int getState() {
			return state;
		}
	}
}
