/*
 * Result holder for a list of groups; getGroup returns the list as stored, or null if it was never
 * set.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

import java.util.List;

/**
 * 我的群组列表
 */
public class Groups extends SuperParser {
	List<Group> group;

	public List<Group> getGroup() {
		return group;
	}
}
