package com.renvitro.app.core.parser;

import java.util.Date;

/**
 * 初始化解析类
 * 
 * 
 */
public class InitParser extends SuperParser {
	/**
	 * 基础包版本号
	 */
	public int coreBasicVersion;
	/**
	 * 封装之后的基础包版本号
	 */
	public int coreNewVersion;
	/**
	 * IMU系统唯一ID
	 */
	public String spId;
	/**
	 * IMU服务器地址
	 */
	public String imuserverAddress;
	/**
	 * IMU 业务服务器端口号
	 */
	public String imuserverPort;
	/**
	 * IMU 推送服务地址
	 */
	public String imupushAddress;
	/**
	 * IMU 推送服务端口号
	 */
	public String imupushPort;
	/**
	 * 记录创建时间
	 */
	public Date createTime;
	/**
	 * 最后一次修改时间
	 */
	public Date modifyTime;
	/**
	 * Ports are kept as strings; the two versions and id default to 0 until assigned.
	 */
	public int id;
}
