/*
 * Holds a package-private waitingList of SignContentParser entries, returned by getWaitingList.
 */
package com.renvitro.app.core.parser;

import java.util.List;

public class SignInParser extends SuperParser {

	List<SignContentParser> waitingList;

	public List<SignContentParser> getWaitingList() {
		return waitingList;
	}
	
}
