/*
 * Base status holder: isSucceed is true only when code equals 1, so the default 0 counts as
 * failure.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class SuperParser {
	public int code;
	public String info;

	public boolean isSucceed() {
		if (code == 1)
			return true;
		return false;
	}
}
