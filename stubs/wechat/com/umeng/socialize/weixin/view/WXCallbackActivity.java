// Stand-in for Umeng social's WeChat callback (com.umeng.socialize.weixin.view): plain stand-in written from this project's callers.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** There is no WeChat here to answer, so the callback screen closes at once. */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
