/*
 * Result of sending a message. conn stays -1 unless a value is filled in.
 */
package com.renvitro.app.core.androidpn.model;

import com.renvitro.app.core.parser.SuperParser;

/**
 * 发送消息的返回：服务端消息ID、时间（yyyy-MM-dd HH:mm:ss）和连接指令
 */
public class ResponseMsg extends SuperParser {
	String msgId;
	String msgTime;
	/**
	 * -1 无动作，2 客户端重连
	 */
	int conn = -1;

	public String getMsgId() {
		return msgId;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public int getConn() {
		return conn;
	}
}
