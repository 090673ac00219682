/*
 * Exposes a String info through a getter; this field hides the inherited SuperParser.info rather
 * than reusing it, so the two can differ.
 */
package com.renvitro.app.core.mobilelearning.parser;

public class AttentionParser extends SuperParser {

	public String info;

	public String getInfo() {
		return info;
	}
}
