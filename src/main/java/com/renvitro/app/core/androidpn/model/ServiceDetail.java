/*
 * Result holder for one service account, whose details sit in the nested UserDetail behind
 * read-only getters.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

/**
 * 服务号详情
 */
public class ServiceDetail extends SuperParser {
	UserDetail userDetail;

	public UserDetail getUserDetail() {
		return userDetail;
	}

	/**
	 * There are no setters, so a fresh instance has every field null.
	 */
	public static class UserDetail {
		String nickName;
		String truename;
		String phone;
		String spAddress;
		String email;
		String spUrl;
		String spDesc;
		String avatar;

		public String getNickName() {
			return nickName;
		}

		public String getTruename() {
			return truename;
		}

		public String getPhone() {
			return phone;
		}

		public String getSpAddress() {
			return spAddress;
		}

		public String getEmail() {
			return email;
		}

		public String getSpUrl() {
			return spUrl;
		}

		public String getSpDesc() {
			return spDesc;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
