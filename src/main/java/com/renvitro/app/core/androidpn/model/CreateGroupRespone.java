/*
 * Response model that holds a created group's id, which stays -1 until set.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

public class CreateGroupRespone extends SuperParser {
	long groupId = -1;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	};

}
