/*
 * Standalone status holder that repeats SuperParser's code field and isSucceed rule instead of
 * extending it, and adds friendStatus and a UserDetail record.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class UserDetailParser {
	public int code;
	public String info;
	/**
	 * 好友状态
	 */
	public int friendStatus;

	/**
	 * True only when code is 1; the default 0 counts as failure.
	 */
	public boolean isSucceed() {
		if (code == 1)
			return true;
		return false;
	}

	/**
	 * Not initialized, so it is null until assigned.
	 */
	public UserDetail userDetail;

	public class UserDetail {
		public String id;
		public String nickName;
		public String truename;
		public String phone;
		public String sex;
		public String birthday;

		public String avatar;
		public String status;
		public String selfhood;
		public String pid;
		public String nativePlace;
		public String groupid;

		public String nation;
		public String school;
		public String major;
		public String card;
		public String usernumber;

		public String college;
		public String klass;
		public String grade;
		public String politicsStatus;
		public String schooltag;

		public String schoolyear;
		/**
		 * label starts as an empty string, while every other field starts null.
		 */
		public String label = "";// 标签
	}
}
