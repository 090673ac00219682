// Stand-in for the support library's GravityCompat (absent from support-v4 r7): small working replacement written from this project's callers.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {
	public static final int START = Gravity.START;

	private GravityCompat() {
	}
}
