// Stand-in for smack-android's SmackAndroid (not served for Smack 4.0.7): plain stand-in written from this project's callers.
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Smack's Android set-up. The app runs on a Java runtime that already has what Smack 4.0.7
 * needs (DNS lookup, SASL), so there is nothing to set up; init hands back the one instance.
 */
public class SmackAndroid {
	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			instance = new SmackAndroid();
		}
		return instance;
	}
}
