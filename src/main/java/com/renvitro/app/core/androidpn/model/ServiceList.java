/*
 * Result holder for service accounts. Each Sp entry gives an ID, full name, short name and logo,
 * all read-only.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

import java.util.List;

/**
 * 服务号列表
 */
public class ServiceList extends SuperParser {
	List<Sp> sp;

	public List<Sp> getSp() {
		return sp;
	}

	public static class Sp {
		long spId;
		String spName;
		String spShortName;
		String spLogo;

		public long getSpId() {
			return spId;
		}

		public String getSpName() {
			return spName;
		}

		public String getSpShortName() {
			return spShortName;
		}

		public String getSpLogo() {
			return spLogo;
		}
	}
}
