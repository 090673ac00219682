package com.renvitro.app.core.im.contact.myClass;

/**
 * Declares a getter and setter for a sort-letters string.
 */
public interface ComparatorInterface {

	public abstract String getSortLetters();
	public abstract void setSortLetters(String sortLetters);
	
}
