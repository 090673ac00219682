package com.renvitro.app.core.parser;

/**
 * 创建圈解析类
 * 
 *
 */
public class CreateGroupsParser extends SuperParser {
	
	/** 圈ID */
	public Long quanId;

}
