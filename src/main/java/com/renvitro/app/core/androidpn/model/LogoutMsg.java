/*
 * Holds the device named in a logout message. There is no setter.
 */
package com.renvitro.app.core.androidpn.model;

/**
 * 下线消息的内容：要下线的设备
 */
public class LogoutMsg {
	String device;

	public String getDevice() {
		return device;
	}
}
