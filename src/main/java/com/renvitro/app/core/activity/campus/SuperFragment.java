/*
 * Base fragment whose getMyActivity returns the host activity cast to T.
 */
package com.renvitro.app.core.activity.campus;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class SuperFragment<T extends Activity> extends Fragment {
	@SuppressWarnings("unchecked")
	public T getMyActivity() {
		return (T) getActivity();
	}
}
