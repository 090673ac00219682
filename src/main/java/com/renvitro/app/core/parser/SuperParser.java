/*
 * Base holder of the server's common code and info fields; only code 1 counts as success.
 */
package com.renvitro.app.core.parser;

/**
 * 服务器返回数据的基类：{"code":int,"info":string,...}
 */
public class SuperParser {
	public int code;
	public String info;

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * 只有 code 为 1 才算成功。
	 */
	public boolean isSucceed() {
		return code == 1;
	}
}
