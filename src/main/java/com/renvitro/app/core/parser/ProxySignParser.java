/*
 * Holds a package-private list of SignContentParser entries, returned by getUserList.
 */
package com.renvitro.app.core.parser;

import java.util.List;

public class ProxySignParser extends SuperParser{
	  List<SignContentParser> userList;

	public List<SignContentParser> getUserList() {
		return userList;
	}    
}
