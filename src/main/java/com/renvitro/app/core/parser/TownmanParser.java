/*
 * Holds fellow-townsman users. Info is a non-static inner class, bound to an enclosing parser.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 老乡信息
 */
public class TownmanParser extends SuperParser {
	public List<Info> users = new ArrayList<Info>();

	public class Info {
		public Long userId;
		public String userNickname;
		public String userAvatar;
		public String userTheSame; // 和你一样的地方
		public Integer userSex; // 性别
	}
}
