package com.renvitro.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;

/**
 * A link in text that opens through the app's action router (in-app browser for http links).
 */
public class WeiboUrlSpan extends URLSpan {

	public WeiboUrlSpan(String url) {
		super(url);
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		if (context instanceof Activity) {
			ActionManager.getInstance((Activity) context).start(new Action(getURL()));
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
