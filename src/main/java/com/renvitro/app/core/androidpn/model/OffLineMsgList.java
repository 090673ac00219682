/*
 * Result holder for one page of offline messages, which getMsg returns as stored.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

import java.util.List;

/**
 * 一页离线消息
 */
public class OffLineMsgList extends SuperParser {
	List<Msg> msg;

	public List<Msg> getMsg() {
		return msg;
	}
}
